package cn.valririo.www.vo;

import java.math.BigDecimal;

/** What a category sold in the summary's time: quantity and amount. */
public class CategorySaleSummary {
    private SdkCategory sdkCategory;
    private BigDecimal quantity;
    private BigDecimal totalAmount;

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
