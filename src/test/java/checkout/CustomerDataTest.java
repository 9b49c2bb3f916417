/*
 * Puts a credit customer into the static sale session and calls CustomerData.checkArrear with only
 * the new amount owing, passing null for the other objects and false for the flag.
 */
package checkout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.printer.config.AppState;
import cn.valririo.www.vo.SdkCustomer;

/** An amount left owing by a customer who takes credit: it must stay within the customer's credit limit. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDataTest {

    /**
     * The customer goes into the static AppState.session, so a fresh session is installed after
     * the test to keep it out of later tests.
     */
    @After
    public void tearDown() {
        AppState.session = new CheckoutState();
    }

    @Test
    public void anAmountOwingIsAllowedOnlyWithinTheCreditLimitLeft() {
        SdkCustomer customer = new SdkCustomer();
        customer.setCredit(1);
        customer.setCreditLimit(new BigDecimal(500));
        // With 450 already owing against a 500 limit, 50 is left to owe.
        customer.setAmountInArrear(new BigDecimal(450));
        AppState.session.sellingData.customer = customer;

        // 450 + 50 = 500, which equals the limit, so the amount is accepted.
        assertTrue(new CustomerData().checkArrear(null, new BigDecimal(50), null, false));
        // 450 + 80 = 530, which is over the 500 limit, so the amount is refused.
        assertFalse(new CustomerData().checkArrear(null, new BigDecimal(80), null, false));
    }
}
