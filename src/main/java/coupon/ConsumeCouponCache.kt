package coupon

import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon

/** The group-buy coupons (first kind) used on the sale, those still to verify and the verification answers. */
object ConsumeCouponCache {
    @JvmField val coupons = mutableListOf<UsePrepareCoupon>()
    @JvmField val pendingCoupons = mutableListOf<UsePrepareCoupon>()
    @JvmField var consumeResponses: MutableList<Any>? = null
    /** What the ticket records of them. */
    val data: List<UsePrepareCoupon> get() = coupons
}
