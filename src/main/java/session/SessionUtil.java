/*
 * Signs the cashier out of the till. Asked to print, it first queues a handover receipt and a
 * shift summary built from the current CashierData. It then clears the signed-in flag and the
 * cashier data and starts a fresh checkout state. The summary mixes totals kept in CashierData
 * with sums that TicketDao takes over the shift's login-to-logout window. The logout time must
 * therefore be set before that window is read.
 */
package session;

import java.math.BigDecimal;
import java.util.List;

import app.dao.TicketDao;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;
import checkout.CheckoutState;
import cn.valririo.www.hardware.printer.oject.CashierSummaryPrinter;
import cn.valririo.www.hardware.printer.oject.HandoverPrintStrings;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.CashierTicketPayment;

/** Ends the cashier's session on this till. */
public class SessionUtil {

    /** The cashier is signed out and the sale is dropped; print asks for the handover receipt first. */
    public static void logout(boolean print) {
        CashierData cashierData = AppState.cashierData;
        if (print && cashierData != null) {
            // A logout time already stored, for example by a handover, is kept. Otherwise now
            // becomes the shift's end, which the summary's date range depends on.
            if (cashierData.getLogoutDatetime() == null) {
                cashierData.setLogoutDatetime(DateUtil2.getCurrentDateTime());
            }
            // Both jobs are queued before the cashier data is cleared below, and the summary is
            // built now from that data.
            PrintQueue.instance.addJob(new HandoverPrintStrings(cashierData));
            PrintQueue.instance.addJob(new CashierSummaryPrinter(summaryOf(cashierData)));
        }
        // Signing out drops the sale in progress, even when nothing is printed or no cashier data
        // exists.
        AppState.loggedIn = false;
        AppState.cashierData = null;
        AppState.session = new CheckoutState();
    }

    /** The shift's summary: its sales, receipts and profit, recharges, pay methods, discounts and gift packages. */
    private static CashierSummaryDetail summaryOf(CashierData cashierData) {
        CashierSummaryDetail summary = new CashierSummaryDetail();
        summary.setStartDate(cashierData.getLoginDatetime());
        summary.setEndDate(cashierData.getLogoutDatetime());
        summary.setTotalAmount(cashierData.getSaleAmount());
        // The odd number count is reported as the shift's total quantity.
        summary.setTotalQuantity(BigDecimal.valueOf(cashierData.getOddNum()));
        // Profit and people count come from the stored tickets between the shift's login and
        // logout times, not from CashierData.
        summary.setTotalProfit(TicketDao.getInstance().sumProfit(cashierData.getLoginDatetime(), cashierData.getLogoutDatetime()));
        summary.setTotalAmountPassProduct(sum(cashierData.getBuyPassProductPayments()));
        summary.setTotalRechargeMoney(cashierData.getChargeAmount());
        summary.setTotalGiftMoney(cashierData.getGiftAmount());
        summary.setInStorePeopleCount(TicketDao.getInstance().sumPeopleNum(cashierData.getLoginDatetime(), cashierData.getLogoutDatetime()));
        // Recharges are listed per pay-method code with their amount only, while sales and gift
        // packages also carry a count.
        for (CashierTicketPayment payment : cashierData.getRechargePayments()) {
            summary.getRechargeAmountList().add(new CashierSummaryDetail.RechargeAmount(
                    payment.getSdkCustomerPayMethod().getCode(), payment.getAmount()));
        }
        for (CashierTicketPayment payment : cashierData.getCashierTicketPayments()) {
            summary.getPaymethodSummary().add(new CashierSummaryDetail.DailyPaymethodSummary(
                    payment.getSdkCustomerPayMethod().getCode(), payment.getCount(), payment.getAmount()));
        }
        for (CashierTicketPayment payment : cashierData.getBuyGiftPackagePayments()) {
            summary.getGiftPackageSummaryPayments().add(new CashierSummaryDetail.PaymentStatistic(
                    payment.getSdkCustomerPayMethod().getCode(), payment.getCount(), payment.getAmount()));
        }
        for (PromotionSummary promotion : cashierData.getPromotionSummaries()) {
            // A promotion is matched to a DiscountType by the constant's name. Its ordinal becomes
            // the discount type, and a promotion whose name matches no constant is left out.
            for (cn.leapad.valririo.checkout.vo.DiscountType type : cn.leapad.valririo.checkout.vo.DiscountType.values()) {
                if (type.name().equals(promotion.getPromotionName())) {
                    summary.getDiscountSummaryList().add(new CashierSummaryDetail.DiscountSummary(
                            type.ordinal(), 0, promotion.getReceiptCnt(), promotion.getAmount()));
                }
            }
        }
        return summary;
    }

    private static BigDecimal sum(List<CashierTicketPayment> payments) {
        BigDecimal total = BigDecimal.ZERO;
        for (CashierTicketPayment payment : payments) {
            // A payment with no amount counts as zero, and an empty list sums to zero.
            total = total.add(payment.getAmount() == null ? BigDecimal.ZERO : payment.getAmount());
        }
        return total;
    }
}
