/*
 * Builds the print commands for a prepaid card sale receipt. The receipt has the shared header
 * from PrintQueue, then a section with title, cashier, guider and print time, then a section
 * listing each sold card with its face value, validity and sell price, followed by the total and
 * pay type, then the shared tail. The cashier and customer are captured when the receipt is
 * constructed, not when it prints. toPrintStrings sets printer and printUtil before calling the
 * two builders, which both read them.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import app.printer.config.PrintQueue;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import res.GiftStringRes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 售卡小票。
 */
public class PrepaidCardReceipt extends PrintJob {
    /**
     * Stays null unless setGuider is called; while null, the header prints the null text on both
     * sides of the slash.
     */
    private SdkGuider guider;
    private CashierData cashierData;
    private List<PrepaidCard> prepaidCards;
    private String payType;
    private SdkCashier cashier;
    private SdkCustomer customer;

    /**
     * @param cashierData  提供当前登录的收银员
     * @param prepaidCards 本次售卡列表
     * @param payType      支付方式文本
     */
    public PrepaidCardReceipt(CashierData cashierData, List<PrepaidCard> prepaidCards, String payType) {
        this.cashierData = cashierData;
        this.prepaidCards = prepaidCards;
        this.payType = payType;

        cashier = cashierData.getLoginCashier().deepCopy();
        customer = AppState.session.sellingData.customer;
    }

    /**
     * 构建储值卡详情部分的文本指令，包括客户、面值、售价、有效期等。
     */
    private ArrayList<String> buildCardLines() {
        ArrayList<String> commands = new ArrayList<>();

        // 客户（预付卡购买，此处填写购买客户，如果有的话）
        if (customer != null && customer.getUid() != 0) {
            commands.add(getResourceString(GiftStringRes.customer_str) + customer.getName() + printer.lineEnd);
        }

        commands.add(getResourceString(GiftStringRes.prepaidcard_this_time) + printer.lineEnd);
        // Running total of each card's rule sell price, e.g. cards selling at 100 and 50 give 150
        // on the amount line; the face value printed per card is its balance, not this price.
        BigDecimal sellPrice = BigDecimal.ZERO;

        for (PrepaidCard prepaidCard : prepaidCards) {
            sellPrice= sellPrice.add(prepaidCard.getSdkPrepaidCardRule().getSellPrice());
            commands.add("No." + prepaidCard.getCardNumber() + "(" + getResourceString(GiftStringRes.face_value) + CurrencyConfig.symbol + prepaidCard.getBalance() + ")"  + printer.lineEnd);

            String datetimeStart = prepaidCard.getSdkPrepaidCardRule().getBeginDateTime();
            String datetimeEnd = prepaidCard.getSdkPrepaidCardRule().getEndDateTime();

            String time = "";
            // Only the first 10 characters of a start time longer than 10 are kept; a null start,
            // or one of 10 characters or fewer, prints the same-day text instead.
            if (datetimeStart != null && datetimeStart.length() > 10) {
                time += datetimeStart.substring(0, 10);
            } else {
                time += getResourceString(GiftStringRes.same_day);
            }

            // The end time follows the same length rule; without a usable end, the line gets the
            // effective text and no end date.
            if (datetimeEnd != null && datetimeEnd.length() > 10) {
                datetimeEnd = datetimeEnd.substring(0, 10);
                time += getResourceString(GiftStringRes.prepaid_card_to) + datetimeEnd;
            } else {
                time += getResourceString(GiftStringRes.effective);
            }

            // Validity text goes in the left column, and the card's sell price with the currency
            // symbol goes in the right.
            commands.addAll(printUtil.formatTwoColumns(time, CurrencyConfig.symbol + NumberUtil.formatAmount(prepaidCard.getSdkPrepaidCardRule().getSellPrice())));
        }

        commands.add(printUtil.getSeparatorLine());
        // Unlike the per-card prices, the total is printed without the currency symbol.
        commands.add(getResourceString(GiftStringRes.amount) + ":" + NumberUtil.formatAmount(sellPrice) + printer.lineEnd);
        commands.add(getResourceString(GiftStringRes.pay_type_str) + payType + printer.lineEnd);

        commands.add(printUtil.getSeparatorLine());

        return commands;
    }

    /**
     * 组装小票头部的文本命令，涵盖标题、收银员、导购以及打印时间。
     *
     * @return 头部指令列表
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> commands = new ArrayList<>();
        commands.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.buy_prepaidcard)));

        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        commands.add(getResourceString(GiftStringRes.cashier_str) + cashierStr + printer.lineEnd);

        StringBuilder guiderStr = new StringBuilder(12);

        if (guider == null) {
            guiderStr.append(getResourceString(GiftStringRes.null_str)).append("/").append(getResourceString(GiftStringRes.null_str));
        } else {
            guiderStr.append(guider.getName()).append("/").append(guider.getJobNumber());
        }

        commands.add(getResourceString(GiftStringRes.guider) + ": " + guiderStr + printer.lineEnd);
        commands.add(getResourceString(GiftStringRes.time_str) + ": " + DateUtil2.getCurrentDateTime() + printer.lineEnd);
        commands.add(printUtil.getSeparatorLine());

        return commands;
    }

    /**
     * printer and printUtil are set first because both builders read them; the sections then
     * follow in the order shared header, cashier block, cards, shared tail.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(EscPrinter printer) {
        this.printer = printer;
        printUtil = new PrintStatusTracker(this.printer);
        ArrayList<String> commands = new ArrayList<>();

        // 添加头部
        commands.addAll(PrintQueue.instance.getHeaderLines(printUtil));
        commands.addAll(buildHeaderLines());

        // 添加储值卡相关内容
        commands.addAll(buildCardLines());

        // 添加底部
        commands.addAll(PrintQueue.instance.getTailLines(printUtil, true));

        return commands;
    }

    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }
}
