/*
 * Robolectric tests of the main screen's pickers: choosing among several products for one code,
 * keyword search, adding a product for an unknown code and selling a combo. setUp writes category
 * 10 and three products, two of which share code 6905, then builds MainActivity; tearDown resets
 * the AppConfig switches a test may turn on. Each picker is built from the intent the main screen
 * started, used through its views, and its result handed back with receiveResult, after which the
 * cart in AppState.session is checked. The combo test writes its promotion rows with raw SQL and
 * reloads the session's virtual categories before opening the combo page.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.PopProductAddActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkProduct;

/**
 * The main screen's product pickers: several products for one scanned code, the keyword search
 * page, a new product for an unknown code, and a combo's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPickersTest {
    /**
     * Controller of the main screen under test; tearDown uses it to pause, stop and destroy the
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // A fresh session before the activity is built, so no cart lines from an earlier test
        // reach these tests.
        AppState.session = new CheckoutState();
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        // Cola small (3.00) and Cola large (5.00) share code 6905, which makes a scan of it open
        // the chooser; Bread (4.00) has 6903.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{
                MainActivityHangTest.product(1, "Cola small", "6905", "3.00"),
                MainActivityHangTest.product(2, "Cola large", "6905", "5.00"),
                MainActivityHangTest.product(3, "Bread", "6903", "4.00")}, 0, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // canAddProduct and mainProductShowType are static and set by some tests, so they are put
        // back to false and 0 after each test.
        AppConfig.canAddProduct = false;
        AppConfig.mainProductShowType = 0;
        AppState.session = new CheckoutState();
        ActionGuard.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void scan(String code) {
        BusProvider.getInstance().post(new InputEvent(0, code));
        idle();
    }

    private Product onlyLine() {
        // Fails unless the cart has exactly one line, then returns that line.
        assertEquals(1, AppState.session.sellingData.products.size());
        return AppState.session.sellingData.products.get(0);
    }

    @Test
    public void ofTwoProductsForOneCodeThePickedOneIsSold() {
        scan("6905");
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // A code with two products opens PopProductSelectActivity for a result with request code
        // 8.
        assertEquals(8, opened.requestCode);
        PopProductSelectActivity pop = Robolectric.buildActivity(PopProductSelectActivity.class, opened.intent).setup().get();
        RecyclerView matches = pop.findViewById(R.id.tag_rcv);
        // A RecyclerView creates its view holders only once measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        matches.measure(0, 0);
        matches.layout(0, 0, 480, 800);
        assertEquals(2, matches.getAdapter().getItemCount());
        // The item at position 1 is expected to be Cola large, the product checked in the cart.
        matches.findViewHolderForAdapterPosition(1).itemView.performClick();
        pop.findViewById(R.id.choose_btn).performClick();

        shadowOf(activity).receiveResult(opened.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        idle();
        assertEquals("Cola large", onlyLine().getSdkProduct().getName());
    }

    @Test
    public void theProductFoundByKeywordIsSold() {
        activity.findViewById(R.id.search_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, opened.intent).setup().get();
        ((EditText) search.findViewById(R.id.keyword_et)).setText("brea");
        search.findViewById(R.id.search_btn).performClick();
        ListView found = search.findViewById(R.id.product_ls);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);

        shadowOf(activity).receiveResult(opened.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals("Bread", onlyLine().getSdkProduct().getName());
    }

    @Test
    public void anUnknownCodeBecomesANewProductSoldAtItsTypedPrice() {
        AppConfig.canAddProduct = true;
        // Gives the cashier this single auth uid, under which the confirm leads straight to the
        // add page rather than to an auth dialog.
        AppState.cashierData.getLoginCashier().setSdkCashierAuths(Arrays.asList(1393235727077015344L));
        scan("7700001");
        WarningDialogFragment dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        // Confirming the unknown-code warning opens PopProductAddActivity for a result.
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
        idle();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        PopProductAddActivity add = Robolectric.buildActivity(PopProductAddActivity.class, opened.intent).setup().get();
        ((EditText) add.findViewById(R.id.name_et)).setText("Lemonade");
        ((EditText) add.findViewById(R.id.price_et)).setText("2.50");
        add.findViewById(R.id.ok_btn).performClick();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();

        assertEquals("Lemonade", onlyLine().getSdkProduct().getName());
        // One line at its typed price gives a total of 2.50.
        assertEquals(0, new BigDecimal("2.50").compareTo(AppState.session.sellingData.totalAmount));
        // The next scan of the code finds it in the catalogue.
        scan("7700001");
        // The second scan raising the quantity to 2 shows the new product was saved with the
        // scanned code.
        assertEquals(0, new BigDecimal("2").compareTo(onlyLine().getQty()));
    }

    @Test
    public void onALockedKioskAnUnknownCodeAsksForTheAddProductPermissionFirst() {
        AppConfig.canAddProduct = true;
        AppState.cashierData.getLoginCashier().setSdkCashierAuths(Collections.emptyList());
        // Show type 4 is taken up by the pause and resume; with no auths, an unknown code then
        // brings the auth dialog at once, without any page opened for a result.
        AppConfig.mainProductShowType = 4;
        controller.pause().resume();
        scan("7700002");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment"));
    }

    @Test
    public void theEnabledCombosChosenLinesComeAtTheComboPrice() {
        // Group 81 is enabled at price 6.00; group 82 is disabled, so it must not be loaded.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO promotioncombogroup (uid, promotionRuleUid, comboName, comboPrice, enable) VALUES (81, 9, 'Breakfast', 6.00, 1), (82, 9, 'Old', 1.00, 0)");
        // Group 81 holds one Cola small (3.00) and one Bread (4.00), 7.00 when sold apart.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO promotioncombo (uid, promotionComboGroupUid, productUid, quantity) VALUES (1, 81, 1, 1), (2, 81, 3, 1)");
        // The virtual categories are reloaded by hand because the rows were written after the
        // screen was built; this also fills comboGroups with the enabled group only.
        AppState.session.virtualCategoryItems = AppState.session.loadVirtualCategoryItems(true, 0L, null);
        assertEquals(1, AppState.session.comboGroups.size());

        activity.onComboItemClick(0);
        // The combo page is started without a request code, so it is taken with
        // getNextStartedActivity.
        PopComboProductActivity combo = Robolectric.buildActivity(PopComboProductActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) combo.findViewById(R.id.line_ls)).getAdapter().getCount());
        combo.findViewById(R.id.ok_btn).performClick();
        idle();

        assertEquals(2, AppState.session.sellingData.products.size());
        // The two lines together cost the combo price of 6.00 instead of 7.00.
        assertEquals(0, new BigDecimal("6.00").compareTo(AppState.session.sellingData.totalAmount));
        // The chosen group is cleared once its lines are in the cart, while the group keeps its
        // promotion rule.
        assertNull(AppState.session.sellingData.selectedComboGroup);
        assertNotNull(AppState.session.comboGroups.get(0).getSdkPromotionRule());
    }
}
