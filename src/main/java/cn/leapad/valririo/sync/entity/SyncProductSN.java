package cn.leapad.valririo.sync.entity;

/** A serial number of one unit of a product. */
public class SyncProductSN {
    private long productUid;
    private String sn;

    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
}
