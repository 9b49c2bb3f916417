package cn.valririo.www.pay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.TicketDao;
import app.dao.TicketItemTable;
import app.printer.config.AppState;
import checkout.CheckoutPresenter;
import checkout.CheckoutState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * A payment of the current sale made outside the checkout (the self-service member pay): its
 * lines, customer, mark number and delivery type are set; prepare() makes the ticket, pay() takes
 * the payments (a stored-value payment from the customer's balance) and saveTicket() stores the
 * ticket, its lines and payments, sends it to the cloud as the checkout does, and starts a new sale.
 */
public class PayOrder {
    /** The pay method code of a payment from the customer's stored value. */
    private static final int CUSTOMER_BALANCE = 2;

    private final CheckoutState checkoutState;
    private final BigDecimal amount;
    private final List<SdkTicketPayment> payments;
    private List<Product> products = new ArrayList<>();
    private SdkCustomer customer;
    private BigDecimal customerBalance = BigDecimal.ZERO;
    private BigDecimal customerPoint = BigDecimal.ZERO;
    private BigDecimal customerRewardPoint = BigDecimal.ZERO;
    private BigDecimal moneyFromPoint = BigDecimal.ZERO;
    private String markNo;
    private SdkTicketDeliveryType deliveryType;
    private Ticket ticket;
    private final List<SdkTicketItem> ticketItems = new ArrayList<>();

    public PayOrder(CheckoutState checkoutState, BigDecimal amount, List<SdkTicketPayment> payments) {
        this.checkoutState = checkoutState;
        this.amount = amount;
        this.payments = payments;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /** The sale's customer, the balance and points before it pays, the points it earns and the money taken from points. */
    public void setCustomer(SdkCustomer customer, BigDecimal balance, BigDecimal point, BigDecimal rewardPoint, BigDecimal moneyFromPoint) {
        this.customer = customer;
        this.customerBalance = balance;
        this.customerPoint = point;
        this.customerRewardPoint = rewardPoint;
        this.moneyFromPoint = moneyFromPoint;
    }

    public void setMarkNO(String markNo) {
        this.markNo = markNo;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    /** Makes the ticket of the lines; none when nothing is sold or the payments do not make up the amount. */
    public void prepare() {
        ticket = null;
        ticketItems.clear();
        BigDecimal paid = BigDecimal.ZERO;
        for (SdkTicketPayment payment : payments) {
            paid = paid.add(payment.getAmount());
        }
        if (products.isEmpty() || paid.compareTo(amount) != 0) {
            return;
        }
        SdkCashier cashier = AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier();
        String sn = checkoutState.serialNo != null ? checkoutState.serialNo : NumberUtil.newSerialNo();
        SdkTicket sdkTicket = new SdkTicket(NumberUtil.generateUid(), cashier, customer == null ? new SdkCustomer(0) : customer,
                deliveryType, sn, DateUtil2.getCurrentDateTime(), amount, BigDecimal.ZERO, NumberUtil.DEFAULT_DISCOUNT,
                BigDecimal.ZERO, payments.get(0).getPayMethod(), 0, 0, 0, null, null);
        BigDecimal customerDiscount = customer == null || customer.getDiscount() == null ? NumberUtil.DEFAULT_DISCOUNT : customer.getDiscount();
        BigDecimal totalProfit = BigDecimal.ZERO;
        for (Product line : products) {
            SdkProduct product = line.getSdkProduct();
            BigDecimal buyPrice = product.getBuyPrice() == null ? BigDecimal.ZERO : product.getBuyPrice();
            BigDecimal profit = line.getAmount().subtract(buyPrice.multiply(line.getQty()));
            totalProfit = totalProfit.add(profit);
            ticketItems.add(new SdkTicketItem(NumberUtil.generateUid(), sdkTicket, null, product, null, product.getName(),
                    buyPrice, product.getSellPrice(), product.getCustomerPrice(), line.getQty(), line.getManualDiscount(),
                    customerDiscount, line.getAmount(), profit, customer == null ? 0 : 1, null, null));
        }
        sdkTicket.setTotalProfit(totalProfit);
        ticket = new Ticket(sdkTicket, amount, BigDecimal.ZERO, customerBalance, customerPoint, 0, 0);
        ticket.setSdkTicketpayments(payments);
        ticket.setMarkNO(markNo);
        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setAppliedMoneyFromCustomerPoint(moneyFromPoint);
    }

    public boolean isReady() {
        return ticket != null;
    }

    /** Takes the payments: a stored-value one from the customer's balance, which must hold it unless the customer has credit. */
    public void pay(PayCallback callback) {
        BigDecimal balance = customerBalance;
        for (SdkTicketPayment payment : payments) {
            if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == CUSTOMER_BALANCE) {
                if (customer == null || (customer.getCredit() == 0 && balance.compareTo(payment.getAmount()) < 0)) {
                    callback.error();
                    return;
                }
                balance = balance.subtract(payment.getAmount());
            }
        }
        ticket.setCustomerBalance(balance);
        callback.onSuccess();
    }

    /** Stores the ticket with its payments and lines, sends it to the cloud (CheckoutPresenter.upload) and starts a new sale. */
    public void saveTicket() {
        TicketDao.getInstance().insertTicket(ticket);
        TicketItemTable.getInstance().insertTicketItems(ticketItems);
        CheckoutPresenter.upload(ticket, ticketItems);
        checkoutState.reset(false, "PayOrder saveTicket");
    }
}
