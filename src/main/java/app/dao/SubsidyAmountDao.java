/*
 * Stores subsidy amounts against ticket uids and reads them back. Amounts go in as
 * NumberUtil.toDbString text and come out through NumberUtil.parseDecimal as BigDecimal.
 */
package app.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SubsidyAmount;

/** Subsidy amounts granted on tickets (table subsidyticket). */
public class SubsidyAmountDao extends BaseDao {
    private static SubsidyAmountDao instance;

    private SubsidyAmountDao() {
        tableName = "subsidyticket";
    }

    public static synchronized SubsidyAmountDao getInstance() {
        if (instance == null) {
            instance = new SubsidyAmountDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS subsidyticket (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, ticketUid INTEGER, amount DECIMAL);");
        return true;
    }

    /**
     * Builds the uid, ticketUid and amount columns; the id is left for SQLite to assign.
     */
    private static ContentValues toValues(SubsidyAmount subsidy) {
        ContentValues values = new ContentValues();
        values.put("uid", subsidy.getUid());
        values.put("ticketUid", subsidy.getTicketUid());
        values.put("amount", NumberUtil.toDbString(subsidy.getAmount()));
        return values;
    }

    public long insertSubsidy(SubsidyAmount subsidy) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails. The table does not stop
        // a second row with the same uid.
        return database.insert(tableName, null, toValues(subsidy));
    }

    public ArrayList<SubsidyAmount> querySubsidies(String selection, String[] selectionArgs) {
        ArrayList<SubsidyAmount> list = new ArrayList<>();
        // Any selection, such as ticketUid=?, is passed through unchanged, and rows come back in
        // id order.
        Cursor cursor = database.query(tableName, new String[]{"uid", "ticketUid", "amount"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            SubsidyAmount subsidy = new SubsidyAmount();
            subsidy.setUid(cursor.getLong(0));
            subsidy.setTicketUid(cursor.getLong(1));
            subsidy.setAmount(NumberUtil.parseDecimal(cursor.getString(2)));
            list.add(subsidy);
        }
        cursor.close();
        return list;
    }
}
