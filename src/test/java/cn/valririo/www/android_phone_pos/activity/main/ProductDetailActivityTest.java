/*
 * Runs the main screen and the product detail screen together under Robolectric, with products and
 * rows written straight into the app database. The first test taps a list row's image, builds the
 * detail screen from the intent the main screen recorded, steps the quantity, and hands the detail
 * screen's result back to the main screen by hand before reading the sale in AppState.session. The
 * second points ApiConfig.imageUrlPrefix at a local CloudApiServer and follows the detail screen's
 * first picture into PicturePreviewActivity, waiting until the picture has loaded. Between taps,
 * idle() runs the main looper's posted work.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Collections;

import api.ApiConfig;
import api.CloudApiServer;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.android_phone_pos.activity.appointment.PicturePreviewActivity;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

/**
 * A tap on a product's image on the main screen opens its detail page, at the product's sell step
 * (its common attribute); its quantity is stepped up there and "choose" puts the line, at that
 * quantity, into the sale. The product's pictures come from the image host (the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @After
    public void tearDown() {
        // ActionGuard is static, so it is reset after each test; otherwise state left by one
        // test's taps would reach the next test in the same process.
        ActionGuard.reset();
    }

    private static void idle() {
        // idleFor advances the paused main looper's clock by one second and runs every task due in
        // that window, so work posted with a short delay runs as well as work posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void detailPageAddsTheProductToTheSaleByItsSellStep() {
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        // The category row gets uid 10, the same uid the product's SdkCategory carries below, so
        // the product has a category in the database.
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        // Product uid 2, named Juice, with sell price 5.00; its category is linked only by uid 10.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(2, category, null, null, "Juice", "6902",
                BigDecimal.ONE, new BigDecimal("5.00"), new BigDecimal(100), null, null, "juice", BigDecimal.ZERO,
                new BigDecimal("5.00"), null, 0, null, null, null, null, 1, 1, 0, null, 1,
                "2026-01-01 10:00:00", "2026-01-01 10:00:00")}, 0, true);
        ContentValues step = new ContentValues();
        step.put("userId", 1);
        step.put("productUid", 2L);
        step.put("stepSellQuantity", "0.5");
        // The product's common-attribute row for user 1 gives a sell step of 0.5, which the detail
        // page both starts with and adds on each plus tap.
        DatabaseProvider.getDatabase().insert("productcommonattribute", null, step);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView products = main.get().findViewById(R.id.product_ls);
        // getView(0, null, products) builds a fresh view for row 0 from the adapter, and clicking
        // its image runs the row's own listener even though the view is not attached to the list.
        products.getAdapter().getView(0, null, products).findViewById(R.id.product_iv).performClick();
        idle();

        // Robolectric only records the started activity, so the detail screen is built from this
        // recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull(opened);
        assertEquals(ProductDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class, opened.intent).setup();
        ProductDetailActivity page = detail.get();
        assertEquals("Juice", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        // The quantity starts at the step 0.5, shown with two decimals.
        assertEquals("0.50", ((TextView) page.findViewById(R.id.qty_et)).getText().toString());
        // One plus tap adds one step: 0.50 + 0.50 = 1.
        page.findViewById(R.id.add_iv).performClick();
        idle();
        page.findViewById(R.id.choose_btn).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        // The detail screen's result reaches the main screen's onActivityResult only through
        // receiveResult, since Robolectric does not link the two activities.
        shadowOf(main.get()).receiveResult(opened.intent, Activity.RESULT_OK, result);
        idle();
        Product line = AppState.session.sellingData.products.get(0);
        assertEquals(2, line.getSdkProduct().getUid());
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 1.00 and 1 would not be equal.
        assertEquals(0, BigDecimal.ONE.compareTo(line.getQty()));
        detail.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void theProductsPictureShowsFullSizeFromTheImageHost() throws Exception {
        // The server is stopped in the finally block, so a failing assertion still shuts it down.
        CloudApiServer server = CloudApiServer.start(0);
        try {
            // Picture addresses now lead to this server's images/ folder, where the picture's path
            // below is looked up.
            ApiConfig.imageUrlPrefix = server.baseUrl() + "images/";
            SdkCategory category = new SdkCategory();
            category.setUid(0);
            SdkProductImage picture = new SdkProductImage();
            picture.setPath("products/9002.png");
            ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(9002, category,
                    null, Collections.singletonList(picture), "Mineral water", "6909", BigDecimal.ONE, new BigDecimal("1.00"),
                    BigDecimal.TEN, null, null, "mineral water", BigDecimal.ZERO, new BigDecimal("1.00"), null, 0, null, null,
                    null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00")}, 0, true);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            ListView products = main.get().findViewById(R.id.product_ls);
            products.getAdapter().getView(0, null, products).findViewById(R.id.product_iv).performClick();
            idle();
            ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class,
                    shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
            idle();
            // ViewPager2 keeps its pages in an inner RecyclerView, its child 0; that
            // RecyclerView's child 0 is the first page.
            RecyclerView pages = (RecyclerView) ((ViewPager2) page.findViewById(R.id.vp)).getChildAt(0);
            pages.getChildAt(0).performClick();

            // The preview is started with a plain startActivity, so it is read with
            // getNextStartedActivity rather than the for-result variant.
            PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            ImageView shown = (ImageView) ((RecyclerView) ((ViewPager2) preview.findViewById(R.id.vp)).getChildAt(0))
                    .getChildAt(0).findViewById(R.id.iv);
            // The picture arrives asynchronously, so the loop keeps running the main looper and
            // sleeping 20 ms until a BitmapDrawable is shown or 10 seconds have passed.
            long end = System.currentTimeMillis() + 10000;
            while (!(shown.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            assertTrue(shown.getDrawable() instanceof BitmapDrawable);
            // A width of 16 shows that the bitmap is the server's picture at its own size, not a
            // scaled thumbnail.
            assertEquals(16, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
            main.pause().stop().destroy();
        } finally {
            // Stopping the server in finally also covers the case where the screens fail to build.
            server.stop();
        }
    }
}
