/*
 * Holds one package line of an order as mutable properties and can turn it into a ticket line. The
 * conversion copies the product uid, name, quantity, prices, discounts, totals and package uid
 * onto a new SdkTicketAddItem. It does not carry over the order number, state, refund, point or
 * comment properties.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

/** One package (set meal) line of a web order. */
class SdkProductOrderPackage {
    var userId = 0
    var productOrderId = 0
    var orderNo: String = ""
    var productUid = 0L
    var productName: String? = null
    /**
     * productQuantity and productTotalAmount start at BigDecimal.ZERO and are non-null, unlike the
     * nullable prices, so the ticket line gets a number for both.
     */
    var productQuantity: BigDecimal = BigDecimal.ZERO
    var eShopSellPrice: BigDecimal? = null
    var productBuyPrice: BigDecimal? = null
    var productSellPrice: BigDecimal? = null
    var productTotalProfit: BigDecimal? = null
    var productTotalAmount: BigDecimal = BigDecimal.ZERO
    var productDiscount: BigDecimal? = null
    var isCustomerDiscount = 0
    var customerDiscount: BigDecimal? = null
    var customerPrice: BigDecimal? = null
    var isCustomerPoint = false
    var usedPoint: BigDecimal? = null
    var discountTypes: String? = null
    var packageUserId = 0
    var packageUid = 0L
    var packageOptionName: String? = null
    var state = 0
    var refundQuantity: BigDecimal? = null
    var refundState = 0
    var comment: String? = null

    /** The package as a line of the ticket uploaded for its order. */
    fun SdkProductOrderPackage2SdkTicketAddItem(): SdkTicketAddItem = SdkTicketAddItem().also {
        it.productUid = productUid
        it.name = productName
        it.quantity = productQuantity
        it.buyPrice = productBuyPrice
        it.sellPrice = productSellPrice
        it.customerPrice = customerPrice
        it.customerDiscount = customerDiscount
        it.discount = productDiscount
        it.isCustomerDiscount = isCustomerDiscount
        it.totalAmount = productTotalAmount
        it.totalProfit = productTotalProfit
        // Sent as text: a packageUid of 12 becomes "12", and an unset one becomes "0", not null.
        it.packageUid = packageUid.toString()
    }
}
