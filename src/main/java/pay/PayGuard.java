package pay;

import android.app.Activity;

/** Keeps a second payment from starting while one is under way. */
public class PayGuard {
    private static boolean locked;

    public static synchronized void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    public static synchronized void reset() {
        locked = false;
    }

    /** A payment is under way: another is refused. */
    public static synchronized boolean isPayBlocked(Activity activity) {
        return locked;
    }
}
