package cn.leapad.valririo.sync.entity;

import java.io.Serializable;

/** A stall (area) of the store that products are kept and counted in. */
public class SyncProductAreaRule implements Serializable {
    private long uid;
    private String areaName;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
}
