/*
 * Works out the unit price, line subtotal and total shown for discard items. The unit price uses
 * the buy price or the sell price depending on the discard price type. It returns null for the buy
 * price when hasShowBuyPriceAuth is false, and it converts the price from the item's unit through
 * the product's base unit. Subtotals and the total build on that unit price, so one null price
 * makes them null too.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

internal object DiscardPriceDisplayCalculator {
    const val HIDDEN_PRICE_MASK = "***"

    fun resolveDisplayUnitPrice(item: DiscardItem, hasShowBuyPriceAuth: Boolean): BigDecimal? {
        val itemProduct = item.product
        val sdkProduct = itemProduct?.sdkProduct

        val itemDiscardPriceType = item.discardPriceType
        // This follows the same rule as resolveDiscardPriceType. When the product is missing, the
        // type defaults to 1 (sell price).
        val discardPriceType = if (itemDiscardPriceType == 0 || itemDiscardPriceType == 1) {
            itemDiscardPriceType
        } else {
            sdkProduct?.discardPriceType ?: 1
        }
        val rawPrice = if (discardPriceType == 0) {
            if (hasShowBuyPriceAuth) item.buyPrice else null
        } else {
            item.sellPrice
        } ?: return null

        // 明细带有单位时，按基本单位换算价格
        val itemUnitUid = item.productUnitUid
        // A unit uid of 0, a missing product or a missing base unit skips conversion and returns
        // the raw price.
        if (itemUnitUid != 0L && sdkProduct != null) {
            val baseUnit = sdkProduct.baseUnit?.syncProductUnit
            if (baseUnit != null) {
                return sdkProduct.getConvertUnitBuyPrice(baseUnit.uid, itemUnitUid, rawPrice)
            }
        }

        return rawPrice
    }

    fun resolveDisplaySubtotal(item: DiscardItem, hasShowBuyPriceAuth: Boolean): BigDecimal? {
        val unitPrice = resolveDisplayUnitPrice(item, hasShowBuyPriceAuth) ?: return null
        // Quantity 2 at a unit price of 3.50 gives 7.00.
        return item.quantity.multiply(unitPrice)
    }

    fun resolveDisplayTotalAmount(items: List<DiscardItem>, hasShowBuyPriceAuth: Boolean): BigDecimal? {
        var total = BigDecimal.ZERO
        for (item in items) {
            // One hidden or missing price makes the whole total null instead of leaving out that
            // line; an empty list gives zero.
            val subtotal = resolveDisplaySubtotal(item, hasShowBuyPriceAuth) ?: return null
            total = total.add(subtotal)
        }
        return total
    }

    /**
     * 明细的 discardPriceType 为 0/1 时直接使用，否则回退商品的 discardPriceType（1=售价，0=进价）
     */
    fun resolveDiscardPriceType(itemDiscardPriceType: Int, fallbackProductDiscardPriceType: Int): Int {
        return if (itemDiscardPriceType == 0 || itemDiscardPriceType == 1) {
            itemDiscardPriceType
        } else {
            fallbackProductDiscardPriceType
        }
    }
}
