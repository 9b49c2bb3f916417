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
}
