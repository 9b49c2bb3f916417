/*
 * Serializable record of one price change made while selling, keyed by product uid and carrying
 * the barcode, the old price and the new one. The prices are BigDecimals left null until set, and
 * nothing here checks that they differ or computes the change between them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** A price change of a product made while selling: old and new price. */
public class SdkCurrentPrice implements Serializable {
    private long productUid;
    private String productBarcode;
    private BigDecimal oldPrice;
    private BigDecimal currentPrice;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(BigDecimal oldPrice) {
        this.oldPrice = oldPrice;
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }
}
