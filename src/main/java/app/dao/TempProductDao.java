/*
 * Keeps a local tempProduct table of SdkProduct rows. insertProduct turns one product into a row,
 * and insertProducts writes a whole array inside one transaction. queryByCategoryUids returns a
 * raw cursor over the table, optionally limited to the given categories, and the caller must close
 * that cursor. Methods use the handle captured when the singleton was built, and createTable
 * replaces it with the provider's current database.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.util.NumberUtil;
import log.Logger;

/**
 * 用于查询Sdk提供的产品数据的本地仓库
 *
 */
public class TempProductDao {
    private SQLiteDatabase db;
    private static TempProductDao instance;

    private TempProductDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static TempProductDao getInstance() {
        if (instance == null) {
            instance = new TempProductDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // uid is UNIQUE, so a second insert with the same uid fails. insertProduct never sets
        // productOrder, so rows written by it always get the 9999999 default.
        db.execSQL("CREATE TABLE IF NOT EXISTS tempProduct (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER," + "name TEXT," + "barcode TEXT," + "buyPrice decimal(10,5),"
                + "sellPrice decimal(10,5)," + "stock decimal(10,5)," + "maxStock decimal(10,5),"
                + "minStock decimal(10,5)," + "pinyin TEXT," + "sellPrice2 decimal(10,5),"
                + "customerPrice TEXT," + "productionDate TEXT," + "shelfLife INTEGER," + "attribute1 TEXT,"
                + "attribute2 TEXT," + "attribute3 TEXT," + "attribute4 TEXT," + "isPoint INTEGER,"
                + "isCustomerDiscount INTEGER," + "enable INTEGER," + "description TEXT," + "createdDatetime TEXT,"
                + "updatedDatetime TEXT," + "isGift INTEGER," + "uid INTEGER," + "categoryUid INTEGER,"
                + "supplierUid INTEGER," + "productOrder INTEGER default 9999999," + "iscaseproduct INTEGER default 0," + "quickTick INTEGER default 0," + "UNIQUE(uid)" + ");");
        return true;
    }

    /**
     * Uids are written into the SQL as quoted literals, with no bound arguments. For example, uids
     * 5 and 7 give categoryUid IN ('5','7'). With null or no uids the where string stays empty and
     * every row is returned.
     */
    public Cursor queryByCategoryUids(long... categoryUids) {
        final StringBuilder categoryUidConditionSB = new StringBuilder(256);

        // a first uid of -999 leaves the category unfiltered
        if (categoryUids != null && categoryUids.length > 0 && categoryUids[0] != -999L) {
            categoryUidConditionSB.append(" categoryUid IN (");
            for (long categoryUid : categoryUids) {
                categoryUidConditionSB.append("'");
                categoryUidConditionSB.append(categoryUid);
                categoryUidConditionSB.append("',");
            }
            // Removes the trailing comma the loop leaves after the last uid.
            categoryUidConditionSB.deleteCharAt(categoryUidConditionSB.length() - 1);
            categoryUidConditionSB.append(")");
        }
        String from = "tempProduct AS product";
        String where = categoryUidConditionSB.toString();
        // Adds uid a second time under the alias _id, the column name that Android cursor adapters
        // require.
        String[] columns = new String[]{"product.*,product.uid _id"};

        // The cursor is returned open; the caller owns it and must close it.
        Cursor cursor = db.query(from, columns, where, null, null, null, null, null);
        return cursor;
    }


    public synchronized void insertProduct(SdkProduct product) {
        ContentValues values = new ContentValues();
        // userId is always stored as 0 for these rows, whatever the product holds.
        values.put("userId", 0);
        values.put("name", product.getName());
        Logger.debug("KKKKK barcode = " + product.getBarcode());
        values.put("barcode", product.getBarcode());
        // buyPrice uses its own NumberUtil formatter, while the other prices and stock levels go
        // through toDecimalString.
        values.put("buyPrice", NumberUtil.toBuyPriceString(product.getBuyPrice()));
        values.put("sellPrice", NumberUtil.toDecimalString(product.getSellPrice()));
        values.put("stock", NumberUtil.toDecimalString(product.getStock()));
        values.put("maxStock", NumberUtil.toDecimalString(product.getMaxStock()));
        values.put("minStock", NumberUtil.toDecimalString(product.getMinStock()));
        values.put("pinyin", product.getPinyin());
        values.put("sellPrice2", NumberUtil.toDecimalString(product.getSellPrice2()));
        values.put("customerPrice", NumberUtil.toDecimalString(product.getCustomerPrice()));
        values.put("productionDate", product.getProductionDate());
        values.put("shelfLife", product.getShelfLife());
        values.put("attribute1", product.getAttribute1());
        values.put("attribute2", product.getAttribute2());
        values.put("attribute3", product.getAttribute3());
        values.put("attribute4", product.getAttribute4());
        values.put("isPoint", product.getIsPoint());
        values.put("isCustomerDiscount", product.getIsCustomerDiscount());
        values.put("enable", product.getEnable());
        values.put("description", product.getDescription());
        values.put("createdDatetime", product.getCreatedDatetime());
        values.put("updatedDatetime", product.getUpdatedDatetime());
        values.put("isGift", product.getIsGift());
        values.put("uid", product.getUid());
        // A nested category object takes precedence over the plain categoryUid field. A missing
        // supplier is stored as 0.
        values.put("categoryUid", product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid());
        SdkSupplier tmpSupplier = product.getSdkSupplier();
        values.put("supplierUid", tmpSupplier == null ? 0L : tmpSupplier.getUid());
        values.put("iscaseproduct", product.getIsCaseProduct());
        values.put("quickTick", product.getQuickTick());
        Logger.debug("FFFFFF getQuickTick() = " + product.getQuickTick());
        db.insert("tempProduct", null, values);
    }

    /**
     * Wraps all inserts in one transaction. setTransactionSuccessful is reached only if no insert
     * throws, and endTransaction in finally then commits or rolls back. A null array throws inside
     * the try, so nothing is committed.
     */
    public synchronized void insertProducts(SdkProduct[] products) {
        db.beginTransaction();
        try {
            for (SdkProduct p : products) {
                insertProduct(p);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
