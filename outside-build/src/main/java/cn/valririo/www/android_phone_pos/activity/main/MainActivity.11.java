package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.HysADActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ProductPriceScheduleEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.TakeoutNotifyRemindEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.otto.UpdateStorePasswordEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.UiThreadUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import cart.CartPanel;

import checkout.CheckoutDialog;

import common.AppLogger;
import common.NetworkState;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;

import display.CategoryHighlight;

import fc.h_2;

import log.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

import nav.Navigator;

import panel.OrderPanel;
import panel.ProductPanel;

import print.PrintJobManager;

import sell.CheckoutState;

import startup.InitTasks;

import sync.StockSyncUtil;

public class MainActivity extends BaseActivity {
    public ActiveMode currentState;
    private CheckoutDialog checkoutDialog;
    private CartPanel cartManager2;
    private FlowProductCursorAdapter flowProductAdapter;
    private CategoryAdapter categoryAdapter;
    private ProductPanel productPanel;
    private OrderPanel orderPanel;
    private long lastClickTime2 = 0L;
    private int checkSyncSoundId;
    private int webOrderSoundId;
    private Timer checkSyncTimer;
    private TimerTask refreshTask;
    private WarningDialogFragment warningDialog;
    private LoadingDialog loadingDialog;
    private PopupWindow menuPopup;
    private ModeAction defaultState;
    private ClearModeAction evvoVelState;
    private HangAddMode hangAddMode;
    private ConfirmModeAction confirmMode;
    private long lastActionTime;
    private boolean hideTakeoutNtf;
    private int hysAdDelay;

    private boolean isLoggedIn;
    private boolean isSelling;
    private boolean flowRequestPending;
    private boolean isMenuOpen;
    private boolean isSearching;
    private boolean isDialogShown;
    private boolean cameraScanEnabled;

    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.getInstance().log(TAG, ">>onResume()");
        if (checkoutDialog != null) {
            checkoutDialog.refresh();
        }
        amountSymbolTv.setText(CurrencyConfig.symbol);
        quickCurrencyTv.setText(CurrencyConfig.symbol);
        if (AppConfig.uiMode == 4) {
            enterFullScreen();
            hysTitleBar.setVisibility(View.VISIBLE);
            ctgLl.setVisibility(View.GONE);
            hysAdDelay = ActionGuard.getHysAdDelay();
            // A delay of zero or less disables the ad timer for this resume.
            if (hysAdDelay > 0) {
                // Reset before the first schedule so the idle countdown starts at resume rather
                // than at the last touch before the pause.
                lastActionTime = System.currentTimeMillis();
                scheduleHysAd(hysAdDelay);
            }
            SdkUser sdkUser = AppState.currentUser;
            if (sdkUser != null && sdkUser.getCompany() != null) {
                titleTv.setVisibility(View.INVISIBLE);
                leftIv.setVisibility(View.GONE);
                titleBarLeftDv.setVisibility(View.GONE);
                carInfoRl.setVisibility(View.VISIBLE);
                quickCheckoutRl.setVisibility(View.GONE);
            }
        } else {
            hysTitleBar.setVisibility(View.GONE);
            rightTvClear.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            if (hideTakeoutNtf) {
                leftIv.setImageResource(R.drawable.ic_page_back);
                titleBarLeftDv.setVisibility(View.GONE);
            } else {
                titleBarLeftDv.setVisibility(View.VISIBLE);
            }
            carInfoRl.setVisibility(View.GONE);
            productGv.setVisibility(View.GONE);
        }
        startCheckSyncTimer();
        if (isLoggedIn) {
            if (NetworkState.getState() == 1) {
                // The flag is cleared only when the state is 1. Otherwise the warning is shown and
                // the flag stays set, so the warning repeats on the next resume.
                isLoggedIn = false;
            } else {
                NetWarningDialogFragment.newInstance().showDialog(this);
            }
        }

        // A pending flow request becomes isMenuOpen so the branches below handle it in this same
        // call.
        if (flowRequestPending) {
            flowRequestPending = false;
            isMenuOpen = true;
        }
        if (isSelling) {
            // While searching, only the search flag is consumed. isSelling stays set, so the
            // selling reset happens on a later resume.
            if (!isSearching) {
                isSelling = false;
                onSyncFlushed();
                if (isMenuOpen) {
                    isMenuOpen = false;
                    CategoryHighlight.clear();
                }
            } else {
                isSearching = false;
            }
        } else {
            if (isMenuOpen) {
                isMenuOpen = false;
                CategoryHighlight.clear();
                AppState.session.mode = 1;
                refreshCategoryAdapter();
            }
        }
        ManagerApp.instance.attachActivity(this);
        lastActionTime = System.currentTimeMillis();
        if (AppState.session.hasHang && ListUtil.isNotEmpty(AppState.session.hangReceipts)) {
            mergeHangReceipts();
        }
        // One-shot flag: consumed before showing so the install dialog appears once per request.
        if (isDialogShown) {
            isDialogShown = false;
            showInstallApkDialog();
        }
        refreshRightIvSelected();
        showPrintErrorDialog();
        updateMessageBadge();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.getInstance().log(TAG, ">>onStart()");
    }

    @Override
    protected void onStop() {
        AppLogger.getInstance().log(TAG, ">>onStop()");
        super.onStop();
    }

    @h_2
    public void onSericeInitedOK(InitEvent event) {
        Logger.info("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();

        if (type == 0) {
            // Type 0 starts the startup tasks once the service reports it is ready.
            InitTasks.run();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    @h_2
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        List<Activity> activities = BaseActivity.activityStack;
        // Index 0 is read as the foreground activity, so the stack must not be empty when a bus
        // event arrives.
        Activity currentActivity = activities.get(0);
        Logger.debug("chl", "MainActivity onTakeOutOrderEvent >>> " + currentActivity);
        Class clazz = currentActivity.getClass();
        if (clazz != TakeOutActivity.class) {
            List<ProductOrderAndItems> orderList = event.getInsertOrderList();
            List<ProductOrderAndItems> cancelOrderList = event.getCancelOrderList();
            // New orders take precedence over cancellations, and only the first new order drives
            // the sound and notice.
            if (ListUtil.isNotEmpty(orderList)) {
                ProductOrderAndItems firstOrderItem = orderList.get(0);
                playOrderSound(firstOrderItem);

                if (isLowIncomeTakeaway(firstOrderItem)) {
                    showTakeoutOrderOnUi(firstOrderItem);
                    pushElemeOrder(firstOrderItem);
                } else {
                    refreshTakeoutNotify();
                }
            } else if (ListUtil.isNotEmpty(cancelOrderList)) {
                takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
                takeoutNtfLl.setVisibility(hideTakeoutNtf ? View.GONE : View.VISIBLE);
                ntfLl.setVisibility(View.GONE);
            }
        }
    }

    @h_2
    public void onWebOrderEvent(WebOrderEvent event) {
        if (event.getType() == 0) {
            // The sound plays even when TakeOutActivity is on top; only the banner refresh is
            // skipped there.
            playSyncSound(webOrderSoundId);
            List<Activity> activities = BaseActivity.activityStack;
            Activity currentActivity = activities.get(0);
            Logger.debug("chl", "MainActivity onWebOrderEvent >>> " + currentActivity);
            Class clazz = currentActivity.getClass();
            if (clazz != TakeOutActivity.class) {
                refreshTakeoutNotify();
            }
        }
    }

    public void stopCheckSyncTask() {
        Logger.info("stopCheckSyncTask");
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (checkSyncTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so restarting needs a new Timer
            // instance.
            checkSyncTimer.cancel();
        }
    }

    public void handleProductSelected(long pusid) {
        // Repeated taps within the guard's window are dropped, so a product is not added twice.
        if (ActionGuard.isRepeatClick()) {
            return;
        }
        final SdkProduct sp = AppState.session.findSdkProduct(pusid);
        if (sp == null) {
            showToast(R.string.product_has_changed);
        } else {
            // Group products sharing the barcode prefix up to '-' or the same attribute5
            String sameBarcode = sp.getBarcode();
            // The prefix keeps the '-', so "1001-2" becomes "1001-". With no '-', the whole
            // barcode is matched. The match uses contains, so the prefix can appear anywhere in
            // another barcode.
            int barcodeIndexComma = sp.getBarcode().indexOf("-");
            if (barcodeIndexComma > -1) {
                sameBarcode = sameBarcode.substring(0, barcodeIndexComma + 1);
            }

            ArrayList<Product> sameProducts = new ArrayList<>(4);
            for (Product product : AppState.session.sellingData.products) {
                if (product.getSdkProduct().getBarcode().contains(sameBarcode)
                        || sp.equals(product.getSdkProduct())) {
                    sameProducts.add(product);
                } else {
                    String groupId = product.getSdkProduct().getAttribute5();
                    if (!TextUtils.isEmpty(groupId) && groupId.equals(sp.getAttribute5())) {
                        sameProducts.add(product);
                    }
                }
            }
            // One match is added directly and several open the choice screen starting at the
            // first. With no match nothing happens.
            if (sameProducts.size() == 1) {
                AppState.session.addProduct(sameProducts.get(0).getSdkProduct());
            } else if (sameProducts.size() > 1) {
                Navigator.toProductChoice(this, sameProducts.get(0));
            }
        }
    }

    private static void releaseCallback() {
        PrintJobManager.getInstance().setCallback(null);
    }

    @Override
    public void onTitleLeftClick(View v) {
        goBackState();
    }

    @Override
    public void onTitleRightClick(View v) {
        openCustomerDetail();
    }

    /**
     * Opens the ad screen once no user action happened for {@link #hysAdDelay} ms.
     */
    private void scheduleHysAd(int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long cut = System.currentTimeMillis();
                    // The 500 ms slack treats a wake-up that arrives slightly early as due, so the
                    // runnable does not re-post itself for a near-zero remainder.
                    if (cut - lastActionTime > hysAdDelay - 500) {
                        Intent intent = new Intent(MainActivity.this, HysADActivity.class);
                        startActivity(intent);
                    } else {
                        // Re-arms for the remaining idle time. With hysAdDelay = 60000 and the
                        // last action 45000 ms ago, the next check runs in 15000 ms. The chain
                        // stops while the activity is inactive, and onResume starts it again.
                        int newdelay = (int) (hysAdDelay - (cut - lastActionTime));
                        scheduleHysAd(newdelay);
                    }
                }
            }
        }, delay);
    }

    /**
     * 计划自动注销
     *
     * @param delay
     */
    private void scheduleAutoLogout(int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long cut = System.currentTimeMillis();
                    // Same pattern as the ad timer with a fixed 120000 ms idle limit and 500 ms
                    // slack. If the last action was 90000 ms ago, the next check is posted in
                    // 30000 ms.
                    if (cut - lastActionTime > 119500) {
                        onSyncFlushed();
                    } else {
                        int newdelay = (int) (120000 - (cut - lastActionTime));
                        scheduleAutoLogout(newdelay);
                    }
                }
            }
        }, delay);
    }

    private boolean isAppointmentMode() {
        // Scanning counts as appointment mode only in the default state with appointmentMode set
        // to 1.
        return scanReady
                && currentState == defaultState
                && AppConfig.appointmentMode == 1;
    }

    private void refreshStockAndProducts() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectDefaultCategory();
                if (isActive) {
                    hideLoading();
                }
                showToast(R.string.get_stock_ok);
                // The sync time is recorded after the category reset. The toast is shown even when
                // the activity is inactive.
                StockSyncUtil.lastSyncTime = System.currentTimeMillis();
            }
        });
    }

    private void showTakeoutOrderOnUi(ProductOrderAndItems firstOrderItem) {
        runOnUiThread(() -> showLowIncomeNotice(firstOrderItem));
    }

    final void onInputEvent2(InputEvent event) {
        Navigator.toInputData(this, event.getData());
    }

    private void initProductPanel() {
        cartManager2 = new CartPanel(this) {
            @Override
            public void clearAndBack() {
                clear();
                CheckoutState state = AppState.session;
                // Mode 13 is set by AppointmentSelectState. Here ignoreNextBack swallows one back
                // navigation and is consumed.
                if (state.mode == 13 && state.sellingData.ignoreNextBack) {
                    state.sellingData.ignoreNextBack = false;
                    return;
                }
                // In any mode except 1, clearing also backs out through the left icon's click
                // handler.
                if (state.mode != 1) {
                    leftIv.performClick();
                }
            }

            @Override
            public void onCleared(boolean keepRefs) {

                // The right icon is selected only when references were not kept.
                rightIv.setSelected(!keepRefs);

                qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
                qtyTv.setVisibility(View.GONE);

                refreshCheckoutState();
                categoryAdapter.notifyDataSetChanged();

                // Clicking item 0 resets the product list to the first category. It is skipped
                // when no categories exist.
                if (AppState.categories.size() > 0) {
                    ctgLs.performItemClick(null, 0, 0);
                }

                // With hideTakeoutNtf set, clearing returns to checkout, except in the confirm and
                // hang-add modes.
                if (hideTakeoutNtf && currentState != confirmMode && currentState != hangAddMode) {
                    Navigator.toCheckout(MainActivity.this);
                }
                RefreshEvent event = new RefreshEvent();
                event.setType(19);
                BusProvider.getInstance().i(event);
            }
        };
    }

    @Override
    protected boolean shouldHandleScan() {
        // Scan handling is on when the camera scan flag is set or when appointment mode applies.
        return cameraScanEnabled || isAppointmentMode();
    }

    public void refreshCurrentOrder() {
        playSyncSound(checkSyncSoundId);
    }

    public void clearCart() {
        cartManager2.clear();
    }

    @h_2
    public void onHangEvent(HangEvent event) {
        cartManager2.onHangEvent(event);
    }

    @h_2
    public void onToastEvent(final ToastEvent event) {
        if (event.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The format arguments are passed as data2 first, then data1.
                    showToastText(getString(R.string.img_can_not_print, event.getData2(), event.getData1()));
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastText(event.getErrorMsg(), 1);
                }
            });
        }
    }

    @h_2
    public void onRemindStartCookingEvent(final TakeoutNotifyRemindEvent event) {
        UiThreadUtil.post(() -> showTakeoutNotice(event));
    }

    @h_2
    public void onUpdateStorePasswordEvent(UpdateStorePasswordEvent event) {
        // Type 1 shows the expired-login notice on the UI thread. Any other type logs out directly
        // from the posting thread.
        if (event.getType() == 1) {
            runOnUiThread(MainActivity.this::showLoginExpired);
        } else {
            ValririoApp application = (ValririoApp) getApplication();
            application.logout();
        }
    }

    @h_2
    public void onUpdateProductPriceScheduleCountEvent(ProductPriceScheduleEvent event) {
        Logger.info("onUpdateProductPriceScheduleCountEvent");
        updateMessageBadge();
    }

    @Override
    public void onUserInteraction() {
        Logger.info("ActivityMain onUserInteraction");
        // Both idle runnables measure from this timestamp, so every touch pushes back the ad
        // screen and auto logout.
        lastActionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    public void refreshCategoryAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The menu is dismissed before the category state and adapter are rebuilt, so it
                // does not stay open over the new list.
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                AppState.session.initCategorySelection(true);
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                int tipRes = 0;
                // In mode 3, an empty category result shows the new list and selects the default
                // category. A non-empty result leaves the mode through the back action. Nothing
                // happens while inactive.
                if (AppState.session.mode == 3) {
                    if (isActive) {
                        if (AppState.session.categoryEmpty) {
                            tipRes = R.string.check_zero_ctg_or_product_is_updated;
                            showToast(tipRes);
                            ctgLs.setAdapter(categoryAdapter);
                            selectDefaultCategory();
                        } else {
                            tipRes = R.string.check_ctg_or_product_is_updated;
                            showToast(tipRes);
                            onTitleLeftClick(null);
                        }
                    }
                } else if (AppState.session.mode == 8) {
                    if (isActive) {
                        tipRes = R.string.check_ctg_or_product_is_updated;
                        if (AppState.session.categoryEmpty) {
                            tipRes = R.string.check_zero_ctg_or_product_is_updated;
                        }
                        showToast(tipRes);
                        onTitleLeftClick(null);
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        // Selects the first category only if the rebuilt adapter has any.
                        ctgLs.performItemClick(null, 0, 0);
                    }
                    initTitleBar();
                }
            }
        });
    }

    class AppointmentSelectState extends ModeAction {
        @Override
        public void confirm() {
            super.confirm();
        }

        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            // Mode 13 is the value clearAndBack checks before honoring ignoreNextBack.
            AppState.session.mode = 13;
            // -1 leaves no item selected, and the amount starts at zero for the new appointment
            // selection.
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
            // These ids are assigned before super.enter() runs, so that call already sees the
            // discard-list values.
            menuDelId = R.string.menu_discard;
            topTipResId = R.string.discard_list;
            delDialogTipResId = R.string.discard_delete_warning;
            noSearchResultToastId = R.string.check_discard_exit;
            AppState.session.mode = 7;
            super.enter();
        }

        @Override
        public void onProductSelected(Product product) {
            // Swaps in the matching instance from productList by SdkProduct equality. If none
            // matches, the passed product is used.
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
