package cn.valririo.www.mo.appointment;

/** A bakery kitchen order sent to one kitchen display (KDS) of the chain: its client number, store and content. */
public class KdsBakePrintInfo {
    private String kdsNo;
    private Long toUserId;
    private long uid;
    private String printContent;

    public String getKdsNo() { return kdsNo; }
    public void setKdsNo(String kdsNo) { this.kdsNo = kdsNo; }
    public Long getToUserId() { return toUserId; }
    public void setToUserId(Long toUserId) { this.toUserId = toUserId; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getPrintContent() { return printContent; }
    public void setPrintContent(String printContent) { this.printContent = printContent; }
}
