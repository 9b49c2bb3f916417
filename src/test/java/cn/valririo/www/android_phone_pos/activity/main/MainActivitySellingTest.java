package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * The main sales screen, started as the app starts it (ManagerApp, then MainActivity), sells the
 * products written to the database: shown by category, added by tap, scan, scale label and
 * keyword, totalled, cleared; an unknown code is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySellingTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        ContentValues food = new ContentValues(drinks);
        food.put("uid", 20L);
        food.put("name", "Food");
        DatabaseProvider.getDatabase().insert("category", null, food);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{
                product(1, "Cola", "6901", 10, "3.50"),
                product(2, "Juice", "6902", 10, "5.00"),
                product(3, "Bread", "6903", 20, "4.00"),
                product(4, "Cheese", "2012345", 20, "20.00")}, 0, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppConfig.canAddProduct = false;
        AppState.searchType = -1;
        ActionGuard.reset();
    }

    private static SdkProduct product(long uid, String name, String barcode, long categoryUid, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(categoryUid);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void scan(String code) {
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    private BigDecimal cartQty(long uid) {
        for (Product line : AppState.session.sellingData.products) {
            if (line.getSdkProduct().getUid() == uid) {
                return line.getQty();
            }
        }
        return BigDecimal.ZERO;
    }

    @Test
    public void categoriesAndTheirProductsShow() {
        ListView categories = activity.findViewById(R.id.ctg_ls);
        assertEquals(2, categories.getAdapter().getCount());
        ListAdapter products = ((ListView) activity.findViewById(R.id.product_ls)).getAdapter();
        assertEquals(2, products.getCount() - ((ListView) activity.findViewById(R.id.product_ls)).getFooterViewsCount());
    }

    @Test
    public void tappingAProductAddsItToTheCart() {
        ListView products = activity.findViewById(R.id.product_ls);
        View row = products.getAdapter().getView(0, null, products);
        row.findViewById(R.id.product_add_iv).performClick();
        idle();
        assertEquals(0, new BigDecimal("1").compareTo(cartQty(1)));
    }

    @Test
    public void scannedBarcodeAddsItsProductAndTheCartBarShowsQtyAndTotal() {
        scan("6902");
        scan("6902");
        assertEquals(0, new BigDecimal("2").compareTo(cartQty(2)));
        assertEquals(0, new BigDecimal("10.00").compareTo(AppState.session.sellingData.totalAmount));
        TextView total = activity.findViewById(R.id.qty_amount_tv);
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("10.00"));
        TextView qty = activity.findViewById(R.id.all_qty_tv);
        assertEquals(0, new BigDecimal(qty.getText().toString()).compareTo(new BigDecimal("2")));
    }

    @Test
    public void scaleLabelAddsItsProduct() {
        scan("2012345012345");
        assertTrue(cartQty(4).signum() > 0);
    }

    @Test
    public void keywordSearchAddsTheProductFound() {
        AppState.searchType = 0;
        scan("Bread");
        assertEquals(0, BigDecimal.ONE.compareTo(cartQty(3)));
    }

    @Test
    public void clearingTheCartEmptiesIt() {
        scan("6901");
        assertEquals(1, AppState.session.sellingData.products.size());
        activity.findViewById(R.id.right_tv_clear).performClick();
        idle();
        assertTrue(AppState.session.sellingData.products.isEmpty());
    }

    @Test
    public void unknownBarcodeIsReportedNotAdded() {
        AppConfig.canAddProduct = true;
        scan("0000000");
        assertTrue(AppState.session.sellingData.products.isEmpty());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WarningDialogFragment.class.getSimpleName()));
    }
}
