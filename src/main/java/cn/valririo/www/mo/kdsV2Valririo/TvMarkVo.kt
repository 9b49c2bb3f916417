package cn.valririo.www.mo.kdsV2Valririo

/** An order number shown on the kitchen TV call board. */
class TvMarkVo {
    var id: Int = 0
    var ticketUid: Long = 0
    var webOrderNo: String? = null
    var numberName: String? = null
    var orderType: String? = null
    var orderSource: String? = null
    var deliveryType: Int = 0
    var isCalled: Int = 0
    var dateTime: String? = null
    var orderSn: String? = null
    var uid: Long = 0
}
