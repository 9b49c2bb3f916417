/*
 * Maps each unit's serial number to its product in a table keyed by the serial itself. save writes
 * or replaces the pair for a serial, and findBySn looks up one serial.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.dao.DatabaseProvider;
import cn.leapad.valririo.sync.entity.SyncProductSN;

/** The serial numbers of the units in stock, each naming its product. */
public class ProductSnTable {
    private static final String TABLE = "productsn";
    private static ProductSnTable instance;

    public static synchronized ProductSnTable getInstance() {
        if (instance == null) {
            instance = new ProductSnTable();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public void createTable() {
        // With sn as the primary key, each serial number has exactly one row.
        db().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (sn TEXT PRIMARY KEY, productUid INTEGER)");
    }

    public void save(SyncProductSN productSn) {
        ContentValues values = new ContentValues();
        values.put("sn", productSn.getSn());
        values.put("productUid", productSn.getProductUid());
        // Saving a serial that is already stored replaces its row, so only the latest productUid
        // for that serial is kept.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The unit with this serial number, or null. */
    public SyncProductSN findBySn(String sn) {
        Cursor cursor = db().query(TABLE, new String[]{"sn", "productUid"}, "sn=?", new String[]{sn}, null, null, null);
        try {
            // A false moveToFirst means no unit has this serial. The finally block still closes
            // the cursor on this early return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            SyncProductSN productSn = new SyncProductSN();
            productSn.setSn(cursor.getString(0));
            productSn.setProductUid(cursor.getLong(1));
            return productSn;
        } finally {
            cursor.close();
        }
    }
}
