/*
 * Tests MainActivity's discard mode with one product, Cola, uid 1, stock 100, while a CloudStandIn
 * serves the cloud calls. setUp starts the screen, waits for the store config, then feeds
 * onActivityResult the menu request code 7 with menu 11; the first test shows this sets mode 7.
 * discardByScan scans a barcode, answers the discard editor with a typed quantity and hands its
 * line back. The tests then confirm, delete or zero that line.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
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

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;

import api.CloudStandIn;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;

/**
 * The discard mode, entered as the main menu's answer 11 enters it: lines through the discard
 * editor (request 108), the discard sent to the cloud stand-in on confirm, and the mode left.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDiscardModeTest {
    private CloudStandIn cloud;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        ActionGuard.reset();
        cloud = new CloudStandIn("");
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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the store's config answer lays the main screen out again when it changes a switch or the currency sign
        CloudStandIn.idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
        activity = controller.get();
        idle();
        // Calls onActivityResult directly, as the menu's answer would arrive, without opening the
        // menu screen.
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 11));
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppState.session.products.clear();
        cloud.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The scanned product's editor, answered with the quantity typed, its line handed back. */
    private void discardByScan(String barcode, String qty) {
        // The bus carries the barcode as a scanner would, and the scan must open the editor under
        // request code 108.
        BusProvider.getInstance().post(new InputEvent(0, barcode));
        idle();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(108, editor.requestCode);
        PopProductDiscardActivity pop = Robolectric.buildActivity(PopProductDiscardActivity.class, editor.intent).setup().get();
        ((TextView) pop.findViewById(R.id.qty_tv)).setText(qty);
        pop.findViewById(R.id.key_ok).performClick();
        shadowOf(activity).receiveResult(editor.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        idle();
    }

    @Test
    public void aDiscardedLineGoesToTheCloudOnConfirmAndTheModeEnds() {
        // 7 is the mode that the menu answer 11 in setUp set.
        assertEquals(7, AppState.session.mode);
        discardByScan("6901", "3");
        assertEquals(1, AppState.session.products.size());
        assertEquals(0, new BigDecimal(3).compareTo(AppState.session.products.get(0).getQty()));

        // Tapping the cart sends the discard. The wait ends when the mode returns to 1, by which
        // time the checked_commit toast has been shown and the lines are gone.
        activity.findViewById(R.id.car_ll).performClick();
        CloudStandIn.idleUntil(() -> AppState.session.mode == 1);
        assertTrue(ShadowToast.showedToast(ManagerApp.getInstance().getString(R.string.checked_commit)));
        assertTrue(AppState.session.products.isEmpty());
    }

    @Test
    public void aLongPressedLineIsDeletedOnceConfirmed() {
        discardByScan("6901", "2");
        ListView products = activity.findViewById(R.id.product_ls);
        // Calls the long-press listener directly for position 0. The warning dialog, found by tag,
        // is then confirmed to delete the line.
        products.getOnItemLongClickListener().onItemLongClick(products, null, 0, 1L);
        idle();
        WarningDialogFragment dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(AppState.session.products.isEmpty());
    }

    @Test
    public void aZeroQuantityTakesTheLineOffAndNothingIsSent() {
        // A second scan of the same product with 0 removes the existing line instead of adding
        // one. The cart tap then has nothing to send: the mode stays 7 and discard_nothing is
        // shown.
        discardByScan("6901", "2");
        discardByScan("6901", "0");
        assertTrue(AppState.session.products.isEmpty());

        activity.findViewById(R.id.car_ll).performClick();
        idle();
        assertEquals(7, AppState.session.mode);
        assertEquals(ManagerApp.getInstance().getString(R.string.discard_nothing), ShadowToast.getTextOfLatestToast());
    }
}
