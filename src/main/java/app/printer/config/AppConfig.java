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
    public static int tagProductSortType;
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
}
