/*
 * Shows the customer passed in by the opener. On remove, it clears the current sale's customer in
 * the shared session and then finishes; cancel finishes without touching the session. The result
 * code is the only thing that tells the opener which of the two happened.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.printer.config.AppState;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;

/**
 * The sale's customer (extra "sdkCustomer"): number, phone and discount. Removing takes the
 * customer off the sale (sellingData.customer) and answers RESULT_OK, on which the main screen
 * drops the customer's discount.
 */
public class CustomerDetailActivityNew extends PopBaseActivity {
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    @OnClick({R.id.cancel_btn, R.id.remove_btn})
    public void onClick(View v) {
        if (v.getId() == R.id.remove_btn) {
            // The session changes before finishing, so by the time the opener receives RESULT_OK
            // the sale already has no customer.
            AppState.session.sellingData.customer = null;
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        ButterKnife.bind(this);
        setupPopWindow();
        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // Without the extra, the text views keep their layout defaults, and remove still clears
        // the session's customer.
        if (customer != null) {
            nameTv.setText(customer.getName());
            // Number and phone share one formatted string resource with two arguments.
            numberTv.setText(getString(R.string.customer_number_tel, customer.getNumber(), customer.getTel()));
            // The discount goes through NumberUtil.format before it fills the string.
            discountTv.setText(getString(R.string.customer_discount, NumberUtil.format(customer.getDiscount())));
        }
    }
}
