package app.dao;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

/** The image of a product's SPU (the style its variants share), kept by the product's uid. */
public class SpuImageRepo {
    private static SpuImageRepo instance;
    private final SQLiteDatabase db = DatabaseProvider.getDatabase();

    public static synchronized SpuImageRepo getInstance() {
        if (instance == null) {
            instance = new SpuImageRepo();
        }
        return instance;
    }

    public void createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS spuImage (productUid INTEGER PRIMARY KEY, path TEXT)");
    }

    /** The SPU image of the product, or null when it has none. */
    public SdkProductImage getSpuImage(SdkProduct sdkProduct) {
        try (Cursor cursor = db.query("spuImage", new String[]{"path"}, "productUid=?", new String[]{"" + sdkProduct.getUid()}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SdkProductImage image = new SdkProductImage();
            image.setSdkProduct(sdkProduct);
            image.setPath(cursor.getString(0));
            return image;
        }
    }
}
