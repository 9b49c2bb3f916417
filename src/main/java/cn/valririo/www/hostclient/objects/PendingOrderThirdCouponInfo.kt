/*
 * Mutable Kotlin holder for one coupon record tied to a pending order. Ints and longs default to
 * 0, every string defaults to null, and nothing is validated.
 */
package cn.valririo.www.hostclient.objects

class PendingOrderThirdCouponInfo {
    var uid: Long = 0
    var promotionGroupUid: Long = 0
    var cashierUid: Long = 0
    var pendingOrderUid: Long = 0
    var userId: Int = 0
    var maxConsume: Int = 0
    var minConsume: Int = 0
    var paymethodCode: Int = 0
    var useScanAndConsumeMode: Int = 0
    var caption: String? = null
    var code: String? = null
    var commonCouponItem: String? = null
    var consumeDate: String? = null
    var createdDateTime: String? = null
    var updatedDateTime: String? = null
}
