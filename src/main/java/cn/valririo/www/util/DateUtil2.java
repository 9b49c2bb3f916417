package cn.valririo.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the database stores them: "yyyy-MM-dd HH:mm:ss" text, which sorts in time order. */
public class DateUtil2 {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String formatDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    public static String getCurrentDateTime() {
        return formatDateTime(new Date());
    }

    public static String getNowDateTimeStr() {
        return getCurrentDateTime();
    }

    /** Null for a null or unreadable text. */
    public static Date parseDateTime(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The day (yyyy-MM-dd) that lies dayOffset days from today. */
    public static String getDateStrByDayOffset(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** Today (yyyy-MM-dd). */
    public static String getNowDateStr() {
        return getDateStrByDayOffset(0);
    }

    /** The date and time (yyyy-MM-dd HH:mm:ss) that lies dayOffset days from now. */
    public static String getDateTimeStrByDayOffset(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return formatDateTime(calendar.getTime());
    }

    /** The name of a time-sale period in minutes: hour, day, or the minutes. */
    public static String getTimeUnitName(int minutes) {
        if (minutes == 60) {
            return "hour";
        } else if (minutes == 1440) {
            return "day";
        }
        return minutes + " min";
    }

    // Batch dates: yyyyMMdd, the prefix of the batch numbers of that day.
    private static final String BATCH_DATE = "yyyyMMdd";

    public static String getDateStr(Calendar calendar) {
        return new SimpleDateFormat(BATCH_DATE, Locale.US).format(calendar.getTime());
    }

    public static String getTodayStr() {
        return getDateStr(Calendar.getInstance());
    }

    /** Today's day of the week, 1 (Monday) to 7 (Sunday). */
    public static int getDayOfWeek() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** A day as shown to the cashier (yyyy-MM-dd). */
    public static String getDisplayDateStr(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** The batch date (yyyyMMdd) of a batch date text; null when unreadable. */
    public static Date parseDate(String dateStr) {
        try {
            return dateStr == null ? null : new SimpleDateFormat(BATCH_DATE, Locale.US).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The batch date days after dateStr (yyyyMMdd); null when dateStr is unreadable. */
    public static String addDays(String dateStr, int days) {
        Date date = parseDate(dateStr);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getDateStr(calendar);
    }

    /** A date-time text written in another pattern (e.g. "MMdd"); "" when it does not parse. */
    public static String formatDate(String dateTime, String pattern) {
        Date date = parseDateTime(dateTime);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
