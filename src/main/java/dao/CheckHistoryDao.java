/*
 * Records, for each category, when its stock check was done and what state it reached. The table
 * is keyed by categoryUid, so a category has at most one row, and save updates that row or inserts
 * it.
 */
package dao;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.dao.DatabaseProvider;
import cn.valririo.www.mo.SdkProductCheckHistory;

/** How far the stock check of each category got (one row per category). */
public class CheckHistoryDao {
    private static CheckHistoryDao instance;

    public static synchronized CheckHistoryDao getInstance() {
        if (instance == null) {
            instance = new CheckHistoryDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public void createTable() {
        // A row inserted without a state gets state 0.
        db().execSQL("CREATE TABLE IF NOT EXISTS checkHistory (categoryUid INTEGER PRIMARY KEY, datetime TEXT, state INTEGER DEFAULT 0)");
    }

    public void save(SdkProductCheckHistory history) {
        ContentValues values = new ContentValues();
        values.put("categoryUid", history.getCategoryUid());
        values.put("datetime", history.getDatetime());
        values.put("state", history.getState());
        // update returns how many rows it changed. 0 means the category has no row yet, so the
        // insert follows; otherwise the existing row is overwritten in place.
        if (db().update("checkHistory", values, "categoryUid=?", new String[]{String.valueOf(history.getCategoryUid())}) == 0) {
            db().insert("checkHistory", null, values);
        }
    }
}
