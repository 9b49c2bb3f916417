package payment

import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.vo.SdkOnlinePayResult

/** The state of a sale's online payment as the cloud knows it (SdkOnlinePayResult: payStatus 2 paying, 3 paid, 4 closed, 5 cancelled, 6 refunded). */
object PaymentQueryApi {

    /** The request (not yet on the queue) for the payment of that pay code on the ticket, or of the local order number. */
    fun queryPayment(payMethodCode: Int?, ticketUid: Long, localOrderNo: String?, tag: String): ApiRequest<SdkOnlinePayResult> {
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        body["payMethodCode"] = payMethodCode
        body["ticketUid"] = ticketUid
        body["localOrderNo"] = localOrderNo
        return ApiRequest(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/pay/newPaymentQuery"), body, SdkOnlinePayResult::class.java, tag)
    }
}
