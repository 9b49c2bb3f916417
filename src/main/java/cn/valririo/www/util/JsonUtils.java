package cn.valririo.www.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The app's shared Gson; dates as the database writes them. */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static Gson getGson() {
        return GSON;
    }
}
