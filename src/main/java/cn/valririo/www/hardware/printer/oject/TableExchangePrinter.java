/*
 * Builds the receipt printed when an order moves from one restaurant table to another. It holds a
 * title, a subtitle naming the kitchen printer, an optional order number, the time and cashier, an
 * optional product and quantity table, and a large-font line from the old table to the new one.
 * The constructor reads the logged-in cashier's name and the current time, so a cashier must be
 * logged in at construction. setOrderNo and setShowProducts take effect only when called before
 * toPrintStrings.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import app.printer.config.PrintQueue;
import log.Logger;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkRestaurantTable;
import settings.PosSettings;
import res.GiftStringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐桌互换打印
 */
public class TableExchangePrinter extends PrintJob {
    private SdkRestaurantTable fromTable;
    private SdkRestaurantTable toTable;
    /**
     * Ids 0 to 3 and 10000 are treated as built-in kitchen printers. Any other id is matched
     * against the uid of the configured user printers.
     */
    private long kitchenPrinterId;
    private int orderNo;
    private List<Product> products;
    private String printTime;
    private String cashierName;
    private boolean showProducts = false;

    public TableExchangePrinter(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, List<Product> products, long kitchenPrinterId) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.kitchenPrinterId = kitchenPrinterId;
        this.products = products;
        this.cashierName = AppState.cashierData.getLoginCashier().getName();
        printTime = DateUtil2.getCurrentDateTime();
    }

    private void addOrderNo(List<String> printStringList) {
        // The order number line appears only when isYSixMode is true and a positive number was
        // set.
        if (IndustryCheckKt.isYSixMode() && orderNo > 0) {
            printStringList.add("下单序号：" + orderNo + printer.lineEnd);
        }
    }

    @Override
    public List<String> toPrintStrings(EscPrinter escPrinter) {
        this.printer = escPrinter;
        printUtil = new PrintStatusTracker(escPrinter);

        List<String> printStringList = new ArrayList<>();
        if (AppConfig.useHeaderCmd) {
            printStringList.add(escPrinter.headerCmd);
        }

        printStringList.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.exchange_table_receipt)));

        if ((kitchenPrinterId >= 0 && kitchenPrinterId < 4) || kitchenPrinterId == 10000) {
            // 默认厨打
            if (kitchenPrinterId != 0 && kitchenPrinterId != 10000) {
                printStringList.addAll(printUtil.subtitleLines(getResourceString(GiftStringRes.kichen_printer) + kitchenPrinterId));
            } else {
                printStringList.addAll(printUtil.subtitleLines(getResourceString(GiftStringRes.kichen_all)));
            }
        } else {
            // 指定特殊打印机
            for (LocalUserPrinter lup : PrintQueue.userPrinters) {
                if (lup.getUserPrinter().getUid() == kitchenPrinterId) {
                    String printerName = lup.getUserPrinter().getName();
                    printStringList.addAll(printUtil.subtitleLines(printerName));
                    break;
                }
            }
        }

        addOrderNo(printStringList);

        printStringList.addAll(printUtil.textLines(getResourceString(GiftStringRes.time_str) + ": " + printTime));
        printStringList.addAll(printUtil.textLines(getResourceString(GiftStringRes.cashier_str) + cashierName));
        printStringList.add(printUtil.getSeparatorLine());

        // The product table needs a non-empty list plus either setShowProducts(true) or the
        // exchange-detail setting.
        if (ListUtil.isNotEmpty(products) && (showProducts || PosSettings.isExchangeTablePrintDetail())) {
            printStringList.addAll(printUtil.formatTwoColumns(getResourceString(GiftStringRes.product_name), getResourceString(GiftStringRes.qty)));
            for (int i = 0; i < products.size(); i++) {
                Product p = products.get(i);
                printStringList.addAll(printUtil.formatTwoColumns(AmountFormatter.formatName(p.getSdkProduct().getName()), NumberUtil.formatAmount(p.getQty())));
            }
            printStringList.add(printUtil.getSeparatorLine());
        }

        // The move text is the source area and table name, then the exchange_table_to text, then
        // the target area and table name, ending with a line end. It is split to maxLineLen, and
        // each piece is printed in large font.
        String temp = fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " ";
        temp += getResourceString(GiftStringRes.exchange_table_to) + " ";
        temp += toTable.getRestaurantAreaName() + "-" + toTable.getName() + printer.lineEnd;

        Logger.info(temp);
        List<String> l = printUtil.splitLines(temp, maxLineLen, true);
        for (int i = 0; i < l.size(); i++) {
            String j = l.get(i);
            printStringList.addAll(printUtil.largeLines(j));
        }

        return printStringList;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setShowProducts(boolean showProducts) {
        this.showProducts = showProducts;
    }
}
