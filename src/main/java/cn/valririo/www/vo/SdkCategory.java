/*
 * Serializable category node with a uid, a name and a parentUid that links it into a tree. Because
 * parentUid is a primitive long, an unset parent reads as 0, the same as a top-level category.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** A product category; parentUid is 0 for a top-level one. */
public class SdkCategory implements Serializable {
    private long uid;
    private long parentUid;
    private String name;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getParentUid() { return parentUid; }
    public void setParentUid(long parentUid) { this.parentUid = parentUid; }
}
