/*
 * Creates the queuenumbersetting table through a BaseDao subclass singleton that sets tableName;
 * createTable loads the inherited database handle. UNIQUE(userId) allows at most one settings row
 * per user, so a second insert for the same userId breaks the constraint.
 */
package app.dao;

/**
 * 排队叫号设置
 *
 */
public class QueueNumberSettingDao extends BaseDao {
    private static QueueNumberSettingDao instance;

    private QueueNumberSettingDao() {
        tableName = "queuenumbersetting";
    }

    public synchronized static QueueNumberSettingDao getInstance() {
        if (instance == null) {
            instance = new QueueNumberSettingDao();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        database.execSQL("CREATE TABLE IF NOT EXISTS queuenumbersetting (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT," +
                "multipleClient INT," +
                "repeatable INT," +
                "repeatTimes INT," +
                "onLineGetNumberNeedPaid INT," +
                "UNIQUE(userId));");
        return true;
    }
}
