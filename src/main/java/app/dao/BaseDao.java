package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/** What every DAO shares: its table name and the app's database handle. */
public class BaseDao {

    protected String tableName;
    protected SQLiteDatabase database = DatabaseProvider.getDatabase();
    protected SQLiteDatabase db = database;

    /** Creates this DAO's table (and indexes); run by DatabaseProvider.open. */
    public boolean createTable() {
        return false;
    }

    public boolean createTables() {
        return createTable();
    }

    /** Whether a row of this table matches selection. */
    public boolean exists(String selection, String[] selectionArgs) {
        return countRows(selection, selectionArgs) > 0;
    }

    public boolean hasRows(String selection, String[] selectionArgs) {
        return countRows(selection, selectionArgs) > 0;
    }

    public long countRows(String selection, String[] selectionArgs) {
        return DatabaseProvider.count(tableName, selection, selectionArgs);
    }
}
