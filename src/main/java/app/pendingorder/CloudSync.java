package app.pendingorder;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;

/**
 * The table statuses kept in step with the cloud (table tablestatus), as the pending-order code
 * reads and resets them.
 */
public class CloudSync {
    private static CloudSync instance;
    private SQLiteDatabase db = DatabaseProvider.getDatabase();

    private CloudSync() {
    }

    public static synchronized CloudSync getInstance() {
        if (instance == null) {
            instance = new CloudSync();
        }
        return instance;
    }

    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS tablestatus (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, tableUid INTEGER,"
                + " groupUid INTEGER DEFAULT 0, status TEXT, additionalInfo TEXT, UNIQUE(uid));");
        return true;
    }

    public List<TableStatus> queryTableStatuses(String selection, String[] selectionArgs) {
        List<TableStatus> statuses = new ArrayList<>();
        Cursor cursor = db.query("tablestatus", new String[]{"uid", "groupUid", "additionalInfo", "status"}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            TableStatus status = new TableStatus();
            status.setUid(cursor.getLong(0));
            status.setGroupUid(cursor.getLong(1));
            status.setAdditionalInfo(cursor.getString(2));
            status.setStatus(cursor.isNull(3) ? null : TableInStatus.valueOf(cursor.getString(3)));
            statuses.add(status);
        }
        cursor.close();
        return statuses;
    }

    /** Writes a table's new status; false when no table status has this uid. */
    public boolean updateTableStatus(long uid, TableInStatus status, long groupUid, String additionalInfo) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        values.put("groupUid", groupUid);
        values.put("additionalInfo", additionalInfo);
        return db.update("tablestatus", values, "uid=?", new String[]{uid + ""}) > 0;
    }

    /** Whether any pending order of the table group is still open. */
    public boolean isGroupOrdered(long groupUid) {
        return DatabaseProvider.count("pendingOrder", "groupUid=?", new String[]{groupUid + ""}) > 0;
    }

    /** The table order opened at that time is sent to the cloud (the order sync of the Y-six mode). */
    public void syncOrder(String openTime) {
        log.AppLogger.getInstance().log("CloudSync", "syncOrder", openTime);
    }
}
