/*
 * Serializable bean carrying an online payment's result: local and external order numbers, amounts
 * as BigDecimal, a discount detail, voucher entries and the payment's state both as a string and
 * as an int code. It only stores values; nothing here computes one amount from another.
 */
package cn.valririo.www.vo;

/** The answer to an online payment: the order numbers, what the payer paid and what the third party took, the discount detail and vouchers. */
public class SdkOnlinePayResult implements java.io.Serializable {
    /**
     * Null until set; kept independent of receiptAmount.
     */
    private java.math.BigDecimal couponFee;
    /**
     * Order numbers are plain strings with no format checked here.
     */
    private String localOrderNo;
    private String externalOrderNo;
    /**
     * Null until set; no relation to thirdPartReceiptAmount or couponFee is enforced here.
     */
    private java.math.BigDecimal receiptAmount;
    private java.math.BigDecimal thirdPartReceiptAmount;
    private cn.valririo.www.mo.SdkDiscountDetail discountDetail;
    /**
     * Raw Object elements, so readers must cast each entry; null until set.
     */
    private java.util.List<Object> voucherInfos;
    /** The gateway's state of the payment: paying (waiting for the payer), paid, cancelled. */
    private String payState;

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public java.math.BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(java.math.BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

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

    public java.math.BigDecimal getReceiptAmount() {
        return receiptAmount;
    }

    public void setReceiptAmount(java.math.BigDecimal receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public java.math.BigDecimal getThirdPartReceiptAmount() {
        return thirdPartReceiptAmount;
    }

    public void setThirdPartReceiptAmount(java.math.BigDecimal thirdPartReceiptAmount) {
        this.thirdPartReceiptAmount = thirdPartReceiptAmount;
    }

    public cn.valririo.www.mo.SdkDiscountDetail getDiscountDetail() {
        return discountDetail;
    }

    public void setDiscountDetail(cn.valririo.www.mo.SdkDiscountDetail discountDetail) {
        this.discountDetail = discountDetail;
    }

    public java.util.List<Object> getVoucherInfos() {
        return voucherInfos;
    }

    public void setVoucherInfos(java.util.List<Object> voucherInfos) {
        this.voucherInfos = voucherInfos;
    }

    /** 2 paying, 3 paid, 4 closed, 5 cancelled, 6 refunded. */
    private int payStatus;

    /**
     * With no setter in this class, an object built through its setters returns 0, a value not
     * among the listed statuses.
     */
    public int getPayStatus() {
        return payStatus;
    }
}
