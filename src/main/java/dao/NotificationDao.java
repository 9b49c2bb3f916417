/*
 * Stores synced messages (type 0) and notices (type 1) in one table with an isRead flag, and
 * counts the unread ones per type. The database is fetched once, when the shared instance is
 * built, and both save and countUnread use that object.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.dao.DatabaseProvider;
import cn.leapad.valririo.sync.entity.SyncNotification;

/** The store messages and notices synced from the server, with whether they were read. */
public class NotificationDao {
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_NOTICE = 1;
    private static NotificationDao instance;
    private final SQLiteDatabase db = DatabaseProvider.getDatabase();

    public static synchronized NotificationDao getInstance() {
        if (instance == null) {
            instance = new NotificationDao();
        }
        return instance;
    }

    public void createTable() {
        // isRead defaults to 0, so every newly inserted row counts as unread until something sets
        // the flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS syncNotification (uid INTEGER PRIMARY KEY, type INTEGER DEFAULT 0,"
                + " title TEXT, content TEXT, createdDatetime TEXT, isRead INTEGER DEFAULT 0)");
    }

    /** Stores a message or notice; one already stored keeps whether it was read. */
    public void save(SyncNotification item) {
        // isRead is left out of values, so the update below keeps whatever read flag the stored
        // row already has.
        ContentValues values = new ContentValues();
        values.put("uid", item.getUid());
        values.put("type", item.getType());
        values.put("title", item.getTitle());
        values.put("content", item.getContent());
        values.put("createdDatetime", item.getCreatedDatetime());
        // save updates first and inserts only when no row has this uid. Replacing the whole row
        // would bring isRead back to its default of 0.
        if (db.update("syncNotification", values, "uid=?", new String[]{String.valueOf(item.getUid())}) == 0) {
            db.insert("syncNotification", null, values);
        }
    }

    public int countUnread(int type) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM syncNotification WHERE type=? AND isRead=0", new String[]{String.valueOf(type)});
        try {
            // COUNT(*) yields one row; the 0 fallback covers a cursor that has none. For example,
            // type 1 with three unread notices returns 3.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
