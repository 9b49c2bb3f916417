package cn.valririo.www.vo;

public class SdkCustomerPayMethod {
    private Integer code;
    private int displayNameId;
    private String showName;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public int getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(int displayNameId) {
        this.displayNameId = displayNameId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    private String name;
    /** Whether and where the method is offered (1: offered; 0, 3 and 5 stay off a handover's own lines). */
    private int enable = 1;
    /** The pay channel the method goes through (e.g. "AllinPayScan"). */
    private String apiName;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the method prints and shows under. */
    public String getDisplayName() {
        return showName != null ? showName : name;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    private boolean isChannel(String channel) {
        return channel.equalsIgnoreCase(apiName);
    }

    public boolean isAllinPayScan() {
        return isChannel("AllinPayScan");
    }

    public boolean isUmpPayScan() {
        return isChannel("UmpPayScan");
    }

    public boolean isSxfPayScan() {
        return isChannel("SxfPayScan");
    }

    public boolean isLklPayScan() {
        return isChannel("LklPayScan");
    }

    public boolean isOCBCSale() {
        return isChannel("OCBCSale");
    }

    public boolean isOCBCScan() {
        return isChannel("OCBCScan");
    }

    public boolean isHuiFuPayScan() {
        return isChannel("HuiFuPayScan");
    }

    public boolean isFuiouScan() {
        return isChannel("FuiouScan");
    }
}
