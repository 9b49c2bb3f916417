/*
 * Persists the payments recorded against a held order in the SQLite table pendingorderpayment,
 * mapping PendingOrderPayment objects to rows and back. Writes pass through toContentValues, which
 * formats both amounts with NumberUtil. Reads pass through queryPayments, which reads columns by
 * position in the order createTable declares them. saveItem and saveAll upsert by uid, insertAll
 * only inserts, replaceByPendingOrderUid clears an order's payments and inserts a new list, and
 * sumAmountByPendingOrderUids totals amounts across several orders; createTable also refreshes the
 * shared handle.
 */
package app.pendingorder;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;

/**
 * Process-wide singleton, so every caller shares one instance and one db field.
 */
public class PendingOrderPaymentDao {
    /**
     * Taken when the instance is built and replaced only by createTable.
     */
    private SQLiteDatabase db = DatabaseProvider.getDatabase();
    private static PendingOrderPaymentDao instance = null;
    private PendingOrderPaymentDao(){}
    public static synchronized PendingOrderPaymentDao getInstance(){
        if(instance == null){
            instance = new PendingOrderPaymentDao();
        }
        return instance;
    }
    /**
     * 创建表
     * @return 创建结果
     */
    public boolean createTable(){
        db = DatabaseProvider.getDatabase();
        // The column order here fixes the indexes queryPayments reads, from 0 for id to 15 for
        // updatedDateTime, so a new column belongs at the end. UNIQUE(uid, userId) makes a
        // duplicate insert fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingorderpayment (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(11)," +
                "uid INTEGER," +
                "pendingOrderUid bigint(20)," +
                "payMethodCode int(11)," +
                "payMethod varchar(50)," +
                "payMethodCaption varchar(50)," +
                "localOrderNo varchar(50) DEFAULT NULL," +
                "paymentId varchar(50) DEFAULT NULL," +
                "extenalOrderNo varchar(50) DEFAULT NULL," +
                "code varchar(50) DEFAULT NULL," +
                "otherDatas varchar(50) DEFAULT NULL," +
                "amount DECIMAL NOT NULL," +
                "changeAmount DECIMAL DEFAULT NULL," +
                "createdDateTime TEXT," +
                "updatedDateTime TEXT," +
                "UNIQUE(uid, userId));");
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderUidIdx` ON `pendingorderpayment` (`pendingOrderUid`);");
        return true;
    }

    /**
     * Delete and inserts run with no transaction around them. If an insert fails, false is
     * returned after the old payments are already gone, with only the list entries before the
     * failure stored. An empty list just clears the order's payments.
     */
    public boolean replaceByPendingOrderUid(long pendingOrderUid, List<PendingOrderPayment> paymentList) {
        delete("pendingOrderUid=?",new String[]{ "" + pendingOrderUid });
        return insertAll(paymentList);
    }

    /**
     * 保存挂单支付
     */
    public boolean saveAll(List<PendingOrderPayment> pendingOrderPaymentList){
        // Stops at the first failed save, keeping the earlier ones; an empty list returns true.
        for(PendingOrderPayment item : pendingOrderPaymentList){
            if(!saveItem(item)){
                return false;
            }
        }
        return true;
    }

    /**
     * 保存挂单支付
     */
    public boolean insertAll(List<PendingOrderPayment> pendingOrderPaymentList){
        // No update fallback: an existing (uid, userId) makes insert return -1 and ends the loop.
        for(PendingOrderPayment item : pendingOrderPaymentList){
            long id = insert(item);
            if(id <= -1){
                return false;
            }
        }
        return true;
    }

    /**
     * 保存挂单支付
     */
    public boolean saveItem(PendingOrderPayment pendingOrderPayment){
        // Upsert keyed on uid alone: rows matched by update are rewritten, and an insert happens
        // only when none matched.
        int updateResult = update(pendingOrderPayment);
        if(updateResult > 0){
            return true;
        }else{
            long id = insert(pendingOrderPayment);
            if(id <= -1){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Sums amount over every payment whose pendingOrderUid is in the list. The joined uids are
     * placed directly in the IN clause rather than bound as selectionArgs. Each value passes
     * through a double before toDecimal. Example: payments of 10.50 and 4.25 across two orders
     * give 14.75. With no matching rows the result is zero.
     */
    public BigDecimal sumAmountByPendingOrderUids(List<Long> pendingOrderUids) {
        BigDecimal amount = BigDecimal.ZERO;
        String pendingUidStr = DatabaseProvider.joinUids(pendingOrderUids);
        Cursor cursor = db.query("pendingorderpayment", new String[]{ "amount" }, "pendingOrderUid IN (" + pendingUidStr + ")", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    amount = amount.add(NumberUtil.toDecimal(cursor.getDouble(0)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return amount;
    }

    /**
     * 清空表
     */
    public void deleteAll(){
        db.delete("pendingorderpayment", null, null);
    }

    /**
     * 根据条件删除
     * @param selection where 条件
     * @param selectionArgs where 参数
     */
    public void delete(String selection, String[] selectionArgs){
        // selection is used as written in the WHERE clause; a null selection deletes every row.
        db.delete("pendingorderpayment", selection, selectionArgs);
    }

    /**
     * 查询挂单支付
     */
    public ArrayList<PendingOrderPayment> queryPayments(String selection, String[] selectionArgs){
        ArrayList<PendingOrderPayment> pendingOrderPaymentList = new ArrayList<>();
        // A null projection returns all columns in table order, which the fixed indexes below
        // depend on.
        Cursor cursor = db.query("pendingorderpayment", null, selection, selectionArgs, null, null, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long pendingOrderUid = cursor.getLong(3);
                    int payMethodCode = cursor.getInt(4);
                    String payMethod = cursor.getString(5);
                    String payMethodCaption = cursor.getString(6);
                    String localOrderNo = cursor.getString(7);
                    String paymentId = cursor.getString(8);
                    String extenalOrderNo = cursor.getString(9);

                    String code = cursor.getString(10);
                    String otherDatas = cursor.getString(11);
                    BigDecimal amount = NumberUtil.toDecimal(cursor.getDouble(12));
                    // changeAmount may be NULL in the schema but is read through getDouble with no
                    // isNull check.
                    BigDecimal changeAmount = NumberUtil.toDecimal(cursor.getDouble(13));
                    String createdDateTime = cursor.getString(14);
                    String updatedDateTime = cursor.getString(15);

                    PendingOrderPayment pendingOrderPayment = new PendingOrderPayment();
                    pendingOrderPayment.setId(id);
                    pendingOrderPayment.setUserId(userId);
                    pendingOrderPayment.setUid(uid);
                    pendingOrderPayment.setPendingOrderUid(pendingOrderUid);
                    pendingOrderPayment.setPayMethodCode(payMethodCode);
                    pendingOrderPayment.setPayMethod(payMethod);
                    pendingOrderPayment.setPayMethodCaption(payMethodCaption);
                    pendingOrderPayment.setLocalOrderNo(localOrderNo);
                    pendingOrderPayment.setPaymentId(paymentId);
                    pendingOrderPayment.setExtenalOrderNo(extenalOrderNo);
                    pendingOrderPayment.setCode(code);
                    pendingOrderPayment.setOtherDatas(otherDatas);
                    pendingOrderPayment.setAmount(amount);
                    pendingOrderPayment.setChangeAmount(changeAmount);
                    pendingOrderPayment.setCreatedDateTime(createdDateTime);
                    pendingOrderPayment.setUpdatedDateTime(updatedDateTime);
                    pendingOrderPaymentList.add(pendingOrderPayment);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return pendingOrderPaymentList;
    }

    /**
     * 转换为数据库字段值
     */
    private ContentValues toContentValues(PendingOrderPayment pendingOrderPayment){
        // Every column except id is set, so update rewrites the whole row.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", pendingOrderPayment.getUserId());
        contentValues.put("uid", pendingOrderPayment.getUid());
        contentValues.put("pendingOrderUid", pendingOrderPayment.getPendingOrderUid());
        contentValues.put("payMethodCode", pendingOrderPayment.getPayMethodCode());
        contentValues.put("payMethod", pendingOrderPayment.getPayMethod());
        contentValues.put("payMethodCaption", pendingOrderPayment.getPayMethodCaption());
        contentValues.put("localOrderNo", pendingOrderPayment.getLocalOrderNo());
        contentValues.put("paymentId", pendingOrderPayment.getPaymentId());
        contentValues.put("extenalOrderNo", pendingOrderPayment.getExtenalOrderNo());
        contentValues.put("code", pendingOrderPayment.getCode());
        contentValues.put("otherDatas", pendingOrderPayment.getOtherDatas());
        contentValues.put("amount", NumberUtil.formatAmount(pendingOrderPayment.getAmount()));
        contentValues.put("changeAmount", NumberUtil.formatAmount(pendingOrderPayment.getChangeAmount()));
        contentValues.put("createdDateTime", pendingOrderPayment.getCreatedDateTime());
        contentValues.put("updatedDateTime", pendingOrderPayment.getUpdatedDateTime());

        return contentValues;
    }

    /**
     * 保存挂单支付
     */
    public int update(PendingOrderPayment pendingOrderPayment){
        ContentValues contentValues = toContentValues(pendingOrderPayment);
        // Matches on uid only, not on (uid, userId), and returns the changed-row count that
        // saveItem checks.
        return db.update("pendingorderpayment", contentValues, "uid=?",
                new String[]{pendingOrderPayment.getUid() + ""});
    }

    /**
     * 保存挂单支付
     */
    public long insert(PendingOrderPayment pendingOrderPayment){
        // Returns the new row id, or -1 on failure such as a duplicate (uid, userId).
        return db.insert("pendingorderpayment", null, toContentValues(pendingOrderPayment));
    }
}
