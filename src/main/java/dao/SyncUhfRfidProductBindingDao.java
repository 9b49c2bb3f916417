/*
 * Stores and reads RFID tag bindings of products in the uhfRfidProductBinding table, creating the
 * table before each read or write. Every read goes through one private query that maps COLUMNS by
 * position into SyncUhfRfidProductBinding objects. The public query orders by id, while
 * listRecommended picks one product's and user's status 1 tags. save replaces on conflict, so
 * saving an EPC already stored swaps out the earlier row.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;

/** The RFID tags bound to the pieces of products sent to the store (table uhfRfidProductBinding). */
public class SyncUhfRfidProductBindingDao {
    private static final String TABLE = "uhfRfidProductBinding";
    /**
     * The private query reads these by index 0 to 7, so adding or moving a name here means
     * changing those reads too.
     */
    private static final String[] COLUMNS = {"productUid", "userId", "rfidCardEpc", "rfidCardStatus", "periodDate", "weight", "createDatetime", "status"};

    private static void createTable() {
        DatabaseProvider.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " productUid INTEGER, userId INTEGER, rfidCardEpc TEXT UNIQUE, rfidCardStatus INTEGER, periodDate TEXT,"
                + " weight DECIMAL(10,5), createDatetime TEXT, status INTEGER)");
    }

    public static List<SyncUhfRfidProductBinding> query(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs, "id", null);
    }

    /**
     * The product's tags still on their way to the store, the soonest period first: the pieces
     * to take before the others (at most count).
     */
    public static List<SyncUhfRfidProductBinding> listRecommended(long productUid, long userId, int count) {
        // periodDate is TEXT, so rows sort by string comparison, and the lower id wins a tie. A
        // count of 3 becomes limit "3", returning at most three rows.
        return query("productUid=? AND userId=? AND rfidCardStatus=1", new String[]{String.valueOf(productUid), String.valueOf(userId)},
                "periodDate, id", String.valueOf(count));
    }

    private static List<SyncUhfRfidProductBinding> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        createTable();
        List<SyncUhfRfidProductBinding> bindings = new ArrayList<>();
        try (Cursor cursor = DatabaseProvider.getDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                SyncUhfRfidProductBinding binding = new SyncUhfRfidProductBinding();
                binding.setProductUid(cursor.getLong(0));
                binding.setUserId(cursor.getLong(1));
                binding.setRfidCardEpc(cursor.getString(2));
                binding.setRfidCardStatus(cursor.getInt(3));
                binding.setPeriodDate(cursor.getString(4));
                // Weight is read as text and rebuilt as a BigDecimal; a NULL column stays null
                // instead of reaching the BigDecimal constructor.
                binding.setWeight(cursor.isNull(5) ? null : new BigDecimal(cursor.getString(5)));
                binding.setCreateDatetime(cursor.getString(6));
                binding.setStatus(cursor.getInt(7));
                bindings.add(binding);
            }
        }
        return bindings;
    }

    /** Stores the tag's binding, in place of the one of the same EPC. */
    public static void save(SyncUhfRfidProductBinding binding) {
        createTable();
        ContentValues values = new ContentValues();
        values.put("productUid", binding.getProductUid());
        values.put("userId", binding.getUserId());
        values.put("rfidCardEpc", binding.getRfidCardEpc());
        values.put("rfidCardStatus", binding.getRfidCardStatus());
        values.put("periodDate", binding.getPeriodDate());
        // The plain string has no exponent (1E+1 is stored as "10"), so the read side's new
        // BigDecimal gets the same value back.
        values.put("weight", binding.getWeight() == null ? null : binding.getWeight().toPlainString());
        values.put("createDatetime", binding.getCreateDatetime());
        values.put("status", binding.getStatus());
        // On a clash with the unique rfidCardEpc, REPLACE deletes the old row and inserts this
        // one, which gets a new id.
        DatabaseProvider.getDatabase().insertWithOnConflict(TABLE, null, values, com.tencent.wcdb.database.SQLiteDatabase.CONFLICT_REPLACE);
    }
}
