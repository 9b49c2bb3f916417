/*
 * Stores and reads product image rows in productImage. insertImage takes the uid and barcode from
 * the image's product, queryImages returns the id, path and cover flag in insertion order, and
 * deleteImage removes one row by its id. The database is fetched once when the single instance is
 * created, and every method uses it.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductImage;

/** The products' images (paths on the image host), kept with the product's uid and barcode. */
public class ProductImageCache {
    private static ProductImageCache instance;
    /**
     * Set once when the singleton is first created and never fetched again.
     */
    private final SQLiteDatabase db = DatabaseProvider.getDatabase();

    public static synchronized ProductImageCache getInstance() {
        if (instance == null) {
            instance = new ProductImageCache();
        }
        return instance;
    }

    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productImage (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid INTEGER, barcode TEXT, path TEXT, isCover INTEGER)");
        return true;
    }

    public List<SdkProductImage> queryImages(String selection, String[] selectionArgs) {
        List<SdkProductImage> images = new ArrayList<>();
        // productUid and barcode are not read back, so the returned images have no product set,
        // though a selection can still filter on those columns.
        try (Cursor cursor = db.query("productImage", new String[]{"id", "path", "isCover"}, selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                SdkProductImage image = new SdkProductImage();
                image.setId(cursor.getLong(0));
                image.setPath(cursor.getString(1));
                image.setIsCover(cursor.getInt(2));
                images.add(image);
            }
        }
        return images;
    }

    /**
     * getSdkProduct must not be null, because its uid and barcode are read directly. The new row
     * id is not set on the image, so deleteImage needs an image whose id came from queryImages.
     */
    public void insertImage(SdkProductImage image) {
        ContentValues values = new ContentValues();
        values.put("productUid", image.getSdkProduct().getUid());
        values.put("barcode", image.getSdkProduct().getBarcode());
        values.put("path", image.getPath());
        values.put("isCover", image.getIsCover());
        db.insert("productImage", null, values);
    }

    public void deleteImage(SdkProductImage image) {
        // Deletes by the row id only, not by product or path.
        db.delete("productImage", "id=?", new String[]{"" + image.getId()});
    }
}
