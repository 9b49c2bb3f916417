/*
 * Robolectric tests for PendingOrderDao and its child DAOs, which store orders hung at tables
 * together with their items, payments, refund items, drafts and third-party coupons. Orders are
 * built by small factories and saved through saveAll, saveExtend, saveOrder or syncBatch, then
 * read back by table status uid or order uid. The cases check that a failing batch returns false
 * and keeps none of its rows, that paid orders are hidden from their table, that an incremental
 * sync leaves an order reported as unsynced, and that deleting or releasing orders updates table
 * status rows. Raw SQL seeds table status rows where a case needs one.
 */
package app.pendingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.dao.DatabaseProvider;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo;
import cn.valririo.www.hostclient.objects.TableDishesStatus;
import cn.valririo.www.vo.evvovel.PendingOrderTemporary;

@RunWith(RobolectricTestRunner.class)
public class PendingOrderDaoTest {
    /**
     * Singleton DAO; the database is opened in setup before any call.
     */
    private final PendingOrderDao dao = PendingOrderDao.getInstance();

    @Before
    public void openDatabase() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an unpaid order for user 1 at the given table, using the table status uid as group
     * uid too, with row version 3 and tag uids 3 and 7.
     */
    private static PendingOrder order(long uid, long tableUid, long tableStatusUid, String total) {
        PendingOrder order = new PendingOrder();
        order.setUid(uid);
        order.setUserId(1);
        order.setTableUid(tableUid);
        order.setTableStatusUid(tableStatusUid);
        order.setGroupUid(tableStatusUid);
        order.setState(PendingOrderState.Unpaid);
        order.setTotalAmount(new BigDecimal(total));
        order.setQuantity(BigDecimal.ONE);
        order.setRowVersion(3);
        order.setOrderTagUids(Arrays.asList(3L, 7L));
        return order;
    }

    /**
     * Product uid is 500 plus the item uid, e.g. item 11 is product 511 named Dish 11, sold at
     * 12.50.
     */
    private static PendingOrderItem item(long uid, long orderUid, String qty, DishesStatus status) {
        PendingOrderItem item = new PendingOrderItem();
        item.setUid(uid);
        item.setUserId(1);
        item.setPendingOrderUid(orderUid);
        item.setProductUid(500 + uid);
        item.setProductName("Dish " + uid);
        item.setQuantity(new BigDecimal(qty));
        item.setSellPrice(new BigDecimal("12.50"));
        item.setDishesStatus(status);
        return item;
    }

    /**
     * Builds a cash payment of the given amount for user 1.
     */
    private static PendingOrderPayment payment(long uid, long orderUid, String amount) {
        PendingOrderPayment payment = new PendingOrderPayment();
        payment.setUid(uid);
        payment.setUserId(1);
        payment.setPendingOrderUid(orderUid);
        payment.setPayMethod("Cash");
        payment.setAmount(new BigDecimal(amount));
        return payment;
    }

    /**
     * Lists may be null; the failing-batch case passes null items and payments.
     */
    private static PendingOrderExtend extend(PendingOrder order, List<PendingOrderItem> items, List<PendingOrderPayment> payments) {
        PendingOrderExtend extend = new PendingOrderExtend();
        extend.setOrder(order);
        extend.setOrderItems(items);
        extend.setPayments(payments);
        return extend;
    }

    @Test
    public void hungOrderWithItemsPaymentsAndRefundsReadsBackForItsTable() {
        // Order 1 at table 10, status 100: item 11 (2, served), item 12 (1, normal) and a cash
        // payment of 10.50.
        PendingOrderExtend saved = extend(order(1, 10, 100, "37.50"),
                Arrays.asList(item(11, 1, "2", DishesStatus.ServeOfFood), item(12, 1, "1", DishesStatus.Normal)),
                Collections.singletonList(payment(21, 1, "10.50")));
        // One unit of item 12 is refunded at its 12.50 price.
        PendingOrderRefundItem refund = new PendingOrderRefundItem();
        refund.setUid(31);
        refund.setPendingOrderUid(1);
        refund.setPendingOrderItemUid(12);
        refund.setProductUid(512);
        refund.setRefundQuantity(BigDecimal.ONE);
        refund.setSellPrice(new BigDecimal("12.50"));
        saved.setRefundItems(Collections.singletonList(refund));
        assertTrue(dao.saveAll(Collections.singletonList(saved)));

        // Read back by table status 100, with items, payments and tags.
        PendingOrderExtend read = dao.getExtendByTableStatusUid(100);
        assertEquals(1, read.getOrder().getUid());
        assertEquals(0, new BigDecimal("37.50").compareTo(read.getOrder().getTotalAmount()));
        // Tag uids come back in the order they were saved.
        assertEquals(Arrays.asList(3L, 7L), read.getOrder().getOrderTagUids());
        assertEquals(PendingOrderState.Unpaid, read.getOrder().getState());
        assertEquals(2, read.getOrderItems().size());
        assertEquals("Dish 11", read.getOrderItems().get(0).getProductName());
        assertEquals(0, new BigDecimal("10.50").compareTo(read.getPayments().get(0).getAmount()));
        // Sum of all payments of order 1, here the single 10.50.
        assertEquals(0, new BigDecimal("10.50").compareTo(PendingOrderPaymentDao.getInstance().sumAmountByPendingOrderUids(Collections.singletonList(1L))));
        // The filter names the refund table by the alias pri used in searchWithCategory's query.
        List<PendingOrderRefundItem> refunds = PendingOrderRefundItemDao.INSTANCE.searchWithCategory("pri.pendingOrderUid=?", new String[]{"1"});
        assertEquals(12, refunds.get(0).getPendingOrderItemUid());
        // 12.50 compares equal to 12.5.
        assertEquals(0, new BigDecimal("12.5").compareTo(refunds.get(0).getSellPrice()));

        // 2 of 3 plates served: the table is not fully served yet.
        TableDishesStatus dishes = PendingOrderItemDao.getInstance().getTableDishesStatus(1);
        // Item 11 served 2 of 3 plates, and the refund of item 12 is not taken off the total, so
        // status stays Normal.
        assertEquals(DishesStatus.Normal, dishes.getDishesStatus());
        assertEquals(0, new BigDecimal(3).compareTo(dishes.getDishedTotalQty()));
        assertEquals(0, new BigDecimal(2).compareTo(dishes.getDishedServedQty()));
    }

    @Test
    public void failedBatchSaveIsReportedAndRolledBack() {
        PendingOrder broken = order(8, 10, 100, "5");
        broken.setState(null);
        // Order 8 has a null state, so the batch returns false and valid order 7 saved in the same
        // batch is not kept.
        assertFalse(dao.saveAll(Arrays.asList(extend(order(7, 10, 100, "5"), null, null), extend(broken, null, null))));
        assertNull(dao.getByUid(7));
        // The same broken order also makes replaceTableOrders and syncBatch return false.
        assertFalse(dao.replaceTableOrders(10, Collections.singletonList(extend(broken, null, null))));
        assertFalse(dao.syncBatch(true, Collections.singletonList(broken), null, null, null, null, null));
    }

    @Test
    public void paidOrdersAreSkippedForTheTable() {
        PendingOrder paid = order(2, 10, 100, "5");
        paid.setState(PendingOrderState.Paid);
        // The paid order is stored and readable by uid with state Paid, but reading by table
        // status gives an extend with a null order.
        assertTrue(dao.saveOrder(paid, true));
        assertNull(dao.getExtendByTableStatusUid(100).getOrder());
        assertEquals(PendingOrderState.Paid, dao.getByUid(2).getState());
    }

    @Test
    public void incrementalSyncLeavesFullRowVersionBehindUntilFullSave() {
        PendingOrder first = order(3, 10, 100, "8");
        // Full row version equals row version 3.
        first.setFullRowVersion(3);
        assertTrue(dao.syncBatch(true, Collections.singletonList(first), null,
                Collections.singletonList(item(13, 3, "1", DishesStatus.Normal)), null, null, null));
        List<Long> unsynced = new ArrayList<>();
        // With both versions equal no uid is reported and false is returned.
        assertFalse(dao.findUnsyncedUids(Collections.singletonList(100L), unsynced));

        PendingOrder changed = order(3, 10, 100, "9");
        changed.setRowVersion(4);
        // Row version 4 with item 13 in the removal list: the item is deleted and the total
        // becomes 9, while the full row version stays 3.
        assertTrue(dao.syncBatch(false, Collections.singletonList(changed), null, null, Collections.singletonList(13L), null, null));
        // Row version 4 is now ahead of full row version 3, so uid 3 is added to the list and true
        // returned.
        assertTrue(dao.findUnsyncedUids(Collections.singletonList(100L), unsynced));
        assertEquals(Collections.singletonList(3L), unsynced);
        assertTrue(PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{"3"}).isEmpty());
        assertEquals(0, new BigDecimal(9).compareTo(dao.sumTotalAmount(Collections.singletonList(3L))));
    }

    @Test
    public void aDiscountClearedAtTheHostIsClearedOnTheTill() {
        PendingOrderItem dish = item(15, 6, "1", DishesStatus.Normal);
        dish.setManualDiscount(new BigDecimal("90"));
        // Item 15 is first saved by a full sync with a 90 discount.
        assertTrue(dao.syncBatch(true, Collections.singletonList(order(6, 10, 100, "5")), null, Collections.singletonList(dish), null, null, null));
        dish.setManualDiscount(null);
        // The incremental sync carries a null discount, and the stored 90 is expected to become
        // null, not be kept.
        assertTrue(dao.syncBatch(false, Collections.singletonList(order(6, 10, 100, "5")), null, Collections.singletonList(dish), null, null, null));
        assertNull(PendingOrderItemDao.getInstance().getByUid(15).getManualDiscount());
    }

    @Test
    public void deletingAnOrderResetsItsTableStatus() {
        // Status row 100 for table 10 with printPreOrderTicket true.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO tablestatus (uid, tableUid, groupUid, status, additionalInfo) VALUES (100, 10, 100, 'Ordered', '{\"printPreOrderTicket\":true}')");
        assertTrue(dao.saveExtend(extend(order(4, 10, 100, "6"), Collections.singletonList(item(14, 4, "1", DishesStatus.Normal)), null)));

        // Removes order 4 with its items and resets status 100: the flag becomes false and the
        // status BookedUp.
        dao.deleteAndResetTable(4, 100, 100);

        assertNull(dao.getByUid(4));
        assertTrue(PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{"4"}).isEmpty());
        assertEquals("{\"printPreOrderTicket\":false}", CloudSync.getInstance().queryTableStatuses("uid=?", new String[]{"100"}).get(0).getAdditionalInfo());
        assertEquals(1, DatabaseProvider.count("tablestatus", "status='BookedUp'", null));
    }

    @Test
    public void releasingTablesRollsBackWhenAStatusCannotBeWritten() {
        assertTrue(dao.saveOrder(order(5, 10, 100, "6"), true));
        HashMap<Long, Long> groups = new HashMap<>();
        groups.put(100L, 100L);
        // No table status 100 exists yet, so nothing is released and the order stays.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO tablestatus (uid, tableUid, groupUid) VALUES (101, 11, 100)");
        // Naming status 101 with an empty group map leaves order 5 in place.
        dao.releaseTables(Collections.singletonList(5L), Collections.singletonList(101L), new HashMap<>());
        assertEquals(5, dao.getByUid(5).getUid());
        // Naming status 100 mapped to group 100 removes order 5.
        dao.releaseTables(Collections.singletonList(5L), Collections.singletonList(100L), groups);
        assertNull(dao.getByUid(5));
    }

    @Test
    public void draftIsKeptOncePerTableStatus() {
        PendingOrderTemporaryDao drafts = PendingOrderTemporaryDao.INSTANCE;
        // Both drafts are for table status 100; the second replaces the first, leaving one row
        // with uid 1 and detail second.
        assertTrue(drafts.save(new PendingOrderTemporary(0, 1, 1, 100, "first", "2026-01-01 10:00:00", "2026-01-01 10:00:00")));
        assertTrue(drafts.save(new PendingOrderTemporary(0, 2, 1, 100, "second", "2026-01-01 11:00:00", "2026-01-01 11:00:00")));
        List<PendingOrderTemporary> rows = drafts.search("tableStatusUid=?", new String[]{"100"});
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getDetail());
        assertEquals(1, rows.get(0).getUid());
    }

    @Test
    public void thirdCouponsOfAnOrderAreDeleted() {
        PendingOrderThirdCouponInfo coupon = new PendingOrderThirdCouponInfo();
        coupon.setUid(41);
        coupon.setPendingOrderUid(6);
        coupon.setCode("C-1");
        coupon.setCreatedDateTime("2026-01-01 10:00:00");
        coupon.setUpdatedDateTime("2026-01-01 10:00:00");
        PendingOrderThirdCouponInfoDao coupons = PendingOrderThirdCouponInfoDao.INSTANCE;
        // Saves coupon 41 under order 6; the second list is null here.
        assertTrue(coupons.saveAll(false, Collections.singletonList(coupon), null));
        assertEquals("C-1", coupons.search("pendingOrderUid=?", new String[]{"6"}).get(0).getCode());

        // Deleting by order 6 returns true and leaves no coupon for it.
        assertTrue(coupons.deleteByPendingOrder(6));
        assertTrue(coupons.search("pendingOrderUid=?", new String[]{"6"}).isEmpty());
    }
}
