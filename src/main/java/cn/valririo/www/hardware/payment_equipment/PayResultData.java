/*
 * Plain holder of a payment's outcome, with a getter and setter per field. It is Serializable, so
 * it can travel whole, for example in a Bundle. Serializing succeeds only if the list and its
 * payments are serializable too.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** What a pay terminal or pay app hands back: 0 paid, its message, the payments it made. */
public class PayResultData implements java.io.Serializable {
    /**
     * An int defaults to 0, so an object whose code was never set reads as 0.
     */
    private int resultCode;
    private String errorMsg;
    private List<SdkThirdPartyPayment> sdkThirdPartyPayments;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<SdkThirdPartyPayment> getSdkThirdPartyPayments() {
        return sdkThirdPartyPayments;
    }

    public void setSdkThirdPartyPayments(List<SdkThirdPartyPayment> sdkThirdPartyPayments) {
        this.sdkThirdPartyPayments = sdkThirdPartyPayments;
    }
}
