/*
 * Holds extra data for one ticket, keyed by the ticket's uid: a free-form extInfo string plus a
 * set of Taiwan e-invoice fields. Every field is a plain get/set pair with no checks or
 * conversion. The string fields start null and the int and long fields start at 0 until a setter
 * runs.
 */
package cn.valririo.www.mo;

public class TicketExt {
    /**
     * Uid of the ticket these extras belong to; as a primitive long, an unset value reads 0 rather
     * than null.
     */
    private long ticketUid;
    /**
     * Free-form text stored as given; nothing here parses it or checks its format.
     */
    private String extInfo;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /** The Taiwan e-invoice of the ticket: number, its place in the booked list, period, time, check numbers, buyer, and whether it reached the platform (1). */
    private String twInvoiceNo;
    /**
     * Primitive int, so a record never given a place in the list reads 0.
     */
    private int twInvoiceSequenceNumber;
    private String twInvoicePeriod;
    private String twInvoiceDatetime;
    private String twInvoiceRandomNumber;
    private String twInvoiceEncryptData;
    private String twInvoiceBuyer;
    /**
     * Kept as an int rather than a boolean: per the note above only 1 counts as uploaded, and the
     * default 0 reads as not uploaded.
     */
    private int isTwInvoiceUploadSuccess;

    public String getTwInvoiceNo() {
        return twInvoiceNo;
    }

    public void setTwInvoiceNo(String twInvoiceNo) {
        this.twInvoiceNo = twInvoiceNo;
    }

    public int getTwInvoiceSequenceNumber() {
        return twInvoiceSequenceNumber;
    }

    public void setTwInvoiceSequenceNumber(int twInvoiceSequenceNumber) {
        this.twInvoiceSequenceNumber = twInvoiceSequenceNumber;
    }

    public String getTwInvoicePeriod() {
        return twInvoicePeriod;
    }

    public void setTwInvoicePeriod(String twInvoicePeriod) {
        this.twInvoicePeriod = twInvoicePeriod;
    }

    public String getTwInvoiceDatetime() {
        return twInvoiceDatetime;
    }

    public void setTwInvoiceDatetime(String twInvoiceDatetime) {
        this.twInvoiceDatetime = twInvoiceDatetime;
    }

    public String getTwInvoiceRandomNumber() {
        return twInvoiceRandomNumber;
    }

    public void setTwInvoiceRandomNumber(String twInvoiceRandomNumber) {
        this.twInvoiceRandomNumber = twInvoiceRandomNumber;
    }

    public String getTwInvoiceEncryptData() {
        return twInvoiceEncryptData;
    }

    public void setTwInvoiceEncryptData(String twInvoiceEncryptData) {
        this.twInvoiceEncryptData = twInvoiceEncryptData;
    }

    public String getTwInvoiceBuyer() {
        return twInvoiceBuyer;
    }

    public void setTwInvoiceBuyer(String twInvoiceBuyer) {
        this.twInvoiceBuyer = twInvoiceBuyer;
    }

    /**
     * Returns the raw int despite the is prefix, so callers test it with == 1 instead of using it
     * directly as a condition.
     */
    public int isTwInvoiceUploadSuccess() {
        return isTwInvoiceUploadSuccess;
    }

    public void setTwInvoiceUploadSuccess(int isTwInvoiceUploadSuccess) {
        this.isTwInvoiceUploadSuccess = isTwInvoiceUploadSuccess;
    }
}
