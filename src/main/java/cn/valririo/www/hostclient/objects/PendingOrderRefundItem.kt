/*
 * A Kotlin class of mutable properties for one refunded order line: ids, product text, prices and
 * combo-group values, with no methods of its own.
 */
package cn.valririo.www.hostclient.objects

import cn.valririo.www.vo.SdkProductAttribute
import java.math.BigDecimal

class PendingOrderRefundItem {
    /**
     * Ids default to 0, text, money and the attribute list to null, and weighing to false, so an
     * unfilled property shows only as its default.
     */
    var userId: Int = 0
    var uid: Long = 0
    var pendingOrderUid: Long = 0
    var pendingOrderItemUid: Long = 0
    var productUid: Long = 0
    var cashierUid: Long = 0
    var promotionComboGroupUid: Long = 0
    var promotionComboGroupRuleUid: Long = 0
    var productName: String? = null
    var refundTime: String? = null
    var createdDateTime: String? = null
    var updatedDateTime: String? = null
    var updatedBy: String? = null
    var barcode: String? = null
    var remark: String? = null
    var promotionComboGroupBatchNo: String? = null
    var promotionComboGroupName: String? = null
    var refundQuantity: BigDecimal? = null
    var buyPrice: BigDecimal? = null
    var systemPrice: BigDecimal? = null
    var sellPrice: BigDecimal? = null
    var customerPrice: BigDecimal? = null
    var promotionComboGroupSystemPrice: BigDecimal? = null
    var promotionComboGroupSellPrice: BigDecimal? = null
    var promotionComboGroupQuantity: BigDecimal? = null
    var productAttributes: List<SdkProductAttribute>? = null
    var weighing: Boolean = false
}
