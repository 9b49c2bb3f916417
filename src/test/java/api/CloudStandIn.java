package api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.app.ManagerApp;
import settings.PosSettings;

/** Tests' cloud: the stand-in started on a free port, the app's settings pointed at it, the store signed in. */
public final class CloudStandIn {
    public final CloudApiServer server;

    public CloudStandIn(String moreSettings) throws IOException {
        this(moreSettings, CloudApiServer.readStore());
    }

    /** The stand-in holding the given store (readStore() changed: another configuration...). */
    public CloudStandIn(String moreSettings, JsonObject store) throws IOException {
        server = CloudApiServer.start(0, store);
        File settings = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(settings)) {
            out.write("serverUrl=" + server.baseUrl() + "\naccount=s1\npassword=p\nuserId=1001\ncompany=Demo Store\n"
                    + "cashierUid=501\ncashierJobNumber=1001\n" + moreSettings);
        }
        System.setProperty("pos.settings", settings.getPath());
        PosSettings.load(ManagerApp.getInstance());
        ApiConfig.init();
        SignIn.signIn();
    }

    public void stop() {
        System.clearProperty("pos.settings");
        server.stop();
    }

    /** What the cloud answers to a body posted at path, as another client would ask it. */
    public JsonObject post(String path, String body) throws IOException {
        return post(server, path, body);
    }

    /** What that cloud answers to a body posted at path. */
    public static JsonObject post(CloudApiServer server, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The cashiers of the shipped settings (pos.properties): the one on duty and the store's supervisor. */
    public static String shippedCashiers() throws IOException {
        StringBuilder lines = new StringBuilder();
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("pos.properties"))) {
            if (line.matches("(cashier|supervisor|storeCashiers).*")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    /** Answers the authorisation pop-up the screen shows (once it shows) with that job number and password. */
    public static void authorise(androidx.fragment.app.FragmentActivity screen, String jobNumber, String password) {
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment") != null);
        androidx.fragment.app.DialogFragment auth = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment");
        android.app.Dialog dialog = auth.getDialog();
        ((android.widget.TextView) dialog.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.job_number_et)).setText(jobNumber);
        ((android.widget.TextView) dialog.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.password_et)).setText(password);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (the cloud's answers arrive on it), at most 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }
}
