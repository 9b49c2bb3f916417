package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemButtonSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.AcceptanceNoticeEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DatetimeUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;

import c3.Logger;

import e5.AppLogger;
import e5.ClientDisplayNotifier;

import i5.CheckoutState;
import i5.SellingData;

import j2.AppResources;
import j2.PayNavigator;
import j2.ScaleBarcodeSearcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;

import p0.ActiveMode;

import p5.PrintJobManager;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import settings.CheckoutUtil;

import s8.TouchEventMonitor;

import t.CartPanel;

import t4.AcceptanceNoticeManager;

import app.dao.DatabaseProvider;
import app.dao.OrderDao;
import app.dao.ProductDao;

public class MainActivity extends BaseActivity {

    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    private CategoryAdapter categoryAdapter;
    private ProductListAdapter productListAdapter;

    private ScaleBarcodeSearchResult scaleSearchResult;

    @Bind(R.id.hang_tv)
    TextView hangTv;

    public ActiveMode currentState;

    long categoryUid;

    UpdateDialogFragment updateDialog;

    boolean isBarcodeScanning;
    AppointmentSelectState appointmentSelectState;
    private View discardModeView;
    private CartPanel cartManager2;
    private ProductClickListener cartSource;
    private ProductClickListener secondarySource;
    private OrderListener cartItemListener;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;

    /**
     * 配送类型选择
     *
     * @param orderNo
     */
    public void selectDeliverType(String orderNo) {
        ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        for (DeliverBean deliverBean : AppState.deliverBeans) {
            String name = deliverBean.getType();
            int id = AppResources.getDeliverTypeResId(deliverBean.getTypeId());
            // Items are added in the order of AppState.deliverBeans, so the index the dialog
            // returns maps straight back into that list.
            singleItemSelectBeans.add(new SingleItemSelectBean(id, name));
        }
        BaseDialogFragment deliverGoodsType = SingleItemButtonSelectDialog.newInstance(AppResources.getString(R.string.title_deliver_goods_type), AppResources.getString(R.string.deliver), singleItemSelectBeans, -1);
        deliverGoodsType.show(activity);
        deliverGoodsType.setCallBack(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onCancel() {

            }


            @Override
            public void onResult(android.content.Intent data) {
                // Results arriving in quick succession are dropped, so one tap cannot start two
                // deliver actions.
                if (ActionGuard.isFastClick()) {
                    return;
                }

                int selectIndex = data.getIntExtra("defaultPosition", -1);

                int btnId = AppState.deliverBeans.get(selectIndex).getTypeId();
                switch (btnId) {
                    case 8:
                    case 4:
                        requestDeliverGoodsType(orderNo, btnId);
                        break;
                    case 11:
                    case 2:
                    case 5:
                        showPackageDialog(btnId, orderNo);
                        break;
                    default:

                        List<ProductOrderAndItems> orders = OrderDao.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtil.isNotEmpty(orders)) {
                            Productorder order = orders.get(0);
                            // In the fallback path, type id 0 sets state 103 and every other id
                            // sets 102. The cargo type is cleared, and the single order is queued
                            // for printing.
                            if(btnId ==0){
                                order.setState(103);

                            }else{
                                order.setState(102);
                            }
                            order.setCargoType(null);
                            ArrayList<Productorder> o = new ArrayList<>();
                            o.add(order);

                            PrintJobManager.getInstance().addJobs(o);
                        }
                        break;
                }

            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 监听systemUi的显示变化
     */
    public void listenSystemUiVisibility() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to the monitor before normal dispatch. The event is not consumed
        // here.
        TouchEventMonitor.getInstance().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 结账
     */
    public void checkoutOrCheckProduct() {

        // In posMode 1 with checkout not allowed, an empty cart stops here. Outside mode 6, the
        // button acts as the hang button instead of checking out.
        if (AppConfig.posMode == 1 && !AppConfig.checkoutAllowed) {

            if (!ListUtil.isNotEmpty(AppState.activeCheckoutState.sellingData.cartProducts)) {
                showToast(R.string.car_empty);
                return;
            }

            if (AppState.activeCheckoutState.mode != 6) {

                onClick(hangTv);
                return;
            }
        }

        SellingData sellingData = AppState.activeCheckoutState.sellingData;

        // A cart tied to a hang table is confirmed against that table instead of being checked
        // out.
        if (sellingData.hangTable != null && ListUtil.isNotEmpty(sellingData.cartProducts)) {
            confirmHangTable();
            return;
        }
        // Checkout is blocked while any product has a serial-number quantity mismatch. The dialog
        // names the product that was found.
        Product illegal = CheckoutState.findSnQtyErrorProduct();
        if (illegal == null) {
            // Skips checkout while one is already in progress, so repeated taps start only one.
            if (!cartManager2.isProcessing()) {
                cartManager2.checkout();
            }
        } else {
            WarningDialogFragment
                    .newWithMessage(getString(R.string.product_sn_qty_error, illegal.getSdkProduct().getName()))
                    .show(this);
        }

    }

    public void openCustomerDetail() {
        // With no customer in the sale, the search screen opens. Otherwise the current customer is
        // passed to the detail screen.
        if (AppState.activeCheckoutState.sellingData.customer == null) {
            PayNavigator.goToCustomerSearch(this);

        } else {
            Intent intent = new Intent(this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", AppState.activeCheckoutState.sellingData.customer);
            PayNavigator.goToCustomerDetail(this, intent);

        }
    }

    /**
     * 交接班
     */
    public void goHandover(final SdkCashier cashier) {

        if (cashier == null) {
            return;
        }

        Logger.log("go2Handover");

        // Cashiers with this authority always go to the handover selection screen. Others hand
        // over directly only when no receipts are pending; otherwise a warning is shown, and OK
        // still proceeds.
        if (cashier.hasAuth(1369619075620681065L)) {
            PayNavigator.goToHandoverSelect(this);

        } else if (AppState.pendingReceipts.size() == 0) {
            startHandover(cashier);

        } else {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(getString(R.string.handover_error));
            warningDialogFragment.setOkText(getString(R.string.menu_handover));
            warningDialogFragment.show(activity);
            warningDialogFragment.setCallBack(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onResult(android.content.Intent data) {
                    startHandover(cashier);
                }
            });

        }
    }

    /**
     * 开启产品盘货
     *
     * @param product
     * @param sdkProductCKs
     * @param tagFrom
     */
    public void openProductCheck(Product product, List<SdkProductCK> sdkProductCKs, String tagFrom) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        // Mutates the passed product: qty becomes the first check record's updateStock, or null
        // when there are no records.
        if (ListUtil.isNotEmpty(sdkProductCKs)) {
            product.setQty(sdkProductCKs.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        intent.putExtra("tag_from", tagFrom);
        PayNavigator.goToProductCheck(this, intent);
    }

    /**
     * 开启添加产品
     */
    public void openProductAdd() {

        // In appointment selection, products without a code cannot be added.
        if (currentState == appointmentSelectState) {
            // 预约时，不能添加无编码商品
            showToast(R.string.appointment_can_not_add_no_code_product);
            return;
        }

        // Nothing happens while the checkout state is locked. When authorization is needed, the
        // add screen opens only after a cashier passes.
        if (!AppState.activeCheckoutState.isLocked()) {

            if (AppState.needAuth(1369635735297559806L)) {
                // 打开用户授权弹窗
                AuthDialogFragment dialogFragment = AuthDialogFragment.newInstance(1369635735297559806L);
                dialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                    @Override
                    public void onPass(SdkCashier cashier) {
                        PayNavigator.goToProductAdd(MainActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialogFragment.show(this);

            } else {
                PayNavigator.goToProductAdd(this);

            }
        }
    }

    /**
     * 合并或者单个挂单收银
     */
    public void mergeHangReceipts() {
        List<HangReceipt> hrs = AppState.activeCheckoutState.hangReceipts;

        if (hrs == null || hrs.size() == 0) {
            return;
        }

        showLoading(R.string.handle_hang_order);

        Logger.log("XXXXXX handleHangReceipts");

        AppLogger.getInstance().log(tag + " handleHangReceipts");
        AppState.activeCheckoutState.fromHang = true;

        List<Product> allProducts = new ArrayList<>();
        List<SdkRestaurantTable> tables = new ArrayList<>();

        BigDecimal productQtys = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        long lastSameId = 0;
        int totalCnt = 0;
        boolean conflict = false;
        String datetime = null;
        SdkCustomer customer = null;
        StringBuilder hangRemark = new StringBuilder();
        AppState.activeCheckoutState.sellingData.mergedItems = new ArrayList<>(8);
        for (HangReceipt hangReceipt : AppState.activeCheckoutState.hangReceipts) {
            List<? extends Product> products = hangReceipt.getProducts();
            for (Product product : products) {
                // Hang uids are cleared on the original product before it is deep-copied, so the
                // copies placed in the cart carry no link to a hang item or receipt.
                product.setHangItemUid(0);
                product.setHangReceiptUid(0);
                productQtys = productQtys.add(product.getQty());
                allProducts.add(product.deepCopy());
            }
            if (hangReceipt.getSdkRestaurantTables() != null) {
                tables.addAll(hangReceipt.getSdkRestaurantTables());
            }
            // Once two receipts name different customers, conflict stays true and no customer is
            // taken from any later receipt. sellingData.customer then keeps whatever it held
            // before.
            if (!conflict && hangReceipt.getSdkCustomer() != null) {
                if (customer == null) {
                    customer = hangReceipt.getSdkCustomer();
                    if (datetime == null) {
                        datetime = hangReceipt.getDatetime();
                    }
                } else if (!customer.equals(hangReceipt.getSdkCustomer())) {
                    conflict = true;
                    datetime = null;
                    customer = null;
                } else if (datetime.compareTo(hangReceipt.getDatetime()) < 0) {
                    datetime = hangReceipt.getDatetime();
                }
            }

            // cnt is added only when a receipt's sameId differs from the one just before it, so
            // neighbouring receipts that share a sameId count once. For example, sameIds 5, 5, 7
            // with cnt 2 each give totalCnt 4. A first receipt with sameId 0 matches the starting
            // value, so its cnt is not added.
            if (hangReceipt.getSameId() != lastSameId) {
                totalCnt += hangReceipt.getCnt();
                lastSameId = hangReceipt.getSameId();
            }

            totalAmount = totalAmount.add(hangReceipt.getAmount());

            CheckoutUtil.restoreHangReceipt(hangReceipt);

            SdkGuider sdkGuider = hangReceipt.getSdkGuider();
            // If several receipts have a guider, the last one in list order wins.
            if (sdkGuider != null) {
                AppState.activeCheckoutState.sellingData.guider = sdkGuider;
            }

            if (!TextUtils.isEmpty(hangReceipt.getRemark())) {
                hangRemark.append(hangReceipt.getRemark()).append(",");
            }
        }

        // A single receipt shows its table number, the combined label if it has several tables, or
        // its own markNO if it has none. Several receipts always show the combined label.
        if (AppState.activeCheckoutState.hangReceipts.size() == 1) {
            if (ListUtil.isNotEmpty(tables)) {
                if (tables.size() == 1) {
                    AppState.activeCheckoutState.sellingData.markNo = tables.get(0).getNumber();
                } else {
                    AppState.activeCheckoutState.sellingData.markNo = getString(R.string.hang_table_combine);
                }
            } else {
                AppState.activeCheckoutState.sellingData.markNo = AppState.activeCheckoutState.hangReceipts.get(0).getMarkNO();
            }
        } else if (AppState.activeCheckoutState.hangReceipts.size() > 1) {
            AppState.activeCheckoutState.sellingData.markNo = getString(R.string.hang_table_combine);
        }

        AppState.activeCheckoutState.sellingData.productQty = productQtys;
        AppState.activeCheckoutState.sellingData.amount = totalAmount;
        AppState.activeCheckoutState.sellingData.products.clear();
        // products and cartProducts receive the same copied instances, so a change to one item
        // shows in both lists.
        AppState.activeCheckoutState.sellingData.products.addAll(allProducts);
        AppState.activeCheckoutState.sellingData.cartProducts.clear();
        AppState.activeCheckoutState.sellingData.cartProducts.addAll(allProducts);
        if (customer != null) {
            AppState.activeCheckoutState.sellingData.customer = customer;
        }
        AppState.activeCheckoutState.sellingData.cnt = totalCnt;
        AppState.activeCheckoutState.sellingData.tables = tables;
        if (hangRemark.length() > 0) {
            // Drops the trailing comma of the joined remarks, so "a,b," becomes "a,b".
            AppState.activeCheckoutState.sellingData.remark = hangRemark.substring(0, hangRemark.length() - 1);
        }

        //推送客显
        if (customer != null && datetime != null) {
            long clientHangTime = DatetimeUtil.toSeconds(datetime);
            long nowTime = System.currentTimeMillis() / 1000;
            //3小时内才推送
            if (nowTime - clientHangTime <= 3 * 60 * 60) {
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(customer.getUid());
                cdCustomer.setName(customer.getName());
                cdCustomer.setMoney(customer.getMoney());
                cdCustomer.setPoint(customer.getPoint());
                cdCustomer.setNumber(customer.getNumber());
                cdCustomer.setPhotoPath(customer.getPhotoPath());
                if (customer.getSdkCustomerCategory() != null) {
                    String customerCategoryName = customer.getSdkCustomerCategory().getName();
                    cdCustomer.setCustomerCategoryName(customerCategoryName);
                }
                clientDisplayEvent.setCDCustomer(cdCustomer);
                BusProvider.getInstance().i(clientDisplayEvent);
                ClientDisplayNotifier.send(clientDisplayEvent);
            }
        }

        // Listeners are notified only after every sellingData field has been filled in.
        AppState.activeCheckoutState.notifyChanged();
    }

    /**
     * 初始化产品
     */
    @Override
    protected boolean selectFirstOrAddProduct() {
        super.selectFirstOrAddProduct();
        // super runs first. When blocked, no category is selected and false is returned.
        if (isBlocked) {
            return false;
        }

        if (categoryAdapter.getCount() > 0) {
            // Simulates a click on the first category row so its products load as if tapped.
            ctgLs.performItemClick(null, 0, 0);
        } else {
            // A ViewStub can be inflated only once; after that the stub id no longer resolves.
            discardModeView = ((ViewStub) findViewById(R.id.product_add_vs)).inflate();
            updateEmptyView();
        }
        return true;
    }


    /**
     * 扫码时搜索商品
     */
    public boolean searchBarcodeProduct(String preBarcode) {
        int activeModeId = AppState.activeCheckoutState.mode;
        // Barcode search only runs in sell mode or in modes 9, 14 and 3. Any other mode returns
        // false at once.
        boolean startSearch = CheckoutState.isSellMode()
                || activeModeId == 9
                || activeModeId == 14
                || activeModeId == 3;
        if (startSearch) {
            scaleSearchResult = ScaleBarcodeSearcher.search(preBarcode, this);
            if (scaleSearchResult != null) {
                Cursor cursor = scaleSearchResult.getCursor();
                if (cursor != null) {
                    // Exactly one match adds the built product directly. Zero or several matches
                    // open the selection screen with the scanned barcode.
                    if (cursor.getCount() == 1) {
                        isBarcodeScanning = true;
                        cursor.moveToFirst();
                        SdkProduct sdkProduct = ProductDao.getInstance().readProductDefault(cursor);
                        Product buildScaleProduct = ScaleBarcodeUtil.buildScaleProduct(scaleSearchResult, sdkProduct);
                        // The search result is cleared once the product is built. Only the
                        // multi-match path still reads it, to pass the barcode.
                        scaleSearchResult = null;
                        DatabaseProvider.close(cursor);

                        // Returns false if no product could be built from the scale barcode. A
                        // true result means a cursor was found and handled.
                        if (buildScaleProduct == null) {
                            return false;
                        }
                        currentState.addProduct(buildScaleProduct);
                    } else {
                        isBarcodeScanning = true;
                        // 跳转到商品选择界面
                        Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                        intent.putExtra("preBarcode", scaleSearchResult.getBarcode());
                        intent.putExtra("searchType", 1);
                        PayNavigator.goToProductSelect(this, intent);
                    }
                    DatabaseProvider.close(cursor);
                    return true;
                }
            }
        }
        return false;
    }

    @fc.h_2
    public void onAcceptanceNoticeEvent(AcceptanceNoticeEvent event) {
        Logger.log("onAcceptanceNoticeEvent");

        AcceptanceNoticeManager.handleNotice();
    }

}
