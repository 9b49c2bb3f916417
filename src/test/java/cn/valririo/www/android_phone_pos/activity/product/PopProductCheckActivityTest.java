/*
 * Drives a stock check end to end through the real screens. The main screen starts each child
 * screen for a result; opened() checks which one it is and builds it from the same intent, and
 * answer() hands that child's result back to the main screen before the looper runs on. A category
 * and a product are stored first. The menu and the category chooser then switch the till to check
 * mode, the pop-up's typed count lands in the session and the check table, and the confirm screen
 * turns it into stock. The session, mode and tap guard are static, so tearDown puts them back for
 * later tests.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.time.Duration;

import app.dao.CheckDao;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainMenuActivity;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * The stock-check pop-up, opened by the main screen in the stock check (menu, category check): the
 * count it returns goes into the check's list and is stored, and the check's confirm makes it the
 * product's stock.
 */
@RunWith(RobolectricTestRunner.class)
public class PopProductCheckActivityTest {
    /**
     * The screen every helper reads started screens from and hands results to; the test must set
     * it before the first helper call.
     */
    private MainActivity main;
    /**
     * The last request captured by opened(); answer() replies to it, so each answer() must follow
     * the opened() of the same screen.
     */
    private ShadowActivity.IntentForResult opened;

    @After
    public void tearDown() {
        // AppState.session is static and outlives the test: mode goes back to 1, the value the
        // test itself ends on, and the counted products are dropped.
        AppState.session.mode = 1;
        AppState.session.products.clear();
        ActionGuard.reset();
    }

    /**
     * Takes the next screen the main screen started for a result and checks its class and request
     * code (7 menu, 10086 category chooser, 22 pop-up, 23 confirm here). It then builds and sets
     * up that screen from the same intent, so it sees the extras the main screen put in.
     */
    private <T extends Activity> T opened(Class<T> screen, int requestCode) {
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        assertEquals(requestCode, opened.requestCode);
        return Robolectric.buildActivity(screen, opened.intent).setup().get();
    }

    /**
     * Delivers the child's result code and intent to the main screen for the captured request,
     * then runs the main looper a second ahead so work the result posts, delayed work too, is done
     * before the next assert.
     */
    private void answer(Activity screen) {
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Clicks every row whose item equals the text, by position and with no view, then answers;
     * with no matching row nothing is clicked and the screen's unset result is still handed back.
     */
    private void pick(PlainListActivity screen, String row) {
        for (int i = 0; i < screen.listLs.getCount(); i++) {
            if (row.equals(screen.listLs.getItemAtPosition(i))) {
                screen.listLs.performItemClick(null, i, 0);
            }
        }
        answer(screen);
    }

    @Test
    public void theCountedQuantityGoesIntoTheCheckAndItsConfirmMakesItTheStock() {
        // The category goes straight into the database table, enabled and at the top level (parent
        // 0), so the chooser can list Drinks; the product below points at its uid 10.
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        // A static flag, set before the main screen is built so its value isn't one left by
        // another test.
        CheckoutState.checkingOut = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();

        // The menu's category check, then the category: the stock check of Drinks.
        main.findViewById(R.id.left_iv).performClick();
        pick(opened(MainMenuActivity.class, 7), main.getString(R.string.menu_product_check));
        pick(opened(ChooseProductCategoryActivity.class, 10086), "Drinks");
        // Choosing the category switches the session to mode 3 and titles the main screen after
        // it.
        assertEquals(3, AppState.session.mode);
        assertEquals("Drinks", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());

        // The product's picture opens the pop-up; the count typed there comes back.
        ListView products = main.findViewById(R.id.product_ls);
        // getView builds row 0 afresh; a click on its picture is what starts the pop-up, with
        // request 22.
        products.getAdapter().getView(0, null, products).findViewById(R.id.product_iv).performClick();
        PopProductCheckActivity pop = opened(PopProductCheckActivity.class, 22);
        // The key goes straight to onKeyDown, as from a hardware keypad, and the OK key then ends
        // the pop-up with RESULT_OK.
        pop.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        pop.findViewById(R.id.key_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        answer(pop);
        // The count is kept apart from the sale: the selling list stays empty while the session's
        // product holds 7, and one check row is stored for category 10 with state 2.
        assertTrue(AppState.session.sellingData.products.isEmpty());
        assertEquals(0, new BigDecimal(7).compareTo(AppState.session.products.get(0).getQty()));
        assertEquals(1, CheckDao.getInstance().count(10L, null, null, 2));

        // The tap guard is cleared so the next tap is taken as having none just before it.
        ActionGuard.reset();
        main.findViewById(R.id.right_tv).performClick();
        CheckConfirmActivity confirm = opened(CheckConfirmActivity.class, 23);
        // The confirm screen lists the one stored check row.
        assertEquals(1, confirm.listLs.getCount());
        confirm.confirmBtn.performClick();
        answer(confirm);
        // Confirming writes 7 as product 1's stock, removes the stored check rows and leaves check
        // mode, with the category bar shown again.
        assertEquals(0, new BigDecimal(7).compareTo(ProductDao.getInstance().findByUid(1).getStock()));
        assertEquals(0, CheckDao.getInstance().count(10L, null, null, 2));
        assertEquals(1, AppState.session.mode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ctg_ll).getVisibility());
        controller.pause().stop().destroy();
    }
}
