package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** The pick among products that share a barcode, handed back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PopPresetProductSelectActivityTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        AppState.session.sellingData.products.clear();
    }

    private static Product product(long uid, String name) {
        return new Product(new SdkProduct(uid, null, null, null, name, "6901", BigDecimal.ONE, new BigDecimal("3.50"),
                BigDecimal.TEN, null, null, name, BigDecimal.ZERO, null, null, 0,
                "Red", "y", null, null, 1, 1, 0, null, 1, null, null), BigDecimal.ONE);
    }

    @Test
    public void thePickedProductIsSelectedOnTheMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Product red = product(1, "Cola red");
        Product blue = product(2, "Cola blue");
        AppState.session.sellingData.products.add(red);
        AppState.session.sellingData.products.add(blue);
        AppState.session.sellingData.hangItems.add(red);
        AppState.session.sellingData.hangItems.add(blue);

        Intent intent = new Intent(main.get(), PopPresetProductSelectActivity.class).putExtra("preBarcode", "6901");
        main.get().startActivityForResult(intent, 170);
        PopPresetProductSelectActivity pop = Robolectric.buildActivity(PopPresetProductSelectActivity.class, intent).setup().get();
        ListView list = pop.findViewById(R.id.data_ls);
        shadowOf(list).populateItems();
        assertEquals("Barcode: 6901", ((android.widget.TextView) pop.findViewById(R.id.barcode_tv)).getText().toString());
        shadowOf(list).performItemClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        assertEquals(1, AppState.session.sellingData.selectedIndex);
        assertTrue(AppState.session.sellingData.hangItems.isEmpty());
    }
}
