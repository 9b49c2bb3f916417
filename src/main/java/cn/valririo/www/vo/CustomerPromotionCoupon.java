package cn.valririo.www.vo;

/** A coupon of the customer, with the promotion coupon it is and its code. */
public class CustomerPromotionCoupon implements java.io.Serializable {
    private String code;
    private SdkPromotionCoupon promotionCoupon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(SdkPromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }
}
