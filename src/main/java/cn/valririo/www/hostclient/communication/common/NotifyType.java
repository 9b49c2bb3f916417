package cn.valririo.www.hostclient.communication.common;

/** What a notification from the table host is: the answer to an action a till asked for. */
public enum NotifyType {
    NOTIFY_ACTION
}
