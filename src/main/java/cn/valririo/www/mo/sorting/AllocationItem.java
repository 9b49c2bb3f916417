/*
 * Carries two allocation amounts as BigDecimal, a main quantity and an auxiliary quantity; both
 * start null, and the setters store whatever is passed, including null.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;

public class AllocationItem {
    private BigDecimal allocationQuantity;
    /**
     * Independent of allocationQuantity; nothing here derives one from the other.
     */
    private BigDecimal allocationAuxiliaryQuantity;

    public BigDecimal getAllocationQuantity() {
        return allocationQuantity;
    }

    public void setAllocationQuantity(BigDecimal allocationQuantity) {
        this.allocationQuantity = allocationQuantity;
    }

    public BigDecimal getAllocationAuxiliaryQuantity() {
        return allocationAuxiliaryQuantity;
    }

    public void setAllocationAuxiliaryQuantity(BigDecimal allocationAuxiliaryQuantity) {
        this.allocationAuxiliaryQuantity = allocationAuxiliaryQuantity;
    }
}
