/*
 * Checks the shift (handover) table and a shift's running totals. Before each test the database is
 * opened and a signed-in shift goes into AppState.cashierData: cashier uid 7 with job number and
 * password, login time, handover number and a revolving amount of 200. The first test expects the
 * shift's password and login time back from the table.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.vo.SdkCashier;

@RunWith(RobolectricTestRunner.class)
public class HandoverTableTest {

    @Before
    public void signIn() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        SdkCashier cashier = new SdkCashier();
        cashier.setUid(7);
        cashier.setJobNumber("1007");
        cashier.setPassword("secret");
        CashierData shift = new CashierData(cashier);
        shift.setLoginDatetime("2026-01-01 08:00:00");
        shift.setHandoverNumber("H-1");
        shift.setRevolvingAmount(new BigDecimal("200"));
        AppState.cashierData = shift;
    }

    @Test
    public void shiftIsOpenedClosedAndReadBackWithItsTotals() {
        HandoverTable table = HandoverTable.getInstance();
        // The empty table has no closing time yet.
        assertNull(table.getLastEndDatetime());
        table.insertHandover(0, "2026-01-01 08:00:00");
        // updateCashierData writes the totals to the closing row through the id returned here.
        long closing = table.insertHandover(1, "2026-01-01 20:00:00");
        // The same object as the signed-in shift, so the totals are set on the shift itself.
        CashierData totals = AppState.cashierData;
        totals.setSaleAmount(new BigDecimal("345.60"));
        totals.setOddNum(12);
        table.updateCashierData(closing, totals);

        assertEquals("2026-01-01 20:00:00", table.getLastEndDatetime());
        // The summary is rebuilt only for a cashier the store still has.
        DatabaseProvider.getDatabase().execSQL("INSERT INTO cashier (uid, name, jobNumber) VALUES (7, 'Ann', '1007')");
        SdkHandover latest = table.getLatestByCashierUid(7);
        assertEquals("secret", latest.getPassword());
        // The expected start is the 08:00 login, not the 20:00 of the closing row.
        assertEquals("2026-01-01 08:00:00", latest.getStartDatetime());
        assertEquals(1, latest.getAction());
        assertEquals(0, new BigDecimal("345.60").compareTo(latest.getCashierData().getSaleAmount()));
        assertEquals(12, latest.getCashierData().getOddNum());
        // A null selection and null arguments return every row: the opening one and the closing
        // one.
        List<SdkHandover> all = table.queryHandovers(null, null);
        assertEquals(2, all.size());
    }

    @Test
    public void aRefundWithItsTaxNegativeLowersTheShiftsTax() {
        CashierData shift = AppState.cashierData;
        // A sale of 106 with tax 6, then the same amounts negated with the second flag true; the
        // shift's tax sums 6 + (-6) = 0.
        shift.saveReceiptData(false, false, new BigDecimal("106"), null, null, new BigDecimal("6"), null, null, 1, null, null, null);
        shift.saveReceiptData(false, true, new BigDecimal("-106"), null, null, new BigDecimal("-6"), null, null, 2, null, null, null);
        assertEquals(0, BigDecimal.ZERO.compareTo(shift.getTaxAmount()));
    }
}
