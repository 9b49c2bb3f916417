/*
 * Part of MainActivity with a mode action that switches the screen to hang-add mode, and a
 * product-add callback that shows a toast only when the add came from a barcode scan.
 */
package cn.valririo.www.android_phone_pos.activity.main;
import android.view.View;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

import app.printer.config.AppState;
import listener.ProductAddCallback;

public class MainActivity extends BaseActivity {

    class HangAddMode extends ModeAction {
        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            // Stored in shared AppState rather than a field, so other code reading saleState sees
            // this mode.
            AppState.saleState.mode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    /**
     * 添加商品提示
     */
    private class AddedHintListener extends ProductAddCallback {
        @Override
        public boolean onProductAdded(Product product) {
            super.onProductAdded(product);

            if (isBarcodeScanning) {
                toastText(product.getSdkProduct().getName() + " +1");
                // Reset here so later adds not from a scan show no toast.
                isBarcodeScanning = false;
            }

            return true;
        }
    }

}
