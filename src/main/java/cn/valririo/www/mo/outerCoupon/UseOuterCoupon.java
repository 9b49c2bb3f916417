/*
 * Holds one record linking an outside coupon code to a ticket: its own uid, the ticket uid, the
 * code and a state int, each behind a plain getter and setter.
 */
package cn.valririo.www.mo.outerCoupon;

/** An outside party's coupon used on a ticket (table outerCoupon): state 1 used, 2 cancelled. */
public class UseOuterCoupon {
    private long uid;
    private long ticketUid;
    private String code;
    /**
     * Primitive int, so an unset record reads 0, which is neither of the two states named above.
     */
    private int state;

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
