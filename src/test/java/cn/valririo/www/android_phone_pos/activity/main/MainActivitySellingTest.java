/*
 * Robolectric tests of the main sales screen selling products written straight to the database.
 * setUp writes two categories, Drinks (10) and Food (20), and four products, two in each, then
 * builds MainActivity. Products enter the cart as real input does: scanned codes posted on the
 * event bus, key events from a scanner, or taps on list rows, and the tests check the cart in
 * AppState.session, the cart bar's texts and the pages or dialogs the screen starts. tearDown puts
 * back the static switches and PosSettings values that tests change.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import checkout.CheckoutState;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;

/**
 * The main sales screen, started as the app starts it (ManagerApp, then MainActivity), sells the
 * products written to the database: shown by category (products of no category under their own
 * entry), added by tap, scan (also from a scanner typing keys), scale label and keyword, totalled,
 * cleared, checked out from the cart bar; an unknown code is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySellingTest {
    /**
     * Controller of the main screen under test; the no-category test rebuilds it.
     */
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
        // Food copies the Drinks values, parentUid and enable included, and changes only uid and
        // name.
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
        // detailMode, checkingOut and canAddProduct persist across tests, so they are reset here.
        AppConfig.canAddProduct = false;
        PosSettings.put("detailMode", "false");
        CheckoutState.checkingOut = false;
        ActionGuard.reset();
    }

    /**
     * Like the product builder of MainActivityHangTest, but with the category uid passed in; uid 0
     * makes a product of no category.
     */
    private static SdkProduct product(long uid, String name, String barcode, long categoryUid, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(categoryUid);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void idle() {
        // Runs the main looper over one second of fake time, so delayed tasks also run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void scan(String code) {
        // Posts the code on the event bus as scanner input does, then idles so the screen handles
        // it.
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    private BigDecimal cartQty(long uid) {
        // A product that is not in the cart counts as zero.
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
        // Two categories, and the product list holds two products whichever category is shown
        // first; footer views are left out of the count.
        assertEquals(2, categories.getAdapter().getCount());
        ListAdapter products = ((ListView) activity.findViewById(R.id.product_ls)).getAdapter();
        assertEquals(2, products.getCount() - ((ListView) activity.findViewById(R.id.product_ls)).getFooterViewsCount());
    }

    /** The store's new configuration lays the main screen out again (recreate) in the middle of a sale. */
    @Test
    public void theSaleStaysWhenTheScreenIsLaidOutAgain() {
        scan("6901");
        // recreate destroys and rebuilds the activity; the cart line must still be there
        // afterwards.
        controller.recreate();
        idle();
        assertEquals(0, BigDecimal.ONE.compareTo(cartQty(1)));
    }

    @Test
    public void tappingAProductAddsItToTheCart() {
        ListView products = activity.findViewById(R.id.product_ls);
        // The row is built straight from the adapter, since the list is not laid out in the test;
        // row 0 is expected to be Cola.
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
        // Two Juices at 5.00 make 10.00.
        assertEquals(0, new BigDecimal("10.00").compareTo(AppState.session.sellingData.totalAmount));
        TextView total = activity.findViewById(R.id.qty_amount_tv);
        // endsWith leaves room for anything shown before the amount, such as a currency sign.
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("10.00"));
        TextView qty = activity.findViewById(R.id.all_qty_tv);
        // Parsing the text as a number lets both "2" and "2.00" pass.
        assertEquals(0, new BigDecimal(qty.getText().toString()).compareTo(new BigDecimal("2")));
    }

    @Test
    public void scaleLabelAddsItsProductWithTheLabelsWeightAndAmount() {
        scan("2012345012345");
        Product line = AppState.session.sellingData.products.get(0);
        // The label starts with Cheese's code 2012345, so its line is product 4.
        assertEquals(4, line.getSdkProduct().getUid());
        // The label's amount, 123.4 at 20.00 a unit: 6.17 units.
        assertEquals(0, new BigDecimal("6.17").compareTo(line.getQty()));
        // 123.40 at 20.00 a unit is 123.40 / 20.00 = 6.17 units.
        assertEquals(0, new BigDecimal("123.40").compareTo(line.getAmount()));
        TextView total = activity.findViewById(R.id.qty_amount_tv);
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("123.40"));
    }

    @Test
    public void keywordSearchOfTheTillsSettingAddsTheProductFound() {
        scan("Bread");
        assertEquals(0, BigDecimal.ONE.compareTo(cartQty(3)));
    }

    @Test
    public void scannerKeysAddTheProductWithoutPressingTheFocusedMenuButton() {
        View menu = activity.findViewById(R.id.left_iv);
        // Focus is put on the menu button so the test can show that the scanner's ENTER does not
        // press it.
        assertTrue(menu.requestFocus());
        for (int i = 0; i < 2; i++) {
            // Typing 6, 9, 0, 2 then ENTER, twice over, must add Juice (6902) twice, without the
            // selling warning toast.
            for (int key : new int[]{KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER}) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            idle();
        }
        assertEquals(0, new BigDecimal("2").compareTo(cartQty(2)));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.selling_warning)));
    }

    @Test
    public void theCartBarOpensTheCheckoutOfAFullCart() {
        activity.findViewById(R.id.car_ll).performClick();
        // An empty cart only shows the car_empty toast; after one scan the same click opens
        // CheckoutNewActivity with request code 15.
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.car_empty)));
        scan("6901");
        activity.findViewById(R.id.car_ll).performClick();
        idle();
        ShadowActivity.IntentForResult checkout = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(15, checkout.requestCode);
        assertTrue(checkout.intent.getComponent().getClassName().endsWith("CheckoutNewActivity"));
    }

    @Test
    public void inDetailModeATappedProductOpensItsDetailPage() {
        // The setting is changed after the screen is built and still takes effect on the next tap.
        PosSettings.put("detailMode", "true");
        ListView products = activity.findViewById(R.id.product_ls);
        products.getAdapter().getView(0, null, products).findViewById(R.id.product_add_iv).performClick();
        idle();
        // In detail mode the tap adds nothing to the cart and starts ProductDetailActivity
        // instead.
        assertTrue(AppState.session.sellingData.products.isEmpty());
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProductDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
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
    public void unknownBarcodeIsReportedNotAddedAndAddingItAsksForThePermission() {
        AppConfig.canAddProduct = true;
        // The unknown code adds no line, shows the warning dialog, and confirming it brings the
        // auth dialog for the cashier set up by the app.
        scan("0000000");
        assertTrue(AppState.session.sellingData.products.isEmpty());
        WarningDialogFragment warning = (WarningDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WarningDialogFragment.class.getSimpleName());
        assertNotNull(warning);
        warning.getDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment") instanceof AuthDialogFragment);
    }

    @Test
    public void productsOfNoCategoryAreListedUnderTheirOwnEntry() {
        // Gift bag is written after the screen is built, so the screen is destroyed and built
        // again to read the categories anew.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(5, "Gift bag", "6905", 0, "1.00")}, 0, true);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        ListView categories = activity.findViewById(R.id.ctg_ls);
        assertEquals(3, categories.getAdapter().getCount());
        // The entry at position 2, the third, holds the products of no category; it must list only
        // Gift bag, uid 5, read from the cursor row.
        categories.performItemClick(null, 2, 0);
        idle();
        ListView products = activity.findViewById(R.id.product_ls);
        assertEquals(1, products.getAdapter().getCount() - products.getFooterViewsCount());
        assertEquals(5, ((Cursor) products.getAdapter().getItem(0)).getLong(((Cursor) products.getAdapter().getItem(0)).getColumnIndex("uid")));
    }
}
