package cn.valririo.www.vo;

/** A terminal payment attempt: the ticket, the terminal's client type, what was sent and answered, when. */
public class UnionPayResult {
    public long userId;
    public long ticketUid;
    public String type;
    public String data;
    public String paymentConfig;
    public String datetime;
    public String payRes;

    /** A payment of an earlier day: the terminal voids only the same day's, so it is refunded. */
    public boolean shouldRefund() {
        return datetime == null || !datetime.startsWith(cn.valririo.www.util.DateUtil2.getCurrentDateTime().substring(0, 10));
    }
}
