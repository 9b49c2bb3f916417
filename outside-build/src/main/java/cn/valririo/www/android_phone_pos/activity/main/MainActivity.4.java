package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import api.MarkNoDialogHelper;
import api.StockSyncUtil;
import callback.ApiCallback;
import cart.CartPanel;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverPackageDialogs;
import cn.valririo.www.android_phone_pos.activity.weborder.PopDeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemButtonSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;

import common.DisplayUtil;
import common.PayNavigator;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;

import app.dao.CheckDao;
import app.dao.OrderDao;
import app.dao.ProductDao;

import logging.Logger;

import mode.ActiveMode;

import printing.PrintJobManager;

import productgrid.ProductGridAdapter;

import productlist.ProductActionListener;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;

import settings.CheckoutUtil;
import settings.HangOrderRepo;
import settings.PosSettings;

import upgrade.ApkInstaller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen whose category list, product adapter and popups all change with
 * AppState.status.mode. The same activity serves selling, stock taking, flow and discard work.
 */
public class MainActivity extends BaseActivity {

    private boolean dialogShown = false;

    private int idleTimeoutMs = 180 * 1000;


    private View discardModeView;


    private Cursor productCursor;
    private ProductListAdapter productListAdapter;
    private ProductGridAdapter productGridAdapter;
    private ProductClickListener cartSource;
    private SdkCategoryOption currentCategoryOption;
    private SdkCategoryOption selectedCategoryOption;
    private CategoryAdapter categoryAdapter;
    private CartPanel cartManager2;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductClickListener checkClickListener;
    private ProductActionListener productActionListener;
    public ActiveMode currentState;
    private ModeAction modeAction;
    private BaseModeAction baseMode;
    private FlowModeAction flowMode;
    private ListModeAction hangGetState;
    private int lastProductStockId;

    private PopupWindow categoryPopup;
    private boolean isSearching;
    private ApkInstaller apkInstaller;
    private WarningDialogFragment warningDialog;
    private boolean cameraScanEnabled;
    private final List<PrintEvent> printEvents;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    /**
     * Builds productCursor for the single selected category, so selectedCategoryOption and its
     * SdkCategory must be non-null. Modes 1, 2, 6 and 13 use the eshop query. Mode 3 passes null
     * bounds while currentState is baseMode and -1 bounds otherwise. All other modes use the
     * ordered category query.
     */
    private void loadCategoryCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(selectedCategoryOption.getSdkCategory().getUid());

        switch (AppState.status.mode) {
            case 1:
            case 2:
            case 6:
            case 13:
                productCursor = ProductDao.getInstance().queryEshopByCategories(categoryUids, 200);
                return;
            case 3:
                if (currentState == baseMode) {
                    productCursor = ProductDao.getInstance().queryStockTakingDefault(null, null, false, categoryUids);
                } else {
                    productCursor = ProductDao.getInstance().queryStockTakingDefault(-1L, -1L, false, categoryUids);
                }
                return;
            default:
                productCursor = ProductDao.getInstance().queryByCategoryIdsOrdered(categoryUids);
                break;
        }
    }

    /**
     * Category uid 0 sets currentCategoryOption to the first option and clicks list position 0,
     * then returns. No cursor is loaded here in that case, and selectedCategoryOption keeps its
     * old value. AppState.categoryOptions must not be empty.
     */
    private void onCategorySelected(SdkCategoryOption sdkCategoryOption) {
        long categoryUid = sdkCategoryOption.getCategoryUid();
        if (categoryUid == 0) {
            // uid 0 falls back to the first category
            currentCategoryOption = AppState.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
            return;
        }

        currentCategoryOption = sdkCategoryOption;

        selectedCategoryOption = sdkCategoryOption;
        // Runs before loadCategoryCursor reassigns productCursor, so it still sees the previous
        // category's cursor.
        clearProductCursor();
        loadCategoryCursor();

        // The mode picks the adapter: 3 uses the check adapter with checkClickListener, 7 and 12
        // use discard, and 4, 5 and 9 use flow. Any other mode uses the list adapter, or the grid
        // when productShowStyle is 4. Only the last two branches switch GridView and ListView
        // visibility. The first three leave it as it was.
        int mode = AppState.status.mode;
        if (mode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(MainActivity.this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkClickListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (mode == 7 || mode == 12) {
            discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
            discardProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(discardProductAdapter);
        } else if (mode == 4 || mode == 5 || mode == 9) {
            flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
            flowProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(flowProductAdapter);
        } else if (AppConfig.productShowStyle != 4) {
            productListAdapter = new ProductListAdapter(MainActivity.this, productCursor, false);
            productListAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(productListAdapter);
            productGv.setVisibility(View.GONE);
            productLs.setVisibility(View.VISIBLE);
        } else {
            productGridAdapter = new ProductGridAdapter(MainActivity.this, productCursor, false);
            productGridAdapter.setProductClickListener(cartSource);
            productGv.setAdapter(productGridAdapter);
            productGv.setVisibility(View.VISIBLE);
            productLs.setVisibility(View.GONE);
        }
    }

    private void checkLastCheck(long categoryUid) {
        Logger.debug("getLastCheck categoryUid = " + categoryUid);
        CheckDao checkDao = CheckDao.getInstance();
        final List checkList;
        // Both -999 and 0 drop the syncUid filter and match every unplanned check record, not one
        // category's.
        if (categoryUid == -999L || categoryUid == 0) {
            checkList = checkDao.query("planUid ISNULL AND participantUid ISNULL", null);
        } else {
            checkList = checkDao.query("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        }

        Logger.debug("getLastCheck funPLUs = " + AppState.status.products);
        // Nothing is shown when no earlier check exists. The dialog has no close button and cannot
        // be cancelled by touching outside it.
        if (checkList.size() > 0) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessageRes(R.string.has_check_history);
            warningDialogFragment.setSingleButtonMode(false);
            warningDialogFragment.setOkText(getString(R.string.continue_last_check));

            warningDialogFragment.setShowCloseButton(false);
            warningDialogFragment.setOutsideCancelable(false);
            warningDialogFragment.setCancelText(getString(R.string.reset_last_check));
            warningDialogFragment.setDialogResultListener(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onConfirm(Intent intent) {
                    //继续上次
                    refreshCheckProducts(checkList);
                }

                @Override
                public void onCancel() {
                    //重置
                    deleteCheckHistory(categoryUid);
                }

                @Override
                public void onClose() {
                    deleteCheckHistory(categoryUid);
                    loadCategoryCursor();
                    checkProductAdapter.changeCursor(productCursor);
                    categoryAdapter.notifyDataSetChanged();
                }

            });
            warningDialogFragment.showDialog(MainActivity.this);
        }
    }

    /**
     * 流出模式选择
     */
    private void showModeMenu() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.flow_check_menu, (ViewGroup) getWindow().getDecorView(), false);
        final TextView scannerModeTv = (TextView) popView.findViewById(R.id.scanner_mode_tv);
        final TextView cameraModeTv = (TextView) popView.findViewById(R.id.camera_mode_tv);
        final TextView rfidModeTv = (TextView) popView.findViewById(R.id.rfid_mode_tv);
        final TextView autoAddTv = (TextView) popView.findViewById(R.id.auto_add_tv);
        final TextView manualInputTv = (TextView) popView.findViewById(R.id.manual_input_tv);
        boolean supportCamera = AppState.supportCamera();
        if (supportCamera) {
            cameraModeTv.setTextColor(DisplayUtil.getColor(R.color.hang_disable));
        } else {
            scannerModeTv.setTextColor(DisplayUtil.getColor(R.color.hang_disable));
        }

        if (!rfidSupported) {
            rfidModeTv.setTextColor(DisplayUtil.getColor(R.color.hang_disable));
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.camera_mode_tv:
                        //相机扫码
                        PayNavigator.openCameraMode(hostActivity);
                        cameraScanEnabled = false;
                        inOutChangeMode();
                        refreshRfidState();
                        break;
                    case R.id.scanner_mode_tv:
                        //扫码枪扫码
                        if (!supportCamera) {
                            showToast(R.string.device_hs_not_camera);
                            return;
                        }
                        cameraScanEnabled = false;
                        inOutChangeMode();
                        refreshRfidState();
                        PayNavigator.openScannerMode(hostActivity);
                        break;
                    case R.id.rfid_mode_tv:
                        //射频扫码
                        if (rfidSupported) {
                            PayNavigator.openRfidMode(MainActivity.this);
                        } else {
                            showToast(R.string.device_nnot_support_rfid);
                            return;
                        }
                        break;
                    case R.id.auto_add_tv:
                        // The setting is stored and mirrored into AppConfig.flowOutMode so both
                        // hold the same value. 1 is auto add and 0 is manual input, matching the
                        // activation below.
                        PosSettings.setFlowOutMode(1);
                        AppConfig.flowOutMode = 1;
                        break;
                    case R.id.manual_input_tv:
                        PosSettings.setFlowOutMode(0);
                        AppConfig.flowOutMode = 0;
                        break;
                }
                if (categoryPopup != null && categoryPopup.isShowing()) {
                    categoryPopup.dismiss();
                }
            }
        };
        scannerModeTv.setOnClickListener(onClickListener);
        cameraModeTv.setOnClickListener(onClickListener);
        autoAddTv.setOnClickListener(onClickListener);
        manualInputTv.setOnClickListener(onClickListener);
        rfidModeTv.setOnClickListener(onClickListener);

        autoAddTv.setActivated(false);
        manualInputTv.setActivated(false);
        // Only 1 and 0 highlight an entry. Any other value leaves both entries inactive. The three
        // scan-mode entries always start inactive.
        int flowOutMode = AppConfig.flowOutMode;
        if (flowOutMode == 1) {
            autoAddTv.setActivated(true);
        } else if (flowOutMode == 0) {
            manualInputTv.setActivated(true);
        }
        scannerModeTv.setActivated(false);
        cameraModeTv.setActivated(false);
        rfidModeTv.setActivated(false);

        categoryPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it. Focusable lets the popup take key input.
        categoryPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.setElevation(10);
        // The offsets are -10 and -25 pixels from moreIv.
        categoryPopup.showAsDropDown(moreIv, -10, -25);
        // The window is dimmed to 0.7 while the popup is shown. The dismiss listener restores 1 on
        // every dismissal path, including outside taps.
        setBackgroundAlpha(0.7f);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * 更新库存
     */
    private void sendStockUpdate() {
        StockSyncUtil.updateStock(baseUrl, lastProductStockId);
        // The tag registered is baseUrl followed by "update-stock", and it is added after the
        // update request has started.
        String data = baseUrl + "update-stock";
        addHttpTag(data);
        Logger.debug("onHttpRespond 00 data = " + data);
    }

    private void showDeliverGoodsTypeDialog(final DeliverGoodsType deliverGoodsType, final String orderUid) {
        final List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();
        ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        // Items are added in cargoTypes order, so the position the dialog returns indexes
        // cargoTypes directly.
        for (int i = 0; i < cargoTypes.size(); i++) {
            singleItemSelectBeans.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
        }
        BaseDialogFragment deliverDialog = SingleItemButtonSelectDialog
                .newInstance(DisplayUtil.getString(R.string.title_deliver_goods_type), DisplayUtil.getString(R.string.deliver), singleItemSelectBeans, -1);
        deliverDialog.showDialog(hostActivity);
        // The listener is attached after showDialog. Nothing happens on cancel or close.
        deliverDialog.setDialogResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {

                int defaultPosition = intent.getIntExtra("defaultPosition", -1);
                DeliverGoodsType.CargoTypesBean bean = cargoTypes.get(defaultPosition);
                int purpose = bean.getType();
                setOrderCargoType(purpose, orderUid);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {

            }
        });

    }

    private void requestDeliverGoodsType(final String orderUid, final int deliver) {
        String logistiName;
        // Only 8 (ShanSong) and 4 (ShunFeng) are handled, and other values return silently. A
        // cached cargo type other than -1 is applied without asking. Otherwise a cached goods-type
        // list with entries is offered. Only when neither exists is the server queried.
        switch (deliver) {
            case 8:
                logistiName = Productorder.LogisticsPlatform.ShanSong.name();
                if (AppConfig.shanSongCargoType != -1) {
                    setOrderCargoType(AppConfig.shanSongCargoType, orderUid);
                    return;
                } else {
                    if (AppConfig.shanSongGoodsType != null && ListUtil.isNotEmpty(AppConfig.shanSongGoodsType.getCargoTypes())) {
                        showDeliverGoodsTypeDialog(AppConfig.shanSongGoodsType, orderUid);
                        return;
                    }
                }
                break;
            case 4:
                logistiName = Productorder.LogisticsPlatform.ShunFeng.name();
                if (AppConfig.shunFengCargoType != -1) {
                    setOrderCargoType(AppConfig.shunFengCargoType, orderUid);
                    return;
                } else {
                    if (AppConfig.shunFengGoodsType != null && ListUtil.isNotEmpty(AppConfig.shunFengGoodsType.getCargoTypes())) {
                        showDeliverGoodsTypeDialog(AppConfig.shunFengGoodsType, orderUid);
                        return;
                    }
                }
                break;
            default:
                return;
        }

        final ApiCallback<ApiRespondData<DeliverGoodsType>> callback = new ApiCallback<ApiRespondData<DeliverGoodsType>>() {
            @Override
            public void success(final ApiRespondData<DeliverGoodsType> deliverGoodsTypeApiRespondData) {
                if (deliverGoodsTypeApiRespondData.isSuccess()) {
                    final DeliverGoodsType deliverGoodsType = deliverGoodsTypeApiRespondData.getResult();
                    if (deliverGoodsType != null && !ListUtil.isEmpty(deliverGoodsType.getCargoTypes())) {
                        // The fetched list is cached per platform in AppConfig, so later calls for
                        // that platform skip the request.
                        if (4 == deliver) {
                            AppConfig.shunFengGoodsType = deliverGoodsType;
                        } else if (8 == deliver) {
                            AppConfig.shanSongGoodsType = deliverGoodsType;
                        }
                        // The dialog is shown through runOnUiThread from inside the callback.
                        runOnUiThread(() -> showDeliverGoodsTypeDialog(deliverGoodsType, orderUid));
                    } else {
                        showToast(R.string.can_not_get_message);
                    }
                } else {
                    String[] message = deliverGoodsTypeApiRespondData.getMessages();
                    Logger.log("cargo", " error message : " + message);
                    if (message != null && message.length > 0) {
                        ManagerApp.getInstance().showToast(message[0]);
                    }
                }

            }

            // Request errors are ignored, with no toast or retry.
            @Override
            public void error(ApiRespondData<DeliverGoodsType> deliverGoodsTypeApiRespondData) {

            }
        };
        MarkNoDialogHelper.queryDeliverGoodsType(logistiName, 104, callback);
    }

    private void showInstallApkDialog() {
        BaseDialogFragment result = WarningDialogFragment.newWithTitleAndMessage(getString(R.string.hint_apk_install_now), DisplayUtil.getString(R.string.message_install_app_hint));
        result.showDialog(hostActivity);
        result.setDialogResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                apkInstaller.install();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
    }

    private void showPrintErrorDialog() {
        // Does nothing with no pending events. An earlier dialog is dismissed first, so only one
        // is ever on screen. dismissAllowingStateLoss avoids the exception thrown after state has
        // been saved.
        if (printEvents.size() == 0) {
            return;
        }

        if (warningDialog != null) {
            warningDialog.dismissAllowingStateLoss();
        }
        // The message shows only the first event's error, but retry covers every queued event.
        warningDialog = WarningDialogFragment.newWithTitleAndMessage("厨打", printEvents.get(0).getPrintErrorMsg());
        warningDialog.setCancelText("忽略");
        warningDialog.setOkText("重试");
        warningDialog.setDialogResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                for (PrintEvent printEvent : printEvents) {
                    PrintJob printJob = printEvent.getPrintJob();
                    // Each job is flagged as a retry, reset to status 0 and put back at its own
                    // index in PrintQueue.
                    printJob.setRetryPrint(true);
                    printJob.setStatus(0);
                    PrintQueue.instance.addJob(printJob, printJob.getIndex());
                }

                // All three outcomes clear printEvents, so events only build up while this dialog
                // is waiting for an answer.
                printEvents.clear();
            }

            @Override
            public void onCancel() {
                printEvents.clear();
            }

            @Override
            public void onClose() {
                printEvents.clear();
            }
        });
        warningDialog.showDialog(MainActivity.this);
    }

    /**
     * 接口数据异常返回
     */
    private void handleRespondError(ApiRespondData respondData) {
        // No Volley error means a response came back, and its error messages are shown. A Volley
        // error is a network failure, reported as a dialog or a toast depending on showNetWarning.
        if (respondData.getVolleyError() == null) {
            showToastMessage(respondData.getAllErrorMessage());
        } else {
            if (showNetWarning) {
                NetWarningDialogFragment.newInstance().showDialog(MainActivity.this);
            } else {
                showToast(R.string.net_error_warning);
            }
        }
    }

    private void showPackageDialog(int platform, String orderNo) {
        // Only the first order with this orderNo is used. When none exists the method returns
        // without a message.
        List<ProductOrderAndItems> items = OrderDao.getInstance().query("orderNo=?", new String[]{orderNo}, 1);

        if (ListUtil.isEmpty(items)) {
            return;
        }

        ProductOrderAndItems order = items.get(0);
        DeliverPackageDialogs.show(this, order.getTotalQuantity(), MarkNoDialogHelper.getPlatform(platform), new PopDeliverPackageFragment.PackageConfirmListener() {
            @Override
            public void onConfirm(BigDecimal num, BigDecimal weight, boolean isNeedPack) {
                // A quantity of zero or less does nothing. The fast-click guard is checked only
                // after a positive quantity.
                if (num.compareTo(NumberUtil.ZERO) > 0) {
                    if (ActionGuard.isFastClick()) {
                        return;
                    }

                    Logger.info("打包信息：数量=", num, "，重量=", weight, "，平台打包=", isNeedPack);

                    // Sets state 102, clears cargoType, stores the count and weight, and stores
                    // the packing flag as 1 or 0. The order is then printed as a one-element list.
                    order.setState(102);
                    order.setCargoType(null);
                    order.setCargoNum(num);
                    order.setCargoWeight(weight);
                    order.setIsNeedPackage(isNeedPack ? 1 : 0);

                    ArrayList<ProductOrderAndItems> tempOrders = new ArrayList<>(1);
                    tempOrders.add(order);
                    PrintJobManager.getInstance().print(tempOrders);
                }
            }
        });
    }

    private void openProductCheck(Product product) {
        Intent intent;
        // Mode 4 opens the stock variant with addProduct set. Every mode tags the request as
        // "FlowOut".
        if (AppState.status.mode == 4) {
            intent = new Intent(MainActivity.this, PopProductCheckWithStockActivity.class);
            intent.putExtra("addProduct", true);
        } else {
            intent = new Intent(MainActivity.this, PopProductCheckActivity.class);
        }

        // The entry in AppState.status.products with the same SdkProduct is passed instead of the
        // argument. Without a match, the argument itself is sent.
        for (Product p : AppState.status.products) {
            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                product = p;
                break;
            }
        }

        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        PayNavigator.startPopActivity(MainActivity.this, intent);
    }

    private void confirmHangTable() {
        // Only the first selected table is used, so sellingData.tables must not be empty. The
        // message reads area name, a dot, then table name.
        final SdkRestaurantTable confirmedTable = AppState.status.sellingData.tables.get(0);
        String message = confirmedTable.getRestaurantAreaName().concat(".").concat(confirmedTable.getName());

        BaseDialogFragment smsOpenDialog = WarningDialogFragment.newWithTitleAndMessage(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, message));
        smsOpenDialog.setDialogResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                int state = confirmedTable.getShowState();
                int customerCount = AppState.status.sellingData.receipt.getPeopleNum();
                // Show state 0 always creates a new table hang. State 3 is refused, and states
                // other than 0 to 3 do nothing.
                if (state == 0) {
                    CheckoutUtil.createTableHang("", AppState.status.sellingData, customerCount, AppState.status.sellingData.tables);
                    MarkNoDialogHelper.saveHangOrder(AppState.status.sellingData.receipt);
                    HangOrderRepo.updateOrderState(AppState.status.sellingData.receipt.getOrderNo(), 2);
                    cartManager2.reset();
                    showToast(R.string.hang_myself_success);
                } else {
                    if (state == 3) {
                        //被合台，不可分台
                        showToast(R.string.combined_can_not_split);
                    } else if (state == 1 || state == 2) {
                        List<HangReceipt> hangReceipts = HangOrderRepo.getHangReceipts(confirmedTable);
                        if (ListUtil.isNotEmpty(hangReceipts)) {
                            HangReceipt noPayOrder = null;
                            // The first receipt with payFlag 0 is restored into sellingData. If
                            // every receipt is paid, a new hang is created instead.
                            for (HangReceipt hangReceipt : hangReceipts) {
                                if (hangReceipt.getPayFlag() == 0) {
                                    noPayOrder = hangReceipt;
                                    break;
                                }
                            }

                            if (noPayOrder != null) {
                                CheckoutUtil.restoreHang(noPayOrder, AppState.status.sellingData, true);
                            } else {
                                CheckoutUtil.createTableHang("", AppState.status.sellingData, customerCount, AppState.status.sellingData.tables);
                            }

                            MarkNoDialogHelper.saveHangOrder(AppState.status.sellingData.receipt);
                            HangOrderRepo.updateOrderState(AppState.status.sellingData.receipt.getOrderNo(), 2);
                        }
                        // For states 1 and 2 the cart is reset, success is shown and RefreshEvent
                        // type 33 is posted, even when the table had no hang receipts. The state 0
                        // path posts no event.
                        cartManager2.reset();
                        showToast(R.string.hang_myself_success);

                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(33);
                        BusProvider.getInstance().post(refreshEvent);
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
        smsOpenDialog.showDialog(this);
    }

}
