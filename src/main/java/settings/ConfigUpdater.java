package settings;

import log.AppLogger;

/** Writes the terminal's operation notes to the app's operation log. */
public class ConfigUpdater {

    public static void writeLog(String text) {
        AppLogger.getInstance().log(text);
    }
}
