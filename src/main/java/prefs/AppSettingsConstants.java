package prefs;

import settings.PosSettings;

/** Settings the checkout keeps between sales. */
public class AppSettingsConstants {

    /** The place in the booked e-invoice numbers of the next invoice. */
    public static void setTwInvoiceSequence(String sequence) {
        PosSettings.put("twInvoiceSequence", sequence);
    }
}
