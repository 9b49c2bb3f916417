/*
 * Writes one row per third-party payment into the thirdPartyPayment table, keyed by the ticket's
 * sn, through a shared instance.
 */
package dao;

import android.content.ContentValues;

import app.dao.DatabaseProvider;
import cn.valririo.www.mo.SdkThirdPartyPayment;

/** The payments a third-party pay app made for a ticket (table thirdPartyPayment, by the ticket's sn). */
public class ThirdPartyPaymentDao {
    private static final ThirdPartyPaymentDao INSTANCE = new ThirdPartyPaymentDao();

    public static ThirdPartyPaymentDao getInstance() {
        return INSTANCE;
    }

    public void createTable() {
        DatabaseProvider.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS thirdPartyPayment (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, payCode INTEGER, payName TEXT)");
    }

    public long insert(SdkThirdPartyPayment payment) {
        ContentValues values = new ContentValues();
        values.put("sn", payment.getSn());
        values.put("payCode", payment.getPayCode());
        values.put("payName", payment.getPayName());
        // The table is not created here, so createTable must already have run. The result is the
        // new row id, or -1 when the row could not be inserted.
        return DatabaseProvider.getDatabase().insert("thirdPartyPayment", null, values);
    }
}
