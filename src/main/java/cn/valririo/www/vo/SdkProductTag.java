/*
 * A tag record whose five fields are set only by its constructor. There are no setters, and the
 * getters expose only uid, name and groupUid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** A product tag, in a tag group. */
public class SdkProductTag implements Serializable {
    private int userId;
    private long uid;
    private String name;
    private int orderIndex;
    private long groupUid;

    public SdkProductTag(int userId, long uid, String name, int orderIndex, long groupUid) {
        this.userId = userId;
        this.uid = uid;
        this.name = name;
        this.orderIndex = orderIndex;
        this.groupUid = groupUid;
    }

    public long getUid() { return uid; }
    public String getName() { return name; }
    public long getGroupUid() { return groupUid; }
}
