/*
 * Robolectric tests for TicketDao that insert sale and refund tickets with a customer, a cashier
 * and one cash payment, then read them back through the list, ordered, cursor-search and
 * unsent-upload queries. The static ticket factory is also used by TicketItemTableTest to create
 * parent tickets for item rows. The last case puts a cashier shift in AppState and checks that a
 * resent ticket is added to that shift's totals. Each case opens the database before touching the
 * DAO.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

@RunWith(RobolectricTestRunner.class)
public class TicketDaoTest {
    /**
     * Singleton DAO; the database is opened in setup before any call on it.
     */
    private final TicketDao dao = TicketDao.getInstance();

    @Before
    public void openDatabase() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a ticket paid 50 in cash with change of 50 minus the total, e.g. total 12.50 gives
     * 37.50, and one cash payment equal to the total; note the flags reach SdkTicket in the order
     * locked, reversed, refund, unlike this method's parameter order.
     */
    static Ticket ticket(long uid, String sn, String total, int reversed, int refund, int locked, int sentState, String webOrderNo) {
        SdkCustomer customer = new SdkCustomer(5);
        customer.setNumber("VIP-5");
        customer.setTel("13800000005");
        SdkCashier cashier = new SdkCashier();
        cashier.setUid(9);
        SdkTicket sdkTicket = new SdkTicket(uid, cashier, customer, null, sn, DateUtil2.getCurrentDateTime(), new BigDecimal(total),
                new BigDecimal("3"), new BigDecimal("100"), BigDecimal.ZERO, "Cash", locked, reversed, refund, webOrderNo, null);
        // Change money is 50 minus the total; sentState goes into the Ticket, not the SdkTicket.
        Ticket ticket = new Ticket(sdkTicket, new BigDecimal("50"), new BigDecimal("50").subtract(new BigDecimal(total)),
                BigDecimal.ZERO, BigDecimal.ZERO, sentState, 0);
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(1);
        payment.setPayMethod("Cash");
        payment.setAmount(new BigDecimal(total));
        ticket.setSdkTicketpayments(Collections.singletonList(payment));
        return ticket;
    }

    @Test
    public void saleTicketWithPaymentAndCustomerReadsBack() {
        // Inserting the same uid a second time returns -1, so a duplicate is rejected rather than
        // replacing the row.
        assertTrue(dao.insertTicket(ticket(1, "S001", "12.50", 0, 0, 0, 1, null)) > 0);
        assertEquals(-1, dao.insertTicket(ticket(1, "S001", "12.50", 0, 0, 0, 1, null)));

        Ticket read = dao.queryTicketList("uid=?", new String[]{"1"}).get(0);
        assertEquals("S001", read.getSdkTicket().getSn());
        assertEquals(0, new BigDecimal("12.50").compareTo(read.getSdkTicket().getTotalAmount()));
        assertEquals(0, new BigDecimal("37.50").compareTo(read.getChangeMoney()));
        assertEquals("VIP-5", read.getSdkTicket().getSdkCustomer().getNumber());
        assertEquals(0, new BigDecimal("12.50").compareTo(read.getSdkTicketpayments().get(0).getAmount()));

        // Tickets waiting for upload come back in upload form, with their payments.
        List<SdkTicketAdd> unsent = dao.getUnsentTickets();
        // A ticket inserted with sentState 1 is returned in upload form with its payments.
        assertEquals(1, unsent.size());
        assertEquals("S001", unsent.get(0).getSn());
        assertEquals("Cash", unsent.get(0).getSdkTicketpayments().get(0).getPayMethod());
        // After updateSentState(1, 0, 1) no unsent ticket remains.
        dao.updateSentState(1, 0, 1);
        assertTrue(dao.getUnsentTickets().isEmpty());
    }

    @Test
    public void refundAndLockedFlagsComeBackFromTheirOwnColumns() {
        // Refund 1 and locked 0 differ, so both the full list query and the lighter ordered query
        // must map each flag from its own column for these checks to pass.
        dao.insertTicket(ticket(2, "R002", "4", 0, 1, 0, 0, null));
        SdkTicket full = dao.queryTicketList("uid=?", new String[]{"2"}).get(0).getSdkTicket();
        assertEquals(1, full.getRefund());
        assertEquals(0, full.getLocked());
        SdkTicket light = dao.queryTicketsOrdered("uid=?", new String[]{"2"}).get(0).getSdkTicket();
        assertEquals(1, light.getRefund());
        assertEquals(0, light.getLocked());
    }

    @Test
    public void keywordSearchKeepsReversedTicketsOut() {
        dao.insertTicket(ticket(3, "S003", "8", 0, 0, 0, 1, "W-77"));
        dao.insertTicket(ticket(4, "S004", "8", 1, 0, 0, 1, "W-77"));
        // Ticket 4 shares web order W-77 but is reversed, so the search returns only S003.
        Cursor cursor = dao.searchTicketCursor("W-77", 0, true);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("S003", cursor.getString(cursor.getColumnIndex("sn")));
        // The cursor is closed by the caller once read.
        cursor.close();
    }

    @Test
    public void supplementedTicketJoinsTheOpenShift() {
        // The shift logged in long before now, so tickets created now fall after its login time.
        CashierData shift = new CashierData(new SdkCashier());
        shift.setLoginDatetime("2000-01-01 08:00:00");
        // Put in AppState, where the totals checked at the end are expected to change.
        AppState.cashierData = shift;
        // Inserted with sentState 15, unlike the sentState 1 of ticket 6.
        Ticket pending = ticket(5, "S005", "20", 0, 0, 0, 15, null);
        dao.insertTicket(pending);
        Ticket done = ticket(6, "S006", "20", 0, 0, 0, 1, null);
        dao.insertTicket(done);
        List<SdkTicketItem> noItems = new ArrayList<>();

        // Ticket 6 already has sentState 1, so supplementing it returns false.
        assertFalse(dao.supplementTicket(false, done, noItems));
        Ticket resent = ticket(5, "S005", "20", 0, 0, 0, 1, null);
        // Resending uid 5 with sentState 1 succeeds: the stored row takes sentState 1 and the
        // shift gains sale amount 20, one ticket and one cash payment of 20.
        assertTrue(dao.supplementTicket(false, resent, noItems));

        assertEquals(1, dao.queryTicketList("uid=?", new String[]{"5"}).get(0).getSentState());
        assertEquals(0, new BigDecimal("20").compareTo(shift.getSaleAmount()));
        assertEquals(1, shift.getOddNum());
        assertEquals(0, new BigDecimal("20").compareTo(shift.getCashierTicketPayments().get(0).getAmount()));
    }
}
