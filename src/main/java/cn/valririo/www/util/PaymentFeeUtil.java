/*
 * Stores the amount rounded half up to two decimal places.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkTicketPayment;

/** Sets a payment's amount (to cents). */
public class PaymentFeeUtil {

    public static void setAmount(SdkTicketPayment payment, BigDecimal amount) {
        // HALF_UP turns 3.455 into 3.46 and 3.454 into 3.45; a null amount throws.
        payment.setAmount(amount.setScale(2, java.math.RoundingMode.HALF_UP));
    }
}
