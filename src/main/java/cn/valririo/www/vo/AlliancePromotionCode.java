package cn.valririo.www.vo;

import java.util.ArrayList;
import java.util.List;

/** The codes a customer got of an alliance (partner store) promotion coupon. */
public class AlliancePromotionCode {
    private List<String> promotionCouponCodeList = new ArrayList<>();

    public List<String> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }

    public void setPromotionCouponCodeList(List<String> promotionCouponCodeList) {
        this.promotionCouponCodeList = promotionCouponCodeList;
    }
}
