/*
 * Stores per-batch stock-taking rows, keyed by plan, participant, product and batch number, and
 * maps them to SyncStockTakingPlanProductBatchStockItem objects. Writes go through insertItem, and
 * replaceItem deletes the matching key first so the UNIQUE constraint is not hit. Reads share
 * fromCursor, which works by column position, so queryItems selects every column and
 * queryItemsByProduct builds a column list in the same order. Two sum methods total the locked
 * baseUnitStock for one plan, participant and product. One of them also adds new stock from
 * StockTakingProductBatchItem for batches that have no locked row here.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.DateUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StockTakingBatchStockDao extends BaseDao {

    private static StockTakingBatchStockDao instance;

    private StockTakingBatchStockDao() {
        this.tableName = "StockTakingPlanProductBatchStockItem";
        this.db = DatabaseProvider.getDatabase();
    }

    public synchronized static StockTakingBatchStockDao getInstance() {
        if (instance == null) {
            instance = new StockTakingBatchStockDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // The UNIQUE key allows one row per batch in each participant's count. Inserting the same
        // key again fails unless the old row is removed first, as replaceItem does.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INTEGER," +
                "`stockTakingPlanUid` BIGINT(19) NOT NULL," +
                "`participantUid` BIGINT(19) NOT NULL," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`productBatchNo` varchar(32) NOT NULL," +
                "`baseUnitStock` decimal(11,3) NOT NULL," +
                "`takingStock` decimal(11,3) DEFAULT NULL," +
                "`takingStockUnitUid` BIGINT(19) DEFAULT NULL," +
                "`submitTime` DATETIME DEFAULT NULL," +
                "`adjustType` INT(10) DEFAULT NULL," +
                "`oldStock` decimal(11,3) DEFAULT NULL," +
                "`newStock` decimal(11,3) DEFAULT NULL," +
                "`preNewStock` decimal(11,3) DEFAULT NULL," +
                "`updatedDatetime` CHAR(19) DEFAULT NULL," +
                "UNIQUE(stockTakingPlanUid, participantUid, productUid, productBatchNo)" +
                ");");
        return true;
    }

    public synchronized void deleteItem(SyncStockTakingPlanProductBatchStockItem item) {
        // Matches on the full unique key, so at most one row is removed. The ids are bound as
        // decimal strings.
        db.delete(tableName, "stockTakingPlanUid=? AND participantUid=? AND productUid=? AND productBatchNo=?",
                new String[]{item.getStockTakingPlanUid() + "",
                        item.getParticipantUid() + "",
                        item.getProductUid() + "",
                        item.getProductBatchNo()});
    }

    /**
     * Both arguments go straight to the database delete; a null whereClause removes every row in
     * the table.
     */
    public synchronized void deleteWhere(String whereClause, String[] selectionArgs) {
        db.delete(tableName, whereClause, selectionArgs);
    }

    @NonNull
    public SyncStockTakingPlanProductBatchStockItem fromCursor(Cursor cursor) {
        SyncStockTakingPlanProductBatchStockItem item = new SyncStockTakingPlanProductBatchStockItem();
        item.setStockTakingPlanUid(cursor.getLong(2));
        item.setParticipantUid(cursor.getLong(3));
        item.setProductUid(cursor.getLong(4));
        item.setProductBatchNo(cursor.getString(5));
        // baseUnitStock is NOT NULL in the schema, so it is read without an isNull check.
        item.setBaseUnitStock(NumberUtil.toBigDecimal(cursor.getString(6)));
        // Nullable columns are checked with isNull first, so a missing value stays null instead of
        // being read as 0.
        item.setTakingStock(cursor.isNull(7) ? null : NumberUtil.toBigDecimal(cursor.getString(7)));
        item.setTakingStockUnitUid(cursor.isNull(8) ? null : cursor.getLong(8));
        item.setSubmitTime(cursor.isNull(9) ? null : DateUtil2.parseDateTime(cursor.getString(9)));
        item.setAdjustType(cursor.isNull(10) ? null : cursor.getInt(10));
        item.setOldStock(cursor.isNull(11) ? null : NumberUtil.toBigDecimal(cursor.getString(11)));
        // A null newStock falls back to baseUnitStock, so a batch with no new count reads as
        // unchanged. For example, base 12.000 with no newStock gives newStock 12.000.
        item.setNewStock(cursor.isNull(12) ? item.getBaseUnitStock() : NumberUtil.toBigDecimal(cursor.getString(12)));
        item.setPreNewStock(cursor.isNull(13) ? null : NumberUtil.toBigDecimal(cursor.getString(13)));
        return item;
    }

    /**
     * Returns null when no locked row matches, so callers can tell "nothing locked" apart from a
     * zero total.
     */
    public BigDecimal sumStockForProduct(long stockTakingPlanUid, long participantUid, long productUid) {
        // 盘点的锁定库存
        BigDecimal sumCount = null;
        Cursor cursor = db.query(tableName + " bsi ",
                new String[]{
                        "SUM(bsi.baseUnitStock)"
                },
                "bsi.stockTakingPlanUid=? AND bsi.participantUid=? AND bsi.productUid=?",
                new String[]{
                        stockTakingPlanUid + "",
                        participantUid + "",
                        productUid + ""
                }, null, null, null);
        if (cursor != null) {
            // SUM always yields one row, but its value is NULL when no rows match, which leaves
            // sumCount null.
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    sumCount = NumberUtil.toBigDecimal(cursor.getString(0));
                }
            }
            cursor.close();
        }

        // 如果盘点临时表中 有 锁定库存中没有 的批次
        if (sumCount != null) {
            // 再计算 盘点的新增库存
            Cursor cursor2 = db.query("StockTakingProductBatchItem pbi ",
                    new String[]{
                            "SUM(pbi.newStock)"
                    },
                    "pbi.productUid = ? AND " +
                            "productBatchNo NOT IN (SELECT productBatchNo FROM " + tableName + " bsi WHERE bsi.productUid=?)",
                    new String[]{
                            productUid + "",
                            productUid + ""
                    }, null, null, null);
            // The second query adds newStock for this product's batches whose batch number has no
            // locked row for the product under any plan or participant. For example, 10 locked
            // plus 3 in an unlocked batch gives 13. It only runs when a locked total exists, so
            // with no locked rows the result stays null even if new batches exist.
            if (cursor2 != null) {
                if (cursor2.moveToFirst() && !cursor2.isAfterLast()) {
                    if (!cursor2.isNull(0)) {
                        // A NULL sum of new stock leaves the locked total unchanged.
                        sumCount = sumCount.add(NumberUtil.toBigDecimal(cursor2.getString(0)));
                    }
                }
                cursor2.close();
            }
        }

        return sumCount;
    }

    /**
     * Same as the first query of sumStockForProduct, without the new-stock addition: null when
     * nothing matches, otherwise the summed locked base-unit stock.
     */
    public BigDecimal sumBaseUnitStock(long stockTakingPlanUid, long participantUid, long productUid) {
        BigDecimal result = null;
        Cursor cursor = db.query(tableName, new String[]{"sum(baseUnitStock)"}, "stockTakingPlanUid=? AND participantUid=? AND productUid=?",
                new String[]{
                        stockTakingPlanUid + "",
                        participantUid + "",
                        productUid + ""
                }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                if (!cursor.isNull(0)) {
                    result = NumberUtil.toBigDecimal(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Stock values are stored as strings formatted by NumberUtil.toStockString. updatedDatetime is
     * always stamped with the current time. A plain insert does not replace, so an existing key
     * makes this insert fail; use replaceItem to overwrite.
     */
    public synchronized void insertItem(SyncStockTakingPlanProductBatchStockItem item) {
        ContentValues values = new ContentValues();
        values.put("stockTakingPlanUid", item.getStockTakingPlanUid());
        values.put("participantUid", item.getParticipantUid());
        values.put("productUid", item.getProductUid());
        values.put("productBatchNo", item.getProductBatchNo());
        values.put("baseUnitStock", NumberUtil.toStockString(item.getBaseUnitStock()));
        values.put("takingStock", NumberUtil.toStockString(item.getTakingStock()));
        values.put("takingStockUnitUid", item.getTakingStockUnitUid());
        values.put("submitTime", item.getSubmitTime() == null ? null : DateUtil2.formatDateTime(item.getSubmitTime()));
        values.put("adjustType", item.getAdjustType());
        values.put("oldStock", item.getOldStock() == null ? null : NumberUtil.toStockString(item.getOldStock()));
        values.put("newStock", item.getNewStock() == null ? null : NumberUtil.toStockString(item.getNewStock()));
        values.put("preNewStock", item.getPreNewStock() == null ? null : NumberUtil.toStockString(item.getPreNewStock()));
        values.put("updatedDatetime", DateUtil2.getCurrentDateTime());
        db.insert(tableName, null, values);
    }

    /**
     * Deletes and then inserts by the unique key, so the row gets a new id. Both steps run under
     * this object's lock, but not inside one database transaction.
     */
    public synchronized void replaceItem(SyncStockTakingPlanProductBatchStockItem item) {
        deleteItem(item);
        insertItem(item);
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryItems(String whereClause, String[] selectionArgs) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> results = new ArrayList<>();
        // Selects all columns in table order, which is the layout fromCursor expects.
        Cursor cursor = db.query(tableName, null, whereClause, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SyncStockTakingPlanProductBatchStockItem item = fromCursor(cursor);
                    results.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return results;
    }


    /**
     * 查询某一商品的批次的新旧数和锁定的批次库存
     */
    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryItemsByProduct(long productUid) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> results = new ArrayList<>();

        // Joins each locked batch to its counted row in StockTakingProductBatchItem and to three
        // unit exchanges: ex for this row's counting unit, ex2 for the counted row's unit, and ex3
        // for the product's enabled base unit.
        String table = tableName + " bsi " +
                "LEFT JOIN StockTakingProductBatchItem pbi ON bsi.productUid = pbi.productUid AND bsi.productBatchNo = pbi.productBatchNo " +
                "LEFT JOIN productUnitExchange ex ON (bsi.productUid=ex.productUid AND bsi.takingStockUnitUid=ex.productUnitUid) " +
                "LEFT JOIN productUnitExchange ex2 ON (pbi.productUid=ex2.productUid AND pbi.takingStockUnitUid=ex2.productUnitUid) " +
                "LEFT JOIN productUnitExchange ex3 ON (bsi.productUid=ex3.productUid AND ex3.isBase=1 AND ex3.enable=1)";
        // The columns stay in fromCursor's order. Position 7 becomes takingStock minus the counted
        // newStock. When both rows use the same unit the two are subtracted directly; otherwise
        // each is multiplied by its exchange quantity, with 1 when missing. For example, 2 at
        // quantity 12 minus 5 at quantity 1 gives 2*12-5*1=19. Position 8 keeps the shared unit,
        // or falls back to the base unit.
        String[] columns = new String[]
                {"bsi.id", "bsi.userId", "bsi.stockTakingPlanUid", "bsi.participantUid", "bsi.productUid", "bsi.productBatchNo",
                        "bsi.baseUnitStock",
                        "CASE WHEN bsi.takingStockUnitUid=pbi.takingStockUnitUid THEN (bsi.takingStock - (CASE WHEN pbi.newStock IS NULL THEN 0 ELSE pbi.newStock END)) " +
                                "ELSE (bsi.takingStock * (CASE WHEN ex.exchangeQuantity ISNULL THEN 1 ELSE ex.exchangeQuantity END) - (CASE WHEN pbi.newStock IS NULL THEN 0 ELSE pbi.newStock END) * (CASE WHEN ex2.exchangeQuantity ISNULL THEN 1 ELSE ex2.exchangeQuantity END)) END",
                        "CASE WHEN (bsi.takingStockUnitUid IS NOT NULL AND bsi.takingStockUnitUid=pbi.takingStockUnitUid) THEN bsi.takingStockUnitUid ELSE ex3.productUnitUid END",
                        "bsi.submitTime", "bsi.adjustType", "bsi.oldStock", "bsi.newStock",
                        "bsi.preNewStock"
                };
        String selection = "bsi.productUid=?";
        String[] selectionArgs = new String[]{productUid + ""};

        // Only the product is filtered, so rows from every plan and participant come back. A
        // locked row matched by several joined rows appears once per match.
        Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SyncStockTakingPlanProductBatchStockItem item = fromCursor(cursor);
                    results.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return results;
    }
}
