package mark;

/** The pick-up (mark) number of the sale being checked out, locked while its checkout runs. */
public class MarkNoManager {
    private static String markNo;
    private static boolean locked;

    public static synchronized void lock(String number) {
        markNo = number;
        locked = true;
    }

    public static synchronized boolean isLocked() {
        return locked;
    }

    public static synchronized void clear() {
        markNo = null;
        locked = false;
    }

    // The mark-number mode of the checkout: a sale paid in parts until its mark amount is reached.
    /** The mode is on (store setting mark_no_enabled); the checkout showing; a part payment pending; temporary returns in the sale. */
    private static android.app.Activity checkoutScreen;
    private static boolean pending;
    private static boolean hasTempReturn;

    public static boolean isEnabled() {
        return settings.PosSettings.getBoolean("mark_no_enabled", false);
    }

    public static boolean isActive() {
        return isEnabled() && checkoutScreen != null;
    }

    public static void register(android.app.Activity activity) {
        checkoutScreen = activity;
    }

    public static void attach(android.app.Activity activity) {
        checkoutScreen = activity;
    }

    public static void start(android.app.Activity activity) {
        checkoutScreen = activity;
    }

    public static void update(android.app.Activity activity) {
        checkoutScreen = activity;
    }

    public static void refresh() {
        pending = false;
    }

    public static synchronized void reset() {
        checkoutScreen = null;
        pending = false;
        hasTempReturn = false;
    }

    /** The sale's amount, its mark limit, what is received and what is due. */
    public static java.math.BigDecimal getAmount() {
        return app.printer.config.AppState.session.sellingData.totalAmount;
    }

    public static java.math.BigDecimal getLimit() {
        return java.math.BigDecimal.ZERO;
    }

    public static java.math.BigDecimal getReceivedAmount() {
        return checkout.CheckoutData.getPayAmount();
    }

    public static java.math.BigDecimal getReceivableAmount() {
        return app.printer.config.AppState.session.sellingData.getDiscountResult().getTotalAmount();
    }

    /** The lines the payments pay for: the sale's lines. */
    public static java.util.List<cn.valririo.www.mo.Product> getProducts(android.app.Activity activity, java.util.List<?> payments) {
        return app.printer.config.AppState.session.sellingData.products;
    }

    public static void setPending(boolean isPending) {
        pending = isPending;
    }

    /** The sale's mark number is kept with its ticket. */
    public static void save(checkout.CheckoutPresenter presenter, int type) {
        lock(markNo);
    }

    /** 1 in the mark-number mode, else 0. */
    public static int current() {
        return isEnabled() ? 1 : 0;
    }

    /** The whole-order discount was edited (with or without temporary returns): the sale is worked out again. */
    public static void setHasTempReturn(boolean has) {
        hasTempReturn = has;
        checkout.CheckoutData.recalculate();
    }
}
