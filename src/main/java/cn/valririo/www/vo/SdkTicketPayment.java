package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkTicketPayment implements java.io.Serializable {
    private String name;
    private String payMethod;
    private Integer payMethodCode;
    private BigDecimal amount;
    private BigDecimal couponFee;
    private boolean needDeductWxCouponFee;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public boolean isNeedDeductWxCouponFee() {
        return needDeductWxCouponFee;
    }

    public void setNeedDeductWxCouponFee(boolean needDeductWxCouponFee) {
        this.needDeductWxCouponFee = needDeductWxCouponFee;
    }

    /** An online payment's order numbers (this till's and the pay gateway's). */
    private String localOrderNo;
    private String externalOrderNo;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    /** Paid through the store's own pay service (an online payment with its gateway order number). */
    public boolean isValririoPay() {
        return externalOrderNo != null;
    }

    /** The cloud's id of the payment (0: none); a refund goes back under it. */
    private long paymentId;

    public long getPaymentId() {
        return paymentId;
    }

    /** Paid through the pay channel of that name (the payment's payMethod is its pay method's apiName). */
    private boolean isPayMethod(String name) {
        return name.equalsIgnoreCase(payMethod);
    }

    private cn.valririo.www.vo.SdkCustomerPayMethod storeMethod() {
        if (app.printer.config.AppState.payMethods != null) {
            for (cn.valririo.www.vo.SdkCustomerPayMethod method : app.printer.config.AppState.payMethods) {
                if (method.getCode() != null && method.getCode().equals(payMethodCode)) {
                    return method;
                }
            }
        }
        return null;
    }

    /** Paid with one of the store's online pay methods. */
    public boolean isOnlinePay() {
        cn.valririo.www.vo.SdkCustomerPayMethod method = storeMethod();
        return method != null && method.isOnlinePay();
    }

    /** An online payment of the store's own online pay, not a general open pay. */
    public boolean isOldOnlinePay() {
        return isOnlinePay() && !isGeneralOpenPay();
    }

    /** Paid with coupons (a coupon pay method of the store). */
    public boolean isCoupon() {
        return SdkCustomerPayMethod.isCoupon(payMethodCode);
    }

    public boolean isGeneralOpenPay() {
        return isPayMethod("GeneralOpenPay");
    }

    public boolean isGeneralFacePay() {
        return isPayMethod("GeneralFacePay");
    }

    public boolean isGeneralBlindBoxPrepayment() {
        return isPayMethod("GeneralBlindBoxPrepayment");
    }

    public boolean isGuoquanPayMethod() {
        return isPayMethod("GuoquanPay");
    }

    public boolean isMiniAppPay() {
        return isPayMethod("MiniAppPay");
    }

    /** The full payment of a presale order. */
    public boolean isYuShouFullPay() {
        return isPayMethod("YuShouFullPay");
    }

    public boolean isWxOrAliPay() {
        return isPayMethod("Wxpay") || isPayMethod("Alipay");
    }

    public boolean isAdyenPay() {
        return adyen.AdyenApi.isAdyenCode(payMethodCode);
    }
}
