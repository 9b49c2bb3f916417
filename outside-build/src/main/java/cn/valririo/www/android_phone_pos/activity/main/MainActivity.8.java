/*
 * Sets up a discard-list mode for the main screen and a product-add listener that shows a "+1"
 * toast. In discard mode, picking a product opens the product edit screen instead of adding the
 * product.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

import common.PayNavigator;

import app.printer.config.AppState;

import listener.ProductAddListener;

public class MainActivity extends BaseActivity {

    class DiscardMode extends BaseListMode {
        @Override
        public void addProduct(Product product) {
            // use the list's own entry for the same product when there is one
            for (Product listProduct : AppState.checkout.products) {
                // Matching uses equals on the SDK products, not wrapper identity. If nothing
                // matches, the passed-in product itself is edited.
                if (listProduct.getSdkProduct().equals(product.getSdkProduct())) {
                    product = listProduct;
                    break;
                }
            }
            PayNavigator.openProductEdit(MainActivity.this, product);
        }

        @Override
        public void onEnter() {
            titleRes = R.string.menu_discard;
            listTitleRes = R.string.discard_list;
            deleteWarningRes = R.string.discard_delete_warning;
            exitWarningRes = R.string.check_discard_exit;
            // The resources and checkout mode are set before super.onEnter() runs.
            AppState.checkout.mode = 7;
            super.onEnter();
        }

        DiscardMode() {
            super();
        }
    }

    private class AddedHintListener extends ProductAddListener {
        @Override
        public boolean onProductAdd(Product product) {
            // Base add handling always runs first, and the method always returns true.
            super.onProductAdd(product);
            if (MainActivity.this.showAddedHint) {
                MainActivity.this.showToastText(product.getSdkProduct().getName() + " +1");
                // Clearing the flag means only the first add after it is set shows the toast.
                MainActivity.this.showAddedHint = false;
            }
            return true;
        }
    }

}
