package cn.leapad.valririo.sync.entity;

/** A group of ticket tags; a required group needs one of its tags on every ticket. */
public class SyncUserTicketTagGroup {
    private long uid;
    private String name;
    private Integer isRequired = 0;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Integer isRequired) {
        this.isRequired = isRequired;
    }
}
