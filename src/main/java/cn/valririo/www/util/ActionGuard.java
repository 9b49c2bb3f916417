package cn.valririo.www.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

/** Guards against repeated taps, and gives the scanner's found / not-found sound. */
public class ActionGuard {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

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

    private static void tone(int tone) {
        try {
            ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            generator.startTone(tone, 150);
        } catch (RuntimeException e) {
            // no audio output on this device
        }
    }
}
