/*
 * Inserts a Cola product (uid 1, price 3.50, stock 100) into the database and opens
 * PopProductBatchCheckActivity with it as the "product" extra and an empty "tag_from", then checks
 * the Product returned when OK is tapped. One test types a quantity with a key event after tapping
 * the stock row. The other opens the product already at quantity 4 and checks that the buy price
 * shown and returned stays 1.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/** The batch variant of the quantity pop-up, started with its intent extras for a product of the database. */
@RunWith(RobolectricTestRunner.class)
public class PopProductBatchCheckActivityTest {

    private static void insertCola() {
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
    }

    @Test
    public void theQuantityTypedAfterTappingItsRowComesBackOnOk() {
        insertCola();
        // The product is passed with a null quantity, as a line that has not been counted yet.
        Intent intent = new Intent().putExtra("product", new Product(ProductDao.getInstance().findEnabledByUid(1), null))
                .putExtra("tag_from", "");
        PopProductBatchCheckActivity pop = Robolectric.buildActivity(PopProductBatchCheckActivity.class, intent).setup().get();
        // Tapping the stock row is needed before typing, so that the key entered goes to the
        // quantity; the idle then runs what the tap posted.
        pop.findViewById(R.id.current_stock_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // onKeyDown is called directly with a key-down for 7, as a hardware keypad would send it.
        pop.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        pop.findViewById(R.id.ok_btn).performClick();
        // ButterKnife takes the next tap only once the one it posts after a tap has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        Product checked = (Product) shadowOf(pop).getResultIntent().getSerializableExtra("product");
        // The typed 7 comes back as the quantity.
        assertEquals(0, new BigDecimal(7).compareTo(checked.getQty()));
    }

    @Test
    public void aProductReopenedWithItsQuantityShowsAndKeepsItsUnitBuyPrice() {
        insertCola();
        // This time the line already carries quantity 4.
        Intent intent = new Intent().putExtra("product", new Product(ProductDao.getInstance().findEnabledByUid(1), new BigDecimal(4)))
                .putExtra("tag_from", "");
        PopProductBatchCheckActivity pop = Robolectric.buildActivity(PopProductBatchCheckActivity.class, intent).setup().get();
        // The price row shows the unit buy price 1 with two decimals, not an amount based on the
        // quantity 4.
        assertEquals("1.00", ((TextView) pop.findViewById(R.id.current_price_tv)).getText().toString());
        pop.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Product checked = (Product) shadowOf(pop).getResultIntent().getSerializableExtra("product");
        // The returned product still has a buy price of 1 after OK.
        assertEquals(0, BigDecimal.ONE.compareTo(checked.getSdkProduct().getBuyPrice()));
    }
}
