/*
 * Stores and reads the shopping-card amounts paid on tickets, one row per payment. The amount is
 * kept as text written by NumberUtil.toDbString and parsed back by NumberUtil.parseDecimal.
 */
package app.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ShoppingCardCost;

/** Shopping-card amounts paid on tickets (table shoppingcardcost). */
public class ShoppingCardCostDao extends BaseDao {
    private static ShoppingCardCostDao instance;

    private ShoppingCardCostDao() {
        tableName = "shoppingcardcost";
    }

    public static synchronized ShoppingCardCostDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardCostDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS shoppingcardcost (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, ticketUid INTEGER, amount DECIMAL);");
        return true;
    }

    /**
     * Maps a cost to its columns; the id column is left out so SQLite assigns it.
     */
    private static ContentValues toValues(ShoppingCardCost cost) {
        ContentValues values = new ContentValues();
        values.put("uid", cost.getUid());
        values.put("ticketUid", cost.getTicketUid());
        values.put("amount", NumberUtil.toDbString(cost.getAmount()));
        return values;
    }

    public long insertCost(ShoppingCardCost cost) {
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert reports.
        // uid has no UNIQUE constraint, so saving the same cost twice leaves two rows.
        return database.insert(tableName, null, toValues(cost));
    }

    public ArrayList<ShoppingCardCost> queryCosts(String selection, String[] selectionArgs) {
        ArrayList<ShoppingCardCost> list = new ArrayList<>();
        // Ordered by id, so a ticket's costs come back in the order they were inserted.
        Cursor cursor = database.query(tableName, new String[]{"uid", "ticketUid", "amount"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            ShoppingCardCost cost = new ShoppingCardCost();
            cost.setUid(cursor.getLong(0));
            cost.setTicketUid(cursor.getLong(1));
            cost.setAmount(NumberUtil.parseDecimal(cursor.getString(2)));
            list.add(cost);
        }
        cursor.close();
        return list;
    }
}
