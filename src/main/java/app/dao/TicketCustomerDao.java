/*
 * Keeps a copy of the customer's uid, number, phone and creation date beside a ticket's sn, so the
 * ticket keeps the customer as they were at the sale. insertCustomer writes that copy, and
 * queryCustomers rebuilds it as TicketCustomer objects.
 */
package app.dao;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.vo.SdkCustomer;

/** The customer as they stood when a ticket was sold (table ticketcustomer), keyed by ticket sn. */
public class TicketCustomerDao extends BaseDao {
    private static TicketCustomerDao instance;

    private TicketCustomerDao() {
        tableName = "ticketcustomer";
    }

    public static synchronized TicketCustomerDao getInstance() {
        if (instance == null) {
            instance = new TicketCustomerDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS ticketcustomer (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT, customerUid INTEGER,"
                + " number TEXT, tel TEXT, createdDate TEXT);");
        return true;
    }

    public long insertCustomer(TicketCustomer ticketCustomer) {
        // The ticket customer must carry an SdkCustomer; a null one fails on the first getter
        // below.
        SdkCustomer customer = ticketCustomer.getSdkCustomer();
        ContentValues values = new ContentValues();
        values.put("sn", ticketCustomer.getSn());
        values.put("customerUid", customer.getUid());
        values.put("number", customer.getNumber());
        values.put("tel", customer.getTel());
        values.put("createdDate", customer.getCreatedDate());
        return database.insert(tableName, null, values);
    }

    public List<TicketCustomer> queryCustomers(String selection, String[] selectionArgs) {
        List<TicketCustomer> customers = new ArrayList<>();
        // No order is given, so several rows for one sn come back in whatever order SQLite yields.
        Cursor cursor = database.query(tableName, new String[]{"sn", "customerUid", "number", "tel", "createdDate"},
                selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            // Only the four copied fields are restored. Any other SdkCustomer field is left at
            // whatever the uid constructor sets.
            SdkCustomer customer = new SdkCustomer(cursor.getLong(1));
            customer.setNumber(cursor.getString(2));
            customer.setTel(cursor.getString(3));
            customer.setCreatedDate(cursor.getString(4));
            customers.add(new TicketCustomer(customer, cursor.getString(0)));
        }
        cursor.close();
        return customers;
    }
}
