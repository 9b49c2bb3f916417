package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import api.CloudStandIn;
import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.DiscardHistory;
import cn.valririo.www.vo.DiscardItem;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * A discard record of the cloud stand-in, started with the extra "DiscardHistory" as the discard
 * history list would start it: a line changed in the discard editor and saved, the record
 * revoked; a record no longer open is refused by the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscardHistoryModifyActivityTest {
    private CloudStandIn cloud;
    private SdkProduct cola;

    @Before
    public void setUp() throws IOException {
        ActionGuard.reset();
        cloud = new CloudStandIn("");
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        // Product uid 1 (Cola, 3.50) lets the lines built below carry a stored product.
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        // Read back through the DAO so each line's Product wraps the stored row.
        cola = ProductDao.getInstance().findEnabledByUid(1);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** A record the cloud holds, of one line of Cola, as the history list hands it on. */
    private DiscardHistory discardOfCola(int quantity, String more) throws IOException {
        // more is spliced in after the items array and before the closing brace, so any extra
        // fields it holds must begin with a comma.
        long id = cloud.post("pos/v1/discardInventory/add", "{\"cashierUid\":501,\"items\":[{\"productUid\":1,\"quantity\":"
                + quantity + "}]" + more + "}").get("result").getAsLong();
        DiscardHistory history = new DiscardHistory();
        history.setId(id);
        // The id, status and date are set locally, not read from the cloud; the last test
        // overrides this status to 100 on the local copy only.
        history.setStatus(1);
        history.setCreatedDateTime("2026-01-01 10:00:00");
        DiscardItem item = new DiscardItem();
        // The line id comes from the cloud, so an edit saved later addresses the stored line.
        item.setId(line(id).get("id").getAsLong());
        item.setProductUid(1);
        item.setName("Cola");
        item.setQuantity(new BigDecimal(quantity));
        item.setSellPrice(new BigDecimal("3.50"));
        item.setProduct(new Product(cola, new BigDecimal(quantity)));
        // Copied into an ArrayList because List.of is unmodifiable; the last test reads the
        // changed quantity back from this same object.
        history.setItems(new ArrayList<>(java.util.List.of(item)));
        return history;
    }

    private JsonObject record(long id) throws IOException {
        return cloud.post("pos/v1/discardInventory/queryDiscardInventoryById", "{\"discardInventoryId\":" + id + "}")
                .getAsJsonObject("result");
    }

    private JsonObject line(long id) throws IOException {
        // Each record made here has a single line, so index 0 is that line.
        return record(id).getAsJsonArray("items").get(0).getAsJsonObject();
    }

    private static DiscardHistoryModifyActivity open(DiscardHistory history) {
        DiscardHistoryModifyActivity activity = Robolectric.buildActivity(DiscardHistoryModifyActivity.class,
                new Intent().putExtra("DiscardHistory", history)).setup().get();
        // Runs queued main-looper work so the screen is ready before the test taps it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the first line and answers its discard editor with the quantity typed. */
    private static void changeFirstLine(DiscardHistoryModifyActivity activity, String qty) {
        ((LinearLayout) activity.findViewById(R.id.product_container)).getChildAt(0).performClick();
        // Tapping a line starts the discard editor for result, with request 108 and type 2.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(108, editor.requestCode);
        assertEquals(2, editor.intent.getIntExtra("type", 0));
        // The editor is built from that same intent, given the typed quantity and confirmed, and
        // its result is delivered back by hand.
        PopProductDiscardActivity pop = Robolectric.buildActivity(PopProductDiscardActivity.class, editor.intent).setup().get();
        ((TextView) pop.findViewById(R.id.qty_tv)).setText(qty);
        pop.findViewById(R.id.key_ok).performClick();
        shadowOf(activity).receiveResult(editor.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
    }

    private static void revoke(DiscardHistoryModifyActivity activity) {
        // Revoke first shows a WarningDialogFragment; idling commits it so it can be found by tag
        // before its confirm button is tapped.
        activity.findViewById(R.id.btn_revoke).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WarningDialogFragment dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void aChangedLineIsSavedToTheOpenRecord() throws IOException {
        DiscardHistory history = discardOfCola(5, "");
        DiscardHistoryModifyActivity activity = open(history);
        // The line goes from 5 to 3, which enables submit.
        changeFirstLine(activity, "3");
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());

        activity.findViewById(R.id.btn_submit).performClick();
        CloudStandIn.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, line(history.getId()).get("quantity").getAsInt());
    }

    @Test
    public void savingARecordNoLongerOpenIsRefused() throws IOException {
        DiscardHistory history = discardOfCola(5, "");
        // Cancelled on the cloud before the screen opens, so the local copy still looks editable
        // while the cloud refuses the save.
        cloud.post("pos/v1/discardInventory/cancelDiscardInventory", "{\"discardInventoryId\":" + history.getId() + "}");
        DiscardHistoryModifyActivity activity = open(history);
        changeFirstLine(activity, "3");

        activity.findViewById(R.id.btn_submit).performClick();
        CloudStandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("can no longer be changed"));
        assertFalse(activity.isFinishing());
        // Still 5, so nothing was written.
        assertEquals(5, line(history.getId()).get("quantity").getAsInt());
    }

    @Test
    public void aRevokedRecordCannotBeRevokedAgain() throws IOException {
        DiscardHistory history = discardOfCola(5, "");
        DiscardHistoryModifyActivity first = open(history);
        revoke(first);
        CloudStandIn.idleUntil(first::isFinishing);
        // A revoked record reads status 2 on the cloud.
        assertEquals(2, record(history.getId()).get("status").getAsInt());

        // Cleared so the second screen's taps start from a fresh guard state.
        ActionGuard.reset();
        DiscardHistoryModifyActivity second = open(history);
        revoke(second);
        CloudStandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("already cancelled"));
        assertFalse(second.isFinishing());
    }

    @Test
    public void anApprovedRecordShowsWhatLaterRecordsTookOff() throws IOException {
        DiscardHistory history = discardOfCola(10, "");
        // A second record points back at the first with -3 Cola.
        cloud.post("pos/v1/discardInventory/add", "{\"cashierUid\":501,\"originalDiscardInventoryId\":" + history.getId()
                + ",\"items\":[{\"productUid\":1,\"quantity\":-3}]}");
        history.setStatus(100);
        DiscardHistoryModifyActivity activity = open(history);
        // With status 100, the screen shows the original 10 less the 3 taken off later, that is 7;
        // the text check is loose, so the exact value is read from the line below.
        CloudStandIn.idleUntil(() -> ((TextView) activity.findViewById(R.id.tv_report_total)).getText().toString().contains("7"));
        assertEquals(0, new BigDecimal(7).compareTo(history.getItems().get(0).getQuantity()));
    }
}
