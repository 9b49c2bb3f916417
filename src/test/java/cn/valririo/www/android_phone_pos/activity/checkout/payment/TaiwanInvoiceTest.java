/*
 * Checks the Taiwan e-invoice of a cash sale finished on the checkout, against a local
 * EInvoicePlatform whose address is written into the till's settings. sale opens a checkout with
 * the invoice settings on and pays it in cash. Each test then finishes the sale and compares three
 * places: what the platform received, the invoice fields stored in the ticket's ticketext row, and
 * the sequence number kept by TwInvoiceStore. One test points the till at a port where nothing
 * listens, to see the sale held back.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import static cn.valririo.www.android_phone_pos.activity.checkout.payment.CheckoutRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import app.dao.DatabaseProvider;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import invoice.EInvoicePlatform;
import invoice.TwInvoiceStore;

/** The Taiwan e-invoice of a sale finished on the checkout: numbers booked from the e-invoice platform, the invoice uploaded with the ticket. */
@RunWith(RobolectricTestRunner.class)
public class TaiwanInvoiceTest {
    /**
     * Both fields are set in every sale call, so tearDown can always close and stop them.
     */
    private CheckoutRun run;
    private EInvoicePlatform platform;

    @After
    public void tearDown() {
        run.close();
        platform.stop();
        // Static flag, cleared so that it does not carry into other tests.
        AppState.eInvoiceEnabled = false;
    }

    private CheckoutNewActivity sale() throws IOException {
        // Null selects the running platform's own URL.
        return sale(null);
    }

    /** A sale paid in cash on a till whose platform address is the one given (null: the platform's). */
    private CheckoutNewActivity sale(String platformUrl) throws IOException {
        // The platform is started even when another address is passed, so that tearDown always has
        // one to stop.
        platform = EInvoicePlatform.start(0);
        // Settings turn on the Taiwan version and the e-invoice, and give the platform address.
        // The pay methods add only an online method with code 11; the sale is paid in cash.
        run = new CheckoutRun(CheckoutRun.store(), "taiwanVersion=true\neInvoice=true\neInvoiceUrl=" + (platformUrl == null ? platform.url() : platformUrl) + "\n",
                CheckoutRun.payMethod(11, "WeChat", true));
        run.scan("6901");
        CheckoutNewActivity checkout = run.openCheckout();
        // Pays the scanned 6901 line in full: 3.50.
        run.payCash(checkout, "3.50");
        return checkout;
    }

    /**
     * Reads the ticketext row added last. Each call queries the database again, so two calls in a
     * row see the same row.
     */
    private static JsonObject invoiceOfTicket() {
        try (Cursor ext = DatabaseProvider.getDatabase().rawQuery("SELECT extInfo FROM ticketext", null)) {
            // Fails the test when no ticketext row exists, rather than returning nothing.
            assertTrue(ext.moveToLast());
            // extInfo holds a JSON object whose fields carry the ticket's invoice data.
            return JsonParser.parseString(ext.getString(0)).getAsJsonObject();
        }
    }

    @Test
    public void theFirstSaleBooksTheNumbersAndTheNextTakesTheNextOneWithItsBuyer() throws IOException {
        CheckoutNewActivity checkout = sale();
        CheckoutRun.tapFinish(checkout);
        idleUntil(checkout::isFinishing);
        List<JsonObject> invoices = platform.uploadedInvoices();
        // One finished sale gives exactly one upload.
        assertEquals(1, invoices.size());
        String first = invoices.get(0).get("invoiceNo").getAsString();
        // The number the platform got is the one stored on the ticket.
        assertEquals(first, invoiceOfTicket().get("twInvoiceNo").getAsString());
        assertEquals(1, invoiceOfTicket().get("isTwInvoiceUploadSuccess").getAsInt());
        // The first sale leaves the sequence at "1".
        assertEquals("1", TwInvoiceStore.getTwInvoiceSequenceNumber());

        // Returns to the main screen so that a second sale can be scanned and checked out.
        run.backToMain();
        run.scan("6902");
        CheckoutNewActivity next = run.openCheckout();
        run.payCash(next, "5.00");
        CheckoutRun.tapFinish(next);
        // Finishing this second sale opens an AlertDialog that asks for the buyer.
        AlertDialog buyer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText takes the 8-digit buyer.
        firstEditText(buyer.getWindow().getDecorView()).setText("12345678");
        buyer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(next::isFinishing);
        invoices = platform.uploadedInvoices();
        assertEquals(2, invoices.size());
        assertEquals("12345678", invoices.get(1).get("buyer").getAsString());
        // The second invoice gets a number different from the first.
        assertFalse(first.equals(invoices.get(1).get("invoiceNo").getAsString()));
        // The sequence has moved from "1" to "2".
        assertEquals("2", TwInvoiceStore.getTwInvoiceSequenceNumber());
    }

    @Test
    public void withoutThePlatformNoNumberIsBookedAndTheSaleWaits() throws IOException {
        int closed;
        // Opens a server socket on a free port only to learn the port number. try-with-resources
        // closes it again, so nothing listens there and connecting is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The running platform is never contacted, because the till's settings name the closed
        // port instead.
        CheckoutNewActivity checkout = sale("http://127.0.0.1:" + closed);
        CheckoutRun.tapFinish(checkout);
        // Waits for the connection error to reach the cashier as a toast.
        idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertFalse(checkout.isFinishing());
        // No ticket is stored while the invoice number is missing.
        assertEquals(0, CheckoutRun.tickets());
    }

    /**
     * Depth-first search in child order that returns the first EditText found, starting with the
     * view itself. Returns null when the tree has none; the caller then fails with a
     * NullPointerException at setText.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
