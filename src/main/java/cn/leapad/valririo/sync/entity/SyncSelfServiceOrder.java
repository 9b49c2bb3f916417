/*
 * Holds one order's uid, order number and state as plain fields with getters and setters, usable
 * with standard Java serialization; nothing is checked on set.
 */
package cn.leapad.valririo.sync.entity;

import java.io.Serializable;

/** A self-service order that the store has not handled yet. */
public class SyncSelfServiceOrder implements Serializable {
    private long uid;
    private String orderNo;
    /**
     * An int, so an order whose state was never set reads 0.
     */
    private int state;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
