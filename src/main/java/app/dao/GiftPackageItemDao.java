/*
 * Creates the giftPackageItem table and reads its rows as SdkGiftPackageItem objects, each given a
 * display name derived from the gift's type. For every row, queryGiftItems calls getGiftName. That
 * method either returns a fixed label from GiftStringRes or looks up the referenced coupon,
 * shopping-card rule, pass product or privilege-card rule through that entity's own DAO and
 * prefixes the result with a label. Rows for which no name can be formed are left out, so the
 * returned list holds only gifts whose target resolves. The database handle comes from
 * DatabaseProvider at construction and again in createTable.
 */
package app.dao;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPrivilegeCardRule;
import cn.leapad.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkGiftPackageItem;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import res.GiftStringRes;

public class GiftPackageItemDao {
    private static GiftPackageItemDao instance;
    private SQLiteDatabase db;

    private GiftPackageItemDao() {
        this.db = DatabaseProvider.getDatabase();
    }

    /**
     * Maps giftType to a display name. Types 0 and 1 use fixed labels and ignore giftUid. Types 2,
     * 3, 4 and 24 look up giftUid restricted to enable=1 and prepend a type label. Any other type
     * yields null, and so does a lookup that finds no enabled row; queryGiftItems treats null as
     * "skip this item". For example, type 2 with an enabled coupon named X gives the coupon label
     * immediately followed by X, with no separator added here.
     */
    private String getGiftName(int giftType, long giftUid) {
        String giftName = null;
        List list;
        switch (giftType) {
            case 0:
                giftName = ManagerApp.getInstance().getString(GiftStringRes.gift_package_balance);
                break;
            case 1:
                giftName = ManagerApp.getInstance().getString(GiftStringRes.gift_package_point);
                break;
            case 2:
                CouponDao couponsDao = CouponDao.getInstance();
                String queryString = "uid=? And enable=1";
                // giftUid is turned into a string because selection arguments are strings. Only
                // the first match in the returned list is used.
                String[] queryParams = new String[]{giftUid + ""};
                list = couponsDao.queryCoupons(queryString, queryParams);
                if (list.size() > 0) {
                    giftName = ((SdkPromotionCoupon) list.get(0)).getName();
                    giftName = ManagerApp.getInstance().getString(GiftStringRes.gift_package_coupon) + giftName;
                    break;
                }
                break;
            case 3:
                ShoppingCardRuleDao shoppingCardRuleDao = ShoppingCardRuleDao.getInstance();
                String queryString2 = "uid=? And enable=1";
                String[] queryParams2 = new String[]{giftUid + ""};
                list = shoppingCardRuleDao.queryRules(queryString2, queryParams2);
                if (list.size() > 0) {
                    String giftName2 = ((SyncShoppingCardRule) list.get(0)).getName();
                    giftName = ManagerApp.getInstance().getString(GiftStringRes.gift_package_shopping_card) + giftName2;
                    break;
                }
                break;
            case 4:
                PassProductDao passProductDao = PassProductDao.getInstance();
                String queryString3 = "uid=? And enable=1";
                String[] queryParams3 = new String[]{giftUid + ""};
                list = passProductDao.queryPassProducts(queryString3, queryParams3);
                if (list.size() > 0) {
                    // Pass products are named by their description rather than by a name field.
                    String giftName3 = ((PassProduct) list.get(0)).getDescription();
                    giftName = ManagerApp.getInstance().getString(GiftStringRes.gift_package_pass_product) + giftName3;
                    break;
                }
                break;
            default:
                // Types other than 0 to 4 arrive here. Only 24 is handled, so every other value
                // leaves giftName null.
                switch (giftType) {
                    case 24:
                        // This DAO is reached through its static INSTANCE field rather than a
                        // getInstance call.
                        CustomerPrivilegeCardRuleDao privilegeCardRuleDao = CustomerPrivilegeCardRuleDao.INSTANCE;
                        String queryString4 = "uid=? And enable=1";
                        String[] queryParams4 = new String[]{giftUid + ""};
                        list = privilegeCardRuleDao.queryRules(queryString4, queryParams4);
                        if (list.size() > 0) {
                            String giftName4 = ((SyncCustomerPrivilegeCardRule) list.get(0)).getName();
                            giftName = ManagerApp.getInstance().getString(GiftStringRes.gift_package_privilege_card) + giftName4;
                            break;
                        }
                        break;
                }
        }
        return giftName;
    }

    /**
     * Lazily creates the single instance. The synchronized static method stops concurrent first
     * calls from building two.
     */
    public static synchronized GiftPackageItemDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageItemDao();
        }
        return instance;
    }

    /**
     * Does nothing if the table already exists and returns true unless execSQL throws. giftType
     * defaults to 0, which getGiftName turns into the balance label.
     */
    public boolean createTable() {
        this.db = DatabaseProvider.getDatabase();
        this.db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS giftPackageItem (").append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("userId INTEGER,").append("giftPackageUid INTEGER,").append("giftType INT(2) NOT NULL DEFAULT 0,").append("giftUserId INTEGER,").append("giftUid INTEGER,").append("quantity decimal(10,5));").toString());
        return true;
    }

    /**
     * whereSql and params are passed to the query unchanged. The result is an empty list, never
     * null, when no row matches or when no matching row's gift can be named.
     */
    public ArrayList<SdkGiftPackageItem> queryGiftItems(String whereSql, String[] params) {
        Cursor cursor = null;
        ArrayList<SdkGiftPackageItem> giftPackageItems = new ArrayList();
        cursor = this.db.query("giftPackageItem", null, whereSql, params, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Values are read by position in createTable's column order, with 0 being the
                    // row id, so reordering the table's columns breaks these reads.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long giftPackageUid = cursor.getLong(2);
                    int giftType = cursor.getInt(3);
                    int giftUserId = cursor.getInt(4);
                    long giftUid = cursor.getLong(5);
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(6));
                    // For types 2, 3, 4 and 24 this issues one extra lookup query per row, so the
                    // number of queries grows with the result size.
                    String giftName = getGiftName(giftType, giftUid);
                    // A null name means either an unknown type or a target that is missing or not
                    // enabled. Such a row is dropped instead of being returned without a name.
                    if (giftName != null) {
                        SdkGiftPackageItem giftPackageItem = new SdkGiftPackageItem();
                        giftPackageItem.setId(id);
                        giftPackageItem.setUserId(userId);
                        giftPackageItem.setGiftPackageUid(giftPackageUid);
                        giftPackageItem.setGiftType(giftType);
                        giftPackageItem.setGiftUserId(giftUserId);
                        giftPackageItem.setGiftUid(giftUid);
                        giftPackageItem.setQuantity(quantity);
                        giftPackageItem.setName(giftName);
                        giftPackageItems.add(giftPackageItem);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return giftPackageItems;
    }
}
