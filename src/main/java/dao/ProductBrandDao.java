/*
 * Reads product brands from the productBrand table in one of two ways: by a free selection, or by
 * joining productcommonattribute on brandUid to find one product's brand. Both ways hand their
 * cursor to read, which turns each uid and name row into a brand and closes the cursor.
 */
package dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.valririo.www.mo.SdkProductBrand;

/** The store's product brands (table productBrand); a product's brand is its common attribute brandUid. */
public class ProductBrandDao {
    private static ProductBrandDao instance;

    public static synchronized ProductBrandDao getInstance() {
        if (instance == null) {
            instance = new ProductBrandDao();
        }
        return instance;
    }

    public List<SdkProductBrand> query(String selection, String[] selectionArgs) {
        // Rows are ordered by the table's id column; a null selection reads all brands.
        return read(DatabaseProvider.getDatabase().query("productBrand", new String[]{"uid", "name"}, selection, selectionArgs, null, null, "id"));
    }

    /** The brand of the product, or null. */
    public SdkProductBrand findByProductUid(long productUid) {
        // LIMIT 1 keeps a single brand when the product matches several attribute rows. An empty
        // result becomes null.
        List<SdkProductBrand> brands = read(DatabaseProvider.getDatabase().rawQuery(
                "SELECT b.uid, b.name FROM productBrand b JOIN productcommonattribute a ON a.brandUid = b.uid WHERE a.productUid = ? LIMIT 1",
                new String[]{String.valueOf(productUid)}));
        return brands.isEmpty() ? null : brands.get(0);
    }

    /**
     * Expects uid in column 0 and name in column 1, which is the order both queries select.
     */
    private static List<SdkProductBrand> read(Cursor cursor) {
        List<SdkProductBrand> brands = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                brands.add(new SdkProductBrand(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return brands;
    }
}
