/*
 * Reads the catalogue's product attributes from productattribute through the database inherited
 * from BaseDao, one row per uid. Each row becomes an SdkProductAttribute with its package uid,
 * group, name and value.
 */
package app.dao;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductAttribute;

/** The catalogue's product attributes (table productattribute); their stored value is the original price. */
public class ProductAttributeDao extends BaseDao {
    private static ProductAttributeDao instance;

    private ProductAttributeDao() {
        tableName = "productattribute";
    }

    public static synchronized ProductAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) allows only one row per attribute uid, so a second insert of the same uid
        // fails.
        database.execSQL("CREATE TABLE IF NOT EXISTS productattribute (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, packageUid INTEGER,"
                + " attributeGroup TEXT, attributeName TEXT, attributeValue TEXT, UNIQUE(uid));");
        return true;
    }

    public List<SdkProductAttribute> queryAttributes(String selection, String[] selectionArgs) {
        List<SdkProductAttribute> attributes = new ArrayList<>();
        // No order is given, unlike HangOrderItemAttrDao.queryList, so callers cannot rely on the
        // order of the rows.
        Cursor cursor = database.query(tableName, new String[]{"uid", "packageUid", "attributeGroup", "attributeName", "attributeValue"},
                selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            SdkProductAttribute attribute = new SdkProductAttribute();
            attribute.setUid(cursor.getLong(0));
            attribute.setPackageUid(cursor.getLong(1));
            attribute.setAttributeGroup(cursor.getString(2));
            attribute.setAttributeName(cursor.getString(3));
            attribute.setAttributeValue(cursor.getString(4));
            // The same stored text fills both fields, so a later change to attributeValue leaves
            // originalAttributeValue at the catalogue's value.
            attribute.setOriginalAttributeValue(cursor.getString(4));
            attributes.add(attribute);
        }
        cursor.close();
        return attributes;
    }
}
