package coupon

import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2

/** The group-buy coupons (second kind) used on the sale, those still to verify and the verification results. */
object CouponList {
    @JvmField val coupons = mutableListOf<UsePrepareCouponV2>()
    @JvmField val pendingItems = mutableListOf<UsePrepareCouponV2>()
    @JvmField var results: MutableList<Any>? = null
    /** What the ticket records of them. */
    val data: List<UsePrepareCouponV2> get() = coupons
}
