/*
 * Persists HangOrderItemRecord objects as rows of the hangOrderItemRecord table and rebuilds them
 * on read. One shared instance holds the database handle taken from DatabaseProvider, and
 * createTable must run before insert or query so that the table exists. insert maps each field to
 * a column, and insertAll wraps many inserts in one transaction. query reads rows back by column
 * position and attaches each item's attributes through HangOrderItemAttrDao. Decimal fields are
 * written through NumberUtil.formatDecimal and come back as strings parsed by
 * NumberUtil.parseDecimal.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import log.Logger;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.HangOrderItemRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单元素记录 数据表操作
 */
public class HangOrderItemRecordDao {

    /**
     * The shared instance is created lazily, and only getInstance assigns it.
     */
    private static HangOrderItemRecordDao instance;

    /**
     * Every statement in this class uses this handle; the constructor sets it and createTable
     * reassigns it.
     */
    private SQLiteDatabase database;

    private HangOrderItemRecordDao() {
        database = DatabaseProvider.getDatabase();
    }

    /**
     * This is synchronized so that two threads calling at once cannot each build an instance. The
     * first call fixes the handle that is used until createTable replaces it.
     */
    public static synchronized HangOrderItemRecordDao getInstance() {
        if (instance == null) {
            instance = new HangOrderItemRecordDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reading the handle here means the table is created in, and later calls use, whatever
        // database DatabaseProvider returns now rather than the one captured at construction.
        database = DatabaseProvider.getDatabase();
        // query reads columns in this order by index: uid is 1, originItemUid is 2, and so on up
        // to operateRemark at 21. A new column must go at the end, or every index in query shifts.
        // UNIQUE(uid) allows one row per item uid.
        String sql = "CREATE TABLE IF NOT EXISTS hangOrderItemRecord ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`uid` BIGINT(19) NOT NULL,"
                + "`originItemUid` BIGINT(19) DEFAULT NULL,"
                + "`userId` INT(10) NOT NULL DEFAULT '0',"
                + "`hangOrderUid` BIGINT(19) NOT NULL,"
                + "`manualDiscount` DECIMAL(13,3) NOT NULL,"
                + "`productUid` BIGINT(19) DEFAULT NULL,"
                + "`barcode` VARCHAR(32) DEFAULT NULL,"
                + "`currPrice` DECIMAL(13,5) NOT NULL,"
                + "`quantity` DECIMAL(13,5) NOT NULL,"
                + "`sort` INT(3) DEFAULT NULL,"
                + "`remarks` VARCHAR(256) DEFAULT NULL,"
                + "`totalAmount` DECIMAL(13,5) NOT NULL,"
                + "`guiderUidList` VARCHAR(100) DEFAULT NULL,"
                + "`groupUid` BIGINT(19) DEFAULT NULL,"
                + "`flag` INT(2) NOT NULL DEFAULT '0',"
                + "`servingTime` DATETIME DEFAULT NULL,"
                + "`datetime` DATETIME NOT NULL,"
                + "`lastOperate` INT(2) NOT NULL DEFAULT '0',"
                + "`updateDateTime` DATETIME DEFAULT NULL,"
                + "`updateCashierUid` BIGINT(19) DEFAULT NULL,"
                + "`operateRemark` VARCHAR(256) DEFAULT NULL,"
                + "UNIQUE(uid));";
        // IF NOT EXISTS makes a repeat call do nothing, so an existing table keeps its old
        // columns. A failing statement throws, so reaching the return means the SQL ran.
        database.execSQL(sql);

        return true;
    }

    /**
     * This is synchronized on the shared instance, so inserts from different threads run one at a
     * time. id is left out so that SQLite assigns it.
     */
    public synchronized void insert(HangOrderItemRecord orderItem) {
        ContentValues values = new ContentValues();
        values.put("uid", orderItem.getUid());
        values.put("originItemUid", orderItem.getOriginItemUid());
        // userId is always written as 0, whatever the item holds.
        values.put("userId", 0);
        values.put("hangOrderUid", orderItem.getHangOrderUid());
        // Decimal columns receive whatever NumberUtil.formatDecimal produces, and query parses the
        // stored text back with NumberUtil.parseDecimal.
        values.put("manualDiscount", NumberUtil.formatDecimal(orderItem.getManualDiscount()));
        values.put("productUid", orderItem.getProductUid());
        values.put("barcode", orderItem.getBarcode());
        values.put("currPrice", NumberUtil.formatDecimal(orderItem.getCurrPrice()));
        values.put("quantity", NumberUtil.formatDecimal(orderItem.getQuantity()));
        values.put("sort", orderItem.getSort());
        values.put("remarks", orderItem.getRemarks());
        values.put("totalAmount", NumberUtil.formatDecimal(orderItem.getTotalAmount()));
        values.put("guiderUidList", orderItem.getGuiderUidList());
        values.put("groupUid", orderItem.getGroupUid());
        values.put("flag", orderItem.getFlag());
        values.put("servingTime", orderItem.getServingTime());
        values.put("datetime", orderItem.getDatetime());
        values.put("lastOperate", orderItem.getLastOperate());
        values.put("updateDateTime", orderItem.getUpdateDateTime());
        values.put("updateCashierUid", orderItem.getUpdateCashierUid());
        values.put("operateRemark", orderItem.getOperateRemark());

        // The row id returned by insert is discarded, so the caller gets no result from this
        // method.
        database.insert("hangOrderItemRecord", null, values);
    }

    /**
     * This method is not synchronized itself, but each row goes through the synchronized insert.
     * An empty list commits an empty transaction.
     */
    public void insertAll(List<HangOrderItemRecord> orderItems) {
        database.beginTransaction();
        try {
            for (HangOrderItemRecord orderItem : orderItems) {
                insert(orderItem);
            }
            // This line is reached only if every insert returned without throwing. endTransaction
            // then commits all the rows together.
            database.setTransactionSuccessful();
        } finally {
            // This runs even when an exception is thrown. Without the success mark the transaction
            // rolls back, so a failure partway through leaves none of the list stored.
            database.endTransaction();
        }
    }

    /**
     * searchKeywords is a WHERE clause whose ? placeholders are filled from values in order, and a
     * null clause selects every row. No ORDER BY is given, and an empty list is returned when
     * nothing matches.
     */
    public ArrayList<HangOrderItemRecord> query(String searchKeywords, String[] values) {
        ArrayList<HangOrderItemRecord> orderItems = new ArrayList<>();
        Logger.log("GGG database = " + database + ", tbname = " + "hangOrderItemRecord" + ", searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("hangOrderItemRecord", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    // Columns are read by position, skipping id at 0, so these indexes must match
                    // the CREATE TABLE order.
                    long orderItemUid = cursor.getLong(1);
                    // Nullable columns such as originItemUid, productUid and groupUid are read
                    // into primitives, so a stored NULL cannot come back as null.
                    long originItemUid = cursor.getLong(2);
                    int userId = cursor.getInt(3);
                    long hangOrderUid = cursor.getLong(4);
                    String manualDiscount = cursor.getString(5);
                    long productUid = cursor.getLong(6);
                    String barcode = cursor.getString(7);
                    String currPrice = cursor.getString(8);
                    String quantity = cursor.getString(9);
                    int sort = cursor.getInt(10);
                    String remarks = cursor.getString(11);
                    String totalAmount = cursor.getString(12);
                    String guiderUidList = cursor.getString(13);
                    long groupUid = cursor.getLong(14);
                    int flag = cursor.getInt(15);
                    String servingTime = cursor.getString(16);
                    String datetime = cursor.getString(17);
                    int lastOperate = cursor.getInt(18);
                    String updateDateTime = cursor.getString(19);
                    long updateCashierUid = cursor.getLong(20);
                    String operateRemark = cursor.getString(21);

                    HangOrderItemRecord orderItem = new HangOrderItemRecord();
                    orderItem.setUid(orderItemUid);
                    orderItem.setOriginItemUid(originItemUid);
                    orderItem.setHangOrderUid(hangOrderUid);
                    orderItem.setManualDiscount(NumberUtil.parseDecimal(manualDiscount));
                    orderItem.setProductUid(productUid);
                    orderItem.setBarcode(barcode);
                    orderItem.setCurrPrice(NumberUtil.parseDecimal(currPrice));
                    orderItem.setQuantity(NumberUtil.parseDecimal(quantity));
                    orderItem.setSort(sort);
                    orderItem.setRemarks(remarks);
                    orderItem.setTotalAmount(NumberUtil.parseDecimal(totalAmount));
                    orderItem.setGuiderUidList(guiderUidList);
                    orderItem.setGroupUid(groupUid);
                    orderItem.setFlag(flag);
                    orderItem.setServingTime(servingTime);
                    orderItem.setDatetime(datetime);
                    orderItem.setLastOperate(lastOperate);
                    orderItem.setUpdateDateTime(updateDateTime);
                    orderItem.setUpdateCashierUid(updateCashierUid);
                    orderItem.setOperateRemark(operateRemark);

                    // This runs one extra query per row, loading the attributes whose
                    // hangOrderItemUid equals this item's uid. Reading n items therefore costs n+1
                    // queries.
                    orderItem.setAttrs(HangOrderItemAttrDao.getInstance().queryList("hangOrderItemUid=?", new String[]{orderItemUid + ""}));
                    orderItems.add(orderItem);
                    // Moving forward before the next isAfterLast check is what ends the loop after
                    // the last row.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return orderItems;
    }
}
