package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.communication.common.NotifyType;

/** A notification from the table host: its type, the action it answers, and how it went (code 0: done; else msg). */
public class NotifyInformation {
    private NotifyType notifyType;
    private ActionRequestCallbackData callbackData;
    private int code;
    private String msg;

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public ActionRequestCallbackData getCallbackData() {
        return callbackData;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
