/*
 * Shows a popup with a title, the currency symbol and an offered amount, and lets a number
 * keyboard fragment edit that amount in place. onCreate binds the views, mounts the keyboard into
 * keyboard_fl and points it at amountTv. The keyboard's listener turns the typed text into the
 * result, while the cancel button hands back the launching intent unchanged.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import app.printer.config.CurrencyConfig;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

/**
 * The amount a pay method takes (or the points, or the deposit), offered first as "amount". OK
 * gives the typed amount back with the pay method it was asked for ("payMethod"), under the
 * names the checkout reads: "amount" (217), "useAmount" (275), "usePoint" (17), "curerentAmount"
 * (296).
 */
public class PopPayAmountInputActivity extends PopBaseActivity {
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.title_tv)
    TextView titleTv;

    @OnClick({R.id.cancel_btn})
    public void onClick() {
        // The launching intent goes back as it is, so the caller still finds the pay method and
        // title it sent.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pop_blind_handover_new);
        // Binding must come before any use of the fields below, because the views are null until
        // then.
        ButterKnife.bind(this);
        setupPopWindow();
        titleTv.setText(getIntent().getStringExtra("title"));
        symbolTv.setText(CurrencyConfig.symbol);
        BigDecimal offered = (BigDecimal) getIntent().getSerializableExtra("amount");
        // With no offered amount the field is left empty instead of showing zero.
        amountTv.setText(offered == null ? "" : NumberUtil.formatAmount(offered));
        priceLl.setSelected(true);
        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        addFragment(keyboardFragment, R.id.keyboard_fl, false);
        keyboardFragment.setInputListener(text -> {
            // An empty entry keeps the popup open with a prompt rather than returning no amount.
            if (StringUtil.isEmpty(text)) {
                showToast(R.string.input_first);
                return;
            }
            BigDecimal amount = NumberUtil.parseDecimal(text);
            Intent result = new Intent();
            result.putExtra("payMethod", getIntent().getSerializableExtra("payMethod"));
            result.putExtra("amount", amount);
            // The one parsed value goes under all four names, so a caller reading any one of them
            // gets the same BigDecimal.
            result.putExtra("useAmount", amount);
            result.putExtra("usePoint", amount);
            result.putExtra("curerentAmount", amount);
            setResult(RESULT_OK, result);
            finish();
        });
        keyboardFragment.setInputView(amountTv);
    }
}
