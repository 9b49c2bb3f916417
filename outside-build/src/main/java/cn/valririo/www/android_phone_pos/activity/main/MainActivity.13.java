/*
 * SaleMode is the main screen's ordinary selling mode. onEnter raises AppConfig.saleModeActive,
 * sets checkout mode 1, recolors the title, status and navigation bars, may open the hang-order
 * list, then calls restoreSaleViews to bring back the sale controls and rebuild the category list.
 * canLeave lowers the same flag. addProduct and confirm route work to cartController and
 * PayNavigator through the shared AppState.checkoutState. AddedHintListener adds the scan toast on
 * top of ProductAddHandler's handling.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.ListUtil;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import handler.ProductAddHandler;

import helper.PayNavigator;
import helper.ResourceUtil;

import mode.ActiveMode;

public class MainActivity extends BaseActivity {

    /**
     * Sale mode sets checkout mode 1 on entry. Leaving clears saleModeActive, refreshes the
     * product panel and is never refused.
     */
    class SaleMode implements ActiveMode {

        @Override
        public boolean canLeave() {
            AppConfig.saleModeActive = false;
            refreshProductPanel();
            return true;
        }

        @Override
        public void addProduct(Product product) {
            // Both branches hand the product to the cart controller. Only a product not yet in the
            // checkout state passes ActionGuard.beforeAdd first.
            if (AppState.checkoutState.hasProduct(product)) {
                cartController.handleProduct(product);
            } else {
                ActionGuard.beforeAdd();
                cartController.handleProduct(product);
            }
        }

        @Override
        public void onEnter() {
            // This is the flag that canLeave clears, so it stays true only while this mode is
            // current.
            AppConfig.saleModeActive = true;
            AppState.checkoutState.mode = 1;
            //设置标题栏背景颜色
            titleBar.setBackgroundColor(ResourceUtil.getColor(deadline.statebutton.R.color.colorPrimary));
            //设置状态栏背景颜色
            getWindow().setStatusBarColor(ResourceUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            //修改手机底部导航栏背景颜色
            getWindow().setNavigationBarColor(ResourceUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            servingLl.setVisibility(View.GONE);

            // An empty title clears any title text that another mode left behind.
            titleTv.setText("");
            leftIv.setImageResource(R.drawable.ic_arrow_back_white_f24);
            mainCarIv.setImageResource(R.drawable.main_car);

            //是否挂单时
            if (isHangPending && currentState != hangAddMode) {
                PayNavigator.startHangOrders(MainActivity.this);
            }
            // restoreSaleViews runs after the hang check, so the sale views are rebuilt even when
            // the hang-order screen has just been started.
            restoreSaleViews();

            hang_rl.setVisibility(View.GONE);
            // Putting the check-out text back replaces labels such as hang_add or product_selected
            // that the other modes set on this button.
            checkoutTv.setText(ResourceUtil.getString(R.string.check_out));
        }

        @Override
        public void confirm() {
            // With carCheckEnabled false, confirm does nothing. With it on, an empty cart gives a
            // toast instead of checkout.
            if (carCheckEnabled) {
                if (ListUtil.isNotEmpty(AppState.checkoutState.cart.items)) {
                    PayNavigator.startCheckout(MainActivity.this);
                } else {
                    showToast(R.string.car_empty);
                }
            }
        }

        /**
         * 恢复销售模式下的视图
         */
        protected void restoreSaleViews() {
            titleBarLeftDv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
            rightIv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setVisibility(View.VISIBLE);
            noCodeIv.setVisibility(View.VISIBLE);
            scan_mode_iv.setVisibility(View.VISIBLE);
            searchIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
            leftIv.setVisibility(View.VISIBLE);
            carLl.setEnabled(true);
            count_ll.setVisibility(View.GONE);
            // The categories are reloaded first and a fresh adapter is built afterwards, so the
            // list binds the reloaded data rather than the old adapter's contents.
            AppState.checkoutState.reloadCategories();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }
            // 切换工作模式时选中第一个分类
            if (AppState.categories.size() > 0) {
                // Posting delays the click until the list has processed the new adapter. The size
                // check guarantees that position 0 exists before it is clicked.
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                });
            }
            // The badge is refreshed last, once all the sale views are visible again.
            updateMessageBadge();
        }
    }

    private class AddedHintListener extends ProductAddHandler {
        @Override
        public boolean onProductAdded(Product product) {
            super.onProductAdded(product);

            // Only a barcode scan gets the "+1" toast. The flag is cleared so later manual adds
            // show none. This handler always returns true.
            if (isBarcodeScanning) {
                showToastMsg(product.getSdkProduct().getName() + " +1");
                isBarcodeScanning = false;
            }

            return true;
        }
    }

}
