package api;

import java.util.HashMap;
import java.util.Map;

import settings.PosSettings;

/**
 * Where the cloud API is and what every call sends: the base URL and the image address come from
 * the app's settings ("serverUrl", "imageUrlPrefix"), the common parameters name the store account
 * signed in.
 */
public final class ApiConfig {

    public static String host;
    /** Where product and appointment images are fetched: this, then the image's path. */
    public static String imageUrlPrefix;
    /** The product trace page a label's QR code opens: #{userId} and #{barcode} fill it. */
    public static String traceQrCodeUrl = "";
    public static final Map<String, Object> commonParams = new HashMap<>();

    private ApiConfig() {
    }

    /** Reads the addresses from the settings; called when the app starts. */
    public static void init() {
        host = PosSettings.getServerUrl();
        imageUrlPrefix = PosSettings.getString("imageUrlPrefix", host);
        traceQrCodeUrl = buildUrl(host, "trace?userId=#{userId}&barcode=#{barcode}");
    }

    /** The host and the path joined by one slash, whichever of them brings it. */
    public static String buildUrl(String host, String path) {
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
