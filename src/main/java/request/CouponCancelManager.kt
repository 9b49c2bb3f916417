package request

import api.ApiConfig
import api.ApiRequest
import app.printer.config.AppState
import cn.valririo.www.app.ManagerApp

/** Cancels the Guoquan coupons a sale used. */
class CouponCancelManager private constructor() {

    /** The store's pay method of that code is the Guoquan coupon one. */
    fun isGuoquanCoupon(code: Int?): Boolean =
        AppState.payMethods?.any { it.code == code && "GuoquanCoupon".equals(it.apiName, ignoreCase = true) } == true

    /** Cancels the coupons of the sale (its sn); the request is on the queue. */
    fun cancelBySn(sn: String): ApiRequest<Any> {
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        body["sn"] = sn
        val request = ApiRequest(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/thirdPartyCoupon/customer/cancelOrder"), body,
            Any::class.java, "CouponCancelManager-cancelOrder")
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    companion object {
        private val instance = CouponCancelManager()

        fun getInstance(): CouponCancelManager = instance
    }
}
