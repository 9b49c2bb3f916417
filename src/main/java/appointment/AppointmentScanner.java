package appointment;

/**
 * Scans on the main screen while appointment products are picked: a scanned mobile number (11
 * digits) names the appointment's customer and is taken here instead of being looked up as a
 * product.
 */
public class AppointmentScanner {

    public static final Companion Companion = new Companion();
    private static AppointmentScanner instance;

    /** The customer's phone of the appointment being put together. */
    private String phone;

    public static class Companion {
        public AppointmentScanner getInstance() {
            if (instance == null) {
                instance = new AppointmentScanner();
            }
            return instance;
        }
    }

    public boolean handle(String code) {
        if (code == null || !code.matches("1\\d{10}")) {
            return false;
        }
        phone = code;
        return true;
    }

    public String getPhone() {
        return phone;
    }
}
