/*
 * Creates the customermanagement table and reads it back, where each row carries membership
 * settings such as fresher and referrer rewards and a customer-day point multiple. A single lazily
 * built instance holds the database handle from DatabaseProvider, and createTable fetches that
 * handle again before running its CREATE statement, so later queries use the refreshed handle.
 * queryCustomers runs a caller-supplied WHERE clause with bound values and maps each row onto a
 * SyncCustomerManagement by column position. Those positions depend on the column order declared
 * in createTable.
 */
package app.dao;

import android.database.Cursor;

import log.Logger;

import cn.leapad.valririo.sync.entity.SyncCustomerManagement;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomerManagementDao {
    /**
     * The one shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static CustomerManagementDao instance;
    /**
     * Handle used by every query; it is set in the constructor and set again by createTable.
     */
    private SQLiteDatabase db;

    private CustomerManagementDao() {
        this.db = DatabaseProvider.getDatabase();
    }

    /**
     * The static synchronized modifier and the inner block both lock the class object, so at most
     * one instance is ever constructed even when the first calls arrive concurrently.
     */
    public static synchronized CustomerManagementDao getInstance() {
        CustomerManagementDao customerManagementDao;
        synchronized (CustomerManagementDao.class) {
            if (instance == null) {
                instance = new CustomerManagementDao();
            }
            customerManagementDao = instance;
        }
        return customerManagementDao;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless, and an existing table keeps its rows and
     * columns. The method returns true whenever execSQL does not throw.
     */
    public boolean createTable() {
        this.db = DatabaseProvider.getDatabase();
        this.db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS customermanagement (").append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("userId INT(10),").append("membershipCardImagePath VARCHAR(255) DEFAULT NULL,").append("promotionCouponUidForFresher INTEGER DEFAULT NULL,").append("promotionCouponUidForTicketComment INTEGER DEFAULT NULL,").append("rewardPointForFresher INT(10) DEFAULT NULL,").append("defaultCategoryUidForFresher INTEGER DEFAULT NULL,").append("rewardPointForReferrer INT(10) DEFAULT NULL,").append("rewardCouponUidForReferrer INTEGER DEFAULT NULL,").append("customerDayType INT DEFAULT NULL,").append("customerDay INT(2) DEFAULT NULL,").append("customerDayPointMultiple DECIMAL(10,2) DEFAULT NULL,").append("defaultCategoryUidForClient INTEGER DEFAULT NULL,").append("customerDays VARCHAR(255) DEFAULT NULL);").toString());
        return true;
    }

    /**
     * where goes straight into the query and value is bound to its ? placeholders; passing null
     * for both selects every row. When nothing matches or the cursor is null, the result is an
     * empty list, never null.
     */
    public ArrayList<SyncCustomerManagement> queryCustomers(String where, String[] value) {
        Logger.log(new StringBuilder("GGG database = ").append(this.db).append(", tbname = ").append("customermanagement").append(", searchKeywords = ").append(where).append(", values = ").append(value).toString());
        Cursor cursor = null;
        ArrayList<SyncCustomerManagement> syncCustomerManagements = new ArrayList();
        // A null column list selects all columns in table order, and the positional reads below
        // rely on that order.
        cursor = this.db.query("customermanagement", null, where, value, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Index 0 is the autoincrement id and is not copied. Indexes 1 to 13 follow
                    // createTable's declaration order, so adding or reordering columns there
                    // shifts every read here.
                    int userId = cursor.getInt(1);
                    String membershipCardImagePath = cursor.getString(2);
                    long promotionCouponUidForFresher = cursor.getLong(3);
                    long promotionCouponUidForTicketComment = cursor.getLong(4);
                    int rewardPointForFresher = cursor.getInt(5);
                    long defaultCategoryUidForFresher = cursor.getLong(6);
                    int rewardPointForReferrer = cursor.getInt(7);
                    long rewardCouponUidForReferrer = cursor.getLong(8);
                    int customerDayType = cursor.getInt(9);
                    int customerDay = cursor.getInt(10);
                    // The DECIMAL column is read as a string and converted by
                    // NumberUtil.parseDecimal rather than read through a numeric getter.
                    BigDecimal customerDayPointMultiple = NumberUtil.parseDecimal(cursor.getString(11));
                    long defaultCategoryUidForClient = cursor.getLong(12);
                    String customerDays = cursor.getString(13);
                    SyncCustomerManagement customerManagement = new SyncCustomerManagement();
                    customerManagement.setUserId(userId);
                    customerManagement.setMembershipCardImagePath(membershipCardImagePath);
                    customerManagement.setPromotionCouponUidForFresher(promotionCouponUidForFresher);
                    customerManagement.setPromotionCouponUidForTicketComment(promotionCouponUidForTicketComment);
                    customerManagement.setRewardPointForFresher(rewardPointForFresher);
                    customerManagement.setDefaultCategoryUidForFresher(defaultCategoryUidForFresher);
                    customerManagement.setRewardPointForReferrer(rewardPointForReferrer);
                    customerManagement.setRewardCouponUidForReferrer(rewardCouponUidForReferrer);
                    customerManagement.setCustomerDay(customerDay);
                    customerManagement.setCustomerDayPointMultiple(customerDayPointMultiple);
                    customerManagement.setDefaultCategoryUidForClient(defaultCategoryUidForClient);
                    customerManagement.setCustomerDayType(customerDayType);
                    customerManagement.setCustomerDays(customerDays);
                    syncCustomerManagements.add(customerManagement);
                    // The cursor advances after each mapped row, and isAfterLast ends the loop
                    // once the last row has been consumed.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return syncCustomerManagements;
    }
}
