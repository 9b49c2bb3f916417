/*
 * Plain holder for one line of a price schedule: the product's name and barcode, the sell price
 * before the change, the preset price and when it takes effect. It carries no product uid, so the
 * product is identified here only by name and barcode.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/** One product's price change in a price schedule. */
public class ProductPriceScheduleDetailVo {
    private String productName;
    private String productBarcode;
    private BigDecimal oldSellPrice;
    private BigDecimal presetPrice;
    /**
     * executionTime is a String; nothing here parses or checks its format.
     */
    private String executionTime;

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductBarcode() { return productBarcode; }
    public void setProductBarcode(String productBarcode) { this.productBarcode = productBarcode; }
    public BigDecimal getOldSellPrice() { return oldSellPrice; }
    public void setOldSellPrice(BigDecimal oldSellPrice) { this.oldSellPrice = oldSellPrice; }
    public BigDecimal getPresetPrice() { return presetPrice; }
    public void setPresetPrice(BigDecimal presetPrice) { this.presetPrice = presetPrice; }
    public String getExecutionTime() { return executionTime; }
    public void setExecutionTime(String executionTime) { this.executionTime = executionTime; }
}
