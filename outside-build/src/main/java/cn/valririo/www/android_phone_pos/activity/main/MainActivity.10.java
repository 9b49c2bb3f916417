package cn.valririo.www.android_phone_pos.activity.main;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.leapad.valririo.sync.entity.SyncNotification;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.MessageResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.VipUserQuery;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;

import filelog.AppLogger;

import common.TextFilter;
import common.PayNavigator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.main.ui.ProductListAdapter;
import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;

import web.TableStatusDao;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

import job.PrintJobManager;

import cart.CartPanel;

import checkout.CheckoutDialog;

import dao.ProductStockDao;
import dao.NotificationDao;
import app.dao.ProductDao;
import app.dao.OrderDao;

import app.printer.config.AppState;
import settings.PosSettings;
import sync.TerminalInfo;
import sync.StockSyncUtil;
import log.Logger;
import appointment.AppointmentScanner;
import listener.ProductAddCallback;

public class MainActivity extends BaseActivity {
    public ActiveMode currentState;
    private OrderListener cartItemListener;
    private long lastActionTime;
    private CartPanel cartManager2;
    private ProductClickListener productClickListener;
    private CheckProductCursorAdapter checkProductAdapter;
    private ProductListAdapter productListAdapter;
    private Cursor productCursor;

    private int defaultOrderType;
    private int cashSoundId;
    private int errorSoundId;
    private int eleLowIncomeSoundId;
    private BaseModeAction baseMode;
    private ModeAction defaultState;
    private SelectModeAction cartState;
    private DiscardListState checkoutMode;
    private ListModeAction hangGetState;
    private FlowInMode flowInMode;
    private AdjustPriceMode adjustPriceMode;
    private CheckoutDialog checkoutDialog;
    ProductStockDao cartView;
    private boolean dialogShown = false;

    long categoryUid;
    private int activeMode;

    private int lastProductStockId;
    private boolean hideTakeoutNtf;
    private boolean isLoggedIn;
    private boolean isSelling;
    private final List<PrintEvent> printEvents;

    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;

    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    UpdateDialogFragment updateDialog;

    ProductDao networkManager;


    class HangAddMode extends ModeAction {
        @Override
        public void onEnter() {
            // Runs after super.onEnter(), then sets mode 6 and hides the hang, serving and
            // hang-get views for this mode.
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            AppState.saleState.mode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    /**
     * 网络连接状态更新，显示对应图标
     */
    @fc.h_2
    public void onDeviceEvent(DeviceEvent event) {
        Logger.log("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());

        // Events are matched with indexOf, so equals() decides what counts as the same entry. A
        // known entry is replaced only when its type changed, and an unknown one is appended, so
        // the list keeps at most one entry per equal event.
        List<DeviceEvent> events = AppState.deviceEvents;
        int index = events.indexOf(event);
        if (index > -1) {
            DeviceEvent e = events.get(index);
            if (event.getType() != e.getType()) {
                events.set(index, event);
            }
        } else {
            events.add(event);
        }

        // 1：正常，5：内网图标，3：离线图标
        int showState = 1;
        for (DeviceEvent e : events) {
            if (e != null) {
                if (e.getDevice() == 5) {
                    if (e.getType() == 3) {
                        showState = 3;
                        break;
                    } else if (e.getType() == 5) {
                        showState = 5;
                    }
                }
                if (e.getDevice() == 0 && e.getType() == 4) {
                    showState = 5;
                }
            }
        }

        // Nothing changed, so the icon is left alone and no UI work is posted.
        if (activeMode == showState) {
            return;
        }

        // Recorded before the finishing check, so a state that arrives while closing is stored but
        // never drawn.
        activeMode = showState;

        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may start finishing between posting this
                // Runnable and running it.
                if (isFinishing()) {
                    return;
                }

                if (activeMode == 1) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setVisibility(View.GONE);
                } else if (activeMode == 5) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_inner);
                    netStatusIv.setVisibility(View.VISIBLE);
                } else if (activeMode == 3) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_offline);
                    netStatusIv.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * 网络监听
     */
    @fc.h_2
    public void onHttpRespond(ApiRespondData respond) {
        String tag = respond.getTag();

        Logger.log("respondTag = " + tag + ", isSuccess = " + respond.isSuccess());

        // Responses are only handled for tags this activity has in requestTags; all others are
        // ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        isLoggedIn = false;
        if (tag.contains("update-stock")) {
            if (respond.isSuccess()) {
                // Saving the stock rows runs on a new thread, off the thread that delivered the
                // response.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respond.getResult();

                        Logger.log("productStocks.size = " + productStocks.length);

                        int length = productStocks.length;

                        cartView.saveStocks(productStocks);

                        // A page of exactly 1000 rows is taken as a sign that more may follow. The
                        // last row's id is kept before the next update is sent. For example, 2500
                        // rows arrive as 1000, 1000 and 500, and only the 500-row page reaches
                        // finishSave().
                        if (length == 1000) {
                            lastProductStockId = productStocks[productStocks.length - 1].getId();
                            sendStockUpdate();
                        } else {
                            cartView.finishSave();
                            // After the stock pages, product batches are fetched for as long as
                            // StockSyncUtil has another one. Once it has none, the sync state is
                            // cleared and the screen is refreshed.
                            if (StockSyncUtil.requestNext(requestTag)) {
                                String queryUrl = requestTag + "queryProductsByUids";

                                addRequestTag(queryUrl);
                            } else {
                                StockSyncUtil.clear();
                                refreshStockAndProducts();
                            }
                        }

                    }
                }).start();

            } else {
                handleRespondError(respond);
            }
            // Every update-stock response ends here, success or not, so it never reaches the tag
            // checks below.
            return;
        }

        if (respond.isSuccess()) {
            // Matched with endsWith, unlike the other tags, so the prefix before the name is not
            // compared.
            if (tag.endsWith("queryProductsByUids")) {
                SdkProduct[] products = (SdkProduct[]) respond.getResult();
                ProductDao.getInstance().insertProducts(products, 0, false);

                // Each batch is inserted as it arrives. The refresh runs only after the last one.
                if (!StockSyncUtil.requestNext(requestTag)) {
                    StockSyncUtil.clear();
                    refreshStockAndProducts();
                }

                return;
            }


            if (tag.equals(requestTag + "searchMessage")) {
                MessageResult result = (MessageResult) respond.getResult();
                List<SyncNotification> list = result.getSyncNotifications();
                if (ListUtil.isNotEmpty(list)) {
                    for (SyncNotification item : list) {
                        NotificationDao.getInstance().save(item);
                    }
                    updateMessageBadge();
                }
                return;
            }


            // All four token tags open CommWebActivity with a back button. Only the first two have
            // their own path. The template-flow and appointment tags both use the third path.
            if (tag.equals(requestTag + "acceptance-notice-oauth-token")
                    || tag.equals(requestTag + "partner-oauth-token")
                    || tag.equals(requestTag + "template-flow-request-oauth-token")
                    || tag.equals(requestTag + "chinese_food_appointment-oauth-token")) {
                hideLoading();
                String token = (String) respond.getResult();
                String oauthUrl;
                if (tag.equals(requestTag + "acceptance-notice-oauth-token")) {
                    oauthUrl = TableStatusDao.buildUrl(token, "/ChainStoreSupplyH5/Order/ReceiveSheetList");
                } else if (tag.equals(requestTag + "partner-oauth-token")) {
                    oauthUrl = TableStatusDao.buildUrl(token, "/ClientFrame/Distributer/Manage");
                } else {
                    oauthUrl = TableStatusDao.buildUrl(token, "/ProductRequestH5/Order/OrderMode");
                }
                // A placeholder is logged instead of the built URL.
                Logger.logWithTag("tracer", "===oauthUrl==", "<hidden>");
                Intent i = new Intent(MainActivity.this, CommWebActivity.class);
                i.putExtra("args_url", oauthUrl);
                i.putExtra("showBack", true);
                PayNavigator.startWebActivity(MainActivity.this, i);
                return;
            }

            if (tag.equals(requestTag + "enterprise_manager-token")) {
                hideLoading();
                String token = (String) respond.getResult();
                String oauthUrl = TableStatusDao.buildManagerUrl(token);
                Logger.logWithTag("tracer", "===oauthUrl==", "<hidden>");
                Intent i = new Intent(MainActivity.this, CommWebActivity.class);
                i.putExtra("args_url", oauthUrl);
                PayNavigator.startWebActivity(MainActivity.this, i);
                return;
            }

            if (tag.equals(requestTag + "verifyParentNewFlowRequest")) {
                hideLoading();
                VipUserQuery vipUserQuery = (VipUserQuery) respond.getResult();

                boolean has1800 = TerminalInfo.hasAuth("1800");
                boolean isExpired = TerminalInfo.isAuthExpired();

                // The flow request is blocked only when haveConfig is 1 and expired is 0, and the
                // terminal also lacks a valid "1800" auth. The toast then says whether the auth is
                // missing or has expired.
                boolean shouldShowExpired = (vipUserQuery.getHaveConfig() == 1 && vipUserQuery.getExpired() == 0);

                if (!shouldShowExpired || (has1800 && !isExpired)) {
                    PayNavigator.startFlowRequest(activity);
                } else {
                    if (!has1800) {
                        toast(R.string.no_new_flow_request);
                    } else {
                        toast(R.string.new_flow_request_expired);
                    }
                }


            }

        } else {//请求失败
            // Loading is hidden for every failed owned request. Only the tags below also report
            // the error.
            hideLoading();

            if (tag.equals(requestTag + "acceptance-notice-oauth-token")
                    || tag.equals(requestTag + "partner-oauth-token")) {
                handleRespondError(respond);
                return;
            }

            if (tag.endsWith("queryProductsByUids")) {
                // Clearing StockSyncUtil stops the batch chain, so no further product batch is
                // requested after a failure.
                StockSyncUtil.clear();
                handleRespondError(respond);
                return;
            }
        }
    }



    /**
     * 初始化
     */
    @fc.h_2
    public void onInitEvent(InitEvent eventInit) {
        if (eventInit.getType() == 6) {
            stopCheckSyncTask();
        }
    }

    /**
     * 条码扫描事件
     */
    @fc.h_2
    public void onInputEvent(InputEvent event) {
        // Type 0 input is always accepted, and type 9 only while serialInputEnabled is set. Both
        // are dropped while the activity is not active.
        if (!(event.getType() == 0
                || (event.getType() == 9 && serialInputEnabled))
                || !isActive) {
            return;
        }

        String barcode = event.getData();
        if (barcode == null || barcode.isEmpty()) {
            return;
        }

        // With trace codes enabled, any code starting with "http" (any case) is treated as a trace
        // code and never reaches the barcode search below, even when no product matches. A match
        // adds quantity 1 with this code attached, if saleState allows the code for that product.
        if (IndustryCheckKt.traceCodeEnabled() && barcode.toLowerCase().startsWith("http")) {
            SdkProduct sdkProduct = ProductDao.getInstance().findByTraceCode(barcode);
            if (sdkProduct != null) {
                if (AppState.saleState.canAddTraceCode(sdkProduct.getUid(), barcode)) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    product.setTraceCodeList(Collections.singletonList(barcode));
                    currentState.addProduct(product);
                }
            } else {
                toast(R.string.scan_trace_code_fail);
            }
            return;
        }

        Cursor inputBarcodeCursor;
        int scanMode;
        // The filtered text is what gets searched, while the validity check below uses the raw
        // barcode.
        String inputContent = TextFilter.filter(StringUtil.clean(barcode));

        if (StringUtil.isValid(barcode)) {
            scanMode = AppState.getSearchType(1);
            // Type 9 input always uses search type 4. In appointment mode the event's extra goes
            // to AppointmentScanner first, and if it handles it, no product search runs.
            if (event.getType() == 9) {
                scanMode = 4;
                if (isAppointmentMode()) {
                    String phone = event.getExtra();
                    if (AppointmentScanner.Companion.getInstance().handle(phone)) {
                        return;
                    }

                }
            }

            // Sale mode 4 uses a plain text search. Other modes search the current category or the
            // first page of products.
            if (AppState.saleState.mode == 4) {
                inputBarcodeCursor = networkManager.searchByText(inputContent, scanMode);
            } else {
                if (IndustryCheckKt.categoryQueryEnabled()) {
                    inputBarcodeCursor = networkManager.queryCategoryProducts(inputContent, scanMode, categoryUid, false, AppState.saleState.mode, true);
                } else {
                    inputBarcodeCursor = networkManager.queryProductsPage(inputContent, false, scanMode, 0, AppState.saleState.mode);
                }
            }

            // The cursor is queried on the calling thread. Only its handling is posted to the UI
            // thread.
            runOnUiThread(new BarcodeLookupTask(this, inputBarcodeCursor, barcode, event));
        }

    }

    /**
     * 添加商品提示
     */
    private class AddedHintListener extends ProductAddCallback {
        @Override
        public boolean onProductAdded(Product product) {
            // The "+1" toast shows once per scan because the flag is cleared right after, and
            // adding is always reported as handled.
            super.onProductAdded(product);

            if (isBarcodeScanning) {
                toastText(product.getSdkProduct().getName() + " +1");
                isBarcodeScanning = false;
            }

            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, even while finishing, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                // With no cashier logged in, back does nothing.
                if (AppState.cashierData == null || AppState.cashierData.getLoginCashier() == null) {
                    return true;
                }

                // The open fragment gets the key first. If it declines, the back press runs and
                // the fragment reference is dropped.
                if (currentFragment != null) {
                    if (currentFragment.handleKeyDown(keyCode, event)) {
                        return true;
                    }

                    onBackPressed();
                    currentFragment = null;
                    return true;
                }

                if (currentState == defaultState) {
                    if (hideTakeoutNtf) {
                        goBackState();
                        return true;
                    }

                    // Leaving the default state hands over to the logged-in cashier, but only when
                    // exit() allows it.
                    if (currentState.exit()) {
                        goHandover(AppState.cashierData.getLoginCashier());
                    }
                } else if (currentState == baseMode) {
                    currentState.exit();
                    Intent it = new Intent(MainActivity.this, ChooseProductCategoryActivity.class);
                    PayNavigator.startCategoryActivity(MainActivity.this, it);
                } else if (currentState == cartState
                        || currentState == checkoutMode
                        || currentState == adjustPriceMode) {
                    currentState.exit();
                } else if (currentState == hangGetState
                        || currentState == flowInMode) {
                    currentState.exit();
                } else {
                    // Any other state goes back to the default state only when its exit() returns
                    // true.
                    if (currentState.exit()) {
                        currentState = defaultState;
                        currentState.onEnter();
                    }
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @fc.h_2
    public void onLoadingEvent(LoadingEvent event) {
        // The cart panel sees every loading event, including ones for tags not owned here.
        cartManager2.onLoadingEvent(event);
        Logger.log(event);

        String tag = event.getTag();
        if (requestTags.contains(tag)) {
            int type = event.getCallBackCode();

            if (tag.contains("handover")) {

                // A handover request with callback code 1 or 4 leads to the cashier login.
                if (type == 1 || type == 4) {
                    goToCashierLogin();
                }
            }
        } else if (tag.equals(String.valueOf(9))) {
            if (productListAdapter != null) {
                loadCategoryCursor();
                productListAdapter.changeCursor(productCursor);
            }
        }
    }

    /**
     * 推送列表
     */

    @fc.h_2
    public void onNotifyEvent(NotifyEvent event) {
        // 1、判断消息类型，
        if (event.getType() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One kitchen item shows its number, name and a served note, while several
                    // show a count. For example, 3 items show the count text with 3 and "3" in the
                    // serving badge. The kitchen banner replaces the takeout banner, and an empty
                    // list hides both the banner and the badge.
                    int size = GeTuiPushService.kitchenItems.size();

                    if (size == 1) {
                        SdkKitchenProductItem item = GeTuiPushService.kitchenItems.get(0);
                        String text = item.getNumberName() + "  " + getString(R.string.kitchenServed) + "\n" + item.getName();

                        ntfMsgTv.setText(text);
                    } else if (size > 1) {
                        ntfMsgTv.setText(getString(R.string.ntf_kitchen_serve, size));
                    }

                    if (size > 0) {
                        ntfLl.setVisibility(View.VISIBLE);
                        takeoutNtfLl.setVisibility(View.GONE);
                    } else {
                        ntfLl.setVisibility(View.GONE);
                    }

                    // 传菜数显示
                    if (size == 0) {
                        servingQtyTv.setVisibility(View.GONE);
                    } else {
                        servingQtyTv.setText(size + "");
                        servingQtyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * 订单播报
     */
    @fc.h_2
    public void onOrderRingEvent(OrderRingEvent event) {
        List<ProductOrderAndItems> productOrderAndItemsList = event.getProductOrderAndItemsList();

        // Only the first order in the event is checked. A low-income takeaway plays errorSoundId
        // for Meituan and eleLowIncomeSoundId otherwise, and that order is then pushed.
        if (ListUtil.isNotEmpty(productOrderAndItemsList)
                && isLowIncomeTakeaway(productOrderAndItemsList.get(0))) {

            playSyncSound(productOrderAndItemsList.get(0).isMeituanWaimai() ? errorSoundId : eleLowIncomeSoundId);
            pushElemeOrder(productOrderAndItemsList.get(0));

        } else {
            playSyncSound(defaultOrderType);
        }
    }

    @Override
    protected void onPause() {
        AppLogger.getInstance().write(requestTag, ">>onPause()");

        super.onPause();

        // 中断语音播报
        ManagerApp.soundManager.stopSound();

        refreshRfidState();
    }

    @fc.h_2
    public void onPrintEvent(PrintEvent event) {
        // Only type 1 events are kept, and only while print error hints are on. contains() drops
        // equal duplicates, and the newest event is stored at index 0. When the screen is not
        // active the event is stored without showing a dialog.
        if (event.getType() == 1 && IndustryCheckKt.printErrorHintEnabled() && !printEvents.contains(event)) {
            printEvents.add(0, event);
            if (isActive) {
                // 当前页面可见，显示小票打印错误！
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPrintErrorDialog();
                    }
                });
            }
        }
    }

    @fc.h_2
    public void onRefreshEvent(RefreshEvent event) {

        int type = event.getType();

        Logger.log("onRefreshEvent type = " + type);

        if (isFinishing()) {
            return;
        }


        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22
                || type == 51) {
            Logger.log("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + isActive);
            isSelling = true;

            if (isActive) {

                // For these types, if more than 120000 ms have passed since lastActionTime,
                // onSyncFlushed() runs at once. Otherwise the remainder is scheduled: a last
                // action 45 s ago gives 75000 ms.
                long current = System.currentTimeMillis();
                long del = current - lastActionTime;

                if (del > 120000) {
                    onSyncFlushed();
                } else {
                    scheduleAutoLogout((int) (120000 - (current - lastActionTime)));
                }
            }

            return;
        }

        if (type == 37) { // 外送订单取消配送
            refreshCurrentOrder();

            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            // 是否显示派送通知
            takeoutNtfLl.setVisibility(hideTakeoutNtf ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        }
        else if (type == 38) {
            String logisticsOrderUid = event.getContent();
            String where = "logisticsOrderUid=?";
            // A null content becomes the text "null" here. Only the first matching order is set to
            // state 2 and queued for printing.
            String[] whereArgs = {logisticsOrderUid + ""};
            List<ProductOrderAndItems> productorderList = OrderDao.getInstance().query(where, whereArgs, 1);
            if (ListUtil.isNotEmpty(productorderList)) {
                Productorder productorder = productorderList.get(0);
                productorder.setState(2);
                ArrayList postDatas = new ArrayList<>();
                postDatas.add(productorder);
                PrintJobManager.getInstance().add(postDatas);
            }
        }
        else if (type == 39) {
            if (isActive) {
                requestDeliverGoodsType(event.getContent(), event.getDeliveryTypeId());
            }
        }
        else if (type == 40) {
            if (isActive) {
                selectDeliverType(event.getContent());
            }
        }
        else if (type == 43) {
            Intent intent = event.getData();
            // Without an intent or an "id" extra, logistics type 2 is used.
            int logisticsType = 2;
            if (intent != null) {
                logisticsType = intent.getIntExtra("id", 2);
            }
            showPackageDialog(logisticsType, event.getContent());
        }
        else if (type == 32) {
            // 播放提示音
            playSyncSound(defaultOrderType);
            // An open checkout dialog refreshes its orders. Otherwise a notice is shown, chosen by
            // the self-order auto-hang setting.
            if (checkoutDialog != null) {
                checkoutDialog.refreshOrders();
            } else if (PosSettings.isSelfOrderAutoHang()) {
                runOnUiThread(this::showNewSelfOrderNotice);
            } else {
                runOnUiThread(this::showUnhandledSelfOrderCount);
            }
        } else if (event.getType() == 42) {
            updateMessageBadge();

        } else if (event.getType() == 69) {
            playSyncSound(cashSoundId);
            runOnUiThread(() -> showCommentNotice(event));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        AppLogger.getInstance().write(requestTag, ">>onRestart()");
    }
}
