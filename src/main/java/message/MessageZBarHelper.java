package message;

import java.util.ArrayList;

import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import dao.NotificationDao;
import db.SelfServiceOrderTable;

/** Counts the store's unread messages (store notices, self-service orders) for the message badge. */
public class MessageZBarHelper {
    private static int orderMessages;
    private static int syncMessages;
    private static int notices;

    /** Self-service orders not handled yet. */
    public static void loadOrderMessages() {
        ArrayList<SyncSelfServiceOrder> orders = SelfServiceOrderTable.getInstance().query("state=?", new String[]{"0"});
        orderMessages = orders.size();
    }

    /** Store messages synced from the server and not read yet. */
    public static void loadSyncMessages() {
        syncMessages = NotificationDao.getInstance().countUnread(NotificationDao.TYPE_MESSAGE);
    }

    public static void loadNotices() {
        notices = NotificationDao.getInstance().countUnread(NotificationDao.TYPE_NOTICE);
    }

    public static int getUnreadCount() {
        return orderMessages + syncMessages + notices;
    }

    /** The counts by kind, into AppState.messageCounter. */
    public static void refreshCounts() {
        loadOrderMessages();
        loadSyncMessages();
        MessageCounter counter = AppState.messageCounter;
        counter.setmMsgSelfServiceOrderCount(orderMessages);
        counter.setMsgFlowSyncCount(syncMessages);
    }
}
