package checkout;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** The amount a pay method takes in a combined payment. */
public class PayMethodHelper {

    public static void setAmount(SdkCustomerPayMethod method, BigDecimal amount) {
        CheckoutData.getPayItems().put(method, amount);
    }
}
