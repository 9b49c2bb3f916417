/*
 * Holds the process-wide state: the application instance, a lazily built Volley request queue and
 * image loader, a main-thread handler and the activity currently on top. onCreate resets the
 * shared queue and loader, then loads settings and starts the app's other parts in a fixed order.
 * Finally it registers the tracker that keeps topActivity current. showToast lets any thread show
 * a message, because calls from other threads are re-posted to the main thread.
 */
package cn.valririo.www.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import api.ApiConfig;
import app.dao.DatabaseProvider;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import cn.valririo.www.otto.BusProvider;
import settings.ConfigUpdater;
import settings.PosSettings;
import sync.SyncManager;

/**
 * The Application: the one shared context, the Volley request queue that every cloud request
 * goes on, the main-thread handler and the activity now on top.
 */
public class ManagerApp extends Application {

    /**
     * Set in onCreate; null before that.
     */
    public static ManagerApp instance;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private Handler mainHandler;
    public Activity topActivity;
    /** The voice announcement playing. */
    public static final SoundManager soundManager = new SoundManager();
    /** The pay equipment attached to the till. */
    public static final cn.valririo.www.hardware.payment_equipment.EquipmentManager equipmentManager = new cn.valririo.www.hardware.payment_equipment.EquipmentManager();

    public static ManagerApp getInstance() {
        return instance;
    }

    public static ManagerApp getContext() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls build only one queue. It must not run before
     * onCreate has set instance, because the cache directory comes from it.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The disk cache lives in a "volley" folder under the app's cache dir. The queue is
            // started once when it is built.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(instance.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /** Loads images over the request queue, keeping recent ones in memory. */
    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // sizeOf is not overridden, so the cache counts entries: it holds 40 bitmaps, and a
            // 41st evicts the least recently used one.
            LruCache<String, Bitmap> cache = new LruCache<>(40);
            // The loader shares the single request queue, so image loads go through the same queue
            // as other requests.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Clears any queue and loader left in the static fields, so they are rebuilt against this
        // instance on first use.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        imageLoader = null;
        mainHandler = new Handler(Looper.getMainLooper());
        // Settings must be loaded before getInt reads searchType from them.
        PosSettings.load(this);
        AppState.searchType = PosSettings.getInt("searchType", -1);
        ApiConfig.init();
        DatabaseProvider.open(this);
        SyncManager.reset();
        BusProvider.reset();
        SignIn.signIn();
        ConfigUpdater.load();
        registerActivityLifecycleCallbacks(new TopActivityTracker());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void showToast(String msg) {
        // On the main thread the toast shows at once. From any other thread it is posted to
        // mainHandler, which calls showToast again on the main thread, where this check passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> showToast(msg));
        }
    }

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    /** Keeps {@link #topActivity} on the activity last created or resumed. */
    private class TopActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * topActivity follows each activity as it is created or resumed. On destroy it is cleared
         * only if the destroyed activity is the one held.
         */
        @Override public void onActivityResumed(Activity activity) { topActivity = activity; }
        @Override public void onActivityDestroyed(Activity activity) {
            if (topActivity == activity) topActivity = null;
        }
        @Override public void onActivityCreated(Activity activity, Bundle state) { topActivity = activity; }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    }

    /** Signs the cashier out (as when the store's session ended). */
    public void logout() {
        session.SessionUtil.logout(false);
    }
}
