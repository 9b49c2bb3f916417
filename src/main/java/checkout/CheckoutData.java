package checkout;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.printer.config.AppState;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import settings.NetUtils;

/**
 * The checkout's view of the sale being paid (the session's CheckoutState and its SellingData),
 * with what the checkout itself keeps while it runs: the amount on each pay method, the payment
 * in progress, the coupons, the cashier's discount limits. clear() forgets the checkout's own
 * part; the sale stays.
 */
public class CheckoutData {
    private static final Map<SdkCustomerPayMethod, BigDecimal> payItems = new LinkedHashMap<>();
    private static SdkCustomerPayMethod onlinePayMethod;
    private static BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private static SdkCustomerPayMethod couponPayMethod;
    private static SdkCustomerPayMethod groupBuyPayMethod;
    private static boolean combinePay;
    private static boolean paying;
    private static boolean onlinePayPending;
    private static boolean payCompleted;
    private static boolean payFlag;
    private static boolean checkoutSubmitted;
    private static boolean canPay;
    private static boolean calculating;
    private static boolean requiredTagsFilled = true;
    private static boolean couponFlag;
    private static boolean couponApplied;
    private static boolean couponPayPending;
    private static boolean discountApplied;
    private static boolean cardCostApplied;
    private static boolean checkoutOptionEnabled = true;
    private static boolean remarkChanged;
    private static boolean markNoChanged;
    private static Integer lowestDiscount;
    private static BigDecimal lowestPrice;
    private static BigDecimal payAmount = BigDecimal.ZERO;
    private static BigDecimal payableAmount = BigDecimal.ZERO;
    private static BigDecimal originalAmount = BigDecimal.ZERO;
    private static BigDecimal initialAmount = BigDecimal.ZERO;
    private static BigDecimal unpaidAmount = BigDecimal.ZERO;
    private static BigDecimal defaultAmount = BigDecimal.ZERO;
    private static BigDecimal payTotal = BigDecimal.ZERO;
    private static BigDecimal originalDiscountAmount = BigDecimal.ZERO;
    private static BigDecimal productsOriginalAmount = BigDecimal.ZERO;
    private static BigDecimal feeAmount;
    private static BigDecimal extraFeeAmount;
    private static BigDecimal useAmount;
    private static BigDecimal prepaidAmount = BigDecimal.ZERO;
    private static BigDecimal specialPayAmount = BigDecimal.ZERO;
    private static String specialPayInfo;
    private static String lastPayRef;
    private static String payCode;
    private static String checkoutStartTime;
    private static List<SdkTicketPayment> preData;
    private static final List<SdkTicketPayment> payments = new ArrayList<>();
    private static List<SdkThirdPartyPayment> thirdPartyPayments;
    private static final List<Object> prepaidCards = new ArrayList<>();
    private static List<Product> products;
    private static List<CustomerPromotionCoupon> coupons = new ArrayList<>();
    private static final List<CustomerPromotionCoupon> selectedCoupons = new ArrayList<>();
    private static Activity activity;

    // ---- the sale ----

    public static SellingData getSellingData() {
        return AppState.session.sellingData;
    }

    public static void setSellingData(SellingData sellingData) {
        AppState.session.sellingData = sellingData;
    }

    /** The selling session (its mode, uids and totals); the checkout calls it its selling manager and state. */
    public static CheckoutState getSellingMrg() {
        return AppState.session;
    }

    public static void setSellingMrg(CheckoutState state) {
        AppState.session = state;
    }

    public static CheckoutState getCheckoutState() {
        return AppState.session;
    }

    public static DiscountResult getDiscountResult() {
        return getSellingData().getDiscountResult();
    }

    /** Works the sale out again; the selling screen then posts the result (RefreshEvent 19). */
    public static void recalculate() {
        calculating = true;
        try {
            AppState.session.recalculate();
        } finally {
            calculating = false;
        }
    }

    public static boolean isCalculating() {
        return calculating;
    }

    public static boolean isRefund() {
        return AppState.session.isReturnMode();
    }

    public static boolean hasRefundProducts() {
        return isRefund() || !getSellingData().tempReturnList.isEmpty();
    }

    public static boolean hasRefundOrExchangeProducts() {
        return hasRefundProducts() || !getSellingData().tempExchangeList.isEmpty();
    }

    /** A hung order's checkout: leaving it keeps its discount for the order. */
    public static boolean isSpecialOrder() {
        return AppState.session.hangCheckout;
    }

    public static boolean isSelfMode() {
        return IndustryCheckKt.isSelfService();
    }

    public static boolean isOffline() {
        return !NetUtils.isNetworkAvailable();
    }

    /** The store takes member cards: the customer's stored value (code 2) is among its pay methods. */
    public static boolean isCardPayEnabled() {
        for (SdkCustomerPayMethod method : AppState.getPayMethods(false, false)) {
            if (method.getCode() != null && method.getCode() == 2) {
                return true;
            }
        }
        return false;
    }

    /** The store takes online payments: an online pay method is among its pay methods. */
    public static boolean isOnlinePayEnabled() {
        for (SdkCustomerPayMethod method : AppState.getPayMethods(false, false)) {
            if (method.isOnlinePay()) {
                return true;
            }
        }
        return false;
    }

    public static int getCheckoutMode() {
        return AppState.session.mode;
    }

    public static void setPreTicketUid(long preTicketUid) {
        AppState.session.preTicketUid = preTicketUid;
    }

    // ---- the amounts ----

    /** The lines' total, before the whole-order discount. */
    public static BigDecimal getTotalAmount() {
        return getSellingData().totalAmount;
    }

    /** The amount to pay (after the discounts), as the last refresh of the pay data set it. */
    public static BigDecimal getPayAmount() {
        return payAmount;
    }

    public static void setPayAmount(BigDecimal amount) {
        payAmount = amount;
    }

    /** The amount to pay less what the customer's points pay. */
    public static BigDecimal getPayAfterPointEx() {
        return payAmount.subtract(getSellingData().pointAmount);
    }

    public static BigDecimal getPrepayTotal() {
        return payAmount;
    }

    public static BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public static void setPayableAmount(BigDecimal amount) {
        payableAmount = amount;
    }

    /** The amount the sale came to when its checkout opened. */
    public static BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public static void setOriginalAmount(BigDecimal amount) {
        originalAmount = amount;
    }

    public static void setInitialAmount(BigDecimal amount) {
        initialAmount = amount;
    }

    public static void setUnpaidAmount(BigDecimal amount) {
        unpaidAmount = amount;
    }

    public static void setDefaultAmount(BigDecimal amount) {
        defaultAmount = amount;
    }

    public static BigDecimal getPayTotal() {
        return payTotal;
    }

    public static void setPayTotal(BigDecimal total) {
        payTotal = total;
    }

    /** The whole-order discount's result: what the sale comes to after it. */
    public static BigDecimal getDiscountAmount() {
        return getDiscountResult().getTotalAmount();
    }

    public static void setOriginalDiscountAmount(BigDecimal amount) {
        originalDiscountAmount = amount;
    }

    public static BigDecimal getProductsOriginalAmount() {
        return productsOriginalAmount;
    }

    public static void setProductsOriginalAmount(BigDecimal amount) {
        productsOriginalAmount = amount;
    }

    public static void setFeeAmount(BigDecimal amount) {
        feeAmount = amount;
    }

    public static void setExtraFeeAmount(BigDecimal amount) {
        extraFeeAmount = amount;
    }

    public static void addSurcharge(BigDecimal surcharge) {
        getSellingData().surcharge = getSellingData().surcharge.add(surcharge);
    }

    /** What the cash pays (code 1). */
    public static BigDecimal getCashAmount() {
        BigDecimal cash = BigDecimal.ZERO;
        for (Map.Entry<SdkCustomerPayMethod, BigDecimal> entry : payItems.entrySet()) {
            if (entry.getKey().getCode() == 1) {
                cash = cash.add(entry.getValue());
            }
        }
        return cash;
    }

    public static String getTicketRemark() {
        return getSellingData().remark;
    }

    public static String getCheckoutStartTime() {
        return checkoutStartTime;
    }

    /** The smallest amount an order may come to. */
    public static BigDecimal getMinimumAmount() {
        return BigDecimal.ZERO;
    }

    /** The balance a shopping card must at least hold to pay. */
    public static BigDecimal getCardMinAmount() {
        return BigDecimal.ZERO;
    }

    // ---- the whole-order discount and the cashier's limits ----

    /** The whole-order discount (percent, 100 none). */
    public static BigDecimal getDiscount() {
        return getSellingData().discount;
    }

    /** A new whole-order discount (the sale is worked out again by the caller). */
    public static void setDiscount(BigDecimal discount) {
        getSellingData().discount = discount;
    }

    public static BigDecimal getDiscountData() {
        return getDiscount();
    }

    public static BigDecimal getEntireDiscountAmount() {
        return getTotalAmount().subtract(getDiscountAmount());
    }

    /** 1: the cashier typed the amount after the discount; 0: a percentage. */
    public static int getEntireDiscountType() {
        return getSellingData().manualDiscount != null ? 1 : 0;
    }

    public static Object getTicketExtra() {
        return getSellingData().extra;
    }

    public static void setDiscountApplied(boolean applied) {
        discountApplied = applied;
    }

    public static Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public static void setLowestDiscount(Integer discount) {
        lowestDiscount = discount;
    }

    public static BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public static void setLowestPrice(BigDecimal price) {
        lowestPrice = price;
    }

    public static boolean isCustomAmount() {
        return useAmount != null;
    }

    // ---- the payments ----

    /** The amount on each pay method chosen, in the order chosen. */
    public static Map<SdkCustomerPayMethod, BigDecimal> getPayItems() {
        return payItems;
    }

    public static boolean isCombinePay() {
        return combinePay;
    }

    public static void setCombinePay(boolean combine) {
        combinePay = combine;
    }

    /** The online (or third-party) pay method being paid, and its amount. */
    public static SdkCustomerPayMethod getOnlinePayMethod() {
        return onlinePayMethod;
    }

    public static void setOnlinePayMethod(SdkCustomerPayMethod method) {
        onlinePayMethod = method;
    }

    public static BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public static void setOnlinePayAmount(BigDecimal amount) {
        onlinePayAmount = amount;
    }

    /** 1: money goes back (a refund), 0: it is taken. */
    public static int getOnlinePayMode() {
        return isRefund() ? 1 : 0;
    }

    public static boolean isPaying() {
        return paying;
    }

    public static void setPaying(boolean isPaying) {
        paying = isPaying;
    }

    public static boolean isPayDisabled() {
        return paying;
    }

    public static boolean isCheckoutBusy() {
        return paying || onlinePayPending || calculating;
    }

    public static boolean isScanPayPending() {
        return onlinePayPending;
    }

    public static void setOnlinePayPending(boolean pending) {
        onlinePayPending = pending;
    }

    /** The code the payer showed for the online payment (scanned, or read from the face), kept for the pay screen. */
    public static String getPayCode() {
        return payCode;
    }

    public static void setPayCode(String code) {
        payCode = code;
    }

    /** The online or third-party payment went through. */
    public static boolean isOnlinePaySuccess() {
        return payCompleted;
    }

    public static void setPayCompleted(boolean completed) {
        payCompleted = completed;
    }

    /** A third-party payment is still to be made. */
    public static boolean needsThirdPay() {
        return !payCompleted;
    }

    public static void setPayFlag(boolean flag) {
        payFlag = flag;
    }

    public static boolean isCheckoutSubmitted() {
        return checkoutSubmitted;
    }

    /** The finished sale is being saved: while it is, the sale counts as being paid (isPaying). */
    public static void setCheckoutSubmitted(boolean submitted) {
        checkoutSubmitted = submitted;
        paying = submitted;
    }

    public static void setCanPay(boolean pay) {
        canPay = pay;
    }

    /** Puts back the pay amounts saved before a payment was tried. */
    public static void restorePayState(Map<SdkCustomerPayMethod, BigDecimal> savedState) {
        paying = false;
        onlinePayPending = false;
        if (savedState != null) {
            payItems.clear();
            payItems.putAll(savedState);
        }
    }

    public static List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }

    public static void setThirdPartyPayments(List<SdkThirdPartyPayment> payments) {
        thirdPartyPayments = payments;
    }

    public static List<SdkTicketPayment> getPayments() {
        return payments;
    }

    /** Never set here: change is given in cash, not kept as a payment. */
    public static SdkTicketPayment getChangePayment() {
        return null;
    }

    public static boolean isChangeDisabled() {
        return app.printer.config.AppConfig.changeDisabled;
    }

    public static List<Object> getPrepaidCards() {
        return prepaidCards;
    }

    public static void setPrepaidAmount(BigDecimal amount) {
        prepaidAmount = amount;
    }

    public static void setSpecialPayInfo(String info) {
        specialPayInfo = info;
    }

    public static void setSpecialPayAmount(BigDecimal amount) {
        specialPayAmount = amount;
    }

    /** What the single-pay amount screen returned (request 275). */
    public static BigDecimal getUseAmount() {
        return useAmount;
    }

    public static void setUseAmount(BigDecimal amount) {
        useAmount = amount;
    }

    public static void setPreData(List<SdkTicketPayment> data) {
        preData = data;
    }

    public static String getLastPayRef() {
        return lastPayRef;
    }

    public static boolean isCardCostApplied() {
        return cardCostApplied;
    }

    public static void setCardCostApplied(boolean applied) {
        cardCostApplied = applied;
    }

    // ---- coupons ----

    /** The customer's coupons used on this sale, redeemed one by one when it is finished. */
    public static List<CustomerPromotionCoupon> getCoupons() {
        return coupons;
    }

    public static void setCoupons(List<CustomerPromotionCoupon> used) {
        coupons = used;
    }

    public static List<CustomerPromotionCoupon> getSelectedCoupons() {
        return selectedCoupons;
    }

    /** The customer's coupons taken were all redeemed at the cloud (the finish's coupon gate is passed). */
    public static boolean isCouponUsed() {
        return couponFlag;
    }

    /** The customer's coupons were chosen again (taken or not): none of them is redeemed yet. */
    public static void setCouponUsed(boolean used) {
        couponFlag = false;
    }

    /** Whether the coupons taken were redeemed (false: one was refused and they were dropped). */
    public static void setCouponFlag(boolean redeemed) {
        couponFlag = redeemed;
    }

    public static boolean isCouponValid() {
        return !coupons.isEmpty();
    }

    public static void setCouponApplied(boolean applied) {
        couponApplied = applied;
    }

    public static boolean hasCoupon() {
        return !coupons.isEmpty() || !selectedCoupons.isEmpty();
    }

    /** The pay method the group-buy coupons pay as: the prepared coupons' one, else the group-buy method chosen. */
    public static SdkCustomerPayMethod getCouponPayMethod() {
        return couponPayMethod != null ? couponPayMethod : groupBuyPayMethod;
    }

    public static void setCouponPayMethod(SdkCustomerPayMethod method) {
        couponPayMethod = method;
    }

    /** The group-buy (tuangou) pay method whose coupons pay this sale. */
    public static SdkCustomerPayMethod getGroupBuyPayMethod() {
        return groupBuyPayMethod;
    }

    public static void setGroupBuyPayMethod(SdkCustomerPayMethod method) {
        groupBuyPayMethod = method;
    }

    public static boolean isTuangouMode() {
        return groupBuyPayMethod != null;
    }

    public static boolean isCouponPayPending() {
        return couponPayPending;
    }

    public static void setCouponPayPending(boolean pending) {
        couponPayPending = pending;
    }

    // ---- the ticket ----

    /** The lines the ticket is saved with (copied when the payment is saved). */
    public static List<Product> getProducts() {
        return products;
    }

    public static void setProducts(List<Product> ticketProducts) {
        products = ticketProducts;
    }

    /** The next sale gets a ticket uid of its own. */
    public static void resetTicket() {
        AppState.session.ticketUid = cn.valririo.www.util.NumberUtil.generateUid();
        checkoutSubmitted = false;
    }

    public static boolean isExtInfoReady() {
        return requiredTagsFilled;
    }

    public static void setRequiredTagsFilled(boolean filled) {
        requiredTagsFilled = filled;
    }

    public static void setCheckoutOptionEnabled(boolean enabled) {
        checkoutOptionEnabled = enabled;
    }

    public static void setRemarkChanged(boolean changed) {
        remarkChanged = changed;
    }

    public static void setMarkNoChanged(boolean changed) {
        markNoChanged = changed;
    }

    /** The checkout screen now showing; its start time. */
    public static void bindActivity(Activity checkout) {
        activity = checkout;
        checkoutStartTime = DateUtil2.getCurrentDateTime();
    }

    /** Forgets the checkout's own state (the sale itself stays). */
    public static void clear() {
        payItems.clear();
        onlinePayMethod = null;
        onlinePayAmount = BigDecimal.ZERO;
        couponPayMethod = null;
        groupBuyPayMethod = null;
        combinePay = false;
        paying = false;
        onlinePayPending = false;
        payCompleted = false;
        payFlag = false;
        checkoutSubmitted = false;
        requiredTagsFilled = true;
        couponFlag = false;
        couponPayPending = false;
        cardCostApplied = false;
        useAmount = null;
        preData = null;
        payments.clear();
        thirdPartyPayments = null;
        payCode = null;
        prepaidCards.clear();
        products = null;
        coupons = new ArrayList<>();
        selectedCoupons.clear();
        activity = null;
        // the points used, the group-buy vouchers and their verification go with the checkout
        getSellingData().usePointFlag = 0;
        tuangou.CartCleaner.clear();
        coupon.ConsumeCouponCache.consumeResponses = null;
        coupon.CouponList.results = null;
    }

    /** The service fee's detail and where the ticket comes from (0: this till). */
    public static Object getServiceFeeInfo() {
        return null;
    }

    public static int getTicketSource() {
        return 0;
    }
}
