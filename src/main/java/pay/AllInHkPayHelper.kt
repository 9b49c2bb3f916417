/*
 * Drives a payment terminal over HTTP at the configured address, on port 9801 with path /trans.
 * Each create*Request method copies ApiConfig.commonParams, adds a BUSINESS_ID and its own fields,
 * and puts the request on the app's Volley queue before returning it. getPayConfig is the gate
 * before paying: it needs a terminal address, a cloud config with a client type and a matching
 * currency. startPay then sends the sale and records each outcome through saveResult. Void and
 * refund requests take the original sale's references from the stored payRes JSON of an earlier
 * UnionPayResult.
 */
package pay

import android.text.TextUtils
import app.dao.UnionPayResultDao
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.util.DateUtil2
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.ThirdPartyDrivePayConfig
import cn.valririo.www.vo.UnionPayResult
import com.android.volley.Response
import api.ApiConfig
import api.ApiRequest
import listener.PayListener
import log.AppLogger
import repository.PayConfigRepository
import settings.PosSettings
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * AllInHKPay 终端支付
 */
object AllInHkPayHelper {

    /**
     * 查询配置
     */
    fun getPayConfig(code: Int): ThirdPartyDrivePayConfig? {
        // Each failed check shows a toast and returns null, so callers only need to test for null.
        if (TextUtils.isEmpty(PosSettings.getPosTerminalConnectionAddress())) {
            ManagerApp.getInstance().showToast("请先设置IP")
            return null
        }
        var ret: ThirdPartyDrivePayConfig? = PayConfigRepository.getByCode(code)
        if (ret == null || TextUtils.isEmpty(ret.getClienttype())) {
            ManagerApp.getInstance().showToast("请先云端配置")
            return null
        } else {
            // A config without CURRENCY counts as HKD, so it passes only when the system symbol is
            // HK$.
            var currency = JsonUtils.getString(ret.getPayConfig(), "CURRENCY")
            if (TextUtils.isEmpty(currency)) {
                currency = "HKD"
            }
            var messge = getCurrencyMismatchMessage(currency)
            if (!TextUtils.isEmpty(messge)) {
                ManagerApp.getInstance().showToast(messge)
                return null
            }
        }
        return ret
    }



    fun formatAmount(moneyAmount: BigDecimal): String {
        // Converts to whole cents: scale 2 truncates rather than rounds, the point is dropped, and
        // the result is zero-padded to 12 digits. For example, 12.349 becomes 12.34, then "1234",
        // then "000000001234". Amounts of 21474836.48 or more exceed Int, so toInt throws
        // NumberFormatException.
        var s = moneyAmount.setScale(2, RoundingMode.DOWN).toPlainString().replace(".", "")
        var amount = s.toInt()
        return String.format("%012d", amount)
    }

    /**
     * Any other symbol gives an empty string, which the requests that set CURRENCY still send.
     */
    fun getCurrencyCode():String{
        return if (TextUtils.equals(CurrencyConfig.symbol,"HK$")){
            "HKD"
        }else if (TextUtils.equals(CurrencyConfig.symbol,"S$")){
            "SGD"
        }else{
            ""
        }
    }

    fun getRejectReason(data: String?): String {
        if (TextUtils.isEmpty(data)) {
            return ""
        }
        return JsonUtils.getString(data, "REJCODE_CN")
    }

    /**
     * Unknown client types map to 0. The void and refund builders compare the string form of these
     * ids to choose their own BUSINESS_ID.
     */
    fun getBusinessId(type: String): Long {
        if (TextUtils.equals(type, "LD_AxPOS_A8S#CARD")) {
            return 100100001L
        } else if (TextUtils.equals(type, "LD_AxPOS_A8S#POS_SCAN_CLIENT")) {//扫客户
            return 100300001L
        } else if (TextUtils.equals(type, "LD_AxPOS_A8S#CLIENT_SCAN_POS")) {//客户扫
            return 100300002
        } else if (TextUtils.equals(type, "LD_AxPOS_A8S#OCTOPUS")) {//八达通
            return 900200004
        }
        return 0
    }

    /**
     * A null or empty list gives false. Otherwise the result is true only when some method's code
     * passes isKnownErrorCode and has a stored config.
     */
    fun hasSupportedPayMethod(): Boolean {
        val customerPayMethods = AppState.payMethods
        if (customerPayMethods == null || customerPayMethods.isEmpty()) {
            return false
        }
        return customerPayMethods.any { payMethod ->
            isKnownErrorCode(payMethod.code.toInt()) && hasPayConfig(payMethod.code.toInt())
        }
    }

    /**
     * Only checks that a config exists; client type, address and currency are not checked here.
     */
    fun hasPayConfig(code: Int): Boolean {
        val config = PayConfigRepository.getByCode(code)
        return config != null
    }


    fun isKnownErrorCode(code: Int): Boolean {
        return code == -3219 || code == -3220 || code == -3221 || code == -3222
    }





    /**
     * Skips the insert only when the first matching stored result already succeeded; every other
     * case inserts. Checking that earlier result goes through isPaySuccess, so it can enqueue a
     * check request.
     */
    fun saveResult(result: UnionPayResult) {
        val unionPayList = UnionPayResultDao.queryByResult(result)
        if (ListUtil.isNotEmpty(unionPayList)) {
            val prevPayResult = unionPayList[0]
            if (isPaySuccess(prevPayResult.payRes)) {//已支付成功
                return
            }
        }
        UnionPayResultDao.insertResult(result)
    }


    /**
     * Only HKD with HK$ and SGD with S$ match; an empty return means there is no mismatch.
     */
    fun getCurrencyMismatchMessage(currency: String): String {
        if (TextUtils.equals(currency, "HKD") && TextUtils.equals(CurrencyConfig.symbol, "HK$")) {
            return ""
        } else if (TextUtils.equals(currency, "SGD") && TextUtils.equals(CurrencyConfig.symbol, "S$")) {
            return ""
        }
        return "当前配置支付货币${currency},请统一系统货币!"
    }


    /**
     * REJCODE "00" is the only success. "166" returns false but also enqueues a check request, so
     * any caller testing a response may send one.
     */
    fun isPaySuccess(data: String?): Boolean {
        if (TextUtils.isEmpty(data)) {
            return false
        }
        var rejCode = JsonUtils.getString(data, "REJCODE")
        if (TextUtils.equals(rejCode, "166")) {
            createCheckRequest()
        }
        return TextUtils.equals(rejCode, "00")
    }

    fun createQueryRequest() : ApiRequest<*> {
        var referer = "http://${PosSettings.getPosTerminalConnectionAddress()}:9801/trans"
        val dataMap: HashMap<String, Any?> = HashMap(ApiConfig.commonParams)
        dataMap["BUSINESS_ID"] = 900200003
        val request = ApiRequest(referer, dataMap, Any::class.java, "AllInHKPay")
        request.retryPolicy = ApiRequest.defaultRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * uid is sent as both trace number and order number; startPay records it as ticketUid.
     */
    fun createPayRequest(moneyAmount: BigDecimal, uid: Long, type: String): ApiRequest<*> {
        var referer = "http://${PosSettings.getPosTerminalConnectionAddress()}:9801/trans"
        val dataMap: HashMap<String, Any?> = HashMap(ApiConfig.commonParams)
        dataMap["BUSINESS_ID"] = getBusinessId(type)
        dataMap["AMOUNT"] = formatAmount(moneyAmount)
        dataMap["TRANS_TRACE_NO"] = uid.toString()
        dataMap["TRANS_ORDER_NO"] = uid.toString()
        dataMap.put("CURRENCY", getCurrencyCode())

        val request = ApiRequest(referer, dataMap, Any::class.java, "AllInHKPay")
        request.retryPolicy = ApiRequest.defaultRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    fun createVoidRequest(
        moneyAmount: BigDecimal,
        unionPayResult: UnionPayResult,
        tag: String
    ): ApiRequest<*> {
        // The void points at the sale through the TRACE_NO in its stored response, and it gets a
        // fresh trace number of its own.
        val origTraceNo = JsonUtils.getString(unionPayResult.payRes, "TRACE_NO")
        val traceNo = NumberUtil.generateUid().toString()
        val businessType = getBusinessId(unionPayResult.type).toString()
        var referer = "http://${PosSettings.getPosTerminalConnectionAddress()}:9801/trans"
        val dataMap: HashMap<String, Any?> = HashMap(ApiConfig.commonParams)
        // Card voids also carry CURRENCY. Type 900200004 has its own void id, and every other
        // type, including unknown ones mapped to 0, uses 200300001.
        if (TextUtils.equals(businessType, "100100001")) {
            dataMap["BUSINESS_ID"] = 200100001
            dataMap.put("CURRENCY", getCurrencyCode())
        } else if (TextUtils.equals(businessType, "900200004")) {//八达通
            dataMap["BUSINESS_ID"] = 900200005
        } else {
            dataMap["BUSINESS_ID"] = 200300001
        }
        dataMap["AMOUNT"] = formatAmount(moneyAmount)
        dataMap["TRANS_TRACE_NO"] = traceNo
        dataMap["ORIG_TRACE_NO"] = origTraceNo

        val request = ApiRequest(referer, dataMap, Any::class.java, tag)
        request.retryPolicy = ApiRequest.defaultRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    fun createCheckRequest(): ApiRequest<*> {
        var referer = "http://${PosSettings.getPosTerminalConnectionAddress()}:9801/trans"
        val dataMap: HashMap<String, Any?> = HashMap(ApiConfig.commonParams)
        dataMap["BUSINESS_ID"] = 900100020
        val request = ApiRequest(referer, dataMap, Any::class.java, "AllInHKPay")
        request.retryPolicy = ApiRequest.defaultRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    fun createRefundRequest(
        moneyAmount: BigDecimal,
        unionPayResult: UnionPayResult,
        tag: String
    ): ApiRequest<*> {
        val traceNo = NumberUtil.generateUid().toString()
        val origRefNo = JsonUtils.getString(unionPayResult.payRes, "REF_NO")
        val origTicketNo = JsonUtils.getString(unionPayResult.payRes, "TRANS_TICKET_NO")
        val businessType = getBusinessId(unionPayResult.type).toString()
        // The original date is sent as month and day only; a sale on 5 March gives "0305".
        val mmdd = DateUtil2.formatDate(unionPayResult.datetime, "MMdd")


        var referer = "http://${PosSettings.getPosTerminalConnectionAddress()}:9801/trans"
        val dataMap: HashMap<String, Any?> = HashMap(ApiConfig.commonParams)
        // Card refunds identify the sale by REF_NO and date. Every other type, including
        // 900200004, uses TRANS_TICKET_NO.
        if (TextUtils.equals(businessType, "100100001")) {
            dataMap.put("BUSINESS_ID", 300100001)
            dataMap.put("ORIG_REF_NO", origRefNo)
            dataMap.put("ORIG_DATE", mmdd)
        } else {
            dataMap.put("BUSINESS_ID", 300300001)
            dataMap["ORIG_TRANS_TICKET_NO"] = origTicketNo
        }
        dataMap["AMOUNT"] = formatAmount(moneyAmount)
        dataMap["TRANS_TRACE_NO"] = traceNo
        dataMap.put("CURRENCY", getCurrencyCode())

        val request = ApiRequest(referer, dataMap, Any::class.java, tag)
        request.retryPolicy = ApiRequest.defaultRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        return request
    }


    fun startPay(
        moneyAmount: BigDecimal,
        uid: Long,
        paymentConfig: ThirdPartyDrivePayConfig,
        listener: PayListener
    ) {
        var type = paymentConfig.getClienttype()
        // Creating the request already enqueues it; the listeners are attached afterwards.
        val volleyRequest = createPayRequest(moneyAmount, uid, type)
        // Keeps the user, ticket, client type, request body, config and time, which voids and
        // refunds later read along with payRes.
        val unionPayResult = UnionPayResult()
        unionPayResult.userId = AppState.loginUser.getUserId()
        unionPayResult.ticketUid = uid
        unionPayResult.type = paymentConfig.getClienttype()
        unionPayResult.data = String(volleyRequest.body)
        unionPayResult.paymentConfig = JsonUtils.getGson().toJson(paymentConfig)
        unionPayResult.datetime = DateUtil2.getCurrentDateTime()
        volleyRequest.setResponseListener { data ->
            unionPayResult.payRes = data.raw
            // Every response is saved and logged before it is judged, whether it succeeds or not.
            saveResult(unionPayResult)
            AppLogger.instance().write("AllInHKPay-Pay", JsonUtils.getGson().toJson(unionPayResult))

            // isPaySuccess runs again here, so a "166" code sends a check request and is reported
            // as an error.
            if (isPaySuccess(data.raw)) {
                val traceNo = JsonUtils.getString(data.raw, "TRACE_NO")


                val businessId: String? = JsonUtils.getString(data.raw, "BUSINESS_ID");
                // A success without a TRACE_NO is reported as an error, because createVoidRequest
                // reads that field. The only exception is when the response BUSINESS_ID is
                // 900200004.
                if (!traceNo.isNotEmpty() && !TextUtils.equals(businessId, "900200004")) {
                    AppLogger.instance().write("AllInHKPay", data.raw)
                    listener.error(getRejectReason(data.raw))
                    return@setResponseListener
                }
                listener.success()
            } else {
                AppLogger.instance().write("AllInHKPay", data.raw)
                listener.error(getRejectReason(data.raw))
            }
        }.setErrorListener(Response.ErrorListener { error ->
            unionPayResult.payRes = JsonUtils.getGson().toJson(error)
            // On network or HTTP failure, the serialized Volley error is stored as payRes and an
            // empty reason is reported.
            saveResult(unionPayResult)
            AppLogger.instance().write("AllInHKPay-Pay", JsonUtils.getGson().toJson(unionPayResult))
            listener.error("")
        })
    }
}
