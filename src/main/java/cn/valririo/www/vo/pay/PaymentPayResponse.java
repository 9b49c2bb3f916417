package cn.valririo.www.vo.pay;

/** What the online pay screen hands back: the payment's result, a remark, whether it was completed by hand and whether the local pre-order is dropped. */
public class PaymentPayResponse implements java.io.Serializable {
    private cn.valririo.www.vo.SdkOnlinePayResult sdkOnlinePayResult;
    private String remark;
    private boolean forceComplete;
    private boolean clearLocalPreOrder;

    public cn.valririo.www.vo.SdkOnlinePayResult getSdkOnlinePayResult() {
        return sdkOnlinePayResult;
    }

    public void setSdkOnlinePayResult(cn.valririo.www.vo.SdkOnlinePayResult sdkOnlinePayResult) {
        this.sdkOnlinePayResult = sdkOnlinePayResult;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isForceComplete() {
        return forceComplete;
    }

    public void setForceComplete(boolean forceComplete) {
        this.forceComplete = forceComplete;
    }

    public boolean getClearLocalPreOrder() {
        return clearLocalPreOrder;
    }

    public void setClearLocalPreOrder(boolean clearLocalPreOrder) {
        this.clearLocalPreOrder = clearLocalPreOrder;
    }
}
