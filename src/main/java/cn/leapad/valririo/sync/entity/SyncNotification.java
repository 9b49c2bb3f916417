/*
 * Keeps one synced message's uid, type, title, content and creation time, with no logic beyond
 * getting and setting them.
 */
package cn.leapad.valririo.sync.entity;

import java.io.Serializable;

/** A store message (type 0) or notice (type 1) synced from the server. */
public class SyncNotification implements Serializable {
    private long uid;
    /**
     * type has a getter but no setter in this class, so code using it cannot change the value; a
     * new instance reads 0.
     */
    private int type;
    private String title;
    private String content;
    /**
     * Kept as a String, not a date, and no format is checked here.
     */
    private String createdDatetime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
