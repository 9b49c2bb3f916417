/*
 * Records a product batch: the product's uid, batch number, stock left and production and expiry
 * dates, as plain fields with getters and setters.
 */
package cn.leapad.valririo.sync.entity;

/**
 * A batch of a product.
 */
public class SyncProductBatch implements java.io.Serializable {
    private long productUid;
    private String batchNo;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    /** Stock left in the batch. */
    private java.math.BigDecimal currentStock;
    /**
     * Both dates are java.util.Date objects stored and returned as given, not copied, so a caller
     * that changes one changes the batch's date; either may be null.
     */
    private java.util.Date productionDate;
    private java.util.Date expiryDate;

    /**
     * currentStock starts null, so arithmetic on it needs a check first.
     */
    public java.math.BigDecimal getCurrentStock() { return currentStock; }
    public void setCurrentStock(java.math.BigDecimal currentStock) { this.currentStock = currentStock; }
    public java.util.Date getProductionDate() { return productionDate; }
    public void setProductionDate(java.util.Date productionDate) { this.productionDate = productionDate; }
    public java.util.Date getExpiryDate() { return expiryDate; }
    public void setExpiryDate(java.util.Date expiryDate) { this.expiryDate = expiryDate; }
}
