package cn.valririo.www.mo;

/** A payment made through a third-party pay app or terminal: its pay code and name, and the terminal's serial number. */
public class SdkThirdPartyPayment implements java.io.Serializable {
    private int payCode;
    private String payName;
    private String sn;

    public int getPayCode() {
        return payCode;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
