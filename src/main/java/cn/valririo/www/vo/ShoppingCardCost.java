package cn.valririo.www.vo;

import java.math.BigDecimal;

public class ShoppingCardCost implements java.io.Serializable {
    private long uid;
    private BigDecimal amount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    private long ticketUid;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    /** The shopping card rule the card is of, the account that issued it and the card holder's account. */
    private long shoppingCardRuleUid;
    private long shoppingCardRuleUserId;
    private long userId;

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public long getShoppingCardRuleUserId() {
        return shoppingCardRuleUserId;
    }

    public void setShoppingCardRuleUserId(long shoppingCardRuleUserId) {
        this.shoppingCardRuleUserId = shoppingCardRuleUserId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The shopping card: its name, its balance before this use, the dates it is good from and until. */
    private String name;
    private BigDecimal balance;
    private String startUseDateTime;
    private String expireDateTime;

    public String getName() {
        return name;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getStartUseDateTime() {
        return startUseDateTime;
    }

    public String getExpireDateTime() {
        return expireDateTime;
    }
}
