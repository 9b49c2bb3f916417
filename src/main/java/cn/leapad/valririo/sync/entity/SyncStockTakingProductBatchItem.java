/*
 * Holds one batch's counted stock as four plain fields with getters and setters;
 * SyncStockTakingItem keeps a list of these.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * The counted stock of one batch of a product in a stock taking.
 */
public class SyncStockTakingProductBatchItem {
    private long productUid;
    private String productBatchNo;
    private BigDecimal newStock;
    /**
     * newStock and takingStockUnitUid are object types and null until set; productUid reads 0.
     */
    private Long takingStockUnitUid;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBatchNo() {
        return productBatchNo;
    }

    public void setProductBatchNo(String productBatchNo) {
        this.productBatchNo = productBatchNo;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
