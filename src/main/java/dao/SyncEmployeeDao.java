/*
 * Reads the syncEmployee table, which links each row's uid to a cashier uid and a guider uid,
 * through one shared instance. searchData creates the table when it is absent before querying, so
 * it works on a fresh database, and returns the rows as plain Employee objects.
 */
package dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;

/** The store's employees as synced: which cashier is which sales guider. */
public class SyncEmployeeDao {
    private static final SyncEmployeeDao INSTANCE = new SyncEmployeeDao();

    public static SyncEmployeeDao getInstance() {
        return INSTANCE;
    }

    public boolean createTable() {
        DatabaseProvider.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS syncEmployee (uid INTEGER PRIMARY KEY, cashierUid INTEGER, guiderUid INTEGER, enable INTEGER DEFAULT 1)");
        return true;
    }

    /** The employees the selection picks (its values as arguments). */
    public List<Employee> searchData(String selection, String[] selectionArgs) {
        createTable();
        List<Employee> employees = new ArrayList<>();
        // Only the three id columns are read, by position 0 to 2 in this array's order. The enable
        // column filters rows only when the caller's selection names it.
        try (Cursor cursor = DatabaseProvider.getDatabase().query("syncEmployee", new String[]{"uid", "cashierUid", "guiderUid"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                Employee employee = new Employee();
                employee.uid = cursor.getLong(0);
                employee.cashierUid = cursor.getLong(1);
                employee.guiderUid = cursor.getLong(2);
                employees.add(employee);
            }
        }
        return employees;
    }

    public static class Employee {
        public long uid;
        public long cashierUid;
        public long guiderUid;
    }
}
