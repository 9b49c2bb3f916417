package cn.valririo.www.otto;

/** Shows or ends a loading step of the request with this tag; callBackCode tells the result. */
public class LoadingEvent {
    private String tag;
    private int status;
    private String msg;
    private int callBackCode;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    /** What the loading dialog's cashier chose (1 cancel, 3 retry, 5 complete by hand); who and which screen. */
    private int actionCode;
    private cn.valririo.www.vo.SdkCashier cashier;
    private android.content.ComponentName component;

    public LoadingEvent() {
    }

    /** The loading of tag ended with callBackCode; the cashier, message and screen it concerns. */
    public LoadingEvent(String tag, int callBackCode, cn.valririo.www.vo.SdkCashier cashier, String msg, android.content.ComponentName component) {
        this.tag = tag;
        this.callBackCode = callBackCode;
        this.msg = msg;
        this.cashier = cashier;
        this.component = component;
    }

    public cn.valririo.www.vo.SdkCashier getCashier() {
        return cashier;
    }

    public android.content.ComponentName getComponent() {
        return component;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
