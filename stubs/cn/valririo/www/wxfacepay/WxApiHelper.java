package cn.valririo.www.wxfacepay;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Stands in for the WeChat face-pay device SDK (the face camera and its service on the
 * terminal), which is not here: no device answers, so a face payment fails at once and says so;
 * the results the checkout reports are kept as the device's last state.
 */
public class WxApiHelper {
    private static String lastResult;

    public static void goWxFacePay(boolean pay, BigDecimal amount, SdkCustomerPayMethod method, String payType, WxFacePayCallBack callBack) {
        callBack.payFail("No face-pay device");
    }

    public static void updateWxpayfacePaySuccess() {
        lastResult = "success";
    }

    public static void updateWxpayfacePayError() {
        lastResult = "error";
    }
}
