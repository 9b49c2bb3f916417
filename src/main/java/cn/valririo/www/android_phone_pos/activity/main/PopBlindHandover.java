/*
 * A popup that collects an amount on a number keyboard and returns it to the caller as a
 * BigDecimal. The keyboard fragment writes into amountTv, and its onAction callback checks and
 * parses that text. On success the activity finishes with RESULT_OK and the value in the "amount"
 * extra. Cancel finishes with RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import java.math.BigDecimal;

import app.printer.config.CurrencyConfig;

public class PopBlindHandover extends PopBaseActivity {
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
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pop_blind_handover_new);
        // Binding must follow setContentView, since the views are looked up in the layout inflated
        // there.
        ButterKnife.bind(this);
        setupPopWindow();
        this.symbolTv.setText(CurrencyConfig.symbol);
        this.priceLl.setSelected(true);
        this.amountTv.setActivated(true);
        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        addFragment(keyboardFragment, R.id.keyboard_fl, false);
        keyboardFragment.setInputListener(new NumberKeyboardFragment.InputListener() {
            @Override
            public void onAction(String str) {
                // The text is read back from amountTv, the view the keyboard was given through
                // setInputView.
                String charSequence = PopBlindHandover.this.amountTv.getText().toString();
                // Empty input only shows a toast; the popup stays open.
                if (StringUtil.isEmpty(charSequence)) {
                    PopBlindHandover.this.showToast(R.string.input_first);
                    return;
                }
                // Zero is accepted here, so "0" returns an amount of 0. A parse failure is caught,
                // logged and reported as a money error, leaving the popup open for another try.
                try {
                    BigDecimal amount = NumberUtil.parseDecimal(charSequence);
                    Intent intent = new Intent();
                    intent.putExtra("amount", amount);
                    PopBlindHandover.this.setResult(RESULT_OK, intent);
                    PopBlindHandover.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    PopBlindHandover.this.showToast(R.string.money_error);
                }
            }
        });
        keyboardFragment.setInputView(this.amountTv);
    }
}
