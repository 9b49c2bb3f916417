package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The payer's code for an online pay method (the checkout's scan pay dialog, request 220): the
 * code scanned or typed; OK gives it back as "data" with the "payMethod" and "amount" it was
 * asked for.
 */
public class PayCodeActivity extends PlainListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkCustomerPayMethod method = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payMethod");
        BigDecimal amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        setTitleText(getString(R.string.pay_code_of, method.getDisplayName(), NumberUtil.formatAmount(amount)));
        inputEt.setVisibility(View.VISIBLE);
        showConfirm(R.string.ok);
    }

    @Override
    protected void onConfirm() {
        String code = inputEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.pay_code_first);
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", code);
        data.putExtra("payMethod", getIntent().getSerializableExtra("payMethod"));
        data.putExtra("amount", getIntent().getSerializableExtra("amount"));
        finishWith(RESULT_OK, data);
    }
}
