/*
 * Holds pass products in the passproduct table, one row per uid, and reads back only their uid and
 * description. GiftPackageItemDao uses that description when it builds the names of pass-product
 * gifts.
 */
package app.dao;

import android.database.Cursor;

import cn.leapad.valririo.checkout.domain.PassProduct;

import java.util.ArrayList;
import java.util.List;

/** The store's pass products (cards of prepaid uses); ProductDao joins this table too. */
public class PassProductDao extends BaseDao {
    private static PassProductDao instance;

    private PassProductDao() {
        tableName = "passproduct";
    }

    public static synchronized PassProductDao getInstance() {
        if (instance == null) {
            instance = new PassProductDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) makes a second insert of the same uid fail. enable, showInRShop and
        // limitEndDateTime can be used in a selection but are not read into PassProduct.
        database.execSQL("CREATE TABLE IF NOT EXISTS passproduct (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, description TEXT, enable INTEGER, showInRShop INTEGER, limitEndDateTime TEXT, UNIQUE(uid));");
        return true;
    }

    public List<PassProduct> queryPassProducts(String selection, String[] selectionArgs) {
        List<PassProduct> passProducts = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws. No order is given, so rows
        // come back in whatever order SQLite returns them.
        try (Cursor cursor = database.query(tableName, new String[]{"uid", "description"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                PassProduct passProduct = new PassProduct();
                passProduct.setUid(cursor.getLong(0));
                passProduct.setDescription(cursor.getString(1));
                passProducts.add(passProduct);
            }
        }
        return passProducts;
    }
}
