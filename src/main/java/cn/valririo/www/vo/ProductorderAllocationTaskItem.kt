/*
 * Mutable Kotlin holder for one line of an allocation task, linked to its task by
 * productorderallocationtaskUid and to an order item by productOrderItemId. Its quantities are
 * nullable BigDecimals, while its ids default to 0.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

/** One line of a web-order picking (allocation) task. */
class ProductorderAllocationTaskItem {
    var id: Long = 0
    var userId: Int = 0
    var productorderallocationtaskUid: Long = 0
    var productOrderItemId: Long = 0
    var remarks: String? = null
    var allocationQuantity: BigDecimal? = null
    var refundQuantity: BigDecimal? = null
    var errorQuantity: BigDecimal? = null
    var errorQuantityUnitUid: Long = 0
    var errorAmount: BigDecimal? = null
    var stockPosition: String? = null
    var isWeighRefund: Int = 0
}
