/*
 * Links one product to a pass product through their uids and records how many uses it grants, plus
 * creation and update times, with only getters and setters.
 */
package cn.leapad.valririo.sync.entity;

import java.util.Date;

/** One product that a pass product (prepaid service pass) covers, with its number of uses. */
public class SyncPassProductItem {
    private long uid;
    private int userId;
    /**
     * An int, so an item never given a count reads 0 uses; nothing here rejects negative values.
     */
    private int times;
    private long passProductUid;
    private long productUid;
    private Date createdDatetime;
    private Date updatedDatetime;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getTimes() { return times; }
    public void setTimes(int times) { this.times = times; }
    public long getPassProductUid() { return passProductUid; }
    public void setPassProductUid(long passProductUid) { this.passProductUid = passProductUid; }
    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    /**
     * The Date getters and setters pass the same object in and out without copying, so changing a
     * returned Date changes this item too.
     */
    public Date getCreatedDatetime() { return createdDatetime; }
    public void setCreatedDatetime(Date createdDatetime) { this.createdDatetime = createdDatetime; }
    public Date getUpdatedDatetime() { return updatedDatetime; }
    public void setUpdatedDatetime(Date updatedDatetime) { this.updatedDatetime = updatedDatetime; }
}
