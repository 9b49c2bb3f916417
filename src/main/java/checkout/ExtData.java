/*
 * Gathers the non-line data of a checkout: deposit and appointment details from the opening
 * Intent, the hung orders the sale came from, ticket tags, remark, and snapshots of the pay state.
 * It reads shared session data from AppState.session and pay data from CheckoutData. readIntent
 * should run before the getters that rely on its values. afterInit should run once the pay amount
 * and pay items exist, because it copies them; refresh copies the pay amount again on its own.
 */
package checkout;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * What the checkout was opened for (its intent) and what the sale carries besides its lines:
 * a deposit (receiveTheDeposit, prepayAmount, appointmentUid, isPickupDelivery), the hung orders
 * it came from, the ticket's serial number, tags, mark number and remark.
 */
public class ExtData {
    /**
     * The Intent is kept so that getRemark can read its extra lazily, after readIntent has run.
     */
    private final Intent intent;
    private boolean deposit;
    /**
     * Starts at zero and stays at zero if the "prepayAmount" extra is absent, so callers never get
     * null from here unless setPrepayAmount is given null.
     */
    private BigDecimal prepayAmount = BigDecimal.ZERO;
    /**
     * Zero means the Intent named no appointment; isAppointment then falls back to the session.
     */
    private long appointmentUid;
    private boolean pickupDelivery;
    private String orderSn;
    private String remark;
    /**
     * Holds the default until readIntent copies the session's discount.
     */
    private BigDecimal discount = NumberUtil.DEFAULT_DISCOUNT;
    private BigDecimal discountAmount = BigDecimal.ZERO;
    /**
     * Pay amount captured by refresh, kept so it can be restored if a payment fails.
     */
    private BigDecimal payAmountBackup = BigDecimal.ZERO;
    private BigDecimal wxCouponFee;
    /**
     * Final and returned as the live list, so callers see readIntent's refill and can change it.
     */
    private final List<Long> hangOrderIds = new ArrayList<>();
    private final List<SyncUserTicketTag> ticketTags = new ArrayList<>();
    /**
     * A LinkedHashMap keeps the pay methods in the order CheckoutData's pay map yielded them when
     * afterInit copied it.
     */
    private final Map<SdkCustomerPayMethod, BigDecimal> savedState = new LinkedHashMap<>();
    // Kinds of sale this checkout is not opened for here (they stay off).
    private boolean takeout, recharge, presetOrder, creditOrder, reservation, promotionPass, readOnly;
    /**
     * These flags, like those above, are never assigned in this class, so each of their getters
     * returns false.
     */
    private boolean discountLocked, priceLocked, editing, fullCash, realTakeHidden, customRewardPoint;

    public ExtData(Intent intent) {
        this.intent = intent;
    }

    /** Reads the deposit extras and takes the hung orders the sale came from. */
    public void readIntent() {
        deposit = intent.getBooleanExtra("receiveTheDeposit", false);
        // A "prepayAmount" extra that is not a BigDecimal makes this cast throw
        // ClassCastException.
        BigDecimal amount = (BigDecimal) intent.getSerializableExtra("prepayAmount");
        prepayAmount = amount == null ? BigDecimal.ZERO : amount;
        appointmentUid = intent.getLongExtra("appointmentUid", 0L);
        pickupDelivery = intent.getBooleanExtra("isPickupDelivery", false);
        // Each call draws a new serial number, so calling readIntent twice changes the order
        // number the getters below return.
        orderSn = NumberUtil.newSerialNo();
        // A copy taken now; later changes to the session's discount are not seen by getDiscount.
        discount = AppState.session.sellingData.discount;
        // Cleared first so that a repeated readIntent does not list the same hung orders twice.
        hangOrderIds.clear();
        if (AppState.session.fromHang) {
            for (HangReceipt receipt : AppState.session.hangReceipts) {
                hangOrderIds.add(receipt.getUid());
            }
        }
    }

    /** Once the page is set up: the pay amount and pay state to go back to if a payment fails. */
    public void afterInit() {
        refresh();
        // Cleared before copying so the snapshot holds only the current pay items; the map's keys
        // and values are shared with CheckoutData, not copied.
        savedState.clear();
        savedState.putAll(CheckoutData.getPayItems());
    }

    public void refresh() {
        payAmountBackup = CheckoutData.getPayAmount();
    }

    /** The customer, discounts and points come with the sale (AppState.session). */
    public void loadCustomer() {
    }

    public void loadDiscounts() {
    }

    public void loadPoints() {
    }

    public boolean isPrepay() {
        return deposit;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    public void setPrepayAmount(BigDecimal amount) {
        prepayAmount = amount;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public boolean isAppointment() {
        // For example, with no "appointmentUid" extra (0) and a session that is not an
        // appointment, this returns false.
        return appointmentUid != 0 || AppState.session.isAppointment();
    }

    /** 2: delivered, 1: picked up. */
    public int getDeliveryType() {
        // "isPickupDelivery" true gives 2, and false or missing gives 1.
        return pickupDelivery ? 2 : 1;
    }

    public String getOrderSn() {
        return orderSn;
    }

    /**
     * This getter, getTuangouUid and getExtInfo all return the same serial number as getOrderSn.
     */
    public String getGroupBuyCode() {
        return orderSn;
    }

    public String getTuangouUid() {
        return orderSn;
    }

    public String getExtInfo() {
        return orderSn;
    }

    /** The uids of the hung orders the sale came from, deleted one by one when it is finished. */
    public List<Long> getHangOrderIds() {
        return hangOrderIds;
    }

    public long getPreTicketUid() {
        return AppState.session.preTicketUid;
    }

    public void clearPreOrder() {
        AppState.session.preTicketUid = 0;
    }

    /** The ticket tags chosen for the sale. */
    public List<SyncUserTicketTag> getTicketTags() {
        return ticketTags;
    }

    /**
     * A new list, so a caller can change it without touching the sale's tags.
     */
    public ArrayList<SyncUserTicketTag> getExtValue() {
        return new ArrayList<>(ticketTags);
    }

    public String getTagText() {
        StringBuilder text = new StringBuilder();
        for (SyncUserTicketTag tag : ticketTags) {
            if (text.length() > 0) {
                // The separator goes only between names: tags A and B give "A、B", one tag gives
                // just its name, and no tags give "".
                text.append('、');
            }
            text.append(tag.getName());
        }
        return text.toString();
    }

    public String getMarkNo() {
        return AppState.session.sellingData.markNo;
    }

    public void setMarkNo(String markNo) {
        // Writes through to the shared session, so getTitle and any other reader of
        // sellingData.markNo see the new value.
        AppState.session.sellingData.markNo = markNo;
    }

    public String getMarkNoTitle() {
        return null;
    }

    public String getMarkNoHint() {
        return null;
    }

    public List<String> getMarkNoOptions() {
        return new ArrayList<>();
    }

    /** A remark the checkout was opened with (extra "remark"). */
    public String getRemark() {
        // Loaded on first use; when the extra is absent the field stays null and each call asks
        // the Intent again.
        if (remark == null) {
            remark = intent.getStringExtra("remark");
        }
        return remark;
    }

    public void applyRemark() {
        // Calling getRemark loads the field, so the next line reads it filled; a missing remark
        // leaves the session's remark unchanged.
        if (getRemark() != null) {
            AppState.session.sellingData.remark = remark;
        }
    }

    public String getTitle() {
        return getMarkNo();
    }

    public List<Object> getItems() {
        return new ArrayList<>();
    }

    /** The whole-order discount the sale had when the checkout opened. */
    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal amount) {
        discountAmount = amount;
    }

    public BigDecimal getPayAmountBackup() {
        return payAmountBackup;
    }

    public Map<SdkCustomerPayMethod, BigDecimal> getSavedState() {
        return savedState;
    }

    public BigDecimal getWxCouponFee() {
        return wxCouponFee;
    }

    public void setCouponFee(BigDecimal fee) {
        wxCouponFee = fee;
    }

    /** 1: a refund ticket, 0: a sale. */
    public int getTicketType() {
        // For example, a refund checkout gives 1 and a normal sale gives 0.
        return CheckoutData.isRefund() ? 1 : 0;
    }

    public int getSourceType() {
        return 0;
    }

    public String getBusinessDate() {
        return null;
    }

    public String getContactInfo() {
        return null;
    }

    public String getPreCheckoutTag() {
        return null;
    }

    public String getInvoiceTitle() {
        return null;
    }

    public int getServiceType() {
        return 0;
    }

    public int getCustomerCount() {
        return AppState.session.sellingData.cnt;
    }

    public String getTaxNumber() {
        return null;
    }

    public PointExchangeRule getPointExchangeRule() {
        return null;
    }

    public boolean isOffline() {
        return CheckoutData.isOffline();
    }

    public boolean isSplitPay() {
        return false;
    }

    public BigDecimal getSplitAmount() {
        return BigDecimal.ZERO;
    }

    public Object getSplitInfo() {
        return null;
    }

    public boolean isFixedTotal() {
        return false;
    }

    public boolean isFixedPayment() {
        return false;
    }

    public boolean isFixedDiscount() {
        return false;
    }

    public boolean isTakeout() {
        return takeout;
    }

    public boolean isRecharge() {
        return recharge;
    }

    public boolean isPresetOrder() {
        return presetOrder;
    }

    public boolean isCreditOrder() {
        return creditOrder;
    }

    public boolean isReservation() {
        return reservation;
    }

    public boolean isPromotionPass() {
        return promotionPass;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isDiscountLocked() {
        return discountLocked;
    }

    public boolean isPriceLocked() {
        return priceLocked;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isFullCash() {
        return fullCash;
    }

    public boolean isRealTakeHidden() {
        return realTakeHidden;
    }

    public boolean isCustomRewardPoint() {
        return customRewardPoint;
    }

    /** The point-exchange rule a sale paid by points is booked under. */
    public static class PointExchangeRule {
        private long userId;
        private long uid;

        public long getUserId() {
            return userId;
        }

        public long getUid() {
            return uid;
        }
    }
}
