package app.printer.config;

import android.content.pm.PackageManager;
import android.util.LongSparseArray;
import java.util.HashMap;
import java.util.Map;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.vo.DeliverBean;
import message.MessageCounter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import checkout.CheckoutState;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncUser;
import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.leapad.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.vo.SdkGuider;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkUser;

/** The app's shared run-time state (static). */
public class AppState {

    /** The current selling session: mode, cart and work list. */
    public static CheckoutState session = new CheckoutState();

    /** The store's options (stock below zero, ...). */
    public static SyncUserOption userOption;

    /** The customer-point rule (null: none, points apply every day). */
    public static cn.leapad.valririo.sync.entity.SyncCustomerPointRule customerPointRule;

    /** The store account, the store and the cashier signed in (null until sign-in). */
    public static ValririoAccount valririoAccount;
    public static SdkUser loginUser;
    public static CashierData cashierData;
    public static SyncUser syncUser;
    /** The categories the main screen shows. */
    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>();

    /** The bakery KDS clients, a "none" entry first (filled when the bake list is loaded). */
    public static List<KdsBakeResult> kdsBakeResults;

    /**
     * The quantity a product is added with when picked or scanned: one step of it (getQtyStep); a
     * product sold by time its least minutes in sale units (atLeastMinutes / minutesForSalePrice,
     * so the line costs its least amount).
     */
    public static BigDecimal getDefaultQty(SdkProduct sdkProduct) {
        SyncProductCommonAttribute attribute = commonAttribute(sdkProduct);
        if (attribute != null && attribute.getIsTiming() == 1 && attribute.getMinutesForSalePrice() > 0
                && attribute.getAtLeastMinutes() > 0) {
            return new BigDecimal(attribute.getAtLeastMinutes())
                    .divide(new BigDecimal(attribute.getMinutesForSalePrice()), 3, java.math.RoundingMode.HALF_UP);
        }
        return getQtyStep(sdkProduct);
    }

    /** The product's common attribute (time sale, sell step...), or null when it has none. */
    private static SyncProductCommonAttribute commonAttribute(SdkProduct sdkProduct) {
        List<SyncProductCommonAttribute> attributes = app.dao.ProductCommonAttributeDao.getInstance()
                .queryAttributes("productUid=?", new String[]{String.valueOf(sdkProduct.getUid())});
        return attributes.isEmpty() ? null : attributes.get(0);
    }

    /** Whether the cashier signed in holds the permission. */
    public static boolean hasAuth(long authId) {
        return cashierData != null && cashierData.getLoginCashier() != null
                && cashierData.getLoginCashier().hasAuth(authId);
    }

    public static long getCashierUid() {
        return cashierData == null || cashierData.getLoginCashier() == null ? 0L : cashierData.getLoginCashier().getUid();
    }

    // What the main sales screen keeps between its pages.
    /** The sub-categories of each category uid. */
    public static Map<Long, List<SdkCategoryOption>> categoryChildren = new HashMap<>();
    /** The categories of the running stock check and how far each got. */
    public static List<SdkProductCheckHistory> checkHistories = new ArrayList<>();
    /** The colour/size variants of the clothing style being edited, one line each. */
    public static List<Product> colorSizeProducts = new ArrayList<>();
    /** The store's sales guiders. */
    public static List<cn.valririo.www.vo.SdkGuider> guiders = new ArrayList<>();
    /** Set once the main screen's data and views are ready. */
    public static boolean dataLoaded;
    public static boolean uiReady;
    /** Whether a cashier is signed in on this till. */
    public static boolean loggedIn;
    /** Set when the products changed under the main screen, which then reloads them. */
    public static boolean needsReload;
    /** The ways takeout orders can be delivered. */
    public static List<DeliverBean> deliverBeans = new ArrayList<>();
    /** The last state of each device (printers, the network). */
    public static List<DeviceEvent> deviceEvents = new ArrayList<>();
    /** The store a flow out goes to (null: none chosen). */
    public static SdkUser flowOutTarget;
    /** The products of a flow out by uid, kept while the flow runs. */
    public static LongSparseArray<Product> flowProductCache;
    /** The hung (parked) orders of this till. */
    public static List<HangReceipt> hangList = new ArrayList<>();
    /** The self-checkout's payment ways and coupons. */
    public static List<Object> hysPayChannels = new ArrayList<>();
    public static List<Object> hysCoupons = new ArrayList<>();
    /** The day the mark numbers count in (null: none yet), that day's last day mark number and last mark number. */
    public static String markNoDate;
    public static long dayMarkNo;
    public static int lastMarkNo;
    /** Unread message counts. */
    public static MessageCounter messageCounter = new MessageCounter();
    /** Receipts printed but not yet handed over, and sales not yet sent to the server. */
    public static List<Object> pendingReceipts = new ArrayList<>();
    public static List<Object> sellTickets = new ArrayList<>();
    /** The product whose tags a tag product is picked for (null: none). */
    public static SdkProduct tagTargetProduct;
    /** The scanning device attached (a device.NoDevice when none), null before the devices start. */
    public static Object currentDevice;
    /** How this till searches a typed or scanned text (setting searchType: 0 barcode, name or pinyin; 1 barcode); -1 none set. */
    public static int searchType = -1;

    public static int getHangCount() {
        return hangList.size();
    }

    /** The search type set for this till, or the given one when none is set. */
    public static int getSearchType(int defaultType) {
        return searchType >= 0 ? searchType : defaultType;
    }

    /** Whether the permission must be granted by someone else (the cashier signed in lacks it). */
    public static boolean needAuth(long authId) {
        return !hasAuth(authId);
    }

    public static boolean supportCamera() {
        return ManagerApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The store's dining areas with their tables, and its pay methods (null until loaded). */
    public static List<SdkRestaurantArea> restaurantAreas;
    public static List<SdkCustomerPayMethod> payMethods;

    /**
     * The pay methods the checkout offers: the store's enabled ones; a refund and a recharge are
     * not paid back in points or from the customer's balance.
     */
    public static List<SdkCustomerPayMethod> getPayMethods(boolean refund, boolean recharge) {
        List<SdkCustomerPayMethod> methods = new ArrayList<>();
        if (payMethods != null) {
            for (SdkCustomerPayMethod method : payMethods) {
                if (method.getEnable() == 1 && !((refund || recharge) && method.getCode() != null
                        && (method.getCode() == 2 || method.getCode() == 10))) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /** The pay codes whose sales may not be reversed (the store's setting). */
    public static List<Integer> reverseForbiddenPayCodes = new ArrayList<>();

    public static boolean isReverseForbiddenPay(Integer code) {
        return reverseForbiddenPayCodes.contains(code);
    }

    /** The pay codes paid through a third-party pay app or terminal. */
    public static List<Integer> thirdPayCodes = new ArrayList<>();
    /** The store's sales guiders, its ticket tags (and their groups), the products points buy. */
    public static List<SdkGuider> sdkGuiders = new ArrayList<>();
    public static List<SyncUserTicketTagGroup> userTicketTagGroups = new ArrayList<>();
    public static List<SyncUserTicketTag> userTicketTags = new ArrayList<>();
    public static List<Object> pointExchangeItems = new ArrayList<>();
    /** The store issues e-invoices (Taiwan). */
    public static boolean eInvoiceEnabled;
    /** The mode the main screen goes back to (selling). */
    public static int defaultMode = 1;

    public static void switchMode(int mode) {
        session.mode = mode;
    }

    /** Whether deposits on ticket lines are on (setting deposit_enabled). */
    public static boolean hasDepositEnabled() {
        return settings.PosSettings.getBoolean("deposit_enabled", false);
    }

    /** 两 is the Hong Kong tael (37.8 g) instead of 50 g. */
    public static boolean taelEnabled;
    /** 斤 is the Taiwan catty (600 g) instead of 500 g. */
    public static boolean poundMode;

    public static boolean isPoundMode() {
        return poundMode;
    }

    /** How many products each category has, by category uid (a stock check shows counted/total). */
    public static Map<Long, Integer> productCounts = new HashMap<>();

    /** The stall a line is counted in when it names none (areas on). */
    public static cn.leapad.valririo.sync.entity.SyncProductAreaRule defaultArea;

    /** The store account signed in (null until sign-in). */
    public static ValririoAccount getAccount() {
        return valririoAccount;
    }

    /**
     * The step a line's quantity goes up or down by on its detail page: the product's own sell
     * step (stepSellQuantity, e.g. 0.5 of a weighed product's unit), else one.
     */
    public static BigDecimal getQtyStep(SdkProduct sdkProduct) {
        SyncProductCommonAttribute attribute = commonAttribute(sdkProduct);
        BigDecimal step = attribute == null ? null : attribute.getStepSellQuantity();
        return step != null && step.signum() > 0 ? step : BigDecimal.ONE;
    }

    /** The app's state is gone (the process was restarted without a signed-in cashier). */
    public static boolean isDataLost() {
        return cashierData == null;
    }

    /** The name of the store's pay method with the code, or the code when the store has none such. */
    public static String getPayMethodName(int code) {
        if (payMethods != null) {
            for (SdkCustomerPayMethod payMethod : payMethods) {
                if (payMethod.getCode() != null && payMethod.getCode() == code) {
                    return payMethod.getShowName();
                }
            }
        }
        return String.valueOf(code);
    }
}
