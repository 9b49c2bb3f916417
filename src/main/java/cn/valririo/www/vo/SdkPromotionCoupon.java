/*
 * Holds a coupon's uid, name and printed code as mutable serializable fields; each getter returns
 * what its setter last stored.
 */
package cn.valririo.www.vo;

/**
 * A promotion coupon.
 */
public class SdkPromotionCoupon implements java.io.Serializable {
    /**
     * A primitive long, so an unset coupon reads uid 0 rather than null.
     */
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The code printed on the coupon. */
    private String promotionCouponCode;

    public String getPromotionCouponCode() {
        return promotionCouponCode;
    }

    public void setPromotionCouponCode(String promotionCouponCode) {
        this.promotionCouponCode = promotionCouponCode;
    }
}
