/*
 * Finds which of the given colour or size names the store holds. The query is built with a
 * parameterised IN list that has one placeholder per name. Results come back in sortIndex order
 * and carry only the name.
 */
package dao;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.valririo.www.vo.SdkProductColorSize;

/** The store's colour (type 1) and size (type 2) names, in the store's order (sortIndex). */
public class ProductColorSizeDao {
    private static ProductColorSizeDao instance;

    public static synchronized ProductColorSizeDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseProvider.getDatabase();
    }

    public void createTable() {
        db().execSQL("CREATE TABLE IF NOT EXISTS productColorSize (uid INTEGER PRIMARY KEY, attributeType INTEGER, name TEXT, sortIndex INTEGER)");
    }

    /** The names of this type among the given ones, in the store's order. */
    public ArrayList<SdkProductColorSize> query(int attributeType, List<String> names) {
        ArrayList<SdkProductColorSize> result = new ArrayList<>();
        // An empty name list returns an empty result without querying.
        if (names.isEmpty()) {
            return result;
        }
        StringBuilder in = new StringBuilder();
        // args[0] fills the attributeType placeholder and the names fill slots 1 to n. For type 1
        // and names Red and Blue, the IN list is "?,?" and args is ["1","Red","Blue"].
        String[] args = new String[names.size() + 1];
        args[0] = String.valueOf(attributeType);
        for (int i = 0; i < names.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = names.get(i);
        }
        // Names not in the table are dropped. The result follows sortIndex, not the order of the
        // given names.
        Cursor cursor = db().rawQuery("SELECT name FROM productColorSize WHERE attributeType=? AND name IN (" + in + ") ORDER BY sortIndex", args);
        while (cursor.moveToNext()) {
            SdkProductColorSize colorSize = new SdkProductColorSize();
            colorSize.setName(cursor.getString(0));
            result.add(colorSize);
        }
        cursor.close();
        return result;
    }
}
