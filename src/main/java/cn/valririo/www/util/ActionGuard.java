package cn.valririo.www.util;

import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;
import android.graphics.Point;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.printer.config.AppConfig;
import cn.valririo.www.app.ManagerApp;

/** Guards against repeated taps, and gives the scanner's found / not-found sound. */
public class ActionGuard {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;
    private static long lastRepeatClickTime;
    /** Seconds without a touch before the self-checkout screen shows its ad (0: never). */
    public static int hysAdDelay;

    /** True for a tap that comes within half a second of the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** A scanned code matched a product: a short beep. */
    public static void onProductFound() {
        tone(ToneGenerator.TONE_PROP_BEEP);
    }

    /** A scanned code matched nothing: the error tone. */
    public static void onProductNotFound() {
        tone(ToneGenerator.TONE_PROP_NACK);
    }

    /** The lookup of a scanned code is over: the next tap or scan is taken at once. */
    public static synchronized void onLookupEnd() {
        lastClickTime = 0;
    }

    private static ToneGenerator generator;

    private static synchronized void tone(int tone) {
        try {
            if (generator == null) {
                generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            generator.startTone(tone, 150);
        } catch (RuntimeException e) {
            // no audio output on this device
        }
    }

    /** Like {@link #isFastClick()}, for taps on product items, kept apart from the buttons' taps. */
    public static synchronized boolean isRepeatClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastRepeatClickTime != 0 && now - lastRepeatClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastRepeatClickTime = now;
        return false;
    }

    /** Forgets the last taps, so the next one counts. */
    public static synchronized void reset() {
        lastClickTime = 0;
        lastRepeatClickTime = 0;
        requestSentTime = 0;
    }

    /** The till shows sales in short (AppConfig.liteMode). */
    public static boolean isLiteMode() {
        return AppConfig.liteMode;
    }

    /** Whether sounds may remind of new orders (not in quiet mode). */
    public static boolean canRemind() {
        return !AppConfig.quietMode;
    }

    /** A product came into the cart as a new line: a short tone. */
    public static void warn() {
        tone(ToneGenerator.TONE_PROP_ACK);
    }

    public static int getHysAdDelay() {
        return hysAdDelay;
    }

    public static String getDownloadDir() {
        Context context = ManagerApp.getInstance();
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
    }

    public static String getNowDateTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getVersionName() {
        Context context = ManagerApp.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage()) && !isHongKong();
    }

    public static boolean isHongKong() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && ("HK".equals(locale.getCountry()) || "TW".equals(locale.getCountry()));
    }

    public static boolean isEnglish() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** A discount percentage as it may be given: within 0 and 100 (100: no discount). */
    public static java.math.BigDecimal normalizeDiscount(java.math.BigDecimal discount) {
        if (discount.signum() < 0) {
            return java.math.BigDecimal.ZERO;
        }
        return discount.min(NumberUtil.DEFAULT_DISCOUNT);
    }

    /** Something was refused (no stock, a tag missing): an error tone. */
    public static void alert() {
        tone(ToneGenerator.TONE_PROP_NACK);
    }

    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** When a request that needs its answer first went out (0: none): taps wait a second for it, or until it is released. */
    private static long requestSentTime;
    private static final long REQUEST_BLOCK_MS = 1000;

    public static synchronized void markClick() {
        lastClickTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void markRequestSent() {
        requestSentTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void release() {
        requestSentTime = 0;
    }

    public static synchronized boolean isBlocked() {
        return requestSentTime != 0 && SystemClock.elapsedRealtime() - requestSentTime < REQUEST_BLOCK_MS;
    }

    public static synchronized boolean isAllowed() {
        return !isBlocked();
    }
}
