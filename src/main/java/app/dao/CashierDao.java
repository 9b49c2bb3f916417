package app.dao;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkCashier;

/** The store's cashiers (table cashier). */
public class CashierDao extends BaseDao {
    private static CashierDao instance;

    private CashierDao() {
        tableName = "cashier";
    }

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    public ArrayList<SdkCashier> queryCashiers(String selection, String[] selectionArgs) {
        ArrayList<SdkCashier> cashiers = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"uid", "name", "jobNumber"}, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            SdkCashier cashier = new SdkCashier();
            cashier.setUid(cursor.getLong(0));
            cashier.setName(cursor.getString(1));
            cashier.setJobNumber(cursor.getString(2));
            cashiers.add(cashier);
        }
        cursor.close();
        return cashiers;
    }
}
