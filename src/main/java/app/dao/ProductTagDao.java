/*
 * Stores product tags and answers tag lookups by product, by name and by tag group. Every read
 * that returns tags hands its cursor to parseTags. parseTags reads producttag columns by position
 * and closes the cursor, so any query feeding it must yield producttag columns in table order, as
 * "select pt.*" does. Product-to-tag links come from producttagmapping, which this class only
 * reads. createTable must run before queries and also refreshes the database handle.
 */
package app.dao;

import android.database.Cursor;

import log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;
import res.GiftStringRes;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品标签数据库操作
 *
 */

public class ProductTagDao {
    private static ProductTagDao instance;
    private SQLiteDatabase db;

    private ProductTagDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static ProductTagDao getInstance() {
        if (instance == null) {
            instance = new ProductTagDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // UNIQUE(uid) allows one row per tag uid. groupUid links a tag to its group and is what
        // findTagsByGroups matches on.
        db.execSQL("CREATE TABLE IF NOT EXISTS producttag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid LONG,"
                + "name TEXT,"
                + "orderIndex INTEGER,"
                + "groupUid BIGINT(19),"
                + "UNIQUE(uid)"
                + ");");
        return true;
    }

    /**
     * Column 0 (id) is skipped, and positions 1 to 5 follow the CREATE order. A null cursor or an
     * empty result yields an empty list.
     */
    private ArrayList<SdkProductTag> parseTags(Cursor c) {
        ArrayList<SdkProductTag> tags = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    String name = c.getString(3);
                    int orderIndex = c.getInt(4);
                    long groupUid = c.getLong(5);
                    SdkProductTag tag = new SdkProductTag(userId, uid, name, orderIndex, groupUid);
                    tags.add(tag);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return tags;
    }

    public ArrayList<SdkProductTag> queryTags(String selection, String[] selectionArgs) {
        Cursor cursor = db.query("producttag", null, selection, selectionArgs, null, null, null);
        return parseTags(cursor);
    }

    // 是否有指定的标签
    public boolean hasProductTag(long productUid, long productTagUid) {
        // Only row existence matters. A count above zero means the product is linked to that tag
        // uid and the tag row itself exists, because the inner join drops links whose tag is
        // missing.
        String query = "select pt.* from " +
                "producttagmapping ptm inner join producttag pt " +
                "on ptm.productTagUid=pt.uid where ptm.productUid="
                + productUid + " and ptm.productTagUid=" + productTagUid;
        Cursor cursor = db.rawQuery(query, null);
        boolean has = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                has = true;
            }
            cursor.close();
        }
        return has;
    }

    public ArrayList<SdkProductTag> findTagsByProduct(long productUid) {

        String query = "select pt.* from " +
                "producttagmapping ptm inner join producttag pt " +
                "on ptm.productTagUid=pt.uid where ptm.productUid=" + productUid;

        Cursor cursor = db.rawQuery(query, null);
        return parseTags(cursor);
    }

    public SdkProductTag findPhotoCountTag() {
        // The tag is looked up by the localized text of the photo_count string resource, so it
        // matches only if a stored name equals that text. The loop skips null entries, repeats the
        // equality test and returns the first match, or null when none matches.
        String name = ManagerApp.getInstance().getString(GiftStringRes.photo_count);
        String[] selectionArgs = {name};
        ArrayList<SdkProductTag> tags = queryTags("name=?", selectionArgs);
        SdkProductTag photoCountTag = null;
        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductTag item : tags) {
                if (item == null || item.getName() == null) {
                    continue;
                }
                if (item.getName().equals(name)) {
                    photoCountTag = item;
                    Logger.log("xyz---->tag = " + photoCountTag.getName());
                    return photoCountTag;
                }
            }
        }
        return photoCountTag;
    }

    public List<SdkProductTag> findTagsByGroups(List<SdkProductTagGroup> tagGroupList) {
        // Loads every tag once and filters in memory. The result is ordered by the group list
        // first, then by table order within each group. A group listed twice adds its tags twice,
        // and an empty or null group list gives an empty result.
        List<SdkProductTag> tagList = queryTags(null, null);
        List<SdkProductTag> resultTagList = new ArrayList<>();
        if (ListUtil.isNotEmpty(tagGroupList)) {
            for (SdkProductTagGroup group : tagGroupList) {
                for (SdkProductTag tag : tagList) {
                    if (group.getUid() == tag.getGroupUid()) {
                        resultTagList.add(tag);
                    }
                }
            }
        }
        return resultTagList;
    }

}
