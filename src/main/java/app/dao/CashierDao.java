/*
 * Reads and writes the cashier table through the shared handle that BaseDao holds. Rows become
 * SdkCashier objects and back again, and the permission ids are kept in one comma-separated text
 * column. getInstance makes one instance lazily and reuses it. CashierDao keeps BaseDao's
 * createTable, so the cashier table it uses is the one laid out by the cashier entry in
 * DatabaseProvider's list of tables that no DAO creates.
 */
package app.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkCashier;

/** The store's cashiers (table cashier): who they are, their password, permission ids and lowest discount. */
public class CashierDao extends BaseDao {
    private static CashierDao instance;

    /**
     * Setting tableName here makes BaseDao's countRows, exists and hasRows count cashier rows.
     */
    private CashierDao() {
        tableName = "cashier";
    }

    /**
     * Synchronized, so two threads calling at once still get the same single instance.
     */
    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    public ArrayList<SdkCashier> queryCashiers(String selection, String[] selectionArgs) {
        ArrayList<SdkCashier> cashiers = new ArrayList<>();
        // Columns are read by position below, so the order of this array must match the getters'
        // indexes. Ordering by the AUTOINCREMENT id returns cashiers in insertion order.
        Cursor cursor = database.query(tableName, new String[]{"uid", "name", "jobNumber", "password", "auths", "lowestDiscount"},
                selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            SdkCashier cashier = new SdkCashier();
            cashier.setUid(cursor.getLong(0));
            cashier.setName(cursor.getString(1));
            cashier.setJobNumber(cursor.getString(2));
            cashier.setPassword(cursor.getString(3));
            List<Long> auths = new ArrayList<>();
            // A NULL auths column is treated as empty text, which TextUtils.split turns into no
            // ids, so the cashier gets an empty list rather than null. For example, "3,12" gives
            // [3, 12].
            for (String id : TextUtils.split(cursor.isNull(4) ? "" : cursor.getString(4), ",")) {
                auths.add(Long.parseLong(id));
            }
            cashier.setSdkCashierAuths(auths);
            // A NULL lowestDiscount stays null rather than being read as 0.
            cashier.setLowestDiscount(cursor.isNull(5) ? null : cursor.getInt(5));
            cashiers.add(cashier);
        }
        cursor.close();
        return cashiers;
    }

    /** Stores the cashier (in place of the one with the same uid), with password, permissions and lowest discount. */
    public void saveCashier(SdkCashier cashier) {
        ContentValues values = new ContentValues();
        values.put("uid", cashier.getUid());
        values.put("name", cashier.getName());
        values.put("jobNumber", cashier.getJobNumber());
        values.put("password", cashier.getPassword());
        // Null permissions are stored as empty text, which queryCashiers reads back as an empty
        // list. The list [3, 12] is stored as "3,12".
        values.put("auths", cashier.getSdkCashierAuths() == null ? "" : TextUtils.join(",", cashier.getSdkCashierAuths()));
        values.put("lowestDiscount", cashier.getLowestDiscount());
        // The cashier table has no unique constraint on uid. Deleting every row with this uid
        // before the insert leaves exactly one row for the uid after the save.
        database.delete(tableName, "uid=?", new String[]{String.valueOf(cashier.getUid())});
        database.insert(tableName, null, values);
    }
}
