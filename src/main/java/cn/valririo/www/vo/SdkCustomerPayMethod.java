/*
 * Describes one pay method the checkout can offer: its numeric code, names, pay channel and a set
 * of boolean traits such as online, coupon or card payment, plus an optional surcharge and tip
 * message. Instances are compared and hashed by code alone, so lookups and sets treat any two
 * objects with the same code as one method. The static isCoupon reads the shared list in
 * AppState.payMethods, so it only answers for codes present there. Channel checks compare apiName
 * against fixed channel names without regard to case.
 */
package cn.valririo.www.vo;

public class SdkCustomerPayMethod implements java.io.Serializable {
    /**
     * Nullable; the key of equals and hashCode, and code 2 on its own makes isCustomerPay true.
     */
    private Integer code;
    private int displayNameId;
    private String showName;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public int getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(int displayNameId) {
        this.displayNameId = displayNameId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    // What the checkout reads of a pay method (the store's pay method settings).
    private String name;
    /** The pay channel the method goes through (e.g. "AllinPayScan"). */
    private String apiName;
    /** Whether and where the method is offered (1: offered; 0, 3 and 5 stay off a handover's own lines). */
    private int enable = 1;
    private boolean onlinePay;
    private boolean wxFacePay;
    private boolean swipingCard;
    private boolean couponPay;
    private boolean abcJiaxingScan;
    private boolean posScanClient;
    private boolean customerPay;
    /**
     * Defaults to true, so notSupportCombinePay is false unless setCombinable(false) is called.
     */
    private boolean combinable = true;
    private java.math.BigDecimal surcharge;
    private String tipMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /** The name shown: the store's show name, else the method's own name. */
    public String getDisplayName() {
        // A non-null showName is used even if blank; the result is null only when both showName
        // and name are null.
        return showName != null ? showName : name;
    }

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public void setOnlinePay(boolean onlinePay) {
        this.onlinePay = onlinePay;
    }

    public boolean isWxFacePay() {
        return wxFacePay;
    }

    public void setWxFacePay(boolean wxFacePay) {
        this.wxFacePay = wxFacePay;
    }

    public boolean needSwipingCard() {
        return swipingCard;
    }

    public void setSwipingCard(boolean swipingCard) {
        this.swipingCard = swipingCard;
    }

    public boolean isCouponPay() {
        return couponPay;
    }

    public void setCouponPay(boolean couponPay) {
        this.couponPay = couponPay;
    }

    public boolean isAbcJiaxingScan() {
        return abcJiaxingScan;
    }

    public void setAbcJiaxingScan(boolean abcJiaxingScan) {
        this.abcJiaxingScan = abcJiaxingScan;
    }

    public boolean isPosScanClient() {
        return posScanClient;
    }

    public void setPosScanClient(boolean posScanClient) {
        this.posScanClient = posScanClient;
    }

    /** Paid from the customer's account (stored value, code 2). */
    public boolean isCustomerPay() {
        // The null check comes first because comparing code with 2 unboxes it; a method with code
        // 2 counts as customer pay even when the flag is false.
        return customerPay || (code != null && code == 2);
    }

    public void setCustomerPay(boolean customerPay) {
        this.customerPay = customerPay;
    }

    public boolean notSupportCombinePay() {
        return !combinable;
    }

    public void setCombinable(boolean combinable) {
        this.combinable = combinable;
    }

    public boolean hasSurcharge() {
        // signum ignores scale, so 0.00 counts as no surcharge, while a negative amount counts as
        // a surcharge.
        return surcharge != null && surcharge.signum() != 0;
    }

    public java.math.BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(java.math.BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    /** A pay method is known by its code (one the checkout gets back from a screen is the same one). */
    @Override
    public boolean equals(Object o) {
        // Two methods with null codes are equal, and instanceof lets subclass instances match too;
        // name, apiName and the flags play no part.
        return o instanceof SdkCustomerPayMethod && java.util.Objects.equals(code, ((SdkCustomerPayMethod) o).code);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null code hashes to 0.
        return java.util.Objects.hashCode(code);
    }

    /** The store's pay method of that code pays with coupons. */
    public static boolean isCoupon(Integer code) {
        // A null list means no methods are loaded, so every code is treated as non-coupon.
        if (app.printer.config.AppState.payMethods != null) {
            for (SdkCustomerPayMethod method : app.printer.config.AppState.payMethods) {
                // The first method whose code matches decides the answer; Objects.equals lets a
                // null code match a method whose code is null.
                if (java.util.Objects.equals(method.code, code)) {
                    return method.isCouponPay();
                }
            }
        }
        return false;
    }

    private boolean isChannel(String channel) {
        // Called on the fixed channel name so a null apiName gives false instead of throwing; case
        // is ignored, so "allinpayscan" also matches.
        return channel.equalsIgnoreCase(apiName);
    }

    public boolean isAllinPayScan() {
        return isChannel("AllinPayScan");
    }

    public boolean isUmpPayScan() {
        return isChannel("UmpPayScan");
    }

    public boolean isSxfPayScan() {
        return isChannel("SxfPayScan");
    }

    public boolean isLklPayScan() {
        return isChannel("LklPayScan");
    }

    public boolean isOCBCSale() {
        return isChannel("OCBCSale");
    }

    public boolean isOCBCScan() {
        return isChannel("OCBCScan");
    }

    public boolean isHuiFuPayScan() {
        return isChannel("HuiFuPayScan");
    }

    public boolean isFuiouScan() {
        return isChannel("FuiouScan");
    }
}
