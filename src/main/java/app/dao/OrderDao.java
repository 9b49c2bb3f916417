/*
 * Keeps web orders in the webOrder table, one row per order number. save writes an order, updating
 * the row with the same orderNo or else inserting one; query and count read rows by a caller's
 * where clause, and updateState changes one row's state. findByOrderNo reads one order through
 * query and adds its payments from OrderPayInfoDao. Each method gets the database from
 * DatabaseProvider when it is called, and decimal amounts go in as plain strings and come back as
 * BigDecimal.
 */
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

    /**
     * Looked up on every call instead of kept in a field, so each call uses whatever database
     * DatabaseProvider returns at that moment.
     */
    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public void createTable() {
        // orderNo is UNIQUE, so a second row with the same number cannot be inserted. The decimal
        // columns hold the text that save writes, and query reads it back with getString.
        db().execSQL("CREATE TABLE IF NOT EXISTS webOrder (id INTEGER PRIMARY KEY AUTOINCREMENT, orderNo TEXT UNIQUE,"
                + " orderSource TEXT, platType INTEGER, businessType INTEGER, daySeq TEXT, state INTEGER,"
                + " cargoType INTEGER, cargoWeight DECIMAL(10,5), cargoNum DECIMAL(10,5), isNeedPackage INTEGER,"
                + " receiverName TEXT, receiverTel TEXT, receiverAddress TEXT, remark TEXT, totalAmount DECIMAL(10,5),"
                + " deliveryType INTEGER, shippingFee DECIMAL(10,5), shippingtemplateUid INTEGER DEFAULT 0)");
    }

    /**
     * Because it updates first, saving the same order twice leaves one row. A null BigDecimal
     * stays a null column; any other amount uses toPlainString, so 1E+2 is stored as 100, which
     * query parses back with new BigDecimal.
     */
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
        values.put("receiverName", order.getReceiverName());
        values.put("receiverTel", order.getReceiverTel());
        values.put("receiverAddress", order.getReceiverAddress());
        values.put("remark", order.getRemark());
        values.put("totalAmount", order.getTotalAmount() == null ? null : order.getTotalAmount().toPlainString());
        values.put("deliveryType", order.getDeliveryType());
        values.put("shippingFee", order.getShippingFee() == null ? null : order.getShippingFee().toPlainString());
        values.put("shippingtemplateUid", order.getShippingtemplateUid());
        // update returns the number of rows changed, and 0 means no stored order has this number
        // yet. The order's payment infos are not written here.
        if (db().update("webOrder", values, "orderNo=?", new String[]{order.getOrderNo()}) == 0) {
            db().insert("webOrder", null, values);
        }
    }

    /** At most limit orders (0: all), newest first. */
    public List<ProductOrderAndItems> query(String selection, String[] selectionArgs, int limit) {
        List<ProductOrderAndItems> orders = new ArrayList<>();
        // Only a limit above 0 is passed on as a LIMIT clause, so a negative limit also returns
        // every matching row.
        Cursor cursor = db().query("webOrder", null, selection, selectionArgs, null, null, "id DESC", limit > 0 ? String.valueOf(limit) : null);
        try {
            // Columns are found by name, so the table's column order does not matter here, and the
            // finally block closes the cursor even when a value fails to parse.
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
                // cargoType and deliveryType keep a null column as null, while platType,
                // businessType, state and isNeedPackage are read with getInt without a null check.
                order.setCargoType(cursor.isNull(cargoType) ? null : cursor.getInt(cargoType));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("cargoWeight"));
                // Text in the column that is not a number makes new BigDecimal throw, which ends
                // the whole query.
                order.setCargoWeight(weight == null ? null : new BigDecimal(weight));
                String num = cursor.getString(cursor.getColumnIndexOrThrow("cargoNum"));
                order.setCargoNum(num == null ? null : new BigDecimal(num));
                order.setIsNeedPackage(cursor.getInt(cursor.getColumnIndexOrThrow("isNeedPackage")));
                order.setReceiverName(cursor.getString(cursor.getColumnIndexOrThrow("receiverName")));
                order.setReceiverTel(cursor.getString(cursor.getColumnIndexOrThrow("receiverTel")));
                order.setReceiverAddress(cursor.getString(cursor.getColumnIndexOrThrow("receiverAddress")));
                order.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
                String total = cursor.getString(cursor.getColumnIndexOrThrow("totalAmount"));
                order.setTotalAmount(total == null ? null : new BigDecimal(total));
                int deliveryType = cursor.getColumnIndexOrThrow("deliveryType");
                order.setDeliveryType(cursor.isNull(deliveryType) ? null : cursor.getInt(deliveryType));
                String fee = cursor.getString(cursor.getColumnIndexOrThrow("shippingFee"));
                order.setShippingFee(fee == null ? null : new BigDecimal(fee));
                order.setShippingtemplateUid(cursor.getLong(cursor.getColumnIndexOrThrow("shippingtemplateUid")));
                orders.add(order);
            }
        } finally {
            cursor.close();
        }
        return orders;
    }

    public int count(String selection, String[] selectionArgs) {
        // selection is pasted into the SQL as written, so its placeholders must match
        // selectionArgs, and a null selection counts every row. COUNT(*) returns one row, so the 0
        // fallback applies only if the cursor is empty.
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM webOrder" + (selection == null ? "" : " WHERE " + selection), selectionArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The order's state (3: refunded). */
    public void updateState(long id, int state) {
        // Only the state column of the row with this id changes; an id with no row changes nothing
        // and raises no error.
        ContentValues values = new ContentValues();
        values.put("state", state);
        db().update("webOrder", values, "id=?", new String[]{String.valueOf(id)});
    }

    /** The stored order with the number, with its payments, or null. */
    public ProductOrderAndItems findByOrderNo(String orderNo) {
        // A limit of 1 is enough because orderNo is unique. The payments come from OrderPayInfoDao
        // under the same orderNo.
        List<ProductOrderAndItems> orders = query("orderNo=?", new String[]{orderNo}, 1);
        if (orders.isEmpty()) {
            return null;
        }
        ProductOrderAndItems order = orders.get(0);
        order.setOrderPayinfos(OrderPayInfoDao.getInstance().queryList("orderNo=?", new String[]{orderNo}));
        return order;
    }
}
