/*
 * Looks up a product's price for one customer category and one product unit in
 * productcustomerprice. It gets the database from DatabaseProvider on each call, and createTable
 * must have run before queryPrice.
 */
package app.dao;

import android.database.Cursor;

import java.math.BigDecimal;

import cn.leapad.valririo.sync.entity.SyncProductCustomerPrice;

/** The products' prices per customer category (and product unit; 0: the base unit), table productcustomerprice. */
public class ProductCustomerPriceTable {
    private static ProductCustomerPriceTable instance;

    public static synchronized ProductCustomerPriceTable getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceTable();
        }
        return instance;
    }

    public void createTable() {
        // There is no unique key, so several rows can share the same product, category and unit.
        // productUnitUid becomes 0 when an insert leaves it out.
        DatabaseProvider.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS productcustomerprice (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " productUid INTEGER, customerCategoryUid INTEGER, productUnitUid INTEGER DEFAULT 0, price DECIMAL(10,5))");
    }

    /** The price, or null when the category has none for the product. */
    public SyncProductCustomerPrice queryPrice(long productUid, long customerCategoryUid, long productUnitUid) {
        // Ordered by id with a limit of 1, so when rows repeat, the earliest inserted one wins.
        // For product 7, category 2 and unit 0, the three uids are bound as the strings 7, 2 and
        // 0.
        try (Cursor cursor = DatabaseProvider.getDatabase().query("productcustomerprice", new String[]{"price"},
                "productUid=? AND customerCategoryUid=? AND productUnitUid=?",
                new String[]{String.valueOf(productUid), String.valueOf(customerCategoryUid), String.valueOf(productUnitUid)},
                null, null, "id", "1")) {
            // A matching row whose price is null counts as no price, so it also returns null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return new SyncProductCustomerPrice(new BigDecimal(cursor.getString(0)));
            }
        }
        return null;
    }
}
