package cn.valririo.www.vo;

/** A group of product tags. */
public class SdkProductTagGroup {
    private long uid;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
}
