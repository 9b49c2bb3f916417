/*
 * Holds a pass product's uid and description as a plain bean; uid reads 0 and description null
 * until their setters run.
 */
package cn.leapad.valririo.checkout.domain;

/**
 * A pass product (a card of prepaid uses).
 */
public class PassProduct {
    private long uid;
    private String description;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
