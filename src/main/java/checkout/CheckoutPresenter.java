/*
 * Turns a finished checkout into a stored ticket. Callers fill the presenter through its
 * constructor and setters, then call submit, or preSave before an online payment. buildTicket
 * takes the cart from CheckoutData, or from the session's selling data, and builds a Ticket and
 * its SdkTicketItem lines, with amounts negated for a refund. save writes the ticket, its lines
 * and the optional TicketExt through the DAOs, then uploads it and queues a receipt as the flags
 * say. When part of the payment is stored value, submit stops after building; customerPay then
 * deducts the sale customer's balance, onWaitPaySuccess saves, and onWaitPayFail drops the built
 * ticket so that a later save writes nothing.
 */
package checkout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.dao.TicketDao;
import app.dao.TicketItemTable;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import app.dao.TicketExtDao;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.mo.pay_data.PayInfoData;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import listener.PayListener;
import log.AppLogger;
import ticket.PayCallback;

/**
 * Saves a checkout as a ticket: the ticket with its lines and payments into the database
 * (TicketDao, TicketItemTable, PaymentDao), then up to the cloud (ticket/upload; the ticket is
 * marked sent once the cloud has it, and until then waits among the unsent sales), and hands its
 * receipt to the printer queue when it is to be printed. A refund ticket (the main screen's
 * refund mode) is the sale reversed: refund 1, its lines and total negative. A payment from the
 * customer's stored value (code 2) is taken from the customer's balance first; the ticket is
 * saved once it went through.
 */
public class CheckoutPresenter {
    /**
     * Uid given to the SdkTicket and sent as the sale's uid on upload; only the second constructor
     * sets it, so it is zero after the no-argument one.
     */
    private long ticketUid;
    /**
     * Sale total; stored as the ticket's original total, negated for a refund.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Amount the payments cover; buildTicket adds the selling data's surcharge and subtracts its
     * points amount to get the ticket's paid amount.
     */
    private BigDecimal payAmount = BigDecimal.ZERO;
    private BigDecimal originalAmount = BigDecimal.ZERO;
    /**
     * Change handed back; added to the paid amount for the Ticket's received total, but passed to
     * the Ticket unsigned as its change.
     */
    private BigDecimal changeAmount = BigDecimal.ZERO;
    /**
     * Payment lines of the ticket, whose objects are changed in place: buildTicket negates each
     * amount for a refund, and save adds the surcharge to the online payment.
     */
    private List<SdkTicketPayment> payments = new ArrayList<>();
    /**
     * Customer put on the ticket; when null, buildTicket uses a customer built from 0L, and upload
     * then sends that customer's uid.
     */
    private SdkCustomer customer;
    private BigDecimal customerBalanceDeduction = BigDecimal.ZERO;
    private BigDecimal customerPointDeduction = BigDecimal.ZERO;
    /** The lines of the saved ticket (recorded as sold products). */
    public List<Product> saveProducts = new ArrayList<>();
    /**
     * Built by buildTicket; null before that and after onWaitPayFail or clearLocalPreOrder, and
     * save writes nothing while it is null.
     */
    private Ticket ticket;
    /**
     * Lines built from the cart by buildTicket; inserted by save and passed to upload and to the
     * receipt printer.
     */
    private List<SdkTicketItem> ticketItems;
    private SdkCashier cashier;
    /**
     * 1 marks a refund (see isRefund); any other value is a sale.
     */
    private int ticketType;
    private BigDecimal cashAmount;
    private boolean directPrint;
    private String ticketRemark;
    private String billInfo;
    private String checkoutStartTime;
    private boolean useCustomRewardPoint;
    private int sourceType;
    private String businessDate;
    private String hangReceiptTime;
    private BigDecimal thirdPartyPayAmount;
    private String contactInfo;
    private List<SdkGuider> guiders;
    private String preCheckoutTag;
    private String markNo;
    private long accountId;
    private BigDecimal entireDiscount;
    private BigDecimal entireDiscountAmount;
    private int entireDiscountType;
    private String remark;
    private Object ticketExtra;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal rounding;
    private List<Long> ticketTagUids;
    /**
     * Chooses the Ticket's last constructor argument (0 when set, -1 otherwise) and whether save
     * queues a receipt.
     */
    private boolean printFlag;
    private boolean payFlag;
    /**
     * When true, save calls upload after the local inserts.
     */
    private boolean uploadFlag;
    private int deliveryType;
    private int serviceType;
    private int customerCount;
    private String taxNumber;
    private String invoiceTitle;
    private List<PayInfoData> payInfoList;
    private Integer payType;
    private List<ShoppingCardCost> shoppingCardCosts;
    /**
     * Optional extension row; save gives it the ticket's uid and stores it.
     */
    private TicketExt ticketExt;
    private long pointExchangeUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeType;
    private BigDecimal customerRewardPoint;
    private List<?> consumeCouponData;
    private List<?> couponListData;
    private String batchNo;
    private int markNoType;
    private Object serviceFeeInfo;
    private int ticketSource;
    private List<Long> pendingOrderUids;
    private MutiCodeToCustomer multiCodeToCustomer;
    private boolean online;
    private String pendingOrderInfo;
    private long tableId;
    private SdkRestaurantTable table;
    private boolean forceComplete;

    /**
     * Leaves the amounts at zero and the payments empty, so the ticket has no pay method and
     * isCustomerPay is false.
     */
    public CheckoutPresenter() {
    }

    public CheckoutPresenter(long ticketUid, BigDecimal totalAmount, BigDecimal payAmount, BigDecimal originalAmount, BigDecimal changeAmount, List<SdkTicketPayment> payments) {
        this.ticketUid = ticketUid;
        this.totalAmount = totalAmount;
        this.payAmount = payAmount;
        this.originalAmount = originalAmount;
        this.changeAmount = changeAmount;
        // The list is copied, so adding to or removing from the caller's list leaves this one
        // unchanged, but the payment objects are shared and their amounts change when a refund is
        // built or a surcharge is applied.
        this.payments = new ArrayList<>(payments);
    }

    /** An order from outside the till (its order source set): its reprint may be its receipt or its kitchen slips. */
    public static boolean isPrintOptionSource(String orderSource) {
        // Any non-empty source counts, whatever its value; null and the empty string do not.
        return orderSource != null && !orderSource.isEmpty();
    }

    public static List<Product> convertTicketItems(List<SdkTicketItem> ticketItems) {
        List<Product> products = new ArrayList<>();
        for (SdkTicketItem item : ticketItems) {
            // Each Product is made from only the line's SdkProduct and quantity; amounts and
            // discounts are not carried over. A null list throws on iteration.
            products.add(new Product(item.getSdkProduct(), item.getQuantity()));
        }
        return products;
    }

    /** The customer on the ticket and what its balance and points pay. */
    public void setCustomer(SdkCustomer customer, BigDecimal balanceBefore, BigDecimal balanceDeduction, BigDecimal pointBefore, BigDecimal pointDeduction) {
        this.customer = customer;
        this.customerBalanceDeduction = balanceDeduction;
        this.customerPointDeduction = pointDeduction;
    }

    public void setCashier(SdkCashier cashier) {
        this.cashier = cashier;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public void setDirectPrint(boolean directPrint) {
        this.directPrint = directPrint;
    }

    public void setTicketRemark(String ticketRemark) {
        this.ticketRemark = ticketRemark;
    }

    public void setBillInfo(String billInfo) {
        this.billInfo = billInfo;
    }

    public void setCheckoutStartTime(String checkoutStartTime) {
        this.checkoutStartTime = checkoutStartTime;
    }

    public void setUseCustomRewardPoint(boolean useCustomRewardPoint) {
        this.useCustomRewardPoint = useCustomRewardPoint;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setBusinessDate(String businessDate) {
        this.businessDate = businessDate;
    }

    public void setHangReceiptTime(String hangReceiptTime) {
        this.hangReceiptTime = hangReceiptTime;
    }

    public void setThirdPartyPayAmount(BigDecimal thirdPartyPayAmount) {
        this.thirdPartyPayAmount = thirdPartyPayAmount;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setGuiders(List<SdkGuider> guiders) {
        this.guiders = guiders;
    }

    public void setPreCheckoutTag(String preCheckoutTag) {
        this.preCheckoutTag = preCheckoutTag;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setEntireDiscount(BigDecimal entireDiscount) {
        this.entireDiscount = entireDiscount;
    }

    public void setEntireDiscountAmount(BigDecimal entireDiscountAmount) {
        this.entireDiscountAmount = entireDiscountAmount;
    }

    public void setEntireDiscountType(int entireDiscountType) {
        this.entireDiscountType = entireDiscountType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTicketExtra(Object ticketExtra) {
        this.ticketExtra = ticketExtra;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setTicketTagUids(List<Long> ticketTagUids) {
        this.ticketTagUids = ticketTagUids;
    }

    public void setPrintFlag(boolean printFlag) {
        this.printFlag = printFlag;
    }

    public void setPayFlag(boolean payFlag) {
        this.payFlag = payFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setPayInfoList(List<PayInfoData> payInfoList) {
        this.payInfoList = payInfoList;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public void setPointExchangeUserId(long pointExchangeUserId) {
        this.pointExchangeUserId = pointExchangeUserId;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public void setPointExchangeType(int pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setConsumeCouponData(List<?> consumeCouponData) {
        this.consumeCouponData = consumeCouponData;
    }

    public void setCouponListData(List<?> couponListData) {
        this.couponListData = couponListData;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setMarkNoType(int markNoType) {
        this.markNoType = markNoType;
    }

    public void setServiceFeeInfo(Object serviceFeeInfo) {
        this.serviceFeeInfo = serviceFeeInfo;
    }

    public void setTicketSource(int ticketSource) {
        this.ticketSource = ticketSource;
    }

    public void setPendingOrderUids(List<Long> pendingOrderUids) {
        this.pendingOrderUids = pendingOrderUids;
    }

    public void setMultiCodeToCustomer(MutiCodeToCustomer multiCodeToCustomer) {
        this.multiCodeToCustomer = multiCodeToCustomer;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPendingOrderInfo(String pendingOrderInfo) {
        this.pendingOrderInfo = pendingOrderInfo;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setTable(SdkRestaurantTable table) {
        this.table = table;
    }

    public void setForceComplete(boolean forceComplete) {
        this.forceComplete = forceComplete;
    }

    /** Before an online payment: the ticket is ready to be saved once it is paid. */
    public void preSave(PayListener listener) {
        // Nothing is written to the database here; the built ticket waits in the ticket field
        // until a save.
        buildTicket();
        listener.success();
    }

    /** Saves the ticket, unless the customer's stored value still has to pay (then once it has). */
    public void submit() {
        // buildTicket runs before isCustomerPay. For a refund it negates the payment amounts, so a
        // stored-value refund of 30 reads -30, isCustomerPay is false and the ticket is saved at
        // once without customerPay.
        buildTicket();
        if (!isCustomerPay()) {
            save();
        }
    }

    /** Part of the payment comes from the customer's stored value (code 2). */
    public boolean isCustomerPay() {
        // True only for a positive sum; an empty payments list sums to zero and gives false.
        return storedValueAmount().signum() > 0;
    }

    private BigDecimal storedValueAmount() {
        BigDecimal amount = BigDecimal.ZERO;
        for (SdkTicketPayment payment : payments) {
            // Codes are boxed, so a payment with a null code is skipped rather than unboxed.
            if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == 2) {
                // Example: stored-value payments of 20 and 15 plus a cash payment of 10 sum to 35.
                amount = amount.add(payment.getAmount());
            }
        }
        return amount;
    }

    /** Takes the stored-value payment from the sale's customer's balance (refused when it is short). */
    public void customerPay(PayCallback callback) {
        // The balance is checked against the session's selling customer, not against the customer
        // set through setCustomer.
        SdkCustomer saleCustomer = AppState.session.sellingData.customer;
        BigDecimal amount = storedValueAmount();
        // A missing customer, or a customer without money, counts as a zero balance, so the error
        // message then shows zero.
        BigDecimal money = saleCustomer == null || saleCustomer.getMoney() == null ? BigDecimal.ZERO : saleCustomer.getMoney();
        // Example: balance 30 and a stored-value payment of 35 give 30 < 35, so the callback gets
        // the error with the formatted balance and nothing is deducted.
        if (saleCustomer == null || money.compareTo(amount) < 0) {
            callback.error(ManagerApp.getInstance().getString(R.string.hys_customer_balance_less) + NumberUtil.format(money));
            return;
        }
        // Only the in-memory balance changes here (50 - 35 leaves 15); the ticket itself is saved
        // later by onWaitPaySuccess.
        saleCustomer.setMoney(money.subtract(amount));
        if (customer != null) {
            // Copies the new balance onto the customer set through setCustomer as well.
            customer.setMoney(saleCustomer.getMoney());
        }
        callback.success();
    }

    /** The stored-value payment went through: the ticket is saved. */
    public void onWaitPaySuccess() {
        // Saves the ticket built by submit; does nothing if onWaitPayFail or clearLocalPreOrder
        // cleared it first.
        save();
    }

    /** It did not: nothing is saved. */
    public void onWaitPayFail() {
        // With ticket null, any later save returns before writing.
        ticket = null;
    }

    /** The online payment's order numbers go on the ticket's payment of that code. */
    public void onOnlinePayResult(SdkOnlinePayResult result, int payMethodCode) {
        // Every payment with that code gets the same order numbers, not only the first; a payment
        // with a null code never matches.
        for (SdkTicketPayment payment : payments) {
            if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == payMethodCode) {
                payment.setLocalOrderNo(result.getLocalOrderNo());
                payment.setExternalOrderNo(result.getExternalOrderNo());
            }
        }
    }

    /** Nothing was saved before the payment, so nothing is to drop. */
    public void clearLocalPreOrder() {
        // Drops the built ticket, so that a later save writes nothing.
        ticket = null;
    }

    public List<?> ticketUsedCoupons() {
        // Coupons come from CheckoutData, not from this presenter's coupon fields.
        return CheckoutData.getCoupons();
    }

    private boolean isRefund() {
        return ticketType == 1;
    }

    private BigDecimal signed(BigDecimal amount) {
        // Example: 12.50 stays 12.50 for a sale and becomes -12.50 when ticketType is 1.
        return isRefund() ? amount.negate() : amount;
    }

    private void buildTicket() {
        // Lines prepared in CheckoutData come first; the session's cart is used only when
        // CheckoutData has none.
        List<Product> lines = CheckoutData.getProducts() != null ? CheckoutData.getProducts() : AppState.session.sellingData.products;
        // A new serial number and time are taken on each build.
        String sn = NumberUtil.newSerialNo();
        String datetime = DateUtil2.getCurrentDateTime();
        // The fallback customer also supplies the money and points recorded on the Ticket.
        SdkCustomer ticketCustomer = customer != null ? customer : new SdkCustomer(0L);
        // The ticket records only the first payment's method; it is null when there are no
        // payments.
        String payMethod = payments.isEmpty() ? null : payments.get(0).getPayMethod();
        // The surcharge the terminal added is paid on top (in the total and the online payment);
        // what the customer's points paid is not taken in money.
        BigDecimal surcharge = CheckoutData.getSellingData() == null ? BigDecimal.ZERO : CheckoutData.getSellingData().surcharge;
        BigDecimal points = CheckoutData.getSellingData() == null ? BigDecimal.ZERO : CheckoutData.getSellingData().pointAmount;
        // Example: payAmount 100, surcharge 5 and points 10 give paid 95, stored as -95 on a
        // refund; without selling data, both surcharge and points are zero.
        BigDecimal paid = payAmount.add(surcharge).subtract(points);
        // When unset, the discount defaults to NumberUtil.DEFAULT_DISCOUNT and rounding to zero;
        // the refund flag is 1 for a refund and 0 otherwise.
        SdkTicket sdkTicket = new SdkTicket(ticketUid, cashier, ticketCustomer, null, sn, datetime, signed(paid), BigDecimal.ZERO,
                entireDiscount == null ? NumberUtil.DEFAULT_DISCOUNT : entireDiscount, rounding == null ? BigDecimal.ZERO : rounding,
                payMethod, 0, 0, isRefund() ? 1 : 0, null, null);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setOriginalTotalAmount(signed(totalAmount));
        // The received total is paid plus change, signed: paid 95 and change 5 give 100, or -100
        // on a refund, while the change itself stays unsigned.
        ticket = new Ticket(sdkTicket, signed(paid.add(changeAmount)), changeAmount, ticketCustomer.getMoney(), ticketCustomer.getPoint(), 0, printFlag ? 0 : -1);
        ticket.setAppliedMoneyFromCustomerPoint(points);
        // Set only when nonzero; save's surcharge step runs only when the Ticket has a surcharge
        // amount.
        if (surcharge.signum() != 0) {
            ticket.setSurchargeAmount(surcharge);
        }
        ticket.setSdkTicketpayments(payments);
        ticket.setMarkNO(markNo);
        ticket.setRemark(remark);
        ticket.setUserTicketTagUids(ticketTagUids);
        ticket.setCustomerRewardPoint(customerRewardPoint);
        // Only the first guider goes on the ticket, while every line gets the whole list.
        if (guiders != null && !guiders.isEmpty()) {
            ticket.setSdkGuider(guiders.get(0));
        }
        ticketItems = new ArrayList<>();
        // A separate list, so later changes to the cart's list do not alter the recorded products.
        saveProducts = new ArrayList<>(lines);
        for (Product line : lines) {
            // A line without an amount is stored with zero.
            BigDecimal amount = line.getAmount() == null ? BigDecimal.ZERO : line.getAmount();
            // Each line gets a new uid; its quantity and amount are signed like the ticket, and a
            // missing manual discount falls back to NumberUtil.DEFAULT_DISCOUNT.
            SdkTicketItem item = new SdkTicketItem(NumberUtil.generateUid(), sdkTicket, guiders, line.getSdkProduct(), null,
                    line.getSdkProduct().getName(), line.getSdkProduct().getBuyPrice(), line.getSdkProduct().getSellPrice(), null,
                    signed(line.getQty()), line.getManualDiscount() == null ? NumberUtil.DEFAULT_DISCOUNT : line.getManualDiscount(),
                    NumberUtil.DEFAULT_DISCOUNT, signed(amount), BigDecimal.ZERO, 0, null, null);
            ticketItems.add(item);
        }
        for (SdkTicketPayment payment : payments) {
            // Payments with a null amount are left unchanged; the rest read negative afterwards,
            // both in storedValueAmount and in the stored payments.
            if (isRefund() && payment.getAmount() != null) {
                payment.setAmount(payment.getAmount().negate());
            }
        }
    }

    private void save() {
        // There is nothing to save when buildTicket has not run or the ticket was cleared.
        if (ticket == null) {
            return;
        }
        for (SdkTicketPayment payment : payments) {
            // Only payments whose code matches CheckoutData's online pay method get the surcharge,
            // signed like the ticket: on a refund, an online payment of -50 with a surcharge of 5
            // becomes -55.
            if (ticket.getSurchargeAmount() != null && CheckoutData.getOnlinePayMethod() != null && CheckoutData.getOnlinePayMethod().getCode().equals(payment.getPayMethodCode())) {
                payment.setAmount(payment.getAmount().add(signed(ticket.getSurchargeAmount())));
            }
        }
        // The ticket is inserted before its lines and its extension, which carry its uid.
        TicketDao.getInstance().insertTicket(ticket);
        TicketItemTable.getInstance().insertTicketItems(ticketItems);
        if (ticketExt != null) {
            ticketExt.setTicketUid(ticket.getSdkTicket().getUid());
            // The uid is set before serialising, so the stored JSON includes it.
            ticketExt.setExtInfo(JsonUtils.getGson().toJson(ticketExt));
            TicketExtDao.getInstance().insertTicketExt(ticketExt);
        }
        AppLogger.getInstance().log("CheckoutPresenter", "ticket saved", ticket.getSdkTicket().getSn());
        // Upload and printing come only after the local inserts, so the ticket is stored even when
        // the request fails.
        if (uploadFlag) {
            upload(ticket, ticketItems);
        }
        if (printFlag) {
            // The receipt is queued with the built lines and CheckoutData's selling data.
            PrintQueue.instance.addJob(new BaseReceiptPrinter(ticket, ticketItems, 0, CheckoutData.getSellingData()));
        }
    }

    /** Sends the ticket to the cloud; it waits among the unsent sales until the cloud has it. */
    public static void upload(Ticket ticket, List<SdkTicketItem> items) {
        // The sale is sent as plain maps; the ticket's customer is read without a null check, and
        // buildTicket's fallback customer gives every ticket it builds a customer.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        Map<String, Object> sale = new HashMap<>();
        sale.put("uid", sdkTicket.getUid());
        sale.put("sn", sdkTicket.getSn());
        sale.put("datetime", sdkTicket.getDatetime());
        sale.put("totalAmount", sdkTicket.getTotalAmount());
        sale.put("surchargeAmount", ticket.getSurchargeAmount());
        sale.put("refund", sdkTicket.getRefund());
        sale.put("customerUid", sdkTicket.getSdkCustomer().getUid());
        // A ticket without a cashier is sent with cashier uid 0.
        sale.put("cashierUid", sdkTicket.getSdkCashier() == null ? 0L : sdkTicket.getSdkCashier().getUid());
        List<Map<String, Object>> lines = new ArrayList<>();
        for (SdkTicketItem item : items) {
            Map<String, Object> line = new HashMap<>();
            line.put("productUid", item.getSdkProduct().getUid());
            line.put("quantity", item.getQuantity());
            line.put("totalAmount", item.getTotalAmount());
            lines.add(line);
        }
        sale.put("items", lines);
        List<Map<String, Object>> pays = new ArrayList<>();
        for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
            Map<String, Object> pay = new HashMap<>();
            pay.put("payMethodCode", payment.getPayMethodCode());
            pay.put("amount", payment.getAmount());
            pays.add(pay);
        }
        sale.put("payments", pays);
        // Listed among the unsent sales before the request, so it stays listed if the request
        // fails or the response is not a success.
        AppState.sellTickets.add(sale);
        // The common parameters are copied into a new map, so putting tickets into it leaves
        // ApiConfig.commonParams unchanged.
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        List<Object> tickets = new ArrayList<>();
        tickets.add(sale);
        body.put("tickets", tickets);
        // One request per ticket; its tickets list holds only this sale.
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/ticket/upload"), body, Object.class, "CheckoutPresenter-upload")
                .setResponseListener(data -> {
                    // Only a successful response removes this same map from the unsent sales and
                    // records the ticket's sent state in the database.
                    if (data.isSuccess()) {
                        AppState.sellTickets.remove(sale);
                        TicketDao.getInstance().updateSentState(sdkTicket.getUid(), 1, 1);
                    }
                }));
    }
}
