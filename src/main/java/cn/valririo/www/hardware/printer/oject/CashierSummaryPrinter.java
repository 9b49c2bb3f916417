/*
 * Builds the end-of-day cashier summary receipt as a list of printer strings, one section after
 * another. The sections are: store and time range, totals with a gated profit, appointment
 * prepayments, member wallet recharges, sales by payment method with wallet usage, promotion
 * counts, per-discount-type totals, gift package sales and per-category sales. The constructor
 * captures the summary and the cashier from AppState, and toPrintStrings stores the printer and a
 * fresh PrintStatusTracker in inherited fields before anything reads them. One StringBuilder is
 * reused for the long wrapped sections and cleared between them. Three-column rows read the width
 * fields, which the category section recalculates partway through a run.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AppointmentPrepayIncomeSummary;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.CategorySaleSummary;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkPromotionRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import app.dao.PromotionRuleDao;
import log.Logger;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import res.GiftStringRes;

/**
 * 收银汇总打印对象。
 * <p>
 * 打印日结汇总报表，内容涵盖收款方式、会员钱包、优惠活动、赠包销售以及分类销售统计。
 * </p>
 */
public class CashierSummaryPrinter extends PrintJob {
    /**
     * Source of every printed figure; it must be non-null, and its start and end date strings need
     * at least 16 characters for the time lines.
     */
    private CashierSummaryDetail summary;
    /**
     * The category section prints only when ListUtil.isNotEmpty accepts this list; otherwise the
     * receipt ends after the gift package section.
     */
    private List<CategorySaleSummary> categorySales;
    /**
     * Read once at construction from AppState and null when AppState holds no cashier data, which
     * hides the profit figure.
     */
    private final SdkCashier cashier;

    /** 第一列目标宽度 */
    private int firstColumnWidth = 20;
    /** 第二列目标宽度 */
    private int secondColumnWidth = 12;

    /**
     * @param detail 收银汇总详情，包含所有统计数据
     */
    public CashierSummaryPrinter(CashierSummaryDetail detail) {
        this.summary = detail;
        // The summary prints after its cashier signed out, so it keeps who that was.
        this.cashier = AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier();
    }

    /** 根据标题文字按比例分配第一列和第二列宽度。 */
    private void computeColumnWidths() {
        // The probe is the three category header titles joined, measured with the current printer,
        // so this may run only after toPrintStrings has set printer.
        String probeTitle = getResourceString(GiftStringRes.category_name)
                + getResourceString(GiftStringRes.qty)
                + getResourceString(GiftStringRes.money);
        int probeWidth = StringUtil.printWidth(probeTitle, printer);
        // The space left after the probe is split 70/30 with integer division, and the first
        // column also gets the width of the quantity and money titles. Example: maxLineLen 48,
        // probe width 12 and quantity plus money width 8 give (48-12)*7/10 = 25, plus 8 = 33 for
        // the first column and 15 for the second.
        firstColumnWidth = (maxLineLen - probeWidth) * 7 / 10
                + StringUtil.printWidth(
                getResourceString(GiftStringRes.qty) + getResourceString(GiftStringRes.money),
                printer
        );
        secondColumnWidth = maxLineLen - firstColumnWidth;
    }

    /**
     * 将收银汇总数据转换为打印字符串列表。
     *
     * @param printerCommander 打印机命令生成器
     * @return 打印指令字符串列表
     */
    @Override
    public List<String> toPrintStrings(EscPrinter printerCommander) {
        // These inherited fields must be set before any helper below or computeColumnWidths runs,
        // since both read them.
        printer = printerCommander;
        printUtil = new PrintStatusTracker(printerCommander);
        List<String> lines = new ArrayList<>();

        // 1. 报表标题
        lines.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.summaries_report)));

        // 2. 基本信息区（门店、起止时间、总金额、收据数量、毛利）
        lines.add(getResourceString(GiftStringRes.store_name_str, AppState.loginUser.getCompany()) + printerCommander.lineEnd);
        // substring(0, 16) keeps the first 16 characters and throws
        // StringIndexOutOfBoundsException if the string is shorter; the end date on the next line
        // has the same rule.
        lines.add(getResourceString(GiftStringRes.start_time_str, summary.getStartDate().substring(0, 16)) + printerCommander.lineEnd);
        lines.add(getResourceString(GiftStringRes.end_time_str, summary.getEndDate().substring(0, 16)) + printerCommander.lineEnd);
        lines.add(printUtil.getSeparatorLine());

        lines.add(getResourceString(GiftStringRes.summaries_amount) + ":" + NumberUtil.format(summary.getTotalAmount()) + printerCommander.lineEnd);
        lines.add(getResourceString(GiftStringRes.summaries_receipt_cnt) + ":" + NumberUtil.format(summary.getTotalQuantity()) + printerCommander.lineEnd);

        // 毛利：仅在有权限时显示真实值，否则显示**
        if (cashier != null
                && cashier.hasAuth(1376879633495704861L)) {
            lines.add(getResourceString(GiftStringRes.summaries_profit) + ":" + NumberUtil.format(summary.getTotalProfit()) + printerCommander.lineEnd);
        } else {
            // Also reached when no cashier was captured at construction, so a null cashier never
            // fails here.
            lines.add(getResourceString(GiftStringRes.summaries_profit) + ":**" + printerCommander.lineEnd);
        }
        lines.add(getResourceString(GiftStringRes.summaries_pass_product) + ":" + NumberUtil.format(summary.getTotalAmountPassProduct()) + printerCommander.lineEnd);

        // 3. 预约预付款统计区
        BigDecimal prepayIncome = BigDecimal.ZERO;
        // Both sums start at zero, so an empty list prints 0; each sum adds getTotalPrepayAount of
        // every item in its list.
        BigDecimal prepayIncomeRefund = BigDecimal.ZERO;
        List<AppointmentPrepayIncomeSummary> incomeList = summary.getAppointmentPrepayIncomeSummaryList();
        List<AppointmentPrepayIncomeSummary> refundList = summary.getAppointmentPrepayRefundSummaryList();
        if (ListUtil.isNotEmpty(incomeList)) {
            for (AppointmentPrepayIncomeSummary item : incomeList) {
                prepayIncome = prepayIncome.add(item.getTotalPrepayAount());
            }
        }
        if (ListUtil.isNotEmpty(refundList)) {
            for (AppointmentPrepayIncomeSummary item : refundList) {
                prepayIncomeRefund = prepayIncomeRefund.add(item.getTotalPrepayAount());
            }
        }

        lines.add(getResourceString(GiftStringRes.prepay_amount_pay) + ":" + NumberUtil.format(prepayIncome) + printerCommander.lineEnd);
        // The second line prints the payment sum minus the refund sum. Example: 100 paid with 30 in
        // the refund list prints 70.
        lines.add(getResourceString(GiftStringRes.prepay_amount_income) + ":" + NumberUtil.format(prepayIncome.subtract(prepayIncomeRefund)) + printerCommander.lineEnd);
        lines.add(printUtil.getSeparatorLine());

        // 4. 会员钱包统计（充值金额及支付方式明细 + 赠送金额）
        StringBuilder chargeBuilder = new StringBuilder(256);
        // Produces one long text of the form recharge
        // label:total(method:amount,method:amount),gift label amount, which is wrapped to the
        // paper width further down. Example: 500 recharged as 300 and 200 by two methods prints
        // 500 followed by (first:300,second:200).
        chargeBuilder.append(getResourceString(GiftStringRes.summaries_customer_recharge)).append(":");
        chargeBuilder.append(NumberUtil.format(summary.getTotalRechargeMoney()));

        List<CashierSummaryDetail.RechargeAmount> rechargeBreakdown = summary.getRechargeAmountList();
        if (ListUtil.isNotEmpty(rechargeBreakdown)) {
            chargeBuilder.append("(");
            for (CashierSummaryDetail.RechargeAmount item : rechargeBreakdown) {
                // Each entry is matched against AppState.payMethods by code with equals. The first
                // match appends its name and amount, and an entry whose code matches nothing is
                // left out of the breakdown.
                Integer payCode = item.getPayMethodCode();
                for (SdkCustomerPayMethod payMethod : AppState.payMethods) {
                    if (payMethod.getCode().equals(payCode)) {
                        String payName = payMethod.getDisplayName();
                        chargeBuilder.append(payName).append(":");
                        chargeBuilder.append(NumberUtil.formatAmount(item.getTotalAmount()));
                        chargeBuilder.append(",");
                        break;
                    }
                }
            }
            // 去掉末尾多余的逗号，再加右括号
            if (chargeBuilder.charAt(chargeBuilder.length() - 1) == ',') {
                chargeBuilder.deleteCharAt(chargeBuilder.length() - 1);
            }
            // If no entry matched, the builder ends in the opening bracket, which the comma check
            // above leaves alone, so an empty pair of brackets prints.
            chargeBuilder.append(")");
        }
        // The gift money part is appended whether or not a breakdown was printed.
        chargeBuilder.append(",");
        chargeBuilder.append(getResourceString(GiftStringRes.gift_money_str));
        chargeBuilder.append(NumberUtil.formatAmount(summary.getTotalGiftMoney()));

        Logger.i("chl", "chargeStrings == ", chargeBuilder);

        // 长文本自动换行打印
        List<String> wrappedLines = printUtil.splitLines(chargeBuilder.toString(), maxLineLen);
        for (String line : wrappedLines) {
            lines.add(line + printerCommander.lineEnd);
        }
        lines.add(printUtil.getSeparatorLine());
        chargeBuilder.setLength(0);

        // 5. 按支付方式汇总销售统计
        lines.addAll(printUtil.formatTwoColumns(
                getResourceString(GiftStringRes.summaries_sales_payments),
                CurrencyConfig.symbol + NumberUtil.formatAmount(summary.getTotalAmount())
        ));

        // These rows use the width fields, which hold 20 and 12 unless an earlier call on this
        // object already ran computeColumnWidths.
        if (ListUtil.isNotEmpty(summary.getPaymethodSummary())) {
            for (CashierSummaryDetail.DailyPaymethodSummary pmSummary : summary.getPaymethodSummary()) {
                // The method name comes from AppState by code, and the order count gets the orders
                // unit suffix.
                String methodName = AppState.getPayMethodName(pmSummary.getPayMethodCode());
                String qty = pmSummary.getSellQuantity() + getResourceString(GiftStringRes.unit_orders);
                String amt = CurrencyConfig.symbol + NumberUtil.formatAmount(pmSummary.getSellAmount());
                lines.add(printUtil.threeColumnLine(methodName, qty, amt, firstColumnWidth, secondColumnWidth));
            }
        }

        // 客户钱包使用统计（本金 + 赠金）
        if (summary.getCustomerMoneyUsedStatistic() != null
                && summary.getCustomerMoneyUsedStatistic().getTotalUsedPrincipalMoney() != null
                && summary.getCustomerMoneyUsedStatistic().getTotalUsedGiftMoney() != null) {
            // Both wallet rows print only when the statistic and both of its amounts are non-null.
            // The amounts are concatenated as they are, without the NumberUtil formatting used
            // elsewhere, and the middle column stays blank.
            lines.add(printUtil.threeColumnLine(
                    getResourceString(GiftStringRes.user_money),
                    "",
                    CurrencyConfig.symbol + summary.getCustomerMoneyUsedStatistic().getTotalUsedPrincipalMoney(),
                    firstColumnWidth, secondColumnWidth
            ));
            lines.add(printUtil.threeColumnLine(
                    getResourceString(GiftStringRes.user_gift_money),
                    "",
                    CurrencyConfig.symbol + summary.getCustomerMoneyUsedStatistic().getTotalUsedGiftMoney(),
                    firstColumnWidth, secondColumnWidth
            ));
        }
        lines.add(printUtil.getSeparatorLine());

        // 6. 促销活动统计（店内/店外单数、消费金额、店内人数、客单价）
        chargeBuilder.setLength(0);
        // Each figure joins the text only when its count is positive or its amount is non-zero,
        // and each is followed by a comma. Example: 3 in-store tickets, no out-store tickets and
        // an in-store spend of 90 give the in-store count 3 and amount 90, with the final comma
        // then dropped.
        if (summary.getInStoreTicketCount() > 0) {
            chargeBuilder.append(getResourceString(GiftStringRes.summaries_receipt_cnt_in_store)
                    + ":" + summary.getInStoreTicketCount());
            chargeBuilder.append(",");
        }
        if (summary.getOutStoreTicketCount() > 0) {
            chargeBuilder.append(getResourceString(GiftStringRes.summaries_receipt_cnt_out_store)
                    + ":" + summary.getOutStoreTicketCount());
            chargeBuilder.append(",");
        }
        if (!NumberUtil.isZero(summary.getInStoreSpendTotalAmount())) {
            chargeBuilder.append(getResourceString(GiftStringRes.summaries_amount_in_store)
                    + ":" + NumberUtil.formatAmount(summary.getInStoreSpendTotalAmount()));
            chargeBuilder.append(",");
        }
        if (summary.getInStorePeopleCount() > 0) {
            chargeBuilder.append(getResourceString(GiftStringRes.summaries_people_in_store)
                    + ":" + summary.getInStorePeopleCount());
            chargeBuilder.append(",");
        }
        if (!NumberUtil.isZero(summary.getInStoreAverageSpend())) {
            chargeBuilder.append(getResourceString(GiftStringRes.summaries_avg_in_store)
                    + ":" + NumberUtil.formatAmount(summary.getInStoreAverageSpend()));
            chargeBuilder.append(",");
        }
        if (!NumberUtil.isZero(summary.getSpendOutStoreTotalAmount())) {
            chargeBuilder.append(getResourceString(GiftStringRes.summaries_amount_out_store)
                    + ":" + NumberUtil.formatAmount(summary.getSpendOutStoreTotalAmount()));
            chargeBuilder.append(",");
        }
        // 去掉末尾多余逗号
        if (chargeBuilder.length() > 0) {
            // The length guard keeps deleteCharAt from failing when every figure was skipped; in
            // that case only the promotion title prints.
            chargeBuilder.deleteCharAt(chargeBuilder.length() - 1);
        }

        Logger.i("chl", "promotionStrings == ", chargeBuilder);

        // 长文本自动换行打印
        String promotionTitle = getResourceString(GiftStringRes.summaries_promotions) + ":";
        // The title is joined before wrapping so it shares the first wrapped line with the
        // figures.
        List<String> promotionLines = printUtil.splitLines(promotionTitle + chargeBuilder.toString(), maxLineLen);
        for (String line : promotionLines) {
            lines.add(line + printerCommander.lineEnd);
        }

        // 7. 按折扣类型统计
        List<CashierSummaryDetail.DiscountSummary> discountList = summary.getDiscountSummaryList();
        // The separator, the heading and the rows of this section appear only for a non-empty
        // discount list.
        if (ListUtil.isNotEmpty(discountList)) {
            lines.add(printUtil.getSeparatorLine());
            chargeBuilder.setLength(0);
            lines.add(getResourceString(GiftStringRes.sales_promotion_str) + ":" + printerCommander.lineEnd);
            for (CashierSummaryDetail.DiscountSummary item : discountList) {
                // 将 discountType 数值转换为枚举名称，再查找对应的显示文字
                String discountTypeName = "";
                // The stored number is compared with enum ordinals, so it depends on the constant
                // order of DiscountType; a number with no matching ordinal leaves the name empty.
                for (DiscountType dt : DiscountType.values()) {
                    if (dt.ordinal() == item.getDiscountType()) {
                        discountTypeName = dt.name();
                        break;
                    }
                }
                // A type whose name has no entry in promotionNameResMap prints no line at all.
                Integer discountNameRes = CurrencyConfig.promotionNameResMap.get(discountTypeName);
                if (discountNameRes != null) {
                    String ruleName = "";
                    // A rule uid of 0 skips the database lookup. Otherwise the first rule returned
                    // for that uid, if any, supplies a bracketed name. Example: uid 12 with a rule
                    // named Spring gives [Spring].
                    if (item.getDiscountRuleUid() != 0) {
                        List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().queryPromotionRules(
                                "uid=?", new String[]{"" + item.getDiscountRuleUid()}
                        );
                        if (rules.size() > 0) {
                            ruleName = "[" + rules.get(0).getName() + "]";
                        }
                    }
                    // Each line reads *type name:[rule name] followed by the summary text, which
                    // receives the ticket count and the formatted discount total.
                    lines.add("*" + ManagerApp.getInstance().getString(discountNameRes) + ":"
                            + ruleName
                            + getResourceString(
                            GiftStringRes.discount_summary_sum,
                            item.getTicketQuantity(),
                            NumberUtil.formatAmount(item.getTotalDiscountAmount())
                    ) + printerCommander.lineEnd);
                }
            }
        }
        // Printed whether or not the discount section ran, closing the promotion area.
        lines.add(printUtil.getSeparatorLine());
        chargeBuilder.setLength(0);

        // 8. 赠包销售统计（按支付方式汇总赠包销售额）
        BigDecimal giftPackageAmount = BigDecimal.ZERO;
        // Rows are collected first so that the summed total can print in the header above them.
        ArrayList<String> giftPackageMethodLines = new ArrayList<>();
        if (ListUtil.isNotEmpty(summary.getGiftPackageSummaryPayments())) {
            for (CashierSummaryDetail.PaymentStatistic gp : summary.getGiftPackageSummaryPayments()) {
                String methodName = AppState.getPayMethodName(gp.getPayMethodCode());
                String count = gp.getSellTimesCount() + getResourceString(GiftStringRes.unit_orders);
                String amt = CurrencyConfig.symbol + NumberUtil.formatAmount(gp.getSellAmount());
                giftPackageMethodLines.add(printUtil.threeColumnLine(methodName, count, amt, firstColumnWidth, secondColumnWidth));
                // Example: two methods that sold 40 and 60 give a header total of 100.
                giftPackageAmount = giftPackageAmount.add(gp.getSellAmount());
            }
        }
        // The header prints even for an empty list, showing a total of 0.
        lines.addAll(printUtil.formatTwoColumns(
                getResourceString(GiftStringRes.summaries_gift_sales_payments),
                CurrencyConfig.symbol + NumberUtil.formatAmount(giftPackageAmount)
        ));

        if (ListUtil.isNotEmpty(giftPackageMethodLines)) {
            for (String line : giftPackageMethodLines) {
                lines.add(line);
            }
        }
        lines.add(printUtil.getSeparatorLine());
        chargeBuilder.setLength(0);

        // 9. 分类销售统计
        if (ListUtil.isNotEmpty(categorySales)) {
            // The header figure is the number of category entries, not the sum of their
            // quantities.
            lines.addAll(printUtil.formatTwoColumns(
                    getResourceString(GiftStringRes.summaries_category_sale_summary),
                    categorySales.size() + ""
            ));
            // 根据标题宽度自适应分列
            computeColumnWidths();
            // The widths were just replaced for this header and its rows. They stay replaced on
            // this object, so a later call also uses them for the payment and gift package rows.
            lines.add(printUtil.threeColumnLine(
                    getResourceString(GiftStringRes.category_name),
                    getResourceString(GiftStringRes.qty),
                    getResourceString(GiftStringRes.money),
                    firstColumnWidth, secondColumnWidth
            ));

            for (CategorySaleSummary catSale : categorySales) {
                // getSdkCategory must be non-null for each entry; its name passes through
                // filterText before printing.
                String catName = StringUtil.filterText(catSale.getSdkCategory().getName());
                // The quantity is formatted first and then placed into the buy count string
                // resource.
                String quantityStr = ManagerApp.getInstance().getString(
                        GiftStringRes.buy_count_cnt,
                        NumberUtil.formatAmount(catSale.getQuantity())
                );
                String amountStr = CurrencyConfig.symbol + NumberUtil.formatAmount(catSale.getTotalAmount());
                lines.add(printUtil.threeColumnLine(catName, quantityStr, amountStr, firstColumnWidth, secondColumnWidth));
            }
        }

        return lines;
    }
}
