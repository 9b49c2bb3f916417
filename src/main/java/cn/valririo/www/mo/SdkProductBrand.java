package cn.valririo.www.mo;

/** A brand the store's products are of. */
public class SdkProductBrand {
    private long uid;
    private String name;

    public SdkProductBrand(long uid, String name) {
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
