package cn.valririo.www.vo;

/** A printer of the store's own: its uid and the name slips for it print under. */
public class SdkUserPrinter {
    private long uid;
    private String name;

    public SdkUserPrinter(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
