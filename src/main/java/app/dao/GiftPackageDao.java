/*
 * Reads gift packages from the local giftPackage table and turns each row into an SdkGiftPackage,
 * with its item list loaded through GiftPackageItemDao. queryGiftPackages maps rows for any
 * selection, and getAvailableGiftPackages narrows that to priced packages flagged for showInRShop
 * whose start/end window covers the current time. Queries use the handle captured when the
 * singleton was built, and createTable replaces that handle with the provider's current database.
 */
package app.dao;

import android.text.TextUtils;

import cn.valririo.www.vo.SdkGiftPackage;
import cn.valririo.www.vo.SdkGiftPackageItem;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;

public class GiftPackageDao {

    private SQLiteDatabase db;
    private static GiftPackageDao instance;

    private GiftPackageDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static GiftPackageDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageDao();
        }
        return instance;
    }

    /**
     * uid is both the primary key and UNIQUE, so each package uid can have only one row.
     */
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS giftPackage (" +
                "uid INTEGER PRIMARY KEY," +
                "userId INTEGER," +
                "name VARCHAR," +
                "sellPrice decimal(10,5)," +
                "showInEshop INT(2) DEFAULT NULL," +
                "showInRShop INT(2) DEFAULT NULL," +
                "startDatetime VARCHAR," +
                "endDatetime VARCHAR," +
                "UNIQUE(uid)" +
                ");");
        return true;
    }

    /**
     * 获取当前可用的礼盒组合
     */
    public ArrayList<SdkGiftPackage> getAvailableGiftPackages() {
        ArrayList<SdkGiftPackage> list = new ArrayList<>();
        // The SQL only checks price and the showInRShop flag. The time window is checked in Java
        // below because start and end may be empty.
        ArrayList<SdkGiftPackage> boxues = queryGiftPackages("sellPrice>0 AND showInRShop = 1", null);
        if (ListUtil.isNotEmpty(boxues)) {
            for (SdkGiftPackage boxue : boxues) {
                // Bounds are compared as strings against the current date-time string, so this is
                // correct only when both use the same fixed-width format. An empty start or end
                // leaves that side open, so a package with no end stays available from its start
                // onward.
                if ((TextUtils.isEmpty(boxue.getStartDatetime())
                        || DateUtil2.getCurrentDateTime().compareTo(boxue.getStartDatetime()) >= 0)
                        && (TextUtils.isEmpty(boxue.getEndDatetime())
                        || DateUtil2.getCurrentDateTime().compareTo(boxue.getEndDatetime()) <= 0)) {
                    list.add(boxue);
                }
            }
        }
        return list;
    }

    public ArrayList<SdkGiftPackage> queryGiftPackages(String selection, String[] selectionArgs) {
        ArrayList<SdkGiftPackage> list = new ArrayList<>();
        // Null columns select every column, so the indexes below follow table order: uid, userId,
        // name, sellPrice, showInEshop, showInRShop, startDatetime, endDatetime.
        Cursor cursor = db.query("giftPackage", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    int userId = cursor.getInt(1);
                    String name = cursor.getString(2);
                    BigDecimal sellPrice = NumberUtil.toBigDecimal(cursor.getString(3));
                    int showInEshop = cursor.getInt(4);
                    int showInRShop = cursor.getInt(5);
                    String startDatetime = cursor.getString(6);
                    String endDatetime = cursor.getString(7);

                    // Runs one item query per package row, matched by giftPackageUid, so loading N
                    // packages issues N+1 queries.
                    ArrayList<SdkGiftPackageItem> boxItems = GiftPackageItemDao.getInstance().queryGiftItems("giftPackageUid=?", new String[]{uid + ""});

                    SdkGiftPackage giftPackage = new SdkGiftPackage();
                    giftPackage.setUid(uid);
                    giftPackage.setUserId(userId);
                    giftPackage.setName(name);
                    giftPackage.setSellPrice(sellPrice);
                    giftPackage.setShowInEshop(showInEshop);
                    giftPackage.setShowInRshop(showInRShop);
                    giftPackage.setGiftPackageItems(boxItems);
                    giftPackage.setStartDatetime(startDatetime);
                    giftPackage.setEndDatetime(endDatetime);
                    list.add(giftPackage);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
