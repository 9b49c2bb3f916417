/*
 * Opens PopMultiCheckDataCollectActivity with a Cola line at quantity 5 and position 2, types a
 * count on its on-screen keys, and reads back the product returned on OK. count() checks the shown
 * input, the amount (price × typed count), the result code and the unchanged position along the
 * way. Both tests turn AppConfig.checkQtyAccumulate on and differ only in set mode; tearDown turns
 * the flag off again.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.dao.ProductDao;
import app.printer.config.AppConfig;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * The count of one checker of a multi-person stock check, started with the extras the multi-check
 * list gives it (product, position): with accumulating counts, a count is added to the one the
 * line already holds, or replaces it in set mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PopMultiCheckDataCollectActivityTest {

    @After
    public void tearDown() {
        // The flag is static, so it is reset here to keep it from leaking into other tests.
        AppConfig.checkQtyAccumulate = false;
    }

    private static Product count(boolean setMode, String typed) {
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        // The line already holds 5, the value that accumulating adds to.
        Intent intent = new Intent().putExtra("product", new Product(ProductDao.getInstance().findEnabledByUid(1), new BigDecimal(5)))
                .putExtra("position", 2);
        PopMultiCheckDataCollectActivity pop = Robolectric.buildActivity(PopMultiCheckDataCollectActivity.class, intent).setup().get();
        if (setMode) {
            pop.findViewById(R.id.set_mode_btn).performClick();
        }
        // typed on the screen's pad: the first key replaces the count shown
        for (char key : typed.toCharArray()) {
            // Digit keys are found by the resource name "key_" plus the digit, and the decimal
            // point by key_point; for example "4.5" taps key_4, key_point, key_5.
            pop.findViewById(key == '.' ? R.id.key_point : pop.getResources().getIdentifier("key_" + key, "id", pop.getPackageName())).performClick();
        }
        assertEquals(typed, ((TextView) pop.findViewById(R.id.input_tv)).getText().toString());
        // The amount shown is 3.50 × typed, to two decimals: 3.50 × 4.5 = 15.75 and 3.50 × 3 =
        // 10.50. setScale(2) without a rounding mode works here only because neither product needs
        // rounding.
        assertEquals(new BigDecimal("3.50").multiply(new BigDecimal(typed)).setScale(2).toPlainString(), ((TextView) pop.findViewById(R.id.sell_amount_tv)).getText().toString());
        pop.findViewById(R.id.key_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        assertEquals(2, shadowOf(pop).getResultIntent().getIntExtra("position", -1));
        return (Product) shadowOf(pop).getResultIntent().getSerializableExtra("product");
    }

    @Test
    public void aCheckersCountIsAddedToTheLinesCount() {
        AppConfig.checkQtyAccumulate = true;
        // With accumulation, the typed 4.5 is added to the line's 5: 5 + 4.5 = 9.5.
        assertEquals(0, new BigDecimal("9.5").compareTo(count(false, "4.5").getQty()));
    }

    @Test
    public void inSetModeTheCountReplacesTheLinesCount() {
        AppConfig.checkQtyAccumulate = true;
        // In set mode the typed 3 replaces the line's 5 rather than adding to it.
        assertEquals(0, new BigDecimal(3).compareTo(count(true, "3").getQty()));
    }
}
