/*
 * Each test opens the database, puts an empty CashierData in AppState and adds category 10
 * (enabled) and category 20 (disabled). Products are then saved through ProductDao and read back
 * through its lookups, keyword searches, stock updates and category list. The insert and product
 * helpers are package-visible and are reused by the other DAO tests.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

/** Products saved through ProductDao and found again through its own lookups and searches. */
@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest {

    private final ProductDao dao = ProductDao.getInstance();

    @Before
    public void setUp() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        AppState.cashierData = new CashierData();
        insert("category", "uid", 10L, "parentUid", 0L, "name", "Drinks", "enable", 1);
        insert("category", "uid", 20L, "parentUid", 0L, "name", "Old stock", "enable", 0);
    }

    /**
     * Takes column and value pairs in turn and stores every value as its String.valueOf text; a
     * row id that is not positive fails the test.
     */
    static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        assertTrue(DatabaseProvider.getDatabase().insert(table, null, values) > 0);
    }

    /**
     * Builds a product in the given category with the given name, barcode, sell price and stock;
     * the sell price is passed twice, the lower-cased name is passed as well, and the other fields
     * are fixed.
     */
    static SdkProduct product(long uid, String name, String barcode, long categoryUid, String sellPrice, String stock) {
        SdkCategory category = new SdkCategory();
        category.setUid(categoryUid);
        return new SdkProduct(uid, category, null, null, name, barcode, new BigDecimal("1.2"), new BigDecimal(sellPrice),
                new BigDecimal(stock), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(sellPrice), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private List<Long> uids(Cursor cursor) {
        List<Long> uids = new ArrayList<>();
        // moveToFirst then moveToNext visits every row; an empty cursor gives an empty list.
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            // toProduct maps the current row, so the cursor stays open until the loop ends.
            uids.add(dao.toProduct(cursor).getSdkProduct().getUid());
        }
        cursor.close();
        return uids;
    }

    @Test
    public void savedProductsAreFoundByLookupsAndSearches() {
        SdkProduct cola = product(1, "Cola", "6901", 10, "3.50", "12");
        SdkProductImage image = new SdkProductImage();
        image.setPath("/img/cola.png");
        cola.setSdkProductImages(Collections.singletonList(image));
        // Tea sits in disabled category 20, with stock 0 and noStock 1.
        SdkProduct soldOutTea = product(3, "Tea", "6903", 20, "2", "0");
        soldOutTea.setNoStock(1);
        dao.insertProducts(new SdkProduct[]{cola, product(2, "Orange Juice", "6902", 10, "5", "4"), soldOutTea}, 0, true);
        // An extra barcode for the juice, added as a raw row after the save.
        insert("productextbarcodes", "productUid", 2L, "extBarcode", "EXT-2");

        SdkProduct found = dao.findByUid(1);
        assertEquals("Cola", found.getName());
        // Saved as 3.50; compareTo keeps the scale from mattering.
        assertEquals(0, new BigDecimal("3.5").compareTo(found.getSellPrice()));
        assertEquals(0, new BigDecimal("12").compareTo(found.getStock()));
        assertEquals(10, found.getCategoryUid());
        assertEquals("Orange Juice", dao.findByBarcodeDefault("6902").getName());
        assertEquals(1, ProductImageCache.getInstance().queryImages("productUid=?", new String[]{"1"}).size());

        // Keyword search of the main screen: also by extra barcode, in enabled categories only.
        assertEquals(Collections.singletonList(2L), uids(dao.queryByCategorySearchDefault("ext-2", 0, 0)));
        assertEquals(Collections.emptyList(), uids(dao.queryByCategorySearchDefault("tea", 0, 0)));
        // searchEnabled with false still finds tea in its disabled category; passing true as the
        // second argument drops it.
        assertEquals(Collections.singletonList(3L), uids(dao.searchEnabled("tea", false, 0, 0, 0)));
        assertEquals(Collections.emptyList(), uids(dao.searchEnabled("tea", true, 0, 0, 0)));
    }

    @Test
    public void saveProductUpdatesAnExistingOneAndStockFollowsTheServer() {
        dao.saveProduct(product(1, "Cola", "6901", 10, "3.50", "12"));
        // The same uid again is expected to update the row, leaving one product at 3.80.
        dao.saveProduct(product(1, "Cola Zero", "6901", 10, "3.80", "12"));
        assertEquals(1, dao.countAllProducts());
        assertEquals(0, new BigDecimal("3.8").compareTo(dao.getSellPrice(1)));

        ProductStock stock = new ProductStock();
        stock.setProductUid(1);
        stock.setStock(new BigDecimal("7.5"));
        // Stock is set from a ProductStock list, here 7.5 for product 1.
        dao.updateStocks(Collections.singletonList(stock));
        assertEquals(0, new BigDecimal("7.5").compareTo(dao.getStock(1)));

        dao.deleteProduct(1);
        // After the delete, neither the uid nor its barcode is found.
        assertNull(dao.findByUid(1));
        assertFalse(dao.existsBarcode("6901"));
    }

    @Test
    public void categoryListGroupedBySpecsKeepsProductsWithAttributes() {
        dao.insertProducts(new SdkProduct[]{product(1, "Shirt", "S1", 10, "20", "1"), product(2, "Hat", "H2", 10, "9", "1")}, 0, false);
        insert("productcommonattribute", "userId", 1, "productUid", 1L, "isTiming", 0);
        // A static flag that every test in the JVM sees, so finally resets it even when the
        // assertion fails.
        AppConfig.groupProductSpecs = true;
        try {
            // With grouping on, only Shirt, which has a productcommonattribute row, is expected
            // from category 10; Hat has no such row.
            assertEquals(Collections.singletonList(1L), uids(dao.queryByCategoryIds(0, false, new long[]{10}, false)));
        } finally {
            AppConfig.groupProductSpecs = false;
        }
    }
}
