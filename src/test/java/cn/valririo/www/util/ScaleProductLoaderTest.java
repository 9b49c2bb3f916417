/*
 * loadScaleProduct splits a label by the letter pattern in AppConfig.defaultBarcodeType, reports
 * through the callback and returns true when it found a product. The callback records each report
 * in order, so found.get(i) is the i-th call's result. Here the first seven digits (FF and WWWWW)
 * match a stored product's barcode, NNNNN is the weight in thousandths, EEEEE the amount in tenths
 * and C a check digit. buildBarcode writes a label in the same pattern, so a printed label reads
 * back to its weight.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/** A scale label's barcode read into the product it names and the weight or amount it carries. */
@RunWith(RobolectricTestRunner.class)
public class ScaleProductLoaderTest {

    /**
     * Holds a Product, a list of products or the text "not found", one entry per report.
     */
    private final List<Object> found = new ArrayList<>();
    private final ScaleProductLoader.ProductCallback callback = new ScaleProductLoader.ProductCallback() {
        @Override
        public void onProduct(Product product) {
            found.add(product);
        }

        @Override
        public void onMultipleProducts(List<SdkProduct> products) {
            found.add(products);
        }

        @Override
        public void onNotFound() {
            found.add("not found");
        }
    };

    @Before
    public void setUp() {
        // The database is opened on the test application before the product is stored into it.
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        // Barcode 2012345 is what the labels' first seven digits name, and 20 is the price the
        // label amounts are measured against.
        SdkProduct apples = new SdkProduct(7, category, null, null, "Apples", "2012345", BigDecimal.ONE, new BigDecimal("20"),
                BigDecimal.TEN, null, null, "apples", BigDecimal.ZERO, new BigDecimal("20"), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
        ProductDao.getInstance().insertProducts(new SdkProduct[]{apples}, 0, true);
    }

    @After
    public void tearDown() {
        // defaultBarcodeType is static; it is set to the amount-only pattern so tests that follow
        // see that one.
        AppConfig.defaultBarcodeType = "FFWWWWWEEEEEC";
    }

    @Test
    public void weightAndAmountLabelGivesTheProductWithItsWeight() {
        AppConfig.defaultBarcodeType = "FFWWWWWNNNNNEEEEEC";
        // 1.250 kg at 20 makes 25.0; a label amount of 20.0 is a discount to 80 %.
        assertTrue(ScaleProductLoader.loadScaleProduct("201234501250002505", callback));
        assertTrue(ScaleProductLoader.loadScaleProduct("201234501250002005", callback));
        // WWWWW 99999 names no product, so onNotFound is called and false returned.
        assertTrue(!ScaleProductLoader.loadScaleProduct("209999901250002505", callback));

        Product exact = (Product) found.get(0);
        assertEquals(7, exact.getSdkProduct().getUid());
        assertEquals(0, new BigDecimal("1.25").compareTo(exact.getQty()));
        assertTrue(exact.isScaleWeighing());
        // The label amount equals weight times price, so the manual discount stays at the default.
        assertEquals(0, NumberUtil.DEFAULT_DISCOUNT.compareTo(exact.getManualDiscount()));
        Product discounted = (Product) found.get(1);
        assertEquals(0, new BigDecimal("80").compareTo(discounted.getManualDiscount()));
        assertEquals("not found", found.get(2));
    }

    @Test
    public void aLabelPrintedForAWeighedProductEndsInItsCheckDigitAndScansBack() {
        AppConfig.defaultBarcodeType = "FFWWWWWNNNNNEEEEEC";
        Product weighed = new Product(ProductDao.getInstance().findByUid(7), new BigDecimal("9.876"));
        weighed.setOriginalAmount(new BigDecimal("197.52"));
        // 9.876 goes on the label as 09876 and 197.52 as 01975, with one decimal kept.
        String label = ScaleBarcodeUtil.buildBarcode(weighed, AppConfig.defaultBarcodeType);
        // the 17 digits weigh 3 × 41 + 28 = 151: the check digit makes it up to 160
        assertEquals("201234509876019759", label);
        assertTrue(ScaleProductLoader.loadScaleProduct(label, callback));
        assertEquals(0, new BigDecimal("9.876").compareTo(((Product) found.get(0)).getQty()));
    }

    @Test
    public void amountOnlyLabelDividesTheAmountByThePrice() {
        AppConfig.defaultBarcodeType = "FFWWWWWEEEEEC";
        // The label splits as 20, 12345, 00100 and 7: an amount of 10.0 divided by the price 20
        // gives a weight of 0.5.
        assertTrue(ScaleProductLoader.loadScaleProduct("2012345001007", callback));
        assertEquals(0, new BigDecimal("0.5").compareTo(((Product) found.get(0)).getQty()));
    }
}
