/*
 * Records terminal payment attempts as rows of unionPayResult and reads them back newest first.
 * Every method is static. query and insertResult each run createTable first, so the table exists
 * before any read or write, and IF NOT EXISTS makes the repeated calls harmless.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.UnionPayResult;

/** The terminal payment attempts (unionPayResult table), newest first per ticket and type. */
public class UnionPayResultDao {

    private static void createTable() {
        DatabaseProvider.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS unionPayResult (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, ticketUid INTEGER, type TEXT, data TEXT, paymentConfig TEXT, datetime TEXT, payRes TEXT)");
    }

    public static List<UnionPayResult> queryByResult(UnionPayResult result) {
        // Finds the attempts for the same ticket and payment type as the given result, matching by
        // value. String.valueOf turns a null type into the text "null".
        return query("ticketUid=? AND type=?", new String[]{String.valueOf(result.ticketUid), String.valueOf(result.type)});
    }

    /** The attempts that match, newest first. */
    public static List<UnionPayResult> query(String selection, String[] selectionArgs) {
        createTable();
        List<UnionPayResult> results = new ArrayList<>();
        // id DESC puts the most recently inserted attempt first; the try-with-resources closes the
        // cursor.
        try (Cursor cursor = DatabaseProvider.getDatabase().query("unionPayResult", new String[]{"userId", "ticketUid", "type", "data", "paymentConfig", "datetime", "payRes"},
                selection, selectionArgs, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                UnionPayResult row = new UnionPayResult();
                row.userId = cursor.getLong(0);
                row.ticketUid = cursor.getLong(1);
                row.type = cursor.getString(2);
                row.data = cursor.getString(3);
                row.paymentConfig = cursor.getString(4);
                row.datetime = cursor.getString(5);
                row.payRes = cursor.getString(6);
                results.add(row);
            }
        }
        return results;
    }

    /**
     * Stores all seven fields of the attempt as a new row, so repeated attempts for one ticket
     * each keep their own row.
     */
    public static void insertResult(UnionPayResult result) {
        createTable();
        ContentValues values = new ContentValues();
        values.put("userId", result.userId);
        values.put("ticketUid", result.ticketUid);
        values.put("type", result.type);
        values.put("data", result.data);
        values.put("paymentConfig", result.paymentConfig);
        values.put("datetime", result.datetime);
        values.put("payRes", result.payRes);
        DatabaseProvider.getDatabase().insert("unionPayResult", null, values);
    }
}
