/*
 * Creates the promotiongradientdiscount table and an index on promotionRuleUid. A synchronized
 * singleton keeps the handle from DatabaseProvider. createTable refreshes that handle, creates the
 * table with uid unique, then calls createIndex; both statements use IF NOT EXISTS, so repeated
 * calls change nothing.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 阶梯折扣
 *
 */
public class PromotionGradientDiscountDao {
    private static PromotionGradientDiscountDao instance;
    private SQLiteDatabase database;

    private PromotionGradientDiscountDao() {
        database = DatabaseProvider.getDatabase();
    }

    public synchronized static PromotionGradientDiscountDao getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        database.execSQL("CREATE TABLE IF NOT EXISTS promotiongradientdiscount (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL," +
                "userId INT(10)," +
                "promotionRuleUid INTEGER NOT NULL," +
                "promotionProductSelectionRuleUid INTEGER DEFAULT NULL," +
                "discountType TINYINT(2) NOT NULL," +
                "preferentialType TINYINT(2) NOT NULL DEFAULT 0," +
                "limitSameProduct TINYINT(2) DEFAULT 0," +
                "openCountScope TINYINT(2) DEFAULT 0," +
                "countScopeSelectionRuleUid INTEGER DEFAULT 0," +
                "UNIQUE(uid));");

        // Runs after the table statement because CREATE INDEX fails on a table that does not
        // exist.
        createIndex();

        return true;
    }

    /**
     * Uses the database field as it stands: the handle refreshed by createTable, or the one from
     * the constructor if createTable has not run.
     */
    public void createIndex() {
        database.execSQL("CREATE INDEX IF NOT EXISTS promotiongradientdiscount_promotionRuleUid ON promotiongradientdiscount (promotionRuleUid);");
    }
}
