package tuangou;

import android.app.Activity;

import coupon.ConsumeCouponCache;
import coupon.CouponList;

/** Drops the group-buy coupons from the sale, or pays the sale with them. */
public class CartCleaner {

    public static void clear() {
        ConsumeCouponCache.coupons.clear();
        ConsumeCouponCache.pendingCoupons.clear();
        CouponList.coupons.clear();
        CouponList.pendingItems.clear();
    }

    /** Pays with the coupons of that pay code: their verification screen. */
    public static void payWithCoupon(Activity activity, int payCode, String orderSn) {
        TuangouNavigator.startVerify(activity, payCode, orderSn);
    }
}
