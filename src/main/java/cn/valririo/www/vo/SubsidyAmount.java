/*
 * A plain holder for an amount tied to a ticket by ticketUid, with its own uid. The amount is a
 * BigDecimal that stays null until set.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
public class SubsidyAmount {
    private long uid;
    private long ticketUid;
    private BigDecimal amount;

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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
