package cn.valririo.www.mo;

import java.math.BigDecimal;

/** The server's answer after a case product is split: the product's new stock and buy price. */
public class SdkCaseProductResponse {
    private long productUid;
    private BigDecimal stock;
    private BigDecimal buyPrice;

    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public BigDecimal getStock() { return stock; }
    public void setStock(BigDecimal stock) { this.stock = stock; }
    public BigDecimal getBuyPrice() { return buyPrice; }
    public void setBuyPrice(BigDecimal buyPrice) { this.buyPrice = buyPrice; }
}
