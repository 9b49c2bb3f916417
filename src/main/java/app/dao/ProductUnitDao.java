/*
 * Handles the productUnit table, mapping its rows to SyncProductUnit objects. It extends BaseDao:
 * the constructor sets tableName to productUnit, and createTable assigns the inherited database
 * handle from DatabaseProvider. findByUid goes through queryList and returns the first result,
 * while findFirstByUid reads a single row directly with a limit of 1.
 */
package app.dao;

import android.database.Cursor;

import log.Logger;

import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.util.ListUtil;

import java.util.ArrayList;

/**
 * 提供对产品单位表的操作
 */
public class ProductUnitDao extends BaseDao {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ProductUnitDao instance;

    private ProductUnitDao() {
        this.tableName = "productUnit";
    }

    /**
     * The first check skips the lock once the instance exists. The second check, made under the
     * class lock, ensures that only one instance is built.
     */
    public static ProductUnitDao getInstance() {
        if (instance == null) {
            synchronized (ProductUnitDao.class) {
                if (instance == null) {
                    instance = new ProductUnitDao();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        //TABLE
        String sql = "CREATE TABLE IF NOT EXISTS productUnit ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name VARCHAR(32),"
                + "enable INTEGER,"
                + "orderIndex INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 根据单位的唯一标识，查询单位的详细信息
     *
     * @param uid uid
     * @return 单位
     */
    public SyncProductUnit findByUid(long uid) {
        // uid is UNIQUE in the table, so the list holds at most one unit. An empty list gives
        // null.
        ArrayList<SyncProductUnit> productUnits = queryList("uid=?", new String[]{uid + ""});
        if (ListUtil.isNotEmpty(productUnits)) {
            return productUnits.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据单位的唯一标识，查询单位的详细信息
     *
     * @param uid uid
     * @return 单位
     */
    public SyncProductUnit findFirstByUid(long uid) {
        // The last argument is the LIMIT, so at most one row is fetched, and no ORDER BY is
        // applied.
        Cursor cursor = database.query(tableName, null, "uid=?", new String[]{uid + ""}, null, null, null, "1");
        SyncProductUnit productUnit = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Columns are read by position, skipping id at 0, so they depend on the CREATE
                // TABLE order.
                int userId = cursor.getInt(1);
                long unitUid = cursor.getLong(2);
                String name = cursor.getString(3);
                Integer enable = cursor.getInt(4);
                Integer orderIndex = cursor.getInt(5);

                productUnit = new SyncProductUnit();
                productUnit.setUserId(userId);
                productUnit.setUid(unitUid);
                productUnit.setName(name);
                productUnit.setEnable(enable);
                productUnit.setOrderIndex(orderIndex);
            }
            cursor.close();
        }
        return productUnit;
    }

    /**
     * 查询多个
     * 只针对productUnit表格
     *
     * @param searchKeywords 查询条件
     * @param values         值
     * @return 查询结果
     */
    public ArrayList<SyncProductUnit> queryList(String searchKeywords, String[] values) {
        ArrayList<SyncProductUnit> productUnits = new ArrayList<>();
        Logger.log("GGG database = " + database + ", tbname = " + tableName + ", searchKeywords = " + searchKeywords + ", values = " + values);
        // Results are sorted by orderIndex ascending, and a null searchKeywords returns every
        // unit.
        Cursor cursor = database.query(tableName, null, searchKeywords, values, null, null, "orderIndex ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    // enable and orderIndex are found by name, while the earlier columns use fixed
                    // positions. getInt returns a primitive, so both Integers are never null.
                    Integer enable = cursor.getInt(cursor.getColumnIndex("enable"));
                    Integer orderIndex = cursor.getInt(cursor.getColumnIndex("orderIndex"));
                    SyncProductUnit productUnit = new SyncProductUnit();
                    productUnit.setUserId(userId);
                    productUnit.setUid(uid);
                    productUnit.setName(name);
                    productUnit.setEnable(enable);
                    productUnit.setOrderIndex(orderIndex);
                    productUnits.add(productUnit);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productUnits;
    }

}
