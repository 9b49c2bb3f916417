/*
 * Stores products in the local SQLite product table and builds the many product queries that
 * checkout, search, category, brand, tag, restaurant and stock-taking screens run on it. Writes go
 * through insertProduct and updateProduct, which map every SdkProduct field to a column and can
 * also rewrite the product's images through ProductImageCache. Most queries are assembled as SQL
 * text whose filters depend on shared global settings in AppConfig, AppState, CheckoutState,
 * PosSettings and IndustryCheckKt, so the same call can return different rows after those settings
 * change. Results come back either as open Cursors that the caller reads and closes, or as
 * SdkProduct lists built by readAll. readAll reads columns by position, so those queries must put
 * product.* first, in the table's declared column order.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checkout.CheckoutState;
import cn.leapad.valririo.sync.entity.SyncUser;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkSupplier;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import log.Logger;
import settings.PosSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the product table.
 */
public class ProductDao extends BaseDao {

    /**
     * Most single-row lookups sort on this column with LIMIT 1. When several rows match, the one
     * with the smallest createdDatetime text wins.
     */
    public static String createdDatetimeColumn = "createdDatetime";

    /**
     * 默认排序规则
     */
    public static String defaultOrder = "IFNULL(po,9999999), " + createdDatetimeColumn;

    /**
     * volatile makes the double-checked locking in getInstance work. Without it, another thread
     * could see a reference to an object that is not fully built.
     */
    private static volatile ProductDao instance;

    /**
     * Adds a batchNo column, but only for products whose pca.enableBatch is 1. The subquery groups
     * by product, so each product joins at most one enabled batch row and the join never
     * multiplies product rows. The fragment refers to the alias pca, so the query must join
     * productcommonattribute as pca before appending it. buildProductColumns selects batchNo from
     * here unless nullBatch is true.
     */
    private String batchJoin = " LEFT JOIN (SELECT productUid AS batchProductUid, batchNo FROM productBatchForCheck WHERE enabled=1 GROUP BY batchProductUid) ON (pca.enableBatch=1 AND product.uid=batchProductUid) ";

    /**
     * The private constructor keeps getInstance as the only way to get a ProductDao. tableName is
     * the table that the BaseDao-style queries below target by default.
     */
    private ProductDao() {
        tableName = "product";
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static ProductDao getInstance() {
        if (instance == null) {
            synchronized (ProductDao.class) {
                if (instance == null) {
                    instance = new ProductDao();
                }
            }
        }
        return instance;
    }

    /**
     * Always keeps the real batchNo column (nullBatch false), so any query using this must also
     * append batchJoin. stallStockAlias names the joined table whose stock column is selected, for
     * example "psc", "sctp" or "pas".
     */
    public String buildColumnsWithAlias(boolean isStockDatas, String stallStockAlias) {
        return ProductDao.buildProductColumns(isStockDatas, false, stallStockAlias);
    }

    /**
     * Always restricts results to enable=1 products. includeClientHidden only matters in client
     * mode, where it controls whether products of client-hidden categories stay in the result.
     */
    public String buildEnableCondition(boolean isInStock, boolean includeClientHidden) {
        return buildEnableFilter(isInStock, includeClientHidden, true);
    }

    /**
     * The result always ends with "AND ", so callers can append the next predicate directly.
     * Example: with inStockFilter false, no in-stock-only session and not client mode, it returns
     * "product.enable=1 AND ". When enabledOnly is false, the first predicate accepts enable
     * values 1, 0 and null. It still rejects -1, the value disableProduct writes.
     */
    private String buildEnableFilter(boolean inStockFilter, boolean includeClientHidden, boolean enabledOnly) {
        StringBuilder sb = new StringBuilder();
        sb.append(enabledOnly ? "product.enable=1 " : " (product.enable=1 OR product.enable=0 OR product.enable is null) ");
        if (CheckoutState.isClientMode()) {
            // In client mode, this drops products that are attached to a disabled pass promotion
            // or to a pass with showInRShop 0.
            sb.append(" AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ");
            if (!includeClientHidden) {
                // This refers to categoryOption, so it works only in queries that join that table.
                // buildSearchSql and searchProductList both do.
                sb.append("  AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0) ");
            }
        }
        sb.append("AND ");
        // "In stock" here is the noStock flag, not the stock quantity. The filter keeps products
        // whose noStock is 0 or null, even when their stock is zero. It applies when the caller
        // asks for it or when the session is in in-stock-only mode.
        if (inStockFilter || AppState.session.isInStockOnly()) {
            sb.append("(product.noStock=0 OR product.noStock is null) AND ");
        }
        return sb.toString();
    }

    /**
     * Returns BigDecimal.ZERO when no row has this uid or the query returns no cursor. The stored
     * text is parsed by NumberUtil.parseDecimal. Disabled products are included.
     */
    public BigDecimal getStock(long productUid) {
        String[] columns = new String[]{"stock"};
        Cursor cursor = database.query(tableName, columns, "uid=?", new String[]{"" + productUid}, null, null, null);
        BigDecimal stock = BigDecimal.ZERO;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                stock = NumberUtil.parseDecimal(cursor.getString(0));
            }
            cursor.close();
        }
        return stock;
    }

    @Override
    public boolean createTables() {
        // Fetches the database handle that every other method here uses. It is assigned before any
        // DDL runs.
        database = DatabaseProvider.getDatabase();

        // uid is the business key and is unique. saveProduct relies on that to choose between
        // update and insert, and updates normally match on it. id is only a local autoincrement.
        // readSdkProduct and searchOne read columns by position, so the column order here must not
        // change. New columns can only be added at the end.
        database.execSQL("CREATE TABLE IF NOT EXISTS product (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "name TEXT," +
                "barcode TEXT," +
                "buyPrice decimal(10,5)," +
                "sellPrice decimal(10,5)," +
                "stock decimal(10,5)," +
                "maxStock decimal(10,5)," +
                "minStock decimal(10,5)," +
                "pinyin TEXT," +
                "sellPrice2 decimal(10,5)," +
                "customerPrice TEXT," +
                "productionDate TEXT," +
                "shelfLife INTEGER," +
                "attribute1 TEXT," +
                "attribute2 TEXT," +
                "attribute3 TEXT," +
                "attribute4 TEXT," +
                "isPoint INTEGER," +
                "isCustomerDiscount INTEGER," +
                "enable INTEGER," +
                "description TEXT," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "isGift INTEGER," +
                "uid INTEGER," +
                "categoryUid INTEGER," +
                "supplierUid INTEGER," +
                "productOrder INTEGER default 9999999," +
                "iscaseproduct INTEGER default 0," +
                "quickTick INTEGER default 0," +
                "noStock INTEGER default 0," +
                "attribute5 TEXT," +
                "attribute6 TEXT," +
                "attribute7 TEXT," +
                "attribute8 TEXT," +
                "attribute9 TEXT," +
                "attribute10 TEXT," +
                "UNIQUE(uid));");
        // Single-column indexes on the columns that the lookups and LIKE searches below filter on
        // most often: category, name, barcode, pinyin, enable and several attributes.
        database.execSQL("CREATE INDEX IF NOT EXISTS `categoryUidIdx` ON `product` (`categoryUid`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `nameIdx` ON `product` (`name`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `barcodeIdx` ON `product` (`barcode`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `pinyinIdx` ON `product` (`pinyin`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `productEnableIdx` ON `product` (`enable`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute4Idx` ON `product` (`attribute4`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute5Idx` ON `product` (`attribute5`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute8Idx` ON `product` (`attribute8`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `attribute9Idx` ON `product` (`attribute9`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `isCaseProductIdx` ON `product` (`iscaseproduct`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `noStockIdx` ON `product` (`noStock`);");
        // This composite index matches the category listing filters, which combine categoryUid
        // with enable, iscaseproduct and noStock.
        database.execSQL("CREATE INDEX IF NOT EXISTS `checkProductIdx` ON `product` (`categoryUid`,`enable`,`iscaseproduct`,`noStock`);");
        // This composite index covers uid-based joins that also filter on enable and
        // iscaseproduct, such as the brand queries through productcommonattribute.
        database.execSQL("CREATE INDEX IF NOT EXISTS `checkBrandProductIdx` ON `product` (`uid`,`enable`,`iscaseproduct`);");

        return true;
    }

    /**
     * Reloads only the stock column into the SdkProduct that the Product wraps. All other fields
     * keep their in-memory values.
     */
    public void refreshProductStock(Product product) {
        product.getSdkProduct().setStock(getStock(product.getSdkProduct().getUid()));
    }

    /**
     * Returns ZERO both when the product is missing and when it is disabled. Callers cannot tell
     * these cases apart from a real zero price.
     */
    public BigDecimal getSellPrice(long productUid) {
        Cursor cursor = database.query(tableName,
                new String[]{"sellPrice"},
                "product.enable=1 AND product.uid=?",
                new String[]{"" + productUid}, null, null, null, "1");
        BigDecimal sellPrice = BigDecimal.ZERO;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sellPrice = NumberUtil.parseDecimal(cursor.getString(0));
            }
            cursor.close();
        }
        return sellPrice;
    }

    /**
     * Unlike getSellPrice, this returns null when the row is missing or the stored text is empty.
     * That lets callers tell "no customer price" apart from a price of zero.
     */
    public BigDecimal getCustomerPrice(long productUid) {
        BigDecimal customerPrice = null;
        Cursor cursor = database.query(tableName,
                new String[]{"customerPrice"},
                "product.enable=1 AND product.uid=?",
                new String[]{"" + productUid}, null, null, createdDatetimeColumn, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    customerPrice = NumberUtil.parseDecimal(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return customerPrice;
    }

    /**
     * Same as refreshProductStock, but for a bare SdkProduct.
     */
    public void refreshStock(SdkProduct sdkProduct) {
        sdkProduct.setStock(getStock(sdkProduct.getUid()));
    }

    /**
     * Returns an open cursor that the caller must close. productoption is joined because
     * buildShortColumns selects productoption.productOrder as po, which the default sort order
     * uses.
     */
    public Cursor queryAll(boolean showCaseProducts) {
        String[] columns = new String[]{buildShortColumns()};
        String selection = "product.enable=1 ";

        if (!showCaseProducts) {
            selection += " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ";
        }

        // A null keyword turns off the keyword-relevance ranking that buildSortOrder can add.
        String sort = buildSortOrder(null);

        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid",
                columns, selection, new String[]{}, null, null, sort);
    }

    /**
     * Upserts by uid. A uid of 0 is ignored without a write. An existing row is updated by uid
     * with images; otherwise a new row is inserted, and saveNewProduct also replaces the images.
     */
    public void saveProduct(SdkProduct sdkProduct) {
        if (sdkProduct.getUid() == 0) {
            return;
        }

        if (exists("uid=?", new String[]{"" + sdkProduct.getUid()})) {
            updateProduct(sdkProduct, 0, true);
        } else {
            saveNewProduct(sdkProduct, 0);
        }
    }

    /**
     * The query fetches at most one row, so getCount is 0 or 1. The caller's selection runs
     * against the product table alone, and disabled rows count as existing.
     */
    public boolean exists(String selection, String[] selectionArgs) {
        boolean exists = false;
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }

        return exists;
    }

    /**
     * Matches isGift against the text "1". This still matches the INTEGER column, because SQLite
     * applies the column's affinity to the bound value.
     */
    public boolean isGiftProduct(long productUid) {
        String[] columns = new String[]{"uid"};
        String selection = "uid=? and isGift=?";
        String[] selectionArgs = new String[]{"" + productUid, "1"};

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, null, "1");

        boolean result = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reloads the stored row first, so the toggle is based on the database value rather than the
     * caller's copy. Any stored value other than -1, including 0, becomes -1. Only -1 becomes 1.
     * The write goes through updateProductDefault, which matches by uid and leaves images
     * untouched.
     */
    public void disableProduct(SdkProduct product, int searchType) {
        long productUid = product.getUid();
        if (productUid == 0) {
            return;
        }

        String selection = "uid=?";
        String[] selectArgs = new String[]{"" + product.getUid()};

        List<SdkProduct> sdkProducts = queryProducts(selection, selectArgs);
        if (sdkProducts.size() == 0) {
            return;
        }

        SdkProduct storedProduct = sdkProducts.get(0);

        // toggle between disabled (-1) and enabled (1)
        int isEnable = storedProduct.getEnable() == -1 ? 1 : -1;
        // Only enable changes in meaning. The other fields are written back with the values just
        // read, although they go through the same number formatting as any update.
        storedProduct.setEnable(isEnable);
        updateProductDefault(storedProduct, 0);
    }

    /**
     * 新增商品方法
     *
     * @param sdkProduct 所新增的商品
     */
    public void insertProduct(SdkProduct sdkProduct, int searchType, boolean editImages) {
        // uid 0 is treated as "no product", and nothing is written.
        long productUid = sdkProduct.getUid();
        if (productUid == 0) {
            return;
        }
        //具体的插入操作
        ContentValues contentValues = new ContentValues();
        // userId is always stored as 0, whatever the SdkProduct holds.
        contentValues.put("userId", 0);
        contentValues.put("name", sdkProduct.getName());
        Logger.debug("KKKKK barcode = " + sdkProduct.getBarcode());
        contentValues.put("barcode", sdkProduct.getBarcode());
        // Money and quantity columns are stored as text formatted by NumberUtil. buyPrice and
        // stock go through formatQuantity. sellPrice, sellPrice2, customerPrice, maxStock and
        // minStock go through formatPrice.
        contentValues.put("buyPrice", NumberUtil.formatQuantity(sdkProduct.getBuyPrice()));
        contentValues.put("sellPrice", NumberUtil.formatPrice(sdkProduct.getSellPrice()));
        contentValues.put("stock", NumberUtil.formatQuantity(sdkProduct.getStock()));
        contentValues.put("maxStock", NumberUtil.formatPrice(sdkProduct.getMaxStock()));
        contentValues.put("minStock", NumberUtil.formatPrice(sdkProduct.getMinStock()));
        contentValues.put("pinyin", sdkProduct.getPinyin());
        contentValues.put("sellPrice2", NumberUtil.formatPrice(sdkProduct.getSellPrice2()));
        contentValues.put("customerPrice", NumberUtil.formatPrice(sdkProduct.getCustomerPrice()));
        contentValues.put("productionDate", sdkProduct.getProductionDate());
        contentValues.put("shelfLife", sdkProduct.getShelfLife());
        contentValues.put("attribute1", sdkProduct.getAttribute1());
        contentValues.put("attribute2", sdkProduct.getAttribute2());
        contentValues.put("attribute3", sdkProduct.getAttribute3());
        contentValues.put("attribute4", sdkProduct.getAttribute4());
        contentValues.put("isPoint", sdkProduct.getIsPoint());
        contentValues.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        contentValues.put("enable", sdkProduct.getEnable());
        contentValues.put("description", sdkProduct.getDescription());
        contentValues.put("createdDatetime", sdkProduct.getCreatedDatetime());
        contentValues.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        contentValues.put("isGift", sdkProduct.getIsGift());
        contentValues.put("uid", sdkProduct.getUid());
        // A category object attached to the product wins over the plain categoryUid field.
        if (sdkProduct.getSdkCategory() == null) {
            contentValues.put("categoryUid", sdkProduct.getCategoryUid());
        } else {
            contentValues.put("categoryUid", sdkProduct.getSdkCategory().getUid());
        }
        SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
        // A missing supplier is stored as 0. readSdkProduct turns 0 back into a null supplier.
        long supplierUid = sdkSupplier != null ? sdkSupplier.getUid() : 0;
        contentValues.put("supplierUid", supplierUid);
        contentValues.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        contentValues.put("quickTick", sdkProduct.getQuickTick());
        contentValues.put("noStock", sdkProduct.getNoStock());
        contentValues.put("attribute5", sdkProduct.getAttribute5());
        contentValues.put("attribute6", sdkProduct.getAttribute6());
        contentValues.put("attribute7", sdkProduct.getAttribute7());
        contentValues.put("attribute8", sdkProduct.getAttribute8());
        contentValues.put("attribute9", sdkProduct.getAttribute9());
        contentValues.put("attribute10", sdkProduct.getAttribute10());
        // SQLiteDatabase.insert returns -1 instead of throwing when the UNIQUE(uid) constraint
        // rejects the row, so callers check for an existing uid first, as saveProduct does. The
        // image step below runs either way.
        database.insert(tableName, null, contentValues);

        // 将原来的那些先删掉之后，再更新
        if (editImages) {
            // Images are replaced, not merged. Every stored image for this uid is deleted first,
            // then the product's current list is inserted. A null or empty list therefore leaves
            // the product with no images.
            ProductImageCache productImageCache = ProductImageCache.getInstance();
            List<SdkProductImage> orgProductImages = productImageCache.queryImages("productUid=?", new String[]{"" + sdkProduct.getUid()});
            for (SdkProductImage sdkProductImage : orgProductImages) {
                productImageCache.deleteImage(sdkProductImage);
            }

            List<SdkProductImage> newSdkProductImages = sdkProduct.getSdkProductImages();
            Logger.debug("QQQQQQQ sdkProductImages = " + newSdkProductImages);
            if (newSdkProductImages != null && newSdkProductImages.size() > 0) {
                for (SdkProductImage sdkProductImage : newSdkProductImages) {
                    // Each image is linked to this product before it is stored, so
                    // ProductImageCache can take the product reference from the image itself.
                    sdkProductImage.setSdkProduct(sdkProduct);
                    productImageCache.insertImage(sdkProductImage);
                }
            }
        }
    }

    /**
     * New products always get their images written.
     */
    public void saveNewProduct(SdkProduct sdkProduct, int searchType) {
        insertProduct(sdkProduct, searchType, true);
    }

    /**
     * 更新商品方法
     *
     * @param sdkProduct 所更新的商品
     * @param searchType int型，搜索类型，0表示通过uid搜索，1表示通过条码搜索
     */
    public void updateProduct(SdkProduct sdkProduct, int searchType, boolean editImages) {
        // As in insertProduct, uid 0 means nothing is written.
        long productUid = sdkProduct.getUid();
        if (productUid == 0) {
            return;
        }

        // The same column mapping as insertProduct, except that uid is not written. It stays the
        // match key.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", 0);
        contentValues.put("name", sdkProduct.getName());
        contentValues.put("barcode", sdkProduct.getBarcode());
        contentValues.put("buyPrice", NumberUtil.formatQuantity(sdkProduct.getBuyPrice()));
        contentValues.put("sellPrice", NumberUtil.formatPrice(sdkProduct.getSellPrice()));
        contentValues.put("stock", NumberUtil.formatQuantity(sdkProduct.getStock()));
        contentValues.put("maxStock", NumberUtil.formatPrice(sdkProduct.getMaxStock()));
        contentValues.put("minStock", NumberUtil.formatPrice(sdkProduct.getMinStock()));
        contentValues.put("pinyin", sdkProduct.getPinyin());
        contentValues.put("sellPrice2", NumberUtil.formatPrice(sdkProduct.getSellPrice2()));
        contentValues.put("customerPrice", NumberUtil.formatPrice(sdkProduct.getCustomerPrice()));
        contentValues.put("productionDate", sdkProduct.getProductionDate());
        contentValues.put("shelfLife", sdkProduct.getShelfLife());
        contentValues.put("attribute1", sdkProduct.getAttribute1());
        contentValues.put("attribute2", sdkProduct.getAttribute2());
        contentValues.put("attribute3", sdkProduct.getAttribute3());
        contentValues.put("attribute4", sdkProduct.getAttribute4());
        contentValues.put("isPoint", sdkProduct.getIsPoint());
        contentValues.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        contentValues.put("enable", sdkProduct.getEnable());
        contentValues.put("description", sdkProduct.getDescription());
        contentValues.put("createdDatetime", sdkProduct.getCreatedDatetime());
        contentValues.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        contentValues.put("isGift", sdkProduct.getIsGift());
        if (sdkProduct.getSdkCategory() == null) {
            contentValues.put("categoryUid", sdkProduct.getCategoryUid());
        } else {
            contentValues.put("categoryUid", sdkProduct.getSdkCategory().getUid());
        }
        SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
        long supplierUid = 0;
        if (sdkSupplier != null) {
            supplierUid = sdkSupplier.getUid();
        }
        contentValues.put("supplierUid", supplierUid);
        contentValues.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        contentValues.put("quickTick", sdkProduct.getQuickTick());
        contentValues.put("noStock", sdkProduct.getNoStock());
        contentValues.put("attribute5", sdkProduct.getAttribute5());
        contentValues.put("attribute6", sdkProduct.getAttribute6());
        contentValues.put("attribute7", sdkProduct.getAttribute7());
        contentValues.put("attribute8", sdkProduct.getAttribute8());
        contentValues.put("attribute9", sdkProduct.getAttribute9());
        contentValues.put("attribute10", sdkProduct.getAttribute10());
        Logger.debug("FFFFFF222 getIsCaseProduct = " + sdkProduct.getIsCaseProduct());

        // SEARCH_TYPE_UID
        if (searchType == 0) {
            Logger.debug("DDDDDD SEARCH_TYPE_UID = " + sdkProduct.getUid());
            database.update(tableName, contentValues, "uid=?", new String[]{"" + sdkProduct.getUid()});
            // SEARCH_TYPE_BARCODE
        } else if (searchType == 1) {
            Logger.debug("DDDDDD SEARCH_TYPE_BARCODE = " + sdkProduct.getBarcode());
            database.update(tableName, contentValues, "barcode=?", new String[]{sdkProduct.getBarcode()});
        }

        // Unlike insertProduct, existing images are not deleted here. The product's current images
        // are inserted on top of whatever is stored.
        if (editImages) {
            ProductImageCache productImageCache = ProductImageCache.getInstance();

            List<SdkProductImage> newSdkProductImages = sdkProduct.getSdkProductImages();
            Logger.debug("QQQQQQQ sdkProductImages = " + newSdkProductImages);
            if (newSdkProductImages != null && newSdkProductImages.size() > 0) {
                for (SdkProductImage sdkProductImage : newSdkProductImages) {
                    sdkProductImage.setSdkProduct(sdkProduct);
                    productImageCache.insertImage(sdkProductImage);
                }
            }
        }
    }

    /**
     * Updates by uid and leaves images alone. disableProduct uses this.
     */
    public void updateProductDefault(SdkProduct sdkProduct, int searchType) {
        updateProduct(sdkProduct, searchType, false);
    }

    /**
     * Deletes by uid only. A uid with no row simply deletes nothing.
     */
    public void deleteProduct(long productUid) {
        String selection = "uid=?";
        String[] selectionArgs = new String[]{"" + productUid};
        database.delete(tableName, selection, selectionArgs);
    }

    /**
     * 判断这个barcode是否唯一
     *
     * @param barcode 需要判断的商品条码
     */
    public boolean isBarcodeUnique(String barcode) {
        // The comparison is case-insensitive, so "ab12" and "AB12" count as the same barcode.
        // Disabled products are included. barcode must not be null, because toLowerCase is called
        // on it.
        String[] columns = new String[]{"barcode"};
        String selection = "LOWER(barcode)=?";
        String[] selectionArgs = new String[]{barcode.toLowerCase()};
        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        boolean isUnique = true;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isUnique = false;
            }
            cursor.close();
        }

        return isUnique;
    }

    /**
     * 根据uid寻找商品
     *
     * @param uid 所寻找的商品uid
     * @return 如果寻找不到则返回null
     */
    public SdkProduct findByUid(long uid) {
        // Null columns selects every product column in declared order, which readAll needs. There
        // is no enable filter, so disabled products are found too.
        String[] columns = null;
        String selection = "product.uid=?";
        String[] selectionArgs = new String[]{"" + uid};
        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        if (sdkProducts.size() > 0) {
            return sdkProducts.get(0);
        }

        return null;
    }

    /**
     * Returns a partial SdkProduct built from the uid alone that holds only attribute1 to
     * attribute6. Every other field is left at the constructor's defaults. Returns null when there
     * is no enabled row.
     */
    public SdkProduct findAttributes(long productUid) {
        SdkProduct sdkProduct = null;
        String[] columns = new String[]{"attribute1", "attribute2", "attribute3", "attribute4",
                "attribute5", "attribute6",
        };
        String selection = "product.enable=1 AND product.uid=?";
        String[] selectionArgs = new String[]{"" + productUid};
        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The values are read by their positions in the columns array above, not by their
                // positions in the table.
                sdkProduct = new SdkProduct(productUid);
                String attribute1 = cursor.getString(0);
                String attribute2 = cursor.getString(1);
                String attribute3 = cursor.getString(2);
                String attribute4 = cursor.getString(3);
                String attribute5 = cursor.getString(4);
                String attribute6 = cursor.getString(5);
                sdkProduct.setAttribute1(attribute1);
                sdkProduct.setAttribute2(attribute2);
                sdkProduct.setAttribute3(attribute3);
                sdkProduct.setAttribute4(attribute4);
                sdkProduct.setAttribute5(attribute5);
                sdkProduct.setAttribute6(attribute6);
            }
            cursor.close();
        }
        return sdkProduct;
    }

    /**
     * With null columns across the joins, SQLite returns product's columns first because product
     * is the first table. That keeps readSdkProduct's positional reads correct. The category and
     * productoption columns follow.
     */
    public SdkProduct findEnabledByUid(long uid) {
        String selection = "product.enable=1 AND product.uid=?";
        String[] selectionArgs = new String[]{"" + uid};
        Cursor cursor = database.query(tableName + " LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ", null, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        if (sdkProducts.size() > 0) {
            return sdkProducts.get(0);
        }

        return null;
    }

    @Nullable
    public SdkProduct findByBarcodeDefault(String barcode) {
        return findByBarcode(barcode, false);
    }

    /**
     * 根据条码查找商品
     *
     * @param barcode 所查找的商品条码
     * @return 查找不到则返回null
     */
    @Nullable
    public SdkProduct findByBarcode(String barcode, boolean includeDisabled) {
        // Barcode matching is case-insensitive. With includeDisabled false, only enable=1 rows are
        // considered. There is no ORDER BY, so if two products share a barcode, which one is
        // returned is not defined.
        String selection;
        if (includeDisabled) {
            selection = "LOWER(barcode)=?";
        } else {
            selection = "enable=1 AND LOWER(barcode)=?";
        }

        String[] selectionArgs = new String[]{barcode.toLowerCase()};
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null, "1");
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        if (sdkProducts.size() > 0) {
            return sdkProducts.get(0);
        }

        return null;
    }

    /**
     * 通过条码或名称查询商品
     *
     * @param or 查询条件，条码或者名称
     * @return 如果查找不到则返回null
     */
    @Nullable
    public SdkProduct findByBarcodeOrName(String or) {
        // Exact, case-sensitive equality against either barcode or name, over enabled rows only.
        // The same value is bound to both placeholders.
        String selection = "enable=1 AND (barcode=? OR name=?)";
        String[] args = new String[]{or, or};
        Cursor cursor = database.query(tableName, null, selection, args, null, null, null, "1");
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        if (sdkProducts.size() > 0) {
            return sdkProducts.get(0);
        }

        return null;
    }

    /**
     * 根据制定条件搜索数据
     *
     * @param selection     条件
     * @param selectionArgs 条件参数
     * @return 查找不到则返回null
     */
    @Nullable
    public SdkProduct searchOne(String selection, String[] selectionArgs) {
        // Runs any caller-supplied filter on the product table and builds at most one product from
        // the first row. Unlike readSdkProduct, it parses most prices as text and resolves the
        // full category through CategoryDao. When that category is missing, it falls back to a
        // default category carrying the stored uid.
        Cursor cursor = database.query(this.tableName, null, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        Logger.debug("searchOneData cursor = " + cursor);
        SdkProduct sdkProduct = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Used only below, to load the product's category.
                CategoryDao categoryDao = CategoryDao.getInstance();

                if (!cursor.isAfterLast()) {
                    // Column 1 (userId) and, further down, column 28 (productOrder) are read and
                    // discarded. The remaining positions follow the CREATE TABLE order.
                    cursor.getLong(1);
                    String name = cursor.getString(2);
                    String barcode = cursor.getString(3);
                    // buyPrice is the only field looked up by column name. The others are read by
                    // fixed position.
                    BigDecimal buyPrice = CursorUtil.getBigDecimal(cursor, "buyPrice");
                    BigDecimal sellPrice = NumberUtil.parseDecimal(cursor.getString(5));
                    BigDecimal stock = NumberUtil.parseDecimal(cursor.getString(6));
                    BigDecimal maxStock = NumberUtil.parseDecimal(cursor.getString(7));
                    BigDecimal minStock = NumberUtil.parseDecimal(cursor.getString(8));
                    String pinyin = cursor.getString(9);
                    BigDecimal sellPrice2 = NumberUtil.parseDecimal(cursor.getString(10));
                    BigDecimal customerPrice = NumberUtil.parseDecimal(cursor.getString(11));
                    String productionDate = cursor.getString(12);
                    int shelfLife = cursor.getInt(13);
                    String attribute1 = cursor.getString(14);
                    String attribute2 = cursor.getString(15);
                    String attribute3 = cursor.getString(16);
                    String attribute4 = cursor.getString(17);
                    Integer isPoint = null;
                    // isPoint stays null when the column is NULL. That keeps "not set" distinct
                    // from 0.
                    if (!cursor.isNull(18)) {
                        isPoint = cursor.getInt(18);
                    }
                    int isCustomerDiscount = cursor.getInt(19);
                    int enable = cursor.getInt(20);
                    String description = cursor.getString(21);
                    // A NULL description becomes an empty string, so callers never receive null
                    // here.
                    if (description == null) {
                        description = "";
                    }
                    String createdDatetime = cursor.getString(22);
                    String updatedDatetime = cursor.getString(23);
                    int isGift = cursor.getInt(24);
                    long uid = cursor.getLong(25);
                    long categoryUid = cursor.getLong(26);
                    long supplierUid = cursor.getLong(27);
                    cursor.getInt(28);
                    int isCaseProduct = cursor.getInt(29);
                    int quickTick = cursor.getInt(30);
                    int noStock = cursor.getInt(31);

                    String attribute5 = cursor.getString(32);
                    String attribute6 = cursor.getString(33);
                    String attribute7 = cursor.getString(34);
                    String attribute8 = cursor.getString(35);
                    String attribute9 = cursor.getString(36);
                    String attribute10 = cursor.getString(37);

                    Logger.debug("searchOneData name = " + name);

                    String sdkCategorySelection = "uid=?";
                    String[] sdkCategorySelectionArgs = new String[]{"" + categoryUid};
                    // Loads the category rows with this uid. Only the first one is used.
                    List<SdkCategory> sdkCategories = categoryDao.queryCategories(sdkCategorySelection, sdkCategorySelectionArgs);
                    Logger.debug("searchOneData sdkCategories.size = " + sdkCategories.size());
                    SdkCategory rootCategory;
                    if (sdkCategories.size() > 0) {
                        rootCategory = sdkCategories.get(0);
                    } else {
                        // The fallback keeps categoryUid, so the product still points at the
                        // stored category id even though no category row exists for it.
                        rootCategory = CurrencyConfig.createDefaultCategory();
                        rootCategory.setUid(categoryUid);
                    }

                    // A supplier object is always created here, even for supplierUid 0.
                    // readSdkProduct gives null in that case instead.
                    SdkSupplier sdkSupplier = new SdkSupplier(supplierUid);

                    sdkProduct = new SdkProduct(uid, rootCategory, sdkSupplier,
                            null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock,
                            pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2,
                            attribute3, attribute4, isPoint, isCustomerDiscount, isGift, description,
                            enable, createdDatetime, updatedDatetime);
                    // Fields the long constructor does not take are set one by one afterwards.
                    sdkProduct.setCategoryUid(categoryUid);
                    sdkProduct.setIsCaseProduct(isCaseProduct);
                    sdkProduct.setQuickTick(quickTick);
                    sdkProduct.setNoStock(noStock);

                    sdkProduct.setAttribute5(attribute5);
                    sdkProduct.setAttribute6(attribute6);
                    sdkProduct.setAttribute7(attribute7);
                    sdkProduct.setAttribute8(attribute8);
                    sdkProduct.setAttribute9(attribute9);
                    sdkProduct.setAttribute10(attribute10);

                    cursor.moveToNext();
                }
            } else {
                Logger.debug("searchOneData cursor.getCount() = 0");
            }
            cursor.close();
        } else {
            Logger.debug("searchOneData cursor = null");
        }

        return sdkProduct;
    }

    /**
     * Inserts every product in one transaction. If any insert throws, setTransactionSuccessful is
     * never reached and endTransaction rolls back the whole batch. Products with uid 0 are
     * skipped, as insertProduct does. Null or empty input does nothing.
     */
    public void insertProducts(SdkProduct[] products, int searchTypeUid, boolean editImages) {
        if (products == null || products.length == 0) {
            return;
        }

        database.beginTransaction();
        try {
            for (SdkProduct product : products) {
                insertProduct(product, searchTypeUid, editImages);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据Attribute4属性搜索商品
     */
    @Nullable
    public SdkProduct findByAttribute4(String attribute4) {
        // Exact, case-sensitive match on attribute4 among enabled products. No ORDER BY is given,
        // so with duplicates the row returned is not defined.
        SdkProduct sdkProduct = null;
        String selection = "enable=1 AND attribute4=?";
        String[] selectionArgs = new String[]{attribute4};
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null, "1");
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        if (sdkProducts.size() > 0) {
            return sdkProducts.get(0);
        }

        return sdkProduct;
    }

    /** The enabled products whose attribute{index} (1..10) is value. */
    public List<SdkProduct> findAllByAttribute(int index, String value) {
        // index is joined into the column name, so the query only works for indexes that have an
        // attribute column, which are 1 to 10. Matching is exact and case-sensitive.
        Cursor cursor = database.query(tableName, null, "enable=1 AND attribute" + index + "=?", new String[]{value}, null, null, null);
        return readAll(cursor, false);
    }

    public Cursor queryByTraceabilityCode(String code) {
        // Matches the traceability code case-insensitively, keeping only enabled products. A
        // product with several matching code rows appears once per matching row. The columns come
        // from buildShortColumns, which is why productoption is joined.
        return database.query("product LEFT JOIN productTraceAbilityCode ptac ON product.uid=ptac.productUid LEFT JOIN productoption ON product.uid=productoption.productUid",
                new String[]{buildShortColumns()}, "LOWER(ptac.code)=? AND product.enable=1", new String[]{code.toLowerCase()}, null,
                null, null);
    }

    /**
     * Builds the product from the first matching row only and closes the cursor. Returns null when
     * nothing matches.
     */
    public SdkProduct findByTraceabilityCode(String code) {
        Cursor cursor = queryByTraceabilityCode(code);
        SdkProduct sdkProduct = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sdkProduct = readSdkProduct(cursor);
            }
            cursor.close();
        }
        return sdkProduct;
    }

    public String buildFullColumns() {
        // Designed for grouped queries. For each group, MIN and MAX give the lowest and highest
        // price, and COUNT(1) gives the item count. buildProduct turns these into the shown price
        // range and hasMore (item count above 1). _id is the row key that Android cursor adapters
        // expect. lp, ps, pb, po and pa are the aliases buildSortOrder refers to.
        return "product.*,product.uid AS _id," + getBarcodePrebarcodeColumn() + ",MIN(" + getPriceColumn() + ") lowPrice, MAX(" + getPriceColumn() + ") highPrice, COUNT(1) itemCnt,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa";
    }

    public String buildShortColumns() {
        // The same aliases as buildFullColumns, but without aggregates. lowPrice and highPrice are
        // both this row's own price cast to text. There is no itemCnt, so buildProduct leaves
        // hasMore unchanged.
        return "product.*,product.uid AS _id," + getBarcodePrebarcodeColumn() + "," + getPriceText() + " lowPrice, " + getPriceText() + " highPrice,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa";
    }

    public static String getBarcodePrebarcodeColumn() {
        // When grouping by barcode prefix is on, prebarcode is the 1-based position of the first
        // '-' in the barcode, or 0 if there is none. For "TS-RED" it is 3, and the group key
        // SUBSTR(barcode, 1, 3) becomes "TS-". When grouping is off, prebarcode is NULL, so the
        // group CASE expressions fall through to _id.
        if (AppConfig.groupByBarcodePrefix) {
            return "INSTR(product.barcode, '-') prebarcode";
        } else {
            return "NULL AS prebarcode";
        }
    }

    private static String getPriceText() {
        // The price is cast to text, so NumberUtil.parseDecimal reads back the stored decimal text
        // rather than a floating-point value.
        return "CAST(" + getPriceColumn() + " AS TEXT)";
    }

    public static String buildProductColumns(boolean isStockDatas, boolean nullBatch, String stockAlias) {
        // The query must join product_check as tpc, productoption, and the table named by
        // stockAlias. Unless stockAlias is "sctp", it must also join productUnit as pu. Unless
        // nullBatch is true, it must also append batchJoin. newStock is selected from the joined
        // tables only when isStockDatas is true; otherwise it is NULL. product.* stays first, so
        // readSdkProduct still works on these rows.
        return "product.*,product.uid _id," +
                getPriceText() + " lowPrice, " +
                getPriceText() + " highPrice, " +
                "updateStock, remarks, tpc.productUnitUid, productUnitName, tpc.planUid AS planUid, participantUid, " + (isStockDatas ? "newStock" : "NULL AS newStock") + ", " + (nullBatch ? "NULL AS " : "") + "batchNo, " + (stockAlias.equals("sctp") ? "sctp.unitName" : "pu.name") + " AS baseUnitName, " + stockAlias + ".stock, tpc.stockReset,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa";
    }

    private String buildStockTakingCondition(boolean withStockTaking, boolean showAll) {
        // When showAll is false, this adds nothing. When showAll is true, it keeps products with
        // positive stock or an existing count row in tpc. With withStockTaking, it also keeps
        // products that have a tempSummaryStockTaking row. The fragment starts with "AND" and is
        // appended after the other predicates.
        return showAll ? withStockTaking ? "AND (product.stock > 0 OR tpc.stock IS NOT NULL OR tempSummaryStockTaking.productUid IS NOT NULL)" : "AND (product.stock > 0 OR tpc.stock IS NOT NULL)" : "";
    }

    private String buildSearchSqlNoLimit(String keyword, int searchType, String enableFilterSql, String orderBy, int limit, int industry, boolean exactBarcode) {
        // Always groups by barcode where buildSearchSql allows it, uses no restaurant table
        // (tableUid 0), and never restricts to weighing products. limit is passed through
        // unchanged.
        return buildSearchSql(false, keyword, searchType, enableFilterSql, orderBy, limit, industry, true, 0, exactBarcode);
    }

    private String buildSearchSqlWithTail(String keyword, int searchType, String enableFilterSql, String orderBy, int limit, int industry, boolean groupByBarcode, long tableUid) {
        // Lets the caller turn barcode grouping off and pass a restaurant table uid. The
        // exact-barcode flag is always false.
        return buildSearchSql(false, keyword, searchType, enableFilterSql, orderBy, limit, industry, groupByBarcode, tableUid, false);
    }

    private String buildSearchSqlForCheck(boolean weighingOnly, String keyword, int searchType, String enableFilterSql, String orderBy, int limit, int industry, long tableUid) {
        // Always groups by barcode, and may restrict to weighing products.
        return buildSearchSql(weighingOnly, keyword, searchType, enableFilterSql, orderBy, limit, industry, true, tableUid, false);
    }

    /**
     * Maps the tag sort setting to an ORDER BY expression. An unknown value gives null, meaning no
     * ordering. "4" sorts on productTagOrder, a column that exists only when buildSearchSql joins
     * producttagmapping. searchDatasIncludeHiddenProduct uses this only under the same condition
     * that adds that join.
     */
    @Nullable
    private static String getSortOrderByConfig() {
        switch (AppConfig.tagProductSortType) {
            case "1":
                return "LOWER(attribute4) asc";
            case "2":
                return "lp asc";
            case "3":
                return "ps asc";
            case "4":
                return "productTagOrder asc";
            default:
                return null;
        }
    }

    private static String getPriceColumn() {
        // In wholesale trade, sellPrice2 is the displayed and grouped price. Otherwise sellPrice
        // is used. All column builders follow this choice.
        return IndustryCheckKt.isWholesaleTrade() ? "product.sellPrice2" : "product.sellPrice";
    }

    /**
     * 搜索商品
     *
     * @param weighingOnly    只搜索称重商品
     * @param keyword         搜索关键字
     * @param searchType      搜索类型
     * @param enableFilterSql 商品启用/停用筛选条件
     * @param orderBy         排序规则
     * @param limit           数量限制
     * @param industry        当前行业
     * @param groupByBarcode  是否按条码分组
     * @param tableUid        餐桌uid
     * @param exactBarcode    类型4时只精确匹配条码
     * @return 查询语句
     */
    private String buildSearchSql(boolean weighingOnly, String keyword, int searchType,
                                  String enableFilterSql, String orderBy, int limit, int industry,
                                  boolean groupByBarcode, long tableUid, boolean exactBarcode) {
        // The escaped keyword is placed straight into the SQL as literals. For "cola", likeParam
        // is '%cola%'. LIKE in SQLite ignores case for ASCII, but the "=" branches compare
        // LOWER(column) with the keyword as given, so they only match when the keyword is already
        // lowercase.
        final String keywordEscaped = DatabaseProvider.escape(keyword);
        final String likeParam = "'%" + keywordEscaped + "%'";
        // Gives a subquery returning the uids of products whose extra barcodes match the keyword.
        // Several search types below OR it into their predicate.
        String extBarcodeLike = buildBarcodeSubquery(keywordEscaped, industry, likeParam);
        String rShopNameLike;
        // The display-name match is added only in this mode and only for searchType 0. It refers
        // to the ca alias joined below.
        if (IndustryCheckKt.isRShopMode()) {
            rShopNameLike = " OR LOWER(ca.rShopDisplayName) LIKE " + likeParam;
        } else {
            rShopNameLike = "";
        }
        String tmpSql;
        // searchType 0 is the broad search: a substring match on barcode, name, lowercase pinyin
        // (lp) and extra barcodes. attribute4 is also searched when useAttribute4 or isMostModes
        // is set.
        if (searchType == 0) {
            if (!AppConfig.useAttribute4 && !IndustryCheckKt.isMostModes()) {
                tmpSql = "(LOWER(product.barcode) LIKE " + likeParam + " OR " +
                        "LOWER(product.name) LIKE " + likeParam + " OR " +
                        "lp LIKE " + likeParam + " OR " +
                        "product.uid in " + extBarcodeLike + rShopNameLike + ")";
            } else {
                tmpSql = "(LOWER(product.barcode) LIKE " + likeParam + " OR " +
                        "LOWER(product.name) LIKE " + likeParam + " OR " +
                        "lp LIKE " + likeParam + " OR " +
                        "LOWER(product.attribute4) LIKE " + likeParam + " OR " +
                        "product.uid in " + extBarcodeLike + rShopNameLike + ")";
            }
        } else if (searchType == 1) {
            // searchType 1 matches barcodes only: the barcode substring, extra barcodes, and
            // attribute4 when the same settings as type 0 apply.
            if (!AppConfig.useAttribute4 && !IndustryCheckKt.isMostModes()) {
                tmpSql = "(LOWER(product.barcode) LIKE " + likeParam + " OR " +
                        "product.uid in " + extBarcodeLike + ")";
            } else {
                tmpSql = "(LOWER(product.barcode) LIKE " + likeParam + " OR " +
                        "LOWER(product.attribute4) LIKE " + likeParam + " OR " +
                        "product.uid in " + extBarcodeLike + ")";
            }
        } else if (searchType == 2) {
            // searchType 2 matches the name only, by substring.
            tmpSql = "LOWER(product.name) LIKE " + likeParam;
        } else if (searchType == 4) {
            // searchType 4 always tries an exact barcode match. When exactBarcode is false, it
            // also accepts a substring of name or pinyin.
            if (exactBarcode) {
                tmpSql = "(LOWER(product.barcode)='" + keywordEscaped + "' OR product.uid in " + extBarcodeLike + ")";
            } else {
                tmpSql = "(LOWER(product.barcode) ='" + keywordEscaped + "' OR LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam + " OR product.uid in " + extBarcodeLike + ")";
            }
        } else if (searchType == 14) {
            // 精确条码搜索
            tmpSql = "(LOWER(product.barcode)='" + keywordEscaped + "' OR product.uid in " + extBarcodeLike + ")";
        } else if (searchType == 5) {
            // searchType 5 is an exact match on either attribute5 or attribute4.
            tmpSql = "(LOWER(product.attribute5) = '" + keywordEscaped + "' OR LOWER(product.attribute4) = '" + keywordEscaped + "')";
        } else if (searchType == 6) {
            // searchType 6 is an exact attribute5 match, and only for rows whose attribute8 is 1.
            tmpSql = "LOWER(product.attribute5) = '" + keywordEscaped + "' AND product.attribute8=1";
        } else if (searchType == 7) {
            // searchType 7 uses productextbarcodes and productBrand. Those tables are joined only
            // when the grouping block below runs, which also adds the brand join for this type.
            tmpSql = "(LOWER(product.name) LIKE " + likeParam + " OR lp LIKE " + likeParam + " OR LOWER(product.attribute4) LIKE " +
                    likeParam + " OR LOWER(productextbarcodes.extBarcode) LIKE " + likeParam + " OR productBrand.name LIKE " + likeParam + ")";
        } else if (searchType == 8) {
            // searchType 8 is an exact extra-barcode match. Types 8, 11 and 12 force the grouping
            // block, and with it the productextbarcodes join.
            tmpSql = "LOWER(productextbarcodes.extBarcode) ='" + keywordEscaped + "'";
        } else if (searchType == 11) {
            tmpSql = "LOWER(productextbarcodes.extBarcode) LIKE " + likeParam;
        } else if (searchType == 9) {
            // 精确商品UID搜索
            tmpSql = "product.uid = " + keywordEscaped;
        } else if (searchType == 10) {
            // searchType 10 requires an exact barcode, name or pinyin. The union searches use it
            // as their exact half.
            tmpSql = "(LOWER(product.barcode)='" + keywordEscaped + "' OR LOWER(product.name)='" + keywordEscaped + "' OR LOWER(pinyin)='" + keywordEscaped + "')";
        } else if (searchType == 12) {
            // searchType 12 is a substring match on attribute5, and only for rows whose attribute8
            // is 1.
            tmpSql = "LOWER(product.attribute5) LIKE " + likeParam + " AND product.attribute8=1";
        } else {
            // Any other searchType adds no keyword predicate.
            tmpSql = "";
        }

        // 自助服务台，隐藏自助服务隐藏的商品
        String beselfServiceDeviceCondition = "";
        int origionOrderType = AppConfig.terminalType;
        // When terminalType is 4, products with hideFromSelfService set are excluded. Rows where
        // it is 0 or NULL stay.
        if (origionOrderType == 4) {
            beselfServiceDeviceCondition = " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) ";
        }

        String groupBy = "";
        String productExtBarcodeJoin = "";
        String brandJoin = "";

        // 按条码分组
        if (groupByBarcode && (AppConfig.groupProductSpecs || searchType == 8 || searchType == 11 || searchType == 12 || (AppConfig.useAttribute4 && (industry == 9 || industry == 4 || CheckoutState.groupsSpecs())))) {
            // The group key is attribute5 when it is set. Otherwise it is the barcode prefix up to
            // the dash, and otherwise the row itself. For example, "TS-RED" and "TS-BLUE" with no
            // attribute5 collapse into one "TS-" row. With useAttribute4 in industry 9, only
            // attribute5 groups rows.
            if (AppConfig.useAttribute4 && industry == 9) {
                groupBy = " GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 " +
                        "ELSE _id END";
            } else {
                groupBy = " GROUP BY " + "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 " + "WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) " + "ELSE _id END";
            }
            productExtBarcodeJoin = "LEFT JOIN productextbarcodes ON product.uid=productextbarcodes.productUid ";
            // The brand comes from a correlated subquery, so each product joins the brand named by
            // its productcommonattribute row.
            brandJoin = searchType == 7 ? "LEFT JOIN productBrand ON productBrand.uid=(select productcommonattribute.brandUid FROM productcommonattribute WHERE product.uid=productcommonattribute.productUid) " : "";
        }

        String restaurantTable = "";
        String restaurantTableJoin = "";
        // With a table given, products with no table restriction stay, plus products restricted to
        // this table.
        if (tableUid != 0) {
            restaurantTable = " AND (rt.tableUid IS NULL OR rt.tableUid=" + tableUid + ") ";
            restaurantTableJoin = " LEFT JOIN productRestaurantTable rt ON rt.productUid=product.uid ";
        }

        boolean isExcludeEShopHidden = CheckoutState.usesEShopVisibility(industry);
        boolean isHideCase = CheckoutState.hidesCaseProducts(industry);
        // The login cashier may be null, and then no permission filter applies. In industries 9,
        // 4, 12 and 16, a limitProductAuth of 1 restricts results to the categories listed for
        // that cashier in cashierproductauth.
        Integer cashierAuth = AppState.cashierData.getLoginCashier() != null ? AppState.cashierData.getLoginCashier().getLimitProductAuth() : null;
        String dataPermissionSql = "";
        if ((industry == 9 || industry == 4 || industry == 12 || industry == 16) && cashierAuth != null && cashierAuth == 1) {
            dataPermissionSql = " AND category.uid IN (select categoryUid from cashierproductauth where cashierUid =" + AppState.cashierData.getLoginCashier().getUid() + ") ";
        }
        // When true, only products whose attribute9 is 4, 5, 0, empty or NULL are kept. The same
        // filter appears in several queries below.
        boolean isDeviceDemand = needsAttributeFilter(industry);
        String productColumns = buildShortColumns();
        // The aggregate columns are used only when spec grouping applies. Otherwise each row is
        // one product with its own price.
        if (AppConfig.groupProductSpecs || (CheckoutState.groupsSpecs() && searchType == 0)) {
            productColumns = buildFullColumns();
        }
        // isNewly comes from the productcommonattribute row joined as ca.
        String isNewly = ",ca.isNewly";
        productColumns += isNewly;

        // 数据溯源，只搜索包含溯源码的商品
        String traceAbilitySql = "";
        // In industry 15, only products with enableTraceabilityCode 1 are searched.
        if (industry == 15) {
            traceAbilitySql = "AND (ca.enableTraceabilityCode=1)";
        }

        String weighingJoin = "";
        // This INNER JOIN drops every product without a matching cate row whose isWeighing is 1.
        if (weighingOnly) {
            weighingJoin = "INNER JOIN cate ct ON (product.uid = ct.productUid AND (ct.isWeighing = 1))";
        }

        String mostMealClassifySql = "";
        String mostMealClassifyJoin = "";
        // Keeps only products mapped to a tag in the tag group with the fixed name used in the
        // subquery. The join also exposes productTagOrder, which the tag sort can use.
        if (PosSettings.isTagSortEnabled() && AppConfig.cashierTagFilter && CheckoutState.usesEShopVisibility(industry) && IndustryCheckKt.isBakery()) {
            mostMealClassifySql = " AND product.uid IN (SELECT ptm.productUid FROM producttagmapping ptm LEFT JOIN producttag pt ON ptm.productTagUid=pt.uid LEFT JOIN producttaggroup ptg ON pt.groupUid=ptg.uid WHERE ptg.name='收银标签') ";
            mostMealClassifyJoin = "LEFT JOIN producttagmapping ON product.uid=producttagmapping.productUid ";
        } else if (industry == 1) {
            // In industry 1 with categoryTagMode 2, the parent uid of each category in
            // AppState.categoryOptions is treated as a tag uid. Products must be mapped to one of
            // those tags. With no category options, this filter is skipped.
            Integer categoryOrderType = AppConfig.categoryTagMode;
            if (categoryOrderType != null && categoryOrderType == 2) {
                StringBuilder categoryUidList = new StringBuilder(64);
                for (SdkCategoryOption categoryOption : AppState.categoryOptions) {
                    categoryUidList.append("'").append(categoryOption.getSdkCategory().getParentUid()).append("',");
                }
                if (categoryUidList.length() > 0) {
                    // Drops the trailing comma, so "'5','7'," becomes "'5','7'".
                    categoryUidList.deleteCharAt(categoryUidList.length() - 1);

                    mostMealClassifySql = " AND product.uid IN (SELECT ptm.productUid FROM producttagmapping ptm WHERE ptm.productTagUid IN (" + categoryUidList.toString() + ")) ";
                    if (groupBy.isEmpty()) {
                        // The tag mapping join can repeat a product once per mapping. Grouping by
                        // uid keeps one row, unless another grouping is already in place.
                        groupBy = " GROUP BY product.uid ";
                    }
                    mostMealClassifyJoin = "LEFT JOIN producttagmapping ON product.uid=producttagmapping.productUid ";
                }
            }
        }

        SyncUser syncUser = AppState.syncUser;
        Integer isReturnOut = syncUser != null ? syncUser.getIsReturnOut() : null;
        // The return-out filter applies only when the session mode is 4 and the sync user's
        // isReturnOut is 1. A missing user or a null flag turns it off.
        boolean searchForReturnOut = AppState.session.mode == 4 && isReturnOut != null && isReturnOut == 1;
        String stockFlowOutReturnFilter = "";
        if (searchForReturnOut) {
            stockFlowOutReturnFilter = " AND (ca.allowStockFlowOutReturn IS NULL OR ca.allowStockFlowOutReturn=1) ";
        }

        // The fixed filters each start with " AND" after "WHERE product.enable=1". Then comes "AND
        // ", the caller's enableFilterSql, which must itself end with "AND ", and then tmpSql.
        // Example tail: "WHERE product.enable=1 AND product.enable=1 AND (LOWER(product.barcode)
        // LIKE '%7%' ...)". A limit of 0 means no LIMIT clause, and a null orderBy means no ORDER
        // BY.
        String sql = "select " +
                productColumns + ",passProductPromotion.passProductUid " +
                ((mostMealClassifyJoin.isEmpty()) ? "" : ",producttagmapping.productTagOrder AS productTagOrder ") +
                "from product " +
                "LEFT JOIN category ON product.categoryUid=category.uid " +
                "LEFT JOIN productoption ON product.uid=productoption.productUid " +
                "LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid " +
                "LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid " +
                "LEFT JOIN " + "productcommonattribute" + " ca ON ca.productUid=product.uid " + weighingJoin +
                mostMealClassifyJoin +
                productExtBarcodeJoin +
                brandJoin +
                restaurantTableJoin +
                "WHERE product.enable=1 " +
                (isExcludeEShopHidden ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "") +
                (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") +
                dataPermissionSql +
                (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "") +
                beselfServiceDeviceCondition +
                traceAbilitySql +
                restaurantTable + mostMealClassifySql +
                stockFlowOutReturnFilter +
                "AND " +
                enableFilterSql +
                tmpSql +
                groupBy +
                (orderBy == null ? "" : " ORDER BY " + orderBy) +
                (limit == 0 ? "" : " LIMIT " + limit);
        return sql;
    }

    @NonNull
    private static String buildBarcodeSubquery(String keywordEscaped, int industry, String likeParam) {
        // By default, extra barcodes must match the keyword exactly. In industry 1, for retail or
        // fresh-weighing modes, with a non-empty keyword and exactExtBarcodeOnly off, a substring
        // match is used instead.
        String extBarcodeLike = "(select productUid from productextbarcodes where LOWER(productextbarcodes.extBarcode)='" + keywordEscaped + "')";
        if (industry == 1 && !TextUtils.isEmpty(keywordEscaped) && (IndustryCheckKt.isRetailMode() || IndustryCheckKt.isFreshWeighing()) && !AppConfig.exactExtBarcodeOnly) {
            extBarcodeLike = "(select productUid from productextbarcodes where LOWER(productextbarcodes.extBarcode) LIKE " + likeParam + ")";
        }
        return extBarcodeLike;
    }

    private boolean needsAttributeFilter(int industry) {
        // Selects the industries where the attribute9 filter applies.
        return industry == 14 || industry == 9 || industry == 3 || industry == 7;
    }

    /**
     * Case-insensitive, and disabled rows are included. This is the same test as isBarcodeUnique
     * with the result inverted, counted through DatabaseProvider.
     */
    public boolean existsBarcode(String barcode) {
        String selection = "LOWER(barcode)=?";
        String[] selectionArgs = new String[]{barcode.toLowerCase()};
        return DatabaseProvider.count(tableName, selection, selectionArgs) > 0;
    }

    /**
     * Counts enabled products in any non-zero category, including case products, noStock products
     * and every attribute9 value.
     */
    public long countAllProducts() {
        return countAllByFlag(true);
    }

    public long countAllByFlag(boolean includeCaseProducts) {
        return countAllByFlags(includeCaseProducts, false);
    }

    public long countAllByFlags(boolean includeCaseProducts, boolean includeProductsWithoutCategory) {
        return countAll(includeCaseProducts, includeProductsWithoutCategory, true, true);
    }

    /**
     * Each false flag adds one exclusion. For example, (false, false, true, true) gives "enable=1
     * AND categoryUid <> 0 AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ". With
     * the last flag false, the attribute9 filter is added.
     */
    public long countAll(boolean includeCaseProducts, boolean includeProductsWithoutCategory,
                         boolean includeNoStockFlag, boolean includeAllAttribute9) {
        String selection = "enable=1";
        selection += (includeProductsWithoutCategory ? "" : " AND categoryUid <> 0");
        selection += (includeCaseProducts ? "" : " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ");
        selection += (includeNoStockFlag ? "" : " AND (product.noStock IS NULL OR product.noStock == 0) ");
        selection += (!includeAllAttribute9 ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "");
        return DatabaseProvider.count(tableName, selection, null);
    }

    public long countByCategoryAll(long categoryUid) {
        return countByCategory(categoryUid, true, true);
    }

    public long countForCategory(long categoryUid) {
        // The session mode is passed where hidesCaseProducts takes an industry. When case products
        // are hidden, showAll is false and they are left out of the count.
        boolean showAll = !CheckoutState.hidesCaseProducts(AppState.session.mode);
        long productCount;
        // -999 stands for every category. That count keeps noStock products, while a
        // single-category count excludes them.
        if (categoryUid == -999) {
            productCount = countAllByFlag(showAll);
        } else {
            productCount = countByCategory(categoryUid, showAll, false);
        }
        return productCount;
    }

    public long countByCategory(long categoryUid, boolean showAll, boolean includeNoStock) {
        // showAll false excludes case products. includeNoStock false excludes products flagged
        // noStock. The uid is bound as a parameter.
        String selection = "enable=1 AND categoryUid=?" + (showAll ? "" : " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ") + (includeNoStock ? "" : " AND (product.noStock=0 OR product.noStock IS NULL) ");

        return DatabaseProvider.count(tableName, selection, new String[]{"" + categoryUid});
    }

    public long countEnabledByCategories(boolean includeCase, long... categoryUids) {
        StringBuilder sb = new StringBuilder(256);
        // Each uid is quoted. The quoted values still match the INTEGER column, because SQLite
        // applies the column's affinity to literals in an IN list.
        for (long categoryUid : categoryUids) {
            sb.append("'");
            sb.append(categoryUid);
            sb.append("'");
            sb.append(',');
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // noStock products are always excluded here. Case products are excluded unless includeCase
        // is true.
        String selection = "enable=1 " +
                " AND (product.noStock IS NULL OR product.noStock == 0) " +
                "AND " +
                "categoryUid IN (" + sb + ")" +
                (includeCase ? "" : " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) ");
        return DatabaseProvider.count(tableName, selection, null);
    }

    /**
     * Returns the given products in the configured sort order, without any enable filter. When the
     * industry does not use e-shop visibility, productcommonattribute is joined and timed
     * (isTiming) products are excluded. Terminal type 4 also drops products hidden from self
     * service.
     */
    public List<SdkProduct> queryByUidList(int industry, List<Long> productUids) {
        StringBuilder sb = quotedIdList(productUids);
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        int terminalType = AppConfig.terminalType;
        String timingFilter = " AND (isTiming IS NULL OR isTiming=0) ";
        String commonAttributeJoin = " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ";
        Cursor cursor;
        if (terminalType != 4) {
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : commonAttributeJoin),
                    new String[]{buildShortColumns()},
                    "product.uid IN (" + sb + ")" + (hideEShopHidden ? "" : timingFilter),
                    new String[0], null, null, buildSortOrder(null));
        } else {
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : commonAttributeJoin),
                    new String[]{buildShortColumns()},
                    "product.uid IN (" + sb + ")" + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (hideEShopHidden ? "" : timingFilter),
                    new String[0], null, null, buildSortOrder(null));
        }
        return readAll(cursor, true);
    }

    /**
     * Despite the name, the varargs are category uids. The rows come from queryByCategoryIds with
     * full columns, and the cursor is read and closed by readAll.
     */
    public List<SdkProduct> queryProductsByUids(int industry, boolean isInStock, long... categoryUids) {
        return readAll(queryByCategoryIds(industry, isInStock, categoryUids, false), true);
    }

    /**
     * Products in the given categories that are mapped to any of the given tags. Grouping by
     * product.uid makes a product mapped to several of those tags appear once.
     */
    public List<SdkProduct> queryProductsByTagIds(int industry, boolean isInStock, List<Long> tagUids, long... categoryUids) {
        StringBuilder sb = new StringBuilder(64);
        for (long categoryUid : categoryUids) {
            sb.append("'");
            sb.append(categoryUid);
            sb.append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        StringBuilder tagSql = quotedIdList(tagUids);
        String orderBy = buildSortOrder(null);
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        // product.* comes first, so readAll's positional reads work. The aliases after it serve
        // buildSortOrder.
        String[] columns = {"product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};

        String productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ") + " LEFT JOIN stocktakingschemetaskresult ON product.uid=stocktakingschemetaskresult.uid ";
        productTableJoin += " LEFT JOIN " + "producttagmapping" + " ptm ON ptm.productUid=product.uid";

        // With isInStock, a product qualifies if it has positive stock or a stocktaking result
        // row, even when its stock is zero.
        String selection = "product.categoryUid IN (" + sb + ") AND product.enable=1"
                + (hideEShopHidden ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ")
                + (isInStock ? " AND (product.stock>0 OR stocktakingschemetaskresult.quantity IS NOT NULL)" : "")
                + " AND ptm.productTagUid IN (" + tagSql + ")";

        Cursor cursor = database.query(productTableJoin, columns, selection, new String[0], "product.uid", null, orderBy, null);
        return readAll(cursor, true);
    }

    /**
     * Returns products that are both in the given categories and in productUids, using the same
     * visibility and in-stock rules as queryProductsByTagIds.
     */
    public List<SdkProduct> queryProductsByCategories(int industry, boolean isInStock, List<Long> productUids, long... categoryUids) {
        StringBuilder sb = new StringBuilder(64);
        for (long categoryUid : categoryUids) {
            sb.append("'");
            sb.append(categoryUid);
            sb.append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        StringBuilder uidSql = quotedIdList(productUids);
        String orderBy = buildSortOrder(null);
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        String[] columns = {"product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};

        String productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ") + " LEFT JOIN stocktakingschemetaskresult ON product.uid=stocktakingschemetaskresult.uid ";
        String selection = "product.categoryUid IN (" + sb + ") AND product.enable=1"
                + (hideEShopHidden ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ")
                + (isInStock ? " AND (product.stock>0 OR stocktakingschemetaskresult.quantity IS NOT NULL)" : "")
                + " AND product.uid IN (" + uidSql + ")";

        Cursor cursor = database.query(productTableJoin, columns, selection, new String[0], null, null, orderBy, null);
        return readAll(cursor, true);
    }

    /**
     * Same as queryProductsByCategories, without the product uid restriction.
     */
    public List<SdkProduct> queryProductsByCategoryList(int industry, boolean isInStock, List<Long> categoryUids) {
        StringBuilder sbl = new StringBuilder(64);
        for (long categoryUid : categoryUids) {
            sbl.append("'");
            sbl.append(categoryUid);
            sbl.append("',");
        }
        if (sbl.length() > 0) {
            sbl.deleteCharAt(sbl.length() - 1);
        }

        String sort = buildSortOrder(null);
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        String[] columns = {"product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};

        String productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ") + " LEFT JOIN stocktakingschemetaskresult ON product.uid=stocktakingschemetaskresult.uid ";
        String selection = "product.categoryUid IN (" + sbl + ") AND product.enable=1"
                + (hideEShopHidden ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ")
                + (isInStock ? " AND (product.stock>0 OR stocktakingschemetaskresult.quantity IS NOT NULL)" : "");

        Cursor cursor = database.query(productTableJoin, columns, selection, new String[0], null, null, sort, null);
        return readAll(cursor, true);
    }

    /**
     * Joins the count rows of this plan for the fixed participant -9998, plus unit and
     * productStocksCheck stock. nullBatch is true, so no batchJoin is needed. showAll here narrows
     * the result to products with positive stock or a count row.
     */
    public Cursor queryByBrand(long planUid, long brandUid, boolean showAll) {
        String and = "AND tpc.planUid=" + planUid + " AND participantUid=-9998";
        String categoryHaveStock = showAll ? "AND (product.stock > 0 OR tpc.stock IS NOT NULL)" : "";
        boolean isDeviceDemand = needsAttributeFilter(AppState.session.mode);
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ") LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN productStocksCheck psc ON product.uid=psc.productUid", new String[]{buildProductColumns(false, true, "psc")}, "pca.brandUid=" + brandUid + " AND product.enable=1 AND (product.noStock IS NULL OR product.noStock == 0) " + categoryHaveStock + (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : ""), new String[]{}, null, null, buildSortOrder(null));
    }

    /**
     * The tag version of queryByBrand. It joins count rows for the fixed participant -9995 and
     * keeps products mapped to the tag.
     */
    public Cursor queryPlanTagProducts(long planUid, long ptUid, boolean isStock) {
        String and = "AND tpc.planUid=" + planUid + " AND participantUid=-9995";
        String categoryHaveStock = isStock ? "AND (product.stock > 0 OR tpc.stock IS NOT NULL)" : "";
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ") LEFT JOIN producttagmapping ptm ON ptm.productUid=product.uid LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN productStocksCheck psc ON product.uid=psc.productUid", new String[]{buildProductColumns(false, true, "psc")}, "ptm.productTagUid=" + ptUid + " AND product.enable=1 AND (product.noStock IS NULL OR product.noStock == 0) " + categoryHaveStock, new String[]{}, null, null, buildSortOrder(null));
    }

    /**
     * Grouped like the barcode grouping in buildSearchSql, with aggregate price columns.
     * E-shop-hidden products and products excluded by pass settings are dropped. A null sort from
     * getSortOrderByConfig leaves the order to SQLite.
     */
    public Cursor queryByTag(long ptUid) {
        String sort = getSortOrderByConfig();
        String selection = "product.enable=1 AND producttagmapping.productTagUid = " + ptUid + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 " + "WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) " + "ELSE _id END";
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN producttagmapping on product.uid=producttagmapping.productUid", new String[]{buildFullColumns()}, selection, null, groupBy, null, sort);
    }

    /**
     * Builds a comma-separated list of quoted ids for an IN clause. For [3, 8] it gives "'3','8'",
     * and an empty list gives "". The quoted values still match INTEGER columns through SQLite's
     * affinity rules.
     */
    private StringBuilder quotedIdList(List<Long> ids) {
        StringBuilder idSql = new StringBuilder(64);
        for (long uid : ids) {
            idSql.append("'");
            idSql.append(uid);
            idSql.append("',");
        }
        if (idSql.length() > 0) {
            idSql.deleteCharAt(idSql.length() - 1);
        }
        return idSql;
    }

    /**
     * Uses bound placeholders. One "?" is added per category, and args grows in the same order, so
     * the positions stay aligned with the SQL.
     */
    private void appendCategoryQuery(StringBuffer buffer, List<String> args, List<Long> categoryUids) {
        appendBaseQuery(buffer, args);
        buffer.append(" and p.categoryUid in (");
        int size = categoryUids.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append("?");
            args.add(categoryUids.get(i).toString());
        }
        buffer.append(")");
    }

    /**
     * Starts every query built for queryPage: enabled products under the alias p.
     */
    private void appendBaseQuery(StringBuffer buffer, List<String> args) {
        buffer.append("select p.* from product p where p.enable=1 ");
    }

    /**
     * Same pattern as appendCategoryQuery, for product uids.
     */
    private void appendUidQuery(StringBuffer buffer, List<String> args, List<Long> productUids) {
        appendBaseQuery(buffer, args);
        buffer.append(" and p.uid in (");
        int size = productUids.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append("?");
            args.add(productUids.get(i).toString());
        }
        buffer.append(")");
    }

    /**
     * Chooses one of four query shapes. Both lists empty means all enabled products. Both
     * non-empty means a UNION, which removes a product present in both sets a second time.
     * Otherwise the one given list is used. LIMIT and OFFSET apply to the whole outer query, so
     * offset 20 with limit 10 gives rows 21 to 30. There is no ORDER BY, so page order is whatever
     * SQLite returns.
     */
    public List<SdkProduct> queryPage(int offset, int limit, List<Long> productUids, List<Long> categoryUids) {
        StringBuffer buffer = new StringBuffer("select t.* from (");
        List<String> args = new ArrayList<>();
        if (productUids.isEmpty() && categoryUids.isEmpty()) {
            appendBaseQuery(buffer, args);
        } else if (!productUids.isEmpty() && !categoryUids.isEmpty()) {
            appendUidQuery(buffer, args, productUids);
            buffer.append(" UNION ");
            appendCategoryQuery(buffer, args, categoryUids);
        } else if (!productUids.isEmpty()) {
            appendUidQuery(buffer, args, productUids);
        } else {
            appendCategoryQuery(buffer, args, categoryUids);
        }
        // limit and offset are ints and are concatenated into the SQL. All other values are bound
        // through args.
        StringBuffer sql = buffer.append(") t limit " + limit + " offset " + offset);
        return readAll(database.rawQuery(sql.toString(), args.toArray(new String[args.size()])), false);
    }

    /**
     * uidOnly turns this into an existence probe: a single row holding only uid and the sort
     * aliases. That row cannot be read by readSdkProduct. Here isInStock means the noStock flag is
     * not set, not that the stock quantity is positive.
     */
    public Cursor queryByCategoryIds(int industry, boolean isInStock, long[] categoryUids, boolean uidOnly) {
        StringBuilder sbl = new StringBuilder(64);
        for (long categoryUid : categoryUids) {
            sbl.append("'");
            sbl.append(categoryUid);
            sbl.append("',");
        }
        if (sbl.length() > 0) {
            sbl.deleteCharAt(sbl.length() - 1);
        }

        String sort = buildSortOrder(null);
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        String[] columns = {"product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};
        String limit = null;
        if (uidOnly) {
            columns = new String[]{"product.uid,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"};
            limit = "1";
        }

        String noStockFilter = " AND (product.noStock=0 OR product.noStock is null)";
        String eShopFilter = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) ";
        String commonAttributeJoin = " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ";
        // With spec grouping on, productcommonattribute is an inner JOIN, so products without an
        // attribute row are dropped.
        if (AppConfig.groupProductSpecs) {
            String join = "product LEFT JOIN productoption ON product.uid=productoption.productUid JOIN productcommonattribute ON product.uid=productcommonattribute.productUid";
            String selection = "product.categoryUid IN (" + sbl + ") AND product.enable=1" + (!hideEShopHidden ? " AND (isTiming IS NULL OR isTiming=0) " : eShopFilter) + (!isInStock ? "" : noStockFilter);
            return database.query(join, columns, selection, new String[]{}, null, null, sort, limit);
        } else if (AppConfig.terminalType != 4) {
            String builderSql = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : commonAttributeJoin);
            String selection = "product.categoryUid IN (" + sbl + ") AND product.enable=1" + (!hideEShopHidden ? " AND (isTiming IS NULL OR isTiming=0) " : eShopFilter) + (!isInStock ? "" : noStockFilter);
            return database.query(builderSql, columns, selection, new String[]{}, null, null, sort, limit);
        } else {
            // Terminal type 4 adds the self-service filter to otherwise the same query.
            String builderSql = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : commonAttributeJoin);
            String selection = "product.categoryUid IN (" + sbl + ") AND product.enable=1" + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (!hideEShopHidden ? " AND (isTiming IS NULL OR isTiming=0) " : eShopFilter) + (!isInStock ? "" : noStockFilter);
            return database.query(builderSql, columns, selection, new String[]{}, null, null, sort, limit);
        }
    }

    /**
     * Adds productcommonattribute.brandUid as an extra column, which readSdkProduct stores in
     * brandUid. Only enabled products of the listed brands are returned.
     */
    public List<SdkProduct> queryByBrands(List<Long> brandUids) {
        String selection;
        String productColumns;
        String productTableJoin;
        StringBuilder brandSql = quotedIdList(brandUids);
        productColumns = buildShortColumns();
        productColumns += ", productcommonattribute.brandUid";
        productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid ";
        productTableJoin += "LEFT JOIN " + "productcommonattribute" + " ON product.uid=productcommonattribute.productUid";
        selection = "productcommonattribute.brandUid IN (" + brandSql + ") AND product.enable=1 ";
        String orderBy = buildSortOrder(null);
        Cursor cursor = database.query(productTableJoin, new String[]{productColumns}, selection, new String[]{}, null, null, orderBy);
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        return sdkProducts;
    }

    /**
     * Enabled products with the given uids, sorted by createdDatetime. SELECT * across the joins
     * keeps product's columns first.
     */
    public List<SdkProduct> queryEnabledByUids(List<Long> productUids) {
        StringBuilder sb = new StringBuilder();
        for (long productUid : productUids) {
            sb.append("'");
            sb.append(productUid);
            sb.append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String productTableJoin = tableName + " LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ";
        String sql = "product.enable=1 AND product.uid IN (" + sb + ")";

        Cursor cursor = database.query(productTableJoin, null, sql, null, null, null, createdDatetimeColumn);
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        return sdkProducts;
    }

    /**
     * Like queryEnabledByUids, but disabled products are included too.
     */
    public List<SdkProduct> queryByUidsList(List<Long> productUids) {
        StringBuilder sb = new StringBuilder();
        for (long productUid : productUids) {
            sb.append("'");
            sb.append(productUid);
            sb.append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String productTableJoin = tableName + " LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ";
        String sql = "product.uid IN (" + sb + ")";

        Cursor cursor = database.query(productTableJoin, null, sql, null, null, null, createdDatetimeColumn);
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        return sdkProducts;
    }

    /**
     * Grouped like the tag listing and capped at limit rows. Products hidden from the e-shop and
     * products excluded by pass settings are left out. Terminal type 4 also drops
     * self-service-hidden products and sorts with defaultOrder.
     */
    public Cursor queryEshopByCategories(List<Long> categoryUids, int limit) {
        String orderBy;
        String selection;
        StringBuilder sb = quotedIdList(categoryUids);
        if (AppConfig.terminalType != 4) {
            orderBy = buildSortOrder(null);
            selection = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        } else {
            orderBy = defaultOrder;
            selection = " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0))  AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)";
        }
        final String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 " + "WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) " + "ELSE _id END";

        String productColumns = buildFullColumns() + ", ca.isNewly";
        String table = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ca ON ca.productUid=product.uid";
        return database.query(table, new String[]{productColumns}, "product.categoryUid IN (" + sb + ") AND product.enable=1 " + selection, new String[]{}, groupBy, null, orderBy, "" + limit);
    }

    public Cursor queryRestaurantProducts(List<Long> categoryUids, List<Long> tableUids, boolean isCloudRestaurant) {
        StringBuilder sb = quotedIdList(categoryUids);

        String selection;
        // When this is a cloud restaurant and the clientpadorderuledetail table exists, products
        // flagged hideFromClientPad are also excluded.
        selection = isCloudRestaurant && DatabaseProvider.tableExists("clientpadorderuledetail") ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " + " AND product.uid NOT IN (SELECT cpord.entityKey FROM clientpadorderuledetail cpord WHERE (cpord.hideFromClientPad = 1)) " : " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0)  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ";
        final String groupBy = "CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 " + "WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(product.barcode, 1, prebarcode) " + "ELSE _id END";
        String productColumns = buildFullColumns() + ", ca.isNewly";
        String table = "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN productcommonattribute ca ON ca.productUid=product.uid LEFT JOIN productRestaurantTable rt ON rt.productUid=product.uid LEFT JOIN clientpadorderuledetail cpord ON cpord.entityKey=product.uid";
        String limit = "200";

        // Products with no table restriction, or one of the given tables, are kept. The result is
        // grouped and capped at 200 rows.
        return database.query(table, new String[]{productColumns}, "product.categoryUid IN (" + sb + ") AND product.enable=1 AND (rt.tableUid IS NULL OR rt.tableUid IN (" + DatabaseProvider.joinIds(tableUids) + ")) " + selection, null, groupBy, null, buildSortOrder(null), limit);
    }

    /**
     * Writes only the stock column, matched by uid. A missing uid changes nothing.
     */
    public void updateStockOf(SdkProduct sdkProduct) {
        ContentValues values = new ContentValues();
        values.put("stock", NumberUtil.formatQuantity(sdkProduct.getStock()));
        database.update(tableName, values, "uid=?", new String[]{"" + sdkProduct.getUid()});
    }

    /**
     * Returns the number of rows updated. 0 means no product has this uid.
     */
    public int updateStock(long productUid, BigDecimal stock) {
        ContentValues values = new ContentValues();
        values.put("stock", NumberUtil.formatQuantity(stock));
        return database.update(tableName, values, "uid=?", new String[]{"" + productUid});
    }

    public Cursor queryCreatedBetween(String startTime, String endTime) {
        String columns[] = null;
        String table = tableName + " LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ";
        // Both bounds are exclusive. The comparison is between text values, so the arguments must
        // use the same text format as the stored createdDatetime.
        String selection = "product.enable=1 AND product.createdDatetime>? AND product.createdDatetime<?";
        String[] selectionArgs = new String[]{startTime, endTime};

        return database.query(table, columns, selection, selectionArgs, null, null, createdDatetimeColumn, null);
    }

    public SdkProduct findEnabledInCategory(long productUid) {
        // category.enable=1 in WHERE discards the NULL rows from the LEFT JOIN, so a product whose
        // category row is missing is not found.
        String selection = "category.enable=1 AND product.enable=1 AND product.uid=?";
        String[] selectionArgs = new String[]{"" + productUid};
        Cursor cursor = database.query(tableName + " LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid ", null, selection, selectionArgs, null, null, createdDatetimeColumn, "1");
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        if (sdkProducts.size() > 0) {
            return sdkProducts.get(0);
        }

        return null;
    }

    /**
     * Does nothing for a null or empty list. All updates share one transaction, so an exception
     * rolls every one of them back. Products whose uid does not exist are skipped without an
     * error.
     */
    public void updateStocks(List<ProductStock> productStocks) {
        if (!ListUtil.isNotEmpty(productStocks)) {
            return;
        }

        try {
            database.beginTransaction();
            ContentValues values;
            for (ProductStock productStock : productStocks) {
                values = new ContentValues();
                values.put("stock", NumberUtil.formatQuantity(productStock.getStock()));
                database.update(tableName, values, "uid=?", new String[]{"" + productStock.getProductUid()});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<SdkProduct> queryRecommended(int industry) {
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        String selection;
        String productTableJoin;
        // terminalType 4 is the only case that adds the self-service filter. Both branches cap the
        // result at 100 rows.
        boolean isPrepardOrder = AppConfig.terminalType != 4;

        Cursor cursor;
        if (isPrepardOrder) {
            // categoryUid 0 is bound as the text "0" and excluded, so products without a category
            // never appear here.
            selection = "product.categoryUid<>? AND product.enable=1 " + (hideEShopHidden ? "" : " AND (isTiming IS NULL OR isTiming=0) ");
            productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ");
            cursor = database.query(productTableJoin, new String[]{buildShortColumns()}, selection, new String[]{"0"}, null, null, buildSortOrder(null), "100");
        } else {
            selection = "product.categoryUid<>? AND product.enable=1" + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (hideEShopHidden ? "" : " AND (isTiming IS NULL OR isTiming=0) ");
            productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ");

            cursor = database.query(productTableJoin, new String[]{buildShortColumns()}, selection, new String[]{"0"}, null, null, buildSortOrder(null), "100");
        }

        List<SdkProduct> sdkProducts = readAll(cursor, true);

        return sdkProducts;
    }

    public Cursor queryCategoryProducts(String keyword, int searchType, long categoryUid, boolean isStock, int industry, boolean exactBarcode) {
        // -999 leaves out the category condition, which searches every category.
        String categorySql = categoryUid != -999 ? "product.categoryUid=" + categoryUid + " AND " : "";
        String selection = buildEnableCondition(isStock, AppConfig.unionExactBarcodeSearch) + categorySql;
        String order = buildSortOrder(keyword);
        String sql = buildSearchSqlNoLimit(keyword, searchType, selection, order, 0, industry, exactBarcode);
        // With the union option, an exact search (type 10) is run as well, and it includes
        // client-hidden products. UNION drops duplicate rows, and the outer GROUP BY _id keeps one
        // row per product.
        if (AppConfig.unionExactBarcodeSearch) {
            // 10.表示精确条码
            String productSearchSql = buildSearchSqlNoLimit(keyword, 10, buildEnableCondition(isStock, true) + categorySql, buildSortOrder(keyword), 0, industry, exactBarcode);
            sql = "SELECT * FROM (SELECT * FROM (" + productSearchSql + ") UNION SELECT * FROM (" + sql + ")) GROUP BY _id";
        }
        Logger.debug("sql = " + sql);
        return DatabaseProvider.getDatabase().rawQuery(sql, null);
    }

    /**
     * Expects barcode and updateStock columns in every row. It copies the updateStock text into
     * stock for all products with that barcode. The updates run without a transaction, and the
     * cursor is left open for the caller to close.
     */
    public void updateStocksFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int barCodeColumnIndex = cursor.getColumnIndex("barcode");
                String barCode = cursor.getString(barCodeColumnIndex);

                int stockColumnIndex = cursor.getColumnIndex("updateStock");
                String stock = cursor.getString(stockColumnIndex);

                ContentValues contentValues = new ContentValues();
                contentValues.put("stock", stock);
                Logger.debug("DDDDDD editStock barCode = " + barCode + "stock = " + stock);
                database.update(tableName, contentValues, "barcode=?", new String[]{barCode});
                cursor.moveToNext();
            }
        }
    }

    public Cursor queryPassProducts() {
        // Lists products of enabled pass promotions whose pass is shown (showInRshop NULL or 1)
        // and not yet expired. The end time is compared as text with the current time string.
        // lowPrice and highPrice are both sellPrice, since there is no grouping.
        String sql = "select product.*, product.uid _id, product.sellPrice lowPrice, product.sellPrice highPrice, passProductPromotion.passProductUid " + "from passProductPromotion " + "INNER JOIN passproduct ON passProductPromotion.passProductUid=passproduct.uid " + "INNER JOIN product ON product.uid=passProductPromotion.productUid " + "where passProductPromotion.enable=1 " + "AND (passproduct.showInRshop IS NULL OR passproduct.showInRshop=1) " + "AND product.enable=1 " + "AND (passproduct.limitEndDateTime IS NULL OR passproduct.limitEndDateTime>'" + DateUtil2.getNowDateTimeStr() + "')";

        Cursor cursor = DatabaseProvider.getDatabase().rawQuery(sql, null);
        return cursor;
    }

    /**
     * Each product gets quantity 1, no category, a single-price range and its raw barcode as the
     * shown barcode. It keeps the pass uid so the promotion can be applied later.
     */
    public List<Product> queryPassProductList() {
        List<Product> products = new ArrayList<>();
        Cursor cursor = queryPassProducts();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // product.* comes first in the pass query, so the positional reads line up
                    // even though passproduct columns follow.
                    SdkProduct sdkProduct = getInstance().readSdkProduct(cursor, false);
                    long passProductUid = cursor.getLong(cursor.getColumnIndex("passProductUid"));
                    if (sdkProduct != null) {
                        sdkProduct.setSdkCategory(null);
                        Product product = new Product(sdkProduct, BigDecimal.ONE);
                        BigDecimal sellPrice = sdkProduct.getSellPrice();
                        product.setShowMinPrice(sellPrice);
                        product.setShowMaxPrice(sellPrice);
                        product.setShowBarcode(sdkProduct.getBarcode());
                        product.setHasMore(false);
                        product.setPromotionPassProductUid(passProductUid);
                        products.add(product);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return products;
    }

    /**
     * The caller's filter runs on the product table alone, sorted by createdDatetime. A null
     * selection returns every row.
     */
    public List<SdkProduct> queryProducts(String selection, String[] selectionArgs) {
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, createdDatetimeColumn);
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        return sdkProducts;
    }

    public List<SdkProduct> queryProductsWithOrder(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, orderBy);
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        return sdkProducts;
    }

    /**
     * Uses the default quantity that AppState gives for this product.
     */
    public Product toProduct(Cursor cursor) {
        SdkProduct sdkProduct = readSdkProduct(cursor, true);
        return buildProduct(cursor, sdkProduct, AppState.getDefaultQty(sdkProduct));
    }

    public Product toProduct(Cursor cursor, BigDecimal qty) {
        return buildProduct(cursor, readSdkProduct(cursor, true), qty);
    }

    /**
     * Each optional column is applied only if the cursor has it, since getColumnIndex returns -1
     * when it is missing. That is how grouped rows, pass rows and plain rows all share this
     * builder.
     */
    private Product buildProduct(Cursor cursor, SdkProduct sdkProduct, BigDecimal qty) {
        Product product = new Product(sdkProduct, qty);
        int lowPriceIndex = cursor.getColumnIndex("lowPrice");
        if (lowPriceIndex > -1) {
            product.setShowMinPrice(NumberUtil.parseDecimal(cursor.getString(lowPriceIndex)));
        }
        int highPriceIndex = cursor.getColumnIndex("highPrice");
        if (highPriceIndex > -1) {
            product.setShowMaxPrice(NumberUtil.parseDecimal(cursor.getString(highPriceIndex)));
        }
        int itemCntIndex = cursor.getColumnIndex("itemCnt");
        if (itemCntIndex > -1) {
            product.setHasMore(cursor.getInt(itemCntIndex) > 1);
        }
        int passProductUidIndex = cursor.getColumnIndex("passProductUid");
        if (passProductUidIndex > -1) {
            product.setPromotionPassProductUid(cursor.getLong(passProductUidIndex));
        }
        int pluCodeIndex = cursor.getColumnIndex("pluCode");
        int isCountingIndex = cursor.getColumnIndex("isCounting");
        int keyIndex = cursor.getColumnIndex("key");
        int hkPluCodeIndex = cursor.getColumnIndex("hkPluCode");
        if (pluCodeIndex > -1) {
            product.setPluCode(cursor.getString(pluCodeIndex));
        }
        if (isCountingIndex > -1) {
            product.setIsCounting(cursor.getInt(isCountingIndex));
        }
        if (keyIndex > -1) {
            product.setHotKey(cursor.getInt(keyIndex));
        }
        // The transfer flag is set only when the hkPluCode column exists and holds a value.
        if (hkPluCodeIndex > -1 && cursor.getString(hkPluCodeIndex) != null) {
            product.setTransfer(true);
        }
        // The shown barcode is attribute5 when set. Otherwise it is the prefix through the first
        // dash, so "TS-RED" becomes "TS-", and otherwise the full barcode. The barcode must not be
        // null when attribute5 is empty.
        String barcode = sdkProduct.getBarcode();
        if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
            product.setShowBarcode(sdkProduct.getAttribute5());
        } else if (barcode.contains("-")) {
            product.setShowBarcode(barcode.substring(0, barcode.indexOf("-") + 1));
        } else {
            product.setShowBarcode(barcode);
        }
        return product;
    }

    /**
     * Reads the cursor's current row. The caller positions the cursor and closes it.
     */
    public SdkProduct readSdkProduct(Cursor cursor) {
        return readSdkProduct(cursor, true);
    }

    public SdkProduct readSdkProduct(Cursor cursor, boolean withDetails) {
        // Reads by position in the CREATE TABLE order, so the cursor must start with product's
        // columns. buyPrice and sellPrice are read as doubles. stock, sellPrice2 and customerPrice
        // are read as floats through their string form, so a NULL reads as 0.0. maxStock and
        // minStock stay null when NULL.
        long id = cursor.getLong(0);
        cursor.getLong(1);
        String name = cursor.getString(2);
        String barcode = cursor.getString(3);
        BigDecimal buyPrice = NumberUtil.fromDouble(cursor.getDouble(4));
        BigDecimal sellPrice = NumberUtil.fromDouble(cursor.getDouble(5));
        String emptyDescription = "";
        BigDecimal stock = new BigDecimal("" + cursor.getFloat(6));
        BigDecimal maxStock = !cursor.isNull(7) ? new BigDecimal("" + cursor.getFloat(7)) : null;
        BigDecimal minStock = !cursor.isNull(8) ? new BigDecimal("" + cursor.getFloat(8)) : null;
        String pinyin = cursor.getString(9);
        BigDecimal sellPrice2 = new BigDecimal("" + cursor.getFloat(10));
        BigDecimal customerPrice = new BigDecimal("" + cursor.getFloat(11));
        String productionDate = cursor.getString(12);
        int shelfLife = cursor.getInt(13);
        String attribute1 = cursor.getString(14);
        String attribute2 = cursor.getString(15);
        String attribute3 = cursor.getString(16);
        String attribute4 = cursor.getString(17);
        Integer isPoint = !cursor.isNull(18) ? Integer.valueOf(cursor.getInt(18)) : null;
        int isCustomerDiscount = cursor.getInt(19);
        int enable = cursor.getInt(20);
        String description = cursor.getString(21) != null ? cursor.getString(21) : emptyDescription;
        String createdDatetime = cursor.getString(22);
        String updatedDatetime = cursor.getString(23);
        int isGift = cursor.getInt(24);
        long uid = cursor.getLong(25);
        long categoryUid = cursor.getLong(26);
        long supplierUid = cursor.getLong(27);
        cursor.getInt(28);
        int isCaseProduct = cursor.getInt(29);
        int quickTick = cursor.getInt(30);
        int noStock = cursor.getInt(31);
        String attribute5 = cursor.getString(32);
        String attribute6 = cursor.getString(33);
        String attribute7 = cursor.getString(34);
        String attribute8 = cursor.getString(35);
        String attribute9 = cursor.getString(36);
        String attribute10 = cursor.getString(37);
        // brandUid is filled only when the query selects a brandUid column, as queryByBrands does.
        // Otherwise it stays null.
        Long brandUid = cursor.getColumnIndex("brandUid") > 0
                ? Long.valueOf(cursor.getLong(cursor.getColumnIndex("brandUid"))) : null;
        // A stored supplierUid of 0 means no supplier.
        SdkSupplier sdkSupplier = supplierUid != 0L ? new SdkSupplier(supplierUid) : null;
        // The category object is left null. Only categoryUid is set, so callers needing category
        // details must load them separately.
        SdkProduct sdkProduct = new SdkProduct(uid, null, sdkSupplier, null, name, barcode, buyPrice, sellPrice, stock,
                maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2,
                attribute3, attribute4, isPoint, isCustomerDiscount, isGift, description, enable, createdDatetime,
                updatedDatetime);
        // The local row id is kept alongside the business uid.
        sdkProduct.setId(id);
        sdkProduct.setCategoryUid(categoryUid);
        sdkProduct.setIsCaseProduct(isCaseProduct);
        sdkProduct.setQuickTick(quickTick);
        sdkProduct.setNoStock(noStock);
        sdkProduct.setAttribute5(attribute5);
        sdkProduct.setAttribute6(attribute6);
        sdkProduct.setAttribute7(attribute7);
        sdkProduct.setAttribute8(attribute8);
        sdkProduct.setAttribute9(attribute9);
        sdkProduct.setAttribute10(attribute10);
        sdkProduct.setBrandUid(brandUid);
        return sdkProduct;
    }

    /**
     * Reads the current row and then closes the cursor. The cursor must already be on a valid row.
     */
    public SdkProduct readSdkProductAndClose(Cursor cursor, boolean withDetails) {
        SdkProduct sdkProduct = readSdkProduct(cursor, withDetails);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return sdkProduct;
    }

    /**
     * Reads every row from the first one on, and always closes the cursor. A null cursor or no
     * rows gives an empty list, never null.
     */
    public List<SdkProduct> readAll(Cursor cursor, boolean withDetails) {
        List<SdkProduct> sdkProducts = new LinkedList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    sdkProducts.add(readSdkProduct(cursor, withDetails));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return sdkProducts;
    }

    /**
     * The expressions refer to the aliases lp, ps, pb, pa and po, so the query must select them
     * through one of the column builders. In mode 2 with a keyword, an exact pinyin match ranks
     * first, a prefix match second and the rest last, with ties broken by pinyin. For "kl", "kl"
     * ranks 0, "klm" ranks 1 and "akl" ranks 2. sqlEscapeString quotes the keyword and doubles any
     * single quotes.
     */
    public String buildSortOrder(@Nullable String keyword) {
        String order;
        switch (AppConfig.productSortType) {
            case 1:
                order = "pa";
                break;
            case 2:
                if (keyword == null) {
                    order = "lp";
                } else {
                    String quotedKeyword = DatabaseUtils.sqlEscapeString(keyword);
                    order = "(CASE WHEN lp=" + quotedKeyword + " THEN 0 WHEN INSTR(lp," + quotedKeyword
                            + ")=1 THEN 1 ELSE 2 END),pinyin";
                }
                break;
            case 3:
                order = "ps";
                break;
            case 4:
                order = "pb";
                break;
            default:
                // The default puts rows without a productoption order (po NULL, read as 9999999)
                // last, then sorts by creation time.
                order = defaultOrder;
                break;
        }
        return order;
    }

    /**
     * Leaves showAll off, so no stock or count narrowing is applied.
     */
    public Cursor queryStockTakingDefault(Long plan, Long participant, boolean joinStocking, List<Long> categoryUids) {
        return queryStockTaking(plan, participant, joinStocking, categoryUids, false);
    }

    public Cursor queryStockTaking(Long plan, Long participant, boolean joinStocking, List<Long> categoryUids, boolean showAll) {
        StringBuilder sb = quotedIdList(categoryUids);
        // With no plan (null or 0), the join matches count rows with no plan and no participant.
        // Otherwise it matches rows of this plan and participant.
        String and = (plan == null || plan == 0) ? "AND (tpc.planUid ISNULL OR tpc.planUid=0) AND (participantUid ISNULL OR participantUid=0)" : "AND tpc.planUid=" + plan + " AND participantUid=" + participant;
        String tempJoin = joinStocking ? "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)" : "";
        String temSelection = buildStockTakingCondition(joinStocking, showAll);

        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        // Plan -1 always shows case products, whatever the mode says.
        if (plan != null && plan.longValue() == -1L) {
            isHideCase = false;
        }

        boolean isDeviceDemand = needsAttributeFilter(AppState.session.mode);

        // && binds tighter than ||, so noStock products are included either when the YSix mode
        // runs with stockCheckAll, or when includeNoStockInCheck is set. In every other case they
        // are excluded.
        boolean excludeNoStock = IndustryCheckKt.isYSixMode() && AppState.session.stockCheckAll || AppConfig.includeNoStockInCheck;
        excludeNoStock = !excludeNoStock;
        return database.query(tableName + " LEFT JOIN productoption ON product.uid=productoption.productUid " + "LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ")" + tempJoin + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid" + batchJoin + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN productStocksCheck psc ON product.uid=psc.productUid", new String[]{buildColumnsWithAlias(joinStocking, "psc")}, "product.categoryUid IN (" + sb + ") AND product.enable=1 " + (excludeNoStock ? " AND (product.noStock IS NULL OR product.noStock == 0) " : "") + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "") + temSelection + "  ", new String[]{}, null, null, buildSortOrder(null));
    }

    /**
     * The INNER JOIN keeps only products listed in StallCheckTaskProduct, and takes stock and unit
     * name from it. Grouping by product.uid collapses repeats from the joins. noStock products are
     * always excluded.
     */
    public Cursor queryStallCheck(Long planUid, Long participantUid, boolean joinStocking, long categoryUid, boolean showAll) {
        String and = "AND tpc.planUid=" + planUid + " AND participantUid=" + participantUid;
        String tempJoin = joinStocking ? "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)" : "";
        String temSelection = buildStockTakingCondition(joinStocking, showAll);
        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        return database.query(tableName + " LEFT JOIN productoption ON product.uid=productoption.productUid " +
                "LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ")" + tempJoin + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid" + batchJoin + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid INNER JOIN StallCheckTaskProduct sctp ON product.uid=sctp.productUid", new String[]{buildColumnsWithAlias(joinStocking, "sctp")}, "product.categoryUid=" + categoryUid + " AND product.enable=1  AND (product.noStock IS NULL OR product.noStock == 0) " + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + temSelection + "  ", new String[]{}, "product.uid", null, buildSortOrder(null));
    }

    /**
     * The area counterpart of queryStallCheck. Only products with a ProductAreaStock row for
     * areaUid are kept, and stock comes from that row.
     */
    public Cursor queryAreaStock(Long planUid, Long participantUid, boolean joinStocking, long categoryUid, long areaUid, boolean showAll) {
        String and = "AND tpc.planUid=" + planUid + " AND participantUid=" + participantUid;
        String tempJoin = joinStocking ? "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)" : "";
        String temSelection = buildStockTakingCondition(joinStocking, showAll);
        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        String groupBy = "product.uid";
        return database.query(tableName + " LEFT JOIN productoption ON product.uid=productoption.productUid " + "LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ")" + tempJoin + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid" + batchJoin + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid INNER JOIN ProductAreaStock pas ON product.uid=pas.productUid", new String[]{buildColumnsWithAlias(joinStocking, "pas")}, "product.categoryUid=" + categoryUid + " AND product.enable=1  AND (product.noStock IS NULL OR product.noStock == 0) " + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + temSelection + " AND pas.areaUid=" + areaUid + "  ", new String[]{}, groupBy, null, buildSortOrder(null));
    }

    /**
     * The scope is categories (-9999), and noStock products are excluded.
     */
    public Cursor queryStockSearchNoStock(Long planUid, Long participantUid, int searchType, String keyword, long... categoryUids) {
        return queryStockSearch(planUid, participantUid, searchType, keyword, -9999L, false, categoryUids);
    }

    /**
     * The scope is categories (-9999), and noStock products are included unless the global rules
     * exclude them.
     */
    public Cursor queryStockByCategoryDefault(Long planUid, Long participantUid, int searchType, String keyword, long... categoryUids) {
        return queryStockByCategories(planUid, participantUid, searchType, keyword, -9999L, categoryUids);
    }

    /**
     * participantUid is also passed as the scope type. Brand scoping (-9998) therefore applies
     * only when the participant uid is -9998, and other values select another scope or none.
     */
    public Cursor queryStockByBrands(Long planUid, Long participantUid, int searchType, String keyword, long... uids) {
        return queryStockByCategories(planUid, participantUid, searchType, keyword, participantUid, uids);
    }

    public Cursor queryStockByCategories(Long planUid, Long participantUid, int searchType, String keyword, long scopeType, long... uids) {
        return queryStockSearch(planUid, participantUid, searchType, keyword, scopeType, true, uids);
    }

    /**
     * The scope type chooses the filter on uids: -9999 for categories, -9998 for brands, -9997 or
     * -9991 for one area (exactly one uid, since it is compared with "="), and -9989 for stall
     * task products only. Other values, or empty uids, add no scope filter, but -9989 still
     * applies its join.
     */
    public Cursor queryStockSearch(Long planUid, Long participantUid, int searchType, String keyword, long scopeType, boolean includeNoStock, long... uids) {
        String searchText = DatabaseProvider.escape(keyword);
        StringBuilder sbl = new StringBuilder(64);
        if (uids != null && uids.length > 0) {
            for (long uid : uids) {
                sbl.append(uid).append(",");
            }
            if (sbl.length() > 0) {
                sbl.deleteCharAt(sbl.length() - 1);
            }
        }
        // With no plan, this matches count rows with no plan and no participant, as in
        // queryStockTaking.
        String and = (planUid == null || planUid == 0) ? "AND (planUid ISNULL OR tpc.planUid=0) AND (participantUid ISNULL OR participantUid=0)" : "AND tpc.planUid=" + planUid + " AND participantUid=" + participantUid;
        String search = "'%" + searchText + "%'";
        String extBarcodeSearch = "(select productUid from productextbarcodes where LOWER(extBarcode)='" + searchText + "')";
        String tmpSql;
        // Type 14 needs an exact barcode or extra barcode. Type 4 also accepts a substring of
        // name, pinyin or attribute4. Every other type uses substring matching on all of them,
        // barcode included.
        if (searchType == 14) {
            // 精确条码搜索
            tmpSql = "(LOWER(product.barcode) ='" + searchText + "' OR product.uid in " + extBarcodeSearch + ")";
        } else if (searchType == 4) {
            // 多个搜索条件搜索
            tmpSql = "(LOWER(product.barcode) ='" + searchText + "' OR LOWER(product.name) LIKE " + search + " OR lp LIKE " + search + " OR LOWER(product.attribute4) LIKE " + search + " OR product.uid in " + extBarcodeSearch + ")";
        } else {
            // 多个搜索条件搜索
            tmpSql = "(LOWER(product.barcode) LIKE " + search + " OR LOWER(product.name) LIKE " + search + " OR lp LIKE " + search + " OR LOWER(product.attribute4) LIKE " + search + " OR product.uid in " + extBarcodeSearch + ")";
        }
        String categorySql = "";
        String tableJoin = "LEFT JOIN productStocksCheck psc ON product.uid=psc.productUid";
        String stockField = "psc";
        if (sbl.length() > 0) {
            if (scopeType == -9999L) {
                categorySql = "product.categoryUid IN (" + sbl + ") AND";
            } else if (scopeType == -9998L) {
                categorySql = "pca.brandUid IN (" + sbl + ") AND";
            } else if (scopeType == -9997L || scopeType == -9991L) {
                categorySql = "pas.areaUid=" + sbl + " AND";
                tableJoin = "INNER JOIN ProductAreaStock pas ON product.uid=pas.productUid";
                stockField = "pas";
            }
        }
        if (scopeType == -9989L) {
            tableJoin = "INNER JOIN StallCheckTaskProduct sctp ON product.uid=sctp.productUid";
            stockField = "sctp";
        }
        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        boolean isDeviceDemand = needsAttributeFilter(AppState.session.mode);
        // Same precedence as queryStockTaking: noStock products are included only in the YSix
        // stockCheckAll case or when includeNoStockInCheck is set.
        boolean excludeNoStock = IndustryCheckKt.isYSixMode() && AppState.session.stockCheckAll || AppConfig.includeNoStockInCheck;
        excludeNoStock = !excludeNoStock;
        // When includeNoStock is false, noStock products are excluded even in the cases the line
        // above would include them.
        return database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ") LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid " + batchJoin + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid" + " " + tableJoin, new String[]{buildColumnsWithAlias(false, stockField)}, categorySql + " product.enable=1 AND " + tmpSql + (excludeNoStock ? " AND (product.noStock IS NULL OR product.noStock == 0) " : "") + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "") + (!includeNoStock ? " AND (product.noStock IS NULL OR product.noStock == 0) " : ""), new String[]{}, null, null, buildSortOrder(searchText));
    }

    public Cursor queryByBarcodes(Long planUid, Long participantUid, boolean joinStocking, List<String> barcodes, boolean showAll) {
        StringBuilder sb = new StringBuilder(64);
        // Barcodes are quoted into the IN list and matched exactly and case-sensitively.
        for (String barcode : barcodes) {
            sb.append("'");
            sb.append(barcode);
            sb.append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String and = (planUid == null || planUid == 0) ? "AND (tpc.planUid ISNULL OR tpc.planUid=0) AND (participantUid ISNULL OR participantUid=0)" : "AND tpc.planUid=" + planUid + " AND participantUid=" + participantUid;
        String tempJoin = joinStocking ? "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)" : "";
        String temSelection = buildStockTakingCondition(joinStocking, showAll);

        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        // As in queryStockTaking, plan -1 always shows case products.
        if (planUid != null && planUid.longValue() == -1L) {
            isHideCase = false;
        }

        boolean isDeviceDemand = needsAttributeFilter(AppState.session.mode);

        return database.query(tableName + " LEFT JOIN productoption ON product.uid=productoption.productUid " + "LEFT JOIN product_check tpc ON (product.uid=tpc.uid " + and + ")" + tempJoin + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid" + batchJoin + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid LEFT JOIN productStocksCheck psc ON product.uid=psc.productUid", new String[]{buildColumnsWithAlias(joinStocking, "psc")}, "product.barcode IN (" + sb + ")" + " AND product.enable=1 AND (product.noStock IS NULL OR product.noStock == 0) " + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "") + temSelection + "  ", new String[]{}, null, null, buildSortOrder(null));
    }

    /**
     * Counts enabled products over the tag mapping join. Case products are left out when the
     * current mode hides them.
     */
    public long countByTags(long... tagUids) {
        StringBuilder sb = new StringBuilder(256);
        for (long tagUid : tagUids) {
            sb.append("'");
            sb.append(tagUid);
            sb.append("'");
            sb.append(',');
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        String productTableJoin = "product LEFT JOIN " + "producttagmapping" + " ptm ON ptm.productUid=product.uid";
        String selection = "enable=1 " + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + " AND ptm.productTagUid IN (" + sb + ")";
        return DatabaseProvider.count(productTableJoin, selection, null);
    }

    /**
     * Despite the name, there is no category filter. It searches enabled products, not limited to
     * in-stock ones, up to limit rows.
     */
    public List<SdkProduct> queryByCategorySearchLimited(String keyword, int searchType, int limit, int industry) {
        return searchProducts(keyword, false, searchType, limit, industry, true);
    }

    /**
     * Builds the enable filter and runs the flat search in searchProductList, which returns a list
     * instead of a cursor.
     */
    public List<SdkProduct> searchProducts(String keyword, boolean isInStock, int searchType, int limit, int industry, boolean enabledOnly) {
        String selection = buildEnableFilter(isInStock, AppConfig.unionExactBarcodeSearch, enabledOnly);
        return searchProductList(keyword, searchType, selection, limit, industry);
    }

    /**
     * Enabled products of any stock state, returned as a cursor already moved to the first row.
     */
    public Cursor searchLimited(String keyword, int searchType, int limit, int industry) {
        String selection = buildEnableCondition(false, AppConfig.unionExactBarcodeSearch);
        return searchCursor(keyword, searchType, selection, limit, industry);
    }

    public Cursor searchEnabled(String keyword, boolean isInStock, int searchType, int limit, int industry) {
        return searchCursor(keyword, searchType, buildEnableCondition(isInStock, AppConfig.unionExactBarcodeSearch), limit, industry);
    }

    /**
     * positiveStockOnly appends a stock>0 condition that ends with "AND ", so the fragment still
     * chains into the keyword predicate.
     */
    public Cursor searchEnabledInStock(String keyword, boolean isInStock, int searchType, int limit, int industry, boolean positiveStockOnly) {
        String selection = buildEnableCondition(isInStock, AppConfig.unionExactBarcodeSearch);
        return searchCursor(keyword, searchType, positiveStockOnly ? selection + "(product.stock > 0) AND " : selection, limit, industry);
    }

    public Cursor searchCursor(String keyword, int searchType, String enableFilterSql, int limit, int industry) {
        return searchCursor(keyword, searchType, enableFilterSql, limit, industry, false);
    }

    /**
     * Moves the cursor to the first row for the caller. The caller still closes it, and an empty
     * result gives a cursor with no rows.
     */
    public Cursor searchCursor(String keyword, int searchType, String enableFilterSql, int limit, int industry, boolean exactBarcode) {
        String sql = buildSearchSqlNoLimit(keyword, searchType, enableFilterSql, buildSortOrder(keyword), limit, industry, exactBarcode);
        Cursor cursor = DatabaseProvider.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Only products in enabled categories are searched. Barcode grouping is off, there is no table
     * restriction, and the session mode serves as the industry.
     */
    public Cursor searchEnabledCategories(String keyword, int searchType) {
        String searchText = DatabaseProvider.escape(keyword);
        String sql = buildSearchSqlWithTail(searchText, searchType, "category.enable=1  AND product.enable=1 AND ", buildSortOrder(searchText), 0, AppState.session.mode, false, 0L);
        Cursor cursor = DatabaseProvider.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryByCategorySearchDefault(String keyword, int searchType, int industry) {
        return queryByCategorySearch(keyword, searchType, industry, false);
    }

    /**
     * In client mode, products of client-hidden categories and products excluded by pass settings
     * are also dropped. The result is grouped and returned as a cursor on its first row.
     */
    public Cursor queryByCategorySearch(String keyword, int searchType, int industry, boolean exactBarcode) {
        String categorySql = (CheckoutState.isClientMode() ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)) " : "category.enable=1 ")
                + " AND product.enable=1 " + (AppState.session.mode != 3 ? "" : "  ")
                + (CheckoutState.isClientMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "")
                + "AND ";
        return searchCursor(keyword, searchType, categorySql, 0, industry, exactBarcode);
    }

    /**
     * Same filters as queryByCategorySearch, but without barcode grouping, so every matching
     * product is its own row.
     */
    public Cursor queryByCategorySearchNoGroup(String keyword, int searchType, int industry) {
        String categorySql = (CheckoutState.isClientMode() ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)) " : "category.enable=1 ")
                + " AND product.enable=1 " + (AppState.session.mode != 3 ? "" : "  ")
                + (CheckoutState.isClientMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "")
                + "AND ";
        String sql = buildSearchSqlWithTail(keyword, searchType, categorySql, buildSortOrder(keyword), 0, industry, false, 0L);
        Cursor cursor = DatabaseProvider.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns null, not an empty cursor, when no categories are given. Otherwise the list is
     * non-empty, so the trailing comma can always be removed.
     */
    public Cursor searchInCategories(String keyword, int searchType, int industry, long[] categoryUids) {
        if (categoryUids == null || categoryUids.length <= 0) {
            return null;
        }

        StringBuilder categorySql = new StringBuilder(256);
        for (long categoryUid : categoryUids) {
            categorySql.append("'");
            categorySql.append(categoryUid);
            categorySql.append("',");
        }
        categorySql.deleteCharAt(categorySql.length() - 1);

        String selection = "product.enable=1 AND product.categoryUid IN(" + categorySql.toString() + ") AND ";

        return searchCursor(keyword, searchType, selection, 0, industry);
    }

    /**
     * -999 searches every category. Where e-shop visibility applies, client-hidden categories and
     * pass-excluded products are dropped. Any other uid limits the search to that one category.
     */
    public Cursor queryByCategoryOrAll(String searchText, int searchType, long categoryUid, int industry) {
        if (categoryUid == -999) {
            return searchCursor(searchText, searchType,
                    CheckoutState.usesEShopVisibility(industry)
                            ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0))  AND product.enable=1  AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) AND "
                            : " product.enable=1 AND ", 0, industry);
        }
        // 查询分类内
        String categorySql = "product.enable=1 " + (AppState.session.mode != 3 ? "" : "  ")
                + (CheckoutState.isClientMode() ? " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) " : "")
                + " AND product.categoryUid=" + categoryUid + " AND ";
        return searchCursor(searchText, searchType, categorySql, 0, industry);
    }

    /** The enabled products of one category, as a list's rows (queryByCategoryIdsOrdered). */
    public Cursor queryByCategoryUid(long categoryUid) {
        return queryByCategoryIdsOrdered(Collections.singletonList(categoryUid));
    }

    /**
     * Products of the given categories in the configured sort order. On terminals other than 4,
     * the case-product and attribute9 filters apply. Terminal 4 applies only the self-service
     * filter. Both apply the return-out filter under the same rule as buildSearchSql.
     */
    public Cursor queryByCategoryIdsOrdered(List<Long> categoryUids) {
        StringBuilder sb = quotedIdList(categoryUids);
        SyncUser syncUser = AppState.syncUser;
        Integer isReturnOut = syncUser != null ? syncUser.getIsReturnOut() : null;
        boolean searchForReturnOut = AppState.session.mode == 4 && isReturnOut != null && isReturnOut == 1;
        String returnOutFilter = " AND (pca.allowStockFlowOutReturn IS NULL OR pca.allowStockFlowOutReturn=1) ";
        String commonAttributeJoin = " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid ";
        Cursor cursor;
        if (AppConfig.terminalType != 4) {
            boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
            boolean isDeviceDemand = needsAttributeFilter(AppState.session.mode);
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (searchForReturnOut ? commonAttributeJoin : ""),
                    new String[]{buildShortColumns()},
                    "product.categoryUid IN (" + sb + ") AND product.enable=1 "
                            + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "")
                            + (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "")
                            + (searchForReturnOut ? returnOutFilter : ""),
                    new String[0], null, null, buildSortOrder(null));
        } else {
            cursor = database.query("product LEFT JOIN productoption ON product.uid=productoption.productUid" + (searchForReturnOut ? commonAttributeJoin : ""),
                    new String[]{buildShortColumns()},
                    "product.categoryUid IN (" + sb + ") AND product.enable=1"
                            + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)"
                            + (searchForReturnOut ? returnOutFilter : ""),
                    new String[0], null, null, buildSortOrder(null));
        }
        return cursor;
    }

    /**
     * Items are returned in cpi.id order, without any enable filter. The LEFT JOIN means an item
     * whose product row is missing still gives an entry, built from NULL columns.
     */
    public List<SdkProduct> listCustomerPassProducts(long customerPassUid) {
        String table;
        String selection;

        // 查询卡内商品
        table = "customerPassProductItem cpi LEFT JOIN product ON cpi.productUid = product.uid";
        selection = "cpi.customerPassProductUid=?";
        String sort = "cpi.id";
        String[] selectionArgs = new String[]{"" + customerPassUid};
        Cursor cursor = database.query(table, new String[]{"product.*"}, selection, selectionArgs, null, null, sort);
        List<SdkProduct> sdkProducts = readAll(cursor, false);
        return sdkProducts;
    }

    /**
     * With brands given, products must match both a category and a brand, and are sorted by
     * creation time. Without brands, only the category matters and the configured sort order is
     * used.
     */
    public Cursor queryByCategoriesAndBrands(List<Long> categoryUids, List<Long> brandUids) {
        StringBuilder categoryUid = quotedIdList(categoryUids);
        Cursor cursor;
        if (ListUtil.isNotEmpty(brandUids)) {
            StringBuilder brandUid = quotedIdList(brandUids);

            String productColumns = buildShortColumns();
            productColumns += ", productcommonattribute.brandUid";
            String productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid ";
            productTableJoin += "LEFT JOIN " + "productcommonattribute" + " ON product.uid=productcommonattribute.productUid";
            String selection = "product.categoryUid IN (" + categoryUid + ") AND productcommonattribute.brandUid IN (" + brandUid + ") AND product.enable=1";

            cursor = database.query(productTableJoin, new String[]{productColumns}, selection, new String[]{}, null, null, createdDatetimeColumn);
        } else {
            String productColumns = buildShortColumns();
            String productTableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid";
            String selection = "product.categoryUid IN (" + categoryUid + ") AND product.enable=1";

            cursor = database.query(productTableJoin, new String[]{productColumns}, selection, new String[]{}, null, null, buildSortOrder(null));
        }

        return cursor;
    }

    /**
     * Counts enabled products over the brand join. Case products are left out when the current
     * mode hides them.
     */
    public long countByBrands(long... brandUids) {
        StringBuilder sb = new StringBuilder(256);
        for (long brandUid : brandUids) {
            sb.append("'");
            sb.append(brandUid);
            sb.append("'");
            sb.append(',');
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        String productTableJoin = "product LEFT JOIN " + "productcommonattribute" + " pca ON pca.productUid=product.uid";
        String selection = "enable=1 " + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + " AND pca.brandUid IN (" + sb + ")";
        return DatabaseProvider.count(productTableJoin, selection, null);
    }

    /**
     * Returns the given enabled products as a cursor in the configured sort order. Timing and
     * self-service filters apply as in queryByUidList.
     */
    public Cursor queryByUidsAndSales(int industry, List<Long> productUids) {
        StringBuilder sb = quotedIdList(productUids);

        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        String timingFilter = " AND (isTiming IS NULL OR isTiming=0) ";
        String tableJoin = "product LEFT JOIN productoption ON product.uid=productoption.productUid" + (hideEShopHidden ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid ");
        String selection;
        if (AppConfig.terminalType != 4) {
            selection = "product.uid IN (" + sb + ") AND product.enable=1 " + (hideEShopHidden ? "" : timingFilter);
        } else {
            selection = "product.uid IN (" + sb + ") AND product.enable=1" + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)" + (hideEShopHidden ? "" : timingFilter);
        }
        Cursor cursor = database.query(tableJoin, new String[]{buildShortColumns()}, selection, new String[0], null, null, buildSortOrder(null));

        return cursor;
    }

    /**
     * A flat search without barcode grouping that returns a list. product.* comes before
     * category.*, so readSdkProduct reads product's columns. enableFilterSql starts the WHERE
     * clause and must end with "AND ", so it joins directly to the keyword predicate.
     */
    public List<SdkProduct> searchProductList(String keyword, int searchType, String enableFilterSql, int limit, int industry) {
        String searchText = DatabaseProvider.escape(keyword);
        final String search = "'%" + searchText + "%'";
        String extBarcodeSearch = buildBarcodeSubquery(searchText, industry, search);

        String tmpSql;
        if (searchType == 0) {
            if (!AppConfig.useAttribute4 && !IndustryCheckKt.isMostModes()) {
                tmpSql = "(LOWER(product.barcode) LIKE " + search + " OR " + "LOWER(product.name) LIKE " + search + " OR " + "lp LIKE " + search + " OR " + "product.uid in " + extBarcodeSearch + ")";
            } else {
                tmpSql = "(LOWER(product.barcode) LIKE " + search + " OR " + "LOWER(product.name) LIKE " + search + " OR " + "lp LIKE " + search + " OR " + "LOWER(product.attribute4) LIKE " + search + " OR " + "product.uid in " + extBarcodeSearch + ")";
            }
        } else if (searchType == 1) {
            if (!AppConfig.useAttribute4 && !IndustryCheckKt.isMostModes()) {
                tmpSql = "LOWER(product.barcode) LIKE " + search + " OR " + "product.uid in " + extBarcodeSearch;
            } else {
                tmpSql = "(LOWER(product.barcode) LIKE " + search + " OR " + "LOWER(product.attribute4) LIKE " + search + " OR " + "product.uid in " + extBarcodeSearch + ")";
            }
        } else if (searchType == 2) {
            tmpSql = "LOWER(product.name) LIKE " + search;
        } else if (searchType == 4) {
            tmpSql = "(LOWER(product.barcode) ='" + searchText + "' OR LOWER(product.name) LIKE " + search + " OR lp LIKE " + search + " OR product.uid in " + extBarcodeSearch + ")";
        } else if (searchType == 14) {
            // 精确条码搜索
            tmpSql = "(LOWER(product.barcode) ='" + searchText + "' OR product.uid in " + extBarcodeSearch + ")";
        } else if (searchType == 5) {
            tmpSql = "LOWER(product.attribute5) = '" + searchText + "'";
        } else if (searchType == 9) {
            // 精确商品UID搜索
            tmpSql = "product.uid = " + searchText;
        } else if (searchType == 13) {
            // Type 13 searches stockPosition through the pca join, which is added below for this
            // type.
            tmpSql = "LOWER(pca.stockPosition) LIKE " + search;
        } else {
            tmpSql = null;
        }

        String selfServiceFilter = AppConfig.terminalType == 4 ? " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) " : "";
        boolean hideEShopHidden = CheckoutState.usesEShopVisibility(industry);
        boolean isHideCase = CheckoutState.hidesCaseProducts(industry);
        Integer cashierAuth = AppState.cashierData.getLoginCashier() != null ? AppState.cashierData.getLoginCashier().getLimitProductAuth() : null;
        String categoryPermission = "";
        if ((industry == 9 || industry == 4 || industry == 12 || industry == 16) && cashierAuth != null && cashierAuth == 1) {
            categoryPermission = " AND category.uid IN (select categoryUid from cashierproductauth where cashierUid =" + AppState.cashierData.getLoginCashier().getUid() + ") ";
        }
        boolean isDeviceDemand = needsAttributeFilter(industry);
        // Like buildSearchSql, this applies the return-out filter only when the session mode is 4
        // and isReturnOut is 1.
        boolean searchForReturnOut = AppState.session.mode == 4 && AppState.syncUser.getIsReturnOut().intValue() == 1;
        String orderBy = buildSortOrder(searchText);

        String sql = "select product.*,category.*,passProductPromotion.passProductUid,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa from product LEFT JOIN category ON product.categoryUid=category.uid LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid ";
        // productcommonattribute is joined only when a predicate below needs it.
        if (searchForReturnOut || searchType == 13) {
            sql += "LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid ";
        }
        sql += "WHERE " + enableFilterSql + tmpSql
                + (hideEShopHidden ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "")
                + categoryPermission
                + (isDeviceDemand ? " AND (product.attribute9=4 OR product.attribute9=5 OR product.attribute9 IS NULL OR product.attribute9=0 OR product.attribute9='') " : "")
                + (searchForReturnOut ? " AND (pca.allowStockFlowOutReturn IS NULL OR pca.allowStockFlowOutReturn=1) " : "")
                + selfServiceFilter;
        if (orderBy != null) {
            sql += " ORDER BY " + orderBy;
        }
        if (limit != 0) {
            sql += " LIMIT " + limit;
        }
        Cursor cursor = DatabaseProvider.getDatabase().rawQuery(sql, null);
        List<SdkProduct> sdkProducts = readAll(cursor, false);

        return sdkProducts;
    }

    /**
     * Runs the grouped search, with the cashier tag sort used when the same bakery tag condition
     * as in buildSearchSql holds. With the union option, the inner queries are left unsorted. An
     * exact type-10 search that includes client-hidden products is united with them, grouped once
     * outside, and sorted by order.
     */
    public Cursor searchDatasIncludeHiddenProduct(String keyword, boolean isInStock, int searchType, int industry, long tableUid, boolean includeClientHidden, boolean weighingOnly) {
        String selection = buildEnableCondition(isInStock, includeClientHidden);
        String defaultSort = buildSortOrder(keyword);
        String order = PosSettings.isTagSortEnabled() && AppConfig.cashierTagFilter && CheckoutState.usesEShopVisibility(industry) && IndustryCheckKt.isBakery() ? getSortOrderByConfig() : defaultSort;
        String tmpOrder;
        if (!AppConfig.unionExactBarcodeSearch) {
            tmpOrder = order;
        } else {
            tmpOrder = null;
        }
        String sql = buildSearchSqlForCheck(weighingOnly, keyword, searchType, selection, tmpOrder, 0, industry, tableUid);
        if (AppConfig.unionExactBarcodeSearch) {
            String exactSql = buildSearchSqlForCheck(weighingOnly, keyword, 10, buildEnableCondition(isInStock, true), tmpOrder, 0, industry, tableUid);
            String group;
            if (!CheckoutState.isClientMode()) {
                group = " GROUP BY _id";
            } else {
                group = " GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 <> '' THEN attribute5 " + "WHEN prebarcode IS NOT NULL AND prebarcode>0 THEN SUBSTR(barcode, 1, prebarcode) " + "ELSE _id END";
            }
            // String.replace removes only exact copies of the group text from each inner statement
            // before the outer GROUP BY and ORDER BY are added.
            sql = "SELECT * FROM (" + exactSql.replace(group, "") + " UNION " + sql.replace(group, "") + ")" + group + " ORDER BY " + order;
        }
        Logger.debug("searchDatasIncludeHiddenProduct sql = " + sql);
        return DatabaseProvider.getDatabase().rawQuery(sql, null);
    }

    /**
     * A depth-first walk that lists each child before its own descendants. The parent itself is
     * not included. The category tree must have no cycles, or the recursion never ends.
     */
    public List<Long> listChildCategoryUids(long parentUid) {
        List<Long> uids = new ArrayList<>();
        for (SdkCategoryOption option : CategoryDao.getInstance().queryChildren(parentUid)) {
            long uid = option.getSdkCategory().getUid();
            uids.add(Long.valueOf(uid));
            uids.addAll(listChildCategoryUids(uid));
        }
        return uids;
    }

    /**
     * Always writes stock, but writes buyPrice only when the response carries one. Returns the
     * number of rows updated, which is 0 for an unknown uid.
     */
    public int updateFromCaseResponse(SdkCaseProductResponse sdkCaseProductResponse) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stock", NumberUtil.formatQuantity(sdkCaseProductResponse.getStock()));
        if (sdkCaseProductResponse.getBuyPrice() != null) {
            contentValues.put("buyPrice", NumberUtil.formatQuantity(sdkCaseProductResponse.getBuyPrice()));
        }

        return database.update(tableName, contentValues, "uid=?", new String[]{"" + sdkCaseProductResponse.getProductUid()});
    }

    /**
     * Uids are joined unquoted, such as "3,8". Results are ordered by categoryUid. The list
     * capacity is only a starting size.
     */
    public ArrayList<Long> listProductUidsByBrands(@NonNull List<Long> brandUids) {
        StringBuilder sb = new StringBuilder(1024);
        for (Long uid : brandUids) {
            sb.append(uid);
            sb.append(',');
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        String table = "product LEFT JOIN " + "productcommonattribute" + " pca ON pca.productUid=product.uid";
        String selection = "enable=1" + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "") + " AND pca.brandUid IN (" + sb + ")";

        Cursor cursor = database.query(table, new String[]{"product.uid"}, selection, null, null, null, "categoryUid");
        ArrayList<Long> list = new ArrayList<>(2000);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Enabled products of the given categories, as uids ordered by categoryUid. Case products are
     * left out when the current mode hides them.
     */
    public ArrayList<Long> listProductUidsByCategories(@NonNull List<Long> categoryUids) {
        StringBuilder sb = new StringBuilder(1024);
        for (Long uid : categoryUids) {
            sb.append(uid);
            sb.append(',');
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String table = tableName;
        boolean isHideCase = CheckoutState.hidesCaseProducts(AppState.session.mode);
        String selection = "categoryUid IN (" + sb + ") AND product.enable=1" + (isHideCase ? " AND (product.iscaseproduct IS NULL OR product.iscaseproduct=0) " : "");

        Cursor cursor = database.query(table, new String[]{"uid"}, selection, null, null, null, "categoryUid");
        ArrayList<Long> list = new ArrayList<>(5000);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }
}
