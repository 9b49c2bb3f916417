package cn.valririo.www.hardware.printer.oject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.PrintQueue;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import checkout.SellingData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import res.GiftStringRes;

/**
 * A sale's receipt, laid out from a template of #{...} tokens: the store's head, the sale's number,
 * time and cashier, a line per item, the totals and payments. The receipts of other kinds (a web
 * order's) take its template steps and fill their own tokens.
 */
public class BaseReceiptPrinter extends PrintJob {
    /** The sale's receipt: [[ ]] marks large type. */
    private static final String SALE_TEMPLATE = "No: #{单号}\nTime: #{下单时间}\nCashier: #{收银员}\n#{分割线}\n#{商品信息}\n"
            + "#{分割线}\nItems: #{总数量}\n[[Total: #{应收}]]\nPaid: #{实付金额}\nChange: #{找零}\nPay: #{付款方式}\n"
            + "#{优惠券使用明细}\n#{会员}\n#{页脚}\n";
    protected Ticket printTicket;
    /** The sale's lines: its ticket items or its products. */
    protected Object items;
    /** The checkout's figures of the sale, when it prints as the checkout ends. */
    protected SellingData summaryData;
    protected int type;
    protected boolean hasLogo;
    /** The template is the store's own from the cloud, which lays out its own lines. */
    protected boolean isAdvancedMode;
    protected boolean isReprint;
    protected boolean autoWrap = true;
    protected BigDecimal totalQuantity = BigDecimal.ZERO;
    protected BigDecimal totalAmount = BigDecimal.ZERO;
    protected BigDecimal extraAmount = BigDecimal.ZERO;
    /** The template's line for an item, and the format each item is laid out in. */
    protected String itemLineTemplate;
    protected String itemLineFormat;
    protected int largeFontSize;
    protected int mediumFontSize;
    protected int smallFontSize;
    private String receiptTemplate;

    /** type: 0 a sale, 3 printed again, 6 a reversed sale. */
    public BaseReceiptPrinter(Ticket ticket, Object items, int type, SellingData summaryData) {
        this.printTicket = ticket;
        this.items = items;
        this.summaryData = summaryData;
        this.uid = ticket.getSdkTicket().getUid();
        this.isReprint = type == 3;
        initForType(type);
    }

    protected void initForType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Copies to print (setting "printReceiptTimes"). */
    public int getPrintTimes() {
        return settings.PosSettings.getInt("printReceiptTimes", 1);
    }

    public void setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    /** A cloud template's settings (JSON), e.g. {"autoWrap": false}. */
    protected void applyMetaData(String metaData) {
        if (metaData == null || metaData.trim().isEmpty()) {
            return;
        }
        JsonObject meta = JsonParser.parseString(metaData).getAsJsonObject();
        if (meta.has("autoWrap")) {
            setAutoWrap(meta.get("autoWrap").getAsBoolean());
        }
    }

    protected void loadTemplate() {
        receiptTemplate = SALE_TEMPLATE;
        applyFontSizes();
    }

    protected void applyFontSizes() {
        largeFontSize = 12;
        mediumFontSize = 4;
        smallFontSize = 4;
    }

    /** The template's own item line (the one naming #{商品名称}) lays out every item. */
    protected void applyItemHeader(String template) {
        for (String line : template.split("\n")) {
            if (line.contains("#{商品名称}")) {
                itemLineTemplate = line + "\n";
                itemLineFormat = itemLineTemplate;
                return;
            }
        }
    }

    /** The sale's payments from keyIndex on, "name:amount" each. */
    public String getPayMethodText(int keyIndex) {
        StringBuilder sb = new StringBuilder();
        List<SdkTicketPayment> payments = printTicket.getSdkTicketpayments();
        for (int i = keyIndex; payments != null && i < payments.size(); i++) {
            SdkTicketPayment payment = payments.get(i);
            sb.append(payment.getName() != null ? payment.getName() : payment.getPayMethod()).append(":")
                    .append(NumberUtil.formatAmount(payment.getAmount()));
        }
        adjustPayMethodText(sb);
        return sb.toString();
    }

    /** Payments written one after the other are set apart: a space after each amount. */
    protected void adjustPayMethodText(StringBuilder payMethods) {
        String spaced = payMethods.toString().replaceAll("(\\d)(?=[^\\d.,\\s])", "$1 ");
        payMethods.setLength(0);
        payMethods.append(spaced);
    }

    /** An item's line: its name, then its price, quantity and subtotal at the line's end; with count it joins the totals. */
    protected void appendItemLine(StringBuilder sb, SdkTicketItem item, boolean count) {
        String format = itemLineFormat == null ? "#{商品名称} #{单价} #{数量} #{小计}\n" : itemLineFormat;
        String rest = format.substring(format.indexOf("#{商品名称}") + "#{商品名称}".length()).trim()
                .replace("#{单价}", NumberUtil.formatAmount(item.getSellPrice()))
                .replace("#{数量}", NumberUtil.trimZeros(item.getQuantity()))
                .replace("#{小计}", NumberUtil.formatAmount(item.getTotalAmount()));
        if (isAdvancedMode) {
            sb.append(item.getName()).append(' ').append(rest).append('\n');
        } else {
            for (String line : printUtil.formatTwoColumns(item.getName(), rest)) {
                sb.append(line.replace(printer.lineEnd, "\n"));
            }
        }
        if (count) {
            totalQuantity = totalQuantity.add(item.getQuantity() == null ? BigDecimal.ZERO : item.getQuantity());
            totalAmount = totalAmount.add(item.getTotalAmount() == null ? BigDecimal.ZERO : item.getTotalAmount());
        }
    }

    /** The template's item line becomes the sale's items. */
    protected String fillItemFields(String template) {
        if (itemLineTemplate == null || !template.contains(itemLineTemplate)) {
            return template;
        }
        StringBuilder sb = new StringBuilder();
        for (SdkTicketItem item : ticketItems()) {
            appendItemLine(sb, item, true);
        }
        return template.replace(itemLineTemplate, sb.toString());
    }

    /** With wrap, lines wider than the paper go on over more lines. */
    protected String wrapLines(String text, boolean wrap) {
        if (!wrap) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            List<String> parts = printUtil.splitLines(lines[i], maxLineLen, false);
            sb.append(String.join("\n", parts)).append(i < lines.length - 1 ? "\n" : "");
        }
        return sb.toString();
    }

    /** The store's and the print time's tokens. */
    protected String replaceCommonTags(String template) {
        return ReceiptTemplates.fillTextTokens(ReceiptTemplates.fillBasicTokens(template));
    }

    /** Lines that hold only a token nothing filled go. */
    protected String replaceOptionalTags(String template) {
        return template.replaceAll("(?m)^\\s*#\\{[^}]*\\}\\s*(\\n|$)", "");
    }

    /** Tokens nothing filled print as nothing. */
    protected String replaceClosingTags(String template) {
        return template.replaceAll("#\\{[^}]*\\}", "");
    }

    /** The sale's lines as ticket items, whether it was given them or its products. */
    private List<SdkTicketItem> ticketItems() {
        List<SdkTicketItem> ticketItems = new ArrayList<>();
        if (items instanceof List) {
            for (Object line : (List<?>) items) {
                if (line instanceof SdkTicketItem) {
                    ticketItems.add((SdkTicketItem) line);
                } else if (line instanceof Product) {
                    Product product = (Product) line;
                    SdkTicketItem item = new SdkTicketItem(0L);
                    item.setName(product.getSdkProduct().getName());
                    item.setSellPrice(product.getSdkProduct().getSellPrice());
                    item.setQuantity(product.getQty());
                    item.setTotalAmount(product.getAmount());
                    ticketItems.add(item);
                }
            }
        }
        return ticketItems;
    }

    @Override
    public synchronized List<String> toPrintStrings(EscPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintStatusTracker(printer);
        loadTemplate();
        applyItemHeader(receiptTemplate);
        totalQuantity = totalAmount = BigDecimal.ZERO;
        SdkTicket ticket = printTicket.getSdkTicket();
        SdkCashier cashier = ticket.getSdkCashier();
        StringBuilder lines = new StringBuilder();
        for (SdkTicketItem item : ticketItems()) {
            appendItemLine(lines, item, true);
        }
        String text = receiptTemplate.replace("[[", printer.largeStart).replace("]]", printer.largeEnd)
                .replace("#{分割线}\n", printUtil.getSeparatorLine())
                .replace("#{商品信息}\n", lines.toString())
                .replace("#{收银员}", cashier == null || cashier.getName() == null ? "" : cashier.getName())
                .replace("#{总数量}", NumberUtil.trimZeros(totalQuantity))
                .replace("#{实付金额}", NumberUtil.formatAmount(printTicket.getTakeMoney()))
                .replace("#{付款方式}", getPayMethodText(0));
        text = ReceiptTemplates.fillCommonFields(this, printTicket, replaceCommonTags(text));
        text = ReceiptTemplates.fillAmountFields(this, printTicket, summaryData, totalAmount, totalQuantity, text);
        text = ReceiptTemplates.fillCouponDetails(this, text, printTicket);
        text = ReceiptTemplates.fillFooterFields(printTicket, ReceiptTemplates.fillTicketFields(printTicket, text));
        text = replaceClosingTags(replaceOptionalTags(text));

        List<String> data = new ArrayList<>(PrintQueue.instance.getHeaderLines(printUtil));
        if (isReprint) {
            data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.add_print_receipt)));
        }
        if (ticket.getReversed() == 1) {
            data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.del_sale_receipt)));
        } else if (ticket.getRefund() == 1) {
            data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.return_receipt)));
        }
        for (String line : wrapLines(text, autoWrap).split("\n")) {
            data.add(line + printer.lineEnd);
        }
        data.addAll(PrintQueue.instance.getTailLines(printUtil, true));
        return data;
    }
}
