package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** The web (takeout and self-service) orders the store received (table webOrder). */
public class OrderDao {
    private static OrderDao instance;

    public static synchronized OrderDao getInstance() {
        if (instance == null) {
            instance = new OrderDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public void createTable() {
        db().execSQL("CREATE TABLE IF NOT EXISTS webOrder (id INTEGER PRIMARY KEY AUTOINCREMENT, orderNo TEXT UNIQUE,"
                + " orderSource TEXT, platType INTEGER, businessType INTEGER, daySeq TEXT, state INTEGER,"
                + " cargoType INTEGER, cargoWeight DECIMAL(10,5), cargoNum DECIMAL(10,5), isNeedPackage INTEGER)");
    }

    public void save(ProductOrderAndItems order) {
        ContentValues values = new ContentValues();
        values.put("orderNo", order.getOrderNo());
        values.put("orderSource", order.getOrderSource());
        values.put("platType", order.getPlatType());
        values.put("businessType", order.getBusinessType());
        values.put("daySeq", order.getDaySeq());
        values.put("state", order.getState());
        values.put("cargoType", order.getCargoType());
        values.put("cargoWeight", order.getCargoWeight() == null ? null : order.getCargoWeight().toPlainString());
        values.put("cargoNum", order.getCargoNum() == null ? null : order.getCargoNum().toPlainString());
        values.put("isNeedPackage", order.getIsNeedPackage());
        if (db().update("webOrder", values, "orderNo=?", new String[]{order.getOrderNo()}) == 0) {
            db().insert("webOrder", null, values);
        }
    }

    /** At most limit orders (0: all), newest first. */
    public List<ProductOrderAndItems> query(String selection, String[] selectionArgs, int limit) {
        List<ProductOrderAndItems> orders = new ArrayList<>();
        Cursor cursor = db().query("webOrder", null, selection, selectionArgs, null, null, "id DESC", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                ProductOrderAndItems order = new ProductOrderAndItems();
                order.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                order.setOrderNo(cursor.getString(cursor.getColumnIndexOrThrow("orderNo")));
                order.setOrderSource(cursor.getString(cursor.getColumnIndexOrThrow("orderSource")));
                order.setPlatType(cursor.getInt(cursor.getColumnIndexOrThrow("platType")));
                order.setBusinessType(cursor.getInt(cursor.getColumnIndexOrThrow("businessType")));
                order.setDaySeq(cursor.getString(cursor.getColumnIndexOrThrow("daySeq")));
                order.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                int cargoType = cursor.getColumnIndexOrThrow("cargoType");
                order.setCargoType(cursor.isNull(cargoType) ? null : cursor.getInt(cargoType));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("cargoWeight"));
                order.setCargoWeight(weight == null ? null : new BigDecimal(weight));
                String num = cursor.getString(cursor.getColumnIndexOrThrow("cargoNum"));
                order.setCargoNum(num == null ? null : new BigDecimal(num));
                order.setIsNeedPackage(cursor.getInt(cursor.getColumnIndexOrThrow("isNeedPackage")));
                orders.add(order);
            }
        } finally {
            cursor.close();
        }
        return orders;
    }

    public int count(String selection, String[] selectionArgs) {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM webOrder" + (selection == null ? "" : " WHERE " + selection), selectionArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
