package booking;

import cn.valririo.www.mo.appointment.SaveAppointmentNoData;
import cn.valririo.www.util.DateUtil2;
import settings.PosSettings;

/**
 * The till's appointment numbers: the day and a number counting the day's appointments
 * (20260101-001). The next one is kept for the appointment being written; only once that is saved
 * does the count go on, else the number is given to the next appointment again.
 */
public final class AppointmentNoCache {
    private static SaveAppointmentNoData reserved;

    private AppointmentNoCache() {
    }

    private static String today() {
        return DateUtil2.getTodayStr();
    }

    public static synchronized SaveAppointmentNoData getSaveData() {
        if (reserved == null) {
            int used = today().equals(PosSettings.getString("appointmentNoDay", null)) ? PosSettings.getInt("appointmentNoCount", 0) : 0;
            reserved = new SaveAppointmentNoData(today() + "-" + String.format(java.util.Locale.ROOT, "%03d", used + 1));
        }
        return reserved;
    }

    /** The number kept was given to a saved appointment. */
    public static synchronized void markUsed() {
        if (reserved != null) {
            String number = reserved.getAppointmentNo();
            PosSettings.put("appointmentNoDay", number.substring(0, number.indexOf('-')));
            PosSettings.put("appointmentNoCount", String.valueOf(Integer.parseInt(number.substring(number.indexOf('-') + 1))));
            reserved = null;
        }
    }

    /** The number kept was not used: the next appointment gets it. */
    public static synchronized void release() {
        reserved = null;
    }
}
