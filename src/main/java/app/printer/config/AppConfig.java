package app.printer.config;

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
    public static String tagProductSortType;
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
}
