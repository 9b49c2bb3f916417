/*
 * Creates the table that links promotion rules to customer categories. The class has no query or
 * write methods; it offers only a lazily built shared instance and the table definition.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionRuleCustomerCategoryDao {
    private static PromotionRuleCustomerCategoryDao instance;
    private SQLiteDatabase db;

    private PromotionRuleCustomerCategoryDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static PromotionRuleCustomerCategoryDao getInstance() {
        if (instance == null) {
            instance = new PromotionRuleCustomerCategoryDao();
        }
        return instance;
    }


    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // Each link row carries the owning user ids of both the rule and the category. Every
        // column except id is NOT NULL, and UNIQUE(uid) allows one row per link uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS promotionrulecustomercategory (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL," +
                "ruleUserId INT(10) NOT NULL," +
                "ruleUid INTEGER NOT NULL," +
                "customerUserId INT(10) NOT NULL," +
                "customerCategoryUid INTEGER NOT NULL," +
                "UNIQUE(uid)" +
                ");");
        return true;
    }
}
