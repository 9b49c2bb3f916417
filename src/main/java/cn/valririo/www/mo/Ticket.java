/*
 * Gathers everything about one sale around an SdkTicket: money taken and given back, the
 * customer's balance and points, send and print states, reversal details, tables, guiders, hang,
 * web and self-service order data, payments, card and coupon costs, and an upload count. The
 * constructor sets the ticket, the two money values, the customer's balance and point, and the two
 * states; every other field starts at null, 0 or false until its setter runs. Getters and setters
 * only store and return, and no field is derived from another, so a caller that changes one
 * related value must change the others itself.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * Every list or set setter keeps the caller's collection itself rather than a copy, so later
 * changes to that collection show through this ticket.
 */
public class Ticket {
    /**
     * The core ticket record; nothing here checks that it is non-null.
     */
    private SdkTicket sdkTicket;
    /**
     * takeMoney and changeMoney are stored as given; for example, taking 100 on a 73.50 sale only
     * shows 26.50 change if the caller sets that value.
     */
    private BigDecimal takeMoney;
    private BigDecimal changeMoney;
    /**
     * customerBalance and customerPoint keep the values handed to the constructor until their own
     * setters replace them.
     */
    private BigDecimal customerBalance;
    private BigDecimal customerPoint;
    /**
     * sentState and printedState are plain int codes the class gives no meaning to; only the
     * constructor and their setters change them.
     */
    private int sentState;
    private int printedState;
    /**
     * Reads 0 until setSellTicketUid runs.
     */
    private long sellTicketUid;
    /**
     * An int flag, 0 until set, kept apart from appliedMoneyFromCustomerPoint, which nothing here
     * ties to it.
     */
    private int alreadyCalculatePointToMoney;
    private BigDecimal customerRewardPoint;
    /**
     * A boxed Long, so null shows no reversing cashier was set, where the primitive uid fields
     * would show 0.
     */
    private Long reverCashierUid;
    /**
     * Stays text; the class does not parse or check its format.
     */
    private String reverTime;
    private String reverRemark;
    private BigDecimal appliedMoneyFromCustomerPoint;
    /**
     * Returned by getMarkNO, with the name as it stands.
     */
    private String markNO;
    /**
     * tableQuantity is a separate int, and setting this list does not change it, so a two-table
     * list can sit beside a quantity of 0.
     */
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private String remark;
    /**
     * sdkGuider holds one guider while saleGuiderList holds any number, and the two are set
     * independently.
     */
    private SdkGuider sdkGuider;
    private List<Long> userTicketTagUids;
    /**
     * Null until set, like every BigDecimal outside the constructor, so sums over it must handle
     * null.
     */
    private BigDecimal surchargeAmount;
    /**
     * stockFlowType, prePay, isHangReceipt, pickupType, isSelfCashiering and
     * webOriginalDeliveryType are all int codes that start at 0.
     */
    private int stockFlowType;
    private int prePay;
    /**
     * The id and name are set apart, and nothing keeps the name matching the id.
     */
    private long warehouseUserId;
    private String warehouseUserName;
    /**
     * externalOrderNo and localOrderNo are two independent strings; either may be null while the
     * other is set.
     */
    private String externalOrderNo;
    private String localOrderNo;
    private int isHangReceipt;
    private int pickupType;
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * hangOrderTempUids, hangDatetime and isHangReceipt are separate fields the class does not
     * keep in step.
     */
    private List<Long> hangOrderTempUids;
    private List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints;
    /**
     * A boxed Integer, so unlike the int flags it can be null, which is distinct from 0.
     */
    private Integer notNeedRewardPoint;
    private CashCouponPaySummary cashCouponPaySummary;
    private String reservationTime;
    private int isSelfCashiering;
    /**
     * usePrepareCoupons and usePrepareCouponV2s are two unrelated lists; filling one leaves the
     * other as it was.
     */
    private List<UsePrepareCoupon> usePrepareCoupons;
    private List<UsePrepareCouponV2> usePrepareCouponV2s;
    /**
     * One id here, many in the selfServiceOrderIds set with duplicates collapsed, and a third view
     * in selfServiceOrderSimpleInfos; none is derived from the others.
     */
    private long selfServiceOrderId;
    private String inStoreTime;
    private List<Long> appointmentUids;
    private List<SdkProductOrderPackage> productOrderPackages;
    private Set<Long> selfServiceOrderIds;
    /**
     * A boolean, so it starts false; its accessors are getIsExchangeMode and setIsExchangeMode.
     */
    private boolean isExchangeMode;
    private long ticketGroupUid;
    private String hangDatetime;
    private String webOriginalOrderSource;
    private int webOriginalDeliveryType;
    /**
     * Free text; nothing here builds it from the balance fields.
     */
    private String customerBalanceUsedLog;
    private int tableQuantity;
    private List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos;
    /**
     * selfServiceOrderExtData and extInfo are opaque strings the class neither parses nor checks.
     */
    private String selfServiceOrderExtData;
    private String extInfo;
    /**
     * Payment lines for the ticket; shoppingCardCostList, prepaidCardCostList and subsidyAmoutList
     * hold further cost parts, and none of them is summed here.
     */
    private List<SdkTicketPayment> sdkTicketpayments;
    private List<ShoppingCardCost> shoppingCardCostList;
    private List<PrepaidCardCost> prepaidCardCostList;
    private List<SubsidyAmount> subsidyAmoutList;
    private String orderSource;
    /**
     * Null until set, and held by reference once set.
     */
    private TicketExt ticketExt;
    /**
     * Starts at 0 and changes only when setUploadCount stores a new value.
     */
    private int uploadCount;
    private List<SdkPromotionCoupon> ticketUsedCoupons;

    /**
     * Stores the seven arguments as they are, with no null checks; passing null for takeMoney, for
     * example, leaves getTakeMoney returning null.
     */
    public Ticket(SdkTicket sdkTicket, BigDecimal takeMoney, BigDecimal changeMoney, BigDecimal customerBalance, BigDecimal customerPoint, int sentState, int printedState) {
        this.sdkTicket = sdkTicket;
        this.takeMoney = takeMoney;
        this.changeMoney = changeMoney;
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.sentState = sentState;
        this.printedState = printedState;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    /**
     * Replaces takeMoney only; changeMoney keeps its old value until it is set too.
     */
    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    public void setChangeMoney(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public BigDecimal getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(BigDecimal customerBalance) {
        this.customerBalance = customerBalance;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    /**
     * Replaces the stored point only; customerRewardPoint is a separate field.
     */
    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public int getSentState() {
        return sentState;
    }

    /**
     * Stores any int, with no range enforced.
     */
    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public int getPrintedState() {
        return printedState;
    }

    public void setPrintedState(int printedState) {
        this.printedState = printedState;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public Long getReverCashierUid() {
        return reverCashierUid;
    }

    public void setReverCashierUid(Long reverCashierUid) {
        this.reverCashierUid = reverCashierUid;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public String getReverRemark() {
        return reverRemark;
    }

    public void setReverRemark(String reverRemark) {
        this.reverRemark = reverRemark;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    /**
     * Leaves tableQuantity untouched.
     */
    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public List<Long> getUserTicketTagUids() {
        return userTicketTagUids;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public int getPrePay() {
        return prePay;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public int getIsHangReceipt() {
        return isHangReceipt;
    }

    public void setIsHangReceipt(int isHangReceipt) {
        this.isHangReceipt = isHangReceipt;
    }

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    /**
     * Keeps the caller's list, and leaves sdkGuider unchanged.
     */
    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public List<TicketCustomerPassProductCostPrint> getTicketCustomerPassProductCostPrints() {
        return ticketCustomerPassProductCostPrints;
    }

    public void setTicketCustomerPassProductCostPrints(List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints) {
        this.ticketCustomerPassProductCostPrints = ticketCustomerPassProductCostPrints;
    }

    public Integer getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    /**
     * Accepts null as well as any Integer value.
     */
    public void setNotNeedRewardPoint(Integer notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public int getIsSelfCashiering() {
        return isSelfCashiering;
    }

    public void setIsSelfCashiering(int isSelfCashiering) {
        this.isSelfCashiering = isSelfCashiering;
    }

    public List<UsePrepareCoupon> getUsePrepareCoupons() {
        return usePrepareCoupons;
    }

    public void setUsePrepareCoupons(List<UsePrepareCoupon> usePrepareCoupons) {
        this.usePrepareCoupons = usePrepareCoupons;
    }

    public List<UsePrepareCouponV2> getUsePrepareCouponV2s() {
        return usePrepareCouponV2s;
    }

    public void setUsePrepareCouponV2s(List<UsePrepareCouponV2> usePrepareCouponV2s) {
        this.usePrepareCouponV2s = usePrepareCouponV2s;
    }

    public long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    /**
     * Changes only the single id; the selfServiceOrderIds set is left as it was.
     */
    public void setSelfServiceOrderId(long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public String getInStoreTime() {
        return inStoreTime;
    }

    public void setInStoreTime(String inStoreTime) {
        this.inStoreTime = inStoreTime;
    }

    public List<Long> getAppointmentUids() {
        return appointmentUids;
    }

    public void setAppointmentUids(List<Long> appointmentUids) {
        this.appointmentUids = appointmentUids;
    }

    public List<SdkProductOrderPackage> getProductOrderPackages() {
        return productOrderPackages;
    }

    public void setProductOrderPackages(List<SdkProductOrderPackage> productOrderPackages) {
        this.productOrderPackages = productOrderPackages;
    }

    public Set<Long> getSelfServiceOrderIds() {
        return selfServiceOrderIds;
    }

    /**
     * Stores the given Set object, whose own rules decide how duplicate ids were merged.
     */
    public void setSelfServiceOrderIds(Set<Long> selfServiceOrderIds) {
        this.selfServiceOrderIds = selfServiceOrderIds;
    }

    /**
     * Reads the boolean through a get-prefixed accessor rather than an is-prefixed one.
     */
    public boolean getIsExchangeMode() {
        return isExchangeMode;
    }

    public void setIsExchangeMode(boolean isExchangeMode) {
        this.isExchangeMode = isExchangeMode;
    }

    public long getTicketGroupUid() {
        return ticketGroupUid;
    }

    public void setTicketGroupUid(long ticketGroupUid) {
        this.ticketGroupUid = ticketGroupUid;
    }

    public String getHangDatetime() {
        return hangDatetime;
    }

    public void setHangDatetime(String hangDatetime) {
        this.hangDatetime = hangDatetime;
    }

    public String getWebOriginalOrderSource() {
        return webOriginalOrderSource;
    }

    public void setWebOriginalOrderSource(String webOriginalOrderSource) {
        this.webOriginalOrderSource = webOriginalOrderSource;
    }

    public int getWebOriginalDeliveryType() {
        return webOriginalDeliveryType;
    }

    public void setWebOriginalDeliveryType(int webOriginalDeliveryType) {
        this.webOriginalDeliveryType = webOriginalDeliveryType;
    }

    public String getCustomerBalanceUsedLog() {
        return customerBalanceUsedLog;
    }

    public void setCustomerBalanceUsedLog(String customerBalanceUsedLog) {
        this.customerBalanceUsedLog = customerBalanceUsedLog;
    }

    public int getTableQuantity() {
        return tableQuantity;
    }

    public void setTableQuantity(int tableQuantity) {
        this.tableQuantity = tableQuantity;
    }

    public List<SelfServiceOrderSimpleInfo> getSelfServiceOrderSimpleInfos() {
        return selfServiceOrderSimpleInfos;
    }

    public void setSelfServiceOrderSimpleInfos(List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos) {
        this.selfServiceOrderSimpleInfos = selfServiceOrderSimpleInfos;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public List<SubsidyAmount> getSubsidyAmoutList() {
        return subsidyAmoutList;
    }

    public void setSubsidyAmoutList(List<SubsidyAmount> subsidyAmoutList) {
        this.subsidyAmoutList = subsidyAmoutList;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public TicketExt getTicketExt() {
        return ticketExt;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    /**
     * Stores the value given and does not add to the old count, so a caller counting uploads
     * passes the new total, such as 2 after a second upload.
     */
    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public List<SdkPromotionCoupon> getTicketUsedCoupons() {
        return ticketUsedCoupons;
    }

    /**
     * The used-coupon list is separate from both prepare-coupon lists, and setting it leaves them
     * unchanged.
     */
    public void setTicketUsedCoupons(List<SdkPromotionCoupon> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }

    /** A web order's receiver: name, phone, address; and its number on the platform it came from. */
    private String orderName;
    /**
     * Like the receiver's name, the phone and address are plain strings, null until set and not
     * checked here.
     */
    private String orderTel;
    private String orderAddress;
    private String orderSourceSn;

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderTel() {
        return orderTel;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    /** The web order's number of the day, and whether its platform guarantees it. */
    private String daySeq;
    /**
     * False until setGuaranteedOrder is called.
     */
    private boolean guaranteedOrder;

    /**
     * Stored as text, so a value such as 007 keeps its leading zeros.
     */
    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public void setGuaranteedOrder(boolean guaranteedOrder) {
        this.guaranteedOrder = guaranteedOrder;
    }
}
