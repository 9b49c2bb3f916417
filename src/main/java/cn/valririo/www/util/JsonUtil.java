package cn.valririo.www.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads one value out of a JSON text. */
public class JsonUtil {

    public static String getString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
