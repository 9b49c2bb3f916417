package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import java.util.ArrayList;
import java.util.List;

import api.CloudApiServer;
import api.CloudStandIn;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.appointment.BakeAppointmentAddActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * A bakery appointment: its screen (started as the appointments' list would) hands its draft to
 * the main screen to pick the products (request 290); the main screen asks the cloud stand-in for
 * the bakery KDSs, takes the products in appointment mode and hands them back; the deposit goes
 * through the checkout (its intent), and once paid the appointment is saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class BakeryAppointmentTest {
    private CloudStandIn cloud;
    /**
     * Kept so that tearDown can take the main screen through the end of its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws IOException {
        // ActionGuard holds static state, so it is cleared here in case an earlier test left any.
        ActionGuard.reset();
        JsonObject store = CloudApiServer.readStore();
        // Industry mode 6 is the value setUp later waits for in AppConfig.industryMode.
        store.getAsJsonObject("configs").getAsJsonObject("1001").addProperty("industryMode", 6);
        cloud = new CloudStandIn("", store);
        // A root category (parentUid 0) with uid 10 is inserted straight into the database, so the
        // product below has an enabled category to belong to.
        ContentValues cakes = new ContentValues();
        cakes.put("uid", 10L);
        cakes.put("parentUid", 0L);
        cakes.put("name", "Cakes");
        cakes.put("enable", 1);
        DatabaseProvider.getDatabase().insert("category", null, cakes);
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        // Product uid 5 has barcode 6905 and price 20; the test scans 6905 and later expects
        // productUid 5 in the saved appointment.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(5, category, null, null, "Cake", "6905",
                BigDecimal.ONE, new BigDecimal("20"), new BigDecimal(100), null, null, "cake", BigDecimal.ZERO,
                new BigDecimal("20"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the bakery configuration comes with the cloud's answer, which lays the main screen out again
        CloudStandIn.idleUntil(() -> AppConfig.industryMode == 6);
        // One more simulated second on the main looper lets the new layout settle before the
        // activity is read.
        idle();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // The screen is ended before the static session is cleared and industryMode is put back to
        // 0, so the next test starts outside mode 6.
        controller.pause().stop().destroy();
        AppState.session.reset();
        AppConfig.industryMode = 0;
        cloud.stop();
    }

    /**
     * Advances only the main looper by one simulated second; work that waits on the cloud uses
     * CloudStandIn.idleUntil instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The appointment's screen with the products picked on the main screen, as the main screen opens it. */
    private BakeAppointmentAddActivity appointmentWithACake() {
        // An empty intent opens a new appointment; tapping add product finishes it with
        // RESULT_FIRST_USER and a result intent holding the draft.
        ActivityController<BakeAppointmentAddActivity> draftScreen = Robolectric.buildActivity(BakeAppointmentAddActivity.class, new Intent()).setup();
        BakeAppointmentAddActivity draft = draftScreen.get();
        draft.findViewById(R.id.add_product_ll).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(draft).getResultCode());
        // the draft screen finished, and goes away as Android ends it (else it would take the deposit too)
        draftScreen.pause().stop().destroy();
        // The draft is delivered by hand under request 290; the main screen reaches session mode
        // 13 only after the cloud answers, which is why this waits by polling the mode.
        main.onActivityResult(290, Activity.RESULT_FIRST_USER, shadowOf(draft).getResultIntent());
        CloudStandIn.idleUntil(() -> AppState.session.mode == 13);
        // Index 1 must hold KDS-1, so the KDS list has at least two entries.
        assertEquals("KDS-1", AppState.kdsBakeResults.get(1).getClientNo());

        // Posting the barcode as an input event adds the cake to the sale, just as a scan would.
        BusProvider.getInstance().post(new InputEvent(0, "6905"));
        idle();
        // In this mode, checkout does not take payment; it starts the appointment screen for
        // request 290 with the products under APPOINTMENT.
        main.findViewById(R.id.checkout_tv).performClick();
        ShadowActivity.IntentForResult back = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(290, back.requestCode);
        assertTrue(back.intent.hasExtra("APPOINTMENT"));
        BakeAppointmentAddActivity appointment = Robolectric.buildActivity(BakeAppointmentAddActivity.class, back.intent).setup().get();
        idle();
        ((TextView) appointment.findViewById(R.id.customer_name_et)).setText("Ann");
        ((TextView) appointment.findViewById(R.id.customer_tel_et)).setText("13800001111");
        return appointment;
    }

    /** The deposit, paid at the checkout the appointment opened, as the checkout reports it. */
    private static Intent payDeposit(BakeAppointmentAddActivity appointment) {
        // Cleared again because the draft and appointment screens have already run taps through
        // the guard in this test.
        ActionGuard.reset();
        // With name, phone and products set, ok opens the checkout instead of saving.
        appointment.findViewById(R.id.ok_ll).performClick();
        Intent checkout = shadowOf(appointment).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity", checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("receiveTheDeposit", false));
        // The default here is true, so a missing extra fails the assertion instead of passing by
        // accident.
        assertFalse(checkout.getBooleanExtra("isPickupDelivery", true));
        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethodCode(1);
        cash.setPayMethod("Cash");
        cash.setAmount(new BigDecimal("5"));
        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(cash);
        // Stands in for the checkout's report, ticket 77 paid 5 in cash; the appointment reacts to
        // this bus event.
        PrepayEvent paid = new PrepayEvent();
        paid.setTicketUid(77);
        paid.setSdkTicketPayments(payments);
        BusProvider.getInstance().post(paid);
        return checkout;
    }

    @Test
    public void theProductsPickedAreSavedAsTheAppointmentOnceTheDepositIsPaid() throws IOException {
        BakeAppointmentAddActivity appointment = appointmentWithACake();
        Intent checkout = payDeposit(appointment);
        CloudStandIn.idleUntil(appointment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(appointment).getResultCode());

        // The appointment uid comes from the checkout intent, so the record fetched is the one
        // this deposit belongs to.
        JsonObject saved = cloud.post("pos/v1/appointment/query", "{\"uid\":" + checkout.getLongExtra("appointmentUid", 0) + "}")
                .getAsJsonObject("result");
        assertEquals("Ann", saved.get("customerName").getAsString());
        assertEquals(5, saved.getAsJsonArray("items").get(0).getAsJsonObject().get("productUid").getAsLong());
        // compareTo ignores scale, so 5 and 5.00 both give 0, where equals would not.
        assertEquals(0, new BigDecimal(5).compareTo(saved.get("prepayAmount").getAsBigDecimal()));

        // RESULT_OK on request 290 puts the main screen back in mode 1 with an empty sale.
        main.onActivityResult(290, Activity.RESULT_OK, null);
        assertEquals(1, AppState.session.mode);
        assertTrue(AppState.session.sellingData.products.isEmpty());
    }

    @Test
    public void anAppointmentWithoutAPickupTimeIsNotSaved() {
        BakeAppointmentAddActivity appointment = appointmentWithACake();
        ((TextView) appointment.findViewById(R.id.customer_name_et)).setText("");
        // A blank name is refused with the customer-name toast.
        appointment.findViewById(R.id.ok_ll).performClick();
        assertEquals(appointment.getString(R.string.pls_enter_customer_name), ShadowToast.getTextOfLatestToast());

        ((TextView) appointment.findViewById(R.id.customer_name_et)).setText("Ann");
        // the day picker gives a day but no time
        ActionGuard.reset();
        appointment.findViewById(R.id.datetime_tv).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(appointment).getNextStartedActivityForResult();
        // Request 289 is the day picker; its answer comes back by hand with a day and an empty
        // startTime.
        assertEquals(289, picker.requestCode);
        shadowOf(appointment).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("defaultDate", "2026-01-02").putExtra("startTime", ""));
        // The deposit is still reported, and the missing time shows up only afterwards as a toast,
        // while the screen stays open.
        payDeposit(appointment);
        CloudStandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("no pickup time"));
        assertFalse(appointment.isFinishing());
    }
}
