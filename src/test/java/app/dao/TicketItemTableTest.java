/*
 * Robolectric test for TicketItemTable in which a sale ticket with two lines and a refund ticket
 * pointing at it are inserted. The lines are then read back raw and net of the refund, a unit
 * price is looked up and part of a deposit is handed back. Parent tickets come from
 * TicketDaoTest.ticket, so ticket rows exist for every item's ticket uid.
 */
package app.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import settings.PosSettings;

@RunWith(RobolectricTestRunner.class)
public class TicketItemTableTest {
    /**
     * Singleton table; the database is opened in setup before any call.
     */
    private final TicketItemTable table = TicketItemTable.getInstance();

    @Before
    public void openDatabase() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a line for the given ticket and product, named Item plus the product uid, with the
     * given quantity and total; all other values are fixed and shared by every line.
     */
    private static SdkTicketItem line(long uid, SdkTicket ticket, long productUid, String qty, String total) {
        SdkTicketItem item = new SdkTicketItem(uid, ticket, null, new SdkProduct(productUid), null, "Item " + productUid,
                new BigDecimal("4"), new BigDecimal("10"), null, new BigDecimal(qty), null, new BigDecimal("100"),
                new BigDecimal(total), new BigDecimal("1"), 0, null, null);
        return item;
    }

    @Test
    public void saleLinesLessTheirRefundsAndDeposits() {
        // Sale 10 holds 3 cups of product 501 for 30 and 1 of product 502 for 5, 35 in all.
        Ticket sale = TicketDaoTest.ticket(10, "S010", "35", 0, 0, 0, 1, null);
        TicketDao.getInstance().insertTicket(sale);
        SdkTicketItem cups = line(101, sale.getSdkTicket(), 501, "3", "30");
        // All 3 cups carry a deposit.
        cups.setDepositQuantity(new BigDecimal("3"));
        table.insertTicketItems(Arrays.asList(cups, line(102, sale.getSdkTicket(), 502, "1", "5")));

        Ticket refund = TicketDaoTest.ticket(11, "R011", "10", 0, 1, 0, 1, null);
        // Links refund ticket 11 to sale 10; its single line returns 1 cup for 10.
        refund.setSellTicketUid(10);
        TicketDao.getInstance().insertTicket(refund);
        table.insertTicketItems(Collections.singletonList(line(111, refund.getSdkTicket(), 501, "1", "10")));

        // The raw query ignores the refund: still 2 lines, product 501 first.
        List<SdkTicketItem> sold = table.queryTicketItemsByWhere("ticketUid=?", new String[]{"10"});
        assertEquals(2, sold.size());
        assertEquals("Item 501", sold.get(0).getName());
        assertEquals(501, sold.get(0).getSdkProduct().getUid());

        // Net of the refund: 3 - 1 = 2 cups and 30 - 10 = 20; product 502 has no refund and stays
        // at 1.
        List<SdkTicketItem> left = table.queryTicketItemsWithRefunds(10);
        assertEquals(2, left.size());
        assertEquals(0, new BigDecimal(2).compareTo(left.get(0).getQuantity()));
        assertEquals(0, new BigDecimal(20).compareTo(left.get(0).getTotalAmount()));
        assertEquals(0, new BigDecimal(1).compareTo(left.get(1).getQuantity()));
        // Expected price for product 501 on S010 is 10; compareTo ignores the scale.
        assertEquals(0, new BigDecimal("10.00").compareTo(table.getUnitPrice("S010", 501)));

        // Two of the three cups' deposit are handed back.
        table.allocateDeposit("S010", 501, new BigDecimal("2"));
        assertEquals(0, BigDecimal.ONE.compareTo(table.queryTicketItemsByWhere("uid=?", new String[]{"101"}).get(0).getDepositQuantity()));
        // With deposits enabled, sale 10, still holding one deposited cup, is the only ticket
        // listed; refund ticket 11 is not.
        PosSettings.put("deposit_enabled", "true");
        assertEquals(Collections.singletonList(10L), TicketDao.getInstance().getDepositTicketUids());
    }
}
