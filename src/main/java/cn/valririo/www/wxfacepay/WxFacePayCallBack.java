package cn.valririo.www.wxfacepay;

import java.util.HashMap;

/** What WeChat face pay tells: the device needs activating, a face was read, the payment failed or went through. */
public interface WxFacePayCallBack {
    void goActivateDevice(HashMap<String, Object> params);

    void brushFaceSuccess(String faceCode, String extInfo);

    void payFail(String msg);

    void paySuccess(String totalAmount, String paymethod, String facePayRemark, String externalOrderNo);
}
