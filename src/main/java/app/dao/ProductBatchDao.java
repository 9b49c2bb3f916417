package app.dao;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductBatch;

import java.util.ArrayList;
import java.util.List;

/** The batches of the store's products. */
public class ProductBatchDao extends BaseDao {
    private static ProductBatchDao instance;

    private ProductBatchDao() {
        tableName = "productBatch";
    }

    public static synchronized ProductBatchDao getInstance() {
        if (instance == null) {
            instance = new ProductBatchDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS productBatch (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid BIGINT(19), "
                + "batchNo VARCHAR(32), enabled INTEGER, currentStock DECIMAL(11,3));");
        return true;
    }

    public List<SyncProductBatch> queryBatches(String selection, String[] selectionArgs) {
        List<SyncProductBatch> batches = new ArrayList<>();
        try (Cursor cursor = database.query(tableName, new String[]{"productUid", "batchNo"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                SyncProductBatch batch = new SyncProductBatch();
                batch.setProductUid(cursor.getLong(0));
                batch.setBatchNo(cursor.getString(1));
                batches.add(batch);
            }
        }
        return batches;
    }
}
