package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.CartManager;
import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import common.DisplayUtil;
import common.PayNavigator;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;

import dao.CartView;
import app.dao.CheckDao;
import dao.ProductSyncService;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

import panel.CheckoutDialog;

import stock.StockSyncUtil;

/**
 * Each ActiveMode sets AppState.session.mode and reconfigures the shared views in onEnter, and
 * canLeave decides whether the mode may be switched.
 */
public class MainActivity extends BaseActivity {
    private SdkCategoryOption selectedCategoryOption;
    private CategoryAdapter categoryAdapter;
    long categoryUid;
    private ProductActionHandler cartController;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    private CartManager cartManager;
    CartView cartView;
    @Bind(R.id.check_zero_log_iv)
    ImageView checkZeroLogIv;
    private CheckoutDialog checkoutDialog;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    private ProductListAdapter productListAdapter;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    private TextView footerTv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    private View footerView;
    private boolean hideTakeoutNtf;
    public ActiveMode currentState;
    private SaleMode2 saleMode;
    private HangAddMode hangAddMode;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;
    private boolean isCheckingOut;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    private OrderListener cartItemListener;
    private ProductClickListener productClickListener;
    private final List<PrintEvent> printEvents;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    private TimerTask refreshTask;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    private boolean flowRequestPending;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    private int activeMode;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    Handler uiHandler;

    /**
     * Stock-check mode keeps the same activity views. It recolors the bars, hides the sale
     * controls and attaches a fresh category adapter.
     */
    class CheckProductMode implements ActiveMode {
        CheckProductMode() {
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 3;
            ProductSyncService.getInstance().clearCache();
            MainActivity.this.titleBar.setBackgroundColor(DisplayUtil.getColor(R.color.colorCheckProduct));
            MainActivity.this.getWindow().setStatusBarColor(DisplayUtil.getColor(R.color.colorCheckProduct));
            MainActivity.this.getWindow().setNavigationBarColor(DisplayUtil.getColor(R.color.colorCheckProduct));
            MainActivity.this.titleTv.setText(R.string.menu_product_check);
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.rightIv.setVisibility(8);
            MainActivity.this.titleBarLeftDv.setVisibility(8);
            MainActivity.this.rightTv.setVisibility(0);
            MainActivity.this.rightTv.setClickable(true);
            MainActivity.this.quickCheckoutRl.setVisibility(8);
            MainActivity.this.hangGetIv.setVisibility(8);
            MainActivity.this.noCodeIv.setVisibility(8);
            MainActivity.this.scan_mode_iv.setVisibility(8);
            MainActivity.this.searchIv.setVisibility(0);
            MainActivity.this.servingLl.setVisibility(8);
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity.this.ctgLs.setAdapter(MainActivity.this.categoryAdapter);
            MainActivity.this.selectDefaultCategory();
        }

        @Override
        public void addProduct(Product product) {
            SdkProduct product2 = product.getSdkProduct();
            if (product2.getIsCaseProduct() == 1) {
                PayNavigator.openCaseProduct(MainActivity.this, product);
            } else {
                // Rows are matched by category uid (bound to syncUid) and product uid. Rows with a
                // non-zero planUid or participantUid are left out; null and 0 both count as unset.
                // Zero-check rows use -1 for both, so they never appear here.
                List<SdkProductCK> list = CheckDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + product2.getSdkCategory().getUid(), "" + product2.getUid()});
                // Input mode 0 opens the editor with any existing rows. Mode 1 adds one without a
                // dialog. Any other value does nothing.
                int inputMode = AppConfig.checkInputMode;
                if (inputMode == 0) {
                    MainActivity.this.openProductCheck(product, list, "");
                } else if (inputMode == 1) {
                    MainActivity.this.showHint(product.getSdkProduct().getName() + " +1");
                    if (ListUtil.isNotEmpty(list)) {
                        // Only the first matching row is read. A recorded updateStock of 4 becomes
                        // a qty of 5; with no row the qty is 1.
                        product.setQty(list.get(0).getUpdateStock().add(BigDecimal.ONE));
                    } else {
                        product.setQty(BigDecimal.ONE);
                    }
                    AppState.session.addCheckProduct(product);
                    MainActivity.this.onCaculateEvent(null);
                }
            }
        }

        @Override
        public void confirm() {
            long j;
            // A visibility of 0 means the category list is shown, and -999 is then used instead of
            // a category uid. When the list is hidden, selectedCategoryOption must be non-null.
            if (MainActivity.this.ctgLl.getVisibility() == 0) {
                j = -999;
            } else {
                j = MainActivity.this.selectedCategoryOption.getSdkCategory().getUid();
            }
            // Confirmation opens only when at least one check row exists for the chosen scope.
            if (CheckDao.getInstance().count(j, null, null, 2) > 0) {
                PayNavigator.openCheckConfirm(MainActivity.this, j);
            } else {
                MainActivity.this.showWarning(R.string.check_car_empty);
            }
        }

        @Override
        public boolean canLeave() {
            // Always allows leaving. The category check is refreshed and checkProducts is emptied
            // so the next mode starts with no pending check items.
            MainActivity.this.categoryUid = -999;
            if (MainActivity.this.ctgLl.getVisibility() == 0) {
                MainActivity.this.refreshCategoryCheck(-999);
            } else {
                MainActivity.this.refreshCategoryCheck(MainActivity.this.selectedCategoryOption.getSdkCategory().getUid());
            }
            AppState.session.checkProducts.clear();
            return true;
        }
    }

    class DiscardListState extends DiscardMode {
        @Override
        public void addProduct(Product product) {
            // use the already recorded product with the same SdkProduct, if any
            Iterator<Product> it = AppState.session.checkProducts.iterator();
            while (true) {
                if (it.hasNext()) {
                    Product product2 = it.next();
                    if (product2.getSdkProduct().equals(product.getSdkProduct())) {
                        // The discard screen receives the instance already recorded in
                        // checkProducts, with its entered values, rather than the new one. Only
                        // the first match by SdkProduct is used.
                        product = product2;
                        break;
                    }
                } else {
                    break;
                }
            }
            PayNavigator.openDiscardProduct(MainActivity.this, product);
        }

        /**
         * The resources and mode are assigned before super.onEnter() so they are in place when the
         * base entry runs.
         */
        @Override
        public void onEnter() {
            titleRes = R.string.menu_discard;
            listButtonRes = R.string.discard_list;
            deleteWarningRes = R.string.discard_delete_warning;
            exitWarningRes = R.string.check_discard_exit;
            AppState.session.mode = 7;
            super.onEnter();
        }
    }

    class CheckZeroMode extends CheckProductMode {
        CheckZeroMode() {
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 3;
            ProductSyncService.getInstance().clearCache();
            AppState.session.isCheckZero = true;
            // The start-up work runs only while checkZeroStartTime is 0, so entering again resumes
            // a running zero check instead of resetting the cart and restarting sync.
            if (StockSyncUtil.checkZeroStartTime == 0) {
                // post() defers refreshList until the UI thread next runs queued work, after this
                // onEnter has finished.
                MainActivity.this.ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.refreshList();
                    }
                });
                StockSyncUtil.start();
                MainActivity.this.cartView.reset();
                MainActivity.this.sendStockUpdate();
            }
            AppState.session.loadCategories();
            // super.onEnter sets the mode, cache and title again, so the zero-check title must be
            // set after it.
            super.onEnter();
            MainActivity.this.titleTv.setText(R.string.menu_product_check_zero);
            MainActivity.this.checkZeroLogIv.setVisibility(0);
            MainActivity.this.checkZeroLogIv.setOnClickListener(view -> onCheckZeroLogClick(view));
        }

        private void onCheckZeroLogClick(View view)
        {
            // Request code 92 must match the code the result handling checks.
            MainActivity.this.startActivityForResult(new Intent(MainActivity.this.context, CheckZeroLogActivity.class), 92);
        }

        @Override
        public void confirm() {
            long uid;
            if (MainActivity.this.ctgLl.getVisibility() == 0) {
                uid = -999;
            } else {
                uid = MainActivity.this.selectedCategoryOption.getSdkCategory().getUid();
            }
            // The -1 plan and participant arguments count only zero-check rows. The confirm screen
            // gets 0, not the chosen uid.
            if (CheckDao.getInstance().count(uid, -1L, -1L, 2) > 0) {
                PayNavigator.openCheckZeroConfirm(MainActivity.this, 0);
            } else {
                MainActivity.this.showWarning(R.string.check_zero_car_empty);
            }
        }

        @Override
        public void addProduct(Product product) {
            SdkProduct product2 = product.getSdkProduct();
            // planUid=-1 and participantUid=-1 select only the rows of the zero check, the reverse
            // of the filter in CheckProductMode.addProduct.
            MainActivity.this.openProductCheck(product, CheckDao.getInstance().query("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ", new String[]{"" + product2.getSdkCategory().getUid(), "" + product2.getUid()}), "CheckZero");
        }

        @Override
        public boolean canLeave() {
            // Returns true straight after showing the dialog; leaving does not wait for the user's
            // answer.
            MainActivity.this.showExitZeroCheckDialog();
            return true;
        }
    }

    /**
     * onEnter calls super first, so SaleMode2 briefly sets mode 1 and its views before this class
     * overrides them. SaleMode2 skips the flow request for hangAddMode only if currentState is
     * already this mode when onEnter runs.
     */
    class HangAddMode extends SaleMode2 {
        HangAddMode() {
        }

        @Override
        public void onEnter() {
            super.onEnter();
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            // The mode is overwritten after SaleMode2 set it to 1.
            AppState.session.mode = 6;
            MainActivity.this.titleTv.setText(R.string.hang_add);
            MainActivity.this.hangGetIv.setVisibility(8);
            MainActivity.this.servingLl.setVisibility(8);
            MainActivity.this.hang_rl.setVisibility(8);
            MainActivity.this.checkoutTv.setText(R.string.hang_add);
        }
    }

    class SaleMode2 implements ActiveMode {
        SaleMode2() {
        }

        @Override
        public boolean canLeave() {
            // Leaving sale mode is refused while the cart holds products.
            if (AppState.session.sellingData.products.size() > 0) {
                MainActivity.this.showWarning(R.string.selling_warning);
                return false;
            }
            return true;
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 1;
            MainActivity.this.titleBar.setBackgroundColor(DisplayUtil.getColor(deadline.statebutton.R.color.colorPrimary));
            MainActivity.this.getWindow().setStatusBarColor(DisplayUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            MainActivity.this.getWindow().setNavigationBarColor(DisplayUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            MainActivity.this.titleTv.setText("");
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_main_menu);
            MainActivity.this.mainCarIv.setImageResource(R.drawable.main_car);
            MainActivity.this.hang_rl.setVisibility(0);
            if (AppConfig.businessType == 0) {
                MainActivity.this.servingLl.setVisibility(8);
                MainActivity.this.updateCheckoutButton();
                int i = AppState.getHangCount();
                MainActivity mainActivity = MainActivity.this;
                mainActivity.hangTv.setText(mainActivity.getString(R.string.get_hang_ph, new Object[]{Integer.valueOf(i)}));
                MainActivity.this.hangTv.setEnabled(true);
                MainActivity.this.hangTv.setTextColor(DisplayUtil.getColor(R.color.grayNull));
            } else {
                MainActivity.this.servingLl.setVisibility(0);
                MainActivity.this.updateHangButton();
                if (AppConfig.servingCheckout) {
                    MainActivity.this.updateCheckoutButton();
                } else {
                    MainActivity.this.checkoutTv.setText(R.string.hang);
                }
            }
            // A pending flow request opens on entry to any sale mode except hang-add.
            if (MainActivity.this.flowRequestPending) {
                MainActivity mainActivity2 = MainActivity.this;
                if (mainActivity2.currentState != mainActivity2.hangAddMode) {
                    PayNavigator.openFlowRequest(MainActivity.this);
                }
            }
            setupCommonViews();
            // For business type 6 the checkout dialog is inflated once and then reused.
            // categoryLoadDone stays false, and the early return skips hiding the dialog.
            if (AppConfig.businessType == 6) {
                if (MainActivity.this.checkoutDialog == null) {
                    MainActivity.this.inflateEvvoVel();
                } else {
                    MainActivity.this.checkoutDialog.show();
                    MainActivity.this.notifyPageListener(0);
                }
                MainActivity.this.categoryLoadDone = false;
                return;
            }
            MainActivity.this.categoryLoadDone = true;
            // For other types an existing dialog is hidden and listeners are told 8 (GONE).
            if (MainActivity.this.checkoutDialog != null) {
                MainActivity.this.checkoutDialog.hide();
                MainActivity.this.notifyPageListener(8);
            }
        }

        @Override
        public void addProduct(Product product) {
            // Both branches add the product. A product not yet in the session first triggers
            // ActionGuard.warn().
            if (AppState.session.contains(product)) {
                MainActivity.this.cartController.addProduct(product);
                return;
            }
            ActionGuard.warn();
            MainActivity.this.cartController.addProduct(product);
        }

        @Override
        public void confirm() {
            // Nothing happens while confirmAllowed is false. An empty cart shows a warning instead
            // of opening checkout.
            if (MainActivity.this.confirmAllowed) {
                if (!ListUtil.isNotEmpty(AppState.session.sellingData.products)) {
                    MainActivity.this.showWarning(R.string.car_empty);
                } else {
                    PayNavigator.openCheckout(MainActivity.this);
                }
            }
        }

        protected void setupCommonViews() {
            MainActivity.this.titleBarLeftDv.setVisibility(0);
            MainActivity.this.rightTv.setVisibility(8);
            MainActivity.this.rightIv.setVisibility(0);
            MainActivity.this.quickCheckoutRl.setVisibility(0);
            MainActivity.this.noCodeIv.setVisibility(0);
            MainActivity.this.scan_mode_iv.setVisibility(0);
            MainActivity.this.searchIv.setVisibility(0);
            MainActivity.this.rightIv.setVisibility(0);
            MainActivity.this.leftIv.setVisibility(0);
            MainActivity.this.carLl.setEnabled(true);
            AppState.session.loadCategories();
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity.this.ctgLs.setAdapter(MainActivity.this.categoryAdapter);
            if (MainActivity.this.ctgLl.getVisibility() == 8) {
                MainActivity.this.ctgLl.setVisibility(0);
            }
            // The first category is clicked only when categories exist; an empty list has no
            // position 0. It is posted so the click runs after the new adapter is attached.
            if (AppState.categories.size() > 0) {
                MainActivity.this.ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.ctgLs.performItemClick(null, 0, 0L);
                    }
                });
            }
            MainActivity.this.updateMessageBadge();
        }
    }

    class HysMode extends SaleMode2 {
        HysMode() {
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // The session is reset after SaleMode2 entry, and the mode is set to 1 again
            // afterwards.
            AppState.session.reset();
            AppState.session.mode = 1;
            MainActivity.this.titleTv.setText(R.string.fun_hys);
            MainActivity.this.servingLl.setVisibility(8);
            MainActivity.this.hangGetIv.setVisibility(8);
            MainActivity.this.noCodeIv.setVisibility(8);
            MainActivity.this.scan_mode_iv.setVisibility(8);
            MainActivity.this.searchIv.setVisibility(8);
            // 4 is INVISIBLE, so the icon keeps its space in the title bar while hidden.
            MainActivity.this.rightIv.setVisibility(4);
            MainActivity.this.rightTvClear.setVisibility(0);
            MainActivity.this.qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
            MainActivity.this.qtyTv.setVisibility(8);
            // -1 is MATCH_PARENT for the width; the height is then replaced with the fixed title
            // bar dimension.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.height = DisplayUtil.getDimen(R.dimen.hye_title_bar_height);
            MainActivity.this.titleBar.setLayoutParams(params);
        }

        @Override
        public boolean canLeave() {
            // The title bar height is reapplied before the cart check, so it changes even when
            // leaving is refused.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.height = DisplayUtil.getDimen(R.dimen.hye_title_bar_height);
            MainActivity.this.titleBar.setLayoutParams(params);
            if (AppState.session.sellingData.products.size() > 0) {
                MainActivity.this.showWarning(R.string.selling_warning);
                return false;
            }
            return true;
        }
    }

    /**
     * RefundMode does not call SaleMode2.onEnter. The flow request, business-type layout and
     * checkout dialog handling do not run here, while canLeave, addProduct and confirm are
     * inherited.
     */
    class RefundMode extends SaleMode2 {
        RefundMode() {
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 2;
            MainActivity.this.titleBar.setBackgroundColor(DisplayUtil.getColor(R.color.colorRefund));
            MainActivity.this.getWindow().setStatusBarColor(DisplayUtil.getColor(R.color.colorRefund));
            MainActivity.this.getWindow().setNavigationBarColor(DisplayUtil.getColor(R.color.colorRefund));
            MainActivity.this.titleTv.setText(R.string.menu_product_back);
            MainActivity.this.checkoutTv.setText(R.string.back_product_btn);
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.mainCarIv.setImageResource(R.drawable.main_car_refund);
            MainActivity.this.hangGetIv.setVisibility(8);
            MainActivity.this.servingLl.setVisibility(8);
            setupCommonViews();
            // setupCommonViews leaves hang_rl alone, so it is hidden here for refunds.
            MainActivity.this.hang_rl.setVisibility(8);
        }
    }
}
