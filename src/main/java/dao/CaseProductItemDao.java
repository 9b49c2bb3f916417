/*
 * Keeps the links between case products and their loose items in a local table. createTable makes
 * the table, save writes one link keyed by its uid, query reads matching links back ordered by
 * uid, and delete removes them. The two checks count rows by one side of the link or the other.
 * Each method asks DatabaseProvider for the database when it runs, and the shared instance is made
 * lazily under a lock.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

/** Which case product unpacks into which loose item, and how many items a case holds. */
public class CaseProductItemDao {
    private static final String TABLE = "caseproductitem";
    private static CaseProductItemDao instance;

    public static synchronized CaseProductItemDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public void createTable() {
        // The quantity is a TEXT column, so a BigDecimal such as 12 or 0.5 goes in and comes out
        // as exact digits rather than a floating-point number.
        db().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uid INTEGER PRIMARY KEY, caseProductUid INTEGER,"
                + " caseItemProductUid INTEGER, caseItemQuantity TEXT)");
    }

    public void save(SdkCaseProductItemForRetail item) {
        ContentValues values = new ContentValues();
        values.put("uid", item.getUid());
        values.put("caseProductUid", item.getCaseProductUid());
        values.put("caseItemProductUid", item.getCaseItemProductUid());
        // toPlainString writes plain digits: a ten held with scale -1 is stored as "10", not
        // "1E+1". query parses this text back with new BigDecimal.
        values.put("caseItemQuantity", item.getCaseItemQuantity().toPlainString());
        // CONFLICT_REPLACE replaces any row already stored with this uid, so syncing the same link
        // again still leaves one row.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<SdkCaseProductItemForRetail> query(String selection, String[] selectionArgs) {
        List<SdkCaseProductItemForRetail> items = new ArrayList<>();
        // The order of this column array fixes the indexes 0 to 3 read below. A null selection
        // returns every row.
        Cursor cursor = db().query(TABLE, new String[]{"uid", "caseProductUid", "caseItemProductUid", "caseItemQuantity"},
                selection, selectionArgs, null, null, "uid");
        try {
            while (cursor.moveToNext()) {
                SdkCaseProductItemForRetail item = new SdkCaseProductItemForRetail();
                item.setUid(cursor.getLong(0));
                item.setCaseProductUid(cursor.getLong(1));
                item.setCaseItemProductUid(cursor.getLong(2));
                item.setCaseItemQuantity(new BigDecimal(cursor.getString(3)));
                items.add(item);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return items;
    }

    public void delete(String selection, String[] selectionArgs) {
        db().delete(TABLE, selection, selectionArgs);
    }

    /** Whether the product is a case that unpacks into loose items. */
    public boolean isCaseProduct(SdkProduct sdkProduct) {
        // Counts rows where the product is the case side; hasCaseProduct counts the loose-item
        // side instead. Either check is true once one row matches.
        return DatabaseProvider.count(TABLE, "caseProductUid=?", new String[]{String.valueOf(sdkProduct.getUid())}) > 0;
    }

    /** Whether some case unpacks into this product. */
    public boolean hasCaseProduct(Product product) {
        return DatabaseProvider.count(TABLE, "caseItemProductUid=?", new String[]{String.valueOf(product.getSdkProduct().getUid())}) > 0;
    }
}
