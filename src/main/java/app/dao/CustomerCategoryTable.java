/*
 * Keeps the customercategory table: createTable lays it out during DatabaseProvider.open, and
 * query maps rows to SdkCustomerCategory objects with uid, name and discount. It asks
 * DatabaseProvider for the shared handle on each call instead of holding a copy.
 */
package app.dao;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkCustomerCategory;

/** The store's customer categories (member levels), table customercategory. */
public class CustomerCategoryTable {
    private static CustomerCategoryTable instance;

    public static synchronized CustomerCategoryTable getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryTable();
        }
        return instance;
    }

    public void createTable() {
        // DECIMAL(10,5) gives discount numeric affinity in SQLite. UNIQUE(uid) rejects a second
        // row for the same uid.
        DatabaseProvider.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS customercategory (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " uid INTEGER, name TEXT, discount DECIMAL(10,5), enable INTEGER, UNIQUE(uid))");
    }

    public List<SdkCustomerCategory> query(String selection, String[] selectionArgs) {
        List<SdkCustomerCategory> categories = new ArrayList<>();
        try (Cursor cursor = DatabaseProvider.getDatabase().query("customercategory", new String[]{"uid", "name", "discount"},
                selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                SdkCustomerCategory category = new SdkCustomerCategory();
                category.setUid(cursor.getLong(0));
                category.setName(cursor.getString(1));
                // Reading the discount as text into BigDecimal keeps its decimal digits exact. A
                // stored 0.9 becomes BigDecimal 0.9, and NULL stays null instead of becoming 0.
                category.setDiscount(cursor.isNull(2) ? null : new BigDecimal(cursor.getString(2)));
                categories.add(category);
            }
        }
        return categories;
    }
}
