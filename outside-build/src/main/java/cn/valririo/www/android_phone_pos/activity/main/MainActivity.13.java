package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ProductSelectHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

import common.StringUtils;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import app.dao.ProductDao;

import feature.FeatureConfig;

import handler.ProductAddHandler;

import helper.PayNavigator;
import helper.ResourceUtil;

import java.math.BigDecimal;
import java.util.List;

import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

public class MainActivity extends BaseActivity {
    /**
     * 事件记录
     */
    private final List<PrintEvent> todayPrintEvents;
    //弹窗对话框
    private WarningDialogFragment warningDialog;
    private StringUtils checkoutDialog;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    ProductDao networkManager;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;

    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    /**
     * 当前模式是否为挂单时
     */
    private boolean isHangPending;

    private boolean cacheDirty;

    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    //挂单添加（增菜）
    private HangAddMode hangAddMode;
    private CartMode defaultState;
    private Cursor productCursor;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    /**
     * 报损适配器
     */
    private DiscardProductCursorAdapter discardProductAdapter;

    boolean isBarcodeScanning;

    private View footerView;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;
    /**
     * 当前工作模式
     */
    public ActiveMode currentState;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    private CategoryAdapter categoryAdapter;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;

    private OrderListener cartItemListener;
    private ProductClickListener cartSource;
    private ProductActionHandler cartController;
    private ProductClickListener secondarySource;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(R.id.flow_ntf_msg_tv)
    TextView flowNtfMsgTv;

    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;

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
            AppConfig.saleModeActive = true;
            AppState.checkoutState.mode = 1;
            //设置标题栏背景颜色
            titleBar.setBackgroundColor(ResourceUtil.getColor(deadline.statebutton.R.color.colorPrimary));
            //设置状态栏背景颜色
            getWindow().setStatusBarColor(ResourceUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            //修改手机底部导航栏背景颜色
            getWindow().setNavigationBarColor(ResourceUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            servingLl.setVisibility(View.GONE);

            titleTv.setText("");
            leftIv.setImageResource(R.drawable.ic_arrow_back_white_f24);
            mainCarIv.setImageResource(R.drawable.main_car);

            //是否挂单时
            if (isHangPending && currentState != hangAddMode) {
                PayNavigator.startHangOrders(MainActivity.this);
            }
            restoreSaleViews();

            hang_rl.setVisibility(View.GONE);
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
            AppState.checkoutState.reloadCategories();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }
            // 切换工作模式时选中第一个分类
            if (AppState.categories.size() > 0) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                });
            }
            updateMessageBadge();
        }
    }

    /**
     * Base mode for flow-in and flow-out. canLeave shows the exit dialog and returns true whatever
     * the user picks.
     */
    class ListMode implements ActiveMode {
        @Override
        public void onEnter() {
            leftIv.setImageResource(R.drawable.ic_page_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            scan_mode_iv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            moreIv.setVisibility(View.VISIBLE);
            discardBottomLl.setVisibility(View.VISIBLE);
            // Totals start at zero and the list button stays disabled until something is added.
            updateDiscardSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
            fun1Btn.setEnabled(false);
            AppState.checkoutState.reloadCategories();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (AppState.categories.size() > 0) {
                // If the first category has uid -998, the second one is selected instead. If it is
                // the only entry, nothing is selected.
                if (AppState.categories.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else {
                // With no categories, a null-cursor adapter still attaches the list and its click
                // listener, so the list is empty but wired.
                flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, null, false);
                flowProductAdapter.setProductClickListener(cartSource);
                productLs.setAdapter(flowProductAdapter);
            }
        }

        @Override
        public void confirm() {
            // Confirming with an empty product list shows a toast and does not navigate.
            if (ListUtil.isNotEmpty(AppState.checkoutState.productList)) {
                PayNavigator.startFlowOutConfirm(MainActivity.this);
            } else {
                showToast(R.string.flow_out_car_empty);
            }
        }

        @Override
        public boolean canLeave() {
            showFlowExitDialog();
            return true;
        }

        @Override
        public void addProduct(Product product) {
            openProductCheck(product);
        }
    }

    /**
     * 报损
     */
    class DiscardMode implements ActiveMode {
        public int titleRes;
        public int listButtonRes;
        public int deleteWarningRes;
        public int exitWarningRes;

        @Override
        public boolean canLeave() {
            // canLeave returns true at once. The mode is reset only if the user confirms the
            // dialog.
            BaseDialogFragment dialog = WarningDialogFragment.newWithMessageRes(exitWarningRes);
            dialog.setDialogCallBack(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onConfirm(Intent data) {
                    resetDiscardMode();
                }
            });
            dialog.showOn(MainActivity.this);
            return true;
        }

        @Override
        public void addProduct(Product product) {
            for (Product discardProduct : AppState.checkoutState.productList) {
                // Entries match by SdkProduct equality, not by Product identity.
                if (discardProduct.getSdkProduct().equals(product.getSdkProduct())) {

                    return;
                }
            }
        }

        @Override
        public void onEnter() {
            leftIv.setImageResource(R.drawable.ic_page_back);
            titleTv.setText(titleRes);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            scan_mode_iv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            discardBottomLl.setVisibility(View.VISIBLE);
            updateDiscardSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
            fun1Btn.setEnabled(false);
            fun1Btn.setText(listButtonRes);

            AppState.checkoutState.reloadCategoriesFiltered(true);
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (AppState.categories.size() > 0) {
                //首个分类的uid为-998时选中第二个分类
                if (AppState.categories.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    //选择第一个分类
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else if (AppState.checkoutState.mode == 12) {
                productLs.setAdapter(null);
            } else {
                discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
                discardProductAdapter.setProductClickListener(cartSource);
                productLs.setAdapter(discardProductAdapter);
            }
            productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is used as the product uid. Only enabled products are found. A
                    // miss shows a toast and still consumes the press.
                    SdkProduct sdkProduct = ProductDao.getInstance().findEnabledByUid(id);
                    if (sdkProduct == null) {
                        showToast(R.string.product_not_found);
                        return true;
                    }

                    // Takes the first entry with the same SdkProduct. If none matches, the index
                    // stays -1 and no dialog is shown.
                    int toDeleteIndex = -1;
                    for (int i = 0; i < AppState.checkoutState.productList.size(); i++) {
                        if (AppState.checkoutState.productList.get(i).getSdkProduct().equals(sdkProduct)) {
                            toDeleteIndex = i;
                            break;
                        }
                    }

                    if (toDeleteIndex > -1) {
                        BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessageRes(deleteWarningRes);
                        // A final copy is needed so the anonymous callback can capture the index.
                        final int deleteIndex = toDeleteIndex;
                        dialogFragment.setDialogCallBack(new BaseDialogFragment.DialogResultListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onDismissed() {
                            }

                            @Override
                            public void onConfirm(Intent data) {
                                // The int overload removes by position. The list, adapters and
                                // totals are then refreshed so the summary matches.
                                AppState.checkoutState.productList.remove(deleteIndex);
                                categoryAdapter.notifyDataSetChanged();
                                discardProductAdapter.notifyDataSetChanged();
                                computeCartTotals();
                            }
                        });
                        dialogFragment.showOn(MainActivity.this);
                    }

                    // Returning true consumes the long press, so no normal item click follows it.
                    return true;
                }
            });
        }

        @Override
        public void confirm() {
        }

    }

    /**
     * 调价
     */
    class AdjustPriceMode extends DiscardMode {
        @Override
        public void onEnter() {
            // The resources and mode 12 must be set before super.onEnter, which reads them.
            titleRes = R.string.menu_adjust_price;
            listButtonRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;

            AppState.checkoutState.mode = 12;
            super.onEnter();
        }

        @Override
        public void addProduct(Product product) {
            super.addProduct(product);
            // indexOf uses Product.equals. A product already listed is edited in place. A new one
            // is opened with quantity set to zero.
            int index = AppState.checkoutState.productList.indexOf(product);
            if (index > -1) {
                PayNavigator.startAdjustPrice(MainActivity.this, AppState.checkoutState.productList.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                PayNavigator.startAdjustPrice(MainActivity.this, product);
            }
        }
    }

    class FlowOutMode extends ListMode {
        private void selectProduct(Product product) {
            // Products with a non-null, non-zero enableSn go to serial number input. A product
            // already in the list is swapped for that list entry so the existing line is edited.
            ProductSelectHelper.prepare(product);
            if (product.getEnableSn() != null && product.getEnableSn().intValue() != 0) {
                for (Product cartProduct : AppState.checkoutState.productList) {
                    if (cartProduct.getSdkProduct().equals(product.getSdkProduct())) {
                        product = cartProduct;
                        break;
                    }
                }

                PayNavigator.startSnInput(currentActivity, product);
                return;
            }

            // flowOutAddMode 0 opens the check dialog. Any other value adds straight to the cart.
            if (AppConfig.flowOutAddMode == 0) {
                openProductCheck(product);
            } else {
                addProductToCart(product);
            }
        }

        @Override
        public void addProduct(Product product) {
            // When intercept returns true it has taken over. It calls selectProduct later through
            // the callback, so the early return avoids selecting twice.
            if (ProductSelectHelper.intercept(MainActivity.this, product, new ProductSelectHelper.Callback() {
                @Override
                public void onProductReady(Product matched) {
                    selectProduct(matched);
                }
            })) {
                return;
            }


            selectProduct(product);
        }

        @Override
        public void onEnter() {
            // Each entry into flow-out gets mode 4 and a fresh flowUid before the base setup runs.
            AppState.checkoutState.mode = 4;
            AppState.checkoutState.flowUid = NumberUtil.nextUid();
            super.onEnter();

            // getIsReturnOut() == 1 picks the refund title. A null target falls back to the common
            // title.
            titleTv.setText(AppState.flowOutTarget != null && AppState.flowOutTarget.getIsReturnOut() == 1 ? R.string.flow_out_refund_type : R.string.flow_out_common_type);
            fun1Btn.setText(getString(R.string.flow_out_list));

            AppConfig.resetFlowOut();

            if (FeatureConfig.isFlowCacheEnabled()) {
                // The cache starts with capacity 256 when enabled. Otherwise it is set to null so
                // no cache from an earlier session stays in use.
                AppState.flowProductCache = new LongSparseArray<>(256);
            } else {
                AppState.flowProductCache = null;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) operaLl.getLayoutParams();
            // operaLl moves down 44dp as the flow notification bar below is made visible.
            lp.topMargin = ResourceUtil.dpToPx(44);
            operaLl.setLayoutParams(lp);

            flowNtfLl.setVisibility(View.VISIBLE);
            flowNtfMsgTv.setText(AppState.currentStore.getCompany() + " -> " + AppState.flowOutTarget.getCompany());


            if (handoverPending) {
                PayNavigator.startFlowOutPrompt(MainActivity.this);
            }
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

    class FlowInMode extends ListMode {
        @Override
        public void onEnter() {
            // Mode 9 is set before the base setup, and totals are recomputed after it.
            AppState.checkoutState.mode = 9;
            super.onEnter();
            titleTv.setText(R.string.flow_in_btn);
            fun1Btn.setText(getString(R.string.flow_in_list));
            computeCartTotals();
        }

    }

}
