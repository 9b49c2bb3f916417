/*
 * Stores weighing log entries in tagweighlog and maps rows to TagWeighLog. queryLogs walks a
 * cursor and builds each object with parseTagWeighLog, which reads columns by position.
 * updateSentState and incrementUploadCount each change one column in the row with a given uid. The
 * singleton uses double-checked locking on a volatile field, and the instance methods that read or
 * write the table are synchronized on it.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.TagWeighLog;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TagWeighLogDao {
    /**
     * volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built object.
     */
    private static volatile TagWeighLogDao instance;
    private SQLiteDatabase database;

    private TagWeighLogDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static TagWeighLogDao getInstance() {
        if (instance == null) {
            synchronized (TagWeighLogDao.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new TagWeighLogDao();
                }
            }
        }

        return instance;
    }

    /**
     * Builds one TagWeighLog from the cursor's current row without moving the cursor. It expects
     * all tagweighlog columns in table order: column 0 (id) is skipped and indexes 1 to 20 follow
     * createTable.
     */
    @NonNull
    public static TagWeighLog parseTagWeighLog(Cursor cursor) {
        long uid = cursor.getLong(1);
        int operateType = cursor.getInt(2);
        String deviceName = cursor.getString(3);
        long cashierUid = cursor.getLong(4);
        String cashierName = cursor.getString(5);
        long productUid = cursor.getLong(6);
        String productName = cursor.getString(7);
        String productBarcode = cursor.getString(8);
        long categoryUid = cursor.getLong(9);
        String categoryName = cursor.getString(10);
        long unitUid = cursor.getLong(11);
        String unitName = cursor.getString(12);
        // quantity and totalAmount are read as text and turned into BigDecimal by NumberUtil.
        BigDecimal quantity = NumberUtil.toBigDecimal(cursor.getString(13));
        BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getString(14));
        String remark = cursor.getString(15);
        String operateDateTime = cursor.getString(16);
        //更新时间取当前时间，不读取第17列
        String updateDateTime = DateUtil2.getCurrentDateTime();
        int sentState = cursor.getInt(18);
        int uploadCount = cursor.getInt(19);
        String weightSn = cursor.getString(20);

        TagWeighLog log = new TagWeighLog();
        log.setUid(uid);
        log.setOperateType(operateType);
        log.setDeviceName(deviceName);
        log.setCashierUid(cashierUid);
        log.setCashierName(cashierName);
        log.setProductUid(productUid);
        log.setProductName(productName);
        log.setProductBarcode(productBarcode);
        log.setCategoryUid(categoryUid);
        log.setCategoryName(categoryName);
        log.setUnitUid(unitUid);
        log.setUnitName(unitName);
        log.setQuantity(quantity);
        log.setTotalAmount(totalAmount);
        log.setRemark(remark);
        log.setOperateDateTime(operateDateTime);
        log.setUpdateDateTime(updateDateTime);
        log.setSentState(sentState);
        log.setUploadCount(uploadCount);
        log.setWeightSn(weightSn);

        return log;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        database.execSQL("CREATE TABLE IF NOT EXISTS tagweighlog (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "operateType INT(2)," +
                "deviceName VARCHAR(255)," +
                "cashierUid BIGINT(19)," +
                "cashierName VARCHAR(128)," +
                "productUid BIGINT(19)," +
                "productName VARCHAR(255)," +
                "productBarcode VARCHAR(32)," +
                "categoryUid BIGINT(19)," +
                "categoryName VARCHAR(255)," +
                "unitUid BIGINT(19)," +
                "unitName VARCHAR(32)," +
                "quantity decimal(15,6)," +
                "totalAmount decimal(10,2)," +
                "remark VARCHAR(255)," +
                "operateDateTime datetime," +
                "updateDateTime datetime," +
                "sentState INT(2)," +
                "uploadCount INT DEFAULT 0," +
                "weightSn VARCHAR(32) NULL DEFAULT NULL," +
                "UNIQUE(uid));");

        return true;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or no row matches; otherwise
     * returns the rows in cursor order. limit is SQL LIMIT text, for example "50", and null means
     * no limit. No ORDER BY is given, so the row order is not fixed.
     */
    public synchronized ArrayList<TagWeighLog> queryLogs(String searchKeywords, String[] values, String limit) {
        Cursor cursor = database.query("tagweighlog", null, searchKeywords, values, null, null, null, limit);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<TagWeighLog> result = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    TagWeighLog log = parseTagWeighLog(cursor);
                    result.add(log);

                    cursor.moveToNext();
                }

                // The cursor is closed on both return paths.
                cursor.close();

                return result;
            }

            cursor.close();
        }

        return null;
    }

    /**
     * uid is unique in this table, so at most one row changes; an unknown uid changes nothing and
     * raises no error.
     */
    public synchronized void updateSentState(long uid, int newSentState) {
        ContentValues updateRecords = new ContentValues();
        updateRecords.put("sentState", newSentState);
        database.update("tagweighlog", updateRecords, "uid=?", new String[]{uid + ""});
    }

    /**
     * Stores the caller's value plus one, not the stored value plus one. For example, passing 2
     * writes 3 whatever the column held. The ++ changes only the local parameter.
     */
    public synchronized void incrementUploadCount(long uid,int uploadCount) {
        ContentValues updateRecords = new ContentValues();
        updateRecords.put("uploadCount", ++uploadCount);
        database.update("tagweighlog", updateRecords, "uid=?", new String[]{uid + ""});
    }
}
