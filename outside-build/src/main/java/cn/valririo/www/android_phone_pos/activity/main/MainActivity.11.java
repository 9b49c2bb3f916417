/*
 * Two nested screen states of the main activity: one switches the screen into appointment product
 * selection, setting session mode 13 and clearing the current selection and amount, and the other
 * sets the discard list texts and mode 7, then opens the discard screen for a chosen product.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

import app.printer.config.AppState;

import java.math.BigDecimal;

import nav.Navigator;

public class MainActivity extends BaseActivity {

    class AppointmentSelectState extends ModeAction {
        @Override
        public void confirm() {
            super.confirm();
        }

        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            AppState.session.mode = 13;
            // An index of -1 and a zero amount leave no product selected before choosing starts.
            AppState.session.sellingData.selectedIndex = -1;
            AppState.session.sellingData.amount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.product_selected);
        }
    }

    class DiscardListState extends ProductItemAction {
        @Override
        public void enter() {
            // These ids and the mode are assigned before super.enter() so they are already set
            // when the base entry runs.
            menuDelId = R.string.menu_discard;
            topTipResId = R.string.discard_list;
            delDialogTipResId = R.string.discard_delete_warning;
            noSearchResultToastId = R.string.check_discard_exit;
            AppState.session.mode = 7;
            super.enter();
        }

        @Override
        public void onProductSelected(Product product) {
            // The session list entry with an equal SDK product replaces the argument, so the
            // session's own instance is passed on; if none matches, the given product is used
            // unchanged.
            for (Product product1 : AppState.session.productList) {
                if (product1.getSdkProduct().equals(product.getSdkProduct())) {
                    product = product1;
                    break;
                }
            }
            Navigator.toDiscardProduct(MainActivity.this, product);
        }

    }

}
