/*
 * Creates the SceneMarketingProductSelectionRuleItem table and an index on ruleUid. A synchronized
 * singleton keeps the handle from DatabaseProvider, and createTable refreshes it. Column names are
 * backtick-quoted, uid is unique, and every column is NOT NULL, so each item needs a rule, an
 * entity type and key, and an includeType.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * SceneMarketingProductSelectionRuleItem
 *
 */
public class SceneMarketingProductSelectionRuleItemDao {
    private static SceneMarketingProductSelectionRuleItemDao instance;
    private SQLiteDatabase database;

    private SceneMarketingProductSelectionRuleItemDao() {
        database = DatabaseProvider.getDatabase();
    }

    public synchronized static SceneMarketingProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingProductSelectionRuleItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        database.execSQL("CREATE TABLE IF NOT EXISTS SceneMarketingProductSelectionRuleItem (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "" + "`uid` BIGINT(19) NOT NULL," +
                "`ruleUserId` INT(10) NOT NULL," +
                "`ruleUid` BIGINT(19) NOT NULL," +
                "`entityType` VARCHAR(32) NOT NULL," +
                "`entityKey` BIGINT(19) NOT NULL," +
                "`includeType` TINYINT(2) NOT NULL," +
                "UNIQUE(uid));");

        // Called only after the table exists, since the index needs the table.
        createIndexes();

        return true;
    }

    /**
     * Public, so it can be run again; IF NOT EXISTS makes a repeat call change nothing.
     */
    public void createIndexes() {
        database.execSQL("CREATE INDEX IF NOT EXISTS SceneMarketingProductSelectionRuleItem_ruleUid ON SceneMarketingProductSelectionRuleItem (ruleUid);");
    }
}
