/*
 * Singleton that sets its table name for the inherited base class and creates the auto-upgrade
 * rule table. The UNIQUE(categoryUid) constraint allows at most one rule row per category.
 */
package app.dao;

public class AutoUpgradeRuleDao extends BaseDao {

    private static AutoUpgradeRuleDao instance;

    private AutoUpgradeRuleDao() {
        this.tableName = "autoupgraderule";
    }

    /**
     * Lazily builds the one shared instance; synchronized so that two concurrent first calls
     * cannot each create one.
     */
    public synchronized static AutoUpgradeRuleDao getInstance() {
        if (instance == null) {
            instance = new AutoUpgradeRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS autoupgraderule (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER," + "categoryUid INTEGER," + "upgradeType INTEGER," + "value decimal(10,2) NOT NULL,"
                + "days INTEGER," + "degradeType INTEGER," + "degradeToValue INTEGER," + "UNIQUE(categoryUid)" + ");");
        return false;
    }
}
