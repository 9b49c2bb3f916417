package cn.valririo.www.mo;

import java.math.BigDecimal;

/** A stock adjustment a check made to a product (its quantity, in its unit). */
public class ProductSellAdjust {
    private BigDecimal adjustQty;
    private String productUnitName;

    public BigDecimal getAdjustQty() { return adjustQty; }
    public void setAdjustQty(BigDecimal adjustQty) { this.adjustQty = adjustQty; }
    public String getProductUnitName() { return productUnitName; }
    public void setProductUnitName(String productUnitName) { this.productUnitName = productUnitName; }
}
