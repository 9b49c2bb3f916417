/*
 * Keeps the store's stock positions in the productstockpositionrule table, using the database
 * field from BaseDao. query reads back only each position's parameterName.
 */
package dao;

import android.database.Cursor;

import java.util.ArrayList;

import app.dao.BaseDao;
import cn.leapad.valririo.sync.entity.SyncProductStockPositionRule;

/** The stock positions (shelf places) of the store. */
public class StockPositionRuleDao extends BaseDao {
    private static StockPositionRuleDao instance;

    private StockPositionRuleDao() {
        // tableName is set here, when the single instance is built, so query's tableName refers to
        // this table.
        tableName = "productstockpositionrule";
    }

    public static synchronized StockPositionRuleDao getInstance() {
        if (instance == null) {
            instance = new StockPositionRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // The autoincrement id records the order in which rows were stored, which is the order
        // query sorts by.
        database.execSQL("CREATE TABLE IF NOT EXISTS productstockpositionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid BIGINT(19), parameterName VARCHAR(64))");
        // Returns true once the statement has run; an execSQL that fails throws instead.
        return true;
    }

    /** The positions that match selection (null: all), in the order they were stored. */
    public ArrayList<SyncProductStockPositionRule> query(String selection, String[] selectionArgs) {
        ArrayList<SyncProductStockPositionRule> rules = new ArrayList<>();
        // try-with-resources closes the cursor. Only parameterName is read, so the rule's other
        // fields are left as a new rule has them.
        try (Cursor cursor = database.query(tableName, new String[]{"parameterName"}, selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                SyncProductStockPositionRule rule = new SyncProductStockPositionRule();
                rule.setParameterName(cursor.getString(0));
                rules.add(rule);
            }
        }
        return rules;
    }
}
