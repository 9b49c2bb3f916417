/*
 * Runs the discard flow with adjust-price texts and opens the price-adjust screen for a chosen
 * product, preferring the session's own copy of it.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

import nav.Navigator;

import app.printer.config.AppState;

import java.math.BigDecimal;

public class MainActivity extends BaseActivity {

    class AdjustPriceMode extends DiscardMode {
        AdjustPriceMode() {
            super();
        }

        @Override
        public void onEnter() {
            // Texts and the session mode are set before super.onEnter() is called.
            titleRes = R.string.menu_adjust_price;
            listButtonRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;
            AppState.session.mode = 12;
            super.onEnter();
        }

        @Override
        public void onProductSelected(Product product) {
            super.onProductSelected(product);

            // indexOf matches by equals, so the listed instance, with its quantity, is passed on
            // instead of the selected object.
            int index = AppState.session.products.indexOf(product);

            if (index > -1) {
                Navigator.toAdjustPrice(MainActivity.this, AppState.session.products.get(index));
            } else {
                // A product not yet in the session list starts at quantity zero.
                product.setQty(BigDecimal.ZERO);
                Navigator.toAdjustPrice(MainActivity.this, product);
            }
        }
    }

}
