package cn.valririo.www.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The app's shared Gson; dates as the database writes them. */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static Gson getGson() {
        return GSON;
    }

    /** The value of a key of a JSON object's text, as text ("" when absent or not JSON). */
    public static String getString(String json, String key) {
        try {
            com.google.gson.JsonElement value = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
