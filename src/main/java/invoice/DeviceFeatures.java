package invoice;

import java.util.Calendar;
import java.util.Locale;

/**
 * The Taiwan e-invoice of a ticket: its period, the numbers to book and the upload to the
 * e-invoice platform. This build is not the Taiwan version, so the checkout asks none of it;
 * asked anyway, the platform (not part of this code) is not reached.
 */
public class DeviceFeatures {

    public interface InvoiceCallback {
        void onResult(boolean success, String message);
    }

    public static boolean isTaiwanVersion() {
        return false;
    }

    /** The two-month period of today (e.g. 11312: 2024, November-December). */
    public static String getInvoicePeriod() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        return String.format(Locale.US, "%d%02d", now.get(Calendar.YEAR) - 1911, month % 2 == 0 ? month : month + 1);
    }

    public static void requestInvoiceParams(InvoiceCallback callback) {
        callback.onResult(false, "no e-invoice platform");
    }

    /** Voids the invoice (its number) on the platform. */
    public static void voidInvoice(String invoiceNo, String ticketSn, InvoiceCallback callback) {
        callback.onResult(false, "no e-invoice platform");
    }

    public static void uploadInvoice(String title, String period, String invoiceNo, String date, String randomNumber, String ticketSn, InvoiceCallback callback) {
        callback.onResult(false, "no e-invoice platform");
    }
}
