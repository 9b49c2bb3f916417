/*
 * Keeps promotion rules as bare uids in promotionrule and reads them back as SdkPromotionRule
 * objects that hold only that uid.
 */
package app.dao;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkPromotionRule;

/** The store's promotion rules (table promotionrule). */
public class PromotionRuleDao extends BaseDao {
    private static PromotionRuleDao instance;

    private PromotionRuleDao() {
        tableName = "promotionrule";
    }

    public static synchronized PromotionRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, UNIQUE(uid));");
        return true;
    }

    /**
     * Passes selection and selectionArgs straight to the query, so a null selection returns every
     * rule. Rows come back in id order, which is the order they were stored.
     */
    public ArrayList<SdkPromotionRule> queryPromotionRules(String selection, String[] selectionArgs) {
        ArrayList<SdkPromotionRule> rules = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"uid"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            rules.add(new SdkPromotionRule(cursor.getLong(0)));
        }
        cursor.close();
        return rules;
    }
}
