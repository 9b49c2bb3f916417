package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncProductAreaRule;
import cn.valririo.www.mo.ValririoAccount;

/** The stalls (areas) of the store that products are kept and counted in. */
public class AreaRuleTable extends BaseDao {

    AreaRuleTable() {
        tableName = "productarearule";
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS productarearule (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid BIGINT(19), areaName VARCHAR(64), enable INTEGER)");
        return true;
    }

    /** The enabled areas of the account's store (the database holds that one store). */
    public List<SyncProductAreaRule> queryByAccount(ValririoAccount account) {
        List<SyncProductAreaRule> rules = new ArrayList<>();
        try (Cursor cursor = database.query(tableName, new String[]{"uid", "areaName"}, "enable=?", new String[]{"1"}, null, null, "id")) {
            while (cursor.moveToNext()) {
                SyncProductAreaRule rule = new SyncProductAreaRule();
                rule.setUid(cursor.getLong(0));
                rule.setAreaName(cursor.getString(1));
                rules.add(rule);
            }
        }
        return rules;
    }
}
