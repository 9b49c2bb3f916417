/*
 * Owns the one SQLiteDatabase object that every DAO uses, and the steps that make it usable.
 * open() closes any connection already under the handle, opens the app's database file beneath it,
 * then runs createTables. createTables calls each DAO's createTable in a fixed order and finishes
 * with CREATE statements for tables read here but made elsewhere. Because the object itself never
 * changes, DAOs that copy it at construction, as BaseDao and CategoryDao do, keep working across
 * reopens. The static helpers build and run small pieces of SQL: counting rows, checking that a
 * table exists, quoting a keyword and joining ids for IN lists.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

import app.pendingorder.CloudSync;
import app.pendingorder.OrderAdditionalDao;
import app.pendingorder.PendingOrderDao;
import app.pendingorder.PendingOrderItemDao;
import app.pendingorder.PendingOrderPaymentDao;
import app.pendingorder.PendingOrderRefundItemDao;
import app.pendingorder.PendingOrderTemporaryDao;
import app.pendingorder.PendingOrderThirdCouponInfoDao;

/**
 * The app's one database handle. getDatabase() is always the same object, so DAOs may keep it;
 * open() puts the database file under it and lays out the schema.
 */
public class DatabaseProvider {

    /**
     * File name passed to Context.openOrCreateDatabase. Reopening with the same name reuses the
     * same file and its data.
     */
    public static final String DATABASE_NAME = "valririo.db";

    /**
     * Built once with no connection under it. open() attaches the real connection later, so DAO
     * SQL reaches a file only after open has run.
     */
    private static final SQLiteDatabase DATABASE = new SQLiteDatabase(null);

    /** The store's stalls (areas). */
    public static final AreaRuleTable areaRuleTable = new AreaRuleTable();

    /**
     * Tables the DAOs read or join but that no DAO here creates (their own DAOs are not part of
     * this code): the columns the SQL uses.
     */
    private static final String[] TABLES_READ_NOT_CREATED = {
            "CREATE TABLE IF NOT EXISTS productoption (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, productOrder INTEGER, hideFromEShop INTEGER, hideFromSelfService INTEGER)",
            "CREATE TABLE IF NOT EXISTS categoryOption (id INTEGER PRIMARY KEY AUTOINCREMENT, sdkCategoryUid INTEGER, hideFromClient INTEGER)",
            "CREATE TABLE IF NOT EXISTS passProductPromotion (id INTEGER PRIMARY KEY AUTOINCREMENT, passProductUid INTEGER, productUid INTEGER, enable INTEGER)",
            "CREATE TABLE IF NOT EXISTS productextbarcodes (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, extBarcode TEXT)",
            "CREATE TABLE IF NOT EXISTS productBrand (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT)",
            "CREATE TABLE IF NOT EXISTS productRestaurantTable (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, tableUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS cashierproductauth (id INTEGER PRIMARY KEY AUTOINCREMENT, cashierUid INTEGER, categoryUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS cate (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, isWeighing INTEGER)",
            "CREATE TABLE IF NOT EXISTS producttaggroup (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT)",
            "CREATE TABLE IF NOT EXISTS productTraceAbilityCode (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, code TEXT)",
            "CREATE TABLE IF NOT EXISTS productBatchForCheck (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, batchNo TEXT, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS product_check (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, syncUid INTEGER, name TEXT, planUid INTEGER, participantUid INTEGER, stock DECIMAL(10,5), updateStock DECIMAL(10,5), remarks TEXT, productUnitUid INTEGER, productUnitName TEXT, stockReset INTEGER, updatedDatetime TEXT)",
            "CREATE TABLE IF NOT EXISTS productUnitExchange (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, productUnitUid INTEGER, exchangeQuantity DECIMAL(10,5), isBase INTEGER, enable INTEGER)",
            "CREATE TABLE IF NOT EXISTS productStocksCheck (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, stock DECIMAL(10,5))",
            "CREATE TABLE IF NOT EXISTS StallCheckTaskProduct (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, stock DECIMAL(10,5), unitName TEXT)",
            "CREATE TABLE IF NOT EXISTS ProductAreaStock (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, areaUid INTEGER, stock DECIMAL(10,5))",
            "CREATE TABLE IF NOT EXISTS stocktakingschemetaskresult (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, quantity DECIMAL(10,5))",
            "CREATE TABLE IF NOT EXISTS clientpadorderuledetail (id INTEGER PRIMARY KEY AUTOINCREMENT, entityKey INTEGER, hideFromClientPad INTEGER)",
            "CREATE TABLE IF NOT EXISTS customerPassProductItem (id INTEGER PRIMARY KEY AUTOINCREMENT, customerPassProductUid INTEGER, productUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS producttagmapping (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, productTagUid INTEGER, productTagOrder INTEGER)",
            "CREATE TABLE IF NOT EXISTS productpriceschedule (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, executionTime TEXT)",
            "CREATE TABLE IF NOT EXISTS productreminderproduct (id INTEGER PRIMARY KEY AUTOINCREMENT, productReminderUid INTEGER, productUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS restaurantTable (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER)",
            "CREATE TABLE IF NOT EXISTS TicketSimpleInfoForStockTaking (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, sn TEXT, datetime TEXT, reverseTime TEXT, refund INTEGER, reversed INTEGER, cashierUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS cashier (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, jobNumber TEXT, password TEXT, auths TEXT, lowestDiscount INTEGER)",
            "CREATE TABLE IF NOT EXISTS productSellAdjust (id INTEGER PRIMARY KEY AUTOINCREMENT, productUid INTEGER, batchNo TEXT, productUnitUid INTEGER, subQty DECIMAL(10,5), adjustQty DECIMAL(10,5), hasSub INTEGER, isAuto INTEGER)",
    };

    /**
     * Always the same object, whether or not open has run yet.
     */
    public static SQLiteDatabase getDatabase() {
        return DATABASE;
    }

    /** Opens (or creates) the app's database file and runs every DAO's createTable(). */
    public static synchronized void open(Context context) {
        // On a second open, the earlier connection is closed before it is replaced, so it is not
        // left open.
        android.database.sqlite.SQLiteDatabase old = DATABASE.getDelegate();
        if (old != null) {
            old.close();
        }
        // Context.MODE_PRIVATE keeps the file private to this app. The delegate must be set before
        // createTables, because every createTable runs its SQL through DATABASE.
        DATABASE.setDelegate(context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null));
        createTables();
    }

    /**
     * Runs inside the synchronized open. An exception thrown by one createTable stops all the
     * calls after it, including the list at the end.
     */
    private static void createTables() {
        AutoSellOffDao.INSTANCE.createTable();
        // Creates category with UNIQUE(uid) and IF NOT EXISTS, so reopening keeps existing rows.
        CategoryDao.getInstance().createTable();
        dao.CaseProductItemDao.getInstance().createTable();
        dao.ProductSnTable.getInstance().createTable();
        dao.CheckHistoryDao.getInstance().createTable();
        dao.ProductColorSizeDao.getInstance().createTable();
        OrderDao.getInstance().createTable();
        dao.NotificationDao.getInstance().createTable();
        db.SelfServiceOrderTable.getInstance().createTable();
        EntityPropertyCodeTable.INSTANCE.createTable();
        PassProductItemTable.INSTANCE.createTable();
        ProducerDao.getInstance().createTable();
        ProductCommonAttributeDao.getInstance().createTable();
        // ProductDao is set up through createTables rather than createTable. In BaseDao, that
        // method only forwards to createTable.
        ProductDao.getInstance().createTables();
        ProductImageCache.getInstance().createTable();
        SpuImageRepo.getInstance().createTable();
        ProductPriceScheduleDetailDao.getInstance().createTable();
        ProductReminderDao.getInstance().createTable();
        ProductSpecificationAttributeDao.getInstance().createTable();
        ProductStockPositionRuleValueRangeDao.INSTANCE.createTable();
        ProductTagDao.getInstance().createTable();
        ProductUnitDao.getInstance().createTable();
        StockFlowItemSnTable.INSTANCE.createTable();
        TempProductDao.getInstance().createTable();
        // customers and marketing
        CustomerManagementDao.getInstance().createTable();
        CustomerBabyTagDao.getInstance().createTable();
        CustomerGroupCateExtDao.getInstance().createTable();
        CustomerFaceOfflineDao.INSTANCE.createTable();
        AutoUpgradeRuleDao.getInstance().createTable();
        GiftPackageDao.getInstance().createTable();
        GiftPackageItemDao.getInstance().createTable();
        // getCouponPayCodes names promotionCoupon directly, so it relies on this call having run.
        CouponDao.getInstance().createTable();
        ShoppingCardRuleDao.getInstance().createTable();
        PassProductDao.getInstance().createTable();
        // A Kotlin object, reached from Java through its INSTANCE field.
        CustomerPrivilegeCardRuleDao.INSTANCE.createTable();
        PromotionGradientDiscountDao.getInstance().createTable();
        PromotionRuleCustomerCategoryDao.getInstance().createTable();
        PromotionShareRuleOrderDao.getInstance().createTable();
        SceneMarketingProductSelectionRuleItemDao.getInstance().createTable();
        SceneMarketingRewardRuleDao.getInstance().createTable();
        // stock taking
        StockTakingDao.getInstance().createTable();
        StockTakingBatchDao.getInstance().createTable();
        StockTakingBatchStockDao.getInstance().createTable();
        StockTakingSalesDao.INSTANCE.createTable();
        StockTakingItemWriter.INSTANCE.createTable();
        StocktakingRfidCardEpcDao.getInstance().createTable();
        ProductBatchDao.getInstance().createTable();
        areaRuleTable.createTable();
        dao.StockPositionRuleDao.getInstance().createTable();
        // store options, queueing, reservations, scale logs
        UserOptionDao.getInstance().createTable();
        AiCalculateRodsDao.getInstance().createTable();
        QueueNumberSettingDao.getInstance().createTable();
        // AppointmentDao's instance is reached through its companion object's get().
        AppointmentDao.Companion.get().createTable();
        TagWeighLogDao.getInstance().createTable();
        // Like ProductDao, PendingOrderDao is set up through createTables.
        PendingOrderDao.getInstance().createTables();
        PendingOrderItemDao.getInstance().createTable();
        PendingOrderPaymentDao.getInstance().createTable();
        PendingOrderRefundItemDao.INSTANCE.createTable();
        PendingOrderTemporaryDao.INSTANCE.createTable();
        PendingOrderThirdCouponInfoDao.INSTANCE.createTable();
        OrderAdditionalDao.INSTANCE.createTable();
        CloudSync.getInstance().createTable();
        ProductAttributeDao.getInstance().createTable();
        // sales tickets, their lines and what hangs on them; shifts
        TicketDao.getInstance().createTable();
        TicketItemTable.getInstance().createTable();
        TicketCustomerDao.getInstance().createTable();
        PaymentDao.getInstance().createTable();
        ShoppingCardCostDao.getInstance().createTable();
        PrepaidCardCostDao.getInstance().createTable();
        SubsidyAmountDao.getInstance().createTable();
        // Lays out createcoupon without a unique uid, unlike the coupon and category tables above.
        CreateCouponDao.getInstance().createTable();
        TicketUsedCouponDao.getInstance().createTable();
        TicketExtDao.getInstance().createTable();
        PromotionRuleDao.getInstance().createTable();
        PromotionComboDao.getInstance().createTable();
        // This createTable returns nothing, whereas the BaseDao subclasses here return true.
        CustomerCategoryTable.getInstance().createTable();
        ProductCustomerPriceTable.getInstance().createTable();
        HandoverTable.getInstance().createTable();
        // web, takeaway and hung-order lines, picking, kitchen and call board
        OrderPayInfoDao.getInstance().createTable();
        HangOrderItemRecordDao.getInstance().createTable();
        HangOrderItemAttrDao.getInstance().createTable();
        NeedAllocationOrderItemDao.getInstance().createTable();
        AllocationItemDao.INSTANCE.createTable();
        ProductOrderAllocationTaskTable.INSTANCE.createTable();
        ProductOrderAllocationTaskItemTable.INSTANCE.createTable();
        ProductOrderPackageDao.INSTANCE.createTable();
        SocketOrderDao.getInstance().createTable();
        TakeawaySubItemTable.INSTANCE.createTable();
        TakeoutOrderItemDao.INSTANCE.createTable();
        TvMarkDao.INSTANCE.createTable();
        KitchenProductItemExtTable.INSTANCE.createTable();
        KitchenProductSplitExtTable.INSTANCE.createTable();
        dao.OuterCouponDao.INSTANCE.createTable();
        dao.ThirdPartyPaymentDao.getInstance().createTable();
        // last, so that a DAO's own table of the same name stands
        for (String sql : TABLES_READ_NOT_CREATED) {
            // CashierDao is not called above, so the cashier table comes only from this list. When
            // the table already exists from an earlier open, its IF NOT EXISTS statement does
            // nothing.
            DATABASE.execSQL(sql);
        }
    }

    /** Rows of a table (or JOIN) that match where; where may be null. */
    public static long count(String table, String where, String[] args) {
        // A null or empty where adds no WHERE clause, so count("cashier", null, null) runs SELECT
        // COUNT(*) FROM cashier. table is pasted in as written, so a JOIN expression also works.
        // args bind to the ? marks in where.
        String sql = "SELECT COUNT(*) FROM " + table + (where == null || where.isEmpty() ? "" : " WHERE " + where);
        try (Cursor cursor = DATABASE.rawQuery(sql, args)) {
            // COUNT(*) always yields one row. The 0 branch only covers a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public static boolean tableExists(String table) {
        // The name is bound as a parameter and matched only against entries whose type is 'table',
        // so a view or index with that name does not count.
        try (Cursor cursor = DATABASE.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            // True when at least one matching row exists.
            return cursor.moveToFirst();
        }
    }

    /** A keyword made safe to put inside '...' and compared against LOWER(column). */
    public static String escape(String keyword) {
        // Doubling each single quote keeps the keyword inside a '...' literal, and lowering case
        // lines it up with LOWER(column). O'Neil becomes o''neil, and null becomes empty text.
        return keyword == null ? "" : keyword.replace("'", "''").toLowerCase();
    }

    /** Ids as a comma list for IN (...). */
    public static String joinIds(List<Long> ids) {
        // Commas go only between items: [3, 7, 12] gives "3,7,12", a one-item list gives just that
        // id, and a null or empty list gives empty text.
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Long id : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /** Uids as a comma list for IN (...). */
    public static String joinUids(List<Long> uids) {
        // Produces the same text as joinIds; the two names only tell callers which kind of key is
        // being joined.
        return joinIds(uids);
    }

    public static void close(Cursor cursor) {
        // Does nothing for a null cursor or one already closed, so callers can use it in finally
        // blocks without checking first.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
