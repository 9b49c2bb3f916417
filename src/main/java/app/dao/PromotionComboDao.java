/*
 * Reads the store's combo offers from two tables: promotioncombogroup holds each combo's name,
 * price, optional upper price and rule uid, and promotioncombo links a group uid to its products
 * and quantities. queryComboGroups filters groups by enabled flag, category and name, and
 * queryComboProducts turns one group's rows into lines through ProductDao. createTable takes the
 * inherited database field from DatabaseProvider, and both queries use that field.
 */
package app.dao;

import com.tencent.wcdb.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;

/**
 * The store's combos: the combo groups on offer (table promotioncombogroup: name, price or price
 * range, promotion rule) and the products each holds (table promotioncombo).
 */
public class PromotionComboDao extends BaseDao {
    private static PromotionComboDao instance;

    private PromotionComboDao() {
        tableName = "promotioncombogroup";
    }

    /**
     * Lazily creates the one instance; synchronized so that two threads asking at once cannot each
     * build one.
     */
    public static synchronized PromotionComboDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS promotioncombogroup (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, promotionRuleUid INTEGER,"
                + " comboName TEXT, comboPrice DECIMAL(10,5), comboPriceMax DECIMAL(10,5), enable INTEGER DEFAULT 1, UNIQUE(uid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS promotioncombo (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, promotionComboGroupUid INTEGER,"
                + " productUid INTEGER, quantity DECIMAL(10,5), UNIQUE(uid));");
        return true;
    }

    /**
     * The combo groups (enabledOnly: the enabled ones), those holding a product of categoryUid (0:
     * any), whose name contains keyword (null: any).
     */
    public List<SdkPromotionComboGroup> queryComboGroups(boolean enabledOnly, long categoryUid, String keyword) {
        // Starts with an always-true condition so that each filter below can be appended with AND,
        // whichever of the others apply.
        StringBuilder where = new StringBuilder("1=1");
        // Holds the placeholders' values in the order their ? marks appear, so the category value
        // must be added before the keyword value.
        List<String> args = new ArrayList<>();
        if (enabledOnly) {
            where.append(" AND g.enable=1");
        }
        if (categoryUid != 0) {
            where.append(" AND g.uid IN (SELECT c.promotionComboGroupUid FROM promotioncombo c JOIN product p ON p.uid=c.productUid WHERE p.categoryUid=?)");
            args.add("" + categoryUid);
        }
        if (keyword != null && !keyword.isEmpty()) {
            where.append(" AND g.comboName LIKE ?");
            // Wraps the keyword for a substring match: "tea" becomes "%tea%", which matches "Green
            // tea set". A % or _ typed in the keyword also acts as a wildcard.
            args.add("%" + keyword + "%");
        }
        List<SdkPromotionComboGroup> groups = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT g.uid, g.promotionRuleUid, g.comboName, g.comboPrice, g.comboPriceMax FROM promotioncombogroup g WHERE "
                + where + " ORDER BY g.id", args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            SdkPromotionComboGroup group = new SdkPromotionComboGroup();
            group.setUid(cursor.getLong(0));
            group.setSdkPromotionRule(new SdkPromotionRule(cursor.getLong(1)));
            group.setComboName(cursor.getString(2));
            group.setComboPrice(NumberUtil.parseDecimal(cursor.getString(3)));
            // A null upper price stays null instead of being parsed, which tells a fixed-price
            // combo from a ranged one.
            group.setComboPriceMax(cursor.isNull(4) ? null : NumberUtil.parseDecimal(cursor.getString(4)));
            groups.add(group);
        }
        cursor.close();
        return groups;
    }

    /** The lines of a combo group: each of its products still sold, with its quantity. */
    public List<Product> queryComboProducts(long comboGroupUid) {
        List<Product> lines = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT productUid, quantity FROM promotioncombo WHERE promotionComboGroupUid=? ORDER BY id",
                new String[]{"" + comboGroupUid});
        while (cursor.moveToNext()) {
            // Each line needs its own product lookup. A product not found as enabled yields null,
            // and its line is left out.
            SdkProduct sdkProduct = ProductDao.getInstance().findEnabledByUid(cursor.getLong(0));
            if (sdkProduct != null) {
                BigDecimal qty = NumberUtil.parseDecimal(cursor.getString(1));
                // A quantity of zero or less is taken as one: "0" and "-2" give 1, while "2.5"
                // stays 2.5.
                lines.add(new Product(sdkProduct, qty.signum() > 0 ? qty : BigDecimal.ONE));
            }
        }
        cursor.close();
        return lines;
    }
}
