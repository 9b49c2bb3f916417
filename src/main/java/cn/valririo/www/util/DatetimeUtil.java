/*
 * Parses in the device's default time zone.
 */
package cn.valririo.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date-time texts ("yyyy-MM-dd HH:mm:ss") as seconds since 1970. */
public class DatetimeUtil {

    public static long toSeconds(String datetime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
