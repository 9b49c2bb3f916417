/*
 * Serializable bean holding two strings plus a BigDecimal quantity and price, each stored as
 * given. No line total is computed here, so callers multiply quantity by price themselves.
 */
package cn.valririo.www.mo;

/** A sale line as an online pay request lists it. */
public class AliPayProductItem implements java.io.Serializable {
    private String goodsId;
    private String goodsName;
    /**
     * BigDecimal lets quantity hold fractions such as 0.5 without rounding.
     */
    private java.math.BigDecimal quantity;
    private java.math.BigDecimal price;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public java.math.BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(java.math.BigDecimal quantity) {
        this.quantity = quantity;
    }

    public java.math.BigDecimal getPrice() {
        return price;
    }

    public void setPrice(java.math.BigDecimal price) {
        this.price = price;
    }
}
