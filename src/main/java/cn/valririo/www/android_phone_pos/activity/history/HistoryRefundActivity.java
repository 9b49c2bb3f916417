/*
 * Builds a partial or whole refund of one stored sale, records it locally, then sends it to the
 * cloud. onCreate loads the sale and its lines from the uid in the intent and lists each line with
 * the quantity picked so far. onPick records a quantity for each tapped row in refunds. onConfirm
 * turns refunds into refund items priced in proportion to each line, or uses every line at full
 * quantity when refunds is empty, and checks their sum against remainingAmount. It then stores the
 * refund ticket and its items, updates stock and the shift record, and starts the upload. The
 * other methods read the sale, its lines and remainingAmount, which onCreate sets.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dao.TicketDao;
import app.dao.TicketItemTable;
import app.printer.config.AppState;
import checkout.CheckoutPresenter;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import settings.StockFlowManager;
import upload.Uploader;

/**
 * The refund of a finished sale (the order history's refund, request 57): its lines still to
 * refund; a tap refunds the quantity typed of that line (none typed: all of it), confirm refunds
 * the lines tapped, or the whole sale when none was. The refund is kept as a refund ticket of the
 * sale (TicketDao, TicketItemTable), its stock comes back, the shift counts it and the cloud is
 * sent it; RESULT_OK with "refund_uid". More than is left of a line, or of the sale's money, is
 * refused.
 */
public class HistoryRefundActivity extends PlainListActivity {
    /**
     * Set once in onCreate; its first payment supplies the refund's pay method, and its customer
     * supplies the refund's customer.
     */
    private Ticket sale;
    /**
     * Passed in by the caller; onConfirm refuses any refund total above it.
     */
    private BigDecimal remainingAmount;
    /**
     * Positions in this list are both the rows shown and the keys of refunds, so the list has to
     * stay unchanged while refunds holds entries.
     */
    private List<SdkTicketItem> lines;
    /** The lines tapped (their position) and the quantity refunded of each. */
    private final Map<Integer, BigDecimal> refunds = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass the uid of a stored sale, because get(0) takes the first match of
        // the query.
        long sellTicketUid = getIntent().getLongExtra("sellTicketUid", 0);
        sale = TicketDao.getInstance().queryTicketList("uid=?", new String[]{String.valueOf(sellTicketUid)}).get(0);
        // Used only in the title; it plays no part in any check.
        BigDecimal refunded = (BigDecimal) getIntent().getSerializableExtra("totalAmount");
        remainingAmount = (BigDecimal) getIntent().getSerializableExtra("remainingAmount");
        lines = TicketItemTable.getInstance().queryTicketItemsWithRefunds(sellTicketUid);
        setTitleText(getString(R.string.history_refund_title, sale.getSdkTicket().getSn(),
                NumberUtil.formatAmount(refunded), NumberUtil.formatAmount(remainingAmount)));
        // Decimal input allows a fractional quantity such as 0.5. The sign flag is not set, so the
        // keyboard offers no minus.
        inputEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputEt.setHint(R.string.history_refund_qty_hint);
        inputEt.setVisibility(View.VISIBLE);
        showConfirm(R.string.history_refund_confirm);
        showLines();
    }

    private void showLines() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            SdkTicketItem line = lines.get(i);
            BigDecimal refund = refunds.get(i);
            rows.add(getString(R.string.history_refund_line, line.getName(), NumberUtil.trimZeros(line.getQuantity()),
                    NumberUtil.formatAmount(line.getTotalAmount()), refund == null ? "0" : NumberUtil.trimZeros(refund)));
        }
        showRows(rows);
    }

    @Override
    protected void onPick(int position) {
        SdkTicketItem line = lines.get(position);
        String typed = inputEt.getText().toString().trim();
        // An empty box means the whole line. For a line of quantity 3, blank gives 3, 2 gives 2,
        // and 4 or 0 fails the next check.
        BigDecimal qty = typed.isEmpty() ? line.getQuantity() : NumberUtil.toBigDecimal(typed);
        if (qty.signum() <= 0 || qty.compareTo(line.getQuantity()) > 0) {
            showToast(getString(R.string.history_refund_more_than_sold, line.getName(), NumberUtil.trimZeros(line.getQuantity())));
            return;
        }
        // Tapping a line again replaces its quantity, and the LinkedHashMap keeps the line at the
        // place of its first tap.
        refunds.put(position, qty);
        // Clearing the box means the next tap with nothing typed takes a whole line.
        inputEt.setText("");
        showLines();
    }

    @Override
    protected void onConfirm() {
        Map<Integer, BigDecimal> refunding = new LinkedHashMap<>(refunds);
        if (refunding.isEmpty()) {
            for (int i = 0; i < lines.size(); i++) {
                refunding.put(i, lines.get(i).getQuantity());
            }
        }
        // Can still be empty only when the sale has no lines to list.
        if (refunding.isEmpty()) {
            showToast(R.string.history_refund_nothing_left);
            return;
        }
        List<SdkTicketAddItem> items = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Integer, BigDecimal> refund : refunding.entrySet()) {
            SdkTicketItem line = lines.get(refund.getKey());
            BigDecimal qty = refund.getValue();
            // The line's amount in proportion to the quantity refunded, rounded half up to 2
            // places. For a line total of 10.00 over quantity 3, refunding 1 gives 3.333… → 3.33.
            // Each line is rounded separately before adding.
            BigDecimal amount = line.getTotalAmount().multiply(qty).divide(line.getQuantity(), 2, RoundingMode.HALF_UP);
            SdkTicketAddItem item = new SdkTicketAddItem();
            item.setProductUid(line.getSdkProduct().getUid());
            item.setName(line.getName());
            item.setBuyPrice(line.getBuyPrice());
            item.setSellPrice(line.getSellPrice());
            item.setQuantity(qty);
            item.setTotalAmount(amount);
            item.setKitchenOrderItemUid(line.getKitchenOrderItemUid());
            // Links each refund item back to the sale line it comes from.
            item.setOriginalTicketItemUid(line.getUid());
            items.add(item);
            total = total.add(amount);
        }
        // With remaining 3.00, a total of 3.33 is refused here, before anything is stored.
        if (total.compareTo(remainingAmount) > 0) {
            showToast(getString(R.string.history_refund_more_than_paid, NumberUtil.formatAmount(total), NumberUtil.formatAmount(remainingAmount)));
            return;
        }
        SdkTicket sellTicket = sale.getSdkTicket();
        SdkTicketAdd refund = new SdkTicketAdd();
        refund.setUid(NumberUtil.generateUid());
        refund.setSn(NumberUtil.newSerialNo());
        refund.setDatetime(DateUtil2.getCurrentDateTime());
        refund.setRefund(1);
        refund.setSellTicketUid(sellTicket.getUid());
        refund.setTotalAmount(total);
        refund.setCashierUid(AppState.getCashierUid());
        // Uses 0 when the sale has no customer.
        refund.setCustomerUid(sellTicket.getSdkCustomer() == null ? 0 : sellTicket.getSdkCustomer().getUid());
        refund.setIsWholeTicketRefund(refunds.isEmpty() ? 1 : 0);
        // The whole refund goes back as one payment of the sale's first pay method, so the sale
        // must have at least one payment.
        SdkTicketPayment sold = sale.getSdkTicketpayments().get(0);
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(sold.getPayMethodCode());
        // The payment's name is preferred when it is set.
        payment.setPayMethod(sold.getName() != null ? sold.getName() : sold.getPayMethod());
        payment.setAmount(total);
        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(payment);
        refund.setSdkTicketpayments(payments);
        // The items are written under the new ticket's uid and time, and the ticket row follows.
        TicketItemTable.getInstance().insertAddItems(items, refund.getUid(), refund.getDatetime());
        TicketDao.getInstance().insertTicketAdd(refund, sellTicket.getSdkCustomer());

        // Reads the stored refund lines back as SdkTicketItem, the type that the stock and shift
        // calls take.
        List<SdkTicketItem> refundedItems = TicketItemTable.getInstance().queryTicketItemsByWhere("ticketUid=?", new String[]{String.valueOf(refund.getUid())});
        StockFlowManager.updateStock(refundedItems, false);
        // The shift record is written only while cashierData exists; stock is updated either way.
        if (AppState.cashierData != null) {
            AppState.cashierData.saveReceiptData(false, true, total, payments, null, null, null,
                    CheckoutPresenter.convertTicketItems(refundedItems), refund.getUid(), sale.getOrderSource(), null, null);
        }
        // Starts the upload without waiting for it; the activity finishes at once and the result
        // arrives later through the callback.
        upload(refund, items);
        finishWith(RESULT_OK, new Intent().putExtra("refund_uid", refund.getUid()));
    }

    /** The cloud is sent the refund ticket; it is marked sent once the cloud has it. */
    private static void upload(SdkTicketAdd refund, List<SdkTicketAddItem> items) {
        // Only these fields and the item fields below are sent to the cloud.
        Map<String, Object> ticket = new HashMap<>();
        ticket.put("uid", refund.getUid());
        ticket.put("sn", refund.getSn());
        ticket.put("datetime", refund.getDatetime());
        ticket.put("refund", 1);
        ticket.put("sellTicketUid", refund.getSellTicketUid());
        ticket.put("totalAmount", refund.getTotalAmount());
        List<Map<String, Object>> lines = new ArrayList<>();
        for (SdkTicketAddItem item : items) {
            Map<String, Object> line = new HashMap<>();
            line.put("productUid", item.getProductUid());
            line.put("quantity", item.getQuantity());
            line.put("totalAmount", item.getTotalAmount());
            lines.add(line);
        }
        ticket.put("ticketItems", lines);
        List<Object> tickets = new ArrayList<>();
        tickets.add(ticket);
        Uploader.upload(tickets, new callback.ApiCallback<Integer>() {
            @Override
            public void success(cn.valririo.www.http.vo.ApiRespondData<Integer> data) {
                // The sent state is updated only on a successful answer. error writes nothing, so
                // the ticket keeps the state it was stored with.
                if (data.isSuccess()) {
                    TicketDao.getInstance().updateSentState(refund.getUid(), 1, 1);
                }
            }

            @Override
            public void error(cn.valririo.www.http.vo.ApiRespondData<Integer> data) {
            }
        }, "HistoryRefundActivity-");
    }
}
