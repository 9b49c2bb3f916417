package cn.valririo.www.otto;

import cn.valririo.www.hostclient.communication.entity.NotifyInformation;

/** A notification of the table host about pending (table) orders, posted on the bus. */
public class PendingOrderNotifyEvent {
    private NotifyInformation notifyInformation;

    public NotifyInformation getNotifyInformation() {
        return notifyInformation;
    }

    public void setNotifyInformation(NotifyInformation notifyInformation) {
        this.notifyInformation = notifyInformation;
    }
}
