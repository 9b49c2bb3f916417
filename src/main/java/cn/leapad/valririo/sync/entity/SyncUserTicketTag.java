package cn.leapad.valririo.sync.entity;

/** A tag the store puts on tickets (e.g. "takeaway"), in a tag group. */
public class SyncUserTicketTag implements java.io.Serializable {
    private long uid;
    private long groupUid;
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
