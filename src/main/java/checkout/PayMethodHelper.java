package checkout;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The amount each pay method takes in a combined payment, kept among the checkout's payments so
 * that it stays when the sale is worked out again (which empties the pay map).
 */
public class PayMethodHelper {

    public static void setAmount(SdkCustomerPayMethod method, BigDecimal amount) {
        CheckoutData.getPayItems().put(method, amount);
        List<SdkTicketPayment> payments = CheckoutData.getPayments();
        for (SdkTicketPayment payment : payments) {
            if (method.getCode().equals(payment.getPayMethodCode())) {
                payment.setAmount(amount);
                return;
            }
        }
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(method.getCode());
        payment.setName(method.getName());
        payment.setAmount(amount);
        payments.add(payment);
    }

    /** Puts the combined payment's amounts back into the pay map, for the methods still offered. */
    public static void restoreAmounts(List<SdkCustomerPayMethod> methods) {
        for (SdkTicketPayment payment : CheckoutData.getPayments()) {
            for (SdkCustomerPayMethod method : methods) {
                if (method.getCode().equals(payment.getPayMethodCode())) {
                    CheckoutData.getPayItems().put(method, payment.getAmount());
                }
            }
        }
    }
}
