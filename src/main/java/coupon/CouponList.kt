package coupon

import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2

/** The group-buy coupons (second kind) used on the sale, those still to verify and the verification results. */
object CouponList {
    @JvmField val coupons = mutableListOf<UsePrepareCouponV2>()
    @JvmField val pendingItems = mutableListOf<UsePrepareCouponV2>()
    @JvmField var results: MutableList<Any>? = null
    /** What the ticket records of them. */
    val data: List<UsePrepareCouponV2> get() = coupons

    /** Cancels the coupons a payment (pay code, its local order number) used; the request is on the queue. */
    @JvmStatic
    fun cancel(payCode: String, localOrderNo: String?, couponCode: String?, tag: String?): ApiRequest<Any> {
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        body["payMethodCode"] = payCode
        body["localOrderNo"] = localOrderNo
        body["couponCode"] = couponCode
        val request = ApiRequest(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/thirdPartyCouponV2/cancel"), body, Any::class.java,
            tag ?: "CouponList-thirdPartyCouponV2/cancel")
        ManagerApp.getRequestQueue().add(request)
        return request
    }
}
