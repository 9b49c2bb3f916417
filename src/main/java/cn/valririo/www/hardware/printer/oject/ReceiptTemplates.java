package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;
import java.util.List;

import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import checkout.SellingData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkUser;
import settings.PosSettings;

/**
 * Fills the #{...} tokens of receipt and label templates, a kind of token at a time: the store's,
 * the print time's, a line's, a catalogue product's, a sale's amounts, its source, its coupons...
 */
public class ReceiptTemplates {

    private ReceiptTemplates() {
    }

    /** The store: its name, address and phone. */
    public static String fillBasicTokens(String template) {
        SdkUser store = AppState.loginUser;
        return template.replace("#{店名}", store == null || store.getCompany() == null ? "" : store.getCompany())
                .replace("#{店址}", store == null || store.getAddress() == null ? "" : store.getAddress())
                .replace("#{联系电话}", store == null || store.getTel() == null ? "" : store.getTel());
    }

    /** The print's time: date and time, the date, the time of day. */
    public static String fillTextTokens(String template) {
        String now = DateUtil2.getCurrentDateTime();
        return template.replace("#{打印时间}", now).replace("#{日期}", DateUtil2.getTodayStr())
                .replace("#{时间}", now.length() > 11 ? now.substring(11) : now);
    }

    /** A line: its quantity and amount (subtotal). */
    public static String fillProductTokens(PrintJob job, Product product, String template) {
        return template.replace("#{数量}", NumberUtil.trimZeros(product.getQty()))
                .replace("#{小计}", NumberUtil.formatAmount(product.getAmount()));
    }

    /** A catalogue product: name, barcode, price, member price, unit, production date and shelf life. */
    public static String fillSdkProductTokens(PrintJob job, SdkProduct product, String template) {
        return template.replace("#{品名}", text(product.getName())).replace("#{商品名称}", text(product.getName()))
                .replace("#{条码}", text(product.getBarcode())).replace("#{售价}", NumberUtil.formatAmount(product.getSellPrice()))
                .replace("#{会员价}", NumberUtil.formatAmount(product.getCustomerPrice()))
                .replace("#{单位}", text(product.getBaseUnitName()))
                .replace("#{生产日期}", text(product.getProductionDate()))
                .replace("#{保质期}", String.valueOf(product.getShelfLife()));
    }

    /** The whole line that holds the token goes, with its line end. */
    public static String removePlaceholderLine(PrintJob job, String template, String token) {
        int at = template.indexOf(token);
        while (at >= 0) {
            int start = template.lastIndexOf('\n', at) + 1;
            int end = template.indexOf('\n', at);
            template = template.substring(0, start) + (end < 0 ? "" : template.substring(end + 1));
            at = template.indexOf(token);
        }
        return template;
    }

    /** The day's dispatch number of a web order: its mark number. */
    public static String getDispatchNo(Ticket ticket) {
        return ticket.getMarkNO();
    }

    /** The order's discount: what it came to before, less what it costs; its line goes when there is none. */
    public static String fillOrderDiscount(PrintJob job, String template, Ticket ticket) {
        BigDecimal discount = discountOf(ticket.getSdkTicket());
        return discount.signum() > 0 ? template.replace("#{订单优惠}", NumberUtil.formatAmount(discount))
                : removePlaceholderLine(job, template, "#{订单优惠}");
    }

    /** Where the order came from, and its number there. */
    public static String fillOrderSourceFields(PrintJob job, Ticket ticket, String sourceSn, String template) {
        return template.replace("#{订单来源}", text(ticket.getOrderSource())).replace("#{来源单号}", text(sourceSn));
    }

    /**
     * The sale's amounts: its lines' total, its item count, the amount to pay (the checkout's own
     * figure when given, else the ticket's), the change.
     */
    public static String fillAmountFields(PrintJob job, Ticket ticket, SellingData summaryData, BigDecimal totalAmount,
                                          BigDecimal totalQuantity, String template) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        BigDecimal toPay = summaryData != null ? summaryData.totalAmount : sdkTicket.getTotalAmount();
        return template.replace("#{商品总额}", NumberUtil.formatAmount(totalAmount))
                .replace("#{数量}", NumberUtil.trimZeros(totalQuantity))
                .replace("#{应收}", NumberUtil.formatAmount(toPay))
                .replace("#{找零}", NumberUtil.formatAmount(ticket.getChangeMoney()))
                .replace("#{货币符号}", CurrencyConfig.symbol);
    }

    /** The sale itself: its number, time, tables and people. */
    public static String fillCommonFields(PrintJob job, Ticket ticket, String template) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        StringBuilder tables = new StringBuilder();
        List<SdkRestaurantTable> restaurantTables = ticket.getSdkRestaurantTables();
        if (restaurantTables != null) {
            for (SdkRestaurantTable table : restaurantTables) {
                tables.append(tables.length() == 0 ? "" : ",").append(table.getName());
            }
        }
        return template.replace("#{单号}", text(sdkTicket.getSn())).replace("#{下单时间}", text(sdkTicket.getDatetime()))
                .replace("#{桌号}", tables.toString()).replace("#{人数}", String.valueOf(sdkTicket.getPeopleNum()));
    }

    /** The coupons the sale used, one a line; the token's line goes when it used none. */
    public static String fillCouponDetails(PrintJob job, String template, Ticket ticket) {
        List<SdkPromotionCoupon> coupons = ticket.getTicketUsedCoupons();
        if (coupons == null || coupons.isEmpty()) {
            return removePlaceholderLine(job, template, "#{优惠券使用明细}");
        }
        StringBuilder sb = new StringBuilder();
        for (SdkPromotionCoupon coupon : coupons) {
            sb.append(sb.length() == 0 ? "" : "\n").append(coupon.getName());
        }
        return template.replace("#{优惠券使用明细}", sb.toString());
    }

    /** The sale's customer: name and points. */
    public static String fillTicketFields(Ticket ticket, String template) {
        SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
        return template.replace("#{会员}", customer == null ? "" : text(customer.getName()))
                .replace("#{积分}", customer == null ? "" : NumberUtil.trimZeros(customer.getPoint()));
    }

    /** The store's footer text (setting "receiptFooter"). */
    public static String fillFooterFields(Ticket ticket, String template) {
        return template.replace("#{页脚}", text(PosSettings.getString("receiptFooter", null)));
    }

    static BigDecimal discountOf(SdkTicket sdkTicket) {
        BigDecimal original = sdkTicket.getOriginalTotalAmount();
        return original == null || sdkTicket.getTotalAmount() == null ? BigDecimal.ZERO : original.subtract(sdkTicket.getTotalAmount());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
