/*
 * Price kinds with Chinese labels; the adapter compares their ordinals.
 */
package app.outbound

enum class PriceType(public val aliasName: String) {
    LAST_BUY_PRICE("上次进货价"),
    PURCHASE_PRICE("商品进货价"),
    SELL_PRICE("商品销售价"),
    WHOLESALE_PRICE("商品批发价")
}
