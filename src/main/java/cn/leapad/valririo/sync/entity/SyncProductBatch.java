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
}
