/*
 * Pairs a coupon fee amount with a local order number; both come from the constructor and can be
 * replaced later through the setters, with no checks on either.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class WechatCouponFee {
    private BigDecimal couponFee;
    private String localOrderNo;

    public WechatCouponFee(BigDecimal couponFee, String localOrderNo) {
        this.couponFee = couponFee;
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}
