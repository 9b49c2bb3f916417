/*
 * Stores and reads the attributes chosen on hung-order lines through the database inherited from
 * BaseDao. getInstance hands out one shared instance, createTable must have run before queryList,
 * and queryList turns each matching row into an SdkProductAttribute.
 */
package app.dao;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductAttribute;

/** The attributes chosen on the lines of hung orders (table hangOrderItemAttr). */
public class HangOrderItemAttrDao extends BaseDao {
    private static HangOrderItemAttrDao instance;

    /**
     * The constructor only sets tableName, and queryList queries that name, so it must match the
     * table that createTable makes.
     */
    private HangOrderItemAttrDao() {
        tableName = "hangOrderItemAttr";
    }

    public static synchronized HangOrderItemAttrDao getInstance() {
        if (instance == null) {
            instance = new HangOrderItemAttrDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS hangOrderItemAttr (id INTEGER PRIMARY KEY AUTOINCREMENT, hangOrderItemUid INTEGER, uid INTEGER,"
                + " attributeGroup TEXT, attributeName TEXT, attributeValue TEXT);");
        return true;
    }

    public List<SdkProductAttribute> queryList(String selection, String[] selectionArgs) {
        List<SdkProductAttribute> attributes = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"uid", "attributeGroup", "attributeName", "attributeValue"},
                selection, selectionArgs, null, null, "id");
        // Rows are ordered by id, so attributes come back in the order they were inserted;
        // hangOrderItemUid is not read back, and no match gives an empty list.
        while (cursor.moveToNext()) {
            SdkProductAttribute attribute = new SdkProductAttribute();
            attribute.setUid(cursor.getLong(0));
            attribute.setAttributeGroup(cursor.getString(1));
            attribute.setAttributeName(cursor.getString(2));
            attribute.setAttributeValue(cursor.getString(3));
            attributes.add(attribute);
        }
        cursor.close();
        return attributes;
    }
}
