package payment

import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.vo.RevokePayResult

/** Revokes a Guoquan payment of a sale (its sn); the answer, a RevokePayResult, comes on the event bus under the tag. */
class GuoquanReverseApi private constructor() {

    fun revoke(sn: String, tag: String) {
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        body["sn"] = sn
        ManagerApp.getRequestQueue().add(ApiRequest(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/guoquan/revoke"), body,
            RevokePayResult::class.java, tag))
    }

    companion object {
        private val instance = GuoquanReverseApi()

        fun getInstance(): GuoquanReverseApi = instance
    }
}
