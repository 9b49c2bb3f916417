/*
 * Stores a ticket's extension as JSON text in ticketext and reads it back. insertTicketExt writes
 * the ticket uid and the text, and getTicketExt parses the text with Gson into a TicketExt.
 */
package app.dao;

import android.content.ContentValues;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.JsonUtils;

/** Extra data of a ticket (table ticketext), one row per ticket. */
public class TicketExtDao extends BaseDao {
    private static TicketExtDao instance;

    private TicketExtDao() {
        tableName = "ticketext";
    }

    public static synchronized TicketExtDao getInstance() {
        if (instance == null) {
            instance = new TicketExtDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS ticketext (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER, extInfo TEXT);");
        return true;
    }

    /** Keeps the ticket's extension (its e-invoice...). */
    public long insertTicketExt(TicketExt ext) {
        ContentValues values = new ContentValues();
        values.put("ticketUid", ext.getTicketUid());
        values.put("extInfo", ext.getExtInfo());
        // Always adds a row; an earlier row for the same ticket is neither replaced nor removed.
        return database.insert(tableName, null, values);
    }

    public TicketExt getTicketExt(long ticketUid) {
        ArrayList<TicketExt> exts = queryExts("ticketUid=?", new String[]{ticketUid + ""});
        // Rows come in id order, so when the ticket has several rows the oldest one is returned.
        // No rows gives null.
        return exts.isEmpty() ? null : exts.get(0);
    }

    private ArrayList<TicketExt> queryExts(String selection, String[] selectionArgs) {
        ArrayList<TicketExt> list = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"ticketUid", "extInfo"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            // The extension's fields (its e-invoice...) are kept as its extInfo.
            TicketExt ext = cursor.getString(1) == null ? new TicketExt() : JsonUtils.getGson().fromJson(cursor.getString(1), TicketExt.class);
            // ticketUid and extInfo are set from their columns after parsing, so they override
            // whatever the JSON held for those fields.
            ext.setTicketUid(cursor.getLong(0));
            ext.setExtInfo(cursor.getString(1));
            list.add(ext);
        }
        cursor.close();
        return list;
    }
}
