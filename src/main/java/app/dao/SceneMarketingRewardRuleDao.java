/*
 * Creates the SceneMarketingRewardRule table, with uid unique, through a synchronized singleton
 * that holds the handle from DatabaseProvider; createTable refreshes that handle. giftType and
 * giftQuantity are required, while giftUserId and giftUid may be NULL, so a reward row can exist
 * without a specific gift entity.
 */
package app.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SceneMarketingRewardRuleDao {
    private static SceneMarketingRewardRuleDao instance;
    private SQLiteDatabase database;

    private SceneMarketingRewardRuleDao() {
        database = DatabaseProvider.getDatabase();
    }

    public synchronized static SceneMarketingRewardRuleDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRewardRuleDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        database.execSQL("CREATE TABLE IF NOT EXISTS SceneMarketingRewardRule (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`uid` BIGINT(19) NOT NULL," +
                "`ruleUserId` INT(10) NOT NULL," +
                "`ruleUid` BIGINT(19) NOT NULL," +
                "`giftType` TINYINT(2) NOT NULL," +
                "`giftUserId` INT(10) NULL DEFAULT NULL," +
                "`giftUid` BIGINT(19) NULL DEFAULT NULL," +
                "`giftQuantity` DECIMAL(10,2) NOT NULL," +
                "UNIQUE(uid));");

        return true;
    }
}
