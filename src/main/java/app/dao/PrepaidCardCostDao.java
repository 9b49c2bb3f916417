/*
 * Records the prepaid-card amounts charged on tickets in the prepaidcardcost table and reads them
 * back. insertCost builds each row through toValues, and queryCosts maps rows to PrepaidCardCost
 * objects in insertion order. The amount is stored as text from NumberUtil.toDbString and read
 * back with NumberUtil.parseDecimal.
 */
package app.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.PrepaidCardCost;

/** Prepaid-card amounts paid on tickets (table prepaidcardcost), keyed by ticket sn. */
public class PrepaidCardCostDao extends BaseDao {
    private static PrepaidCardCostDao instance;

    private PrepaidCardCostDao() {
        tableName = "prepaidcardcost";
    }

    public static synchronized PrepaidCardCostDao getInstance() {
        if (instance == null) {
            instance = new PrepaidCardCostDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // There is no unique key, so one sn can hold several costs, one row for each insertCost.
        database.execSQL("CREATE TABLE IF NOT EXISTS prepaidcardcost (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, sn TEXT, amount DECIMAL);");
        return true;
    }

    private static ContentValues toValues(PrepaidCardCost cost) {
        ContentValues values = new ContentValues();
        values.put("uid", cost.getUid());
        values.put("sn", cost.getSn());
        values.put("amount", NumberUtil.toDbString(cost.getAmount()));
        return values;
    }

    /**
     * Always adds a new row; it never updates or merges with an earlier cost that has the same uid
     * or sn.
     */
    public long insertCost(PrepaidCardCost cost) {
        return database.insert(tableName, null, toValues(cost));
    }

    public ArrayList<PrepaidCardCost> queryCosts(String selection, String[] selectionArgs) {
        ArrayList<PrepaidCardCost> list = new ArrayList<>();
        // Ordered by id, so costs come back in the order they were inserted, and no match gives an
        // empty list.
        Cursor cursor = database.query(tableName, new String[]{"uid", "sn", "amount"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            PrepaidCardCost cost = new PrepaidCardCost();
            cost.setUid(cursor.getLong(0));
            cost.setSn(cursor.getString(1));
            cost.setAmount(NumberUtil.parseDecimal(cursor.getString(2)));
            list.add(cost);
        }
        cursor.close();
        return list;
    }
}
