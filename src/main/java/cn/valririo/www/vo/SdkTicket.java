/*
 * Holds one sale ticket as mutable state: its cashier and customer, serial and time, money totals,
 * status flags, fees with their earlier values, point exchange details, discount details and
 * takeout figures. The sixteen-argument constructor is the only way to build one and fills the
 * core fields. Everything after lakalaOrderNo starts at null or 0 and can be filled through
 * setters, except the six takeout fields, which have getters only. Getters return the stored
 * references, so lists, dates and linked objects are shared with whoever holds the ticket.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.TicketDiscountDetailDto;

import java.math.BigDecimal;
import java.util.List;

public class SdkTicket {
    private long uid;
    /**
     * Holds the cashier and customer as objects, where SdkTicketAdd keeps only their uids.
     */
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    /**
     * sn and datetime are plain Strings. Sorting tickets by datetime with String comparison
     * matches time order only when every value uses the same fixed-width layout.
     */
    private String sn;
    private String datetime;
    /**
     * These BigDecimal amounts read null until set. BigDecimal.equals also compares scale, so 5.0
     * and 5.00 are unequal, while compareTo returns 0 for them; use compareTo when matching
     * totals.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal discount;
    private BigDecimal rounding;
    private String payMethod;
    /**
     * locked, reversed and refund are primitive ints, so an unset flag reads 0 and cannot be told
     * apart from one set to 0.
     */
    private int locked;
    private int reversed;
    private int refund;
    private String webOrderNo;
    private String lakalaOrderNo;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    /**
     * peopleNum and spendOutStore are boxed Integers that read null until set; unboxing a null
     * into int throws NullPointerException.
     */
    private Integer peopleNum;
    private Integer spendOutStore;
    private BigDecimal shippingFee;
    private BigDecimal gratuity;
    private BigDecimal creditAmount;
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    /**
     * pointExchangeRuleUserId, pointExchangeRuleUid and pointExchangeQuantity are primitives, so a
     * ticket that never had them set reads 0 for all three.
     */
    private int pointExchangeRuleUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeQuantity;
    /**
     * setDiscountDetails keeps the caller's list, so later edits to that list change what
     * getDiscountDetails returns.
     */
    private List<TicketDiscountDetailDto> discountDetails;
    /**
     * originalTotalAmount and totalOriginalMoneyWithTax are separate from totalAmount; setting any
     * one of them never recalculates the others.
     */
    private BigDecimal originalTotalAmount;
    private BigDecimal totalOriginalMoneyWithTax;
    /**
     * shippingFeeOrign, taxFeeOrign and serviceFeeOrign sit beside shippingFee, taxFee and
     * serviceFee, and each has its own setter. Changing a fee therefore leaves its Orign value as
     * it was.
     */
    private BigDecimal shippingFeeOrign;
    /**
     * isWholeTicketRefund, allProductHasRefund and completeType are boxed, so null is a third
     * state beside any number stored.
     */
    private Integer isWholeTicketRefund;
    private BigDecimal packageFee;
    private BigDecimal taxFeeOrign;
    private Integer allProductHasRefund;
    private Integer completeType;
    private BigDecimal coverChargeOrign;
    private BigDecimal serviceFeeOrign;

    /**
     * Stores its sixteen arguments in the matching fields with no checks. Passed objects are kept
     * as references, and nulls are kept as given.
     */
    public SdkTicket(long uid, SdkCashier sdkCashier, SdkCustomer sdkCustomer, SdkTicketDeliveryType sdkTicketDeliveryType, String sn, String datetime, BigDecimal totalAmount, BigDecimal totalProfit, BigDecimal discount, BigDecimal rounding, String payMethod, int locked, int reversed, int refund, String webOrderNo, String lakalaOrderNo) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
        this.sn = sn;
        this.datetime = datetime;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.discount = discount;
        this.rounding = rounding;
        this.payMethod = payMethod;
        this.locked = locked;
        this.reversed = reversed;
        this.refund = refund;
        this.webOrderNo = webOrderNo;
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getLakalaOrderNo() {
        return lakalaOrderNo;
    }

    public void setLakalaOrderNo(String lakalaOrderNo) {
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    /**
     * Accepts null, which puts the count back in its unset state.
     */
    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Integer getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(Integer spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
    }

    public int getPointExchangeRuleUserId() {
        return pointExchangeRuleUserId;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public long getPointExchangeRuleUid() {
        return pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public int getPointExchangeQuantity() {
        return pointExchangeQuantity;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    /**
     * Returns the list itself, or null if it was never set, so callers iterating it must check for
     * null first.
     */
    public List<TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public void setOriginalTotalAmount(BigDecimal originalTotalAmount) {
        this.originalTotalAmount = originalTotalAmount;
    }

    public BigDecimal getTotalOriginalMoneyWithTax() {
        return totalOriginalMoneyWithTax;
    }

    public void setTotalOriginalMoneyWithTax(BigDecimal totalOriginalMoneyWithTax) {
        this.totalOriginalMoneyWithTax = totalOriginalMoneyWithTax;
    }

    public BigDecimal getShippingFeeOrign() {
        return shippingFeeOrign;
    }

    public void setShippingFeeOrign(BigDecimal shippingFeeOrign) {
        this.shippingFeeOrign = shippingFeeOrign;
    }

    public Integer getIsWholeTicketRefund() {
        return isWholeTicketRefund;
    }

    public void setIsWholeTicketRefund(Integer isWholeTicketRefund) {
        this.isWholeTicketRefund = isWholeTicketRefund;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public BigDecimal getTaxFeeOrign() {
        return taxFeeOrign;
    }

    public void setTaxFeeOrign(BigDecimal taxFeeOrign) {
        this.taxFeeOrign = taxFeeOrign;
    }

    public Integer getAllProductHasRefund() {
        return allProductHasRefund;
    }

    public void setAllProductHasRefund(Integer allProductHasRefund) {
        this.allProductHasRefund = allProductHasRefund;
    }

    public Integer getCompleteType() {
        return completeType;
    }

    public void setCompleteType(Integer completeType) {
        this.completeType = completeType;
    }

    public BigDecimal getCoverChargeOrign() {
        return coverChargeOrign;
    }

    public void setCoverChargeOrign(BigDecimal coverChargeOrign) {
        this.coverChargeOrign = coverChargeOrign;
    }

    public BigDecimal getServiceFeeOrign() {
        return serviceFeeOrign;
    }

    public void setServiceFeeOrign(BigDecimal serviceFeeOrign) {
        this.serviceFeeOrign = serviceFeeOrign;
    }

    // A takeout order's figures: when it is to arrive, what the store gets of it, the platform's
    // and the store's part of its promotions, the points it used and what they were worth.
    private java.util.Date deliveryTime;
    /**
     * These five, together with deliveryTime above, have getters but no setters, and the
     * constructor does not take them.
     */
    private BigDecimal poiReceive;
    private BigDecimal activityFeePlatF;
    private BigDecimal activityFeeShopPart;
    private BigDecimal usedPoint;
    private BigDecimal pointToMoney;

    /**
     * java.util.Date is mutable and the getter returns the stored object, so calling setTime on
     * the result changes this ticket's delivery time.
     */
    public java.util.Date getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * Reads null for a ticket whose takeout figures were never filled, so callers adding it to
     * totals must check for null first.
     */
    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public BigDecimal getActivityFeePlatF() {
        return activityFeePlatF;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    /**
     * A BigDecimal, unlike the int pointExchangeQuantity, so it can carry fractional points.
     */
    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }
}
