/*
 * Checks the stock-taking DAOs against rows written through them or by raw SQL: locked batch stock
 * per plan, participant and product; RFID tags per task; sales since a plan's baseline; and
 * counted items compared with product stock and replaced by adjustments. Helpers build locked
 * batches, RFID results, tickets, ticket lines, ticket batches and counted items with fixed ids,
 * so each sum can be traced by hand. Each test opens the database first.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncStockTakingItem;
import cn.leapad.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.leapad.valririo.sync.entity.SyncStockTakingPlan;
import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.leapad.valririo.sync.entity.SyncStockTakingProductBatchItem;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockTakingTimeRangeProductSellQuantity;
import cn.valririo.www.vo.StocktakingSchemeTaskResultOfRfidCardEpc;
import cn.valririo.www.vo.TicketItemBatchForStockTaking;
import cn.valririo.www.vo.TicketItemSimpleInfoForStockTaking;
import cn.valririo.www.vo.TicketSimpleInfoForStockTaking;

import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockTakingDaoTest {

    /**
     * Raw handle for the INSERT statements that set up products, cashiers and tickets.
     */
    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        db = DatabaseProvider.getDatabase();
    }

    @Test
    public void lockedBatchStockIsReplacedAndSummedWithBatchesOnlyCounted() {
        StockTakingBatchStockDao dao = StockTakingBatchStockDao.getInstance();
        // B1 holds 10 with no new stock; B2 holds 4 with a new stock of 3.
        dao.insertItem(lockedBatch("B1", "10", null));
        dao.insertItem(lockedBatch("B2", "4", "3"));
        SyncStockTakingPlanProductBatchStockItem changed = lockedBatch("B2", "6", null);
        changed.setAdjustType(2);
        changed.setSubmitTime(DateUtil2.parseDateTime("2026-01-05 08:30:00"));
        // Replaces B2 with stock 6, adjust type 2 and a submit time; the product still has two
        // locked rows.
        dao.replaceItem(changed);
        SyncStockTakingProductBatchItem counted = new SyncStockTakingProductBatchItem();
        counted.setProductUid(100);
        counted.setProductBatchNo("B9");
        counted.setNewStock(new BigDecimal("2.5"));
        // A counted batch B9 of 2.5, saved through the batch DAO rather than among the locked
        // rows, so the query below still returns two.
        StockTakingBatchDao.getInstance().insertBatchItems(Collections.singletonList(counted));

        List<SyncStockTakingPlanProductBatchStockItem> items = dao.queryItems("productUid=?", new String[]{"100"});
        assertEquals(2, items.size());
        SyncStockTakingPlanProductBatchStockItem b2 = items.get(1);
        assertEquals("B2", b2.getProductBatchNo());
        // The replaced row is expected to read back 6 as its new stock, type 2, its submit time to
        // the second and a null old stock.
        assertEquals(0, new BigDecimal("6").compareTo(b2.getNewStock()));
        assertEquals(Integer.valueOf(2), b2.getAdjustType());
        assertEquals("2026-01-05 08:30:00", DateUtil2.formatDateTime(b2.getSubmitTime()));
        assertNull(b2.getOldStock());
        // 10 from B1 plus 6 from B2 gives 16.
        assertEquals(0, new BigDecimal("16").compareTo(dao.sumBaseUnitStock(500, 1, 100)));
        // The same 16 plus the counted 2.5 of B9 gives 18.5.
        assertEquals(0, new BigDecimal("18.5").compareTo(dao.sumStockForProduct(500, 1, 100)));
        // Participant 2 has no rows, and the sum is expected to be null rather than zero.
        assertNull(dao.sumStockForProduct(500, 2, 100));

        dao.deleteItem(b2);
        assertEquals(1, dao.queryItems(null, null).size());
    }

    /**
     * A locked batch of plan 500, participant 1 and product 100; a null newStock stays null.
     */
    private static SyncStockTakingPlanProductBatchStockItem lockedBatch(String batchNo, String stock, String newStock) {
        SyncStockTakingPlanProductBatchStockItem item = new SyncStockTakingPlanProductBatchStockItem();
        item.setStockTakingPlanUid(500);
        item.setParticipantUid(1);
        item.setProductUid(100);
        item.setProductBatchNo(batchNo);
        item.setBaseUnitStock(new BigDecimal(stock));
        item.setNewStock(newStock == null ? null : new BigDecimal(newStock));
        return item;
    }

    @Test
    public void rfidTagsAreKeptOncePerTaskProductAndTag() {
        StocktakingRfidCardEpcDao dao = StocktakingRfidCardEpcDao.getInstance();
        dao.replaceEpc(epc(31, 100, "E1"));
        // The same task, product and tag saved twice still leaves one row.
        dao.replaceEpc(epc(31, 100, "E1"));
        dao.replaceEpc(epc(31, 101, "E2"));
        dao.replaceEpc(epc(32, 100, "E3"));

        assertEquals(List.of("E1"), dao.queryCardEpcs("schemetaskUid=? AND productUid=?", new String[]{"31", "100"}));
        // Deleting task 31 removes E1 and E2 and keeps task 32's E3.
        dao.deleteByTask(31);
        assertEquals(List.of("E3"), dao.queryCardEpcs(null, null));
    }

    private static StocktakingSchemeTaskResultOfRfidCardEpc epc(long taskUid, long productUid, String tag) {
        StocktakingSchemeTaskResultOfRfidCardEpc epc = new StocktakingSchemeTaskResultOfRfidCardEpc();
        epc.setSchemetaskUid(taskUid);
        epc.setSchemetaskUserId(9);
        // Ten times the task uid, which keeps the result ids distinct.
        epc.setStocktakingschemetaskresultId(taskUid * 10);
        epc.setProductUid(productUid);
        epc.setRfidCardEpc(tag);
        return epc;
    }

    @Test
    public void salesSinceThePlanBaselineAreSummedPerProductOfThePlan() {
        // Products 100, 101 and 103 belong to plan 500; 102 belongs to plan 999 and must not be
        // counted.
        db.execSQL("INSERT INTO product_check (uid, planUid) VALUES (100, 500), (101, 500), (102, 999), (103, 500)");
        db.execSQL("INSERT INTO cashier (uid, name, jobNumber) VALUES (1, 'Ann', '007')");
        db.execSQL("INSERT INTO productBatch (productUid, batchNo, enabled) VALUES (103, 'B1', 1)");
        // Against the 2026-01-01 baseline set below: ticket 1 is a sale after it, 2 a refund after
        // it, 3 a sale before it, 4 a sale before it but reversed after it, and 5 a sale after it.
        db.execSQL("INSERT INTO TicketSimpleInfoForStockTaking (uid, sn, datetime, reverseTime, refund, reversed, cashierUid) VALUES "
                + "(1, 'S1', '2026-01-02 10:00:00', NULL, 0, 0, 1), (2, 'S2', '2026-01-03 10:00:00', NULL, 1, 0, 1), "
                + "(3, 'S3', '2025-12-31 10:00:00', NULL, 0, 0, 1), (4, 'S4', '2025-12-30 10:00:00', '2026-01-02 09:00:00', 0, 1, 1), "
                + "(5, 'S5', '2026-01-04 10:00:00', NULL, 0, 0, 1)");
        StockTakingSalesDao sales = StockTakingSalesDao.INSTANCE;
        TicketSimpleInfoForStockTaking first = ticket(1, item(11, 100, "5"), item(12, 102, "4"), item(13, 100, "-1"));
        sales.saveTicketItems(first);
        // Saving ticket 1 a second time is expected to add nothing; otherwise product 100 would
        // sell 10.
        sales.saveTicketItems(first);
        sales.saveTicketItems(ticket(2, item(21, 100, "2")));
        sales.saveTicketItems(ticket(3, item(31, 101, "7")));
        sales.saveTicketItems(ticket(4, item(41, 101, "3")));
        TicketItemSimpleInfoForStockTaking batchSale = item(51, 103, "3");
        // Product 103's 3 units are split into batch B1 with 2 and batch B2 with 1.
        batchSale.setBatches(List.of(batch("B1", "2"), batch("B2", "1")));
        sales.saveTicketItems(ticket(5, batchSale));
        for (String batchNo : new String[]{"B1", "B2"}) {
            // Both batches are also locked for product 103 in plan 500.
            SyncStockTakingPlanProductBatchStockItem locked = lockedBatch(batchNo, "10", null);
            locked.setProductUid(103);
            StockTakingBatchStockDao.getInstance().insertItem(locked);
        }
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(500);
        plan.setPlanType(-9999);
        // Created at midnight on 2026-01-01, the baseline the ticket times are measured against.
        plan.setCreateTime(DateUtil2.parseDateTime("2026-01-01 00:00:00"));

        Map<Long, SdkStockTakingTimeRangeProductSellQuantity> sold = new HashMap<>();
        for (SdkStockTakingTimeRangeProductSellQuantity quantity : sales.querySellQuantities(plan)) {
            sold.put(quantity.getProductUid(), quantity);
        }
        // Product 102 of plan 999 is left out, which leaves 100, 101 and 103.
        assertEquals(3, sold.size());
        assertEquals(0, new BigDecimal("5").compareTo(sold.get(100L).getSellQuantity()));
        assertEquals(0, new BigDecimal("2").compareTo(sold.get(100L).getRefundQuantity()));
        // Product 100 sells 5 from ticket 1, with its -1 line adding nothing, is refunded 2 by
        // ticket 2, and totals 5 - 2 = 3.
        assertEquals(0, new BigDecimal("3").compareTo(sold.get(100L).getTotalSales()));
        // Product 101: ticket 3 falls before the baseline and adds nothing; ticket 4, sold before
        // it but reversed after it, gives -3.
        assertEquals(0, new BigDecimal("-3").compareTo(sold.get(101L).getTotalSales()));
        assertEquals(3, sales.countProducts(plan));
        try (Cursor rows = sales.queryStockTakingRows(plan)) {
            assertEquals(3, rows.getCount());
        }

        SdkProduct batchProduct = new SdkProduct(103);
        List<String> records = new ArrayList<>();
        try (Cursor cursor = sales.queryProductSellRecords(batchProduct, plan)) {
            while (cursor.moveToNext()) {
                // Column 9 holds the batch number, 4 the quantity and 6 the cashier's name;
                // stripTrailingZeros and toPlainString turn a value such as 2.00 into 2.
                records.add(cursor.getString(9) + ":" + new BigDecimal(cursor.getString(4)).stripTrailingZeros().toPlainString()
                        + ":" + cursor.getString(6));
            }
        }
        // Sorted because the cursor's row order is not part of the check.
        Collections.sort(records);
        assertEquals(List.of("B1:2:Ann", "B2:1:Ann"), records);
    }

    private static TicketSimpleInfoForStockTaking ticket(long uid, TicketItemSimpleInfoForStockTaking... items) {
        TicketSimpleInfoForStockTaking ticket = new TicketSimpleInfoForStockTaking();
        ticket.setUid(uid);
        ticket.setItems(List.of(items));
        return ticket;
    }

    private static TicketItemSimpleInfoForStockTaking item(long id, long productUid, String quantity) {
        TicketItemSimpleInfoForStockTaking item = new TicketItemSimpleInfoForStockTaking();
        item.setId(id);
        item.setProductUid(productUid);
        item.setQuantity(new BigDecimal(quantity));
        return item;
    }

    /**
     * The given number goes into batchStockCost; the sell records are expected to show it back as
     * each batch's quantity.
     */
    private static TicketItemBatchForStockTaking batch(String batchNo, String quantity) {
        TicketItemBatchForStockTaking batch = new TicketItemBatchForStockTaking();
        batch.setBatchNo(batchNo);
        batch.setBatchStockCost(new BigDecimal(quantity));
        return batch;
    }

    @Test
    public void countedProductsAreComparedWithTheirStockAndReplacedByAdjustments() {
        // Bag has noStock 1, Old is disabled, Milk is in category 2, and Apples and Pears are
        // plain products of category 1.
        db.execSQL("INSERT INTO product (uid, name, barcode, sellPrice, stock, categoryUid, enable, noStock) VALUES "
                + "(100, 'Apples', 'A1', '3.5', '10', 1, 1, 0), (101, 'Pears', 'P1', '2', '5', 1, 1, 0), (102, 'Milk', 'M1', '1', '8', 2, 1, 0), "
                + "(103, 'Bag', 'B1', '0.1', '0', 1, 1, 1), (104, 'Old', 'O1', '1', '3', 1, 0, 0)");
        db.execSQL("INSERT INTO productUnit (uid, name, enable) VALUES (7, 'kg', 1)");
        // kg becomes the base unit of Apples, the unit name the differing row is expected to
        // carry.
        db.execSQL("INSERT INTO productUnitExchange (productUid, productUnitUid, exchangeQuantity, isBase, enable) VALUES (100, 7, 1, 1, 1)");
        StockTakingDao dao = StockTakingDao.getInstance();
        SyncStockTakingProductBatchItem batch = new SyncStockTakingProductBatchItem();
        batch.setProductUid(100);
        batch.setProductBatchNo("B1");
        batch.setNewStock(new BigDecimal("12"));
        // Apples are counted at 12 against 10, with batch B1 at 12; Pears are counted at 5 against
        // 5.
        SyncStockTakingItem apples = counted(new SyncStockTakingItem(), 1, 100, "10", "12");
        apples.setProductBatchStockTakings(List.of(batch));
        dao.insertItems(new SyncStockTakingItem[]{apples, counted(new SyncStockTakingItem(), 2, 101, "5", "5")});

        // Only Apples differ, so the count is one.
        assertEquals(1, dao.countStockTaking(1));
        assertEquals(0, dao.countStockTaking(1, 2L));
        assertEquals(2, dao.countStockTakingOfType(2));
        try (Cursor differing = dao.queryStockTaking(1, 1)) {
            differing.moveToFirst();
            assertEquals(100, differing.getLong(differing.getColumnIndex("_id")));
            assertEquals("B1", differing.getString(differing.getColumnIndex("batchNo")));
            assertEquals("kg", differing.getString(differing.getColumnIndex("productUnitName")));
        }
        List<SdkProductCK> page = dao.loadProductPage(1, 0);
        assertEquals(1, page.size());
        assertEquals("Apples", page.get(0).getSdkProduct().getName());
        assertEquals(0, new BigDecimal("12").compareTo(page.get(0).getUpdateStock()));
        // Of Milk, Bag and Old, none of which was counted, one row is expected.
        try (Cursor uncounted = dao.queryUncounted(new ArrayList<>(), false)) {
            assertEquals(1, uncounted.getCount());
        }

        // counted returns the object it was given, so the cast back to the adjust type holds; the
        // adjust has id 0.
        dao.replaceAdjusts(new SyncStockTakingItemAdjust[]{(SyncStockTakingItemAdjust) counted(new SyncStockTakingItemAdjust(), 0, 101, "5", "4")});
        List<SyncStockTakingItem> pears = dao.queryItems("productUid=?", new String[]{"101"});
        assertEquals(1, pears.size());
        // The adjust replaced the Pears item instead of adding one: one row, now at 4.
        assertEquals(0, new BigDecimal("4").compareTo(pears.get(0).getNewStock()));
        // Pears now differ (5 against 4), so two items differ.
        assertEquals(2, dao.countStockTaking(1));

        dao.resetTable();
        assertEquals(0, dao.queryItems(null, null).size());
        // resetTable is expected to leave the batch-item table empty as well.
        assertEquals(0, DatabaseProvider.count("StockTakingProductBatchItem", null, null));
    }

    /**
     * Fills an item or an adjust with its id, product, old stock and new stock, the same new stock
     * as taking stock, stock-taking id 3 and fixed prices, and returns the same object.
     */
    private static SyncStockTakingItem counted(SyncStockTakingItem item, int id, long productUid, String oldStock, String newStock) {
        item.setId(id);
        item.setStockTakingId(3);
        item.setProductUid(productUid);
        item.setOldStock(new BigDecimal(oldStock));
        item.setNewStock(new BigDecimal(newStock));
        item.setBuyPrice(new BigDecimal("1.2345"));
        item.setSellPrice(new BigDecimal("3.5"));
        item.setLosePrice(BigDecimal.ZERO);
        item.setTakingStock(new BigDecimal(newStock));
        return item;
    }
}
