/*
 * Stores two products, puts both into the cart and asks the main screen to handle uid 2. It then
 * follows the pick screen that opens: the screen is built from the captured intent, its second row
 * is clicked, and its result is handed back with receiveResult. The outcome is read straight from
 * the static AppState.session.sellingData, so tearDown clears the cart products and ActionGuard.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkProduct;

/** The pick among the cart lines of one code, opened by the main screen and handed back to it. */
@RunWith(RobolectricTestRunner.class)
public class PopPresetProductSelectActivityTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        AppState.session.sellingData.products.clear();
        ActionGuard.reset();
    }

    private static SdkProduct product(long uid, String name, String barcode) {
        // The two products share price and every other field and differ only in uid, name and
        // barcode.
        return new SdkProduct(uid, null, null, null, name, barcode, BigDecimal.ONE, new BigDecimal("3.50"),
                BigDecimal.TEN, null, null, name, BigDecimal.ZERO, null, null, 0,
                "Red", "y", null, null, 1, 1, 0, null, 1, null, null);
    }

    @Test
    public void ofSeveralCartLinesOfOneCodeThePickedOneIsSelected() {
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Cola red", "6901-1"), product(2, "Cola blue", "6901-2")}, 0, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppState.session.addToCart(new Product(ProductDao.getInstance().findEnabledByUid(1), BigDecimal.ONE));
        AppState.session.addToCart(new Product(ProductDao.getInstance().findEnabledByUid(2), BigDecimal.ONE));

        // uid 2 is handled while both lines are in the cart. The main screen answers by opening
        // the pick screen under request code 170 with both lines listed.
        main.get().handleProductSelected(2);
        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(170, opened.requestCode);
        PopPresetProductSelectActivity pop = Robolectric.buildActivity(PopPresetProductSelectActivity.class, opened.intent).setup().get();
        ListView list = pop.findViewById(R.id.data_ls);
        // populateItems creates the list's row views, so performItemClick(1) has a second row to
        // click.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // The header shows the barcode of the first listed line, 6901-1.
        assertEquals("Barcode: 6901-1", ((android.widget.TextView) pop.findViewById(R.id.barcode_tv)).getText().toString());
        shadowOf(list).performItemClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        // With RESULT_OK and the pick screen's intent, the main screen selects index 1, the second
        // line, and leaves hangItems empty.
        shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        assertEquals(1, AppState.session.sellingData.selectedIndex);
        assertTrue(AppState.session.sellingData.hangItems.isEmpty());
    }
}
