package cn.valririo.www.vo;

import java.util.List;

/** The e-invoice platform's answer: the invoice numbers booked for a period. */
public class TaiwanReplyResult {

    public static class BookeInvNumberResult {
        public String period;
        public BookingDetails BookingDetails;
    }

    public static class BookingDetails {
        public List<EInvNumber> eInvNumber;
    }

    public static class EInvNumber {
        public String invoicenumber;
        public int sequence;
        public String randomnumber;
        public String encryptdata;
    }
}
