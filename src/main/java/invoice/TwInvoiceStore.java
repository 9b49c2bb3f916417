package invoice;

import settings.PosSettings;

/** The e-invoice numbers booked from the platform (JSON) and how many of them are used, kept in the settings. */
public class TwInvoiceStore {

    public static String getBookedInvNumbers() {
        return PosSettings.getString("twBookedInvNumbers", "");
    }

    public static void setBookedInvNumbers(String json) {
        PosSettings.put("twBookedInvNumbers", json);
    }

    public static String getTwInvoiceSequenceNumber() {
        return PosSettings.getString("twInvoiceSequence", "0");
    }

    public static void setTwInvoiceSequenceNumber(String sequence) {
        PosSettings.put("twInvoiceSequence", sequence);
    }
}
