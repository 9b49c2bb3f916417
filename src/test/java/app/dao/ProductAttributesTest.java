/*
 * Saves products, attributes and temporary products through the DAOs, or raw rows through
 * ProductCatalogueTest's insert helper, and checks what the attribute, unit, tag, producer,
 * reminder, price-schedule and temporary-product DAOs read back. Each test opens the database
 * first, and products are built with ProductCatalogueTest's product helper.
 */
package app.dao;

import static app.dao.ProductCatalogueTest.insert;
import static app.dao.ProductCatalogueTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.ProductPriceScheduleDetailVo;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTag;

/** Per-product attributes, units and tags, and the temporary product import. */
@RunWith(RobolectricTestRunner.class)
public class ProductAttributesTest {

    @Before
    public void setUp() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
    }

    /**
     * A timed attribute for the product: isTiming 1, 60 minutes for the sale price, a 30-minute
     * minimum and the given minimum amount.
     */
    private static SyncProductCommonAttribute timed(long productUid, String atLeastAmount) {
        SyncProductCommonAttribute attribute = new SyncProductCommonAttribute();
        attribute.setProductUid(productUid);
        attribute.setIsTiming(1);
        attribute.setMinutesForSalePrice(60);
        attribute.setAtLeastMinutes(30);
        attribute.setAtLeastAmount(new BigDecimal(atLeastAmount));
        return attribute;
    }

    @Test
    public void attributeIsSavedOncePerProductAndATimedMinimumFollowsThePrice() {
        // Product 1 sells at 12, the price that the timed minimum is worked out from.
        ProductDao.getInstance().saveProduct(product(1, "Pool table", "P1", 10, "12", "0"));
        ProductCommonAttributeDao dao = ProductCommonAttributeDao.getInstance();
        dao.saveAttribute(timed(1, "5"));
        SyncProductCommonAttribute batch = timed(1, "0.00");
        batch.setEnableBatch(1);
        // A second save for the same product; one row is expected, carrying this later save's
        // batch flag.
        dao.saveAttribute(batch);

        List<SyncProductCommonAttribute> rows = dao.queryAttributes("productUid=?", new String[]{"1"});
        assertEquals(1, rows.size());
        assertTrue(dao.isEnableBatch(1));
        // Product 2 has no attribute row, so isEnableBatch is expected to be false.
        assertFalse(dao.isEnableBatch(2));
        // A stored zero minimum (written as 0.00) means none: 30 of 60 minutes at 12 gives 6.
        assertEquals(0, new BigDecimal("6").compareTo(rows.get(0).getAtLeastAmount()));
    }

    @Test
    public void unitsAndTagsAreReadBack() {
        // Box is inserted with orderIndex 2 before piece with orderIndex 1, so only ordering by
        // orderIndex puts piece first.
        insert("productUnit", "userId", 1, "uid", 7L, "name", "box", "enable", 1, "orderIndex", 2);
        insert("productUnit", "userId", 1, "uid", 8L, "name", "piece", "enable", 1, "orderIndex", 1);
        List<String> names = new ArrayList<>();
        for (SyncProductUnit unit : ProductUnitDao.getInstance().queryList(null, null)) {
            names.add(unit.getName());
        }
        assertEquals(List.of("piece", "box"), names);
        assertEquals("box", ProductUnitDao.getInstance().findByUid(7).getName());

        insert("producttag", "userId", 1, "uid", 50L, "name", "New", "orderIndex", 1, "groupUid", 5L);
        // Links product 1 to tag 50; product 2 has no link, so hasProductTag(2, 50) is false.
        insert("producttagmapping", "productUid", 1L, "productTagUid", 50L, "productTagOrder", 1);
        ProductTagDao tags = ProductTagDao.getInstance();
        assertTrue(tags.hasProductTag(1, 50));
        assertFalse(tags.hasProductTag(2, 50));
        List<SdkProductTag> found = tags.findTagsByProduct(1);
        assertEquals("New", found.get(0).getName());
        assertEquals(5, found.get(0).getGroupUid());
    }

    @Test
    public void producersRemindersAndRecentPriceChangesAreReadBack() {
        // Farm B has enable 0, which leaves one enabled producer.
        insert("producer", "userId", 1, "uid", 1L, "name", "Farm A", "role", 1, "enable", 1);
        insert("producer", "userId", 1, "uid", 2L, "name", "Farm B", "role", 1, "enable", 0);
        assertEquals(1, ProducerDao.getInstance().queryEnabledProducers().size());

        // The reminder row itself names product 0; product 5 reaches it only through the
        // productreminderproduct link.
        insert("productreminder", "userId", 1, "uid", 70L, "productUid", 0L, "cycleDays", 30, "datetime", "2026-01-02 08:00:00", "enable", 1);
        insert("productreminderproduct", "productReminderUid", 70L, "productUid", 5L);
        assertEquals(70, ProductReminderDao.getInstance().findByProductUid(5).getUid());

        ProductDao.getInstance().saveProduct(product(5, "Rice", "R5", 10, "9", "1"));
        // Schedule 1 runs now and schedule 2 ran in 2020; only schedule 1's detail is expected
        // among the recent ones, carrying product 5's name.
        insert("productpriceschedule", "uid", 1L, "executionTime", DateUtil2.getCurrentDateTime());
        insert("productpriceschedule", "uid", 2L, "executionTime", "2020-01-01 00:00:00");
        insert("productpricescheduledetail", "ruleUid", 1L, "productUid", 5L, "oldSellPrice", "8", "presetPrice", "9");
        insert("productpricescheduledetail", "ruleUid", 2L, "productUid", 5L, "oldSellPrice", "7", "presetPrice", "8");
        List<ProductPriceScheduleDetailVo> recent = ProductPriceScheduleDetailDao.getInstance().queryRecentDetails();
        assertEquals(1, recent.size());
        assertEquals("Rice", recent.get(0).getProductName());
        assertEquals(0, new BigDecimal("9").compareTo(recent.get(0).getPresetPrice()));
    }

    @Test
    public void temporaryProductsAreListedByCategory() {
        TempProductDao dao = TempProductDao.getInstance();
        SdkProduct other = product(3, "Soap", "S3", 30, "2", "1");
        dao.insertProducts(new SdkProduct[]{product(1, "Cola", "C1", 10, "3", "1"), product(2, "Juice", "J2", 20, "4", "1"), other});
        // Categories 10 and 20 match Cola and Juice; Soap, in category 30, is left out.
        assertEquals(2, count(dao.queryByCategoryUids(10, 20)));
        // With -999 as the only uid, all three temporary products come back.
        assertEquals(3, count(dao.queryByCategoryUids(-999L)));
    }

    /**
     * Reads the row count and closes the cursor, so the callers do not have to.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
