package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import cn.valririo.www.android_phone_pos.elc.R;

import app.printer.config.AppState;

import java.math.BigDecimal;

// Part of the main screen: it handles the shadows, the cart totals and buttons,
// the notice bars and the category and product list state.
public class MainActivity extends BaseActivity {

    /**
     * Entering this state sets mode 13, resets the selected index to -1 and the extra amount to
     * zero, and hides the hang and serving controls.
     */
    class AppointmentSelectState extends ModeAction {
        @Override
        public void activate() {
            super.activate();
            leftIv.setImageResource(R.drawable.ic_page_back);
            AppState.sellingData.mode = 13;
            AppState.sellingData.checkoutState.selectedIndex = -1;
            AppState.sellingData.checkoutState.extraAmount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.product_selected);
        }

        @Override
        public void confirm() {
            super.confirm();
        }
    }

}
