/*
 * Turns a web or delivery order ticket into printer-ready receipt lines by filling a placeholder
 * template. The constructor loads the stored order detail by the ticket's web order number.
 * toPrintStrings then picks a template through loadTemplate and findTemplateJson, and replaces
 * each #{...} field with store, order, item, fee and remark data. It also adds title lines for the
 * receipt kind and for reversed or refunded sales. A non-empty synced template from
 * AppConfig.printTemplates turns on advanced mode, which drops text labels and manual line breaks;
 * otherwise a built-in template for the line width is used, and the template is reloaded on every
 * toPrintStrings call.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import log.Logger;
import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import settings.PosSettings;
import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintChecker;
import app.printer.rfid.PrintStatusTracker;
import app.dao.OrderDao;
import res.GiftStringRes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OrderReceiptPrinter extends BaseReceiptPrinter {
    /**
     * Receipt kind. 2 selects synced template type 3, its own print count and the receive-order
     * title. 1 adds the extra-print title and 3 the downgrade title. Any value other than 2 uses
     * template type 1.
     */
    private int ticketType;
    /**
     * The constructor's listItem, cast without checks; each entry becomes one product line when
     * the template has a #{商品信息} block.
     */
    private List<SdkTicketItem> items;
    /**
     * Set when a product block template also contains #{条码}; the placeholder itself is removed
     * from the text.
     */
    private boolean hasBarcode = false;
    /**
     * Null when no stored order matches the web order number; every use below checks for null
     * first.
     */
    private ProductOrderAndItems orderDetail;
    /**
     * Column header built in applyItemHeader and placed between the separator lines, above the
     * product lines.
     */
    String productHeader = "";
    /**
     * Filled by loadTemplate, then rewritten in toPrintStrings when the remark placeholder carries
     * size markers.
     */
    private String template;
    /**
     * Set when the remark placeholder is wrapped in medium or large markers. The markers are
     * removed so each remark line can be sized on its own.
     */
    private boolean remarkSingleBracket = false;
    private boolean remarkDoubleBracket = false;

    /**
     * Passed to wrapLines when the filled text is finalised.
     */
    private boolean autoWrap = true;

    /**
     * Only consulted for ticket type 2, to choose which synced template use types are accepted.
     */
    private boolean useTypeFilter = false;

    /**
     * listItem must be a List of SdkTicketItem. The order detail is looked up once here, so later
     * changes to the stored order are not seen by this printer.
     */
    public OrderReceiptPrinter(Ticket ticket, Object listItem, int ticketType) {
        super(ticket, listItem, 1, null);
        this.ticketType = ticketType;
        this.uid = ticket.getSdkTicket().getUid();
        this.items = (List<SdkTicketItem>) listItem;
        super.hasLogo = true;
        orderDetail = OrderDao.getInstance().findByOrderNo(ticket.getSdkTicket().getWebOrderNo());
        initForType(ticketType);
    }

    // 购物卡信息
    private String buildShoppingCardText() {
        // Returns an empty string when the ticket has no card costs. Otherwise it returns a
        // heading line followed by one line per distinct card uid.
        List<ShoppingCardCost> shoppingCardCosts = printTicket.getShoppingCardCostList();
        String str = "";
        if (shoppingCardCosts != null && shoppingCardCosts.size() > 0) {
            // Entries with the same uid are merged into one line. The first entry for a uid is kept,
            // and the merged amount is held in a parallel list so the ticket's objects stay as they
            // are.
            List<ShoppingCardCost> shoppingCardCosts1 = new ArrayList<>(shoppingCardCosts.size());
            List<BigDecimal> mergedAmounts = new ArrayList<>(shoppingCardCosts.size());
            // Example: two costs for uid 7 of 10 and 5.5 give one line using 15.5, with name,
            // balance and dates taken from the first uid 7 entry.
            for (ShoppingCardCost scc : shoppingCardCosts) {
                //合并金额
                boolean found = false;
                for (int i = 0; i < shoppingCardCosts1.size(); i++) {
                    if (shoppingCardCosts1.get(i).getUid() == scc.getUid()) {
                        mergedAmounts.set(i, mergedAmounts.get(i).add(scc.getAmount()));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    shoppingCardCosts1.add(scc);
                    mergedAmounts.add(scc.getAmount());
                }
            }

            for (int k = 0; k < shoppingCardCosts1.size(); k++) {
                ShoppingCardCost scc = shoppingCardCosts1.get(k);
                String validStart = scc.getStartUseDateTime();
                String validExpire = scc.getExpireDateTime();
                String validStr;
                // Dates are cut to their first 10 characters, so any non-empty date string must be
                // at least that long or substring throws.
                if (!StringUtil.isEmpty(validStart)) {
                    if (!StringUtil.isEmpty(validExpire)) {
                        validStr = "此卡有效期:[" + validStart.substring(0, 10) + "至" + validExpire.substring(0, 10) + "]";
                    } else {
                        validStr = "此卡有效期:" + validStart.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtil.isEmpty(validExpire)) {
                        validStr = "此卡有效期:至" + validExpire.substring(0, 10);
                    } else {
                        validStr = "此卡有效期:永久有效";
                    }
                }
                BigDecimal amount = mergedAmounts.get(k);
                // For reversed or refunded tickets the shown amount is negated and no balance is
                // printed.
                boolean reversed = printTicket.getSdkTicket().getReversed() == 1;
                boolean refund = printTicket.getSdkTicket().getRefund() == 1;
                if (reversed || refund) {
                    amount = amount.negate();
                }
                String useMoneyStr = "本次使用：" + NumberUtil.trimZeros(amount) + ",";
                String name = scc.getName() == null ? "" : scc.getName();
                BigDecimal balance = scc.getBalance();
                // Example: balance 100 with a merged use of 15.5 prints an available balance of
                // 84.5.
                if (!reversed && !refund && balance != null) {
                    balance = balance.subtract(amount);
                    str += "[" + name + "]可用余额：" + NumberUtil.trimZeros(balance) + "," + useMoneyStr + validStr + "\n";
                } else {
                    str += "[" + name + "]" + useMoneyStr + validStr + "\n";
                }
            }
        }
        if (!StringUtil.isEmpty(str)) {
            str = "* 购物卡信息:\n" + str;
        }
        Logger.log("shoppingCardCost......str=" + str);
        return str;
    }

    private String findTemplateJson(int type, Function1<String,Unit> callback){
        // Line width maps to a template size code: 32 to 0, 48 to 1, 64 to 2, and any other width
        // to 1.
        int size;
        switch (getMaxLineLen()) {
            case 32:
                size = 0;
                break;
            case 48:
                size = 1;
                break;
            case 64:
                size = 2;
                break;
            default:
                size = 1;
                break;
        }
        String jsonData = null;
        if (ListUtil.isNotEmpty(AppConfig.printTemplates)){
            SyncClientPrintTemplate matched = null;
            // The first template in list order that matches both type and size wins; later matches
            // are ignored.
            for (SyncClientPrintTemplate t: AppConfig.printTemplates) {
                if (t.getTemplateType() == type && t.getTemplateSize() == size) {
                    if(ticketType != 2){
                        matched = t;
                        break;
                    }else{
                        //类型2的单据还需按模板用途筛选
                        Integer templateUseType = t.getUseType();
                        // A null use type counts as 0, which is accepted under either filter
                        // setting. With useTypeFilter true, use types 0 and 1 match; with it
                        // false, 0 and 2 match.
                        if(templateUseType == null){
                            templateUseType = 0;
                        }
                        if(useTypeFilter){
                            if(templateUseType == 0 || templateUseType == 1){
                                matched = t;
                                break;
                            }
                        }else{
                            if(templateUseType == 0 || templateUseType == 2){
                                matched = t;
                                break;
                            }
                        }
                    }
                }
            }
            // The callback gets the metadata only when a template matched. The method returns null
            // when nothing matched or the template list is empty.
            if (matched != null) {
                   jsonData = matched.getJsonData();
                   if(callback != null){
                       String metaData = matched.getMetaData();
                       callback.invoke(metaData);
                   }
            }
        }
        return jsonData;
    }

    @Override
    @NonNull
    public String getPayMethodText(int keyIndex) {
        // Builds one "name:amount" entry per stored pay info, in order, then lets
        // adjustPayMethodText rework the builder. keyIndex is used only by the inherited fallback,
        // which runs when there is no order detail or no pay info.
        if (orderDetail != null) {
            List<OrderPayInfo> orders = orderDetail.getOrderPayinfos();
            if(ListUtil.isNotEmpty(orders)){
                StringBuilder results = new StringBuilder(32);
                for(OrderPayInfo info: orders){
                    int payCode = info.getPayMethodCode();
                    String name = null;
                    // Prefers the display name of the first configured pay method with the same
                    // code, and falls back to the name stored on the order.
                    for (SdkCustomerPayMethod customerPayMethod : AppState.payMethods) {
                        if(customerPayMethod.getCode().intValue() == payCode){
                            name = customerPayMethod.getDisplayName();
                            break;
                        }
                    }
                    if (name == null) {
                        name = info.getPayMethodName();
                    }
                    results.append(name).append(":").append(NumberUtil.formatAmount(info.getPayAmount()));
                }
                adjustPayMethodText(results);
                return results.toString();
            }
        }
        return super.getPayMethodText(keyIndex);
    }

    @Override
    protected void loadTemplate() {
        Logger.log("DDDDDD maxLineLen:" + maxLineLen);

        // Ticket type 2 searches for synced template type 3, and any other type searches for type
        // 1. A match also hands its metadata to applyMetaData.
        String jsonData;
        if (ticketType == 2) {
            jsonData = findTemplateJson(3, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String s) {
                    applyMetaData(s);
                    return null;
                }
            });
        }else {
            jsonData = findTemplateJson(1, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String s) {
                    applyMetaData(s);
                    return null;
                }
            });
        }

        // A null or empty JSON falls back to a built-in template: the wide one for width 48 and
        // the default for every other width. This method sets isAdvancedMode only on the synced
        // path.
        if(jsonData!= null && !jsonData.isEmpty()){
            template = jsonData;
            isAdvancedMode = true;
        }else{
            switch (maxLineLen) {
                case 32:
                    template = AppConfig.defaultOrderTemplate;
                    break;
                case 48:
                    template = AppConfig.wideOrderTemplate;
                    break;
                default:
                    template = AppConfig.defaultOrderTemplate;
                    break;
            }
        }
        // Font sizes are applied after the template is set, based on the current line width.
        template = AmountFormatter.normalize(template);
        applyFontSizes();
    }

    @Override
    public int getPrintTimes() {
        // Type 2 uses the receive-receipt count setting; every other type uses the delivery count
        // setting.
        if(ticketType == 2){
            return PosSettings.getPrintReceiveReceiptsTime();
        }else{
            return PosSettings.getPrintReceiveReceiptsTimeDeliver();
        }
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(final EscPrinter printer) {
        Logger.log("FFFFFF template = " + template);
        // Returns null, so nothing is printed, when the checker refuses. The kind passed is 3 for
        // type 2 and 1 otherwise, the same mapping used for template types.
        if (!PrintChecker.canPrint(printer, printTicket.getSdkRestaurantTables(), ticketType == 2 ? 3 : 1)) {
            return null;
        }
        // Printer and status tracker are replaced on each call. The template is reloaded
        // afterwards, so the current useTypeFilter and synced templates apply.
        this.printer = printer;
        this.printUtil = new PrintStatusTracker(this.printer);
        loadTemplate();
        printUtil.setAdvancedMode(isAdvancedMode);
        // Totals are reset before the item pass, because the amount fields read them later and
        // values from an earlier call must not carry over.
        totalQuantity = totalAmount = extraAmount = BigDecimal.ZERO;
        // Bracket markers around the remark are stripped before the global marker replacement.
        // Otherwise the whole multi-line remark would sit inside one pair of size codes; the flags
        // let each remark line be sized instead.
        if (template.contains("[[#{备注}]]")){
            remarkDoubleBracket = true;
            template = template.replace("[[#{备注}]]", "#{备注}");
        }else if(template.contains("[%#{备注}%]")){
            remarkSingleBracket = true;
            template = template.replace("[%#{备注}%]", "#{备注}");
        }
        // [[ ]] become large-font codes and [% %] medium-font codes of the given printer. Carriage
        // returns are removed next so later splitting only sees \n.
        String normal = template.replace("[[", printer.largeStart).replace("]]", printer.largeEnd).replace("[%", printer.mediumStart).replace("%]", printer.mediumEnd);
        Logger.log("FFFFFF printStr = " + normal);
        normal = normal.replace("\r", "");

        String printStr = normal;
        // Runs before any field is filled, so it can still see the #{商品信息} placeholder.
        applyItemHeader(printStr);
        String multiList = "";
        // The company name is also reused as the title for non-type-2 receipts at the end.
        if (AppState.loginUser != null) {
            multiList = AppState.loginUser.getCompany();
        }

        if (!TextUtils.isEmpty(multiList)) {
            printStr = printStr.replace("#{店名}", multiList);
        } else {
            printStr = printStr.replace("#{店名}", "");
        }

        if (AppState.loginUser != null && AppState.loginUser.getAddress() != null) {
            printStr = printStr.replace("#{店址}", AmountFormatter.formatName(AppState.loginUser.getAddress()));
        } else {
            printStr = printStr.replace("#{店址}", "");
        }

        if (AppState.loginUser != null && !TextUtils.isEmpty(AppState.loginUser.getTel())) {
            printStr = printStr.replace("#{联系电话}", AppState.loginUser.getTel());
        } else {
            printStr = printStr.replace("#{联系电话}", "");
        }

        String seatNo = ReceiptTemplates.getDispatchNo(printTicket);
        // When this is true, most amount, fee and discount fields below print as empty text.
        boolean isMeituanExpress = printTicket.getOrderSource() != null && printTicket.getOrderSource().contains("美团");

        printStr = printStr.replace("#{派单序号}", seatNo == null ? "" : seatNo);

        SdkTicket ticket = printTicket.getSdkTicket();
        SdkCashier cashier = ticket.getSdkCashier();
        String cashierName = cashier == null ? "" : cashier.getName();
        printStr = printStr.replace("#{收银员}", cashierName);
        printStr = printStr.replace("#{流水号}", ticket.getWebOrderNo());
        printStr = printStr.replace("#{收货人}", printTicket.getOrderName());

        printStr = printStr.replace("#{外卖平台}", printTicket.getOrderSource() == null ? "" : printTicket.getOrderSource());

        String orderSourceSN = printTicket.getOrderSourceSn();
        // An empty source number removes the whole template line that holds the placeholder, not
        // just the placeholder.
        if (TextUtils.isEmpty(orderSourceSN)) {
            printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{外卖单号}");
        } else {
            printStr = printStr.replace("#{外卖单号}", orderSourceSN);
        }

        String reservationTime = "";
        if (!TextUtils.isEmpty(printTicket.getReservationTime())) {
            reservationTime = printTicket.getReservationTime();
        }
        // A delivery type of 2 is treated as self-pickup in the fallback wording below.
        Integer deliveryType = orderDetail != null ? orderDetail.getDeliveryType() : null;

        String deliveryTime = "";
        // A ticket delivery time wins. Without one, the reservation time is used, and without that
        // the immediate pickup or delivery wording is used.
        if (ticket.getDeliveryTime() != null) {
            deliveryTime = DateUtil2.formatDateTime(ticket.getDeliveryTime());
            Logger.log("deliveryTime---->" + deliveryTime);
            printStr = printStr.replace("#{送达时间}", deliveryTime);
        }else{
            String deliveryTimeName = "";
            if (deliveryType != null && deliveryType.intValue() == 2) {
                deliveryTimeName = "立即自取";
            } else {
                deliveryTimeName = "立即配送";
            }
            printStr = printStr.replace("#{送达时间}", !StringUtil.isEmpty(reservationTime) ? reservationTime : deliveryTimeName);
        }

        // Only one of the booked delivery and booked pickup fields gets a value. Example: no
        // delivery time and reservation R give pickup R and an empty delivery field.
        if (StringUtil.hasText(deliveryTime)) {
            printStr = printStr.replace("#{预约送达时间}", deliveryTime);
            printStr = printStr.replace("#{预约自取时间}", "");
        } else {
            printStr = printStr.replace("#{预约自取时间}", reservationTime);
            printStr = printStr.replace("#{预约送达时间}", "");
        }
        printStr = printStr.replace("#{预约时间}", reservationTime);
        printStr = printStr.replace("#{预约送达时间}", deliveryTime);
        printStr = printStr.replace("#{预约自取时间}", reservationTime);
        //打印时间
        printStr = printStr.replace("#{打印时间}", DateUtil2.getCurrentDateTime());
        //付款方式
        printStr = printStr.replace("#{付款方式}", getPayMethodText(0));
        // Phone and address are taken from the ticket as is, with no empty-value fallback.
        printStr = printStr.replace("#{客户电话}", printTicket.getOrderTel());

        /*--------------------------------配送方式-------------------------------*/
        if (printStr.contains("#{配送方式}")) {
            // A positive shipping template uid means express wording. Anything else, including a
            // missing order detail, means city delivery wording.
            if (orderDetail != null && orderDetail.getShippingtemplateUid() > 0) {
                printStr = printStr.replace("#{配送方式}", getResourceString(GiftStringRes.delivery_type_express));
            }else{
                printStr = printStr.replace("#{配送方式}", getResourceString(GiftStringRes.delivery_type_city_delivery));
            }
        }
        /*--------------------------------配送方式-------------------------------*/

        //取客户址
        String customerAddress = printTicket.getOrderAddress();
        // Addresses are split to the line width only for non-label printers outside advanced mode.
        // The third argument tells splitLines whether the placeholder directly follows the
        // medium-font code.
        if (!printer.isLabelPrinter() && !isAdvancedMode) {
            //按行宽拆分地址
            ArrayList<String> addressStrings = printUtil.splitLines(customerAddress, maxLineLen, printStr.contains(printer.mediumStart + "#{客户地址}"));
            StringBuilder customerAddressStringBuffer = new StringBuilder();
            for (int i = 0; i < addressStrings.size(); i++) {
                if (i == addressStrings.size() - 1) {
                    customerAddressStringBuffer.append(addressStrings.get(i));
                } else {
                    // Pieces are joined with the printer's line end, with none after the last
                    // piece.
                    customerAddressStringBuffer.append(addressStrings.get(i)).append(printer.lineEnd);
                }
            }
            customerAddress = customerAddressStringBuffer.toString();
        }
        printStr = printStr.replace("#{客户地址}", customerAddress);

        // Only separator placeholders that end their line are replaced here.
        printStr = printStr.replace("#{分割线}\n", printUtil.getSeparatorLine());

        //商品----
        if (printStr.contains("#{商品信息}")) {
            // Product block mode: every item is appended as a line built from the item line
            // template.
            if (printStr.contains("#{条码}")) {
                hasBarcode = true;
                printStr = printStr.replace("#{条码}", "");
            } else {
                hasBarcode = false;
            }
            StringBuilder products = new StringBuilder(320);
            for (SdkTicketItem pt : items) {
                appendItemLine(products, pt, true);
            }
            // The product block is framed by separator lines, with the column header above the
            // items.
            printStr = printStr.replace("#{商品信息}", printUtil.getSeparatorLine() + productHeader + products.toString() + printUtil.getSeparatorLine());
        }else{
            // Without a product block, the per-field item placeholders are filled instead.
            printStr = fillItemFields(printStr);
        }
        String orderAmount = NumberUtil.formatAmount(totalAmount);
        String realAmount = NumberUtil.formatAmount(ticket.getTotalAmount());
        String productCount = NumberUtil.trimZeros(totalQuantity);
        BigDecimal takeMoney = printTicket.getTakeMoney();
        String takeMoneyStr = NumberUtil.formatAmount(takeMoney);
        // A missing merchant receipt counts as zero.
        BigDecimal poiReceive = BigDecimal.ZERO;
        String productActualIncome = "";
        if (ticket.getPoiReceive() != null) {
            poiReceive = ticket.getPoiReceive();
        }
        productActualIncome = NumberUtil.formatAmount(poiReceive);
        printStr = printStr.replace("#{总数量}", productCount).replace("#{总数}", productCount).replace("#{商品实收}", isMeituanExpress ? "" : productActualIncome).replace("#{顾客实付}", isMeituanExpress ? "" : takeMoneyStr).replace("#{实付金额}", isMeituanExpress ? "" : takeMoneyStr).replace("#{合计金额=总金额}", isMeituanExpress ? "" : takeMoneyStr);

        // Fee pattern used below: a non-zero value replaces the placeholder, prefixed by a text
        // label only outside advanced mode. A zero or null value removes the placeholder's whole
        // line.
        if (printStr.contains("#{配送费}")) {
            BigDecimal value = orderDetail != null ? orderDetail.getShippingFee() : null;
            if (value != null && value.compareTo(BigDecimal.ZERO) != 0) {
                printStr = printStr.replace("#{配送费}", isMeituanExpress ? "" : (isAdvancedMode ? "" : "配送费：") + NumberUtil.formatAmount(value));
            } else {
                printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{配送费}");
            }
        }

        BigDecimal packageFee = ticket.getPackageFee();
        if (packageFee != null && packageFee.compareTo(BigDecimal.ZERO) != 0) {
            printStr = printStr.replace("#{打包费}", isMeituanExpress ? "" : (isAdvancedMode ? "" : "打包费：") + NumberUtil.formatAmount(packageFee));
        } else {
            printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{打包费}");
        }
        BigDecimal serviceFee = ticket.getServiceFee();
        BigDecimal plateformActivityFee = ticket.getActivityFeePlatF();
        BigDecimal shopActivityFee = ticket.getActivityFeeShopPart();
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            printStr = printStr.replace("#{其他费用}", isMeituanExpress ? "" : (isAdvancedMode ? "" : "其他费用：") + NumberUtil.formatAmount(serviceFee));
        } else {
            printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{其他费用}");
        }
        BigDecimal taxFee = ticket.getTaxFee();

        // Tax and service fee are replaced with no zero check, so their lines stay even when zero.
        printStr = printStr.replace("#{税费}", isMeituanExpress ? "" : NumberUtil.formatAmount(taxFee));
        printStr = printStr.replace("#{服务费}", isMeituanExpress ? "" : NumberUtil.formatAmount(serviceFee));

        if (plateformActivityFee != null && plateformActivityFee.compareTo(BigDecimal.ZERO) != 0) {
            printStr = printStr.replace("#{平台优惠}", isMeituanExpress ? "" : (isAdvancedMode ? "" : "平台优惠：") + NumberUtil.formatAmount(plateformActivityFee));
            printStr = printStr.replace("#{外卖平台优惠}", isMeituanExpress ? "" : NumberUtil.formatAmount(plateformActivityFee));
        } else {
            printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{平台优惠}");
            printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{外卖平台优惠}");
        }

        if (shopActivityFee != null && shopActivityFee.compareTo(BigDecimal.ZERO) != 0) {
            printStr = printStr.replace("#{商家优惠}", isMeituanExpress ? "" : (isAdvancedMode ? "" : "商家优惠：") + NumberUtil.formatAmount(shopActivityFee));
        } else {
            printStr = ReceiptTemplates.removePlaceholderLine(this, printStr, "#{商家优惠}");
        }
        // The order discount total is filled by the shared helper unless isMeituanExpress blanks
        // it.
        if (printStr.contains("#{订单优惠}")) {
            if (isMeituanExpress) {
                printStr = printStr.replace("#{订单优惠}", "");
            } else {
                //处理订单优惠总额
                printStr = ReceiptTemplates.fillOrderDiscount(this, printStr, printTicket);
            }
        }

        //积分抵扣------------------------------------------------------------------------------
        String usepoint = "";
        String point2Money = "";
        BigDecimal usePoint = ticket.getUsedPoint();
        // The point text needs both the used points and their money value to be positive.
        if (usePoint != null && usePoint.compareTo(BigDecimal.ZERO) > 0) {
            usepoint = NumberUtil.trimZeros(usePoint);
        }
        BigDecimal p2m = ticket.getPointToMoney();
        if (p2m != null && p2m.compareTo(BigDecimal.ZERO) > 0) {
            point2Money = NumberUtil.formatAmount(p2m);
        }

        if (!TextUtils.isEmpty(usepoint) && !TextUtils.isEmpty(point2Money)) {
            printStr = printStr.replace("#{积分抵扣}", isMeituanExpress ? "" : getResourceString(GiftStringRes.use_point_to_money, usepoint, point2Money));
        } else {
            // A non-space character right before the placeholder means the line has a label, so
            // only the placeholder goes. Example: "积分:#{积分抵扣}" keeps "积分:", while a line holding
            // only the placeholder is removed with its newline.
            if (Pattern.compile("[\\S]+#\\{积分抵扣\\}").matcher(printStr).find()) {
                printStr = printStr.replace("#{积分抵扣}", "");
            } else {
                printStr = printStr.replace("#{积分抵扣}\n", "");
            }
        }

        //结尾
        Logger.log("FFFFFF printStr = " + printStr);
        // Title lines are collected first; the filled template lines are appended after them.
        ArrayList<String> data = new ArrayList<>();
        // Types 1 and 3 get their own title, and any reprint also gets the extra-print title.
        if (ticketType == 1 || isReprint) {
            data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.add_print_receipt)));
        }
        if (ticketType == 3){
            data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.downgrade_order_self_delivery)));
        }
        String inputData_all = "";
        // Advanced mode adds only the reservation title. The template is expected to carry the
        // rest.
        if (isAdvancedMode) {
            if (!TextUtils.isEmpty(printTicket.getReservationTime())) {
                data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.kitchen_receipt_reservations)));
            }
        } else {
            String reservation = "";
            //外卖取货凭证打印预约标记
            if (!TextUtils.isEmpty(printTicket.getReservationTime())) {
                reservation = getResourceString(GiftStringRes.kitchen_receipt_reservations);
            }
            if(ticketType == 2) {
                if (!TextUtils.isEmpty(printTicket.getReservationTime())) {
                    data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.kitchen_receipt_reservations)));
                }
                data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.receive_order)));
            }else{
                // Non-type-2 receipts get a store-named title only when a company name is known,
                // with the reservation mark appended.
                if (!TextUtils.isEmpty(multiList)) {
                    data.addAll(printUtil.getTitleLines(multiList + getResourceString(GiftStringRes.delivery_receipt) + reservation));
                }
            }
        }

        // Reversed with refund 0 is a deleted sale; reversed with refund set is a deleted return;
        // a refund alone is a return. Each title is followed by a blank line.
        if (ticket.getReversed() == 1) {
            if (ticket.getRefund() == 0) {
                data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.del_sale_receipt)));
                data.add(printUtil.blankLine());
            } else {
                data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.del_return_receipt)));
                data.add(printUtil.blankLine());
            }
        } else if (ticket.getRefund() == 1) {
            data.addAll(printUtil.getTitleLines(getResourceString(GiftStringRes.return_receipt)));
            data.add(printUtil.blankLine());
        }


        String remark = printTicket.getRemark();

        String shoppingCardText = buildShoppingCardText();
        String mark = shoppingCardText;
        // The card text follows the remark. Without a remark, only the card text is used and no
        // remark label is added.
        if (!TextUtils.isEmpty(remark)) {
            mark = (isAdvancedMode ? "" : getResourceString(GiftStringRes.mark_str)) + remark + "\n" + shoppingCardText;
        }
        // Each remark line is wrapped on its own, in medium, large or normal size according to the
        // flags set earlier.
        String[] markStrLines = mark.split("\n");
        List<String> remarkList = new ArrayList<>();
        for (int i = 0; i < markStrLines.length; i++) {
            if (remarkSingleBracket){
                remarkList.addAll(printUtil.mediumLines(markStrLines[i]));
            }else if(remarkDoubleBracket){
                remarkList.addAll(printUtil.largeLines(markStrLines[i]));
            }else {
                remarkList.addAll(printUtil.textLines(markStrLines[i]));
            }
        }

        StringBuilder markBuilder = new StringBuilder();

        for (String markStr: remarkList) {
            // In advanced mode the line ends added by wrapping are removed, so the remark follows
            // the template's own layout.
            if (isAdvancedMode) {
                markBuilder.append(markStr.replace(printer.lineEnd, ""));
            }else{
                markBuilder.append(markStr);
            }
        }
        printStr = printStr.replace("#{备注}", markBuilder.toString());
        // The remaining shared fields are filled in a fixed order: order source, amounts, then
        // common fields.
        printStr = ReceiptTemplates.fillOrderSourceFields(this, printTicket, orderSourceSN, printStr);
        printStr = ReceiptTemplates.fillAmountFields(this, printTicket, summaryData, totalAmount, totalQuantity, printStr);

        String inputData = ReceiptTemplates.fillCommonFields(this, printTicket, printStr);
        // Wrapping follows autoWrap and runs before the optional and closing tags are replaced.
        inputData_all += replaceCommonTags(wrapLines(inputData, autoWrap));

        if (inputData_all.contains("#{优惠券使用明细}")) {
            if (isMeituanExpress) {
                inputData_all = inputData_all.replace("#{优惠券使用明细}", "");
            } else {
                inputData_all = ReceiptTemplates.fillCouponDetails(this, inputData_all, printTicket);
            }
        }
        inputData_all = replaceOptionalTags(inputData_all);
        inputData_all = replaceClosingTags(inputData_all);
        String[] destStr;
        inputData_all = ReceiptTemplates.fillTicketFields(printTicket, inputData_all);
        inputData_all = ReceiptTemplates.fillFooterFields(printTicket, inputData_all);
        // String.split drops trailing empty strings, so a sentinel line is added to keep trailing
        // blank lines. Each line gets the printer line end, and the sentinel is removed just
        // before returning.
        destStr = (inputData_all + "\nGSKDL").split("\\n");
        for (String str : destStr) {
            if (str != null) {
                data.add(str + printer.lineEnd);
            }
        }

        data.remove(data.size() - 1);//删除最后一行
        return data;
    }

    @Override
    protected void applyFontSizes() {
        // Only widths 32 and 48 set sizes; any other width keeps the sizes already held.
        switch (maxLineLen) {
            case 32:
                largeFontSize = 12;
                mediumFontSize = 4;
                smallFontSize = 4;
                break;
            case 48:
                largeFontSize = 14;
                mediumFontSize = 4;
                smallFontSize = 4;
                break;
        }
    }

    @Override
    protected void applyItemHeader(String template) {
        // Outside advanced mode with a product block, the item line template and header are set
        // only if no item template exists yet. Widths up to 32 use the tighter column spacing, and
        // wider paper uses the wider spacing.
        if (!isAdvancedMode && template.contains("#{商品信息}")) {
            if (itemLineTemplate == null) {
                if (maxLineLen <= 32) {
                    itemLineTemplate = "#{商品名称}    #{单价}  #{数量}  #{小计}\n";
                    productHeader = getResourceString(GiftStringRes.pin_print_product_name) + "        " + getResourceString(GiftStringRes.price) + "  " + getResourceString(GiftStringRes.qty) + "  " + getResourceString(GiftStringRes.pin_print_total_amount) + "\n";
                } else {
                    itemLineTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
                    productHeader = getResourceString(GiftStringRes.pin_print_product_name) + "            " + getResourceString(GiftStringRes.price) + "       " + getResourceString(GiftStringRes.qty) + "      " + getResourceString(GiftStringRes.pin_print_total_amount) + "\n";
                }
                itemLineFormat = itemLineTemplate;
            }
        } else {
            super.applyItemHeader(template);
        }
    }

    /**
     * Takes effect on the next toPrintStrings call, where the value is passed to wrapLines.
     */
    @Override
    public void setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    @Override
    public int getType() {
        return ticketType;
    }

    /**
     * Affects template choice only for ticket type 2, and only if set before toPrintStrings runs.
     */
    public void setUseTypeFilter(boolean useTypeFilter) {
        this.useTypeFilter = useTypeFilter;
    }
}
