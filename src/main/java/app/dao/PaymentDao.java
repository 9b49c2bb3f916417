/*
 * Writes and reads the payments of tickets in the payment table. Update and delete find a row by
 * the ticket's sn and the pay method code. toValues builds the row for both insert and update, so
 * both paths write the same columns. queryPayments maps rows back in insertion order. Amounts are
 * stored through NumberUtil.toDbString and read back with NumberUtil.parseDecimal.
 */
package app.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkTicketPayment;

/** The payments of each ticket (table payment), keyed by ticket sn and pay method code. */
public class PaymentDao extends BaseDao {
    private static PaymentDao instance;

    private PaymentDao() {
        tableName = "payment";
    }

    public static synchronized PaymentDao getInstance() {
        if (instance == null) {
            instance = new PaymentDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS payment (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, payMethodCode INTEGER,"
                + " payMethod TEXT, name TEXT, amount DECIMAL);");
        return true;
    }

    /**
     * sn is passed apart from the payment, so the same SdkTicketPayment can be stored under any
     * ticket.
     */
    private static ContentValues toValues(SdkTicketPayment payment, String sn) {
        ContentValues values = new ContentValues();
        values.put("sn", sn);
        values.put("payMethodCode", payment.getPayMethodCode());
        values.put("payMethod", payment.getPayMethod());
        values.put("name", payment.getName());
        values.put("amount", NumberUtil.toDbString(payment.getAmount()));
        return values;
    }

    /**
     * Inserts without looking for an existing row with the same sn and code, so calling it twice
     * leaves two rows, and updatePayment and deletePayment then match both.
     */
    public long insertPayment(SdkTicketPayment payment, String sn) {
        return database.insert(tableName, null, toValues(payment, sn));
    }

    /** Rewrites the ticket's payment of the same pay method. */
    public int updatePayment(SdkTicketPayment payment, String sn) {
        // Returns the number of rows changed; 0 means the ticket had no payment with this code,
        // and nothing is inserted.
        return database.update(tableName, toValues(payment, sn), "sn=? AND payMethodCode=?", new String[]{sn, payment.getPayMethodCode() + ""});
    }

    /** Removes the ticket's payment of that pay method. */
    public int deletePayment(SdkTicketPayment payment, String sn) {
        return database.delete(tableName, "sn=? AND payMethodCode=?", new String[]{sn, payment.getPayMethodCode() + ""});
    }

    public ArrayList<SdkTicketPayment> queryPayments(String selection, String[] selectionArgs) {
        ArrayList<SdkTicketPayment> payments = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"payMethodCode", "payMethod", "name", "amount"},
                selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            SdkTicketPayment payment = new SdkTicketPayment();
            // The code is checked with isNull first so that a null column stays null instead of
            // becoming 0.
            payment.setPayMethodCode(cursor.isNull(0) ? null : cursor.getInt(0));
            payment.setPayMethod(cursor.getString(1));
            payment.setName(cursor.getString(2));
            payment.setAmount(NumberUtil.parseDecimal(cursor.getString(3)));
            payments.add(payment);
        }
        cursor.close();
        return payments;
    }
}
