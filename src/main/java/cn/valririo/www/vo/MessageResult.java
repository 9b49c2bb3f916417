/*
 * Serializable holder for the SyncNotification list the server sent; the list is null until set,
 * and the setter keeps the caller's list itself, so later changes to it show here.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.sync.entity.SyncNotification;
import java.io.Serializable;
import java.util.List;

/** The store messages the server returned. */
public class MessageResult implements Serializable {
    private List<SyncNotification> syncNotifications;

    public List<SyncNotification> getSyncNotifications() {
        return syncNotifications;
    }

    public void setSyncNotifications(List<SyncNotification> syncNotifications) {
        this.syncNotifications = syncNotifications;
    }
}
