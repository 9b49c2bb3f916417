package settings;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import log.AppLogger;

/** Writes the terminal's operation notes to the app's operation log; asks the server for the store's config again. */
public class ConfigUpdater {

    public static void writeLog(String text) {
        AppLogger.getInstance().log(text);
    }

    /** After a sale: the store's config (counters, options) may have changed on the server. */
    public static void update() {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/config/query"), body, Object.class, "ConfigUpdater-config"));
    }

    /** Notes a line's quantity lowered (or the line removed) in the operation log. */
    public static void recordQtyReduce(String name, java.math.BigDecimal qty, boolean delete, cn.valririo.www.mo.Product product) {
        writeLog((delete ? "Removed " : "Reduced ") + name + " by " + qty.toPlainString());
    }

    /** Notes an event of the till (its code, e.g. 3101 an appointment taken, and what it concerns) in the operation log. */
    public static void sendEvent(String code, String value) {
        writeLog("event " + code + ": " + value);
    }
}
