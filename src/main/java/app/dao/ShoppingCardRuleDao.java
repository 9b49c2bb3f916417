/*
 * Reads shopping-card rules from the shoppingCardRule table as SyncShoppingCardRule objects that
 * carry only uid and name.
 */
package app.dao;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncShoppingCardRule;

import java.util.ArrayList;
import java.util.List;

/** The rules of the store's shopping cards. */
public class ShoppingCardRuleDao extends BaseDao {
    private static ShoppingCardRuleDao instance;

    private ShoppingCardRuleDao() {
        tableName = "shoppingCardRule";
    }

    public static synchronized ShoppingCardRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS shoppingCardRule (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, enable INTEGER, UNIQUE(uid));");
        return true;
    }

    /**
     * Only uid and name are read, not the enable column, so disabled rules come back unless the
     * selection filters on enable. No order is given, so row order is left to SQLite. The
     * try-with-resources closes the cursor even when a read throws.
     */
    public List<SyncShoppingCardRule> queryRules(String selection, String[] selectionArgs) {
        List<SyncShoppingCardRule> rules = new ArrayList<>();
        try (Cursor cursor = database.query(tableName, new String[]{"uid", "name"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                SyncShoppingCardRule rule = new SyncShoppingCardRule();
                rule.setUid(cursor.getLong(0));
                rule.setName(cursor.getString(1));
                rules.add(rule);
            }
        }
        return rules;
    }
}
