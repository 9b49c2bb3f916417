/*
 * A mutable holder for one period's cashier figures, grouped into nested value types per pay
 * method, discount kind and balance use. Amount fields start at BigDecimal.ZERO and most lists
 * start empty, so an unfilled summary reads as zeros; the two appointment prepay lists and the
 * customer balance statistic start null instead. Nothing here computes or checks totals: each
 * figure is stored as it is set, and no field is derived from another.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A cashier's summary of a time span (a shift): sales, receipts and profit, prepayments,
 * recharges, sales per pay method, discounts and gift package sales.
 */
public class CashierSummaryDetail {
    /**
     * The period's bounds are kept as text and are neither parsed nor compared here, so their
     * format is whatever the setter is given.
     */
    private String startDate;
    private String endDate;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * A BigDecimal, so the quantity can hold fractions, not only whole counts.
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    private BigDecimal totalProfit = BigDecimal.ZERO;
    private BigDecimal totalAmountPassProduct = BigDecimal.ZERO;
    /**
     * These two lists have no initializer and no setter, so they stay null unless filled some
     * other way; read them with a null check.
     */
    private List<AppointmentPrepayIncomeSummary> appointmentPrepayIncomeSummaryList;
    private List<AppointmentPrepayIncomeSummary> appointmentPrepayRefundSummaryList;
    private BigDecimal totalRechargeMoney = BigDecimal.ZERO;
    /**
     * Lists with an initializer start empty and have only getters; the getter returns this same
     * list, so adding to it fills the summary.
     */
    private List<RechargeAmount> rechargeAmountList = new ArrayList<>();
    private BigDecimal totalGiftMoney = BigDecimal.ZERO;
    private List<DailyPaymethodSummary> paymethodSummary = new ArrayList<>();
    /**
     * There is no default object, so this is null until filled, unlike the zeroed amounts.
     */
    private CustomerMoneyUsedStatistic customerMoneyUsedStatistic;
    private int inStoreTicketCount;
    private int outStoreTicketCount;
    private BigDecimal inStoreSpendTotalAmount = BigDecimal.ZERO;
    private int inStorePeopleCount;
    /**
     * Stored as given; it is not worked out from inStoreSpendTotalAmount and inStorePeopleCount,
     * so setting those leaves it unchanged.
     */
    private BigDecimal inStoreAverageSpend = BigDecimal.ZERO;
    private BigDecimal spendOutStoreTotalAmount = BigDecimal.ZERO;
    private List<DiscountSummary> discountSummaryList = new ArrayList<>();
    private List<PaymentStatistic> giftPackageSummaryPayments = new ArrayList<>();

    /** A pay method's part of the recharges. */
    public static class RechargeAmount {
        /**
         * Integer, unlike the int codes of the other nested types, so a recharge can carry a null
         * pay method code.
         */
        private Integer payMethodCode;
        private BigDecimal totalAmount;

        /**
         * Both values are set only here; with no setters, a RechargeAmount does not change after
         * construction.
         */
        public RechargeAmount(Integer payMethodCode, BigDecimal totalAmount) {
            this.payMethodCode = payMethodCode;
            this.totalAmount = totalAmount;
        }

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }
    }

    /** A pay method's sales: how many and how much. */
    public static class DailyPaymethodSummary {
        /**
         * The constructor is the only place these are set, so an entry keeps its code, count and
         * amount for its whole life.
         */
        private int payMethodCode;
        private int sellQuantity;
        private BigDecimal sellAmount;

        public DailyPaymethodSummary(int payMethodCode, int sellQuantity, BigDecimal sellAmount) {
            this.payMethodCode = payMethodCode;
            this.sellQuantity = sellQuantity;
            this.sellAmount = sellAmount;
        }

        public int getPayMethodCode() {
            return payMethodCode;
        }

        public int getSellQuantity() {
            return sellQuantity;
        }

        public BigDecimal getSellAmount() {
            return sellAmount;
        }
    }

    /** The customers' balances used: in all, of it principal, and gift money. */
    public static class CustomerMoneyUsedStatistic {
        /**
         * No constructor arguments or setters: the three amounts start null, so a caller adding
         * them must handle null.
         */
        private BigDecimal totalUsedMoney;
        private BigDecimal totalUsedPrincipalMoney;
        private BigDecimal totalUsedGiftMoney;

        public BigDecimal getTotalUsedMoney() {
            return totalUsedMoney;
        }

        public BigDecimal getTotalUsedPrincipalMoney() {
            return totalUsedPrincipalMoney;
        }

        public BigDecimal getTotalUsedGiftMoney() {
            return totalUsedGiftMoney;
        }
    }

    /** A kind of discount (and its promotion rule): on how many receipts, how much. */
    public static class DiscountSummary {
        /**
         * Set only through the constructor; two entries with the same discountType but different
         * discountRuleUid stay separate objects, since nothing here merges them.
         */
        private int discountType;
        private long discountRuleUid;
        private int ticketQuantity;
        private BigDecimal totalDiscountAmount;

        public DiscountSummary(int discountType, long discountRuleUid, int ticketQuantity, BigDecimal totalDiscountAmount) {
            this.discountType = discountType;
            this.discountRuleUid = discountRuleUid;
            this.ticketQuantity = ticketQuantity;
            this.totalDiscountAmount = totalDiscountAmount;
        }

        public int getDiscountType() {
            return discountType;
        }

        public long getDiscountRuleUid() {
            return discountRuleUid;
        }

        public int getTicketQuantity() {
            return ticketQuantity;
        }

        public BigDecimal getTotalDiscountAmount() {
            return totalDiscountAmount;
        }
    }

    /** A pay method's sales of one kind (e.g. gift packages): how many times and how much. */
    public static class PaymentStatistic {
        private int payMethodCode;
        private int sellTimesCount;
        private BigDecimal sellAmount;

        /**
         * Like the other nested types, it is set only through its constructor and cannot change
         * afterwards.
         */
        public PaymentStatistic(int payMethodCode, int sellTimesCount, BigDecimal sellAmount) {
            this.payMethodCode = payMethodCode;
            this.sellTimesCount = sellTimesCount;
            this.sellAmount = sellAmount;
        }

        public int getPayMethodCode() {
            return payMethodCode;
        }

        public int getSellTimesCount() {
            return sellTimesCount;
        }

        public BigDecimal getSellAmount() {
            return sellAmount;
        }
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Setters store the value without a null check, so a null passed here replaces the ZERO
     * default.
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getTotalAmountPassProduct() {
        return totalAmountPassProduct;
    }

    public void setTotalAmountPassProduct(BigDecimal totalAmountPassProduct) {
        this.totalAmountPassProduct = totalAmountPassProduct;
    }

    /**
     * Can return null, unlike the list getters below, whose lists start empty and cannot be
     * replaced.
     */
    public List<AppointmentPrepayIncomeSummary> getAppointmentPrepayIncomeSummaryList() {
        return appointmentPrepayIncomeSummaryList;
    }

    public List<AppointmentPrepayIncomeSummary> getAppointmentPrepayRefundSummaryList() {
        return appointmentPrepayRefundSummaryList;
    }

    public BigDecimal getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public void setTotalRechargeMoney(BigDecimal totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public List<RechargeAmount> getRechargeAmountList() {
        return rechargeAmountList;
    }

    public BigDecimal getTotalGiftMoney() {
        return totalGiftMoney;
    }

    public void setTotalGiftMoney(BigDecimal totalGiftMoney) {
        this.totalGiftMoney = totalGiftMoney;
    }

    public List<DailyPaymethodSummary> getPaymethodSummary() {
        return paymethodSummary;
    }

    public CustomerMoneyUsedStatistic getCustomerMoneyUsedStatistic() {
        return customerMoneyUsedStatistic;
    }

    public int getInStoreTicketCount() {
        return inStoreTicketCount;
    }

    /**
     * Stored as given with no range check; an unset count reads 0.
     */
    public void setInStoreTicketCount(int inStoreTicketCount) {
        this.inStoreTicketCount = inStoreTicketCount;
    }

    public int getOutStoreTicketCount() {
        return outStoreTicketCount;
    }

    public void setOutStoreTicketCount(int outStoreTicketCount) {
        this.outStoreTicketCount = outStoreTicketCount;
    }

    public BigDecimal getInStoreSpendTotalAmount() {
        return inStoreSpendTotalAmount;
    }

    public void setInStoreSpendTotalAmount(BigDecimal inStoreSpendTotalAmount) {
        this.inStoreSpendTotalAmount = inStoreSpendTotalAmount;
    }

    public int getInStorePeopleCount() {
        return inStorePeopleCount;
    }

    /**
     * This can be 0; nothing here divides by it, so an average is only what setInStoreAverageSpend
     * stores.
     */
    public void setInStorePeopleCount(int inStorePeopleCount) {
        this.inStorePeopleCount = inStorePeopleCount;
    }

    public BigDecimal getInStoreAverageSpend() {
        return inStoreAverageSpend;
    }

    public void setInStoreAverageSpend(BigDecimal inStoreAverageSpend) {
        this.inStoreAverageSpend = inStoreAverageSpend;
    }

    public BigDecimal getSpendOutStoreTotalAmount() {
        return spendOutStoreTotalAmount;
    }

    public void setSpendOutStoreTotalAmount(BigDecimal spendOutStoreTotalAmount) {
        this.spendOutStoreTotalAmount = spendOutStoreTotalAmount;
    }

    /**
     * Returns the live list; entries added through it appear in this summary.
     */
    public List<DiscountSummary> getDiscountSummaryList() {
        return discountSummaryList;
    }

    /**
     * As with the other list getters, the returned list is the field itself, not a copy.
     */
    public List<PaymentStatistic> getGiftPackageSummaryPayments() {
        return giftPackageSummaryPayments;
    }
}
