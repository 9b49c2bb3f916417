/*
 * Holds product batches and their stock in productBatch and reads them in two ways. queryBatches
 * returns bare SyncProductBatch rows with the product uid and batch number. queryStockBatches also
 * reads the current stock and wraps each batch in an SdkProductBatch. query is another name for
 * queryStockBatches.
 */
package app.dao;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductBatch;

import cn.valririo.www.vo.SdkProductBatch;

import java.math.BigDecimal;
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
        // currentStock is stored as DECIMAL(11,3) and read back as text into a BigDecimal; enabled
        // is not read and is used only in selections.
        database.execSQL("CREATE TABLE IF NOT EXISTS productBatch (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid BIGINT(19), "
                + "batchNo VARCHAR(32), enabled INTEGER, currentStock DECIMAL(11,3));");
        return true;
    }

    public List<SyncProductBatch> queryBatches(String selection, String[] selectionArgs) {
        List<SyncProductBatch> batches = new ArrayList<>();
        // Reads no stock and gives no order, so queryStockBatches is the one to use when either
        // matters.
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

    /** The batches that match, each with its current stock as its quantity, oldest first. */
    public List<SdkProductBatch> queryStockBatches(String selection, String[] selectionArgs) {
        List<SdkProductBatch> batches = new ArrayList<>();
        // Ordered by id, so the batch that was inserted first comes first.
        try (Cursor cursor = database.query(tableName, new String[]{"productUid", "batchNo", "currentStock"}, selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                SyncProductBatch batch = new SyncProductBatch();
                batch.setProductUid(cursor.getLong(0));
                batch.setBatchNo(cursor.getString(1));
                // A null stock counts as zero instead of failing, so a batch with no stock set
                // shows 0, while a stored 2.5 becomes 2.5. Text that is not a number makes new
                // BigDecimal throw.
                batch.setCurrentStock(cursor.isNull(2) ? BigDecimal.ZERO : new BigDecimal(cursor.getString(2)));
                batches.add(new SdkProductBatch(batch, batch.getCurrentStock()));
            }
        }
        return batches;
    }

    /**
     * Passes its arguments straight through, so both names return the same list.
     */
    public List<SdkProductBatch> query(String selection, String[] selectionArgs) {
        return queryStockBatches(selection, selectionArgs);
    }
}
