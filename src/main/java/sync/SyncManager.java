package sync;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;

/** Asks the server for the store's changes (products, messages) every minute while started. */
public class SyncManager {
    private static final long INTERVAL_MS = 60_000L;
    private static final String TAG = "SyncManager-sync";
    private static SyncManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
            ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/sync/changes"), body, Object.class, TAG));
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }
}
