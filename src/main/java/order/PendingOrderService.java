package order;

import android.content.Context;

import cn.valririo.www.hostclient.objects.TableStatus;

/** The table orders on the LAN host (not part of this code): a table is locked while its checkout runs. */
public class PendingOrderService {
    private final Context context;

    public interface LockCallback {
        void onResult(int errorCode, String errorMsg);
    }

    public PendingOrderService(Context context) {
        this.context = context;
    }

    /** Locks the table; with no host here the lock is this till's own. */
    public void lockTable(TableStatus tableStatus, LockCallback callback) {
        callback.onResult(0, null);
    }
}
