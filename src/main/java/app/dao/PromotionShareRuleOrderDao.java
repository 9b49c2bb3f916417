/*
 * Keeps one shared instance that creates the promotionShareRuleOrder table. The class defines no
 * reads or writes of the table's rows.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 具体分摊订单
 */
public class PromotionShareRuleOrderDao {

    private static PromotionShareRuleOrderDao instance;
    private SQLiteDatabase database;

    private PromotionShareRuleOrderDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized PromotionShareRuleOrderDao getInstance() {
        if (instance == null) {
            instance = new PromotionShareRuleOrderDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-reads the handle from DatabaseProvider before creating the table. IF NOT EXISTS
        // leaves an existing table and its columns unchanged, and UNIQUE(uid) allows one row per
        // uid.
        database = DatabaseProvider.getDatabase();

        //TABLE
        String sql = "CREATE TABLE IF NOT EXISTS promotionShareRuleOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "shareRuleUid INTEGER,"
                + "promotionType VARCHAR(128),"
                + "promotionRuleUserId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "sameTypeShare INT(4),"
                + "createdDatetime TEXT,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
