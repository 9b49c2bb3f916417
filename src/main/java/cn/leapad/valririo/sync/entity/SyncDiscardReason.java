package cn.leapad.valririo.sync.entity;

import java.io.Serializable;

/** A reason the store gives for discarding goods. */
public class SyncDiscardReason implements Serializable {
    private long uid;
    private String detail;

    public long getUid() { return uid; }
    public String getDetail() { return detail; }
}
