package adyen

import api.ApiConfig
import api.ApiRequest
import app.printer.config.AppConfig
import cn.valririo.www.app.ManagerApp
import java.math.BigDecimal

/**
 * The Adyen terminal's payments as the cloud handles them: refund or cancel one; each answer
 * comes on the event bus under the tag.
 */
object AdyenApi {

    /** The pay codes of the Adyen terminal. */
    @JvmStatic
    fun isAdyenCode(code: Int?): Boolean = code == -1633 || code == -501

    /** Refunds the payment (its local order number); without the terminal's settings onError hears why. */
    @JvmStatic
    fun refund(localOrderNo: String, amount: BigDecimal, tag: String, onError: (String) -> Unit) {
        if (AppConfig.adyenConfig.isEmpty()) {
            onError("no Adyen terminal set up")
            return
        }
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        body["localOrderNo"] = localOrderNo
        body["amount"] = amount
        body["adyenConfig"] = AppConfig.adyenConfig
        send("pos/v1/adyen/refund", body, tag)
    }

    /** Cancels the payment of the order (outTradeNo) under the reference given. */
    @JvmStatic
    fun cancel(outTradeNo: String, reference: String, reason: String?, tag: String) {
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        body["outTradeNo"] = outTradeNo
        body["reference"] = reference
        body["reason"] = reason
        send("pos/v1/adyen/cancel", body, tag)
    }

    private fun send(path: String, body: Map<String, Any?>, tag: String) {
        ManagerApp.getRequestQueue().add(ApiRequest(ApiConfig.buildUrl(ApiConfig.host, path), body, Any::class.java, tag))
    }
}
