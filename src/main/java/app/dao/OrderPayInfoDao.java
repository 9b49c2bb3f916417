/*
 * Stores order payment records in the orderPayInfos table, keyed by id, and maps them to and from
 * OrderPayInfo. Writes go through toContentValues, which formats money with NumberUtil and stores
 * the subsidy list as Gson JSON. Reads go through queryList, which reads columns by position,
 * rebuilds the object and parses that JSON back. Before writing, insert, update and save each run
 * queryList on the id to see whether the row exists. The column order in createTable must match
 * the positional reads in queryList.
 */
package app.dao;

import android.content.ContentValues;

import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SubsidyAmount;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderPayInfoDao {
    /**
     * Built on the first getInstance call; getInstance is synchronized, so concurrent first
     * callers share one object.
     */
    private static OrderPayInfoDao instance;
    /**
     * Used by every query and write; set in the constructor and again each time createTable runs.
     */
    private SQLiteDatabase database;

    private OrderPayInfoDao() {
        database = DatabaseProvider.getDatabase();
    }

    public synchronized static OrderPayInfoDao getInstance() {
        if (instance == null) {
            instance = new OrderPayInfoDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Reads the handle again, so this table and all later calls on this instance use the
        // database DatabaseProvider returns now.
        database = DatabaseProvider.getDatabase();

        // Column order here fixes the indexes 0 to 25 that queryList reads, so a column added in
        // the middle would shift every later index there. Because id is the INTEGER PRIMARY KEY,
        // the id that toContentValues supplies becomes the rowid.
        database.execSQL("CREATE TABLE IF NOT EXISTS orderPayInfos (" +
                "id INTEGER PRIMARY KEY," +
                "userId INT(19) DEFAULT 0," +
                "productOrderId INTEGER," +
                "orderNo TEXT," +
                "datetime TEXT," +
                "payMethodCode INTEGER," +
                "payMethodName TEXT," +
                "payAmount decimal(10,5)," +
                "afterPayBalance decimal(10,5)," +
                "state INTEGER," +
                "couponFee DECIMAL(10,5)," +
                "shoppingCardUserId INT(19)," +
                "shoppingCardUid INTEGER," +
                "customerPassProductUserId INT(19)," +
                "customerPassProductUid INTEGER," +
                "useCustomerPassProductTimes INT(19)," +
                "prePayCardUserId INT(19)," +
                "prePayCardUid INTEGER," +
                "extendOrderNo VARCHAR(128)," +
                "comment VARCHAR(200)," +
                "cashCouponCodeTotalCashAmount DECIMAL(13,5)," +
                "paymentNo VARCHAR(50)," +
                "usedGiftMoney DECIMAL(10,2)," +
                "afterUsedGiftMoney DECIMAL(10,2)," +
                "subsidys TEXT DEFAULT '[]'," +
                "surchargeAmount DECIMAL(10,5)," +
                "UNIQUE(id));");

        return true;
    }

    /**
     * Returns false without writing when no row has this id. Otherwise it overwrites every column
     * with the values from orderPayInfo and returns true if at least one row changed. For example,
     * if id 42 is absent the result is false and the table is unchanged.
     */
    public synchronized boolean update(OrderPayInfo orderPayInfo) {
        List<OrderPayInfo> destList = queryList("id=?",
                new String[]{orderPayInfo.getId() + ""});

        if (destList.size() == 0) {
            return false;
        }

        // The update puts id itself as well, but it writes back the same id it matched, so the key
        // does not change.
        ContentValues updateRecords = toContentValues(orderPayInfo);

        int result = database.update("orderPayInfos", updateRecords, "id=?", new String[]{orderPayInfo.getId() + ""});

        return result > 0;
    }

    /**
     * Builds the full column set for one record. Money fields pass through NumberUtil.format, and
     * the subsidy list becomes JSON text, which queryList decodes with the matching
     * List<SubsidyAmount> type. id is included, so an insert keeps the caller's id.
     */
    private ContentValues toContentValues(OrderPayInfo orderPayInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", orderPayInfo.getId());
        contentValues.put("userId", orderPayInfo.getUserId());
        contentValues.put("productOrderId", orderPayInfo.getProductOrderId());
        contentValues.put("orderNo", orderPayInfo.getOrderNo());
        contentValues.put("datetime", orderPayInfo.getDatetime());
        contentValues.put("payMethodCode", orderPayInfo.getPayMethodCode());
        contentValues.put("payMethodName", orderPayInfo.getPayMethodName());
        contentValues.put("payAmount", NumberUtil.format(orderPayInfo.getPayAmount()));
        contentValues.put("afterPayBalance", NumberUtil.format(orderPayInfo.getAfterPayBalance()));
        contentValues.put("state", orderPayInfo.getState());
        contentValues.put("couponFee", NumberUtil.format(orderPayInfo.getCouponFee()));
        contentValues.put("shoppingCardUserId", orderPayInfo.getShoppingCardUserId());
        contentValues.put("shoppingCardUid", orderPayInfo.getShoppingCardUid());
        contentValues.put("customerPassProductUserId", orderPayInfo.getCustomerPassProductUserId());
        contentValues.put("customerPassProductUid", orderPayInfo.getCustomerPassProductUid());
        contentValues.put("useCustomerPassProductTimes", orderPayInfo.getUseCustomerPassProductTimes());
        contentValues.put("prePayCardUserId", orderPayInfo.getPrePayCardUserId());
        contentValues.put("prePayCardUid", orderPayInfo.getPrePayCardUid());
        contentValues.put("extendOrderNo", orderPayInfo.getExtendOrderNo());
        contentValues.put("comment", orderPayInfo.getComment());
        contentValues.put("cashCouponCodeTotalCashAmount", NumberUtil.format(orderPayInfo.getCashCouponCodeTotalCashAmount()));
        contentValues.put("paymentNo", orderPayInfo.getPaymentNo());
        contentValues.put("usedGiftMoney", NumberUtil.format(orderPayInfo.getUsedGiftMoney()));
        contentValues.put("afterUsedGiftMoney", NumberUtil.format(orderPayInfo.getAfterUsedGiftMoney()));
        // Gson writes a null list as the text "null", which queryList decodes back to null, not to
        // an empty list.
        contentValues.put("subsidys", JsonUtils.getGson().toJson(orderPayInfo.getSubsidys()));
        contentValues.put("surchargeAmount", NumberUtil.format(orderPayInfo.getSurchargeAmount()));
        return contentValues;
    }

    public void insert(OrderPayInfo orderPayInfo) {
        // If a row with this id already exists, the method returns and writes nothing, so insert
        // never overwrites. The row id that database.insert returns is not used.
        List<OrderPayInfo> existing = queryList("id=?",
                new String[]{orderPayInfo.getId() + ""});

        if (existing.size() > 0) {
            return;
        }

        ContentValues contentValues = toContentValues(orderPayInfo);
        database.insert("orderPayInfos", null, contentValues);
    }

    /**
     * @return 0：已存在并更新，1：新插入
     */
    public synchronized int save(OrderPayInfo orderPayInfo) {
        // Returns 0 when it updated an existing row and 1 when it inserted a new one. The id is
        // looked up here and again inside update or insert, so each call does two lookups before
        // writing. Java monitors are reentrant, so this synchronized method can call the
        // synchronized update on the same instance.
        List<OrderPayInfo> existing = queryList("id=?",
                new String[]{orderPayInfo.getId() + ""});

        if (existing.size() > 0) {
            update(orderPayInfo);
            return 0;
        }

        insert(orderPayInfo);
        return 1;
    }

    /**
     * selection is a WHERE clause with ? placeholders filled from selectionArgs in order, for
     * example "id=?" with {"42"}; a null selection returns every row. The result is a new list,
     * empty when nothing matches or the cursor is null, and never null.
     */
    public List<OrderPayInfo> queryList(String selection, String[] selectionArgs) {
        List<OrderPayInfo> destList = new ArrayList<>();

        Cursor cursor = database.query("orderPayInfos",
                null, selection, selectionArgs, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    // With a null projection every column comes back in table order, so these
                    // indexes follow the createTable definition.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    int productOrderId = cursor.getInt(2);
                    String orderNo = cursor.getString(3);
                    String datetime = cursor.getString(4);
                    int payMethodCode = cursor.getInt(5);
                    String payMethodName = cursor.getString(6);
                    String payAmount = cursor.getString(7);
                    String afterPayBalance = cursor.getString(8);
                    int state = cursor.getInt(9);
                    // Decimal columns are read as text and turned into BigDecimal by
                    // NumberUtil.toBigDecimal, the reverse of NumberUtil.format on the write path.
                    BigDecimal couponFee = NumberUtil.toBigDecimal(cursor.getString(10));
                    int shoppingCardUserId = cursor.getInt(11);
                    // uid columns are read as long and user ids as int, matching the OrderPayInfo
                    // setters.
                    long shoppingCardUid = cursor.getLong(12);
                    int customerPassProductUserId = cursor.getInt(13);
                    long customerPassProductUid = cursor.getLong(14);
                    int useCustomerPassProductTimes = cursor.getInt(15);
                    int prePayCardUserId = cursor.getInt(16);
                    long prePayCardUid = cursor.getLong(17);
                    String extendOrderNo = cursor.getString(18);
                    String comment = cursor.getString(19);
                    BigDecimal cashCouponCodeTotalCashAmount = NumberUtil.toBigDecimal(cursor.getString(20));
                    String paymentNo = cursor.getString(21);
                    BigDecimal usedGiftMoney = NumberUtil.toBigDecimal(cursor.getString(22));
                    BigDecimal afterUsedGiftMoney = NumberUtil.toBigDecimal(cursor.getString(23));
                    String subsidysJsonStr = cursor.getString(24);
                    // Only surchargeAmount checks for SQL NULL first and keeps null. The other
                    // decimals pass the getString result straight to toBigDecimal.
                    BigDecimal surchargeAmount = !cursor.isNull(25) ? NumberUtil.toBigDecimal(cursor.getString(25)) : null;


                    OrderPayInfo orderPayInfo = new OrderPayInfo();
                    orderPayInfo.setId(id);
                    orderPayInfo.setUserId(userId);
                    orderPayInfo.setProductOrderId(productOrderId);
                    orderPayInfo.setOrderNo(orderNo);
                    orderPayInfo.setDatetime(datetime);
                    orderPayInfo.setPayMethodCode(payMethodCode);
                    orderPayInfo.setPayMethodName(payMethodName);
                    orderPayInfo.setPayAmount(NumberUtil.toBigDecimal(payAmount));
                    orderPayInfo.setAfterPayBalance(NumberUtil.toBigDecimal(afterPayBalance));
                    orderPayInfo.setState(state);
                    orderPayInfo.setCouponFee(couponFee);
                    orderPayInfo.setShoppingCardUserId(shoppingCardUserId);
                    orderPayInfo.setShoppingCardUid(shoppingCardUid);
                    orderPayInfo.setCustomerPassProductUserId(customerPassProductUserId);
                    orderPayInfo.setCustomerPassProductUid(customerPassProductUid);
                    orderPayInfo.setUseCustomerPassProductTimes(useCustomerPassProductTimes);
                    orderPayInfo.setPrePayCardUserId(prePayCardUserId);
                    orderPayInfo.setPrePayCardUid(prePayCardUid);
                    orderPayInfo.setExtendOrderNo(extendOrderNo);
                    orderPayInfo.setComment(comment);
                    orderPayInfo.setCashCouponCodeTotalCashAmount(cashCouponCodeTotalCashAmount);
                    orderPayInfo.setPaymentNo(paymentNo);
                    orderPayInfo.setUsedGiftMoney(usedGiftMoney);
                    orderPayInfo.setAfterUsedGiftMoney(afterUsedGiftMoney);
                    orderPayInfo.setSurchargeAmount(surchargeAmount);

                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // SubsidyAmount objects instead of untyped maps. A new token is made for each
                    // row.
                    Type type = new TypeToken<List<SubsidyAmount>>() {
                    }.getType();
                    List<SubsidyAmount> subsidyAmountList = JsonUtils.getGson().fromJson(subsidysJsonStr, type);
                    orderPayInfo.setSubsidys(subsidyAmountList);

                    destList.add(orderPayInfo);

                    cursor.moveToNext();
                }
            }

            // The cursor is closed whether or not any row matched.
            cursor.close();
        }

        return destList;
    }
}
