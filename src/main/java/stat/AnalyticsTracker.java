package stat;

import log.AppLogger;

/** Counts the steps of the checkout (the finish tapped, a sale saved) in the app's log. */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(long eventId, Object customer) {
        AppLogger.getInstance().log("event", eventId, customer != null);
    }

    public void logSuccessEvent(long eventId, Object customer) {
        AppLogger.getInstance().log("success", eventId, customer != null);
    }

    public void upload() {
    }
}
