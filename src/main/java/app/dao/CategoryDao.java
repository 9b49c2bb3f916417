/*
 * Keeps the category table: it creates the table during DatabaseProvider.open and maps its rows to
 * SdkCategory objects. queryCategories does the raw read for any selection. queryChildren builds
 * on it to turn one level of enabled categories into SdkCategoryOption entries. Unlike the BaseDao
 * subclasses, it holds its own reference to the shared handle.
 */
package app.dao;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

/** The product categories (a tree by parentUid; 0 is the top). */
public class CategoryDao {
    private static CategoryDao instance;
    /**
     * Taken once when the instance is built. This works because getDatabase always returns the
     * same handle, even after open() swaps the file under it.
     */
    private final SQLiteDatabase db = DatabaseProvider.getDatabase();

    public static synchronized CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao();
        }
        return instance;
    }

    public boolean createTable() {
        // UNIQUE(uid) rejects a second row with the same uid. IF NOT EXISTS lets this run again on
        // every open without changing an existing table.
        db.execSQL("CREATE TABLE IF NOT EXISTS category (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER, parentUid INTEGER, name TEXT, enable INTEGER, UNIQUE(uid))");
        return true;
    }

    public List<SdkCategory> queryCategories(String selection, String[] selectionArgs) {
        List<SdkCategory> categories = new ArrayList<>();
        // try-with-resources closes the cursor even when mapping a row throws. Ordering by id
        // keeps insertion order.
        try (Cursor cursor = db.query("category", new String[]{"uid", "parentUid", "name"}, selection, selectionArgs, null, null, "id")) {
            while (cursor.moveToNext()) {
                SdkCategory category = new SdkCategory();
                category.setUid(cursor.getLong(0));
                category.setParentUid(cursor.getLong(1));
                category.setName(cursor.getString(2));
                categories.add(category);
            }
        }
        return categories;
    }

    /** The enabled categories directly under parentUid. */
    public List<SdkCategoryOption> queryChildren(long parentUid) {
        List<SdkCategoryOption> options = new ArrayList<>();
        // enable=1 drops disabled categories. parentUid 0 returns the top-level categories, and
        // parentUid 5 returns only the direct children of category 5, not deeper levels.
        for (SdkCategory category : queryCategories("parentUid=? AND enable=1", new String[]{"" + parentUid})) {
            SdkCategoryOption option = new SdkCategoryOption();
            option.setSdkCategory(category);
            option.setCategoryUid(category.getUid());
            // The option's display name is the category's own name.
            option.seteShopDisplayName(category.getName());
            options.add(option);
        }
        return options;
    }
}
