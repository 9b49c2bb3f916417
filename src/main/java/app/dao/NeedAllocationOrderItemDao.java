/*
 * Stores NeedAllocationOrderItem rows in the needAllocationOrderItem table, with each row keyed by
 * the pair orderSourceKey and orderItemSourceKey. toContentValues turns an item into column values
 * for update, and query turns rows back into items, mostly by column position. When
 * PosSettings.isMulSortingModel() is on, update first replaces the item's sortingQty and
 * sortingAssistQty with totals summed by applyAllocationTotals from its AllocationItem records, so
 * the stored sorted amounts follow those records. createTable must run before the other methods,
 * and it also refreshes the database handle.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.sorting.AllocationItem;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.util.NumberUtil;
import settings.PosSettings;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class NeedAllocationOrderItemDao {

    /**
     * The shared instance is created lazily, and only getInstance assigns it.
     */
    private static NeedAllocationOrderItemDao instance;

    /**
     * Every statement uses this handle; the constructor sets it and createTable replaces it.
     */
    private SQLiteDatabase database;

    private NeedAllocationOrderItemDao() {
        database = DatabaseProvider.getDatabase();
    }

    /**
     * Builds the column map used by update. id is not included, so an update never changes a row's
     * id.
     */
    private ContentValues toContentValues(NeedAllocationOrderItem item) {
        ContentValues values = new ContentValues();
        values.put("orderSourceType", item.getOrderSourceType());
        values.put("orderSourceKey", item.getOrderSourceKey());
        values.put("orderItemSourceKey", item.getOrderItemSourceKey());
        values.put("productUid", item.getProductUid());
        values.put("supplierUid", item.getSupplierUid());
        values.put("quantity", NumberUtil.formatDecimal(item.getQuantity()));
        values.put("productUnitUid", item.getProductUnitUid());
        // remark is written from getRemarkRaw, while query passes the stored text to setRemark.
        values.put("remark", item.getRemarkRaw());
        values.put("innerRemark", item.getInnerRemark());
        values.put("sortingQty", NumberUtil.formatDecimal(item.getSortingQty()));
        values.put("sortingProductUnitUid", item.getSortingProductUnitUid());
        values.put("shortageQuantity", NumberUtil.formatDecimal(item.getShortageQuantity()));
        values.put("productUnitName", item.getProductUnitName());
        values.put("deliveryRouteId", item.getDeliveryRouteId());
        values.put("deliveryRouteStoreSortNumber", item.getDeliveryRouteStoreSortNumber());
        values.put("originalRequestQuantity", NumberUtil.formatDecimal(item.getOriginalRequestQuantity()));
        values.put("originalRequestProductUnitUid", item.getOriginalRequestProductUnitUid());
        values.put("originalRequestProductUnitName", item.getOriginalRequestProductUnitName());
        values.put("sortingAssistQty", NumberUtil.formatDecimal(item.getSortingAssistQty()));
        values.put("status", item.getStatus());
        values.put("requestGiftQuantity", NumberUtil.formatDecimal(item.getRequestGiftQuantity()));
        values.put("requestQuantity", NumberUtil.formatDecimal(item.getRequestQuantity()));
        values.put("shortageState", item.getShortageState());
        values.put("productUnitPrice", NumberUtil.formatDecimal(item.getProductUnitPrice()));
        // packingQuantity is the only decimal checked for null here. A null item value stores SQL
        // NULL instead of going through formatDecimal.
        values.put("packingQuantity", item.getPackingQuantity() == null ? null : NumberUtil.formatDecimal(item.getPackingQuantity()));
        values.put("packingUnitUid", item.getPackingUnitUid());

        return values;
    }

    /**
     * This is synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized NeedAllocationOrderItemDao getInstance() {
        if (instance == null) {
            instance = new NeedAllocationOrderItemDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Reassigns the handle from DatabaseProvider so that this call and every later one use the
        // current database.
        database = DatabaseProvider.getDatabase();

        //TABLE
        String sql = "CREATE TABLE IF NOT EXISTS needAllocationOrderItem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "orderSourceType TEXT,"
                + "orderSourceKey TEXT,"
                + "orderItemSourceKey TEXT,"
                + "productUid INTEGER,"
                + "supplierUid INTEGER,"
                + "quantity decimal(10,5),"

                + "productUnitUid INTEGER,"
                + "remark TEXT,"
                + "sortingQty decimal(10,5)," //已配货数量
                + "sortingProductUnitUid INTEGER,"
                + "productUnitName TEXT,"
                + "shortageQuantity decimal(10,5)," //缺货数量
                + "deliveryRouteId INTEGER," //配送路线
                + "deliveryRouteStoreSortNumber INTEGER," //配送路线商户排序
                + "originalRequestQuantity decimal(10,5)," //原索取数量
                + "originalRequestProductUnitUid INTEGER," //原索取单位ID
                + "originalRequestProductUnitName TEXT," //原索取单位名称
                + "sortingAssistQty decimal(10,5)," //辅助单位已配货数量
                + "allocationItems TEXT," //待分拣任务信息
                + "status INTEGER," //状态
                + "requestGiftQuantity decimal(10,5)," //索取赠品数
                + "requestQuantity decimal(10,5)," //被索取数量
                + "shortageState INTEGER," //缺货状态
                + "productUnitPrice decimal(10,5)," //产品单位价格
                + "packingQuantity decimal(10,5)," //包装单位数量
                + "packingUnitUid INTEGER,"
                + "innerRemark TEXT,"
                + "UNIQUE(orderSourceKey, orderItemSourceKey)"
                + ");";
        database.execSQL(sql);

        // This index covers lookups that filter on orderSourceKey alone. IF NOT EXISTS lets the
        // call repeat without error.
        database.execSQL("CREATE INDEX IF NOT EXISTS `orderSourceKeyIdx` ON `needAllocationOrderItem` (`orderSourceKey`);");

        return true;
    }

    /**
     * This is synchronized, so two updates on the shared instance cannot interleave their
     * recomputed totals and their writes.
     */
    public synchronized void update(NeedAllocationOrderItem needAllocationOrderItem) {
        if (PosSettings.isMulSortingModel()) {
            List<AllocationItem> allocationItems = AllocationItemDao.INSTANCE.queryByOrderItem(needAllocationOrderItem);
            // Overwrites sortingQty and sortingAssistQty on the passed object itself, so the
            // caller also sees the recomputed totals after the call.
            applyAllocationTotals(needAllocationOrderItem, allocationItems);
        }
        ContentValues cvs = toContentValues(needAllocationOrderItem);
        // The WHERE clause matches the UNIQUE key pair, so at most one row changes. If no row
        // matches, nothing is written and no row is inserted.
        String keyWords = "orderSourceKey=? AND orderItemSourceKey = ?";
        String[] args = new String[]{needAllocationOrderItem.getOrderSourceKey(), needAllocationOrderItem.getOrderItemSourceKey()};
        database.update("needAllocationOrderItem", cvs, keyWords, args);
    }

    /**
     * Returns the items sorted by orderItemSourceKey. A null searchKeywords selects every row, and
     * no match gives an empty list.
     */
    public List<NeedAllocationOrderItem> query(String searchKeywords, String[] values) {
        List<NeedAllocationOrderItem> orderItems = new LinkedList<>();
        // orderItemSourceKey is a TEXT column, so rows sort as text: "10" comes before "9".
        Cursor cursor = database.query("needAllocationOrderItem", null, searchKeywords, values, null, null, "orderItemSourceKey ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (true) {
                    // The doubled negation of isAfterLast() == false stops the loop once the
                    // cursor moves past the last row.
                    if (!(cursor.isAfterLast() == false)) {
                        break;
                    }
                    // Positions 0 to 24 must match the order of the CREATE TABLE columns.
                    int id = cursor.getInt(0);
                    String orderSourceType = cursor.getString(1);
                    String orderSourceKey = cursor.getString(2);
                    String orderItemSourceKey = cursor.getString(3);
                    long productUid = cursor.getLong(4);
                    long supplierUid = cursor.getLong(5);
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(6));
                    long productUnitUid = cursor.getLong(7);
                    String remark = cursor.getString(8);
                    BigDecimal sortingQty = NumberUtil.parseDecimal(cursor.getString(9));
                    long sortingProductUnitUid = cursor.getLong(10);
                    String productUnitName = cursor.getString(11);
                    BigDecimal shortageQuantity = NumberUtil.parseDecimal(cursor.getString(12));
                    // getInt returns a primitive, so these Integer fields are never null, even
                    // where the column holds NULL.
                    Integer deliveryRouteId = cursor.getInt(13);
                    Integer deliveryRouteStoreSortNumber = cursor.getInt(14);
                    BigDecimal originalRequestQuantity = NumberUtil.parseDecimal(cursor.getString(15));
                    long originalRequestProductUnitUid = cursor.getLong(16);
                    String originalRequestProductUnitName = cursor.getString(17);
                    BigDecimal sortingAssistQty = NumberUtil.parseDecimal(cursor.getString(18));
                    String allocationItems = cursor.getString(19);
                    Integer status = cursor.getInt(20);
                    BigDecimal requestGiftQuantity = NumberUtil.parseDecimal(cursor.getString(21));
                    BigDecimal requestQuantity = NumberUtil.parseDecimal(cursor.getString(22));
                    Integer shortageState = cursor.getInt(23);
                    BigDecimal productUnitPrice = NumberUtil.parseDecimal(cursor.getString(24));
                    // The last three columns are found by name. getColumnIndex gives -1 when the
                    // result has no such column, and the field then stays null instead of the read
                    // failing.
                    int packingQuantityIdx = cursor.getColumnIndex("packingQuantity");
                    BigDecimal packingQuantity = packingQuantityIdx == -1 ? null : NumberUtil.parseDecimal(cursor.getString(packingQuantityIdx));
                    int packingUnitUidIdx = cursor.getColumnIndex("packingUnitUid");
                    // packingUnitUid also checks isNull, so a stored NULL stays null rather than
                    // becoming a number.
                    Long packingUnitUid = packingUnitUidIdx != -1 && !cursor.isNull(packingUnitUidIdx) ? cursor.getLong(packingUnitUidIdx) : null;
                    int innerRemarkIdx = cursor.getColumnIndex("innerRemark");
                    String innerRemark = innerRemarkIdx == -1 ? null : cursor.getString(innerRemarkIdx);

                    NeedAllocationOrderItem orderItem = new NeedAllocationOrderItem();
                    orderItem.setId(id);
                    orderItem.setOrderSourceType(orderSourceType);
                    orderItem.setOrderSourceKey(orderSourceKey);
                    orderItem.setOrderItemSourceKey(orderItemSourceKey);
                    orderItem.setProductUid(productUid);
                    orderItem.setSupplierUid(supplierUid);
                    orderItem.setQuantity(quantity);
                    orderItem.setProductUnitUid(productUnitUid);
                    orderItem.setRemark(remark);
                    orderItem.setSortingQty(sortingQty);
                    orderItem.setSortingProductUnitUid(sortingProductUnitUid);
                    orderItem.setProductUnitName(productUnitName);
                    orderItem.setShortageQuantity(shortageQuantity);
                    orderItem.setDeliveryRouteId(deliveryRouteId);
                    orderItem.setDeliveryRouteStoreSortNumber(deliveryRouteStoreSortNumber);
                    orderItem.setOriginalRequestQuantity(originalRequestQuantity);
                    orderItem.setOriginalRequestProductUnitUid(originalRequestProductUnitUid);
                    orderItem.setOriginalRequestProductUnitName(originalRequestProductUnitName);
                    orderItem.setSortingAssistQty(sortingAssistQty);
                    orderItem.setStatus(status);
                    orderItem.setRequestGiftQuantity(requestGiftQuantity);
                    orderItem.setRequestQuantity(requestQuantity);
                    orderItem.setShortageState(shortageState);
                    orderItem.setProductUnitPrice(productUnitPrice);
                    orderItem.setPackingQuantity(packingQuantity);
                    orderItem.setPackingUnitUid(packingUnitUid);
                    orderItem.setInnerRemark(innerRemark);

                    orderItems.add(orderItem);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return orderItems;
    }

    /**
     * Sets the item's sortingQty to the sum of the allocation quantities and its sortingAssistQty
     * to the sum of the auxiliary quantities, and writes nothing to the database. For example,
     * quantities 2 and 3.5 with auxiliary values null and 1 give sortingQty 5.5 and
     * sortingAssistQty 1.
     */
    public void applyAllocationTotals(NeedAllocationOrderItem needAllocationOrderItem, List<AllocationItem> allocationItems) {
        // Both totals start from zero, so they replace whatever the item held rather than adding
        // to it. An empty list therefore sets both fields to zero.
        BigDecimal sortingQty = BigDecimal.ZERO;
        BigDecimal sortingAssistQty = BigDecimal.ZERO;
        for (AllocationItem allocationItem : allocationItems) {
            // Each sum skips nulls on its own, so an allocation that has only an auxiliary
            // quantity still counts toward sortingAssistQty.
            if (allocationItem.getAllocationQuantity() != null) {
                sortingQty = sortingQty.add(allocationItem.getAllocationQuantity());
            }

            if (allocationItem.getAllocationAuxiliaryQuantity() != null) {
                sortingAssistQty = sortingAssistQty.add(allocationItem.getAllocationAuxiliaryQuantity());
            }
        }

        needAllocationOrderItem.setSortingQty(sortingQty);
        needAllocationOrderItem.setSortingAssistQty(sortingAssistQty);
    }
}
