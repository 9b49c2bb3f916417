package cn.valririo.www.vo;

import java.util.ArrayList;
import java.util.List;

/** What the cloud holds of a sale: its refund tickets, and the sale itself (whether it is reversed). */
public class TicketsBySellTicket {
    private List<SdkTicketAdd> refundTickets = new ArrayList<>();
    private SdkTicket ticket;

    public List<SdkTicketAdd> getRefundTickets() {
        return refundTickets;
    }

    public SdkTicket getTicket() {
        return ticket;
    }
}
