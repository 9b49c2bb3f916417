package settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppConfig;
import app.printer.config.CurrencyConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.JsonUtils;
import log.AppLogger;

/**
 * Writes the terminal's operation notes to the app's operation log; asks the server for the
 * store's config and sets AppConfig's switches (and the till's currency sign, "currencySymbol")
 * from it, keeping it in the settings ("storeConfig") for the next start.
 */
public class ConfigUpdater {
    /** The tag the config answer comes back under. */
    public static final String TAG = "ConfigUpdater-config";

    public static void writeLog(String text) {
        AppLogger.getInstance().log(text);
    }

    /** At start and after a sale: the store's config (counters, options) may have changed on the server. */
    public static void update() {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/config/query"), body, JsonObject.class, TAG));
    }

    /** When the app starts: the store's config as last answered. */
    public static void load() {
        String saved = PosSettings.getString("storeConfig", null);
        if (saved != null) {
            apply(JsonParser.parseString(saved).getAsJsonObject());
        }
    }

    /** Sets each AppConfig switch the answer names to its value, and keeps the answer; true when one (or the currency sign) changed. */
    public static boolean apply(JsonObject config) {
        PosSettings.put("storeConfig", config.toString());
        boolean changed = false;
        if (config.has("currencySymbol")) {
            String symbol = config.get("currencySymbol").getAsString();
            changed = !symbol.equals(CurrencyConfig.symbol);
            CurrencyConfig.symbol = symbol;
        }
        for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
            try {
                Field field = AppConfig.class.getField(entry.getKey());
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                Object value = JsonUtils.getGson().fromJson(entry.getValue(), field.getGenericType());
                changed |= !java.util.Objects.deepEquals(field.get(null), value);
                field.set(null, value);
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                writeLog("config " + entry.getKey() + " not applied: " + e);
            }
        }
        return changed;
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
