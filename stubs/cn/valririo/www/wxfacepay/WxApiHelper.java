package cn.valririo.www.wxfacepay;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Stands in for the WeChat face-pay device SDK (the face camera and its service on the
 * terminal), which is not here. A payer stands before the camera (presentFace: the face code
 * WeChat issues for that payer's face); asked to pay, the device reads the face and hands its
 * code to the caller from its own thread, or fails when no one is before it. The results the
 * checkout reports are kept as the device's last state.
 */
public class WxApiHelper {
    private static String face;
    private static String lastResult;

    /** A payer before the camera, whose face WeChat knows by this face code (null: no one). */
    public static synchronized void presentFace(String faceCode) {
        face = faceCode;
        lastResult = null;
    }

    public static void goWxFacePay(boolean pay, BigDecimal amount, SdkCustomerPayMethod method, String payType, WxFacePayCallBack callBack) {
        String read;
        synchronized (WxApiHelper.class) {
            read = face;
        }
        new Thread(() -> {
            if (read == null) {
                callBack.payFail("No face before the camera");
            } else {
                callBack.brushFaceSuccess(read, null);
            }
        }).start();
    }

    public static synchronized void updateWxpayfacePaySuccess() {
        lastResult = "success";
    }

    public static synchronized void updateWxpayfacePayError() {
        lastResult = "error";
    }

    /** What the checkout last told the device of its payment (success, error; null: nothing yet). */
    public static synchronized String getLastResult() {
        return lastResult;
    }
}
