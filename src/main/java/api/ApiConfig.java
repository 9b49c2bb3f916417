package api;

import java.util.HashMap;
import java.util.Map;

import settings.PosSettings;

/**
 * Where the cloud API is and what every call sends: the base URL comes from the app's settings
 * ("serverUrl"), the common parameters name the store account signed in.
 */
public final class ApiConfig {

    public static String host;
    public static final Map<String, Object> commonParams = new HashMap<>();

    private ApiConfig() {
    }

    /** Reads the base URL from the settings; called when the app starts. */
    public static void init() {
        host = PosSettings.getServerUrl();
    }

    /** The host and the path joined by one slash, whichever of them brings it. */
    public static String buildUrl(String host, String path) {
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
