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
}
