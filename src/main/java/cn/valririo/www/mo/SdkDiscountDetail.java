/*
 * Describes one discount line: its type as text, the amount of this discount, and a separate total
 * amount; all start null and neither amount is computed from the other here.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkDiscountDetail {
    private String discountType;
    private BigDecimal discountAmount;
    /**
     * Set on its own, with no link to discountAmount.
     */
    private BigDecimal discountTotalAmount;

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }
}
