package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.activity.checkout.PopHysPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHandler;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.EvvoVelQuickOrderPayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.BarcodeUtil;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import adapter.ProductAdapter;
import adapter.ProductImageAdapter;
import adapter.ProductLargeImageAdapter;
import app.main.ui.ProductListAdapter;
import adapter.ProductTextAdapter;

import api.MutiCodeApi;

import cart.CartPanel;

import count.CountScope;

import crypto.Crypto;

import dialog.CheckoutDialog;

import listener.ProductAddListener;

import logger.Logger;

import logs.AppLogger;

import mark.MarkNoManager;

import menu.ScanModeMenu;

import mode.ActiveMode;

import nav.Navigator;
import nav.StartupNavigator;

import popup.SubcategoryPopup;

import print.PrintJobManager;

import session.CheckoutState;

import settings.PosSettings;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import sync.SyncManager;

import terminal.TerminalInfo;

import upload.Uploader;

import java.math.BigDecimal;
import java.util.List;

public class MainActivity extends BaseActivity {
    public long lastClickTime = 0L;
    private long lastPlayFlowSyncSoundTime = 0L;

    protected int calcWhat;
    long categoryUid;

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    /**
     * 外卖即时消息
     */
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    /**
     * 评论消息
     */
    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;
    /**
     * 点餐即时消息
     */
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    //选择折扣计算方式
    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;
    @Bind(R.id.product_ls)
    ListView productLs;    //商品列表
    @Bind(R.id.ctg_ls)
    ListView ctgLs;        //分类列表
    @Bind(R.id.count_tv)
    TextView count_tv;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;
    @Bind(R.id.menu_hsv)
    MyHorizontalScrollView menuHsv;

    private View footerView;
    private TextView footerTv;

    private CartPanel cartPanel;

    private CategoryAdapter categoryAdapter;

    Handler uiHandler;

    private CheckoutDialog checkoutDialog;

    public ActiveMode currentState;

    private ModeAction defaultState;
    private ClearModeAction evvoVelState;
    private HangAddMode hangAddMode;
    private CheckProductMode baseMode;
    private CheckZeroMode cartState;
    private HysMode checkoutState;
    private DiscardListState checkoutMode;
    private FlowOutMode hangGetState;

    private ProductActionHandler cartController;
    private ProductAdapter productAdapter;
    private ProductImageAdapter productImageAdapter;
    private ProductListAdapter productListAdapter;
    private ProductTextAdapter productTextAdapter;
    private ProductLargeImageAdapter productLargeImageAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private Cursor productCursor;

    SubcategoryPopup productListListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance returns right after super.onCreate, so none of the views, listeners,
        // states or services below are set up on that path.
        if (restored)
            return;

        AppLogger.getInstance().info(logTag, "onCreate()");
        setContentView(R.layout.activity_main);
        setupWindow();
        ButterKnife.bind(this);

        setupBaseViews();

        bootFinished = true;
        bootStep = 1;
        deviceConnected = BarcodeUtil.isDeviceConnected();

        //创建AppState.session对象
        AppState.session = new CheckoutState();

        cartController = ProductActionHandler.create(this);
        cartController.addStep(new AddedHintListener());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against productLs only so that its layout params are resolved; attachToRoot is
        // false, so the footer is not in the list yet.
        footerView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTv = (TextView) footerView.findViewById(R.id.tv);

        count_ll.setVisibility(AppConfig.showCountLayout ? View.VISIBLE : View.GONE);

        //商品分类
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Logger.debug("ctgLs position = " + position);
                // The option list can be empty or shorter than the clicked position, so either
                // case ends the click with no change.
                if (ListUtil.isEmpty(AppState.categoryOptions)) {
                    return;
                }
                if (position >= AppState.categoryOptions.size()) {
                    return;
                }
                // A first category with uid -998 cannot be opened in mode 3 or mode 8. In mode 3,
                // zeroCheck picks which message is shown.
                if (position == 0 && AppState.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (AppState.session.mode == 3) {
                        showToast(AppState.session.zeroCheck ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                        return;
                    } else if (AppState.session.mode == 8) {
                        showToast(R.string.combo_can_not_label_print);
                        return;
                    }
                }

                SdkCategoryOption categoryOption = AppState.categoryOptions.get(position);
                long uid = categoryOption.getSdkCategory().getUid();
                List<SdkCategoryOption> subCategoryOptions = AppState.categoryChildren.get(uid);

                productLsHeaderTv.setVisibility(View.GONE);

                // The subcategory popup is only extra. The parent category is still selected and
                // its products loaded below.
                if (ListUtil.isNotEmpty(subCategoryOptions)) {
                    Logger.debug("showSubcategoryPop");
                    productListListener.show(MainActivity.this, arg1, categoryOption, subCategoryOptions);
                }

                categoryAdapter.setSelectedPosition(position);

                loadCategoryProducts(position);

                refreshProductFooter();
            }

        });

        //商品
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Logger.debug("productLs onItemClick = " + position);

                // In show type 4 a row click does nothing here, because that type runs in
                // checkoutState.
                if (AppConfig.mainProductShowType != 4) {
                    onProductScanned(id, null, null);
                }
            }
        });

        //监听事件
        initListeners();

        //初始化状态
        initStates();

        //根据模式设置当前状态
        if (AppConfig.mainProductShowType == 4) {
            currentState = checkoutState;
            currentState.onEnter();
        } else {
            currentState = defaultState;
            currentState.onEnter();
        }

        listenSystemUiVisibility();

        AppState.uiReady = true;
        AppState.dataLoaded = true;

        initTitleBar();

        initNotices();

        // Takeout polling only starts for show types 0 and 4.
        if (AppConfig.mainProductShowType == 0 || AppConfig.mainProductShowType == 4) {
            TakeOutPollingService.start(this);
        }

        if (PosSettings.isAutoSetting()) {
            PrintJobManager.getInstance().start();

            // releaseCallback runs 1 s after the print job manager starts, and it goes through the
            // app's main handler, not uiHandler.
            ManagerApp.getInstance().getMainHandler().postDelayed(() -> releaseCallback(), 1000);
        }

        SyncManager.getInstance().start();

        queryLatestVersion();

        Uploader.upload(null, null, logTag);

        addRequestTag(logTag + "searchMessage");

        try {
            Logger.debug("jiemiqian: CC94D886B313EA1B7814BC4860B23995");
            Logger.debug("jiemihou:" + Crypto.decrypt("CC94D886B313EA1B7814BC4860B23995"));
            Logger.debug("jiemiqian: 8BD23C413271B7220E585B16CB18A95A");
            Logger.debug("jiemihou:" + Crypto.decrypt("8BD23C413271B7220E585B16CB18A95A"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StartupNavigator.open(this);

        MutiCodeApi.init();

        TerminalInfo.load();

        //横向滚动条
        MainActivity that = this;
        menuHsv.setOnHorizontalScrollListener((scrollView, x, y, oldx, oldy) -> that.updateScrollShadows(scrollView, x, y, oldx, oldy));

        initSync(savedInstanceState);
    }

    @fc.h_2
    public void onCaculateEvent(CaculateEvent event) {
        Logger.debug("MainActivity onCaculateEvent");
        // In Y-six mode with session mode 1, any state other than evvoVelState hands the
        // result to the checkout dialog and skips everything below.
        if ((currentState != evvoVelState) && IndustryCheckKt.isYSixMode() && (AppState.session.mode == 1)) {
            checkoutDialog.onCaculateEvent(event);
            return;
        }

        // Modes 4, 5, 9 and 3 only refresh their own lists and return. The cart result is not
        // copied, and cartPanel is not refreshed either.
        switch (AppState.session.mode) {
            case 4:
            case 5:
            case 9:
                flowProductAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
                computeCartTotals();
                return;
            case 3:
                loadCategoryCursor();
                checkProductAdapter.changeCursor(productCursor);
                categoryAdapter.notifyDataSetChanged();
                return;
        }

        // A null event is allowed. The result block is skipped, but the panel refresh and the
        // hang-checkout step still run.
        List resultPlus = null;
        if (event != null) {
            resultPlus = event.getResultPlus();
        }

        Logger.debug("resultPlus = " + resultPlus);
        if (resultPlus != null) {
            AppLogger.getInstance().info(logTag + " onCaculateEvent:" + resultPlus.size());
            // items and payItems are both replaced with the same results, so the two lists match
            // after each calculation.
            AppState.session.cart.items.clear();
            AppState.session.cart.items.addAll(resultPlus);
            AppState.session.cart.payItems.clear();
            AppState.session.cart.payItems.addAll(resultPlus);
            CheckoutState.updateResult(resultPlus);
            Activity activity = ManagerApp.getInstance().topActivity;
            // While the checkout or discount screen is on top and the mark number is locked, the
            // method returns here. The mark number is kept, and the panel, list and hang-checkout
            // updates below are skipped.
            if ((activity instanceof CheckoutNewActivity || activity instanceof PopCheckoutDiscount) && MarkNoManager.isLocked()) {
                return;
            }

            MarkNoManager.clear();
            refreshCheckoutState();

            // Posts calcWhat to uiHandler 500 ms later.
            uiHandler.sendEmptyMessageDelayed(calcWhat, 500);

            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setType(19);

            BusProvider.getInstance().i(refreshEvent);

            categoryAdapter.notifyDataSetChanged();

            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }

            if (productImageAdapter != null) {
                productImageAdapter.notifyDataSetChanged();
            }

            if (productListAdapter != null) {
                productListAdapter.notifyDataSetChanged();
            }
        }

        cartPanel.refresh();

        // A hang checkout ends here once the calculation is back. The loading view is dismissed,
        // and the cart screen opens only if the panel is not already showing.
        if (checkoutFlag && AppState.session.hangCheckout) {
            dismissLoading();

            if (!cartPanel.isShowing()) {
                Intent intent = new Intent(MainActivity.this, ShoppingCarActivity.class);
                intent.putExtra("hangCheckout", true);
                Navigator.launch(this, intent);
            }
        }

        // In mode 1, the reload flag is dropped once the cart has become empty.
        if (AppState.session.mode == 1 && AppState.session.reloadNeeded && ListUtil.isEmpty(AppState.session.cart.items)) {
            AppState.session.reloadNeeded = false;
        }
    }

    @fc.h_2
    public void onEvvoVelQuickOrderPayEvent(EvvoVelQuickOrderPayEvent event) {
        // Returning to defaultState after a quick-order payment happens only from evvoVelState
        // and only when the setting asks for it.
        if (currentState == evvoVelState && PosSettings.isQuickOrderBeforeBackTable()) {
            currentState = defaultState;
            currentState.onEnter();
        }
    }

    @OnClick({R.id.shopping_card_ll, R.id.ll_checkout_btn, R.id.right_tv, R.id.hang_get_iv, R.id.no_code_iv, R.id.search_iv,
            R.id.ntf_close_iv, R.id.ntf_ll, R.id.serving_ll, R.id.right_tv_clear, R.id.rl_bottom, R.id.hys_setting,
            R.id.takeout_ntf_ll, R.id.takeout_ntf_close_iv, R.id.fun1_btn, R.id.car_ll, R.id.hang_tv, R.id.checkout_tv,
            R.id.net_status_iv, R.id.more_iv, R.id.self_order_ntf_ll, R.id.self_order_ntf_close_iv, R.id.message_ll,
            R.id.scan_mode_iv, R.id.count_tv, R.id.discount_rules_select_iv, R.id.comment_ntf_ll, R.id.comment_ntf_close_iv})
    public void onClick(View v) {
        // No click is handled while a checkout is running or when it comes too soon after the last
        // one.
        if (CheckoutState.checkingOut) {
            return;
        }

        if (ActionGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            //商品数
            case R.id.count_tv:
                Navigator.toCount(this, null, CountScope.DEFAULT.getValue());
                break;
            //扫码模式
            case R.id.scan_mode_iv:
                if (PosSettings.isScanningCouponOrder() && currentState == defaultState) {
                    new ScanModeMenu(this, modeId -> onScanModeSelected(modeId)).showAt(scan_mode_iv);
                } else {
                    showFragment(MainScanFragment.newInstance());
                }
                break;
            //结算
            case R.id.checkout_tv:
                checkoutOrCheckProduct();
                break;
            case R.id.discount_rules_select_iv:
                Navigator.toDiscountRules(this);
                break;
            //消息
            case R.id.message_ll:
                Navigator.toMessages(this);
                break;
            case R.id.more_iv:
                showMoreMenu();
                break;
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            // Falls through, so tapping the bar or the serving button both open notices and hide
            // the bar.
            case R.id.ntf_ll:
            //服务员
            case R.id.serving_ll:
                Navigator.toNotices(this);
                ntfLl.setVisibility(View.GONE);
                break;
            //外卖
            case R.id.takeout_ntf_close_iv:
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_ll:
                Navigator.toTakeout(this);
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.comment_ntf_close_iv:
                commentNtfLl.setVisibility(View.GONE);
                break;
            case R.id.comment_ntf_ll:
                commentNtfLl.setVisibility(View.GONE);
                // the tag holds the type of the shown notification
                if (((Integer) commentNtfLl.getTag()).intValue() == 69) {
                    Navigator.toComments(this);
                }
                break;
            case R.id.self_order_ntf_close_iv:
                selfOrderNtfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_ll:
                selfOrderNtfLl.setVisibility(View.GONE);
                // With auto hang on, a tap only hides the bar.
                if (PosSettings.isSelfOrderAutoHang()) {
                    return;
                }
                Navigator.toSelfOrders(this, false);
                break;
            //网络状态
            case R.id.net_status_iv:
                Navigator.toNetStatus(this);
                break;
            //没有码
            case R.id.no_code_iv:
                openProductAdd();
                break;
            case R.id.fun1_btn:
                // Outside modes 7, 12, 4 and 9 this button does nothing.
                if (AppState.session.mode == 7 || AppState.session.mode == 12) {
                    Navigator.toEditFunction(this);
                } else if (AppState.session.mode == 4 || AppState.session.mode == 9) {
                    Navigator.toFlowFunction(this);
                }
                break;
            //购物车
            case R.id.shopping_card_ll:
            case R.id.car_ll:
                currentState.confirm();
                break;

            case R.id.rl_bottom:
                if (ListUtil.isNotEmpty(AppState.session.cart.payItems)) {
                    Navigator.toCart(this);
                } else {
                    showToast(R.string.car_empty);
                }
                break;
            case R.id.hang_get_iv:
                // Hung orders cannot be fetched while the current cart still has items.
                if (AppState.session.cart.payItems.size() > 0) {
                    showToast(R.string.selling_warning);
                    return;
                }

                if (ListUtil.isNotEmpty(AppState.hangList)) {
                    Navigator.toHangOrders(this);
                } else {
                    Navigator.toHangOrderQuery(this);
                }
                break;
            //挂单
            case R.id.hang_tv:
                if (AppState.session.cart.hangTable != null) {
                    confirmHangTable();
                } else {
                    Navigator.toHang(this, null);
                }
                break;
            //搜索
            case R.id.search_iv:
                // The request code tells the search result which mode it belongs to. Base and cart
                // modes search within the current category with 1003, hang-get uses -999 with
                // 1008, and all others use -999 with 1000.
                if (currentState == baseMode || currentState == cartState) {
                    Navigator.toSearch(this, categoryUid, 1003);
                } else if (currentState == hangGetState) {
                    Navigator.toSearch(this, -999L, 1008);
                } else {
                    Navigator.toSearch(this, -999L, 1000);
                }
                break;
            case R.id.right_tv_clear:
                if (ListUtil.isNotEmpty(AppState.session.cart.payItems)) {
                    cartPanel.clear();
                }
                break;
            case R.id.right_tv:
                currentState.confirm();
                break;
            case R.id.hys_setting:
                goBackState();
                break;
            case R.id.ll_checkout_btn:
                if (ListUtil.isNotEmpty(AppState.session.cart.payItems)) {
                    // The toast shows only when there are no pay channels, no coupons and payment
                    // is not disabled.
                    if (AppState.hysPayChannels.size() == 0 && !AppConfig.hysPaymentDisabled && AppState.hysCoupons.size() == 0) {
                        showToast(R.string.hys_no_payments);
                    } else {
                        if (ActionGuard.isFastClick()) {
                            return;
                        }

                        // Each QR payment attempt gets a new serial number before the screen
                        // opens. Its result comes back under request code 1065.
                        AppState.session.serialNo = NumberUtil.newSerialNo();

                        Intent intent = new Intent(this, PopHysPayQrcodeActivity.class);
                        startActivityForResult(intent, 1065);
                    }
                } else {
                    showToast(R.string.car_empty);
                }
                break;
            default:
                break;
        }
    }

    private class AddedHintListener extends ProductAddListener {
        @Override
        public boolean onProductAdded(Product product) {
            super.onProductAdded(product);

            // Only adds from a barcode scan get the "+1" toast. The flag is cleared so that later
            // manual adds stay silent.
            if (isBarcodeScanning) {
                showToastText(product.getSdkProduct().getName() + " +1");
                isBarcodeScanning = false;
            }

            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Requests, the cursor, the sync task, sounds and the dialog are released before
        // super.onDestroy. dataLoaded is reset so other code stops treating data as loaded.
        AppLogger.getInstance().info(logTag, ">>onDestroy()");

        cancelRequests();

        clearProductCursor();

        stopCheckSyncTask();

        releaseSoundPool();

        SyncManager.getInstance().stop();

        if (checkoutDialog != null) {
            checkoutDialog.release();
        }

        AppState.dataLoaded = false;
        super.onDestroy();
    }

    /**
     * Adjust-price mode: picking a product opens the price editor, not the cart add.
     */
    class AdjustPriceMode extends DiscardMode {
        AdjustPriceMode() {
            super();
        }

        @Override
        public void onEnter() {
            // The texts and mode 12 are set before super.onEnter so that the base mode shows them
            // on entry.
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

            // A product already in the session is edited as that instance, so its quantity is
            // kept. A new one starts at quantity zero. For example, a product with qty 3 in the
            // list opens with 3, and an unlisted one opens with 0.
            int index = AppState.session.products.indexOf(product);

            if (index > -1) {
                Navigator.toAdjustPrice(MainActivity.this, AppState.session.products.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                Navigator.toAdjustPrice(MainActivity.this, product);
            }
        }
    }

    @fc.h_2
    public void onCustomerEvent(CustomerEvent event) {
        // Types 1 and 9 deselect the left icon, type 7 selects it, type 15 refreshes the cart, and
        // other types are ignored.
        switch (event.getType()) {
            case 1:
            case 9:
                leftIv.setSelected(false);
                break;
            case 7:
                leftIv.setSelected(true);
                break;
            case 15:
                refreshCartState();
                break;
            default:
                break;
        }
    }
}
