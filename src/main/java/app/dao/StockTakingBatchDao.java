/*
 * Holds the batch counts of one stock taking. resetTable empties the table, and insertBatchItems
 * then writes one row per counted batch, with the stock written as text by
 * NumberUtil.toStockString. Both methods lock the single instance, so a reset cannot run in the
 * middle of an insert loop.
 */
package app.dao;

import android.content.ContentValues;

import cn.leapad.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.valririo.www.util.NumberUtil;

import java.util.List;

/**
 * The batches counted in the stock taking in progress (StockTakingProductBatchItem); the stock
 * taking's queries join it by product and batch number.
 */
public class StockTakingBatchDao extends BaseDao {
    private static StockTakingBatchDao instance;

    private StockTakingBatchDao() {
        tableName = "StockTakingProductBatchItem";
    }

    public static synchronized StockTakingBatchDao getInstance() {
        if (instance == null) {
            instance = new StockTakingBatchDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS StockTakingProductBatchItem (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "productUid BIGINT(19), productBatchNo VARCHAR(32), newStock DECIMAL(11,3), takingStockUnitUid BIGINT(19));");
        return true;
    }

    public synchronized void resetTable() {
        // A null where clause deletes every row, dropping all batches of the previous stock
        // taking.
        database.delete(tableName, null, null);
    }

    public synchronized void insertBatchItems(List<SyncStockTakingProductBatchItem> items) {
        // An empty list writes nothing. The rows carry no uid, so inserting the same item twice
        // stores it twice.
        for (SyncStockTakingProductBatchItem item : items) {
            ContentValues values = new ContentValues();
            values.put("productUid", item.getProductUid());
            values.put("productBatchNo", item.getProductBatchNo());
            values.put("newStock", NumberUtil.toStockString(item.getNewStock()));
            values.put("takingStockUnitUid", item.getTakingStockUnitUid());
            database.insert(tableName, null, values);
        }
    }
}
