package cn.valririo.www.mo;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkPrepaidCardRule;

/** A prepaid card sold: its number, its balance and the rule it is sold under. */
public class PrepaidCard {
    private String cardNumber;
    private BigDecimal balance;
    private SdkPrepaidCardRule sdkPrepaidCardRule;

    public PrepaidCard(String cardNumber, BigDecimal balance, SdkPrepaidCardRule sdkPrepaidCardRule) {
        this.cardNumber = cardNumber;
        this.balance = balance;
        this.sdkPrepaidCardRule = sdkPrepaidCardRule;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public SdkPrepaidCardRule getSdkPrepaidCardRule() {
        return sdkPrepaidCardRule;
    }
}
