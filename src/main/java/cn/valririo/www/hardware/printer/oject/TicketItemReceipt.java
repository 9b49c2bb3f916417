/*
 * Prints one slip per line of a sale, taking either its products or its ticket items, depending on
 * which constructor was used. Every slip repeats the shared header of sale number and time, then
 * shows its position as i/count, the line's name, quantity and amount and any remarks, then a
 * separator and the shared tail. A cut command goes between slips but not after the last one.
 * toPrintStrings sets printer and printUtil first, since all the builders read them, and the
 * protected header, line and footer methods let subclasses change one part of a slip.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import app.printer.config.AppConfig;
import app.printer.config.PrintQueue;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import log.Logger;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单明细逐项打印任务：每个商品或订单明细打印一份，各份之间切纸。
 * 在 {@link #toPrintStrings(EscPrinter)} 中被调用即可获得可打印指令列表。
 */
public class TicketItemReceipt extends PrintJob {
    /** The sale, and the lines to print a slip for: its products, or its ticket items. */
    protected Ticket ticket;
    protected List<Product> products;
    protected List<SdkTicketItem> ticketItems;
    protected long index;
    protected boolean useTicketItems;
    // 切刀命令（ESC/POS GS V 0x42 0x03）
    private final byte[] cutCommandBytes = {29, 86, 66, 3};
    /**
     * All four bytes are below 128, so decoding them with the platform default charset keeps them
     * as the same four characters in ASCII-based charsets such as UTF-8.
     */
    private final String cutCommand = new String(cutCommandBytes);

    /**
     * Product mode: ticketItems stays null.
     */
    public TicketItemReceipt(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.index = index;
        useTicketItems = false;
    }

    /**
     * Passing false here stores the items but leaves products null, so buildItemLines matches
     * neither branch and prints no slips.
     */
    public TicketItemReceipt(Ticket ticket, List<SdkTicketItem> ticketItems, long index, boolean useTicketItems) {
        this.ticket = ticket;
        this.ticketItems = ticketItems;
        this.index = index;
        this.useTicketItems = useTicketItems;
    }

    /**
     * 依据传入的头部指令，为每个商品或订单明细生成一份打印内容，各份之间插入切刀命令。
     *
     * @param headerCommands 构造每一份订单前需要填入的公共头部指令
     * @return 返回完整的订单明细指令集合
     */
    public ArrayList<String> buildItemLines(List<String> headerCommands) {
        ArrayList<String> commands = new ArrayList<>();

        // A null or empty list in the chosen mode gives no slips; only the JR2 line end below can
        // still be added.
        if (!useTicketItems && products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);

                commands.addAll(headerCommands);
                commands.addAll(getProductLines(product, i));

                // 添加底部
                appendFooterLines(commands);

                // With three products, cuts follow slips 1 and 2 only, so no cut follows the last
                // slip.
                if (i < products.size() - 1) {
                    commands.add(cutCommand);
                }
            }
        } else if (useTicketItems && ticketItems != null && ticketItems.size() > 0) {
            for (int i = 0; i < ticketItems.size(); i++) {
                SdkTicketItem ticketItem = ticketItems.get(i);

                commands.addAll(headerCommands);
                commands.addAll(getTicketItemLines(ticketItem, i));

                // 添加底部
                appendFooterLines(commands);

                if (i < ticketItems.size() - 1) {
                    commands.add(cutCommand);
                }
            }
        }

        // Devices whose model is JR2, in any letter case, get one extra line end after all slips.
        if (AppConfig.deviceModel.equalsIgnoreCase("JR2")) {
            commands.add(printer.lineEnd);
        }

        return commands;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(EscPrinter printer) {
        this.printer = printer;
        printUtil = new PrintStatusTracker(this.printer);
        ArrayList<String> commands = new ArrayList<>();

        Logger.log("XXXXXXX maxLineLen = " + maxLineLen);


        // 添加订单明细
        commands.addAll(buildItemLines(getHeaderLines()));

        return commands;
    }

    /** The head of every slip: the sale's number (its mark number when it has one) and time. */
    protected List<String> getHeaderLines() {
        List<String> lines = new ArrayList<>();
        String markNo = ticket.getMarkNO();
        // An empty mark number falls back to the sale's serial number as the title.
        lines.addAll(printUtil.getTitleLines(StringUtil.isEmpty(markNo) ? ticket.getSdkTicket().getSn() : markNo));
        lines.addAll(printUtil.textLines(ticket.getSdkTicket().getDatetime()));
        return lines;
    }

    /** The slip's product: which of how many, its name, quantity and amount, its remarks. */
    protected List<String> getProductLines(Product product, int i) {
        return getLines(i, products.size(), product.getSdkProduct().getName(), product.getQty(), product.getAmount(), product.getRemarks());
    }

    protected List<String> getTicketItemLines(SdkTicketItem ticketItem, int i) {
        return getLines(i, ticketItems.size(), ticketItem.getName(), ticketItem.getQuantity(), ticketItem.getTotalAmount(), ticketItem.getRemarks());
    }

    /**
     * Builds one slip body; i is zero-based and printed one-based, so i 0 of 3 lines prints 1/3.
     * The quantity goes left with an x prefix and the amount goes right, and remarks lines appear
     * only when the remarks are non-empty.
     */
    private List<String> getLines(int i, int count, String name, java.math.BigDecimal qty, java.math.BigDecimal amount, String remarks) {
        List<String> lines = new ArrayList<>();
        lines.add((i + 1) + "/" + count + printer.lineEnd);
        lines.addAll(printUtil.subtitleLines(name));
        lines.addAll(printUtil.formatTwoColumns("x" + NumberUtil.trimZeros(qty), NumberUtil.formatAmount(amount)));
        if (!StringUtil.isEmpty(remarks)) {
            lines.addAll(printUtil.textLines(remarks));
        }
        return lines;
    }

    /** Every slip ends with a separator and the paper fed to the cutter. */
    protected void appendFooterLines(List<String> commands) {
        commands.add(printUtil.getSeparatorLine());
        commands.addAll(PrintQueue.instance.getTailLines(printUtil, true));
    }
}
