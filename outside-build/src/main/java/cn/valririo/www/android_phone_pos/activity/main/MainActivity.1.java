/*
 * Nested mode objects of the main sales screen; on entry each writes its own number into the
 * shared AppState.session.mode and reshapes the title bar and bottom bar views. DiscardListState
 * and AdjustPriceMode set their title, list-button and warning string resources before calling
 * super.onEnter, so those fields are in place when the parent's entry runs. FlowInMode instead
 * sets its texts after super.onEnter and then recomputes the cart totals. When a product is picked
 * in the discard or adjust-price mode, the matching screen opens with the cart's own entry if one
 * matches.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

import app.printer.config.AppState;

import selling.CheckoutState;
import selling.SellingData;

import java.math.BigDecimal;

import navigation.ActivityNavigator;

/**
 * Main sales screen. The nested mode classes switch the title bar and the
 * bottom bar between the different selling flows.
 */
public class MainActivity extends BaseActivity {

    class AppointmentSelectState extends ModeAction {
        AppointmentSelectState() {

        }

        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            CheckoutState session = AppState.session;
            session.mode = 13;

            SellingData sellingData = session.sellingData;
            // Reset on every entry, so a selection index or pending amount left from an earlier
            // mode is not carried into this one.
            sellingData.selectedIndex = -1;
            sellingData.pendingAmount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
            // The hang-related views and the serving row are hidden here and in HangAddMode.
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

    class HangAddMode extends ModeAction {
        HangAddMode() {

        }

        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            AppState.session.mode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }

    }

    class DiscardListState extends ProductItemAction {
        DiscardListState() {

        }

        @Override
        public void onProductSelected(Product product) {
            // Matches on the wrapped SDK product rather than on the Product object, so a cart line
            // for the same item is passed on; with no match, the tapped product itself goes to the
            // discard screen.
            for (Product p : AppState.session.cartProducts) {
                if (p.getSdkProduct().equals(product.getSdkProduct())) {
                    product = p;
                    break;
                }
            }

            ActivityNavigator.goToDiscardProduct(MainActivity.this, product);
        }

        @Override
        public void onEnter() {
            // These resources must be assigned before super.onEnter below, since that call runs
            // with whatever they hold.
            titleRes = R.string.menu_discard;
            listButtonRes = R.string.discard_list;
            deleteWarningRes = R.string.discard_delete_warning;
            exitWarningRes = R.string.check_discard_exit;
            AppState.session.mode = 7;
            super.onEnter();
        }
    }

    class FlowInMode extends ProductListAction {
        FlowInMode() {

        }

        @Override
        public void onEnter() {

            // The mode is set before super.onEnter, while the title and button texts are
            // overwritten after it.
            AppState.session.mode = 9;
            super.onEnter();

            titleTv.setText(R.string.flow_in_btn);
            fun1Btn.setText(getString(R.string.flow_in_list));
            computeCartTotals();
        }

    }

    class AdjustPriceMode extends ProductItemAction {
        AdjustPriceMode() {

        }

        @Override
        public void onProductSelected(Product product) {
            // indexOf compares with Product.equals, unlike the SDK-product match of the discard
            // mode.
            super.onProductSelected(product);
            int foundIndex = AppState.session.cartProducts.indexOf(product);
            if (foundIndex > -1) {
                ActivityNavigator.goToAdjustPrice(MainActivity.this, AppState.session.cartProducts.get(foundIndex));
            } else {
                // A product that is not in the cart has its quantity set to zero before the
                // adjust-price screen opens; a cart line is passed on untouched.
                product.setQty(BigDecimal.ZERO);
                ActivityNavigator.goToAdjustPrice(MainActivity.this, product);
            }
        }

        @Override
        public void onEnter() {
            titleRes = R.string.menu_adjust_price;
            listButtonRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;
            AppState.session.mode = 12;
            super.onEnter();
        }
    }

}
