/*
 * Records a coupon created for a ticket: its uid, the ticket's uid, the coupon code and an int
 * send state, each 0 or null until set.
 */
package cn.valririo.www.mo;

public class SdkCreateCoupon {
    /**
     * An int code, 0 until set.
     */
    private int sendState;

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
    private long uid;
    private long ticketUid;
    private String code;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
