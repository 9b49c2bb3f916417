/*
 * Reads self-service orders from the selfServiceOrder table through a lazily created single
 * instance. That instance holds the database taken when it was built. createTable must run before
 * query, because query does not create the table itself.
 */
package db;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.dao.DatabaseProvider;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;

/** Self-service orders (customers ordering at the table) the store has received. */
public class SelfServiceOrderTable {
    private static SelfServiceOrderTable instance;
    /**
     * Taken once at construction, so the instance keeps this database object for its whole
     * lifetime.
     */
    private final SQLiteDatabase db = DatabaseProvider.getDatabase();

    public static synchronized SelfServiceOrderTable getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderTable();
        }
        return instance;
    }

    public void createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrder (uid INTEGER PRIMARY KEY, orderNo TEXT,"
                + " state INTEGER DEFAULT 0, restaurantTableName TEXT)");
    }

    public ArrayList<SyncSelfServiceOrder> query(String selection, String[] selectionArgs) {
        ArrayList<SyncSelfServiceOrder> orders = new ArrayList<>();
        // A null column list selects every column, so fields are looked up by name, and rows come
        // back in uid order. restaurantTableName is not copied onto the order.
        Cursor cursor = db.query("selfServiceOrder", null, selection, selectionArgs, null, null, "uid");
        try {
            while (cursor.moveToNext()) {
                SyncSelfServiceOrder order = new SyncSelfServiceOrder();
                order.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
                order.setOrderNo(cursor.getString(cursor.getColumnIndexOrThrow("orderNo")));
                order.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                orders.add(order);
            }
        } finally {
            cursor.close();
        }
        return orders;
    }
}
