/*
 * Builds the text lines of a shift handover slip from one CashierData snapshot, for printing on an
 * EscPrinter. toPrintStrings is the entry point. It binds the printer and a fresh
 * PrintStatusTracker to the inherited printer and printUtil fields. It then joins the store
 * header, the cashier block and the handover body from buildReceiptLines, the promotion table and
 * the coupon table. Every builder formats through printUtil, so toPrintStrings must set it before
 * any builder runs. The flags historyHandover, afterCrash and showRealCash pick the title and an
 * optional real-cash line.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.dao.CouponDao;
import app.dao.TicketUsedCouponDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import app.printer.config.PrintQueue;
import res.GiftStringRes;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import settings.CheckoutUtil;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 交班小票打印内容
 */
public class HandoverPrintStrings extends PrintJob {
    /**
     * Snapshot that every builder reads; buildReceiptLines takes its own argument, but
     * toPrintStrings passes this same field to it.
     */
    protected CashierData cashierData;
    /** The cash drawer opens as the slip prints. */
    protected boolean needOpenDrawer;
    /**
     * When true, buildCashierInfo prints the history-handover title, and this takes priority over
     * afterCrash.
     */
    protected boolean historyHandover;
    /**
     * When true and historyHandover is false, the slip uses the after-crash title; set through
     * setAfterCrash, which also rewrites needOpenDrawer.
     */
    protected boolean afterCrash;
    /**
     * When true, buildCashierInfo adds a line with the cashier's real cash amount after the start
     * and end times.
     */
    protected boolean showRealCash;
    /**
     * 左侧列字符宽度，随maxLineLen调整。
     */
    private int leftColumnWidth = 14;
    /**
     * 右侧列字符宽度，随maxLineLen调整。
     */
    private int rightColumnWidth = 6;
    /**
     * 优惠券信息中间列宽度
     */
    private int midColumnWidth = 20;
    /**
     * 优惠券信息最后列宽度
     */
    private int lastColumnWidth = 12;

    /**
     * needOpenDrawer starts as the negation of the login cashier's hasAuth result for one fixed
     * permission id. A cashier holding that permission gets no drawer opening, unless
     * setAfterCrash(false) later overrides it.
     */
    public HandoverPrintStrings(CashierData cashierData) {
        this.cashierData = cashierData;
        this.needOpenDrawer = !cashierData.getLoginCashier().hasAuth(1382324675028873891L);
    }

    //购买通票的数量与金额文字
    private String getPassProductText() {
        // Formats the pass-product totals into the localized handover_pass_product string, with
        // quantity as the first format argument and amount as the second. Returns null when there
        // is no pass-product data, and buildHandoverBody then uses the plain label because
        // TextUtils.isEmpty treats null as empty.
        PromotionPassProductData passProductData = cashierData.getPromotionPassProductData();
        if (passProductData != null) {
            String amount = NumberUtil.formatDecimal(passProductData.totalAmount);
            String qty = NumberUtil.formatDecimal(passProductData.totalQty);
            return ManagerApp.getInstance().getString(GiftStringRes.handover_pass_product, qty, amount);
        }
        return null;
    }

    /**
     * 计算优惠券表格的列宽
     */
    private void computeColumnWidths() {
        // Widths here are print widths measured by StringUtil.printWidth for the current printer,
        // not character counts, so wide characters in the localized headers take more room.
        String title = getResourceString(GiftStringRes.coupon_name)
                + getResourceString(GiftStringRes.qty)
                + getResourceString(GiftStringRes.discount_money);

        // Gives 70 percent of the space left after the three headers to the gap before the qty
        // column. For example, with maxLineLen 48, a title width of 16 and a qty+discount width of
        // 12: left = 32*7/10 = 22 (integer division drops the .4), mid = 22+12 = 34 and last =
        // 48-34 = 14. A title wider than the line makes left negative, e.g. (32-40)*7/10 = -5.
        int left = (maxLineLen - StringUtil.printWidth(title, printer)) * 7 / 10;
        midColumnWidth = left + StringUtil.printWidth(getResourceString(GiftStringRes.qty) + getResourceString(GiftStringRes.discount_money), printer);
        lastColumnWidth = maxLineLen - midColumnWidth;
    }

    /**
     * Matches the Chinese or the English country name anywhere in the address. A null address
     * returns false instead of throwing. buildHandoverBody uses the result to choose the total_tax
     * label.
     */
    public static boolean isMalaysia(String address) {
        return address != null && (address.contains("马来西亚") || address.contains("Malaysia"));
    }

    /**
     * Produces the handover body in order: counts and sale totals, the cash box sum, the
     * actual-income breakdown, cash and recharge rows, per-payment-method rows, tax and service,
     * then detail blocks for prepay, prepaid card, gift package, upgrade and surcharge. Separator
     * lines divide the sections, and most optional sections appear only when their data is nonzero
     * or non-empty.
     */
    private ArrayList<String> buildHandoverBody(CashierData cashierData) {
        ArrayList<String> result = new ArrayList<>();
        List<CashierTicketPayment> cashierTicketPayments = cashierData.getCashierTicketPayments();
        BigDecimal cashBigDeciaml = BigDecimal.ZERO;
        BigDecimal totalProductActual = cashierData.getActualAmount();
        //商品收款中现金
        if (ListUtil.isNotEmpty(cashierTicketPayments)) {
            // Only the first product payment with method code 1 is taken, and the loop breaks
            // there. Its amount feeds both the cash box sum and the cash_sale row, and it stays
            // zero when no such payment exists.
            for (CashierTicketPayment payment : cashierTicketPayments) {
                if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                    cashBigDeciaml = payment.getAmount();
                    break;
                }
            }
        }

        result.add(printUtil.getSeparatorLine());
        // The parentheses make the two counts add as numbers before string concatenation, so 3 and
        // 2 print "5" rather than "32".
        String oddNumTxt = "" + (cashierData.getOddNum() + cashierData.getNetOddNum());
        String oddNumName = getResourceString(GiftStringRes.all_odd);
        result.addAll(printUtil.formatTwoColumns(oddNumName, oddNumTxt));

        String saleAmount = NumberUtil.formatDecimal(cashierData.getSaleAmount());
        BigDecimal returnAmount = cashierData.getBackAmount();
        // Any nonzero return amount, whether positive or negative, appends the
        // not_contain_return_amount note to the printed sale amount. The return amount itself
        // prints on its own row just below.
        if (returnAmount.compareTo(BigDecimal.ZERO) != 0) {
            saleAmount = saleAmount + getResourceString(GiftStringRes.not_contain_return_amount);
        }
        //是否有通票汇总
        String passProductText = getPassProductText();
        // With pass-product data, the quantity and amount text is appended to the all_amount
        // label, and the value column still shows the sale amount.
        if (!TextUtils.isEmpty(passProductText)) {
            String handoverName = getResourceString(GiftStringRes.all_amount) + passProductText;
            result.addAll(printUtil.formatTwoColumns(handoverName, saleAmount));
        } else {
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.all_amount), saleAmount));
        }
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.return_money), NumberUtil.formatDecimal(returnAmount)));
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.del_receipt_cnt), "" + cashierData.getDelOddNum()));
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.del_receipt_amount), NumberUtil.formatDecimal(cashierData.getDelSaleAmount())));
        // Index 0 prints as the count and index 1 as the amount of hung receipts not yet paid;
        // both values go through formatDecimal.
        BigDecimal[] aBigDecimals = CheckoutUtil.getHangReceiptSummary();
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.hang_receipt_not_paid_count), NumberUtil.formatDecimal(aBigDecimals[0])));
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.hang_receipt_not_paid_amount), NumberUtil.formatDecimal(aBigDecimals[1])));

        //现金
        BigDecimal payMethod1 = cashBigDeciaml.add(BigDecimal.ZERO);
        // As with the product cash, only the first recharge payment with code 1 counts toward the
        // cash box.
        BigDecimal customerRechargeRealAmount = BigDecimal.ZERO;
        List<CashierTicketPayment> customerRechargePayments = cashierData.getRechargePayments();
        for (CashierTicketPayment customerRechargePayment : customerRechargePayments) {
            if (customerRechargePayment.getSdkCustomerPayMethod().getCode() == 1) {
                customerRechargeRealAmount = customerRechargePayment.getAmount();
                break;
            }
        }

        List<CashierTicketPayment> prepayPayments = cashierData.getPrepayPayments();
        //预存款中的现金
        BigDecimal prepayRealAmount = BigDecimal.ZERO;
        // This loop has no break, so it adds every prepay payment with code 1, not just the first.
        for (CashierTicketPayment prepayPayment : prepayPayments) {
            if (prepayPayment.getSdkCustomerPayMethod().getCode() == 1) {
                prepayRealAmount = prepayRealAmount.add(prepayPayment.getAmount());
            }
        }

        List<CashierTicketPayment> prepaidCardPayments = cashierData.getPrepaidCardPayments();
        //开储值卡现金
        BigDecimal openPrepaidCardRealAmount = BigDecimal.ZERO;
        // Takes the first prepaid-card payment with code 1 for the cash box sum.
        if (ListUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment payment : prepaidCardPayments) {
                if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                    openPrepaidCardRealAmount = payment.getAmount();
                    break;
                }
            }
        }

        List<CashierTicketPayment> buyGiftPackagePayments = cashierData.getBuyGiftPackagePayments();
        //礼包充值
        BigDecimal rechargePackageRealAmount = BigDecimal.ZERO;
        // Takes the first gift-package payment with code 1 for the cash box sum.
        for (CashierTicketPayment buyGiftPackagePayment : buyGiftPackagePayments) {
            if (buyGiftPackagePayment.getSdkCustomerPayMethod().getCode() == 1) {
                rechargePackageRealAmount = buyGiftPackagePayment.getAmount();
                break;
            }
        }

        List<CashierTicketPayment> customerUpgradePayments = cashierData.getCustomerUpgradePayments();
        BigDecimal customerUpgradeRealAmount = BigDecimal.ZERO;
        BigDecimal customerUpgradeAmount = BigDecimal.ZERO;
        // There is no break here. customerUpgradeAmount sums every upgrade payment of any method,
        // while customerUpgradeRealAmount ends up holding the amount of the last code-1 payment
        // met.
        for (CashierTicketPayment customerUpgradePayment : customerUpgradePayments) {
            if (customerUpgradePayment.getSdkCustomerPayMethod().getCode() == 1) {
                customerUpgradeRealAmount = customerUpgradePayment.getAmount();
            }
            customerUpgradeAmount = customerUpgradeAmount.add(customerUpgradePayment.getAmount());
        }

        // Adds the ten amounts into the cash box figure. For example, product cash 100, recharge
        // 40, pass-product cash 20, revolving 5, customer return -10, prepay 25 and zero for the
        // rest gives 180.
        BigDecimal cashboxMoney = payMethod1
                .add(customerRechargeRealAmount)
                .add(cashierData.getBuyPassProductCashAmount())
                .add(cashierData.getRevolvingAmount())
                .add(cashierData.getCustomerReturnAmount())
                .add(prepayRealAmount)
                .add(openPrepaidCardRealAmount)
                .add(rechargePackageRealAmount)
                .add(customerUpgradeRealAmount)
                .add(cashierData.getIncomeExpenseAmount())

                ;

        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.cashbox_money), NumberUtil.formatDecimal(cashboxMoney)));

        result.add(printUtil.getSeparatorLine());
        //购买通票
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();

        // Sums every pass-product payment regardless of method; this total becomes the
        // pass-product actual income.
        BigDecimal recoveryAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment payment : buyPassProductPayments) {
                recoveryAmount = recoveryAmount.add(payment.getAmount());
            }
        }

        BigDecimal customerPayRecharge = cashierData.getChargeAmount();


        //其他实收
        BigDecimal otherAmount = BigDecimal.ZERO;
        // otherAmount totals the gift-package, prepaid-card and prepay payments across all
        // methods, not only code 1.
        if (ListUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (CashierTicketPayment payment : buyGiftPackagePayments) {
                otherAmount = otherAmount.add(payment.getAmount());
            }
        }

        if (ListUtil.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment payment : prepaidCardPayments) {
                otherAmount = otherAmount.add(payment.getAmount());
            }
        }

        if (ListUtil.isNotEmpty(prepayPayments)) {
            for (CashierTicketPayment payment : prepayPayments) {
                otherAmount = otherAmount.add(payment.getAmount());
            }
        }

        // For example, product 100, pass product 20, recharge 50, upgrade 10 and other 15 give a
        // total actual of 195.
        BigDecimal totalActual = BigDecimal.ZERO
                .add(totalProductActual)
                .add(recoveryAmount)
                .add(customerPayRecharge)
                .add(customerUpgradeAmount)
                .add(otherAmount);

        //实收合计
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.business_actual_total), NumberUtil.formatAmount(totalActual)));
        //商品实收
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.business_actual_product), NumberUtil.formatAmount(totalProductActual)));
        //通票实收
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.business_actual_pass_product), NumberUtil.formatAmount(recoveryAmount)));
        //顾客充值
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.business_actual_customer_recharge), NumberUtil.formatAmount(customerPayRecharge)));
        //顾客升级
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.customer_pay_upgrade), NumberUtil.formatAmount(customerUpgradeAmount)));
        //其他
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.business_actual_other), NumberUtil.formatAmount(otherAmount)));

        result.add(printUtil.getSeparatorLine());
        //收银中的现金
        if (!AppConfig.appType.equals("ibox")) {
            // The cash_sale row shows only the product code-1 amount, and it is left out when
            // AppConfig.appType is "ibox".
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.cash_sale), NumberUtil.formatDecimal(cashBigDeciaml)));
        }
        //koolpos需要打印的第三方支付
        if (AppConfig.appType.equals("koolpos")) {
            // Only the koolpos app type prints the third-party payment amount as its own row.
            result.addAll(printUtil.formatTwoColumns(
                    getResourceString(GiftStringRes.pay_type_koolpos),
                    NumberUtil.formatDecimal(cashierData.getThirdPartyPaymentAmount())));
        }

        //顾客充值 项目打印
        result.add(getResourceString(GiftStringRes.customer_recharge) + printer.lineEnd);
        // Reloads the recharge list and prints each payment, whatever its method, indented by four
        // spaces under the customer_recharge heading. The heading prints even when there are no
        // rows.
        customerRechargePayments = cashierData.getRechargePayments();
        for (CashierTicketPayment customerRechargePayment : customerRechargePayments) {
            SdkCustomerPayMethod customerPayMethod = customerRechargePayment.getSdkCustomerPayMethod();
            String name = "    " + customerPayMethod.getDisplayName();
            BigDecimal realAmount = customerRechargePayment.getAmount();
            result.addAll(printUtil.formatTwoColumns(name, NumberUtil.formatDecimal(realAmount)));
        }

        // A negative customer return amount gets its own reverse-recharge row. Zero or positive
        // values print nothing here, but they still count in the cash box sum above.
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.customer_reverse_recharge), NumberUtil.formatDecimal(cashierData.getCustomerReturnAmount())));
        }

        //储值赠金
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.gift_money), NumberUtil.formatDecimal(cashierData.getGiftAmount())));
        //回收金
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.resolve_money), NumberUtil.formatDecimal(cashierData.getRevolvingAmount())));
        //购买通票收银明细
        StringBuilder detailBuilder = new StringBuilder(256);
        // Joins all pass-product payments as name:amount pairs separated by commas, such as
        // "A:10,B:5" once the trailing comma is dropped. With no payments, the row still prints
        // with an empty value.
        for (CashierTicketPayment payment : buyPassProductPayments) {
            detailBuilder
                    .append(payment.getSdkCustomerPayMethod().getDisplayName())
                    .append(':')
                    .append(NumberUtil.formatDecimal(payment.getAmount()))
                    .append(',');
        }
        if (detailBuilder.length() > 0) {
            detailBuilder.deleteCharAt(detailBuilder.length() - 1);
        }
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.buy_pass_product), detailBuilder.toString()));
        //现金收支
        result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.cash_income_expense), NumberUtil.formatDecimal(cashierData.getIncomeExpenseAmount())));

        // The online-order income row prints only for a positive amount.
        if (cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            //网上接单收入
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.web_order_earning), NumberUtil.formatDecimal(cashierData.getOnlinePayAmount())));
        }

        // The takeout-platform row likewise prints only for a positive amount.
        if (cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) > 0) {
            //外卖平台接单金额 项目打印
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.takeout_order_earning), NumberUtil.formatDecimal(cashierData.getTakeOutOrderAmount())));
        }

        // 支付方式明细，项目打印
        ArrayList<String> thirdPartyCashInfoStrings = new ArrayList<>();
        // For the landiERP app type, duplicates are dropped through List.contains, so equality
        // follows CashierTicketPayment.equals and the first occurrence keeps its place. The
        // reduced list also replaces the one that the nested secondary scan below walks.
        boolean isLandiERP = "landiERP".equals(AppConfig.appType);
        if (isLandiERP) {
            List<CashierTicketPayment> newCashierTicketPayments = new ArrayList<>();
            for (CashierTicketPayment payment : cashierTicketPayments) {
                if (!newCashierTicketPayments.contains(payment)) {
                    newCashierTicketPayments.add(payment);
                }
            }
            cashierTicketPayments = newCashierTicketPayments;
        }
        List<Integer> couponPayTypes = CouponDao.getInstance().getCouponPayCodes();
        for (CashierTicketPayment cashierTicketPayment : cashierTicketPayments) {
            // Zero-amount payments produce no row in any branch below. They also do not trigger
            // the secondary scan.
            if (cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            SdkCustomerPayMethod payMethod = cashierTicketPayment.getSdkCustomerPayMethod();
            int code = payMethod.getCode();
            int enable = payMethod.getEnable();

            // && binds tighter than ||, so a row prints when enable is not 0, 3 or 5, or the code
            // is one of the coupon pay codes, or the app is landiERP and the amount is positive. A
            // count above zero is prefixed, so a count of 3 puts "(3) " before the amount.
            if (enable != 0 && enable != 3 && enable != 5
                    || couponPayTypes.contains(code)
                    || isLandiERP && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                String storedTxt = "";
                int countInt = cashierTicketPayment.getCount();
                if (countInt > 0) {
                    storedTxt = "(" + countInt + ") ";
                }
                thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName(), storedTxt + NumberUtil.formatDecimal(cashierTicketPayment.getAmount())));
            }
            else if (code == -1014
                    || code == 40
                    || code == 41
                    || code == -193
                    || code == 39
                    || code == -30000
                    || code == -1666
                    || code == -1700
                    || code == 68
            ) {
                // The listed codes that failed the test above still print their name and amount,
                // but without a count prefix.
                if (!(cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0)) {
                    thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(payMethod.getDisplayName(), NumberUtil.formatDecimal(cashierTicketPayment.getAmount())));
                }
            }


            // For each outer payment with one of these codes, the whole list is scanned again.
            // Every payment whose method passes a scan predicate prints as an indented secondary
            // row with its own count prefix. The OCBC predicates count only when the outer code is
            // -10005 or -10006, respectively. These rows are added whether or not the outer
            // payment printed a row of its own.
            if (code == -10007
                    || code == -10001
                    || code == -10002
                    || code == -10003
                    || code == -10005
                    || code == -10006
                    || code == -30002
            ) {
                for (CashierTicketPayment ticketPayment : cashierTicketPayments) {
                    //是否打印二级支付方式
                    SdkCustomerPayMethod secondaryPayMethod = ticketPayment.getSdkCustomerPayMethod();
                    String secondaryText = "    " + ticketPayment.getSdkCustomerPayMethod().getDisplayName();

                    if (secondaryPayMethod.isAllinPayScan()//通联
                            || secondaryPayMethod.isUmpPayScan()//联动
                            || secondaryPayMethod.isSxfPayScan() //随行付
                            || secondaryPayMethod.isLklPayScan() //拉卡拉
                            || secondaryPayMethod.isOCBCSale() && code == -10005
                            || secondaryPayMethod.isOCBCScan() && code == -10006
                            || secondaryPayMethod.isHuiFuPayScan() //汇付天下
                            || secondaryPayMethod.isFuiouScan()//富友
                    ) {
                        String secondaryStoredTxt = "";
                        int payTicketCount = ticketPayment.getCount();
                        if (payTicketCount > 0) {
                            secondaryStoredTxt = "(" + payTicketCount + ") ";
                        }
                        thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(secondaryText, secondaryStoredTxt + NumberUtil.formatDecimal(ticketPayment.getAmount())));
                    }
                }
            }
        }
        // The separator and the method rows appear only when at least one row was collected.
        if (!thirdPartyCashInfoStrings.isEmpty()) {
            result.add(printUtil.getSeparatorLine());
            result.addAll(thirdPartyCashInfoStrings);
        }
        //税金 服务费
        BigDecimal taxAmount = cashierData.getTaxAmount();
        BigDecimal serviceAmount = cashierData.getServiceAmount();
        // This block prints when tax or service is non-null and nonzero. Null counts as zero when
        // deriving the net amount, so a sale of 100 with tax 6 and service 10 gives a net of 84.
        if ((taxAmount != null && taxAmount.compareTo(BigDecimal.ZERO) != 0) || (serviceAmount != null && serviceAmount.compareTo(BigDecimal.ZERO) != 0)) {
            result.add(printUtil.getSeparatorLine());
            BigDecimal netAmount = cashierData.getSaleAmount();
            if (taxAmount != null) {
                netAmount = netAmount.subtract(taxAmount);
            }
            if (serviceAmount != null) {
                netAmount = netAmount.subtract(serviceAmount);
            }
            //净销售额（扣除税和服务费）
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.handover_net_amount), NumberUtil.formatDecimal(netAmount)));
            //服务费
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.service_amount), NumberUtil.formatDecimal(serviceAmount)));
            //税
            SdkUser sdkUser = AppState.loginUser;
            // A logged-in user whose address passes isMalaysia gets the total_tax label. Any other
            // case, including no logged-in user, gets tax_amount.
            if (sdkUser != null && isMalaysia(sdkUser.getAddress())) {
                //总税
                result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.total_tax), NumberUtil.formatDecimal(taxAmount)));
            } else {
                //税
                result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.tax_amount), NumberUtil.formatDecimal(taxAmount)));
            }
        }
        //预存款详情
        if (!prepayPayments.isEmpty()) {
            // thirdPartyCashInfoStrings is cleared and reused as a buffer. The rows are collected
            // first because the heading needs the summed total from the whole loop, yet it must
            // print before them.
            result.add(printUtil.getSeparatorLine());
            thirdPartyCashInfoStrings.clear();
            BigDecimal prepayAmount = BigDecimal.ZERO;
            for (CashierTicketPayment prepayPayment : prepayPayments) {
                prepayAmount = prepayAmount.add(prepayPayment.getAmount());
                String storedTxt = "";
                int countInt = prepayPayment.getCount();
                if (countInt > 0) {
                    storedTxt = "(" + countInt + ") ";
                }
                thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(prepayPayment.getSdkCustomerPayMethod().getDisplayName(),
                        storedTxt + NumberUtil.formatDecimal(prepayPayment.getAmount())));
            }
            result.add(getResourceString(GiftStringRes.prepay_amount) + NumberUtil.formatDecimal(prepayAmount) + "\n");
            result.addAll(thirdPartyCashInfoStrings);
        }
        //储值卡详情
        if (!prepaidCardPayments.isEmpty()) {
            // Same pattern as the prepay block: the prepaid-card heading carries the summed total,
            // and the per-method rows follow it.
            result.add(printUtil.getSeparatorLine());
            thirdPartyCashInfoStrings.clear();
            BigDecimal openCardMoney = BigDecimal.ZERO;
            for (CashierTicketPayment prepaidCardPayment : prepaidCardPayments) {
                openCardMoney = openCardMoney.add(prepaidCardPayment.getAmount());
                String storedTxt = "";
                int countInt = prepaidCardPayment.getCount();
                if (countInt > 0) {
                    storedTxt = "(" + countInt + ") ";
                }
                thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(prepaidCardPayment.getSdkCustomerPayMethod()
                        .getDisplayName(), storedTxt + NumberUtil.formatDecimal(prepaidCardPayment.getAmount())));
            }
            result.add(getResourceString(GiftStringRes.pay_type_prepaidcard) + ":" + NumberUtil.formatDecimal(openCardMoney) + "\n");
            result.addAll(thirdPartyCashInfoStrings);
        }

        // 礼包充值 营业统计小票打印
        if (!buyGiftPackagePayments.isEmpty()) {
            // Gift-package block: it sums every payment for the heading, and each row shows the
            // method name with an optional count prefix.
            result.add(printUtil.getSeparatorLine());
            thirdPartyCashInfoStrings.clear();
            BigDecimal giftPackageAmount = BigDecimal.ZERO;
            for (CashierTicketPayment ticketPayment : buyGiftPackagePayments) {
                giftPackageAmount = giftPackageAmount.add(ticketPayment.getAmount());
                String giftPackageName = ticketPayment.getSdkCustomerPayMethod().getDisplayName();
                String eachCount = "";
                int countInt = ticketPayment.getCount();
                if (countInt > 0) {
                    eachCount = "(" + countInt + ") ";
                }
                thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(giftPackageName, eachCount + NumberUtil.formatDecimal(ticketPayment.getAmount())));
            }
            result.add(getResourceString(GiftStringRes.buy_gift_package) + ":" + NumberUtil.formatDecimal(giftPackageAmount) + "\n");
            result.addAll(thirdPartyCashInfoStrings);
        }

        if (!customerUpgradePayments.isEmpty()) {
            // Upgrade block: its heading total matches customerUpgradeAmount, because both sum
            // every upgrade payment.
            result.add(printUtil.getSeparatorLine());
            thirdPartyCashInfoStrings.clear();
            BigDecimal amount = BigDecimal.ZERO;
            for (CashierTicketPayment ticketPayment : customerUpgradePayments) {
                amount = amount.add(ticketPayment.getAmount());
                String cusTypeUpPayMethodName = ticketPayment.getSdkCustomerPayMethod().getDisplayName();
                String eachCount = "";
                int countInt = ticketPayment.getCount();
                if (countInt > 0) {
                    eachCount = "(" + countInt + ") ";
                }
                thirdPartyCashInfoStrings.addAll(printUtil.formatTwoColumns(cusTypeUpPayMethodName, eachCount + NumberUtil.formatDecimal(ticketPayment.getAmount())));
            }
            result.add(getResourceString(GiftStringRes.customer_pay_upgrade) + ":" + NumberUtil.formatDecimal(amount) + "\n");
            result.addAll(thirdPartyCashInfoStrings);
        }

        // The surcharge row prints only for a non-null, positive amount, after its own separator.
        if(cashierData.getSurchargeAmount() != null
                && cashierData.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
            result.add(printUtil.getSeparatorLine());
            result.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.surcharge_amount),NumberUtil.formatDecimal(cashierData.getSurchargeAmount())));
        }
        return result;
    }


    /**
     * The title is chosen in priority order: historyHandover, then afterCrash, then the normal
     * handover title. The cashier line shows name-jobNumber, followed by the login and logout
     * times from the snapshot.
     */
    private ArrayList<String> buildCashierInfo(SdkCashier cashier) {
        ArrayList<String> result = new ArrayList<>();
        if (historyHandover) {
            result.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.history_handover)));
        } else if (afterCrash) {
            result.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.handover_after_crash)));
        } else {
            result.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.handover_data)));
        }
        String jobName = cashier.getName() + "-" + cashier.getJobNumber();
        result.add(getResourceString(GiftStringRes.cashier_str) + jobName + printer.lineEnd);
        result.add(getResourceString(GiftStringRes.start) + cashierData.getLoginDatetime() + printer.lineEnd);
        result.add(getResourceString(GiftStringRes.end) + cashierData.getLogoutDatetime() + printer.lineEnd);
        if (showRealCash) {
            result.add(getResourceString(GiftStringRes.cashier_real_cash) + NumberUtil.formatDecimal(cashierData.getRealCash()) + printer.lineEnd);
        }
        return result;
    }

    //促销汇总
    private ArrayList<String> buildPromotionLines(List<PromotionSummary> promotionSummaries) {
        // An empty list yields no lines at all, not even separators. A summary whose promotion
        // name has no entry in CurrencyConfig.promotionNameResMap is skipped, while the header row
        // still prints.
        ArrayList<String> result = new ArrayList<>();
        if (!promotionSummaries.isEmpty()) {
            result.add(printUtil.getSeparatorLine());
            result.add(printUtil.formatFourColumns(getResourceString(GiftStringRes.promotion_type), getResourceString(GiftStringRes.qty), getResourceString(GiftStringRes.all_odd), getResourceString(GiftStringRes.benefit_str)));
            for (PromotionSummary promotionSummary : promotionSummaries) {
                Integer promotionNameRes = CurrencyConfig.promotionNameResMap.get(promotionSummary.getPromotionName());
                if (promotionNameRes != null) {
                    result.add(printUtil.formatFourColumns(getResourceString(promotionNameRes), NumberUtil.formatDecimal(promotionSummary.getItemQty()), promotionSummary.getReceiptCnt() + "", NumberUtil.formatDecimal(promotionSummary.getAmount())));
                }
            }
            result.add(printUtil.getSeparatorLine());
        }
        return result;
    }


    private ArrayList<String> buildCouponLines() {
        ArrayList<String> strings = new ArrayList<>(64);

        // Queries the coupons used between the login and logout datetimes. computeColumnWidths
        // runs only when there is at least one, so the rows use widths fitted to the current
        // printer instead of the 20/12 field defaults.
        List<TicketUsedCoupon> ticketUsedCoupons = TicketUsedCouponDao.getInstance().queryUsedCoupons(cashierData.getLoginDatetime(), cashierData.getLogoutDatetime());
        if (!ticketUsedCoupons.isEmpty()) {
            computeColumnWidths();
            String name = getResourceString(GiftStringRes.coupon_name);
            String qty = getResourceString(GiftStringRes.qty);
            String discountMoney = getResourceString(GiftStringRes.discount_money);
            strings.add(formatRow(name, qty, discountMoney));
            for (TicketUsedCoupon usedCoupon : ticketUsedCoupons) {
                strings.add(formatRow(usedCoupon.getName(), usedCoupon.getCount() + "", NumberUtil.formatAmount(usedCoupon.getTotalDiscountPrice())));
            }
            strings.add(printUtil.getSeparatorLine());
        }
        return strings;
    }

    /**
     * Replaces whatever the constructor derived from the permission: true turns off the drawer
     * opening, and false turns it on. Calling it after construction and before printing makes it
     * the final word.
     */
    public void setAfterCrash(boolean afterCrash) {
        this.afterCrash = afterCrash;
        needOpenDrawer = !afterCrash;
    }

    public ArrayList<String> buildReceiptLines(CashierData cashierData) {
        // Order is the PrintQueue header, the block for the login cashier, then the body. It
        // formats through printUtil, so it only works once toPrintStrings has bound the printer.
        ArrayList<String> receiptStrings = new ArrayList<>();

        receiptStrings.addAll(PrintQueue.instance.getHeaderLines(printUtil));
        receiptStrings.addAll(buildCashierInfo(cashierData.getLoginCashier()));
        receiptStrings.addAll(buildHandoverBody(cashierData));

        return receiptStrings;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(EscPrinter printer) {
        // printer and printUtil have to be set first because every builder formats through them. A
        // maxLineLen of 32 picks left and right widths of 12 and 6, and any other width picks 14
        // and 8. The method is synchronized because each call rewrites these fields and the coupon
        // column widths.
        this.printer = printer;
        this.printUtil = new PrintStatusTracker(printer);
        if (maxLineLen == 32) {
            leftColumnWidth = 12;
            rightColumnWidth = 6;
        } else {
            leftColumnWidth = 14;
            rightColumnWidth = 8;
        }
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(buildReceiptLines(cashierData));
        strings.addAll(buildPromotionLines(cashierData.getPromotionSummaries()));
        strings.addAll(buildCouponLines());
        return strings;
    }

    private String formatRow(String name, String qty, String amount) {
        // Passes the widths from computeColumnWidths, so it gives the intended layout only after
        // that method has run for the current printer.
        return printUtil.threeColumnLine(name, qty, amount, midColumnWidth, lastColumnWidth);
    }
}
