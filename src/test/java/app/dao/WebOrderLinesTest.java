/*
 * Robolectric tests for DAOs around web and takeaway orders: order lines with attributes, their
 * sub-items, set-meal packages with refunds, payments per order, hung order item records and call
 * board numbers. Each block writes one record, reads it back by its foreign key and compares
 * fields. Some DAOs are reached through INSTANCE and others through getInstance. Web order number
 * W-77 ties the package, payment and call board records together.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.vo.HangOrderItemRecord;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;

@RunWith(RobolectricTestRunner.class)
public class WebOrderLinesTest {

    @Before
    public void openDatabase() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
    }

    @Test
    public void webOrderLinesPackagesAndPaymentsReadBack() {
        Item line = new Item();
        line.setId(1);
        line.setOrderId(77);
        line.setProductUid(501);
        line.setProductName("Noodles");
        line.setProductQuantity(new BigDecimal("2"));
        // The boolean flag is expected to come back as true together with the 95 discount.
        line.setIsCustomerDiscount(true);
        line.setCustomerDiscount(new BigDecimal("95"));
        line.setTotalAmount(new BigDecimal("19"));
        ItemAttribute spicy = new ItemAttribute();
        spicy.setAttributeName("Spicy");
        spicy.setAttributeValue("1.5");
        line.setAttributes(Collections.singletonList(spicy));
        TakeoutOrderItemDao.INSTANCE.insertItem(line);
        Item read = TakeoutOrderItemDao.INSTANCE.queryItems("orderId=?", new String[]{"77"}).get(0);
        assertEquals("Noodles", read.getProductName());
        assertTrue(read.getIsCustomerDiscount());
        assertEquals(0, new BigDecimal("95").compareTo(read.getCustomerDiscount()));
        // Written as 1.5, the attribute value comes back as 1.50, so the two-decimal form is what
        // readers see.
        assertEquals("1.50", read.getAttributes().get(0).getAttributeValue());

        ProductOrderItemTakeawaySubItem side = new ProductOrderItemTakeawaySubItem();
        side.setId(2);
        // Links the sub-item to line id 1, its read-back key.
        side.setProductOrderItemId(1);
        side.setProductName("Rice");
        side.seteShopSellPrice(new BigDecimal("3"));
        TakeawaySubItemTable.INSTANCE.insert(side);
        ProductOrderItemTakeawaySubItem readSide = TakeawaySubItemTable.INSTANCE.query("productOrderItemId=?", new String[]{"1"}).get(0);
        assertEquals("Rice", readSide.getProductName());
        assertEquals(0, new BigDecimal("3").compareTo(readSide.geteShopSellPrice()));

        // A set meal of 3 for 30 with 1 refunded leaves 20 to charge.
        SdkProductOrderPackage meal = new SdkProductOrderPackage();
        meal.setOrderNo("W-77");
        meal.setPackageUid(900);
        meal.setProductQuantity(new BigDecimal("3"));
        meal.setProductTotalAmount(new BigDecimal("30"));
        // Inserted with no refund quantity; the refund is written afterwards by
        // updateRefundQuantity.
        ProductOrderPackageDao.INSTANCE.insert(meal);
        meal.setRefundQuantity(BigDecimal.ONE);
        ProductOrderPackageDao.INSTANCE.updateRefundQuantity(meal);
        // 30 for 3 less 1 refunded at 10 each leaves 20.
        assertEquals(0, new BigDecimal("20").compareTo(ProductOrderPackageDao.INSTANCE.sumProductAmount("W-77")));
        // All 3 refunded leave nothing to charge.
        meal.setRefundQuantity(new BigDecimal("3"));
        ProductOrderPackageDao.INSTANCE.updateRefundQuantity(meal);
        // 30 less 3 refunded at 10 each leaves 0.
        assertEquals(0, BigDecimal.ZERO.compareTo(ProductOrderPackageDao.INSTANCE.sumProductAmount("W-77")));

        OrderPayInfo pay = new OrderPayInfo();
        pay.setId(5);
        pay.setOrderNo("W-77");
        pay.setPayAmount(new BigDecimal("20"));
        // The first save of id 5 returns 1.
        assertEquals(1, OrderPayInfoDao.getInstance().save(pay));
        pay.setPayAmount(new BigDecimal("21"));
        // Saving id 5 again returns 0 but still overwrites the amount with 21, leaving a single
        // row.
        assertEquals(0, OrderPayInfoDao.getInstance().save(pay));
        List<OrderPayInfo> pays = OrderPayInfoDao.getInstance().queryList("orderNo=?", new String[]{"W-77"});
        assertEquals(1, pays.size());
        assertEquals(0, new BigDecimal("21").compareTo(pays.get(0).getPayAmount()));
    }

    @Test
    public void hungOrderLinesAndCallBoardNumbers() {
        HangOrderItemRecord record = new HangOrderItemRecord();
        record.setUid(31);
        // Record of hung order 3, the key it is read back by.
        record.setHangOrderUid(3);
        record.setQuantity(new BigDecimal("2"));
        record.setRemarks("no ice");
        record.setDatetime("2026-01-01 12:00:00");
        HangOrderItemRecordDao.getInstance().insert(record);
        HangOrderItemRecord readRecord = HangOrderItemRecordDao.getInstance().query("hangOrderUid=?", new String[]{"3"}).get(0);
        assertEquals("no ice", readRecord.getRemarks());
        assertEquals(0, new BigDecimal("2").compareTo(readRecord.getQuantity()));

        TvMarkVo mark = new TvMarkVo();
        mark.setWebOrderNo("W-77");
        mark.setNumberName("A12");
        // Call board number A12 for web order W-77.
        TvMarkDao.INSTANCE.insert(mark);
        List<TvMarkVo> marks = TvMarkDao.INSTANCE.query("webOrderNo=?", new String[]{"W-77"});
        assertEquals("A12", marks.get(0).getNumberName());
        TvMarkDao.INSTANCE.delete(marks.get(0));
        // Deleting the only mark leaves nothing, even with no filter.
        assertTrue(TvMarkDao.INSTANCE.query(null, null).isEmpty());
    }
}
