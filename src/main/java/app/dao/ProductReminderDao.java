/*
 * Reads product reminder settings from the productreminder table into SyncProductReminder objects.
 * query filters with a caller-supplied WHERE clause. findByProductUid picks reminders tied to a
 * product either directly or through the productreminderproduct table. Both pass their cursor to
 * readReminders, which maps rows by column position and closes the cursor. createTable creates the
 * table and refreshes the shared database handle.
 */
package app.dao;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductReminder;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.ListUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductReminderDao {

    private static ProductReminderDao instance;

    private SQLiteDatabase database;

    private ProductReminderDao() {
        this.database = DatabaseProvider.getDatabase();
    }

    /**
     * This is synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ProductReminderDao getInstance() {
        if (instance == null) {
            instance = new ProductReminderDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // readReminders uses this column order for its indexes, from id at 0 to
        // doubleCycleWithQuantity at 11. UNIQUE(uid) keeps one row per reminder uid.
        String sql = "CREATE TABLE IF NOT EXISTS productreminder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid BIGINT(19) NOT NULL,"
                + "productUid INTEGER,"
                + "cycleDays INTEGER,"
                + "smsNotice INTEGER default 0,"
                + "smsContent TEXT,"
                + "wxNotice INTEGER default 0,"
                + "wxContent TEXT,"
                + "datetime TEXT,"
                + "enable INTEGER,"
                + "doubleCycleWithQuantity TINYINT(2),"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    public List<SyncProductReminder> query(String searchKeywords, String[] values) {
        // A null searchKeywords selects every reminder, and no match gives an empty list.
        Cursor cursor = database.query("productreminder", null, searchKeywords, values, null, null, null);
        return readReminders(cursor);
    }

    /**
     * 查询直接关联该商品或其提醒商品名单包含该商品的提醒设置，返回第一条
     */
    public SyncProductReminder findByProductUid(long productUid) {
        // A reminder matches if its own productUid equals the argument, or if its uid appears as
        // productReminderUid in a productreminderproduct row for that product. With no ORDER BY,
        // SQLite decides which match comes first.
        String sql = "SELECT * from productreminder WHERE `productUid`= " + productUid
                + " OR uid IN (SELECT productReminderUid FROM productreminderproduct WHERE `productUid`=" + productUid + ")";
        Cursor cursor = database.rawQuery(sql, null);
        List<SyncProductReminder> productReminders = readReminders(cursor);
        // Every match is read into the list before the first one is taken. When nothing matches,
        // the method returns null.
        if (ListUtil.isNotEmpty(productReminders)) {
            return productReminders.get(0);
        }
        return null;
    }

    /**
     * Closes the cursor it is given once reading ends, so callers must not use that cursor
     * afterwards. A null cursor gives an empty list.
     */
    private List<SyncProductReminder> readReminders(Cursor cursor) {
        List<SyncProductReminder> productReminders = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long productUid = cursor.getLong(3);
                    int cycleDays = cursor.getInt(4);
                    int smsNotice = cursor.getInt(5);
                    String smsContent = cursor.getString(6);
                    int wxNotice = cursor.getInt(7);
                    String wxContent = cursor.getString(8);
                    String datetime = cursor.getString(9);
                    int enable = cursor.getInt(10);
                    // This column alone keeps NULL as null; the other int columns are read as
                    // primitives.
                    Integer doubleCycleWithQuantity = null;
                    if (!cursor.isNull(11)) {
                        doubleCycleWithQuantity = cursor.getInt(11);
                    }

                    SyncProductReminder productReminder = new SyncProductReminder();
                    productReminder.setId(id);
                    productReminder.setUserId(userId);
                    productReminder.setUid(uid);
                    productReminder.setProductUid(productUid);
                    productReminder.setCycleDays(cycleDays);
                    productReminder.setSmsNotice(smsNotice);
                    productReminder.setSmsContent(smsContent);
                    productReminder.setWxNotice(wxNotice);
                    productReminder.setWxContent(wxContent);
                    // Stored as text and parsed back with DateUtil2.parseDateTime.
                    productReminder.setDatetime(DateUtil2.parseDateTime(datetime));
                    productReminder.setEnable(enable);
                    productReminder.setDoubleCycleWithQuantity(doubleCycleWithQuantity);

                    productReminders.add(productReminder);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productReminders;
    }
}
