package invoice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import app.printer.config.AppState;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.vo.TaiwanReplyResult;
import settings.PosSettings;

/**
 * The Taiwan e-invoice of a ticket: its period, the numbers booked for it and the upload to the
 * e-invoice platform at the settings' address ("eInvoiceUrl"). A till of the Taiwan version
 * ("taiwanVersion" in the settings) issues them. The platform is asked on the caller's thread
 * (the checkout's executor), and the callback is told there.
 */
public class DeviceFeatures {

    public interface InvoiceCallback {
        void onResult(boolean success, String message);
    }

    public static boolean isTaiwanVersion() {
        return PosSettings.getBoolean("taiwanVersion", false);
    }

    /** The two-month period of today (e.g. 11312: 2024, November-December). */
    public static String getInvoicePeriod() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        return String.format(Locale.US, "%d%02d", now.get(Calendar.YEAR) - 1911, month % 2 == 0 ? month : month + 1);
    }

    /** The store's numbers of this period are at hand: booked from the platform when none of this period is left. */
    public static void requestInvoiceParams(InvoiceCallback callback) {
        TaiwanReplyResult.BookeInvNumberResult held = JsonUtils.getGson().fromJson(TwInvoiceStore.getBookedInvNumbers(), TaiwanReplyResult.BookeInvNumberResult.class);
        int next = Integer.parseInt(TwInvoiceStore.getTwInvoiceSequenceNumber());
        if (held != null && getInvoicePeriod().equals(held.period) && held.BookingDetails != null
                && held.BookingDetails.eInvNumber != null && next < held.BookingDetails.eInvNumber.size()) {
            callback.onResult(true, null);
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("sellerId", String.valueOf(AppState.loginUser.getUserId()));
        request.addProperty("period", getInvoicePeriod());
        request.addProperty("count", 50);
        try {
            JsonObject booked = post("/book", request);
            TwInvoiceStore.setBookedInvNumbers(booked.toString());
            TwInvoiceStore.setTwInvoiceSequenceNumber("0");
            callback.onResult(true, null);
        } catch (IOException e) {
            callback.onResult(false, e.getMessage());
        }
    }

    /** Voids the invoice (its number) on the platform; the callback says whether the platform did. */
    public static void voidInvoice(String invoiceNo, String ticketSn, InvoiceCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("sellerId", String.valueOf(AppState.loginUser.getUserId()));
        request.addProperty("invoiceNo", invoiceNo);
        request.addProperty("ticketSn", ticketSn);
        try {
            post("/void", request);
            callback.onResult(true, null);
        } catch (IOException e) {
            callback.onResult(false, e.getMessage());
        }
    }

    /** Uploads the invoice of the ticket; the callback says whether the platform took it. */
    public static void uploadInvoice(String title, String period, String invoiceNo, String date, String randomNumber, String ticketSn, InvoiceCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("sellerId", String.valueOf(AppState.loginUser.getUserId()));
        request.addProperty("period", period);
        request.addProperty("invoiceNo", invoiceNo);
        request.addProperty("randomNumber", randomNumber);
        request.addProperty("date", date);
        request.addProperty("buyer", title);
        request.addProperty("ticketSn", ticketSn);
        try {
            post("/upload", request);
            callback.onResult(true, null);
        } catch (IOException e) {
            callback.onResult(false, e.getMessage());
        }
    }

    /** The platform's answer's data; a refusal or no answer is an IOException with the reason. */
    private static JsonObject post(String path, JsonObject request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(PosSettings.getString("eInvoiceUrl", "") + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer;
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            answer = JsonParser.parseReader(in).getAsJsonObject();
        }
        if (answer.get("code").getAsInt() != 0) {
            throw new IOException(answer.get("message").getAsString());
        }
        return answer.getAsJsonObject("data");
    }
}
