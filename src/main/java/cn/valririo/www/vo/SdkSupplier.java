package cn.valririo.www.vo;

import java.io.Serializable;

/** A supplier of products. */
public class SdkSupplier implements Serializable {
    private long uid;

    public SdkSupplier(long uid) {
        this.uid = uid;
    }

    public long getUid() { return uid; }
}
