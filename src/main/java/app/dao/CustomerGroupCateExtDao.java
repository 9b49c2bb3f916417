/*
 * Singleton that holds a database handle and creates the customergroupcateext table of
 * per-customer extension rows. The table has no UNIQUE constraint, so nothing at this layer stops
 * repeated rows for one customerUid.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CustomerGroupCateExtDao {

    private SQLiteDatabase db;
    private static CustomerGroupCateExtDao instance;

    private CustomerGroupCateExtDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static CustomerGroupCateExtDao getInstance() {
        if (instance == null) {
            instance = new CustomerGroupCateExtDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reads the handle instead of keeping the one cached by the constructor, so the table
        // is created on whatever database the provider returns now; IF NOT EXISTS makes repeat
        // calls harmless.
        db = DatabaseProvider.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS customergroupcateext (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "customerUid INTEGER," +
                "md5Tel TEXT," +
                "whiteListStatus INT," +
                "residentCardStatus INT," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "belongUserId INTEGER," +
                "residentCardUid VARCHAR(50)" +
                ");");
        return true;
    }

}
