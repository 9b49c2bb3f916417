/*
 * Shows one stored sale or refund ticket, together with the unreversed tickets recorded against
 * it, and runs refund, reverse-checkout, reprint, payment-query and fill-order actions on it.
 * onCreate loads the tickets and a parallel list of item groups from local DAOs. refreshView then
 * renders totals and payment lines and enables or disables the buttons. Refund and reverse clicks
 * first fetch refund tickets from the server and then check permissions. A reverse loops through
 * verifyCouponAndReverse and checkBeforeReverse; each pass starts at most one asynchronous refund,
 * cancel or lookup, and its response starts the next pass until startReverse marks the ticket
 * reversed, prints and finishes.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import log.Logger;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ReverseTicketDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.databinding.ActivityHistoryOrderDetailBinding;
import cn.valririo.www.android_phone_pos.databinding.AdapterHistoryOrderPaymentBinding;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.printer.oject.BaseReceiptPrinter;
import cn.valririo.www.hardware.printer.oject.TicketItemReceipt;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.couponPaySwitch.V2.CancelCouponInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.CancelCouponInfoResult;
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.RevokePayResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketsBySellTicket;
import cn.valririo.www.vo.UnionPayResult;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderRefundExtra;
import cn.valririo.www.vo.web_order.ProductOrderTradeType;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import adyen.AdyenApi;

import customer.CustomerSync;
import api.MarkNoDialogHelper;
import service.PayLogReporter;
import api.PrinterRuntimeConfig;

import api.AppointmentApi;
import appointment.AppointmentHelper;

import attribute.ProductAttributeConverter;

import constant.BuildFlags;

import callback.ApiCallback;
import listener.PayListener;

import checkout.CheckoutPresenter;
import checkout.CheckoutState;

import common.DisplayUtil;
import common.PayNavigator;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import app.printer.config.PrintQueue;

import log.AppLogger;

import app.dao.AppointmentDao;
import app.dao.HandoverTable;
import app.dao.OrderDao;
import dao.OuterCouponDao;
import app.dao.PaymentDao;
import app.dao.ProductDao;
import dao.ThirdPartyPaymentDao;
import app.dao.TicketDao;
import app.dao.TicketItemTable;
import app.dao.UnionPayResultDao;

import pay.PayGuard;
import pay.PayLauncher;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import payment.GuoquanReverseApi;
import payment.PaymentQueryApi;

import printing.RfidPrintHelper;

import api.ApiRequest;
import com.squareup.otto.Subscribe;
import request.CouponCancelManager;
import coupon.CouponList;
import task.TaskExecutor;

import settings.NetUtils;
import settings.PayRuleHelper;
import settings.PosSettings;
import settings.StockFlowManager;

import stat.AnalyticsTracker;

import table.TableStatusHelper;

import pay.AllInHkPayHelper;

import view.PrintOptionPopup;
import view.TicketGroupAdapter;

/**
 * 订单详情界面.
 */

public class HistoryOrderDetailActivity extends BaseActivity {


    private ActivityHistoryOrderDetailBinding binding;
    /**
     * Uid read from the "uid" extra. onCreate finishes at once when it is 0 or matches no stored
     * ticket, and getRemainingAmount looks up sub-tickets by it.
     */
    private long ticketUid;
    /**
     * Index 0 is the displayed ticket. The rest are the unreversed tickets whose sellTicketUid
     * equals its uid, in DAO order. onCreate and onTicketsLoaded rebuild this list and itemGroups
     * together.
     */
    private List<Ticket> tickets;
    /**
     * Same object as tickets.get(0) after loading. It is package-visible and is replaced when
     * onTicketsLoaded reloads the ticket from the database.
     */
    Ticket ticket;

    /**
     * Parallel to tickets: itemGroups.get(i) holds the items of tickets.get(i). calcTotalAmount
     * and TicketGroupAdapter rely on this pairing by index.
     */
    private List<List<SdkTicketItem>> itemGroups;
    /**
     * Alias of itemGroups.get(0). These are the items of the displayed ticket that are reversed,
     * reused, printed and matched against refund items.
     */
    private List<SdkTicketItem> items;
    private SdkTicket sdkTicket;
    /**
     * Copied from sdkTicket.getRefund(). A value of 1 marks a refund ticket: it changes the title,
     * activates the real-take labels and negates the payment amounts, while 0 is required for
     * reverse to be enabled.
     */
    private int refundType;
    /**
     * Loaded again from OrderDao on each refreshView call and null when the ticket has no web
     * order number. loadWebOrder can fill it from the server, and a successful web_order_refund
     * response sets it back to null.
     */
    private ProductOrderAndItems webOrder;
    /**
     * Rows for this ticket with state 1. A non-empty list disables the reverse button, and
     * checkBeforeReverse cancels the entries whose state is not 2 before reversing.
     */
    private List<UseOuterCoupon> outerCoupons;
    /**
     * Remark typed in the reverse dialog. showReverseDialog clears it, verifyCouponAndReverse
     * stores it, and startReverse and onActivityResult copy it onto the ticket.
     */
    public String reverseRemark;
    public boolean processing = false;
    /**
     * Action selectors passed from onClick through requestRefund to onTicketsLoaded and
     * dispatchAction. reverseAction is 1 and refundAction keeps the int default 0, so the two
     * always differ.
     */
    private static int reverseAction = 1;
    private static int refundAction;
    /**
     * Value of the "from" extra. A value of 1 disables the reuse option in the reverse dialog, and
     * the table option there is offered only when it is 0.
     */
    private int fromSource = 0;
    /**
     * Holds the last payment in refreshView's loop with code -5012 or -506. A ticket with more
     * than one payment keeps reverse enabled only when such a payment exists.
     */
    private SdkTicketPayment cardPayment = null;
    /**
     * Amount handed to the refund page. It is set only by calcTotalAmount and stays ZERO for a
     * single sale ticket; refreshView declares a local of the same name that shadows it.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Reset to true at each refreshView call and cleared when any item carries a discount type
     * containing CUSTOMER_PASS_PRODUCT_DISCOUNT. While false, the reverse button is disabled and
     * the reuse option is off.
     */
    private boolean canRefund = true;
    /**
     * Set in refreshView when any payment has code 19, and not reset there. It disables the reuse
     * option in the reverse dialog.
     */
    private boolean hasSpecialPay = false;
    /**
     * Appointment found by checkAppointment for the first appointment uid of the ticket.
     * deleteAppointment cancels it and requestCallback marks it done.
     */
    private Appointment appointment = null;
    /**
     * Callback for the appointment cancel started by deleteAppointment, which
     * AppointmentHelper.handleResponse also receives. Only a successful response of request type 4
     * moves the reverse on, and errors just hide the loading indicator.
     */
    private ApiCallback requestCallback = new ApiCallback() {
        @Override
        public void success(ApiRespondData data) {
            HistoryOrderDetailActivity.this.hideLoading();
            if (data.isSuccess()) {
                // The appointment is saved with status -1, which checkAppointment treats as
                // already handled. The checkBeforeReverse call below therefore moves past it to
                // the next step instead of cancelling it again.
                if (data.getRequestType() == 4) {
                    appointment.setStatus(-1);
                    AppointmentDao.Companion.get().update(appointment);
                    //删除成功
                    if (!checkBeforeReverse()) {
                        if (reverseWithInvoiceCheck(forceReverse)) {
                            finishWithResult(forceReverse);
                        }
                    }
                }

            }
        }

        @Override
        public void error(ApiRespondData data) {
            HistoryOrderDetailActivity.this.hideLoading();
        }
    };
    /**
     * Chosen by the reverse dialog: true on the reuse path and false on the direct path. It is
     * kept in a field because asynchronous responses re-enter the flow and need it again;
     * finishWithResult turns true into result code 1.
     */
    public boolean forceReverse = false;
    /**
     * Reuse choice from the reverse dialog. startReverse passes it as the print argument of the
     * reverse receipt and hands it to TableStatusHelper.reverseToTable.
     */
    public boolean reuseFlag = true;
    /**
     * Set once the server copy of the customer has been fetched, so later checkBeforeReverse
     * passes skip the search; nothing in this class clears it.
     */
    private boolean customerSearched = false;
    /**
     * Customer read from the ticket by checkBeforeReverse. onTicketsLoaded hands it to
     * insertTicketAdd, and it is null until a reverse has reached that step.
     */
    private SdkCustomer customer = null;

    //初始化要退的金额
    private void calcTotalAmount() {
        // Runs only for a ticket with linked tickets or for a refund ticket; otherwise totalAmount
        // keeps its previous value, which is ZERO on first load.
        if (tickets.size() > 1 || refundType == 1) {
            BigDecimal calcBackAmount = BigDecimal.ZERO;
            BigDecimal calcBackQty = calcBackAmount;
            // With linked tickets, summing starts at index 1, so only the linked tickets count.
            // For a lone refund ticket it starts at 0 and sums the ticket itself. Example: sale
            // 100 with linked tickets 20 and 15 gives totalAmount 35.
            int s = tickets.size() <= 1 ? 0 : 1;
            for (; s < tickets.size(); s++) {
                Ticket t = tickets.get(s);
                SdkTicket sdkTicket = t.getSdkTicket();
                calcBackAmount = calcBackAmount.add(sdkTicket.getTotalAmount());
                List<SdkTicketItem> sdkTicketItems = itemGroups.get(s);
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    calcBackQty = calcBackQty.add(sdkTicketItem.getQuantity());
                }
            }
            SdkTicketPayment sdkTicketpayment = tickets.get(0).getSdkTicketpayments().get(0);
            totalAmount = calcBackAmount;
        }
    }

    /**
     * One row of the payment list: a display label and an amount. PaymentAdapter negates the
     * amount when showing a refund ticket.
     */
    class PaymentLine {
        String label;
        BigDecimal amount;
    }

    /**
     * Renders the displayed ticket and decides the state of the reverse, refund, print and query
     * buttons. onCreate, onTicketsLoaded and onPaySuccess call it. Each call reloads webOrder and
     * outerCoupons, recalculates canRefund and calls calcTotalAmount.
     */
    private void refreshView() {
        Ticket ticket = tickets.get(0);
        SdkTicket sdkTicket = ticket.getSdkTicket();

        boolean guaranteedOrder = false;
        boolean hasOnLinePayment = false;
        // Looked up locally by the ticket's web order number. A null number skips the lookup and
        // leaves webOrder null, so every web-order check below is skipped.
        webOrder = sdkTicket.getWebOrderNo() == null ? null : OrderDao.getInstance().findByOrderNo(sdkTicket.getWebOrderNo());
        if (webOrder != null) {
            String orderSource = MarkNoDialogHelper.getOrderSource(webOrder.getSubOrderSource(), webOrder.getPlatType(), webOrder.getBusinessType());
            // The order source is written to this.ticket and then to every ticket in the list.
            // Printing and the print-option check later read the source from these ticket objects.
            this.ticket.setOrderSource(orderSource);

            for (Ticket t : this.tickets) {
                t.setOrderSource(orderSource);
                t.setWebOriginalOrderSource(webOrder.getOrderSource());
                t.setWebOriginalDeliveryType(webOrder.getDeliveryType());
                t.setDaySeq(webOrder.getDaySeq());

                if (webOrder.getTakeAwayInfo() != null) {
                    t.setGuaranteedOrder(webOrder.getTakeAwayInfo().getGuaranteedOrder());
                }
            }

            // A pay type of 2 sets hasOnLinePayment. Together with multiPay it later disables
            // reverse unless a payment with code -1633 is present.
            int orderType = webOrder.getPayType();
            if (orderType == 2) {
                hasOnLinePayment = true;
            }

            List<OrderPayInfo> orderPayinfos = webOrder.getOrderPayinfos();
            if (ListUtil.isNotEmpty(orderPayinfos)) {
                for (OrderPayInfo orderPayInfo : orderPayinfos) {
                    int payMethodCode = orderPayInfo.getPayMethodCode();
                    // A web payment with code -171 marks the order as guaranteed. The item loop
                    // below then replaces every item price with the current price from ProductDao
                    // before summing.
                    if (payMethodCode == -171) {
                        guaranteedOrder = true;
                        break;
                    }
                }
            }
        }

        // Refund tickets get the back-receipt title. Sale tickets get the sale-receipt title plus
        // a share icon, and onTitleRightClick acts only when the title is the sale-receipt string.
        if (refundType == 1) {
            binding.titleBar.titleTv.setText(R.string.back_receipt);
        } else {
            binding.titleBar.titleTv.setText(R.string.sale_receipt);

            Drawable drawableRight = getResources().getDrawable(R.drawable.icon_share);
            binding.titleBar.rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            binding.titleBar.rightTv.setPadding(0, 0, DisplayUtil.dpToPx(10), 0);
        }

        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
            // Builds the area name of the first table, then each table name followed by a comma,
            // and drops the trailing comma. Example: area "A", tables "1" and "2", 4 people gives
            // "A1,2 4" followed by the people unit string.
            StringBuilder tableName = new StringBuilder(32);
            String areaName = sdkRestaurantTables.get(0).getRestaurantAreaName();
            tableName.append(areaName);

            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                tableName.append(sdkRestaurantTable.getName()).append(',');
            }
            tableName.deleteCharAt(tableName.length() - 1);

            Integer peopleNum = sdkTicket.getPeopleNum();
            if (peopleNum != null && peopleNum > 0) {
                tableName.append(' ');
                tableName.append(peopleNum);
                tableName.append(getString(R.string.unit_ren));
            }

            binding.tableNoTv.setText(tableName.toString());
        } else {
            // 手动输入的取单号
            String key = ticket.getMarkNO();
            // Without tables, the manually entered pick-up number is shown; an empty value or "0"
            // counts as no number.
            if (!StringUtil.isEmpty(key) && !key.equals("0")) {
                binding.tableNoTv.setText(key);
            } else {
                binding.tableNoTv.setText(getString(R.string.no_table_number));
            }
        }
        // The customer row is hidden for the channel that isGuoquanRetail tests and shown
        // otherwise.
        binding.customerLl.setVisibility("guoquanSelfRetail".equals(AppConfig.channel) ? View.GONE : View.VISIBLE);

        SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
        // A customer with uid 0 is treated the same as no customer.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            binding.customerTv.setText(sdkCustomer.getName());
        } else {
            binding.customerTv.setText(R.string.no_customer);
        }

        String remark = ticket.getRemark();
        if (StringUtil.isEmpty(remark)) {
            binding.remarkTv.setText(R.string.no_remark);
        } else {
            binding.remarkTv.setText(remark);
        }

        // All groups are expanded, and the group-click listener returns true to consume the click,
        // so groups cannot be collapsed.
        final TicketGroupAdapter adapter = new TicketGroupAdapter(tickets, itemGroups);
        binding.ticketElv.setAdapter(adapter);
        int count = binding.ticketElv.getCount();
        for (int i = 0; i < count; i++) {
            binding.ticketElv.expandGroup(i);
        }

        binding.ticketElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // The following loop sums the quantity, the goods value (sellPrice), the point-exchange
        // goods value and the attribute surcharges, and sets canRefund and canPointRefund on the
        // way.
        BigDecimal totalQuantity = BigDecimal.ZERO;
        BigDecimal sellPrice = BigDecimal.ZERO;
        BigDecimal pointExProductAmount = sellPrice;
        boolean canPointRefund = false;
        canRefund = true;
        for (SdkTicketItem item : items) {
            // For guaranteed orders the stored price is overwritten on both the item and its
            // product, so the sums below and the point-exchange amount use the current product
            // price.
            if (guaranteedOrder) {
                long productUid = item.getSdkProduct().getUid();
                BigDecimal dbPrice = ProductDao.getInstance().getSellPrice(productUid);

                item.setSellPrice(dbPrice);
                item.getSdkProduct().setSellPrice(dbPrice);
            }

            totalQuantity = totalQuantity.add(item.getQuantity());
            List<String> discountTypes = item.getDiscountTypes();
            if (ListUtil.isNotEmpty(discountTypes)) {
                for (String discountType : discountTypes) {
                    Logger.debug("discountType = " + discountType);
                    // The pass-discount test uses contains, so any discount type string that
                    // includes the enum name blocks reverse. The point-exchange test below needs
                    // an exact match.
                    if (discountType.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                        canRefund = false;
                    }

                    if (discountType.equals(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name())) {
                        // The point-exchange value is the product sell price times quantity.
                        // Example: 12.50 × 2 adds 25.00, and that sum is later taken out of the
                        // discount and shown as its own payment line.
                        BigDecimal amount = item.getSdkProduct().getSellPrice().multiply(item.getQuantity());
                        Logger.debug("amount = " + amount);
                        pointExProductAmount = pointExProductAmount.add(amount);
                    }
                }
            }

            // Only positive original attribute values count, each multiplied by the item quantity.
            // Example: an attribute worth 3 on quantity 2 adds 6; zero or negative values add
            // nothing.
            List<SdkProductAttribute> sdkProductAttributes = item.getSdkProductAttributes();
            BigDecimal attributeAmount = BigDecimal.ZERO;
            if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    BigDecimal value = NumberUtil.toBigDecimal(sdkProductAttribute.getOriginalAttributeValue());
                    if (value.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal itemTotal = value.multiply(item.getQuantity());
                        attributeAmount = attributeAmount.add(itemTotal);
                    }
                }
            }

            // Any item tied to a promotion pass product sets canPointRefund, which disables the
            // reverse button further down.
            if (item.getPromotionPassProductUid() != 0) {
                canPointRefund = true;
            }

            // A stored sell amount is used as it is. Otherwise the amount is price × quantity +
            // attributes, rounded to 2 places HALF_UP. Example: 9.99 × 3 + 6 = 35.97.
            if (item.getSellAmount() != null) {
                sellPrice = sellPrice.add(item.getSellAmount());
            } else {
                BigDecimal itemAmount = item.getSellPrice().multiply(item.getQuantity()).add(attributeAmount).setScale(2, RoundingMode.HALF_UP);
                sellPrice = sellPrice.add(itemAmount);
            }
        }

        Logger.debug("pointExProductAmount = " + pointExProductAmount);

        binding.qtyTv.setText(NumberUtil.format(totalQuantity));

        // The total text shows the goods value. When tax is included in prices it also shows the
        // tax part, and the separate tax row stays hidden.
        StringBuilder totalMessage = new StringBuilder(32);
        totalMessage.append(CurrencyConfig.symbol)
                .append(NumberUtil.format(sellPrice));
        if (AppConfig.taxIncluded) {
            totalMessage.append(", ")
                    .append(getString(R.string.product_include_tax))
                    .append(": ")
                    .append(CurrencyConfig.symbol)
                    .append(NumberUtil.format(sdkTicket.getTaxFee()));
        }
        binding.amountTv.setText(totalMessage.toString());

        // Rows are added in this order: each payment, then change when positive, then the
        // point-money line and the point-exchange goods line.
        ArrayList<PaymentLine> paymentLines = new ArrayList<>(4);

        List<SdkTicketPayment> sdkTicketPayments = ticket.getSdkTicketpayments();
        int size = sdkTicketPayments.size();
        int onlinePayAmount = 0;
        int adyenPayAmount = 0;
        int webOrderPay = 0;
        int otherOnlinePay = 0;
        int forceReversePay = 0;
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal change = ticket.getChangeMoney();
        boolean hasBlindBox = false;

        int noEmployeePay = 0;

        // The int flags below act as booleans: each becomes 1 when any payment matches and none is
        // reset inside the loop.
        for (int i = 0; i < size; i++) {
            SdkTicketPayment sdkTicketPayment = sdkTicketPayments.get(i);

            if (sdkTicketPayment.getPayMethodCode() == -5012 || sdkTicketPayment.getPayMethodCode() == -506) {
                cardPayment = sdkTicketPayment;
            }

            BigDecimal amount = sdkTicketPayment.getAmount();
            paid = paid.add(amount);
            String paymentName = getPaymentName(sdkTicketPayment);
            if (sdkTicketPayment.isGeneralBlindBoxPrepayment() && !hasBlindBox) {
                hasBlindBox = true;
            }

            int payMethodCode = sdkTicketPayment.getPayMethodCode();

            // Any of these codes, or a general open payment, counts as online payment. With
            // multiPay this disables reverse unless a payment with code -1633 is present, and on
            // refund tickets it disables refund.
            if (payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || payMethodCode == 16
                    || payMethodCode == 15 || payMethodCode == -1100 || payMethodCode == 14 || payMethodCode == 17 || payMethodCode == 8) {
                onlinePayAmount = 1;
            } else if (sdkTicketPayment.isGeneralOpenPay()) {
                onlinePayAmount = 1;
            } else if (payMethodCode == -879) {
                noEmployeePay = 1;
            } else if (payMethodCode == -1633) {
                adyenPayAmount = 1;
            } else if (payMethodCode == -501) {
                otherOnlinePay = 1;
            }

            // A payment with code -3222 later forces reverse on and refund off, whatever the
            // earlier rules decided.
            if (payMethodCode == -3222) {
                forceReversePay = 1;
            }

            // Codes 17 and 8 on a ticket with a web order number disable refund. The mini-app and
            // platform checks further down clear this flag again.
            if (!StringUtil.isEmpty(sdkTicket.getWebOrderNo()) && (payMethodCode == 17 || payMethodCode == 8)) {
                webOrderPay = 1;
            }

            if (payMethodCode == 19) {
                hasSpecialPay = true;
            }

            // A code 1 payment is shown with the change added back, so the row shows the amount
            // handed over. Example: amount 45 with change 5 gives a row of 50 plus a change row of
            // 5. A negative change is still added, but no change row is added for it.
            if (payMethodCode == 1 && change.compareTo(BigDecimal.ZERO) != 0) {
                amount = amount.add(change);
            }

            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = paymentName;
            paymentLine.amount = amount;
            paymentLines.add(paymentLine);
        }
        if (change.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = getString(R.string.change);
            paymentLine.amount = change;
            paymentLines.add(paymentLine);
        }

        // A null point amount is treated as zero so the subtraction below is always defined.
        BigDecimal pointAmount = ticket.getAppliedMoneyFromCustomerPoint();

        if (pointAmount == null) {
            pointAmount = BigDecimal.ZERO;
        }
        BigDecimal totalAmount = sdkTicket.getTotalAmount();
        Logger.debug("appliedMoneyFromCustomerPoint = " + pointAmount);
        // Discount = goods value − ticket total − point money, plus tax when tax is not included,
        // plus service, surcharge and shipping fees, minus point-exchange goods; gratuity is not
        // added. Example: goods 100, total 95, service fee 5 gives a discount of 10.
        BigDecimal discountGoods = sellPrice.subtract(totalAmount).subtract(pointAmount);
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal shippingFee = sdkTicket.getShippingFee();
        BigDecimal surchargeAmount = ticket.getSurchargeAmount();
        BigDecimal gratuity = sdkTicket.getGratuity();

        // Values are rounded before the zero test, so a fee that rounds to zero hides its row and
        // is left out of the discount.
        if (taxFee != null && NumberUtil.round(taxFee).compareTo(BigDecimal.ZERO) != 0) {
            if (!AppConfig.taxIncluded) {
                discountGoods = discountGoods.add(taxFee);
                binding.taxTv.setText(CurrencyConfig.symbol + NumberUtil.format(taxFee));
                binding.taxLl.setVisibility(View.VISIBLE);
            } else {
                binding.taxLl.setVisibility(View.GONE);
            }
        } else {
            binding.taxLl.setVisibility(View.GONE);
        }

        if (serviceFee != null && NumberUtil.round(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
            discountGoods = discountGoods.add(serviceFee);
            binding.serviceFeeTv.setText(CurrencyConfig.symbol + NumberUtil.format(serviceFee));
            binding.serviceFeeLl.setVisibility(View.VISIBLE);
        } else {
            binding.serviceFeeLl.setVisibility(View.GONE);
        }

        if (surchargeAmount != null && NumberUtil.round(surchargeAmount).compareTo(BigDecimal.ZERO) != 0) {
            discountGoods = discountGoods.add(surchargeAmount);
            binding.surchargeTv.setText(CurrencyConfig.symbol + NumberUtil.format(surchargeAmount));
            binding.surchargeLl.setVisibility(View.VISIBLE);
        } else {
            binding.surchargeLl.setVisibility(View.GONE);
        }

        // Gratuity is only displayed and never enters the discount calculation.
        if (gratuity == null || NumberUtil.round(gratuity).compareTo(BigDecimal.ZERO) == 0) {
            binding.gratuityLl.setVisibility(View.GONE);
        } else {
            binding.gratuityTv.setText(CurrencyConfig.symbol + NumberUtil.format(gratuity));
            binding.gratuityLl.setVisibility(View.VISIBLE);
        }

        if (shippingFee != null && NumberUtil.round(shippingFee).compareTo(BigDecimal.ZERO) != 0) {
            discountGoods = discountGoods.add(shippingFee);
            binding.shippingFeeTv.setText(CurrencyConfig.symbol + NumberUtil.format(shippingFee));
            binding.shippingFeeLl.setVisibility(View.VISIBLE);
        } else {
            binding.shippingFeeLl.setVisibility(View.GONE);
        }

        // 兑换商品金额单独弄
        discountGoods = discountGoods.subtract(pointExProductAmount);

        // Both point lines use the same label: one shows point money applied to the ticket, the
        // other the value of goods taken by point exchange.
        if (pointAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = getString(R.string.point_ex_money);
            paymentLine.amount = pointAmount;
            paymentLines.add(paymentLine);
        }

        if (pointExProductAmount.compareTo(BigDecimal.ZERO) > 0) {
            PaymentLine paymentLine = new PaymentLine();
            paymentLine.label = getString(R.string.point_ex_money);
            paymentLine.amount = pointExProductAmount;
            paymentLines.add(paymentLine);
        }

        binding.discountTv.setText(CurrencyConfig.symbol + NumberUtil.format(discountGoods));
        binding.totalAmountTv.setText(CurrencyConfig.symbol + NumberUtil.format(sdkTicket.getTotalAmount()));

        binding.paymentLv.setAdapter(new PaymentAdapter(paymentLines));

        // Activating the real-take views gives refund tickets their distinct style.
        if (refundType == 1) {
            binding.realTakeLabelTv.setActivated(true);
            binding.realTakeTv.setActivated(true);
        }
        // This uses the local ticket total, not the totalAmount field that is handed to the refund
        // page.
        binding.realTakeTv.setText(CurrencyConfig.symbol + NumberUtil.format(totalAmount));

        // The query uses this ticket's uid and state 1. The result drives both the reverse button
        // and the coupon cancel step in checkBeforeReverse.
        outerCoupons = OuterCouponDao.INSTANCE.query("ticketUid=? AND state=?", new String[]{sdkTicket.getUid() + "", "1"});

        // Runs after the views are filled; it updates only the totalAmount field used by the
        // refund page.
        calcTotalAmount();

        int prePay = ticket.getPrePay();
        Logger.debugWithTag("chl", "history prePay ===  " + prePay);
        // multiPay is true for a refund ticket or when linked tickets exist, and false otherwise.
        boolean multiPay = refundType == 1;
        if (multiPay || tickets.size() > 1) {
            multiPay = true;
        } else {
            multiPay = false;
        }

        // The else-if chain applies the first matching reason to disable reverse. Business mode 4
        // disables it unless the channel is one of the two named exceptions; the checks after the
        // chain can only disable reverse further, except forceReversePay, which re-enables it.
        if (AppConfig.businessMode == 4 && !AppConfig.channel.equals("tyro") && !AppConfig.channel.toLowerCase().contains(
                "selfRetail".toLowerCase())) {
            binding.reverseBtn.setEnabled(false);
        } else if (refundType != 0 || !canRefund) {
            binding.reverseBtn.setEnabled(false);
        } else if (size > 1 && cardPayment == null) {
            binding.reverseBtn.setEnabled(false);
        } else if (BuildFlags.HAS_THIRD_PARTY_PAY && (sdkTicketPayments.get(0).getPayMethodCode() == 3 || hasSpecialPayment(
                sdkTicketPayments)) && !BuildFlags.extPayReverseAllowed) {
            binding.reverseBtn.setEnabled(false);
        } else if (prePay != 0) {
            binding.reverseBtn.setEnabled(false);
        } else if (sdkTicketPayments.get(0).getPayMethodCode() == 48) {
            binding.reverseBtn.setEnabled(false);
        } else if (SdkCustomerPayMethod.isCoupon(sdkTicketPayments.get(0).getPayMethodCode())) {
            binding.reverseBtn.setEnabled(false);
        } else if (canPointRefund) {
            binding.reverseBtn.setEnabled(false);
        } else if (IndustryCheckKt.isWholesaleTrade()) {
            binding.reverseBtn.setEnabled(false);
        } else if (!ListUtil.isEmpty(outerCoupons)) {
            binding.reverseBtn.setEnabled(false);
        } else if ("guoquanSelfRetail".equals(AppConfig.channel)) {
            binding.reverseBtn.setEnabled(false);
        } else if (hasBlindBox) {
            binding.reverseBtn.setEnabled(false);
        } else if (!ListUtil.isEmpty(ticket.getShoppingCardCostList())) {
            binding.reverseBtn.setEnabled(false);
        } else {
            binding.reverseBtn.setEnabled(true);
        }

        // This rule runs after the chain, so a single forbidden payment method disables reverse
        // even when the chain enabled it.
        for (SdkTicketPayment payment : sdkTicketPayments) {
            if (AppState.isReverseForbiddenPay(payment.getPayMethodCode())) {
                binding.reverseBtn.setEnabled(false);
                break;
            }
        }

        // hasOnLinePayment comes from the web order pay type, onlinePayAmount from the ticket's
        // own payments; either one triggers the rule.
        if ((onlinePayAmount == 1 || hasOnLinePayment) && multiPay) {
            // 线上支付且多次付款时，只有adyen支付允许反结账
            if (adyenPayAmount == 0) {
                binding.reverseBtn.setEnabled(false);
            }
        }

        // Tickets whose payment result is unconfirmed (10) or failed (11) cannot be reversed;
        // refund is blocked for them in the next rule set.
        if (ticket.getSentState() == 10 || ticket.getSentState() == 11) {
            binding.reverseBtn.setEnabled(false);
        }

        // Platform orders block reverse when the platform mode is empty or "1", or when it is "0"
        // and the first web payment has code 96.
        if (webOrder != null &&
                "ZIYING_PLATFORM".equals(webOrder.getOrderSource()) &&
                (TextUtils.isEmpty(AppConfig.ziyingPlatformMode)
                        || "1".equals(AppConfig.ziyingPlatformMode) || ("0".equals(AppConfig.ziyingPlatformMode)
                        && ListUtil.isNotEmpty(webOrder.getOrderPayinfos())
                        && webOrder.getOrderPayinfos().get(0).getPayMethodCode() == 96))) {
            binding.reverseBtn.setEnabled(false);
        }

        // Mini-app and platform orders are exempt from the web-order-pay refund block.
        if (isMiniappWxOrder() || isPlatformOrder()) {
            webOrderPay = 0;
        }
        // Refund is disabled when linked tickets exist, when the web-order-pay flag is set, when
        // payment is unconfirmed or failed, or when a refund ticket was paid online, by special
        // pay, by code -1633 or by code -501. More than one appointment uid also blocks it.
        if (tickets.size() > 1 || webOrderPay == 1 || ticket.getSentState() == 10 || ticket.getSentState() == 11 || (refundType == 1 && (onlinePayAmount == 1 || hasSpecialPayment(sdkTicketPayments) || adyenPayAmount == 1 || otherOnlinePay == 1))) {
            binding.refundBtn.setEnabled(false);
        } else if (ticket.getAppointmentUids() != null && ticket.getAppointmentUids().size() > 1) {
            binding.refundBtn.setEnabled(false);
        } else {
            binding.refundBtn.setEnabled(true);
        }

        // Pre-pay tickets (prePay == 1) get refund enabled whatever the rules above decided.
        if (prePay == 1) {
            binding.refundBtn.setEnabled(true);
        }

        if (noEmployeePay == 1) {
            binding.reverseBtn.setEnabled(false);
        }

        // Last rule, so code -3222 overrides every earlier decision on both buttons.
        if (forceReversePay == 1) {
            binding.reverseBtn.setEnabled(true);
            binding.refundBtn.setEnabled(false);
        }

        // Only the unconfirmed state shows the query button, and printing is off for unconfirmed
        // and failed tickets.
        if (ticket.getSentState() == 10) {
            // 支付结果待确认
            binding.queryBtn.setVisibility(View.VISIBLE);
            binding.realTakeLabelTv.setText(R.string.history_order_pay_unconfirm);
            binding.printBtn.setEnabled(false);
        } else if (ticket.getSentState() == 11) {
            // 支付失败
            binding.queryBtn.setVisibility(View.GONE);
            binding.realTakeLabelTv.setText(R.string.history_order_pay_fail);
            binding.printBtn.setEnabled(false);
        } else {
            binding.queryBtn.setVisibility(View.GONE);
            if (refundType == 0) {
                binding.realTakeLabelTv.setText(R.string.product_real_take);
            } else {
                binding.realTakeLabelTv.setText(R.string.order_refund);
            }
            binding.printBtn.setEnabled(true);
        }
    }

    /**
     * True when any payment is a full pre-sale payment. A null ticket or an empty payment list
     * gives false.
     */
    private boolean hasYuShouPayment(Ticket ticket) {
        if (ticket != null && ListUtil.isNotEmpty(ticket.getSdkTicketpayments())) {
            for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                if (payment.isYuShouFullPay()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any payment code is in AppState.thirdPayCodes. An empty list gives false.
     */
    private boolean hasSpecialPayment(List<SdkTicketPayment> sdkTicketPayments) {
        for (SdkTicketPayment payment : sdkTicketPayments) {
            if (AppState.thirdPayCodes.contains(payment.getPayMethodCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the response so onHttpRespond can use isSuccess; other channels are left as they
     * are.
     */
    private void handleRevokeResult(ApiRespondData data) {
        // 过泉自助零售需按退款状态判断结果
        if (isGuoquanRetail()) {
            // Refund status 3 counts as success. Status 4 becomes a failure with a retry message,
            // and any other status becomes a failure saying the refund is still in progress. The
            // status is cleared on failure, and a result of another type is a plain failure.
            if (data.getResult() instanceof RevokePayResult) {
                RevokePayResult result = (RevokePayResult) data.getResult();
                int status = result.getRefundStatus();
                if (status == 3) {
                    data.setSuccess(Boolean.TRUE);
                } else {
                    data.setSuccess(Boolean.FALSE);
                    data.setStatus(null);

                    if (status == 4) {
                        data.setMessage("退款失败，请稍后重试");
                    } else {
                        data.setMessage("退款中，请稍后重试");
                    }
                }
            } else {
                data.setSuccess(Boolean.FALSE);
                data.setStatus(null);
            }
        }
    }

    /**
     * Set when every queued coupon cancel has succeeded, so startReverse skips the coupon step on
     * the next pass. Any failed cancel sets it back to false.
     */
    private boolean couponCanceled = false;
    /**
     * Payments still waiting to be cancelled. onRevokeResponse passes it back to
     * cancelCouponPayments after each success.
     */
    private List<SdkTicketPayment> cancelQueue;

    private boolean isGuoquanRetail() {
        return "guoquanSelfRetail".equals(AppConfig.channel);
    }

    /**
     * Cancels the given coupon payments one at a time. The list is consumed from the front, and
     * each success calls this method again with the rest. Example: [A, B] cancels A with [B]
     * queued, then B with [] queued, and the empty call marks the coupons cancelled and re-enters
     * verifyCouponAndReverse.
     */
    private void cancelCouponPayments(List<SdkTicketPayment> payments) {
        if (payments.isEmpty()) {
            hideLoading();
            showToast(R.string.tuangou_coupon_cancel_success);
            couponCanceled = true;
            verifyCouponAndReverse(reverseRemark, forceReverse);
            return;
        }

        final SdkTicketPayment first = payments.get(0);
        payments.remove(0);
        cancelQueue = payments;
        // Payments that isGuoquanCoupon accepts are cancelled by the ticket serial number; others
        // by pay method code and the payment's local order number.
        boolean isGuoquanCoupon = CouponCancelManager.Companion.getInstance().isGuoquanCoupon(first.getPayMethodCode());
        ApiRequest<Object> request = isGuoquanCoupon ?
                CouponCancelManager.Companion.getInstance().cancelBySn(ticket.getSdkTicket().getSn()) :
                CouponList.cancel(first.getPayMethodCode().toString(), first.getLocalOrderNo(), null, null);

        // The response goes to onRevokeResponse, which needs isGuoquanCoupon to choose how to read
        // it.
        request.setResponseListener(data -> onRevokeResponse(isGuoquanCoupon, data));
    }

    /**
     * Decides whether the coupon just sent was cancelled. Any failure resets couponCanceled, hides
     * loading and shows a message, which ends the reverse until the user starts it again.
     */
    private void onRevokeResponse(boolean isGuoquanCoupon, ApiRespondData data) {
        if (isGuoquanCoupon) {
            try {
                // The raw response is only logged; an exception here is swallowed so logging
                // cannot stop the flow.
                AppLogger.getInstance().log("guoquan:revoke response " + data.getRawJson());
            } catch (Exception ignored) {
            }
        }

        if (data.isSuccess()) {
            if (isGuoquanCoupon) {
                cancelCouponPayments(cancelQueue);
            } else {
                // For the other coupons, success means the first entry of cancelCouponInfoList has
                // state "SUCCESS". An empty list, another state or a JSON error is a failure.
                try {
                    JSONObject jsonObject = data.getRawJson();
                    String result = jsonObject.getJSONObject("result").toString();
                    CancelCouponInfoResult couponInfoResult = cn.valririo.www.util.JsonUtils.getGson().fromJson(result, CancelCouponInfoResult.class);
                    List<CancelCouponInfo> cancelCouponInfoList = couponInfoResult.getCancelCouponInfoList();
                    if (!cancelCouponInfoList.isEmpty()) {
                        if (cancelCouponInfoList.get(0).getCancelCouponState().equals("SUCCESS")) {
                            cancelCouponPayments(cancelQueue);
                        } else {
                            couponCanceled = false;
                            hideLoading();
                            showToast(cancelCouponInfoList.get(0).getDesc());
                        }
                    } else {
                        couponCanceled = false;
                        hideLoading();
                        showToast(R.string.tuangou_coupon_cancel_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    couponCanceled = false;
                    hideLoading();
                    showToast(R.string.tuangou_coupon_cancel_fail);
                }
            }
        } else {
            couponCanceled = false;
            hideLoading();
            showToast(data.getAllErrorMessage());
        }
    }

    /**
     * Makes sure PayLauncher.reverse is launched only once per reverse. onActivityResult clears it
     * when the external reversal comes back without success.
     */
    private boolean extPayStarted = false;

    /**
     * Carries out the reverse. It returns true only when the ticket has been reversed locally and
     * the caller should finish. It returns false while waiting for a coupon cancel, an external
     * pay reversal or a table reverse in YSix mode, each of which resumes the flow on its own.
     */
    final boolean startReverse(boolean force) {
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (!couponCanceled) {
            List<SdkTicketPayment> cancelPayments = new ArrayList<>();
            // When any payment has code -1670, isGuoquanCoupon payments are not cancelled here.
            boolean hasSpecialCode = hasSpecialPayCode(payments);

            for (SdkTicketPayment payment : payments) {
                boolean specialPay = false;
                if (CouponCancelManager.Companion.getInstance().isGuoquanCoupon(payment.getPayMethodCode().intValue()) && !hasSpecialCode) {
                    specialPay = true;
                }

                // The condition reads as (coupon with a local order number) or specialPay; a
                // coupon without a local order number is not cancelled.
                if (payment.isCoupon() && !TextUtils.isEmpty(payment.getLocalOrderNo()) || specialPay) {
                    cancelPayments.add(payment);
                }
            }

            // Cancelling runs first and returns false; the final empty cancel call re-enters
            // verifyCouponAndReverse, and with couponCanceled set the coupon step is skipped.
            if (!cancelPayments.isEmpty()) {
                showLoading(R.string.tuangou_coupon_canceling);
                cancelCouponPayments(cancelPayments);
                return false;
            }
        }

        for (SdkTicketPayment payment : payments) {
            Integer code = payment.getPayMethodCode();
            // Code 3 on any channel except one, or any third-party code, with a positive amount,
            // qualifies for external reversal. Only the first match is launched, and its result
            // arrives in onActivityResult with request code 16841.
            if ((code == 3 && !AppConfig.channel.equals("sunmi")) || AppState.thirdPayCodes.contains(code)) {
                BigDecimal amount = payment.getAmount();
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    // Once extPayStarted is set, or in builds without third-party pay, the loop
                    // launches nothing and the method goes on to reverse the ticket locally.
                    if (BuildFlags.HAS_THIRD_PARTY_PAY && !extPayStarted) {
                        extPayStarted = true;
                        SdkTicket sdkTicket = ticket.getSdkTicket();
                        Logger.debug("ExtPay.startReverse");
                        PayLauncher.reverse(this, sdkTicket.getSn(), sdkTicket.getUid(), amount, code);
                        return false;
                    }
                }
            }
        }


        if (reverseRemark != null) {
            ticket.setReverRemark(reverseRemark);
        }
        // The ticket is marked reversed in the selling data, and then a receipt with action 6 is
        // queued after the web order is loaded.
        AppState.session.sellingData.reverseTicket(ticket, items);
        printWithWebOrder(6, IndustryCheckKt.isYSixMode() ? reuseFlag && !force : reuseFlag);
        // A forced (reuse) reverse in YSix mode with tables goes on through TableStatusHelper and
        // returns false, so the caller does not finish here. Outside YSix mode the ticket and
        // items are loaded back into the selling data.
        if (force) {
            if (IndustryCheckKt.isYSixMode()) {
                if (!ListUtil.isEmpty(ticket.getSdkRestaurantTables())) {
                    TableStatusHelper.reverseToTable(HistoryOrderDetailActivity.this, ticket, items, reuseFlag);
                    return false;
                }
            } else {
                AppState.session.sellingData.reuseTicket(ticket, items, true);
            }

        }

        return true;
    }

    /**
     * Public entry that continues a reverse after an outside step has finished, using the stored
     * forceReverse and finishing with the same result.
     */
    public void resumeReverse() {
        if (forceReverse) {
            if (reverseWithInvoiceCheck(true)) {
                finishWithResult(true);
            }
        } else if (reverseWithInvoiceCheck(false)) {
            finishWithResult(false);
        }
    }

    /**
     * Called after a late payment success. It saves receipt data, moves stock for the items,
     * stores third-party payments under the ticket serial number, saves cashier data, and queues
     * the optional extra receipt, the RFID print and the item receipt.
     */
    public void saveReceiptData(List<SdkThirdPartyPayment> sdkThirdPartyPayments) {
        AppState.cashierData.saveReceiptData(false, false, sdkTicket.getTotalAmount(), ticket.getSdkTicketpayments(),
                sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), CheckoutPresenter.convertTicketItems(items),
                sdkTicket.getUid(), ticket.getOrderSource(), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());

        List<Product> products = CheckoutPresenter.convertTicketItems(items);

        StockFlowManager.updateStock(items, true);
        // A null or empty list skips the insert; each stored payment is tagged with the ticket
        // serial number first.
        if (sdkThirdPartyPayments != null && sdkThirdPartyPayments.size() > 0) {
            for (SdkThirdPartyPayment sdkThirdPartyPayment : sdkThirdPartyPayments) {
                sdkThirdPartyPayment.setSn(ticket.getSdkTicket().getSn());
                ThirdPartyPaymentDao.getInstance().insert(sdkThirdPartyPayment);
            }
        }

        CashierData.saveCashierData();

        PrintQueue printQueue = PrintQueue.instance;
        if (AppConfig.extraReceiptEnabled) {
            printQueue.addJob(new BaseReceiptPrinter(ticket, products, 0, null));
        }

        RfidPrintHelper.print(ticket, products, 0, 0, null);
        printQueue.addJob(new TicketItemReceipt(ticket, products, 0L));
    }

    /**
     * Stores force and remark in fields because the coupon check and later steps run
     * asynchronously and re-enter here. The coupon check runs on every pass, and its success runs
     * checkBeforeReverse, reversing only when that reports nothing pending.
     */
    public void verifyCouponAndReverse(String remark, boolean force) {
        forceReverse = force;
        reverseRemark = remark;

        showLoading();
        PayListener listener = new PayListener() {
            @Override
            public void error(String error) {
                // An empty error falls back to the generic verification message; the reverse stops
                // here.
                hideLoading();
                if (TextUtils.isEmpty(error)) {
                    showToast(R.string.coupon_verification_failed);
                } else {
                    showToast(error);
                }
            }

            @Override
            public void success() {
                hideLoading();
                if (!HistoryOrderDetailActivity.this.checkBeforeReverse()) {
                    if (HistoryOrderDetailActivity.this.reverseWithInvoiceCheck(force)) {
                        HistoryOrderDetailActivity.this.finishWithResult(force);
                    }
                }
            }
        };
        PrinterRuntimeConfig.verifyCoupons(sdkTicket.getSn(), listener);
    }

    /**
     * When the invoice upload flag is 1, the invoice is voided on a background task and false is
     * returned; InvoiceVoidTask then carries the reverse on. Otherwise the result of startReverse
     * is returned.
     */
    public boolean reverseWithInvoiceCheck(boolean force) {
        TicketExt ticketExt = ticket.getTicketExt();
        if (ticketExt != null && ticketExt.isTwInvoiceUploadSuccess() == 1) {
            showLoading("上傳作廢發票...");
            TaskExecutor.getInstance().execute(new InvoiceVoidTask(this, force));
            return false;
        } else {
            // 可继续进行作废订单或重结的流程
            return startReverse(force);
        }
    }

    /**
     * Handles the print option popup. Index 0 prints the receipt, through an external print
     * payment when one exists and otherwise after a permission check. Index 1 prints to the
     * kitchen. The method returns null as the Kotlin Unit result.
     */
    private Unit onPrintOptionSelected(Integer index) {
        if (index == 0) {
            if (!printByPayment()) {
                checkPrintAuth();
            }
        } else if (index == 1) {
            TableStatusHelper.printKitchen(HistoryOrderDetailActivity.this, ticket);
        }
        return null;
    }

    /**
     * Handles host notifications for this activity. Only NOTIFY_ACTION notifications whose action
     * tag equals TAG are used.
     */
    private void onNotify(NotifyInformation notifyInformation) {
        hideLoading();
        if (notifyInformation.getNotifyType() == NotifyType.NOTIFY_ACTION) {
            ActionRequestCallbackData callbackData = notifyInformation.getCallbackData();
            if (TAG.equals(callbackData.getActionTag())) {
                // Action 2009 with code 0 posts a refresh event of type 54 and finishes with the
                // forced-reverse result. Any other code shows a single-button warning whose result
                // goes to HostReverseFailListener.
                if (callbackData.getActionType() == 2009) {
                    if (notifyInformation.getCode() == 0) {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(54);
                        BusProvider.getInstance().post(refreshEvent);
                        finishWithResult(true);
                    } else {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(notifyInformation.getMsg());
                        warningDialogFragment.setSingleButtonMode(true);
                        warningDialogFragment.show(HistoryOrderDetailActivity.this);
                        warningDialogFragment.setResultListener(new HostReverseFailListener(this));
                    }

                } else if (callbackData.getActionType() == 2007) {
                    // 修改订单回调
                    if (notifyInformation.getCode() == 0) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(getString(R.string.order_status_modified_successfully));
                        warningDialogFragment.setSingleButtonMode(true);
                        warningDialogFragment.show(HistoryOrderDetailActivity.this);
                    } else {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(notifyInformation.getMsg());
                        warningDialogFragment.setSingleButtonMode(true);
                        warningDialogFragment.show(HistoryOrderDetailActivity.this);
                    }

                }
            }
        }
    }

    /**
     * Result of the refund-ticket query made by requestRefund. New refund tickets are stored
     * locally and the view is rebuilt. A refund then goes to the permission check, while a reverse
     * is refused. Without refund tickets the requested action goes on unless the server says the
     * sale is already reversed. A failed query still goes on to the action.
     */
    private void onTicketsLoaded(long sellTicketUid, int type, ApiRespondData resp) {
        hideLoading();
        if (resp.isSuccess()) {
            TicketsBySellTicket tbst = (TicketsBySellTicket) resp.getResult();

            if (ListUtil.isNotEmpty(tbst.getRefundTickets())) {
                TicketDao ticketDao = TicketDao.getInstance();
                TicketItemTable ticketItemDao = TicketItemTable.getInstance();

                for (SdkTicketAdd sdkTicketAdd : tbst.getRefundTickets()) {
                    // Refund tickets already stored locally are skipped, so repeated queries do
                    // not duplicate them.
                    List<Ticket> sdkTickets = ticketDao.queryTicketList("uid=?", new String[]{sdkTicketAdd.getUid() + ""});
                    if (sdkTickets.size() == 0) {
                        SdkTicketItem sdkTicketItem = null;
                        List<SdkTicketItem> itemList = items;
                        for (SdkTicketAddItem sdkTicketAddItem : sdkTicketAdd.getTicketItems()) {
                            // 遍历找到当前的kitchenCode
                            for (SdkTicketItem sdkTicketItem2 : itemList) {
                                String remark1 = "";
                                if (!TextUtils.isEmpty(sdkTicketItem2.getRemarks())) {
                                    remark1 = sdkTicketItem2.getRemarks();
                                }

                                String remark2 = "";
                                if (sdkTicketAddItem.getRemark() != null) {
                                    remark2 = sdkTicketAddItem.getRemark().getRemark();
                                }

                                // Unit prices are compared at 9 decimals, HALF_UP. Example: an
                                // added item of 30.00 for 3 matches an original item of 20.00 for
                                // 2, both being 10.000000000.
                                BigDecimal itemPrice = sdkTicketAddItem.getTotalAmount().divide(sdkTicketAddItem.getQuantity(), 9, RoundingMode.HALF_UP);
                                BigDecimal ticketItemPrice = sdkTicketItem2.getTotalAmount().divide(sdkTicketItem2.getQuantity(), 9, RoundingMode.HALF_UP);

                                // A match needs the same product uid, the same trimmed remark,
                                // where a missing remark counts as "", and the same unit price.
                                // The first match in items wins.
                                if (sdkTicketAddItem.getProductUid() == sdkTicketItem2.getSdkProduct().getUid()
                                        && remark1.trim().equals(remark2.trim())
                                        && itemPrice.compareTo(ticketItemPrice) == 0) {
                                    sdkTicketItem = sdkTicketItem2;
                                    break;
                                }
                            }

                            // The added item takes the original's kitchen item uid, or a new uid
                            // when the original has none, and records the original item uid. The
                            // match is cleared so the next added item starts its search fresh.
                            if (sdkTicketItem != null) {
                                long sameKitchenCode = sdkTicketItem.getKitchenOrderItemUid();
                                if (sameKitchenCode == 0) {
                                    sameKitchenCode = NumberUtil.generateUid();
                                }

                                sdkTicketAddItem.setKitchenOrderItemUid(sameKitchenCode);
                                sdkTicketAddItem.setOriginalTicketItemUid(sdkTicketItem.getUid());
                                // 只关联本条匹配到的原单商品
                                sdkTicketItem = null;
                            }

                        }
                        List<SdkTicketAddItem> ticketItems = sdkTicketAdd.getTicketItems();
                        // Items are written before the ticket row, and the ticket is linked to the
                        // sale through sellTicketUid.
                        ticketItemDao.insertAddItems(ticketItems, sdkTicketAdd.getUid(), sdkTicketAdd.getDatetime());
                        sdkTicketAdd.setSellTicketUid(sellTicketUid);

                        ticketDao.insertTicketAdd(sdkTicketAdd, customer);
                    }

                }

                // The sale ticket and its linked tickets are reloaded so refreshView sees the
                // refund tickets just stored.
                ticket = ticketDao.queryTicketList("uid=?", new String[]{sellTicketUid + ""}).get(0);

                sdkTicket = ticket.getSdkTicket();
                refundType = sdkTicket.getRefund();

                List<Ticket> saleTickets = TicketDao.getInstance().queryTicketList("sellTicketUid=? AND reversed=0", new String[]{ticket.getSdkTicket().getUid() + ""});
                tickets = new ArrayList<>(saleTickets.size() + 1);
                tickets.add(0, ticket);
                if (ListUtil.isNotEmpty(saleTickets)) {
                    tickets.addAll(saleTickets);
                }

                itemGroups = new ArrayList<>(tickets.size());
                for (Ticket tmpT : tickets) {
                    List<SdkTicketItem> tmpItems = ticketItemDao.queryTicketItemsByWhere("ticketUid=?", new String[]{tmpT.getSdkTicket().getUid() + ""});
                    itemGroups.add(tmpItems);
                }

                items = itemGroups.get(0);
                refreshView();

                // Once refund tickets exist, a reverse is refused. A refund goes on only when
                // repeated refunds are allowed.
                if (type != reverseAction && !AppConfig.disallowRepeatRefund) {
                    checkRefundAuth();
                } else {
                    showToast(R.string.reverse_error);
                }
            } else if (tbst.getTicket() == null || tbst.getTicket().getReversed() != 1) {
                dispatchAction(type);
            } else {
                showToast(R.string.reversed_error);
                AppState.session.sellingData.markReversed(ticket, items);
                refreshView();
            }
        } else {
            // A failed response does not block the action; it goes on using local data.
            dispatchAction(type);
        }
    }

    /**
     * A null error shows the generic network warning; otherwise its message is shown.
     */
    private void onLoadError(VolleyError error) {
        hideLoading();
        if (error == null) {
            showToast(R.string.net_error_warning);
        } else {
            this.showToast(error.getMessage());
        }
    }

    private void dispatchAction(int type) {
        // refundAction goes to the refund permission check, reverseAction to the reverse
        // permission check; any other value does nothing.
        if (type == refundAction) {
            //进入退款界面
            checkRefundAuth();
        } else if (type == reverseAction) {
            checkReverseAuth();
        }
    }

    //进入退款页面
    private void startRefundPage() {
        AppLogger.getInstance().logAction(TAG, " 进入退款页面");
        // The refund page gets the ticket, the totalAmount field from calcTotalAmount, and the
        // ticket total minus all sub-tickets from getRemainingAmount.
        PayNavigator.toRefund(HistoryOrderDetailActivity.this, ticket, totalAmount, getRemainingAmount());
    }

    //退款时总计除过补票单以外的金额
    private BigDecimal getRemainingAmount() {
        // Subtracts the totals of every ticket whose sellTicketUid equals ticketUid from this
        // ticket's total. Unlike the tickets list, reversed ones are not filtered out. Example:
        // 100 with sub-tickets of 20 and 15 leaves 65; no sub-tickets leaves 100.
        BigDecimal remainingAmount = sdkTicket.getTotalAmount();
        BigDecimal subtractAmount = BigDecimal.ZERO;
        List<Ticket> subTickets = TicketDao.getInstance().queryTicketList("sellTicketUid=?", new String[]{String.valueOf(ticketUid)});
        if (subTickets.isEmpty()) {
            return remainingAmount;
        } else {
            for (Ticket ticket : subTickets) {
                subtractAmount = subtractAmount.add(ticket.getSdkTicket().getTotalAmount());
            }
        }

        return remainingAmount.subtract(subtractAmount);
    }

    //检查授权
    private void checkRefundAuth() {
        // The logged-in user's permission opens the refund page directly; otherwise an
        // authorization dialog for the same permission id opens it on success.
        if (AppState.hasAuth(1382324675028800625L)) {
            startRefundPage();
        } else {
            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1382324675028800625L);
            authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    startRefundPage();
                }

                @Override
                public void onCancel() {

                }
            });
            authDialogFragment.show(HistoryOrderDetailActivity.this);
        }
    }

    /**
     * 检测是否有反结账权限
     */
    private void checkReverseAuth() {
        // When the current login holds the permission the dialog gets no cashier; otherwise the
        // cashier who authorized in the dialog is passed on.
        if (AppState.hasAuth(1377242648924369935L)) {
            showReverseDialog(null);
        } else {
            final AuthDialogFragment a = AuthDialogFragment.newInstance(1377242648924369935L);
            a.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    showReverseDialog(cashier);
                    a.dismissAllowingStateLoss();
                }

                @Override
                public void onCancel() {
                    a.dismissAllowingStateLoss();
                }
            });
            a.show(HistoryOrderDetailActivity.this);
        }
    }

    /**
     * Offers two reverse paths: reuse, which calls verifyCouponAndReverse with force true, and
     * direct, which uses force false. The remark is cleared first so an earlier attempt's text is
     * not reused.
     */
    private void showReverseDialog(SdkCashier cashier) {
        reverseRemark = null;
        ReverseTicketDialogFragment reverseTicketDialogFragment = ReverseTicketDialogFragment.newInstance(new ReverseTicketDialogFragment.ReverseDialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onReuseReverse(String remark, Boolean reuse) {
                TableStatus tableStatus = TableStatusHelper.getTableStatus(ticket.getSdkRestaurantTables());
                // A reuse reverse goes ahead only when the tables have no status. A to-be-cleared
                // or otherwise occupied table shows its own message instead.
                if (tableStatus == null) {
                    AppLogger.getInstance().logAction(TAG, " 复用反结账");
                    reuseFlag = reuse;
                    verifyCouponAndReverse(remark, true);
                    Logger.debug("reverseTicket reuse");
                } else {
                    if (tableStatus.getStatus() == TableInStatus.ToBeCleared) {
                        showToast(R.string.ticket_table_to_be_cleared);
                    } else {
                        showToast(R.string.ticket_table_booked_up);
                    }
                }
            }

            @Override
            public void onDirectReverse(String remark, Boolean reuse) {
                AppLogger.getInstance().logAction(TAG, " 直接反结账");
                reuseFlag = reuse;
                verifyCouponAndReverse(remark, false);
                Logger.debug("reverseTicket direct");
            }
        });

        // Reuse is disabled for pass-discount items, payments with code 19, refund tickets, or
        // pages opened with "from" set to 1.
        reverseTicketDialogFragment.setReuseDisabled(!canRefund || hasSpecialPay || refundType == 1 || fromSource == 1);
        // The table option appears only in YSix mode for a sale ticket opened with "from" 0.
        reverseTicketDialogFragment.setTableOptionVisible(IndustryCheckKt.isYSixMode() && fromSource == 0 && refundType == 0);
        reverseTicketDialogFragment.setCashier(cashier);
        reverseTicketDialogFragment.show(HistoryOrderDetailActivity.this);
    }

    /**
     * Loads the ticket, its linked tickets and their items, converts item attributes, then
     * renders. A missing uid, a missing ticket or any ticket without items shows an error and
     * finishes before anything is rendered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHistoryOrderDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // ButterKnife is still bound alongside view binding because the click handler is wired
        // through @OnClick.
        ButterKnife.bind(this);

        initBaseView();
        ticketUid = getIntent().getLongExtra("uid", 0);
        fromSource = getIntent().getIntExtra("from", 0);
        if (ticketUid == 0) {
            showToast(R.string.error_ticket);
            finish();
            return;
        }

        List<Ticket> ticketList = TicketDao.getInstance().queryTicketList("uid=?", new String[]{ticketUid + ""});
        if (ListUtil.isEmpty(ticketList)) {
            showToast(R.string.error_ticket);
            finish();
            return;
        }

        ticket = ticketList.get(0);
        sdkTicket = ticket.getSdkTicket();
        refundType = sdkTicket.getRefund();

        List<Ticket> saleTickets = TicketDao.getInstance().queryTicketList("sellTicketUid=? AND reversed=0", new String[]{ticket.getSdkTicket().getUid() + ""});
        tickets = new ArrayList<>(saleTickets.size() + 1);
        tickets.add(0, ticket);
        if (ListUtil.isNotEmpty(saleTickets)) {
            tickets.addAll(saleTickets);
        }

        itemGroups = new ArrayList<>(tickets.size());
        for (Ticket t : tickets) {
            SdkTicket sdkTicket = t.getSdkTicket();

            List<SdkTicketItem> tmpItems = TicketItemTable.getInstance().queryTicketItemsByWhere("ticketUid=?", new String[]{sdkTicket.getUid() + ""});
            // The check is negated, so an empty or missing item list for any ticket aborts the
            // page.
            if (!ListUtil.isNotEmpty(tmpItems)) {
                showToast(R.string.error_ticket);
                finish();
                return;
            }

            // Attributes are converted in place before refreshView, which reads their original
            // values for the attribute surcharge.
            for (SdkTicketItem sdkTicketItem : tmpItems) {
                List<SdkProductAttribute> ticketItemAttributes = sdkTicketItem.getSdkProductAttributes();
                sdkTicketItem.setSdkProductAttributes(ProductAttributeConverter.convert(ticketItemAttributes));
            }

            itemGroups.add(tmpItems);
        }
        items = itemGroups.get(0);
        if (ActionGuard.isLiteMode()) {
            binding.extraInfoLl.setVisibility(View.GONE);
        }

        refreshView();

        // Loaded after refreshView; it is only read by the refund and reverse click checks.
        depositTicketUids = TicketDao.getInstance().getDepositTicketUids();

        // Exception tickets (15) show the exception panel with fill-order instead of the normal
        // operation buttons.
        if (ticket.getSentState() == 15) {
            // 异常单
            binding.titleBar.titleTv.setText(R.string.exception_order);
            binding.exceptionLl.setVisibility(View.VISIBLE);
            binding.operateLl.setVisibility(View.GONE);
        } else {
            binding.operateLl.setVisibility(View.VISIBLE);
            binding.exceptionLl.setVisibility(View.GONE);
        }

        if (IndustryCheckKt.isYSixMode()) {
            binding.reuseBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Bus subscriber for HTTP responses; only tags this activity registered with addRequestTag are
     * handled.
     */
    @Subscribe
    public void onHttpRespond(final ApiRespondData resp) throws JSONException {
        String tag = resp.getTag();
        if (requestTags.contains(tag)) {
            hideLoading();

            boolean isV2 = tag.contains("thirdPartyCouponV2/cancel");
            // Reverse, refund and coupon-cancel responses all share this path. handleRevokeResult
            // first rewrites the success state for one channel.
            if (tag.contains("orderReverse") || tag.contains("generalPayReverse") || tag.contains("web_order_refund") || tag.contains(TAG + "orderService/orderRefund") || tag.contains("thirdPartyCoupon/customer/cancelOrder") || isV2) {
                handleRevokeResult(resp);
                // A response that failed but whose raw body AllInHkPayHelper reads as a paid
                // result is still taken as success.
                if (!resp.isSuccess() && !AllInHkPayHelper.INSTANCE.isPaySuccess(resp.getRaw())) {
                    // Failure clears the refund progress, so the next reverse attempt starts from
                    // the first step.
                    refundDone = false;
                    pendingRefund = false;
                    pendingRefundNo = null;
                    // Without a network error the server message is shown. With a network error,
                    // the warning dialog appears when offline; otherwise the message is shown when
                    // there is one.
                    if (resp.getVolleyError() == null) {
                        showToast(resp.getAllErrorMessage());
                    } else if (!NetUtils.isNetworkAvailable()) {
                        NetWarningDialogFragment.newInstance().show(this);
                    } else {
                        if (resp.getAllErrorMessage() != null) {
                            showToast(resp.getAllErrorMessage());
                        }
                    }
                } else {
                    hideLoading();
                    // Responses to this activity's own refund and reverse requests mark refundDone
                    // and re-enter verifyCouponAndReverse. checkBeforeReverse then skips the
                    // refund steps and the reverse can finish.
                    if (tag.startsWith(TAG) || tag.contains("web_order_refund")) {
                        refundDone = true;
                        showToast(R.string.del_success);
                        // The local web order is set to state 3 and dropped from memory, so the
                        // mini-app checks no longer see it.
                        if (webOrder != null && tag.contains("web_order_refund")) {
                            OrderDao.getInstance().updateState(webOrder.getId(), 3);
                            webOrder = null;
                        }
                        this.verifyCouponAndReverse(reverseRemark, forceReverse);
                    } else {
                        // Any other matching tag goes to the appointment helper with
                        // requestCallback, followed by the appointment cancel.
                        AppointmentHelper.handleResponse(this, resp, appointment, requestCallback);
                        deleteAppointment();
                    }

                }
            } else if (tag.contains("searchCustomers")) {
                // A found customer replaces the one on the ticket, and the reverse re-enters
                // unless an appointment now needs handling. An empty result or an error stops the
                // reverse with a message.
                if (resp.isSuccess()) {
                    SdkCustomer customer = (SdkCustomer) resp.getResult();
                    if (customer == null) {
                        hideLoading();
                        showToast(R.string.search_no_customers);
                        return;
                    }

                    ticket.getSdkTicket().setSdkCustomer(customer);
                    customerSearched = true;
                    // checkAppointment returning true means the appointment step has taken over
                    // and requestCallback continues the flow.
                    if (!checkAppointment(ticket)) {
                        verifyCouponAndReverse(reverseRemark, forceReverse);
                    }
                } else {
                    if (resp.getVolleyError() == null) {
                        String msg = resp.getAllErrorMessage();
                        if (StringUtil.isEmpty(msg)) {
                            msg = getString(R.string.http_error_search_customer);
                        }
                        showToast(msg);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    //确认重打
    private void doReprint() {
        // Queues the receipt with action 3 after the web order is loaded.
        printWithWebOrder(3, false);
    }

    private void checkPrintAuth() {
        // Uses the logged-in cashier's own permission. Otherwise the dialog reprints once someone
        // authorizes, and it is dismissed only on cancel.
        if (AppState.cashierData.getLoginCashier().hasAuth(1369619075620792870L)) {
            doReprint();
        } else {
            final AuthDialogFragment a = AuthDialogFragment.newInstance(1369619075620792870L);
            a.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    doReprint();
                }

                @Override
                public void onCancel() {
                    a.dismissAllowingStateLoss();
                }
            });
            a.show(this);
        }
    }

    @Subscribe
    public void onPendingOrderNotifyEvent(PendingOrderNotifyEvent pendingEvent) {
        final NotifyInformation notifyInformation = pendingEvent.getNotifyInformation();
        Logger.info(TAG, " onPendingOrderNotifyEvent type = ", notifyInformation.getNotifyType());
        // The notification is handled on the UI thread because onNotify updates views and shows
        // dialogs.
        runOnUiThread(() -> onNotify(notifyInformation));
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while a request is under way (loading), unless the page is already finishing.
        if (!isLoading() || isFinishing()) {
            super.onBackPressed();
        }
    }

    /**
     * Same rule as back: the title back button is ignored while loading unless the page is
     * finishing.
     */
    @Override
    public void onTitleLeftClick(View v) {
        if (!isLoading() || isFinishing()) {
            super.onTitleLeftClick(v);
        }
    }

    /**
     * Request 57 passes RESULT_OK up and closes the page. Request 16841 carries results from
     * PayLauncher screens, told apart by the "operation" extra, which defaults to 16843.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 57) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == 16841) {
            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
            int operation = data.getIntExtra("operation", 16843);
            Logger.debugWithTag("chl", "operation  === " + operation);
            if (resultCode == Activity.RESULT_OK) {
                // Operation 16843 with OK continues the reverse after the external reversal
                // succeeded, and finishes when startReverse completes.
                if (operation == 16843) {
                    showToast(R.string.refund_success);
                    if (reverseRemark != null) {
                        ticket.setReverRemark(reverseRemark);
                    }
                    if (startReverse(forceReverse)) {
                        finishWithResult(forceReverse);
                    }
                } else if (operation == 16848) {
                    showToast(R.string.reprint_success);
                    checkPrintAuth();
                } else {
                    // For other operations the pay result code decides. 0 is a success, which
                    // replaces payments; -1 marks the ticket as failed (11) and saves it. Any
                    // other value is unconfirmed and, on one channel with force-complete enabled,
                    // offers to complete manually.
                    int resultCode2 = payResultData.getResultCode();
                    if (resultCode2 == 0) {
                        SdkTicketPayment callBackTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                        onPaySuccess(payResultData, callBackTicketPayment);
                    } else if (resultCode2 == -1) {
                        showToast(payResultData.getErrorMsg());
                        binding.printBtn.setEnabled(false);
                        binding.realTakeLabelTv.setText(R.string.history_order_pay_fail);
                        binding.queryBtn.setVisibility(View.GONE);
                        ticket.setSentState(11);
                        TicketDao.getInstance().updateTicket(ticket);
                    } else {
                        if (AppConfig.channel.equalsIgnoreCase("landiERP") && PosSettings.isForceCompleteEnabled()) {
                            showForceCompleteDialog(payResultData);
                        } else {
                            showToast(R.string.history_order_query_unconfirm);
                        }
                    }
                }
            } else {
                // A non-OK result shows the error. A reprint operation asks for print permission
                // again, and a cancelled reversal clears extPayStarted so reverse can be retried.
                showToast(payResultData.getErrorMsg());
                if (operation == 16848) {
                    // 重新打印收据
                    checkPrintAuth();
                } else if (operation == 16843) {
                    extPayStarted = false;
                }
            }

        }
    }

    /**
     * Offers a manual completion when the payment result is unconfirmed. Confirming appends a
     * manual-confirmation note to the remark and runs the normal success path without a callback
     * payment, so the stored payments stay as they are.
     */
    private void showForceCompleteDialog(PayResultData payResultData) {
        String errorMsg = payResultData.getErrorMsg();
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.history_order_query_unconfirm);
        }
        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(errorMsg + "\n或者点击\"强制完成\"直接完成订单");
        warningDialogFragment.setOkText("强制完成");
        warningDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent data) {
                if (ticket.getRemark() == null) {
                    ticket.setRemark("人工确认");
                } else {
                    ticket.setRemark(ticket.getRemark() + "， 人工确认");
                }
                onPaySuccess(payResultData, null);
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onCancel() {

            }
        });
        warningDialogFragment.show(activity);
    }

    /**
     * Applies a late payment success. It restores the normal views, records the third-party serial
     * number in the remark, sets the ticket to paid (1), swaps in the callback payment when given,
     * then saves the ticket and the receipt data.
     */
    private void onPaySuccess(PayResultData payResultData, SdkTicketPayment callBackTicketPayment) {
        showToast(R.string.pay_success);
        binding.printBtn.setEnabled(true);
        binding.realTakeLabelTv.setText(R.string.product_real_take);
        binding.queryBtn.setVisibility(View.GONE);
        if (!binding.refundBtn.isEnabled()) {
            binding.refundBtn.setEnabled(true);
        }
        // Reverse is turned back on only when external pay reversal is allowed; refund is always
        // turned back on here.
        if (BuildFlags.extPayReverseAllowed) {
            if (!binding.reverseBtn.isEnabled()) {
                binding.reverseBtn.setEnabled(true);
            }
        }
        String thirdPaySn = payResultData.getSdkThirdPartyPayments().get(0).getSn();
        Logger.debugWithTag("chl", "thirdPaySn >>> " + thirdPaySn);
        if (!TextUtils.isEmpty(thirdPaySn)) {

            // One channel replaces the remark with the serial number. Others append it in
            // parentheses. Example: remark "no ice" with serial number T123 becomes "no
            // ice(T123)", and with no remark it becomes "T123".
            if (AppConfig.channel.equals("landiERP")) {
                ticket.setRemark(thirdPaySn);
            } else {
                String tails = thirdPaySn;
                if (ticket.getRemark() != null) {
                    thirdPaySn = ticket.getRemark() + "(" + thirdPaySn + ")";
                } else {
                    thirdPaySn = tails;
                }

                ticket.setRemark(thirdPaySn);
            }
        }

        // 修改ticket的支付状态为已支付
        ticket.setSentState(1);
        if (callBackTicketPayment != null) {
            List<SdkTicketPayment> tempTicketPayments = new ArrayList<>(1);
            PaymentDao paymentDao = PaymentDao.getInstance();
            BigDecimal paidAmount = BigDecimal.ZERO;
            // With exactly two payments, each third-party payment is replaced in the database by
            // the callback payment and the other is kept. The new total is the sum. Example: cash
            // 20 plus callback 80 gives 100.
            if (ticket.getSdkTicketpayments().size() == 2) {
                for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                    if (AppState.thirdPayCodes.contains(payment.getPayMethodCode())) {
                        paymentDao.deletePayment(payment, ticket.getSdkTicket().getSn());
                        paymentDao.insertPayment(callBackTicketPayment, ticket.getSdkTicket().getSn());
                        tempTicketPayments.add(callBackTicketPayment);
                        paidAmount = paidAmount.add(callBackTicketPayment.getAmount());
                    } else {
                        tempTicketPayments.add(payment);
                        paidAmount = paidAmount.add(payment.getAmount());
                    }
                }
            } else {
                // Otherwise the list becomes the callback payment alone and the total is its
                // amount. The database row is swapped only when the first original payment is a
                // third-party one.
                tempTicketPayments.add(callBackTicketPayment);
                paidAmount = callBackTicketPayment.getAmount();
                SdkTicketPayment originPayment = ticket.getSdkTicketpayments().get(0);
                if (AppState.thirdPayCodes.contains(originPayment.getPayMethodCode())) {
                    paymentDao.deletePayment(originPayment, ticket.getSdkTicket().getSn());
                    paymentDao.insertPayment(callBackTicketPayment, ticket.getSdkTicket().getSn());
                }

            }
            // Total and take money follow the new payments, and refreshView redraws with them
            // before the ticket is saved.
            ticket.setSdkTicketpayments(tempTicketPayments);
            ticket.getSdkTicket().setTotalAmount(paidAmount);
            ticket.setTakeMoney(paidAmount);

            refreshView();
        }

        TicketDao.getInstance().updateTicket(ticket);
        saveReceiptData(payResultData.getSdkThirdPartyPayments());
    }

    @Override
    public void onTitleRightClick(final View v) {
        super.onTitleRightClick(v);
        String title = binding.titleBar.titleTv.getText().toString();
        // Acts only on a sale ticket, whose title is the sale-receipt string. It copies a share
        // text with a receipt link built from the user id and ticket uid.
        if (TextUtils.equals(title, getString(R.string.sale_receipt))) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                String company = AppState.loginUser.getCompany();
                SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
                String url = "https://receipt.example/landing/sale/index.html?env=prod&userId=" + AppState.loginUser.getUserId() + "&ticketUid=" + ticket.getSdkTicket().getUid();
                String content;
                // The template with the customer name is used only when a customer with a
                // non-empty name exists.
                if (customer == null || TextUtils.isEmpty(customer.getName())) {
                    content = getString(R.string.receipt_share_content2, company, url);
                } else {
                    content = getString(R.string.receipt_share_content1, company, customer.getName(), url);
                }
                ClipData clipData = ClipData.newPlainText("receipt", content);
                clipboard.setPrimaryClip(clipData);
                showToast(R.string.receipt_share_toast);
            }
        }
    }

    /**
     * Runs the steps needed before a local reverse. It returns true when a step was started or the
     * flow must stop, and that step's response re-enters the flow. It returns false when the
     * reverse may proceed. Steps in order: outer coupons, PayGuard, customer lookup, pending order
     * refund, the refundDone shortcut, then a refund or payment reversal suited to the order type.
     */
    public boolean checkBeforeReverse() {
        if (ListUtil.isNotEmpty(outerCoupons)) {
            List<UseOuterCoupon> reals = new ArrayList<>();
            for (UseOuterCoupon c : outerCoupons) {
                // Coupons in state 2 are skipped; only the others are cancelled.
                if (c.getState() != 2) {
                    reals.add(c);
                }
            }
            if (ListUtil.isNotEmpty(reals)) {
                PayGuard.cancelOuterCoupons(this, sdkTicket.getUid(), reals);
                showLoading();
                return true;
            }
        }
        if (PayGuard.interceptReverse(this, ticket)) {
            return true;
        }
        // A ticket customer with a nonzero uid is fetched from the server once before reversing.
        customer = ticket.getSdkTicket().getSdkCustomer();
        if (customer != null && customer.getUid() != 0 && !customerSearched) {
            showLoading();

            String tag = TAG + "searchCustomers";
            CustomerSync.searchCustomer("" + customer.getUid(), tag);
            addRequestTag(tag);
            return true;
        }
        // Finishes a web-order refund queued behind a payment reversal, after that reversal
        // succeeded.
        if (continueReverse()) {
            return true;
        }
        // After a successful refund response nothing else is needed, so the reverse proceeds.
        if (refundDone) {
            return false;
        }
        if (isMiniappWxOrder()) {
            showLoading();
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            // The web order total is refunded, but when there are two or more payments the first
            // one named Wxpay (ignoring case) sets the amount. Example: Wxpay 70 plus cash 30
            // refunds 70.
            BigDecimal payAmount = webOrder.getTotalAmount();
            if (payments.size() >= 2) {
                for (SdkTicketPayment payment : payments) {
                    if (payment.getName().equalsIgnoreCase("Wxpay")) {
                        payAmount = payment.getAmount();
                        break;
                    }
                }
            }
            final long refundOperator = AppState.cashierData.getLoginCashier().getUid();
            MarkNoDialogHelper.refundWebOrder(refundOperator, webOrder.getOrderNo(), payAmount, 34, TAG + "web_order_refund");
            addRequestTag(TAG + "web_order_refund");
        } else {
            // A pre-pay ticket reverses the pre-payment for the full ticket total.
            if (ticket.getPrePay() == 1) {
                showLoading();
                String tag = TAG + "generalPayReverse";
                PrinterRuntimeConfig.reversePrePay(ticket.getLocalOrderNo(), sdkTicket.getUid(),
                        ticket.getSdkTicket().getTotalAmount(), tag);
                addRequestTag(tag);
                return true;
            } else if (isPlatformOrder() || isYuShouTicket(ticket)) {
                String orderNo = getWebOrderNo(ticket);
                // Without an order number nothing can be refunded, and the reverse goes ahead
                // locally.
                if (TextUtils.isEmpty(orderNo)) {
                    return false;
                }

                SdkTicketPayment payment = findRefundablePayment(ticket.getSdkTicketpayments());
                return refundOrderOrReversePayment(orderNo, payment);
            } else {
                if (checkAppointment(ticket)) {
                    return true;
                } else {
                    // Otherwise the ticket's own online payment is reversed. With no payments the
                    // reverse goes ahead at once.
                    SdkTicketPayment payment = findOnlinePayment(ticket.getSdkTicketpayments());
                    if (payment == null) {
                        return false;
                    }

                    String webOrderNo = getWebOrderNoForPay(ticket);
                    return reversePayment(payment, webOrderNo);
                }
            }
        }
        // Reached only after the mini-app refund request was sent.
        return true;
    }

    /**
     * A pre-sale order by web order source, or any ticket carrying a full pre-sale payment.
     */
    private boolean isYuShouTicket(Ticket ticket) {
        return isYuShouOrder() || hasYuShouPayment(ticket);
    }

    /**
     * 取第一条开放支付、人脸、微信/支付宝、小程序、adyen或银联支付，都没有则返回第一条
     *
     * @param ticketPayments
     * @return
     */
    private SdkTicketPayment findOnlinePayment(List<SdkTicketPayment> ticketPayments) {
        if (ListUtil.isEmpty(ticketPayments)) {
            return null;
        }
        SdkTicketPayment tmpTicketPayment = ticketPayments.get(0);
        for (SdkTicketPayment sdkTicketPayment : ticketPayments) {
            if (sdkTicketPayment.isGeneralOpenPay()
                    || sdkTicketPayment.isGeneralFacePay() || sdkTicketPayment.isWxOrAliPay() || sdkTicketPayment.isMiniAppPay()
                    || AdyenApi.isAdyenCode(sdkTicketPayment.getPayMethodCode())
                    || AllInHkPayHelper.INSTANCE.isKnownErrorCode(sdkTicketPayment.getPayMethodCode())) {
                tmpTicketPayment = sdkTicketPayment;
                break;
            }
        }

        return tmpTicketPayment;
    }

    /**
     * 取第一条可退款的支付：线上、面对面、通用开放支付、盲盒、过泉、adyen或银联支付
     *
     * @param ticketPayments
     * @return
     */
    private SdkTicketPayment findRefundablePayment(List<SdkTicketPayment> ticketPayments) {
        if (ListUtil.isEmpty(ticketPayments)) {
            return null;
        }
        for (SdkTicketPayment sdkTicketPayment : ticketPayments) {
            if (sdkTicketPayment.isOldOnlinePay() || sdkTicketPayment.isGeneralFacePay() || sdkTicketPayment.isGeneralOpenPay()
                    || sdkTicketPayment.isGeneralBlindBoxPrepayment() || sdkTicketPayment.isGuoquanPayMethod()
                    || sdkTicketPayment.isAdyenPay() || AllInHkPayHelper.INSTANCE.isKnownErrorCode(sdkTicketPayment.getPayMethodCode())) {
                return sdkTicketPayment;
            }
        }
        // No matching payment gives null, and refundOrderOrReversePayment then goes straight to
        // the order refund.
        return null;
    }

    /**
     * Returns false when the ticket has no appointment uids, the record is missing or it is
     * already status -1. When an appointment is found whose status is not -1 it returns true, and
     * the cancel is started only when AppointmentHelper.checkStatus returns false.
     */
    private boolean checkAppointment(Ticket ticket) {
        if (ListUtil.isEmpty(ticket.getAppointmentUids())) {
            return false;
        }

        Long appointmentUid = ticket.getAppointmentUids().get(0);
        List<Appointment> appointments = AppointmentDao.Companion.get().queryByUid(appointmentUid);
        if (ListUtil.isNotEmpty(appointments)) {
            appointment = appointments.get(0);
            if (appointment != null && appointment.getStatus() == -1) {
                appointment = null;
                return false;
            }
            if (appointment != null && !AppointmentHelper.checkStatus(null, this, appointment)) {
                deleteAppointment();
            }

            return true;
        }

        return false;
    }

    /**
     * Shows a loading indicator and cancels the appointment; requestCallback receives the result.
     */
    private void deleteAppointment() {
        showLoading(R.string.delete_going);
        AppointmentApi.cancel(this, appointment, requestCallback);
    }

    /**
     * Platform, pre-sale and mini-app orders are told apart only by the web order source. The
     * mini-app check also needs the Wxpay payment method.
     */
    private boolean isPlatformOrder() {
        return webOrder != null && "ZIYING_PLATFORM".equals(webOrder.getOrderSource());
    }

    private boolean isYuShouOrder() {
        return webOrder != null && "ZIYING_YUSHOU".equals(webOrder.getOrderSource());
    }

    private boolean isMiniappWxOrder() {
        return webOrder != null && "ZIYING_MINIAPP".equals(webOrder.getOrderSource())
                && "Wxpay".equalsIgnoreCase(webOrder.getPaymentMethod());
    }

    /**
     * Returns the ticket uid in "reverse_uid". Result code 1 reports a forced (reuse) reverse and
     * RESULT_OK a direct one.
     */
    public void finishWithResult(boolean reverseResult) {
        Intent intent = new Intent();
        intent.putExtra("reverse_uid", ticket.getSdkTicket().getUid());
        if (reverseResult) {
            setResult(1, intent);
        } else {
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Loads the web order first, so the queued receipt reflects its amounts.
     */
    private void printWithWebOrder(final int action, final boolean print) {
        loadWebOrder(new Runnable() {
            @Override
            public void run() {
                PrintQueue.instance.addJob(new BaseReceiptPrinter(ticket, items, action, null));
            }
        });
    }

    /**
     * Uids of deposit tickets; when this ticket is among them, refund and reverse are refused.
     */
    private List<Long> depositTicketUids = null;

    /**
     * Lists the PaymentLine rows built by refreshView, reusing row views through a ViewHolder
     * stored in the view tag.
     */
    public class PaymentAdapter extends BaseAdapter {

        private final List<PaymentLine> lines;

        public PaymentAdapter(List<PaymentLine> lines) {
            this.lines = lines;
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                AdapterHistoryOrderPaymentBinding binding = AdapterHistoryOrderPaymentBinding
                        .inflate(LayoutInflater.from(parent.getContext()), parent, false);
                holder = new ViewHolder(binding);
                convertView = binding.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bind(position);
            return convertView;
        }

        class ViewHolder {
            private final AdapterHistoryOrderPaymentBinding binding;

            ViewHolder(AdapterHistoryOrderPaymentBinding binding) {
                this.binding = binding;
            }

            void bind(int position) {
                PaymentLine line = lines.get(position);
                binding.nameTv.setText(line.label);
                String amountStr;
                // Reads refundType from the activity when binding, so refund tickets show every
                // amount negated.
                if (refundType == 1) {
                    amountStr = NumberUtil.format(line.amount.negate());
                } else {
                    amountStr = NumberUtil.format(line.amount);
                }
                binding.amountTv.setText(amountStr);
            }
        }
    }

    /**
     * Completes an exception ticket by hand. An online pay result with an external order number
     * supplies the trade number and is stored on the ticket and payment. The remark records
     * cashier, time and trade number, and the ticket is set to paid before supplementTicket saves
     * it.
     */
    private void fillOrder(Ticket ticket, String tradeNo, SdkOnlinePayResult onlinePayResult, SdkTicketPayment sdkTicketPayment) {
        String cashierMessage;
        if (AppState.cashierData.getLoginCashier() != null) {
            cashierMessage = getString(R.string.fill_order_cashier) + AppState.cashierData.getLoginCashier().getJobNumber() + " "
                    + getString(R.string.fill_order_time) + DateUtil2.getCurrentDateTime();
        } else {
            cashierMessage = "";
        }
        if (onlinePayResult != null && !TextUtils.isEmpty(onlinePayResult.getExternalOrderNo())) {
            tradeNo = onlinePayResult.getExternalOrderNo();
            ticket.setExternalOrderNo(onlinePayResult.getExternalOrderNo());
            ticket.setLocalOrderNo(onlinePayResult.getLocalOrderNo());

            if (sdkTicketPayment != null) {
                sdkTicketPayment.setExternalOrderNo(onlinePayResult.getExternalOrderNo());
                sdkTicketPayment.setLocalOrderNo(onlinePayResult.getLocalOrderNo());
            }
            PaymentDao.getInstance().updatePayment(sdkTicketPayment, ticket.getSdkTicket().getSn());
        }
        this.ticket.setRemark(getString(R.string.fill_order_remark, cashierMessage, tradeNo));
        this.ticket.setSentState(1);
        // On success the normal buttons come back. Tickets in a group are synced through
        // TableStatusHelper; others get a confirmation dialog.
        if (TicketDao.getInstance().supplementTicket(true, this.ticket, items)) {
            AnalyticsTracker.getInstance().logEvent(11200008L, null);
            binding.operateLl.setVisibility(View.VISIBLE);
            binding.exceptionLl.setVisibility(View.GONE);
            if (this.ticket.getTicketGroupUid() != 0) {
                TableStatusHelper.syncTicketGroup(this, this.ticket);
            } else {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(getString(R.string.order_status_modified_successfully));
                warningDialogFragment.setSingleButtonMode(true);
                warningDialogFragment.show(this);
            }
        } else {
            showToast(getString(R.string.order_status_modified_fail));
        }
    }

    /**
     * Sends the queued order refund once. The pending state is cleared before the call, so a later
     * pass cannot send it twice.
     */
    private boolean continueReverse() {
        if (pendingRefund && !TextUtils.isEmpty(pendingRefundNo)) {
            String tempNo = pendingRefundNo;
            pendingRefund = false;
            pendingRefundNo = null;
            return refundOrder(tempNo);
        }
        return false;
    }

    /**
     * Opens only for exception tickets (15). An empty trade number is replaced by the "unfilled"
     * placeholder text before fillOrder runs.
     */
    private void showFillOrderDialog(Ticket ticket) {
        if (this.ticket.getSentState() == 15) {
            CommInputDialog inputDialog = new CommInputDialog();
            inputDialog.setTitle(getString(R.string.fill_order));
            inputDialog.setWarningText(getString(R.string.force_complete_hint));
            inputDialog.setConfirmWarning(getString(R.string.history_order_pay_input_trade_no_warning));
            inputDialog.setConfirmText(getString(R.string.confirm_fill_order));
            inputDialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(@Nullable Intent data) {
                    if (data != null) {
                        if (ActionGuard.isRepeatClick()) {
                            return;
                        }
                        String tradeNo = data.getStringExtra("value");
                        if (TextUtils.isEmpty(tradeNo)) {
                            tradeNo = getString(R.string.cashier_unfill_trade_no);
                        }
                        fillOrder(ticket, tradeNo, null, null);
                    }
                }
            });
            inputDialog.show(this);
        }
    }

    /**
     * With continueFill, the cancel button is relabelled as continue and opens the fill dialog,
     * while the OK button only closes. Without it a single button closes.
     */
    private void showFillOrderWarning(Ticket ticket, String message, Boolean continueFill) {
        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(message);
        if (continueFill) {
            warningDialogFragment.setCancelText(getString(R.string.fill_order_continue));
            warningDialogFragment.setCancelButtonTransparent(true);
            warningDialogFragment.setOkText(getString(R.string.fill_order_cancel));
        } else {
            warningDialogFragment.setSingleButtonMode(true);
        }
        warningDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onClose() {

            }

            @Override
            public void onCancel() {
                if (continueFill) {
                    showFillOrderDialog(ticket);
                }
            }

            @Override
            public void onConfirm(@Nullable Intent data) {

            }
        });
        warningDialogFragment.show(this);
    }

    /**
     * Runs the callback after making sure webOrder is applied to the ticket when one can be found.
     * It uses the cached order first and runs at once when the ticket has no web order number.
     * Otherwise it queries the server, and the callback runs whether or not the query succeeds.
     */
    private void loadWebOrder(final Runnable callback) {
        if (callback == null) {
            return;
        }
        if (webOrder != null) {
            AmountFormatter.applyWebOrder(ticket, webOrder);
            callback.run();
            return;
        }
        String webOrderNo = ticket != null && ticket.getSdkTicket() != null ?
                ticket.getSdkTicket().getWebOrderNo() : null;
        if (TextUtils.isEmpty(webOrderNo)) {
            callback.run();
            return;
        }
        MarkNoDialogHelper.queryWebOrder(webOrderNo, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData != null && apiRespondData.isSuccess()
                        && apiRespondData.getResult() instanceof ProductOrderInfo) {
                    ProductOrderInfo webProductOrder = (ProductOrderInfo) apiRespondData.getResult();
                    // Only a successful ProductOrderInfo result that converts to a non-null order
                    // replaces webOrder.
                    ProductOrderAndItems schemeOrder = MarkNoDialogHelper.toOrderAndItems(webProductOrder, true);
                    if (schemeOrder != null) {
                        webOrder = schemeOrder;
                        AmountFormatter.applyWebOrder(ticket, webOrder);
                    }
                }
                callback.run();
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                callback.run();
            }
        });
    }

    /**
     * Prints through the first payment whose method is handled by an external printer and returns
     * true; returns false when none qualifies.
     */
    private boolean printByPayment() {
        Ticket current = ticket;
        for (SdkTicketPayment payment : current.getSdkTicketpayments()) {
            Integer code = payment.getPayMethodCode();
            if (PayLogReporter.isExternalPrintPay(code)) {
                SdkTicket sdkTicket = current.getSdkTicket();
                PayLauncher.print(this, sdkTicket.getSn(), sdkTicket.getUid(), code);
                return true;
            }
        }
        return false;
    }

    /**
     * Before a fill-order, optionally checks the first online payment with the server. Status 3
     * fills at once. Status 2 warns but allows continuing. Statuses 4, 5 and 6 warn without
     * continuing. Any other status, or no online payment, opens the fill dialog directly.
     */
    private void queryPayStatus() {
        if (ActionGuard.isRepeatClick()) {
            return;
        }
        if (AppConfig.queryOnlinePayBeforeFill) {
            for (SdkTicketPayment sdkTicketPayment : ticket.getSdkTicketpayments()) {
                if (sdkTicketPayment.isOnlinePay()) {
                    onlinePayment = sdkTicketPayment;
                    break;
                }
            }
            if (onlinePayment == null) {
                showFillOrderDialog(ticket);
                return;
            }
            showLoading(R.string.query_pay_result);
            ApiRequest apiRequest = PaymentQueryApi.INSTANCE.queryPayment(onlinePayment.getPayMethodCode(), ticket.getSdkTicket().getUid(), null, TAG + "newPaymentQuery");
            apiRequest.setResponseListener(new Response.Listener<ApiRespondData>() {
                @Override
                public void onResponse(ApiRespondData apiRespondData) {
                    hideLoading();
                    if (apiRespondData.isSuccess()) {
                        SdkOnlinePayResult onlinePayResult = (SdkOnlinePayResult) apiRespondData.getResult();
                        int payStatus = onlinePayResult.getPayStatus();
                        String statusString;
                        boolean continueFill = false;
                        switch (payStatus) {
                            case 2:
                                statusString = getString(R.string.online_pay_status_paying);
                                continueFill = true;
                                break;
                            case 3:
                                fillOrder(ticket, null, onlinePayResult, onlinePayment);
                                return;
                            case 4:
                                statusString = getString(R.string.online_pay_status_has_closed);
                                break;
                            case 5:
                                statusString = getString(R.string.online_pay_status_has_cancelled);
                                break;
                            case 6:
                                statusString = getString(R.string.online_pay_status_has_refunded);
                                break;
                            default:
                                showFillOrderDialog(ticket);
                                return;
                        }
                        String message = getString(R.string.fill_order_not_allowed, statusString);
                        showFillOrderWarning(ticket, message, continueFill);
                    } else {
                        // A failed query or a network error still lets the user continue to the
                        // fill dialog.
                        String s = getString(R.string.fill_order_notice, apiRespondData.getAllErrorMessage());
                        showFillOrderWarning(ticket, s, true);
                    }
                }
            });
            apiRequest.setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideLoading();
                    showFillOrderWarning(ticket, getString(R.string.fill_order_notice, ApiRespondData.getVolleyErrorString(volleyError)), true);
                }
            });
            ManagerApp.getRequestQueue().add(apiRequest);
        } else {
            showFillOrderDialog(ticket);
        }
    }

    SdkTicketPayment onlinePayment = null;

    /**
     * One handler for the six action buttons; fast repeat clicks are dropped.
     */
    @OnClick({R.id.refund_btn, R.id.reverse_btn, R.id.print_btn, R.id.query_btn, R.id.fill_order_btn, R.id.reuse_btn})
    public void onClick(View v) {
        if (ActionGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.refund_btn:
                // Pre-sale tickets may only be reversed, not refunded.
                if (isYuShouTicket(ticket)) {
                    showToast(R.string.yushou_order_only_support_reverse);
                    return;
                }
                if (depositTicketUids != null && depositTicketUids.contains(ticket.getSdkTicket().getUid())) {
                    showToast(R.string.deposit_ticket_not_allow_refund);
                    return;
                }
                if (!AppConfig.allowRefundBeforeHandover) {
                    String endDatetime = HandoverTable.getInstance().getLastEndDatetime();
                    // Tickets dated before the last handover end cannot be refunded unless
                    // allowRefundBeforeHandover is set. The datetime strings are compared with
                    // compareTo.
                    if (endDatetime != null && sdkTicket.getDatetime().compareTo(endDatetime) < 0) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessageRes(R.string.refund_handover_ticket_error);
                        warningDialogFragment.setSingleButtonMode(true);
                        warningDialogFragment.show(this);
                        return;
                    }
                }
                AppLogger.getInstance().logAction(TAG, " 点击退款按钮");
                requestRefund(refundAction);
                break;
            case R.id.reverse_btn:
                if (depositTicketUids != null && depositTicketUids.contains(ticket.getSdkTicket().getUid())) {
                    showToast(R.string.deposit_ticket_not_allow_refund);
                    return;
                }
                if (!AppConfig.allowReverseBeforeHandover) {
                    String endDatetime = HandoverTable.getInstance().getLastEndDatetime();
                    if (endDatetime != null && sdkTicket.getDatetime().compareTo(endDatetime) < 0) {
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessageRes(R.string.reverse_handover_ticket_error);
                        warningDialogFragment.setSingleButtonMode(true);
                        warningDialogFragment.show(this);
                        return;
                    }
                }

                AppLogger.getInstance().logAction(TAG, " 点击反结账按钮");
                // Each reverse click clears the refund progress, so the multi-step flow starts
                // from the first step.
                refundDone = false;
                pendingRefund = false;
                pendingRefundNo = null;
                requestRefund(reverseAction);
                break;
            case R.id.query_btn:
                SdkTicket sdkTicket = ticket.getSdkTicket();
                PayLauncher.query(this, sdkTicket.getSn(), sdkTicket.getUid());
                break;
            case R.id.fill_order_btn:
                queryPayStatus();
                break;
            // Loads the ticket back into the selling data and closes with result 1.
            case R.id.reuse_btn:
                AppState.session.sellingData.reuseTicket(ticket, items, false);
                setResult(1);
                finish();
                break;
            case R.id.print_btn:
                // A sale ticket that is not reversed and whose order source qualifies gets the
                // receipt/kitchen popup; otherwise the receipt prints directly.
                boolean isFillOption = refundType == 0 && ticket.getSdkTicket().getReversed() == 0
                        && CheckoutPresenter.isPrintOptionSource(ticket.getOrderSource());
                if (isFillOption) {
                    new PrintOptionPopup(activity, this::onPrintOptionSelected)
                            .show(binding.printBtn);
                } else if (!printByPayment()) {
                    checkPrintAuth();
                }

                break;
        }
    }

    /**
     * Asks the server for refund tickets of this sale; the local ticketUid here is the sale's own
     * uid. Success and failure both clear the loading indicator in their handlers.
     */
    private void requestRefund(final int action) {
        long ticketUid = sdkTicket.getUid();

        showLoading();
        CustomerSync.getTicketsBySellTicket(ticketUid, TAG).setResponseListener(data -> onTicketsLoaded(ticketUid, action, data)).setErrorListener(error -> onLoadError(error));
    }

    /**
     * When refundWebOrderFirst is set and the payment matches the refund rule, the payment is
     * reversed first and the order refund is queued for continueReverse. If the reversal does not
     * start, the queue is cleared and the order is refunded directly.
     */
    private boolean refundOrderOrReversePayment(String orderNo, SdkTicketPayment payment) {

        if (AppConfig.refundWebOrderFirst && payment != null && PayRuleHelper.isRefundRuleMatched(webOrder, payment.getPayMethodCode(), payment.getName())) {
            setPendingRefund(orderNo);
            if (reversePayment(payment, orderNo)) {
                return true;
            } else {
                pendingRefund = false;
                pendingRefundNo = null;
            }
        }
        return refundOrder(orderNo);
    }

    private void setPendingRefund(String orderNo) {
        pendingRefund = true;
        pendingRefundNo = orderNo;
    }

    /**
     * An empty order number sends nothing and returns false; otherwise it sends the order refund
     * and returns true.
     */
    private boolean refundOrder(String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return false;
        }
        showLoading();
        String tag = TAG + "orderService/orderRefund";
        PrinterRuntimeConfig.refundOrder(orderNo, tag);
        addRequestTag(tag);
        return true;
    }

    /**
     * Order number queued to be refunded after a payment reversal; pendingRefund and
     * pendingRefundNo are set and cleared together.
     */
    private boolean pendingRefund = false;
    private String pendingRefundNo = null;
    /**
     * Set when a refund response succeeded; checkBeforeReverse then lets the reverse proceed.
     */
    private boolean refundDone = false;

    /**
     * True when the payment exists and PayRuleHelper's refund rule matches it for the current web
     * order.
     */
    private boolean isPayReversible(SdkTicketPayment sdkTicketPayment) {
        return sdkTicketPayment != null
                && PayRuleHelper.isRefundRuleMatched(webOrder, sdkTicketPayment.getPayMethodCode(), sdkTicketPayment.getName());
    }

    /**
     * True when any payment has code -1670; startReverse then leaves isGuoquanCoupon payments
     * uncancelled.
     */
    private boolean hasSpecialPayCode(List<SdkTicketPayment> payments) {
        for (SdkTicketPayment payment : payments) {
            if (payment.getPayMethodCode() == -1670) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prefers the ticket's local order number, then the first self-service order number, then the
     * payment's own.
     */
    private String getLocalOrderNo(SdkTicketPayment payment) {
        String localOrderNo = ticket.getLocalOrderNo();
        if (TextUtils.isEmpty(localOrderNo) && ListUtil.isNotEmpty(ticket.getSelfServiceOrderSimpleInfos())) {
            localOrderNo = ticket.getSelfServiceOrderSimpleInfos().get(0).getOrderNo();
        }
        if (TextUtils.isEmpty(localOrderNo) && payment != null) {
            localOrderNo = payment.getLocalOrderNo();
        }
        return localOrderNo;
    }

    /**
     * Error callback of AdyenApi.refund; shows the message and returns null as the Kotlin Unit.
     */
    private Unit showAdyenError(String message) {
        showToast(message);
        return null;
    }

    /**
     * Starts the reversal request for one payment. It returns true when a request was sent or a
     * blocking message was shown, and false when nothing applies: a non-positive amount, an
     * openApi web order, an unsupported method or a missing order number.
     */
    private boolean reversePayment(SdkTicketPayment payment, String webOrderNo) {
        if (payment.getAmount().signum() <= 0) {
            return false;
        }
        if (!TextUtils.isEmpty(webOrderNo) && "openApi".equals(ticket.getWebOriginalOrderSource())) {
            return false;
        }

        // isAdyenPay payments need a configuration. Code -1633 is refunded by its local order
        // number, falling back to the web order number or ticket uid. Other codes are cancelled
        // with the ticket uid plus "R".
        if (payment.isAdyenPay()) {
            if (TextUtils.isEmpty(AppConfig.adyenConfig)) {
                showToast(R.string.set_adyen_setting_warning);
                return true;
            }
            showLoading();
            String tag = TAG + "orderReverse";
            String outTradeNo = ticket.getSdkTicket().getUid() + "";
            if (webOrder != null) {
                outTradeNo = webOrder.getOrderNo();
            }
            if (payment.getPayMethodCode() == -1633) {
                String localOrderNo = payment.getLocalOrderNo();
                if (TextUtils.isEmpty(localOrderNo)) {
                    localOrderNo = outTradeNo;
                }
                AdyenApi.refund(localOrderNo, payment.getAmount(), tag, result -> showAdyenError(result));
            } else {
                AdyenApi.cancel(outTradeNo, ticket.getSdkTicket().getUid() + "R", null, tag);
            }
            addRequestTag(tag);
            return true;
        }
        if (AllInHkPayHelper.INSTANCE.isKnownErrorCode(payment.getPayMethodCode())) {
            // Without a pay configuration this returns true silently and the reverse stops there.
            if (AllInHkPayHelper.INSTANCE.getPayConfig(payment.getPayMethodCode()) == null) {
                return true;
            }
            // The stored pay result for this user and ticket is needed; when none exists the
            // reverse stops with a message.
            List<UnionPayResult> results = UnionPayResultDao.query("userId=? AND ticketUid=?", new String[]{
                    String.valueOf(AppState.loginUser.getUserId()), String.valueOf(sdkTicket.getUid())
            });
            if (ListUtil.isEmpty(results)) {
                showToast("查不到支付单据");
                return true;
            }
            UnionPayResult json = results.get(0);
            BigDecimal amount = payment.getAmount();
            showLoading();
            String tag = TAG + "orderReverse";
            // The stored pay result picks between a refund (a payment of an earlier day) and a void (the same day's).
            if (json.shouldRefund()) {
                AllInHkPayHelper.INSTANCE.createRefundRequest(amount, json, tag);
            } else {
                AllInHkPayHelper.INSTANCE.createVoidRequest(amount, json, tag);
            }
            addRequestTag(tag);
            return true;
        } else if (payment.isOldOnlinePay() || payment.isGeneralFacePay() || payment.isGeneralOpenPay()
                || payment.isGeneralBlindBoxPrepayment() || payment.isGuoquanPayMethod()) {
            // The argument is used as the refund number unless the ticket's serial number differs
            // from its web order number; in that case the web order number is used. Example:
            // serial S1 with web order W1 refunds W1.
            String refundOrderNo = webOrderNo;
            if (sdkTicket != null && !sdkTicket.getSn().equals(sdkTicket.getWebOrderNo())) {
                refundOrderNo = sdkTicket.getWebOrderNo();
            }
            // The payment id, when nonzero, replaces the ticket uid as the refund key.
            long refundUid = ticket.getSdkTicket().getUid();
            if (payment.getPaymentId() != 0) {
                refundUid = payment.getPaymentId();
            }
            // The web order is refunded first when refundWebOrderFirst is set or for blind-box
            // prepayment, provided a refund number exists.
            boolean request = (AppConfig.refundWebOrderFirst || payment.isGeneralBlindBoxPrepayment()) && !TextUtils.isEmpty(refundOrderNo); // 如果有退款单号先退款再反结账

            ProductOrderRefundExtra extra = ProductOrderRefundExtra.buildProductOrderRefundExtra(webOrder, sdkTicket.getUid(), ProductOrderTradeType.REVERSE);
            if (request) {
                String newWebOrderNo = getOrderNoOrDefault(refundOrderNo);
                if (TextUtils.isEmpty(newWebOrderNo)) {
                    return false;
                }
                boolean exchanged = false;
                // When the refund rule matches, the order refund is queued behind the payment
                // reversal instead of being sent now.
                if (AppConfig.refundWebOrderFirst && PayRuleHelper.isRefundRuleMatched(webOrder, payment.getPayMethodCode(), payment.getName())) {
                    exchanged = true;
                    if (!pendingRefund) {
                        setPendingRefund(newWebOrderNo);
                    }
                }
                if (!exchanged) {
                    return refundOrder(newWebOrderNo);
                }
            }
            String tag;
            if (payment.isGeneralOpenPay()) {
                // 通用开放支付的处理
                tag = TAG + "generalPayReverse";
                String localOrderNo = getLocalOrderNo(payment);
                boolean reversible = !TextUtils.isEmpty(localOrderNo) && isPayReversible(payment);
                // Passing a null order number when a refund is queued, or when the payment is
                // directly reversible, keeps this call from also refunding the web order.
                PrinterRuntimeConfig.reverseGeneralPay(localOrderNo, (pendingRefund || reversible) ? null : refundOrderNo, refundUid, payment.getPayMethodCode(), payment.getAmount(), tag, extra);
            } else if (payment.isGuoquanPayMethod()) {
                tag = TAG + "orderReverse";
                GuoquanReverseApi.Companion.getInstance().revoke(ticket.getSdkTicket().getSn(), tag);
            } else {
                String localOrderNo = getLocalOrderNo(payment);
                // The refund number goes with the reversal only when there is no local order
                // number or the payment is not directly reversible.
                String payOrderNo = (TextUtils.isEmpty(localOrderNo) || !isPayReversible(payment)) ? refundOrderNo : null;
                tag = TAG + "orderReverse";
                PrinterRuntimeConfig.reverseOrder(localOrderNo, payOrderNo, refundUid, payment, payment.getAmount(), tag, extra);
            }
            addRequestTag(tag);
            showLoading();
            return true;
        }
        return false;
    }

    /**
     * Prefers the loaded web order's number and falls back to the ticket's web order number; null
     * when neither exists.
     */
    private String getWebOrderNo(Ticket ticket) {
        if (webOrder != null && !TextUtils.isEmpty(webOrder.getOrderNo())) {
            return webOrder.getOrderNo();
        }
        if (ticket != null && ticket.getSdkTicket() != null) {
            return ticket.getSdkTicket().getWebOrderNo();
        }
        return null;
    }

    private String getOrderNoOrDefault(String defaultNo) {
        String orderNo = getWebOrderNo(ticket);
        return !TextUtils.isEmpty(orderNo) ? orderNo : defaultNo;
    }

    /**
     * For web orders with pay type 2 the web order's own number is used, or its order number when
     * that is null; otherwise the ticket's.
     */
    private String getWebOrderNoForPay(Ticket ticket) {
        String webOrderNo = ticket.getSdkTicket().getWebOrderNo();
        if (webOrder != null && webOrder.getPayType() == 2) {
            webOrderNo = webOrder.getWebOrderNo();
            if (webOrderNo == null) {
                webOrderNo = webOrder.getOrderNo();
            }
        }
        return webOrderNo;
    }

    /**
     * Codes -20001 and 96 get fixed labels. Otherwise the payment's own name is used, or the app's
     * name for the code when the payment has none.
     */
    private String getPaymentName(SdkTicketPayment payment) {
        int code = payment.getPayMethodCode();
        Logger.debug("getRealPaymentName code = " + code);
        if (code == -20001) {
            return DisplayUtil.getString(R.string.takeout_order_pay_online);
        }
        if (code == 96) {
            return DisplayUtil.getString(R.string.order_source_ziying_platform_pay);
        }
        return payment.getName() != null ? payment.getName() : AppState.getPayMethodName(code);
    }

}
