package view;

import android.view.MotionEvent;

/** Remembers when the screen was last touched (the idle timers read it). */
public class TouchEventMonitor {

    private static final TouchEventMonitor INSTANCE = new TouchEventMonitor();
    private long lastTouchTime;

    public static TouchEventMonitor getInstance() {
        return INSTANCE;
    }

    public void onTouchEvent(MotionEvent event) {
        lastTouchTime = System.currentTimeMillis();
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }
}
