package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.time.Duration;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * A tap on a product's image on the main screen opens its detail page; its quantity is stepped up
 * there and "choose" puts the line, at that quantity, into the sale.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void detailPageAddsTheProductToTheSale() {
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(2, category, null, null, "Juice", "6902",
                BigDecimal.ONE, new BigDecimal("5.00"), new BigDecimal(100), null, null, "juice", BigDecimal.ZERO,
                new BigDecimal("5.00"), null, 0, null, null, null, null, 1, 1, 0, null, 1,
                "2026-01-01 10:00:00", "2026-01-01 10:00:00")}, 0, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView products = main.get().findViewById(R.id.product_ls);
        products.getAdapter().getView(0, null, products).findViewById(R.id.product_iv).performClick();
        idle();

        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull(opened);
        assertEquals(ProductDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class, opened.intent).setup();
        ProductDetailActivity page = detail.get();
        assertEquals("Juice", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        page.findViewById(R.id.add_iv).performClick();
        idle();
        page.findViewById(R.id.choose_btn).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_OK, result);
        idle();
        Product line = AppState.session.sellingData.products.get(0);
        assertEquals(2, line.getSdkProduct().getUid());
        assertEquals(0, new BigDecimal(2).compareTo(line.getQty()));
        detail.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
