package cn.valririo.www.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;

/** Asks the server every 30 seconds for new takeout orders (the answers go on the bus by tag). */
public class TakeOutPollingService {
    public static final String TAG = "TakeOutPollingService-poll";
    private static final long INTERVAL_MS = 30_000L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean started;
    private static final Runnable POLL = new Runnable() {
        @Override
        public void run() {
            Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
            ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/takeout/orders"), body, Object.class, TAG));
            HANDLER.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized void start(Context context) {
        if (!started) {
            started = true;
            HANDLER.postDelayed(POLL, INTERVAL_MS);
        }
    }
}
