package checkout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.HangReceipt;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TaiwanReplyResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The cart of the current sale: its lines, the selected line and the totals. */
public class SellingData {
    /** The lines as the cashier added them. */
    public final List<Product> products = new ArrayList<>();
    /** The lines as last calculated (amounts filled in); what is paid. */
    public final List<Product> cartProducts = new ArrayList<>();
    /** Index of the selected line, -1 for none. */
    public int selectedIndex = -1;
    public BigDecimal totalQty = BigDecimal.ZERO;
    public BigDecimal totalAmount = BigDecimal.ZERO;
    /** Amount still to settle (the total, less what is already paid). */
    public BigDecimal amount = BigDecimal.ZERO;
    /** The cashier's answer to "use the ex product?" for this sale: 0 not asked, 1 yes, -1 no. */
    public int exProductChoice;
    /** Uids of the products that are ex products for this sale (e.g. the customer's own). */
    public final java.util.Set<Long> exProducts = new java.util.HashSet<>();
    public boolean exProductPrompted;
    public String remark;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /** The sale's customer and the discount the customer gets (percent). */
    public SdkCustomer customer;
    public BigDecimal customerDiscount;
    /** The customer's discount is taken into the sale's prices. */
    public boolean useCustomerDiscount;
    /** The whole sale's discount (percent, 100 none). */
    public BigDecimal totalDiscount = cn.valririo.www.util.NumberUtil.DEFAULT_DISCOUNT;
    /** Set when the customer (and so the discount) changed since the last calculation. */
    public boolean discountChanged;
    public SdkGuider guider;
    /** The tables of a table sale; the table an order is hung on. */
    public List<SdkRestaurantTable> tables = new ArrayList<>();
    public SdkRestaurantTable hangTable;
    /** Lines of hung orders merged into this sale; the lines of the hung order picked from. */
    public List<Product> mergedItems = new ArrayList<>();
    public final List<Product> hangItems = new ArrayList<>();
    /** The pick-up (mark) number, the number of people, the quantity of restored lines. */
    public String markNo;
    public int cnt;
    public BigDecimal productQty = BigDecimal.ZERO;
    /** The combo group being filled. */
    public SdkPromotionComboGroup selectedComboGroup;
    /** The discount rules that apply to the sale. */
    public final List<Object> discountRules = new ArrayList<>();
    /** Data the sale carries for another screen (e.g. a customer-facing order). */
    public Object extra;
    /** The next back press is taken by the cart (appointment product selection). */
    public boolean ignoreNextBack;
    /** The hung order this table sale is kept as. */
    public HangReceipt receipt;

    /** The scale's last weight, before the tare is taken off. */
    public BigDecimal scaleWeight = BigDecimal.ZERO;

    // What the checkout adds to the sale.
    /** The whole-order discount (percent, 100 none) and the amount after it that the cashier typed (null none). */
    public BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;
    public BigDecimal manualDiscount;
    public Object entireDiscountInfo;
    public BigDecimal discountAmount = BigDecimal.ZERO;
    public BigDecimal extraDiscount = BigDecimal.ZERO;
    public BigDecimal reductionAmount = BigDecimal.ZERO;
    public int reductionType;
    public boolean hasReduction;
    public final List<Object> adjustPrices = new ArrayList<>();
    public Object promotionResult;
    /** The pay methods chosen (code, amount) and those still to pay. */
    public final List<Paymethod> paymethods = new ArrayList<>();
    public final List<Paymethod> pendingPaymethods = new ArrayList<>();
    public BigDecimal surcharge = BigDecimal.ZERO;
    public boolean isCode10Pay;
    public int payStatus;
    /** The points the customer uses (as money, and as points), the deductions from the balance and points. */
    public BigDecimal pointAmount = BigDecimal.ZERO;
    public BigDecimal usePoint = BigDecimal.ZERO;
    public int usePointFlag;
    public BigDecimal deductPoint = BigDecimal.ZERO;
    public boolean pointCheckPending;
    public BigDecimal pointDeduction = BigDecimal.ZERO;
    public BigDecimal balanceDeduction = BigDecimal.ZERO;
    public BigDecimal customerDeduction = BigDecimal.ZERO;
    public BigDecimal customerAmount = BigDecimal.ZERO;
    public BigDecimal deductionAmount = BigDecimal.ZERO;
    public BigDecimal deductionValue = BigDecimal.ZERO;
    public int deductionCount;
    public BigDecimal customRewardPoint;
    public boolean usePointExchange;
    public BigDecimal changeAmount = BigDecimal.ZERO;
    /** The customer's coupons, those used on this sale and the coupon data of the promotions. */
    public List<CustomerPromotionCoupon> customerCoupons = new ArrayList<>();
    public List<CustomerPromotionCoupon> promotionCoupons = new ArrayList<>();
    public List<CustomerPromotionCoupon> usedCoupons = new ArrayList<>();
    public Object coupon;
    public Object couponUsage;
    public Object couponPromotion;
    public SdkCustomerPayMethod usedCouponPayMethod;
    public List<UsePrepareCoupon> usePrepareCoupons;
    public List<UsePrepareCouponV2> usePrepareCouponsV2;
    /** Card payments: the card chosen, its cost and what the shopping card pays. */
    public Object pendingCard;
    public ShoppingCardCost shoppingCardCost;
    public Object shoppingCardInfo;
    public String extraPayInfo;
    public SdkTicketPayment extraPayment;
    public final List<Object> extraPayList = new ArrayList<>();
    public final List<Object> extraCouponList = new ArrayList<>();
    /** Lines taken back and lines given in exchange in this sale. */
    public final List<Product> tempReturnList = new ArrayList<>();
    public final List<Product> tempExchangeList = new ArrayList<>();
    /** The pending (table) orders this sale pays. */
    public List<PendingOrder> pendingOrders = new ArrayList<>();
    public String ticketSn;
    public String batchNo;
    public String openTime;
    public boolean inPayment;
    public TaiwanReplyResult.BookeInvNumberResult bookeInvNumberResult;

    private DiscountResult discountResult;

    /** What the sale comes to after its whole-order discount, worked out from its lines. */
    public DiscountResult getDiscountResult() {
        if (discountResult == null) {
            discountResult = new DiscountResult(this);
        }
        return discountResult;
    }

    public DiscountResult getBasicDiscountResult() {
        return getDiscountResult();
    }

    public BigDecimal getAmountAfterDiscount() {
        return getDiscountResult().getTotalAmount();
    }

    /**
     * Reverses the finished sale here: it is kept as reversed (with its reverse remark), its
     * stock comes back, the shift counts its money back, and the cloud is sent the reversal.
     */
    public void reverseTicket(cn.valririo.www.mo.Ticket ticket, List<cn.valririo.www.vo.SdkTicketItem> items) {
        cn.valririo.www.vo.SdkTicket sdkTicket = ticket.getSdkTicket();
        markReversed(ticket, items);
        settings.StockFlowManager.updateStock(items, false);
        if (app.printer.config.AppState.cashierData != null) {
            app.printer.config.AppState.cashierData.saveReceiptData(false, true, sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(),
                    sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), CheckoutPresenter.convertTicketItems(items),
                    sdkTicket.getUid(), ticket.getOrderSource(), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());
        }
        java.util.Map<String, Object> reversal = new java.util.HashMap<>();
        reversal.put("uid", sdkTicket.getUid());
        reversal.put("sn", sdkTicket.getSn());
        reversal.put("reversed", 1);
        reversal.put("reverRemark", ticket.getReverRemark());
        upload.Uploader.upload(java.util.Collections.singletonList(reversal), null, "SellingData-reverse");
    }

    /** The sale is reversed (the cloud says so): it is kept as reversed. */
    public void markReversed(cn.valririo.www.mo.Ticket ticket, List<cn.valririo.www.vo.SdkTicketItem> items) {
        ticket.getSdkTicket().setReversed(1);
        app.dao.TicketDao.getInstance().updateTicket(ticket);
    }

    /**
     * A finished sale's lines come into this sale's cart, with its customer; after a reverse
     * (reversed) the sale is sold again as it was, its remark too.
     */
    public void reuseTicket(cn.valririo.www.mo.Ticket ticket, List<cn.valririo.www.vo.SdkTicketItem> items, boolean reversed) {
        for (Product product : CheckoutPresenter.convertTicketItems(items)) {
            app.printer.config.AppState.session.addToCart(product);
        }
        SdkCustomer ticketCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (ticketCustomer != null && ticketCustomer.getUid() != 0) {
            customer = ticketCustomer;
        }
        if (reversed) {
            remark = ticket.getRemark();
        }
    }
}
