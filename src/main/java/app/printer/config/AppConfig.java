package app.printer.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/** The app's configuration switches (static). */
public class AppConfig {
    /** Build flavour name, e.g. "landiERP", "guoquanSelfRetail". */
    public static String appType = "";
    /** Distribution channel, e.g. "sunmi", "fuiou"; never null. */
    public static String channel = "";
    /** 4 = self-service terminal. */
    public static int terminalType = 0;
    public static boolean cashierTagFilter;
    public static Integer categoryTagMode;
    public static int productSortType;
    /** "1" name, "2" price, "3" ..., "4" tag order. */
    public static String tagProductSortType = "";
    public static boolean exactExtBarcodeOnly;
    public static boolean groupByBarcodePrefix;
    public static boolean groupProductSpecs;
    public static boolean includeNoStockInCheck;
    /** Caps product queries at 10 rows. */
    public static boolean limitQueryResults;
    public static boolean unionExactBarcodeSearch;
    public static boolean useAttribute4;
    public static boolean useBatchCost;
    public static boolean useProductCheckTime;
    public static boolean useCustomTicketSaveDays;
    public static int customTicketSaveDays;
    /** Industry of the shop when useUserIndustry is off: 0 retail, 1 catering, 2, 3 life service, 4 maternity, 5 pet, 6 bakery, 7 fresh, 8 beauty. */
    public static int industryMode;
    /** Take the industry from the signed-in user rather than industryMode. */
    public static boolean useUserIndustry;
    public static boolean legacyModeDisabled;
    public static int shopType;
    /** The app runs as the RShop (customers' ordering) client. */
    public static boolean rShopMode;
    public static boolean ySixMode;
    /** Products sold by the case are offered. */
    public static boolean caseProductEnabled;
    /** The store may add products to its catalogue from the till. */
    public static boolean canAddProduct;
    /** Products are kept in batches (production date, expiry). */
    public static boolean batchEnabled;

    // The main sales screen's switches.
    /** How products show: 0 a list, 4 a picture grid (the self-checkout layout). */
    public static int mainProductShowType;
    /** 0 retail, 6 Chinese food (EvvoVel); other values serve dishes at tables. */
    public static int businessType;
    /** 0 a counter till, 1 a mobile till, 4 self-checkout. */
    public static int posMode;
    /** 1: the till works for a store that may not hang orders unless allowHang. */
    public static int workMode;
    public static boolean allowHang;
    public static boolean checkoutAllowed = true;
    public static boolean servingCheckout;
    /** 1: appointments are taken on the main screen. */
    public static int appointmentMode;
    public static boolean hideMessage;
    public static boolean showCountLayout;
    public static boolean quietMode;
    public static boolean handoverPrint;
    public static boolean hysPaymentDisabled;
    /** Mark numbers: the server's, else counted per day (markNoMode 4: after markNoPrefix), else from the settings. */
    public static boolean useServerMarkNo;
    public static boolean useDayMarkNo;
    public static int markNoMode;
    public static String markNoPrefix = "";
    public static boolean sellPriceChangeEnabled;
    public static boolean traceCodeEnabled;
    public static boolean categoryQueryEnabled;
    public static boolean printErrorHintEnabled = true;
    /** Products that stopped selling may not be sold. */
    public static boolean checkStopSelling;
    /** A scanned "main-sub" barcode is looked up by its first part. */
    public static boolean splitBarcodeByDash;
    /** How quantities are typed in a stock check. */
    public static int checkInputMode;
    /** A stock check may add a count to the one already taken (else it replaces it). */
    public static boolean checkQtyAccumulate;
    /** Clothing and bakery stores count with the check keyboard of their own. */
    public static boolean checkKeyboardSetting;
    /** Flow out: 1 scans add at once; flowOutAddMode 0 asks for the quantity. */
    public static int flowOutMode;
    public static int flowOutAddMode;
    /** Flow requests: 1 the parent store verifies them, 2 from a template. */
    public static int flowRequestMode;
    public static boolean verifyParentFlow;
    /** Takeout delivery companies: the goods type and cargo type chosen for each (-1: none). */
    public static DeliverGoodsType shanSongGoodsType;
    public static DeliverGoodsType shunFengGoodsType;
    public static int shanSongCargoType = -1;
    public static int shunFengCargoType = -1;
    /** The label printer's switches and template for product labels. */
    public static boolean[] printFlags = new boolean[11];
    public static char[] printTemplate = new char[0];

    /** A new flow out starts with the quantity asked for each product. */
    public static void resetFlowOut() {
        flowOutAddMode = 0;
    }

    // The scale and the labels it prints (barcode layout, units, accuracy).
    public static boolean scaleUnitEnabled;
    /** 0: the unit at scaleUnitIndex; 1 kg, 2 斤, 3 lb, 4 司马斤, 5 两, 6 安士. */
    public static int scaleUnitType;
    /** 0 kg, 1 斤, 2 lb. */
    public static int scaleUnitIndex;
    /** 1 + the index of the unit amounts are offset into, 0 for none. */
    public static int scaleUnitOffset;
    public static String paymentChannel = "";
    /** Replaces the first two digits (the flag) of a scale label's barcode. */
    public static String barcodePrefix;
    /** Grams of the base unit. */
    public static BigDecimal weightDivisor = new BigDecimal(1000);
    /** The scale's barcode layout (F flag, W product code, E amount, N quantity, P price, C check). */
    public static String defaultBarcodeType = "FFWWWWWEEEEEC";
    /** How amounts are rounded: 0 to cents, 1 to tenths, 2 to whole units, 3 and 4 the same cut off. */
    public static int amountMode;
    public static PieceFormat pieceFormat;
    public static BarcodeDataFormats barcodeDataFormat;
    /** The scale identifies products by a 5-digit PLU code instead of a 7-digit product code. */
    public static boolean weightPluMode;

    public static boolean isWeightPluMode() {
        return weightPluMode;
    }

    /** How counted (not weighed) scale products write their count. */
    public static class PieceFormat {
        private String pieceFormat;

        public String getPieceFormat() {
            return pieceFormat;
        }

        public void setPieceFormat(String pieceFormat) {
            this.pieceFormat = pieceFormat;
        }
    }

    /** The accuracy of a scale label's amount and weight fields. */
    public static class BarcodeDataFormats {
        private BarcodeDataFormat currentBarcodeDataFormat;

        public BarcodeDataFormat getCurrentBarcodeDataFormat() {
            return currentBarcodeDataFormat;
        }

        public void setCurrentBarcodeDataFormat(BarcodeDataFormat currentBarcodeDataFormat) {
            this.currentBarcodeDataFormat = currentBarcodeDataFormat;
        }
    }

    public static class BarcodeDataFormat {
        /** 1: amounts in cents, else in tenths. */
        private Short amountAccuracy = 0;
        /** 1: weights in 10 g, 2: in 100 g, else in grams. */
        private Short weightAccuracy = 0;

        public Short getAmountAccuracy() {
            return amountAccuracy;
        }

        public void setAmountAccuracy(Short amountAccuracy) {
            this.amountAccuracy = amountAccuracy;
        }

        public Short getWeightAccuracy() {
            return weightAccuracy;
        }

        public void setWeightAccuracy(Short weightAccuracy) {
            this.weightAccuracy = weightAccuracy;
        }
    }

    /** 4: a device whose pop-ups take the full screen. */
    public static int deviceType;
    /** Products are counted per stall (area). */
    public static boolean productAreaEnabled;

    public static boolean useProductArea() {
        return productAreaEnabled;
    }

    /** Whether the cashier may change a line's quantity on its detail page. */
    public static boolean qtyEditable = true;
    /** The scale: the tare is taken off its weight; its type (7: three decimals); its weight converted to the product's unit. */
    public static boolean deductTare;
    public static int scaleType;
    public static boolean scaleUnitConvert;

    /** How new batch numbers come about: 1 from a chosen date, 2 also with expiry, 0 and 3 today. */
    public static int batchNoMode;
    /** A batch quantity is typed with the quantity. */
    public static boolean enableBatchQty;

    // The checkout's switches.
    /** The guider, remark and ticket-tag bars show; a guider is asked before paying (check) or finishing (required). */
    public static boolean showGuider = true;
    public static boolean showRemark = true;
    public static boolean guiderCheckEnabled;
    public static boolean guiderRequired;
    /** The checkout's options bar is off; the pre-ticket print is hidden (table service). */
    public static boolean checkoutOptionDisabled;
    public static boolean hidePreTicketPrint;
    /** The new checkout is used (the settings screen can switch it off). */
    public static boolean checkoutNewVersion = true;
    /** Pay methods take their amount on an input screen first (direct pay). */
    public static boolean directPay;
    /** Change is not given (it is kept for the customer). */
    public static boolean changeDisabled;
    /** A zero amount needs no customer authorisation. */
    public static boolean noAuthForZeroAmount;
    /** A group-buy coupon counts its booked amount only, not the discount on top (times its quantity). */
    public static boolean couponBookAmountOnly;
    /** The Adyen terminal's settings (empty: not set up); online pay through the new pay screen. */
    public static String adyenConfig = "";
    public static boolean newOnlinePay;
    /** The paid amount is announced (a pay speaker); the sold products are recorded (1). */
    public static boolean payAnnounceEnabled;
    public static int recordSaleProducts;
    /** Leaving a table's checkout keeps its sale. */
    public static boolean retainSellingData;
    public static boolean travelEnabled;
    public static boolean useShoppingCardCost;
    /** The low-balance warning was shown in this checkout. */
    public static boolean warningShown;
    /** Coupons pay (the coupon pay switch), their state when the settings were opened, and no coupon discount on deposits. */
    public static boolean useCouponPay;
    public static boolean couponApplied;
    public static boolean couponDiscountDisabled;
    /** The store's account id in the cloud. */
    public static long accountId;

    // Receipts and labels.
    /** The device model ("JR2" feeds a line after its item slips). */
    public static String deviceModel = android.os.Build.MODEL;
    /** A slip starts with the printer's reset command. */
    public static boolean useHeaderCmd;
    /** Product labels list the price of each customer category. */
    public static boolean printMultiCustomerPrice;
    /** The store's receipt templates from the cloud (type, paper size, its JSON). */
    public static List<SyncClientPrintTemplate> printTemplates = new ArrayList<>();
    /** The store's product label template (#{...} tokens). */
    public static String productLabelTemplate;
    /** The store's price label template, and how its labels sit on the paper. */
    public static SdkLabelPrintingTemplate labelPrintingTemplate;
    public static boolean labelSettingEnabled;
    public static boolean labelExtraSettingEnabled;
    public static int labelHorizontalOffset;
    public static int labelVerticalOffset;
    public static int labelGapSize;
    /** The built-in takeout order receipt: #{...} tokens, [[ ]] large and [% %] medium type. */
    public static String defaultOrderTemplate = "[[#{外卖平台} #{派单序号}]]\n#{分割线}\nOrder: #{流水号}\n"
            + "Platform order: #{外卖单号}\nDeliver: #{送达时间}\nPrinted: #{打印时间}\n#{商品信息}\n"
            + "Items: #{总数量}\n#{配送费}\n#{打包费}\nPaid: #{顾客实付}\nPay: #{付款方式}\n#{分割线}\n"
            + "#{备注}\n[%#{客户地址}%]\n#{收货人} #{客户电话}\n";
    public static String wideOrderTemplate = defaultOrderTemplate;

    // The order history's switches.
    /** Prices include tax (the tax shows within the total, not on top). */
    public static boolean taxIncluded;
    /** How the self-run platform's orders go back ("" or "1": not from the till; "0": only those not paid with code 96). */
    public static String ziyingPlatformMode = "";
    /** A web order is refunded before its payment is reversed. */
    public static boolean refundWebOrderFirst;
    /** The store's business mode (4: orders are reversed elsewhere). */
    public static int businessMode;
    /** Tickets from before the last handover may be refunded / reversed. */
    public static boolean allowRefundBeforeHandover;
    public static boolean allowReverseBeforeHandover;
    /** A sale that has a refund may not be refunded again. */
    public static boolean disallowRepeatRefund;
    /** A paid exception order prints its sale receipt too. */
    public static boolean extraReceiptEnabled;
    /** An exception order's online payment is queried before it is filled. */
    public static boolean queryOnlinePayBeforeFill;
    /** The till shows sales without their table, customer and remark. */
    public static boolean liteMode;
}
