/*
 * A supplier whose uid is fixed by its only constructor and whose name may be set afterwards.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** A supplier of products. */
public class SdkSupplier implements Serializable {
    private long uid;

    public SdkSupplier(long uid) {
        this.uid = uid;
    }

    public long getUid() { return uid; }

    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
