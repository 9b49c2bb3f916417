/*
 * isWithinLimitDate reads the rule held in the static AppState.customerPointRule. within() stores
 * a rule with the date limit enabled and asks for the answer, and tearDown clears the rule so
 * other tests start with none.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.time.LocalDate;

import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncCustomerPointRule;

/** The customer-point rule's date limit: a date range, days of the month, or weekdays. */
public class PointRuleUtilTest {

    @After
    public void tearDown() {
        AppState.customerPointRule = null;
    }

    /**
     * Type 1 takes a from~to date range, type 2 a day of the month and type 3 a weekday number as
     * DayOfWeek.getValue gives it (Monday 1 to Sunday 7); type 4 matches no day.
     */
    private static boolean within(int type, String limitDate) {
        SyncCustomerPointRule rule = new SyncCustomerPointRule();
        rule.setEnableLimitDate(1);
        rule.setLimitDateType(type);
        rule.setLimitDate(limitDate);
        AppState.customerPointRule = rule;
        return PointRuleUtil.isWithinLimitDate();
    }

    @Test
    public void pointsApplyOnlyOnTheRulesDays() {
        // With no rule stored, every day is within.
        assertTrue(PointRuleUtil.isWithinLimitDate());
        LocalDate today = LocalDate.now();
        // The dates are built from today so the test holds on any day: a range ending yesterday,
        // tomorrow's day of the month and tomorrow's weekday each fall outside.
        assertTrue(within(1, today + "~" + today));
        assertFalse(within(1, today.minusDays(9) + "~" + today.minusDays(1)));
        assertTrue(within(2, "" + today.getDayOfMonth()));
        assertFalse(within(2, "" + today.plusDays(1).getDayOfMonth()));
        assertTrue(within(3, "" + today.getDayOfWeek().getValue()));
        assertFalse(within(3, "" + today.plusDays(1).getDayOfWeek().getValue()));
        assertFalse(within(4, "1"));
    }
}
