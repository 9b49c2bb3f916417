package cn.leapad.valririo.sync.entity;

import java.io.Serializable;

/** A package of tags offered with a product (e.g. "Sugar": none / half / full). */
public class SyncProductAttributePackage implements Serializable {
    private long uid;
    private String packageName;
    /** Above 2: at least one of its tags must be chosen. */
    private int packageType;
    /** 1: the line's discount applies to its tags' prices too. */
    private Integer enjoyDiscount;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public int getPackageType() { return packageType; }
    public void setPackageType(int packageType) { this.packageType = packageType; }
    public Integer getEnjoyDiscount() { return enjoyDiscount; }
    public void setEnjoyDiscount(Integer enjoyDiscount) { this.enjoyDiscount = enjoyDiscount; }
}
