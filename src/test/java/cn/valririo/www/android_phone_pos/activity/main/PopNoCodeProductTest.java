/*
 * Builds PopNoCodeProduct, writes a price straight into its price field and presses its OK key,
 * then reads the result the activity set. A price of 12.5 finishes it with RESULT_OK and a
 * serializable Product extra: quantity one, that sell price, and marked as having no code. A price
 * of 0.00 is refused with a toast and the activity stays open.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

/** A product without a barcode sold at a typed price. */
@RunWith(RobolectricTestRunner.class)
public class PopNoCodeProductTest {

    private PopNoCodeProduct typeAndConfirm(String price) {
        PopNoCodeProduct activity = Robolectric.buildActivity(PopNoCodeProduct.class).setup().get();
        ((TextView) activity.findViewById(R.id.price_tv)).setText(price);
        // The price is set on the text view as a whole rather than typed key by key, so only the
        // confirm check is tested.
        activity.findViewById(R.id.key_ok).performClick();
        return activity;
    }

    @Test
    public void theTypedPriceComesBackAsOneNoCodeItem() {
        PopNoCodeProduct activity = typeAndConfirm("12.5");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Product product = (Product) shadowOf(activity).getResultIntent().getSerializableExtra("product");
        // compareTo rather than equals, so 12.5 and 12.50 count as the same price.
        assertEquals(0, new BigDecimal("12.5").compareTo(product.getSdkProduct().getSellPrice()));
        assertEquals(0, BigDecimal.ONE.compareTo(product.getQty()));
        assertTrue(product.isNoCode());
    }

    @Test
    public void aZeroPriceIsRefused() {
        PopNoCodeProduct activity = typeAndConfirm("0.00");

        assertFalse(activity.isFinishing());
        assertEquals("A product without barcode cannot be free", ShadowToast.getTextOfLatestToast());
    }
}
