package cn.valririo.www.vo;

/** A pay method paid through a terminal the till drives (AllInHK): its pay code, the terminal's client type and its settings (JSON). */
public class ThirdPartyDrivePayConfig {
    private int code;
    private String clienttype;
    private String payConfig;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getClienttype() {
        return clienttype;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public String getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(String payConfig) {
        this.payConfig = payConfig;
    }
}
