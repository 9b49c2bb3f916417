/*
 * Manages tempSummaryStockTaking, a working table that holds one row per counted product for a
 * stock take, and reads it joined with the product catalogue. Rows arrive through insertItems,
 * which also passes each item's batch rows to StockTakingBatchDao, or through replaceAdjusts.
 * resetTable empties both this table and the batch table. The query methods join the table with
 * product, unit and batch data to list counted products filtered by how the counted quantity
 * compares with the recorded one, to page through counted products, to list products not yet
 * counted, and to total stock. Methods that return a Cursor leave closing it to the caller.
 */
package app.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncStockTakingItem;
import cn.leapad.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.leapad.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StockTakingDao {
    /**
     * Single shared instance, built on the first getInstance call.
     */
    private static StockTakingDao instance;
    /**
     * Handle used by every statement; createTable fetches it again.
     */
    private SQLiteDatabase db;

    private StockTakingDao() {
        this.db = DatabaseProvider.getDatabase();
    }

    public static synchronized StockTakingDao getInstance() {
        StockTakingDao dao;
        synchronized (StockTakingDao.class) {
            if (instance == null) {
                instance = new StockTakingDao();
            }
            dao = instance;
        }
        return dao;
    }

    /**
     * _id is the SQLite row key, while id holds the item's own identifier. UNIQUE(productUid)
     * allows one row per product, so the constraint rejects a second row for a product that is
     * already present; replaceAdjusts deletes before inserting for this reason. Returns true
     * unless execSQL throws.
     */
    public boolean createTable() {
        this.db = DatabaseProvider.getDatabase();
        this.db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS tempSummaryStockTaking (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("id").append(" INTEGER,").append("userId").append(" INTEGER,").append("stockTakingId").append(" INTEGER,").append("productUid").append(" BIGINT(19),").append("oldStock").append(" decimal(10,5),").append("newStock").append(" decimal(10,5),").append("buyPrice").append(" decimal(10,5),").append("sellPrice").append(" decimal(10,5),").append("losePrice").append(" decimal(10,5),").append("takingStock").append(" decimal(10,5),").append("takingStockUnitUid").append(" BIGINT(19),").append("UNIQUE(productUid));").toString());
        return true;
    }

    /**
     * When the table exists it is emptied rather than dropped, so its schema is kept; otherwise it
     * is created. The batch table is reset in both cases so the two tables stay in step.
     */
    public synchronized void resetTable() {
        SQLiteDatabase database;
        if (DatabaseProvider.tableExists("tempSummaryStockTaking")) {
            database = this.db;
            database.delete("tempSummaryStockTaking", null, null);
        } else {
            createTable();
        }
        StockTakingBatchDao.getInstance().resetTable();
    }

    /**
     * Returns {sumRealStock, sumAllStock}: the counted stock summed from the given stock-taking
     * table, and product.stock summed over enabled products, optionally limited to categories.
     * Both totals start at zero and are replaced only when their column is found in the cursor.
     */
    public BigDecimal[] querySumStock(String stockTakingTable, Long... categoryUids) {
        Cursor cursor = null;
        BigDecimal sumAllStock = BigDecimal.ZERO;
        BigDecimal sumRealStock = BigDecimal.ZERO;
        StringBuilder searchKeywords = new StringBuilder(256);
        // A null or empty array, or -999 as the first element, means no category filter; -999 is
        // checked only in the first position. For example, {5, 7} yields " product.categoryUid IN
        // ('5','7')" once the trailing comma is removed.
        if (!(categoryUids == null || categoryUids.length <= 0 || categoryUids[0].longValue() == -999)) {
            searchKeywords.append(" product.categoryUid IN (");
            int index = 0;
            int length = categoryUids.length;
            while (index < length) {
                long uid = categoryUids[index].longValue();
                searchKeywords.append("'").append(uid).append("',");
                index++;
            }
            searchKeywords.deleteCharAt(searchKeywords.length() - 1);
            searchKeywords.append(")");
        }
        // The enable condition needs a leading "and" only when a category clause comes before it.
        if (TextUtils.isEmpty(searchKeywords.toString())) {
            searchKeywords.append(" product.enable = 1");
        } else {
            searchKeywords.append(" and product.enable = 1");
        }
        // The column summed depends on the table: tempSummaryStockTakingAdjust contributes
        // newStock, and any other table contributes baseUnitStock.
        String preFix = "baseUnitStock";
        if (stockTakingTable.equals("tempSummaryStockTakingAdjust")) {
            preFix = "newStock";
        }
        // The LEFT JOIN keeps products that have no stock-taking row. SUM ignores their NULL
        // counted stock, while their product.stock still adds to sumAllStock.
        String tables = "product product LEFT JOIN " + stockTakingTable + " sst ON sst.productUid=product.uid";
        String[] columns = new String[]{"SUM(sst." + preFix + ") as sumRealStock", "SUM(product.stock) AS sumAllStock"};
        cursor = this.db.query(tables, columns, searchKeywords.toString(), null, null, null, null, null);
        if (cursor != null) {
            // An aggregate query without GROUP BY produces exactly one row, so that first row
            // holds both totals.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("sumAllStock");
            if (columnIndex > -1) {
                sumAllStock = NumberUtil.parseDecimal(cursor.getString(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("sumRealStock");
            if (columnIndex != -1) {
                sumRealStock = NumberUtil.parseDecimal(cursor.getString(columnIndex));
            }
            cursor.close();
        }
        return new BigDecimal[]{sumRealStock, sumAllStock};
    }

    /**
     * Counts the rows that queryStockTaking returns for this type under its default sst.id
     * ordering, and closes the cursor itself. A null cursor counts as 0. As in queryStockTaking,
     * the varargs values are treated as category uids.
     */
    public long countStockTaking(int type, long... productUid) {
        Cursor c = queryStockTaking(type, 0, productUid);
        if (c == null) {
            return 0;
        }
        int result = c.getCount();
        c.close();
        return result;
    }

    /**
     * Despite their name, the varargs values are matched against product.categoryUid. Null, an
     * empty array, or -999 as the first element means all categories. Only products whose noStock
     * is NULL or 0 are returned, and the caller must close the cursor.
     */
    public Cursor queryStockTaking(int type, int sort, long... productUid) {
        String orderBy = null;
        StringBuilder searchKeywords = new StringBuilder(256);
        if (!(productUid == null || productUid.length <= 0 || productUid[0] == -999)) {
            searchKeywords.append(" product.categoryUid IN (");
            for (long uid : productUid) {
                searchKeywords.append("'").append(uid).append("',");
            }
            searchKeywords.deleteCharAt(searchKeywords.length() - 1);
            searchKeywords.append(")");
        }
        Cursor cursor;
        // Type 2 lists every counted product whatever its difference, in sst.id order, and ignores
        // sort.
        if (type == 2) {
            // Grouping by sst.productUid folds back into one row per product the extra rows that
            // the batch-item LEFT JOIN produces when a product has several batches.
            cursor = this.db.query("tempSummaryStockTaking sst JOIN product product ON sst.productUid=product.uid LEFT JOIN productUnitExchange ex ON (sst.productUid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN StockTakingProductBatchItem pbi ON sst.productUid=pbi.productUid ", new String[]{"product.*, product.uid _id", "sst.newStock AS realStock", "sst.newStock updateStock", "NULL AS remarks", "pu.uid productUnitUid", "pu.name productUnitName", "sst.oldStock", "productBatchNo AS batchNo", "attribute1", "attribute2", "attribute4"}, searchKeywords.length() == 0 ? " product.noStock IS NULL OR product.noStock == 0 " : searchKeywords.toString() + " AND (product.noStock IS NULL OR product.noStock == 0) ", null, "sst.productUid", null, "sst.id ASC", null);
        } else {
            // The other types compare recorded stock with counted stock. Type 0 means unchanged, 1
            // means changed, 3 means counted more than recorded, and 4 means counted less than
            // recorded. Any unrecognised type falls back to unchanged.
            String compare = "=";
            if (type == 0) {
                compare = "=";
            } else if (type == 1) {
                compare = "<>";
            } else if (type == 3) {
                compare = "<";
            } else if (type == 4) {
                compare = ">";
            }
            // Sorts 1 and 2 rank rows by the absolute selling value of the difference, descending
            // and ascending respectively. For example, oldStock 10, counted 7 and sellPrice 2 give
            // ABS(-3 * 2) = 6. Any other sort keeps insertion order by sst.id.
            if (sort == 1) {
                orderBy = "ABS((realStock - sst.oldStock) * product.sellPrice) DESC";
            } else if (sort == 2) {
                orderBy = "ABS((realStock - sst.oldStock) * product.sellPrice) ASC";
            } else {
                orderBy = "sst.id ASC";
            }
            // SQLite resolves realStock in the WHERE and ORDER BY clauses to the sst.newStock
            // alias defined in the column list.
            cursor = this.db.query("tempSummaryStockTaking sst JOIN product ON sst.productUid=product.uid LEFT JOIN productUnitExchange ex ON (sst.productUid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN StockTakingProductBatchItem pbi ON sst.productUid=pbi.productUid ", new String[]{"product.*, product.uid AS _id", "sst.newStock AS realStock", "sst.newStock updateStock", "NULL AS remarks", "pu.uid productUnitUid", "pu.name productUnitName", "sst.oldStock", "productBatchNo AS batchNo", "product.attribute1", "product.attribute2", "product.attribute4"}, new StringBuilder().append(" sst.oldStock ").append(compare).append(" realStock").append(searchKeywords.length() == 0 ? "" : " AND " + searchKeywords.toString()).append(" AND (product.noStock IS NULL OR product.noStock == 0) ").toString(), null, "sst.productUid", null, orderBy, null);
        }
        return cursor;
    }

    /**
     * Reads count counted products starting at offset. Each row is converted by
     * ProductDao.toProduct and then given its counted quantity from updateStock (sst.newStock),
     * its base unit name and uid, and remarks, which the query always selects as NULL. With no
     * ORDER BY, page boundaries follow SQLite's row order. For example, count 20 and offset 40
     * produce the limit "40,20", which is the third page of twenty.
     */
    public List<SdkProductCK> loadProductPage(long count, long offset) {
        List<SdkProductCK> products = new LinkedList();
        // SQLite "LIMIT offset,count"
        Cursor cursor = this.db.query("tempSummaryStockTaking sst JOIN product product ON sst.productUid=product.uid LEFT JOIN productUnitExchange ex ON (sst.productUid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid", new String[]{"product.*, product.uid _id", "sst.newStock updateStock", "NULL AS remarks", "pu.uid productUnitUid", "pu.name productUnitName"}, null, null, null, null, null, offset + "," + count);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Product product = ProductDao.getInstance().toProduct(cursor);
                    product.setQty(NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndex("updateStock"))));
                    product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
                    product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
                    product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                    products.add(product.productConvert2Ck(null, null));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return products;
    }

    /**
     * Lists enabled, stock-tracked products that have no row in tempSummaryStockTaking, optionally
     * only those with positive stock and only those in the given categories. categoryUids must not
     * be null; an empty list means all categories. The caller must close the returned cursor.
     */
    public Cursor queryUncounted(List<Long> categoryUids, boolean hasStock) {
        Cursor cursor = null;
        StringBuilder searchKeywords = new StringBuilder(256);
        if (categoryUids.size() > 0) {
            // Unlike the other category filters, these uids are written unquoted. The leading AND
            // and the trailing space let this fragment sit between the clauses around it.
            searchKeywords.append(" AND product.categoryUid IN(");
            for (Long categoryUid : categoryUids) {
                searchKeywords.append(categoryUid.longValue());
                searchKeywords.append(",");
            }
            searchKeywords.deleteCharAt(searchKeywords.length() - 1);
            searchKeywords.append(") ");
        }
        String stockRule = "";
        if (hasStock) {
            stockRule = "AND product.stock > 0";
        }
        // For example, hasStock true with categories [3, 4] gives: product.enable=1 AND
        // product.stock > 0 AND the noStock clause, then AND product.categoryUid IN(3,4), then AND
        // product.uid NOT IN (SELECT productUid FROM tempSummaryStockTaking).
        String whereSql = "product.enable=1 " + stockRule + " AND (product.noStock IS NULL OR product.noStock == 0) " + "  " + (searchKeywords.length() > 0 ? searchKeywords.toString() : "") + "AND product.uid NOT IN (SELECT productUid FROM " + "tempSummaryStockTaking" + ")";
        // oldStock comes from product.stock and realStock from product_check.updateStock. The LEFT
        // JOIN leaves realStock NULL for products that have no product_check row.
        cursor = this.db.query("product LEFT JOIN product_check pc ON pc.uid=product.uid", new String[]{"product.*, product.uid _id, product.stock AS oldStock, pc.updateStock AS realStock, productUnitName"}, whereSql, null, null, null, null, null);
        return cursor;
    }

    /**
     * Writes one row without opening its own transaction; insertItems supplies one. Decimal values
     * are stored as formatted strings, with buyPrice going through formatBuyPrice and the rest
     * through formatDecimal. SQLite assigns _id.
     */
    public synchronized void insertItem(SyncStockTakingItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("userId", Integer.valueOf(item.getUserId()));
        values.put("stockTakingId", Integer.valueOf(item.getStockTakingId()));
        values.put("productUid", Long.valueOf(item.getProductUid()));
        values.put("oldStock", NumberUtil.formatDecimal(item.getOldStock()));
        values.put("newStock", NumberUtil.formatDecimal(item.getNewStock()));
        values.put("buyPrice", NumberUtil.formatBuyPrice(item.getBuyPrice()));
        values.put("sellPrice", NumberUtil.formatDecimal(item.getSellPrice()));
        values.put("losePrice", NumberUtil.formatDecimal(item.getLosePrice()));
        values.put("takingStock", NumberUtil.formatDecimal(item.getTakingStock()));
        values.put("takingStockUnitUid", item.getTakingStockUnitUid());
        this.db.insert("tempSummaryStockTaking", null, values);
    }

    /**
     * All items are written inside one transaction, which is marked successful only after the loop
     * finishes. If any insert or batch write throws, endTransaction in the finally block ends it
     * without success and the inserts made here are rolled back. An empty array commits nothing,
     * and a null array throws.
     */
    public synchronized void insertItems(SyncStockTakingItem[] items) {
        this.db.beginTransaction();
        try {
            for (SyncStockTakingItem item : items) {
                insertItem(item);
                List<SyncStockTakingProductBatchItem> batchStockTakings = item.getProductBatchStockTakings();
                if (ListUtil.isNotEmpty(batchStockTakings)) {
                    // Batch rows are written inside the same try block, so a failure there also
                    // stops the transaction from being marked successful.
                    StockTakingBatchDao.getInstance().insertBatchItems(batchStockTakings);
                }
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Replaces the rows for the given products; a null or empty array does nothing. Existing rows
     * for every productUid in the array are deleted first, so the UNIQUE(productUid) constraint
     * does not reject the new rows. The delete runs before beginTransaction, so it is applied
     * independently of the inserts that follow. id and userId are not set, which leaves those
     * columns NULL, and sellPrice and losePrice are formatted with formatPrice.
     */
    public void replaceAdjusts(SyncStockTakingItemAdjust[] syncStockTakingItemAdjust) {
        if (syncStockTakingItemAdjust != null) {
            if (syncStockTakingItemAdjust.length != 0) {
                StringBuilder deleteWhereBuilder = new StringBuilder(10001);
                deleteWhereBuilder.append("(");
                for (SyncStockTakingItemAdjust item : syncStockTakingItemAdjust) {
                    // For example, uids 11 and 12 build (11,12) once the trailing comma is
                    // dropped, giving productUid IN (11,12).
                    deleteWhereBuilder.append(item.getProductUid());
                    deleteWhereBuilder.append(",");
                }
                deleteWhereBuilder.deleteCharAt(deleteWhereBuilder.length() - 1);
                deleteWhereBuilder.append(")");
                this.db.delete("tempSummaryStockTaking", new StringBuilder().append("productUid IN ").append(deleteWhereBuilder).toString(), null);
                this.db.beginTransaction();
                try {
                    // Elements are iterated as their supertype SyncStockTakingItem, so only fields
                    // exposed by that type are copied.
                    for (SyncStockTakingItem adjust : syncStockTakingItemAdjust) {
                        ContentValues values = new ContentValues();
                        values.put("stockTakingId", adjust.getStockTakingId());
                        values.put("productUid", adjust.getProductUid());
                        values.put("oldStock", NumberUtil.formatDecimal(adjust.getOldStock()));
                        values.put("newStock", NumberUtil.formatDecimal(adjust.getNewStock()));
                        values.put("buyPrice", NumberUtil.formatBuyPrice(adjust.getBuyPrice()));
                        values.put("sellPrice", NumberUtil.formatPrice(adjust.getSellPrice()));
                        values.put("losePrice", NumberUtil.formatPrice(adjust.getLosePrice()));
                        values.put("takingStock", NumberUtil.formatDecimal(adjust.getTakingStock()));
                        values.put("takingStockUnitUid", adjust.getTakingStockUnitUid());
                        this.db.insert("tempSummaryStockTaking", null, values);
                    }
                    this.db.setTransactionSuccessful();
                } finally {
                    this.db.endTransaction();
                }
            }
        }
    }

    /**
     * where and values are passed through to the query, and an empty list, never null, comes back
     * when nothing matches. Columns are read by position in createTable's order, with 0 being the
     * skipped _id, except buyPrice, which CursorUtil.getDecimal looks up by name.
     */
    public ArrayList<SyncStockTakingItem> queryItems(String where, String[] values) {
        Cursor cursor = null;
        ArrayList<SyncStockTakingItem> items = new ArrayList();
        cursor = this.db.query("tempSummaryStockTaking", null, where, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SyncStockTakingItem item = new SyncStockTakingItem();
                    item.setId(cursor.getInt(1));
                    item.setUserId(cursor.getInt(2));
                    item.setStockTakingId(cursor.getInt(3));
                    item.setProductUid(cursor.getLong(4));
                    item.setOldStock(NumberUtil.parseDecimal(cursor.getString(5)));
                    item.setNewStock(NumberUtil.parseDecimal(cursor.getString(6)));
                    item.setBuyPrice(CursorUtil.getDecimal(cursor, "buyPrice"));
                    item.setSellPrice(NumberUtil.parseDecimal(cursor.getString(8)));
                    item.setLosePrice(NumberUtil.parseDecimal(cursor.getString(9)));
                    item.setTakingStock(NumberUtil.parseDecimal(cursor.getString(10)));
                    item.setTakingStockUnitUid(cursor.getLong(11));
                    items.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Passing null as the varargs array means no category filter, so this counts across all
     * categories with the default ordering.
     */
    public long countStockTakingOfType(int type) {
        return countStockTaking(type, null);
    }
}
