/*
 * Defines the customerbabytag table, where each row is unique by uid. A single lazily built
 * instance keeps the database handle from DatabaseProvider. createTable reads that handle again
 * and uses CREATE TABLE IF NOT EXISTS, so calling it again leaves an existing table unchanged.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 客户宝宝标签
 *
 */
public class CustomerBabyTagDao {
    private static CustomerBabyTagDao instance;
    private SQLiteDatabase database;

    private CustomerBabyTagDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static CustomerBabyTagDao getInstance() {
        if (instance == null) {
            instance = new CustomerBabyTagDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS customerbabytag (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "groupUid INTEGER," +
                "name TEXT," +
                "orderIndex INTEGER," +
                "createdUserId INTEGER," +
                "enable INTEGER," +
                "createDateTime TEXT," +
                "updateDateTime TEXT," +
                "UNIQUE(uid));");
        // The result is true whenever execSQL returns without throwing; nothing checks whether the
        // table was new.
        return true;
    }
}
