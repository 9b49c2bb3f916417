package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.SignUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import update.ApkInstaller;

import grid.ProductGridAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.main.ui.OrderListener;
import adapter.PassedProductAdapter;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;
import adapter.VirtualCategoryAdapter;

import api.ApiConfig;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import checkout.CheckoutDialog;

import settings.ConfigUpdater;
import settings.PosSettings;

import log.Logger;

import mode.ActiveMode;

import net.ApiCallback;
import net.ApiRequester;

import print.PrintJobManager;

import res.DisplayUtil;

import cart.CartPanel;

import app.dao.CheckDao;
import dao.CheckHistoryDao;
import app.dao.DatabaseProvider;
import app.dao.OrderDao;
import app.dao.ProductDao;

public class MainActivity extends BaseActivity {
    Handler uiHandler;

    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.check_zero_log_iv)
    ImageView checkZeroLogIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.bottom_ll)
    RelativeLayout bottomLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.left_iv)
    ImageView leftIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.hang_tv)
    TextView hangTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.more_iv)
    ImageView moreIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.right_iv)
    ImageView rightIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.product_gv)
    GridView productGv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.product_ls)
    ListView productLs;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.ctg_ls)
    ListView ctgLs;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;

    private SdkCategoryOption selectedCategoryOption;
    private Cursor productCursor;
    private CategoryAdapter categoryAdapter;
    private ProductListAdapter productListAdapter;
    private ProductGridAdapter productGridAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private VirtualCategoryAdapter cartManager;
    private PassedProductAdapter listAdapter;
    private CartPanel cartManager2;
    private int checkSyncSoundId;

    public ActiveMode currentState;
    private ModeAction defaultState;
    private SelectModeAction cartState;

    private CheckoutDialog checkoutDialog;
    private View discardModeView;
    private ProductClickListener cartSource;
    private ProductClickListener checkListener;
    private OrderListener cartItemListener;
    private OrderListener comboGroupListener;
    AppointmentSelectState appointmentMode;

    /**
     * 查询最新版本信息
     */
    private void queryLatestVersion() {
        Map<String, Object> param = new HashMap<>(3);
        param.put("account", AppState.loginAccount.getAccount());
        param.put("clientType", "ANDROID_PHONE_POS_" + "elc".toUpperCase());
        String signature = SignUtil.sign(JsonUtils.getGson().toJson(param), AppState.loginAccount.getPassword());
        ApiRequester.request(ApiConfig.getUrl(ApiConfig.hostUrl, "pos/v1/version/queryLatestUserUpdateVersion"), this, param, SdkUpgrade.class, null, signature, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (data.isSuccess()) {
                    SdkUpgrade sdkUpgrade = (SdkUpgrade) data.getResult();
                    if (sdkUpgrade != null) {
                        String nowAndroidSdkVersion = ActionGuard.getVersionName();
                        if (sdkUpgrade.getEdition().compareTo(nowAndroidSdkVersion) > 0
                                && sdkUpgrade.getExpiredDateTime().compareTo(ActionGuard.getNowDateTimeStr()) > 0) {
                            apkInstaller = new ApkInstaller(MainActivity.this);
                            apkInstaller.setDownloadListener(new ApkInstaller.DownloadListener() {
                                @Override
                                public void onProgress(int current, int totalLength) {
                                    long percent = current * 100L / totalLength;
                                    Logger.log("下载进度>>>>>" + percent + "%");

                                    if (updateDialog != null) {
                                        updateDialog.setProgress((int) percent);
                                        if (percent == 100) {
                                            updateDialog.dismissAllowingStateLoss();
                                            updateDialog = null;
                                        }
                                    }

                                }

                                @Override
                                public void success() {
                                    if (updateDialog != null) {
                                        updateDialog.dismissAllowingStateLoss();
                                    }

                                    if (!cacheDirty) {
                                        apkInstaller.install();
                                    } else {
                                        if (resumed) {
                                            showInstallApkDialog();
                                        } else {
                                            isDialogShown = true;
                                        }
                                    }
                                }
                            });

                            if (sdkUpgrade.getQuiet() != null && sdkUpgrade.getQuiet() == 1) {
                                if (!ActionGuard.isWifiConnected(hostActivity)) {
                                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithTitleAndMessage(getString(cn.valririo.www.android_phone_pos.elc.R.string.title_new_vsesion),
                                            getString(cn.valririo.www.android_phone_pos.elc.R.string.tips_no_wifi_update));
                                    warningDialogFragment.setOkText(getString(cn.valririo.www.android_phone_pos.elc.R.string.update_now));
                                    warningDialogFragment.show(hostActivity);
                                    warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogResultListener() {

                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onResult(Intent intent) {
                                            showUpgradeDialog(sdkUpgrade);
                                        }
                                    });

                                    return;
                                }

                                cacheDirty = true;
                                apkInstaller.download(sdkUpgrade.getUrl(), sdkUpgrade.getEdition(), ActionGuard.getDownloadDir() + sdkUpgrade.getEdition(), ActionGuard.getDownloadDir());
                                return;
                            }

                            String news = sdkUpgrade.getNews();
                            if (TextUtils.isEmpty(news)) {
                                news = getString(cn.valririo.www.android_phone_pos.elc.R.string.app_upgrade, ActionGuard.getDownloadDir());
                            }

                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithTitleAndMessage(getString(cn.valririo.www.android_phone_pos.elc.R.string.title_new_vsesion),
                                    news);
                            warningDialogFragment.setOkText(getString(cn.valririo.www.android_phone_pos.elc.R.string.update_now));
                            warningDialogFragment.show(hostActivity);
                            warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogResultListener() {

                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onResult(Intent intent) {
                                    showUpgradeDialog(sdkUpgrade);
                                }
                            });
                        } else {
                            Logger.log("已经是最新版本了");
                        }
                    } else {
                        Logger.log("云端未配置该账号UserUpdateVersion或该更新已过期");
                    }
                } else {
                    Logger.log(getString(cn.valririo.www.android_phone_pos.elc.R.string.query_new_version_error));
                }
            }

            @Override
            public void error(ApiRespondData data) {
                Logger.log(getString(cn.valririo.www.android_phone_pos.elc.R.string.query_new_version_error));
            }
        });
    }

    private void onCheckoutResult(int result) {
        if (result == 1 || result == -1) {
            ConfigUpdater.update();
            if (result == 1) {
                AppState.checkoutState.reset(false, logTag + " checkoutBack");
                cartManager2.refresh(false);
            } else {
                cartManager2.clear();
            }

            if (AppState.checkoutState.mode != 1) {
                leftIv.performClick();
            }
        } else if (result == 998) {
            onTitleRightClick(rightIv);
        } else {
            refreshCartState();
        }
    }

    private void clearProductCursor() {
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * 清除历史盘点记录
     */
    private void deleteCheckHistory(long categoryUid) {
        if (currentState == cartState) {
            CheckDao.getInstance().delete("planUid=-1 AND participantUid=-1", new String[0]);
        } else {
            if (categoryUid != -999L) {
                CheckDao.getInstance().delete("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
                boolean findHistory = false;
                for (SdkProductCheckHistory history : AppState.checkHistories) {
                    if (history.getCategoryUid() == categoryUid) {
                        if (history.getState() == 1) {
                            findHistory = true;
                        }
                        break;
                    }
                }

                if (!findHistory) {
                    SdkProductCheckHistory clearHistory = new SdkProductCheckHistory();
                    clearHistory.setCategoryUid(categoryUid);
                    CheckHistoryDao.getInstance().save(clearHistory);
                    AppState.checkHistories.remove(clearHistory);
                }
            } else {
                CheckDao.getInstance().delete("planUid ISNULL AND participantUid ISNULL", new String[0]);
                DatabaseProvider.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
                CheckHistoryDao.getInstance().createTable();
            }
        }
    }

    /**
     * 清空分类盘点记录
     */
    private void clearCategoryCheck(long categoryUid) {
        long checkCount = DatabaseProvider.count("product_check", "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + categoryUid});
        if (checkCount == 0) {
            deleteCheckHistory(categoryUid);
        } else {
            recordCategoryCheck(categoryUid);
        }
    }

    private void refreshCheckProducts(List<SdkProductCK> checkedProducts) {
        AppState.checkoutState.products.clear();
        for (SdkProductCK checkedProduct : checkedProducts) {
            Product product = new Product(checkedProduct.getSdkProduct(), checkedProduct.getUpdateStock());
            product.setProductUnitName(checkedProduct.getUpdateUnitName());
            product.setProductUnitUid(checkedProduct.getProductUnitUid());
            AppState.checkoutState.products.add(product);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新分类的盘点记录
     */
    private void refreshCategoryCheck(long categoryUid) {
        if (categoryUid == -999L) {
            for (SdkCategoryOption sdkCategoryOption : AppState.categoryOptions) {
                long superCategoryUid = sdkCategoryOption.getSdkCategory().getUid();
                clearCategoryCheck(superCategoryUid);
                List<SdkCategoryOption> subCategoryOptions = AppState.subCategoryOptions.get(superCategoryUid);
                if (ListUtil.isNotEmpty(subCategoryOptions)) {
                    for (SdkCategoryOption subCategoryOption : subCategoryOptions) {
                        clearCategoryCheck(subCategoryOption.getSdkCategory().getUid());
                    }
                }
            }
        } else {
            clearCategoryCheck(categoryUid);
        }
    }

    private void handleSelectedProducts(List<Product> selectProducts) {
        if (selectProducts.size() == 1 && TextUtils.isEmpty(selectProducts.get(0).getSdkProduct().getAttribute5())) {
            openProductCheck(selectProducts.get(0));
        } else {
            for (Product product : selectProducts) {
                addProductToCart(product);
            }
        }
    }

    private boolean dialogShown = false;

    /**
     * 刷新购物车的状态
     */
    private void refreshCartState() {
        AppState.checkoutState.sellingData.discountChanged = true;
        if (AppState.checkoutState.sellingData.customer != null) {
            rightIv.setSelected(true);
            hasPendingExProductWarning();
            SdkCustomerCategory sdkCustomerCategory = AppState.checkoutState.sellingData.customer.getSdkCustomerCategory();
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                AppState.checkoutState.sellingData.customerDiscount = sdkCustomerCategory.getDiscount();
            } else {
                AppState.checkoutState.sellingData.customerDiscount = AppState.checkoutState.sellingData.customer.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            AppState.checkoutState.sellingData.customerDiscount = NumberUtil.DEFAULT_DISCOUNT;
        }
        AppState.checkoutState.recalculate();
    }

    private void updateCheckoutButton() {
        boolean isReplenishMode = !TextUtils.isEmpty(PosSettings.getReplenishTicketDateValue());
        if (!isReplenishMode) {
            checkoutTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.quick_checkout);
            checkoutTv.setBackground(getResources().getDrawable(cn.valririo.www.android_phone_pos.elc.R.drawable.cart_checkout_btn));
        } else {
            checkoutTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.replenish_ticket);
            checkoutTv.setBackground(getResources().getDrawable(cn.valririo.www.android_phone_pos.elc.R.drawable.cart_checkout_btn_red));
        }
    }

    private void resetCategoryState() {
        deleteCheckHistory(-999L);
        checkZeroLogIv.setVisibility(View.GONE);
        AppState.checkoutState.mode = 1;
        AppState.checkoutState.zeroCheck = false;
        AppState.checkoutState.products.clear();
        AppState.checkoutState.resetMode();
        categoryAdapter = new CategoryAdapter(MainActivity.this);
        ctgLs.setAdapter(categoryAdapter);

        currentState = defaultState;
        currentState.activate();
    }

    private void notifyPageListener(int activityCode) {
        if (checkoutDialog != null) {
            checkoutDialog.notifyActivityCode(activityCode);
        }
    }

    private boolean isDialogShown;
    private boolean cacheDirty;
    private ApkInstaller apkInstaller;
    private boolean cameraScanEnabled;

    private void showExitZeroCheckDialog() {
        BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessageRes(cn.valririo.www.android_phone_pos.elc.R.string.check_zero_exit);
        dialogFragment.setDialogListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onResult(Intent intent) {
                resetCategoryState();
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragment.show(this);
    }

    UpdateDialogFragment updateDialog;

    private void setOrderCargoType(int cargoType, String orderNo) {
        List<ProductOrderAndItems> orderAndItems = OrderDao.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtil.isNotEmpty(orderAndItems)) {
            ProductOrderAndItems orderAndItem = orderAndItems.get(0);
            orderAndItem.setState(102);
            orderAndItem.setCargoType(cargoType);
            if (cargoType == 32) {
                BigDecimal outOfPackageCargoWeight = BigDecimal.ZERO;
                for (Item io : orderAndItem.getOrderItems()) {
                    outOfPackageCargoWeight = outOfPackageCargoWeight.add(io.getProductQuantity());
                }

                orderAndItem.setCargoWeight(outOfPackageCargoWeight.multiply(NumberUtil.CARGO_WEIGHT_RATE));
            } else {
                orderAndItem.setCargoWeight(BigDecimal.ONE);
            }

            ArrayList<ProductOrderAndItems> tmpOrderAndItemList = new ArrayList<>();
            tmpOrderAndItemList.add(orderAndItem);
            PrintJobManager.getInstance().addOrders(tmpOrderAndItemList);
        }
    }

    private void resetDiscardMode() {
        AppState.checkoutState.mode = 1;
        AppState.checkoutState.products.clear();
        discardBottomLl.setVisibility(View.GONE);
        AppState.checkoutState.resetDiscardData(true);
        categoryAdapter = new CategoryAdapter(MainActivity.this);
        ctgLs.setAdapter(categoryAdapter);
        productLs.setOnItemLongClickListener(null);
        currentState = defaultState;
        currentState.activate();
    }

    private void updateHangButton() {
        hangTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.menu_hang_get);
        hangTv.setTextColor(DisplayUtil.getColor(cn.valririo.www.android_phone_pos.elc.R.color.grayNull));
        hangTv.setTypeface(Typeface.DEFAULT_BOLD);
        hangTv.setEnabled(true);
    }

    private void resetFlowMode() {
        moreIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        if (AppState.checkoutState.mode == 4) {
            AppState.flowOutInfo = null;
            flowNtfLl.setVisibility(View.GONE);//移除提示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operaLl.getLayoutParams();
            params.topMargin = 0;
            operaLl.setLayoutParams(params);
        }
        AppState.checkoutState.mode = 1;
        AppState.checkoutState.products.clear();
        AppState.checkoutState.resetMode();
        categoryAdapter = new CategoryAdapter(MainActivity.this);
        ctgLs.setAdapter(categoryAdapter);
        onModeReset();
        cameraScanEnabled = false;
        refreshRfidState();
        onModeRestored();
        currentState = defaultState;
        currentState.activate();
    }

    private void initTitleBar() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(linearLayoutManager);
        TitleCategoryAdapter titleCategoryAdapter = new TitleCategoryAdapter(this, ctgLs);
        hysTitleBarRv.setAdapter(titleCategoryAdapter);
    }

    private void showFlowExitDialog() {
        BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessage(
                AppState.checkoutState.mode == 4 ? getString(AppState.checkoutState.products.size() > 0 ? cn.valririo.www.android_phone_pos.elc.R.string.flow_out_exit2 : cn.valririo.www.android_phone_pos.elc.R.string.flow_out_exit)
                        : AppState.checkoutState.mode == 9 ? getString(AppState.checkoutState.products.size() > 0 ? cn.valririo.www.android_phone_pos.elc.R.string.flow_in_exit2 : cn.valririo.www.android_phone_pos.elc.R.string.flow_in_exit)
                        : "");
        dialogFragment.setDialogListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onResult(Intent intent) {
                resetFlowMode();
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragment.show(this);
    }

    private void updateEmptyView() {
        if (discardModeView != null) {
            if (AppState.categoryOptions.isEmpty()) {
                discardModeView.setVisibility(View.VISIBLE);
                operaLl.setVisibility(View.GONE);
                bottomLl.setVisibility(View.GONE);
                discardModeView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.add_btn).setOnClickListener(view -> {
                    openSubPage(view);
                });
            } else {
                operaLl.setVisibility(View.VISIBLE);
                bottomLl.setVisibility(View.VISIBLE);
                discardModeView.setVisibility(View.GONE);
            }
        }
    }

    private void loadCategoryProducts(int position) {
        selectedCategoryOption = AppState.categoryOptions.get(position);
        long categoryUid = selectedCategoryOption.getSdkCategory().getUid();
        if (categoryUid == -998L) {
            AppState.checkoutState.virtualCategoryItems = AppState.checkoutState.loadVirtualCategoryItems(true, 0L, null);
            cartManager = new VirtualCategoryAdapter(this, AppState.checkoutState.virtualCategoryItems, comboGroupListener);
            productLs.setAdapter(cartManager);
            return;
        }

        if (categoryUid == -997L) {
            AppState.checkoutState.passedProducts = ProductDao.getInstance().listPassProducts();
            listAdapter = new PassedProductAdapter(this, AppState.checkoutState.passedProducts, cartItemListener);
            productLs.setAdapter(listAdapter);
            return;
        }

        if (categoryUid == -996L) {
            showCategoryProducts(selectedCategoryOption);
            return;
        }

        //商品显示
        clearProductCursor();
        loadCategoryCursor();
        if (AppState.checkoutState.mode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(MainActivity.this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (AppState.checkoutState.mode == 7 || AppState.checkoutState.mode == 12) {
            discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
            discardProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(discardProductAdapter);
        } else if (AppState.checkoutState.mode == 4 || AppState.checkoutState.mode == 5
                || AppState.checkoutState.mode == 9) {
            flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
            flowProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(flowProductAdapter);
        } else {
            //只有普通模式上才有的
            if (AppConfig.productShowMode == 4) {
                productGridAdapter = new ProductGridAdapter(MainActivity.this, productCursor, false);
                productGridAdapter.setProductClickListener(cartSource);
                productGv.setAdapter(productGridAdapter);
                productGv.setVisibility(View.VISIBLE);
                productLs.setVisibility(View.GONE);
            } else {
                productListAdapter = new ProductListAdapter(MainActivity.this, productCursor, false);
                productListAdapter.setProductClickListener(cartSource);
                productLs.setAdapter(productListAdapter);

                productGv.setVisibility(View.GONE);
                productLs.setVisibility(View.VISIBLE);
            }


        }
    }
}
