package mark;

/** The pick-up (mark) number of the sale being checked out, locked while its checkout runs. */
public class MarkNoManager {
    private static String markNo;
    private static boolean locked;

    public static synchronized void lock(String number) {
        markNo = number;
        locked = true;
    }

    public static synchronized boolean isLocked() {
        return locked;
    }

    public static synchronized void clear() {
        markNo = null;
        locked = false;
    }
}
