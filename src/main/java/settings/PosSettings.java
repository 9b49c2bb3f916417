/*
 * Keeps every setting as a string in one private SharedPreferences file. The typed getters parse
 * that string on each read, and the setters write its String.valueOf form, so a key keeps its type
 * only by how it is read. load(context) copies the local properties file over the preferences and
 * then refreshes two global flags from them. The getters and put take ManagerApp's instance as
 * their context, so they work only once the application object exists.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.vo.KdsBakeResult;

/**
 * The app's settings (server address, terminal and printer addresses, switches the screens
 * read and write), kept in the "pos_settings" preferences under the name of their getter
 * ("serverUrl", "posTerminalConnectionAddress", "printerIpInfo"...).
 * When the app starts, the entries of the local settings file {@value #FILE_NAME} are laid over
 * them: the file named by the system property "pos.settings", else the one in the app's files
 * folder, else the one in the working folder.
 */
public class PosSettings {

    public static final String FILE_NAME = "pos.properties";
    /**
     * The preferences file name. Changing it starts from empty settings, because values kept under
     * the old name are no longer read.
     */
    private static final String PREFS = "pos_settings";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private PosSettings() {
    }

    /** Reads the settings file, if there is one, into the preferences. */
    public static void load(Context context) {
        File file = settingsFile(context);
        // With no file, the preferences stay as they were, and the two flags at the end are not
        // refreshed.
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            // Reading through a UTF-8 reader keeps non-ASCII values as written. Properties.load on
            // a raw stream would read them as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An unreadable file stops start-up with an unchecked exception, so the app does not
            // run on partly applied settings.
            throw new IllegalStateException("cannot read settings file " + file, e);
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String name : properties.stringPropertyNames()) {
            // File entries overwrite preferences of the same name and leave the others alone.
            // Values are trimmed, so " true " is stored as "true".
            editor.putString(name, properties.getProperty(name).trim());
        }
        // commit writes synchronously, so the file's values are stored before the flags below are
        // read and before load returns.
        editor.commit();
        // The flags take the file's values only if present. A missing key sets them to false.
        constant.BuildFlags.HAS_THIRD_PARTY_PAY = getBoolean("thirdPartyPay", false);
        app.printer.config.AppState.eInvoiceEnabled = getBoolean("eInvoice", false);
    }

    static File settingsFile(Context context) {
        // The system property wins even when it names no existing file; load then finds no file
        // and applies nothing.
        String path = System.getProperty("pos.settings");
        if (path != null) {
            return new File(path);
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        // Falls back to FILE_NAME relative to the working folder, which may not exist either.
        return file.isFile() ? file : new File(FILE_NAME);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Every typed getter reads through here, so each read goes to the same "pos_settings"
     * preferences.
     */
    public static String getString(String key, String defValue) {
        return prefs(ManagerApp.getInstance()).getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Boolean.parseBoolean is true only for "true", in any case. A stored "yes" or "1" reads
        // as false, not as the default.
        String value = getString(key, null);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public static int getInt(String key, int defValue) {
        String value = getString(key, null);
        // An empty string counts as absent. Any other text that is not a number, such as "12a",
        // throws NumberFormatException instead of falling back to the default.
        return value == null || value.isEmpty() ? defValue : Integer.parseInt(value);
    }

    public static long getLong(String key, long defValue) {
        String value = getString(key, null);
        // Same rules as getInt, for long values.
        return value == null || value.isEmpty() ? defValue : Long.parseLong(value);
    }

    public static void put(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background. A null
        // value removes the key, which setKdsBake relies on to clear its choice.
        prefs(ManagerApp.getInstance()).edit().putString(key, value).apply();
    }

    /** The bakery KDS appointment orders go to by default (null: none chosen yet). */
    public static KdsBakeResult getKdsBake() {
        String json = getString("kdsBake", null);
        // The stored value is Gson JSON written by setKdsBake. Text that does not parse as a
        // KdsBakeResult makes this throw.
        return json == null ? null : JsonUtils.getGson().fromJson(json, KdsBakeResult.class);
    }

    public static void setKdsBake(KdsBakeResult kdsBake) {
        put("kdsBake", kdsBake == null ? null : JsonUtils.getGson().toJson(kdsBake));
    }

    /** The Hys member service (scheme, host and port). */
    public static String getHysServerUrl() {
        return getString("hysServerUrl", null);
    }

    /** The cloud ERP a debug build marks RFID tags on (scheme, host and port). */
    public static String getRfidDebugServerUrl() {
        return getString("rfidDebugServerUrl", null);
    }

    public static int getKitchenPrinterDeviceType(long printerIndex) {
        // The key is the prefix followed by the index, so index 2 reads
        // "kitchenPrinterDeviceType2". It is 0 when unset.
        return getInt("kitchenPrinterDeviceType" + printerIndex, 0);
    }

    public static boolean isAutoSetting() {
        // Every boolean switch of this class reads false when its key was never stored.
        return getBoolean("autoSetting", false);
    }

    public static boolean isLowIncomeOrderRemind() {
        return getBoolean("lowIncomeOrderRemind", false);
    }

    public static boolean isLowIncomeRemind() {
        return getBoolean("lowIncomeRemind", false);
    }

    public static boolean isQuickOrderBeforeBackTable() {
        return getBoolean("quickOrderBeforeBackTable", false);
    }

    public static boolean isScanningCouponOrder() {
        return getBoolean("scanningCouponOrder", false);
    }

    public static boolean isSelfOrderAutoHang() {
        return getBoolean("selfOrderAutoHang", false);
    }

    public static boolean isUpdateStockOnMainEnter() {
        return getBoolean("updateStockOnMainEnter", false);
    }

    public static boolean isWebOrderPrompt() {
        return getBoolean("webOrderPrompt", false);
    }

    public static boolean isEnableFlowInGift() {
        return getBoolean("enableFlowInGift", false);
    }

    public static boolean isShowSalesPrice() {
        return getBoolean("showSalesPrice", false);
    }

    public static boolean isShowInventory() {
        return getBoolean("showInventory", false);
    }

    public static boolean isPrepayTotalAmount() {
        return getBoolean("prepayTotalAmount", false);
    }

    public static boolean isPrepayFullAmount() {
        return getBoolean("prepayFullAmount", false);
    }

    /** Stock checks count in the base unit only, without choosing units. */
    public static boolean isSimpleMode() {
        return getBoolean("simpleMode", false);
    }

    public static boolean isTagSortEnabled() {
        return getBoolean("tagSortEnabled", false);
    }

    public static boolean isMulSortingModel() {
        return getBoolean("mulSortingModel", false);
    }

    public static boolean isLabelPrintBarcodeUseCmd() {
        return getBoolean("labelPrintBarcodeUseCmd", false);
    }

    public static boolean isLabelPrintBarcodeUseEan13() {
        return getBoolean("labelPrintBarcodeUseEan13", false);
    }

    public static boolean isGuiderNotice() {
        return getBoolean("guiderNotice", false);
    }

    public static boolean isGiftEnabled() {
        return getBoolean("giftEnabled", false);
    }

    public static boolean isForceCompleteEnabled() {
        return getBoolean("forceCompleteEnabled", false);
    }

    public static boolean isExchangeTablePrintDetail() {
        return getBoolean("exchangeTablePrintDetail", false);
    }

    public static boolean isAppointmentUploadPicture() {
        return getBoolean("appointmentUploadPicture", false);
    }

    public static int getNotifyIntervalValue() {
        // Every int setting reads 0 when its key is absent or empty, except the two receipt print
        // times below.
        return getInt("notifyIntervalValue", 0);
    }

    public static int getCheckoutGuideCnt() {
        return getInt("checkoutGuideCnt", 0);
    }

    public static int getTicketSaveTimeValue() {
        return getInt("ticketSaveTimeValue", 0);
    }

    public static int getTablePrinterUseType() {
        return getInt("tablePrinterUseType", 0);
    }

    public static int getKitchenPrinterUseType() {
        return getInt("kitchenPrinterUseType", 0);
    }

    public static int getPrinterSpeedPosition() {
        return getInt("printerSpeedPosition", 0);
    }

    public static int getPrinterPageSizePosition() {
        return getInt("printerPageSizePosition", 0);
    }

    public static int getPrintReceiveReceiptsTime() {
        // This and its delivery counterpart read 1, not 0, when unset.
        return getInt("printReceiveReceiptsTime", 1);
    }

    public static int getPrintReceiveReceiptsTimeDeliver() {
        return getInt("printReceiveReceiptsTimeDeliver", 1);
    }

    public static int getBaudrate() {
        return getInt("baudrate", 0);
    }

    public static int getLableBaudrate() {
        return getInt("lableBaudrate", 0);
    }

    public static long getAppointmentProduceStoreId() {
        // Both produce-store ids read 0 when unset.
        return getLong("appointmentProduceStoreId", 0L);
    }

    public static long getDefaultProduceStoreId() {
        return getLong("defaultProduceStoreId", 0L);
    }

    public static String getServerUrl() {
        // Every string setting reads null until a preferences entry or the settings file sets it.
        return getString("serverUrl", null);
    }

    public static String getPosTerminalConnectionAddress() {
        return getString("posTerminalConnectionAddress", null);
    }

    public static String getReplenishTicketDateValue() {
        return getString("replenishTicketDateValue", null);
    }

    public static String getScaleType() {
        return getString("scaleType", null);
    }

    public static String getRetailModelVersion() {
        return getString("retailModelVersion", null);
    }

    public static String getDeviceNameValue() {
        return getString("deviceNameValue", null);
    }

    public static String getPrinterIpInfo() {
        return getString("printerIpInfo", null);
    }

    public static String getDeliveryPrinterIpInfo() {
        return getString("deliveryPrinterIpInfo", null);
    }

    public static String getLabelPrinterIpInfo() {
        return getString("labelPrinterIpInfo", null);
    }

    public static String getPriceLabelPrinterIpInfo() {
        return getString("priceLabelPrinterIpInfo", null);
    }

    public static String getTablePrinterIpInfo3() {
        return getString("tablePrinterIpInfo3", null);
    }

    public static String getKitchenPrinterIpInfo() {
        return getString("kitchenPrinterIpInfo", null);
    }

    public static String getKitchenPrinterIpInfo1() {
        return getString("kitchenPrinterIpInfo1", null);
    }

    public static String getKitchenPrinterIpInfo2() {
        return getString("kitchenPrinterIpInfo2", null);
    }

    public static String getKitchenPrinterIpInfo3() {
        return getString("kitchenPrinterIpInfo3", null);
    }

    public static String getSerialPrinterPort() {
        return getString("serialPrinterPort", null);
    }

    public static String getSerialLabelPrinterPort() {
        return getString("serialLabelPrinterPort", null);
    }

    public static void setFlowOutMode(int value) {
        // The setters store String.valueOf of their argument, such as "7" or "true". getInt and
        // getBoolean parse that form back.
        put("flowOutMode", String.valueOf(value));
    }

    public static void setCheckoutGuideCnt(int value) {
        put("checkoutGuideCnt", String.valueOf(value));
    }

    public static void setAppointmentProduceStoreId(long value) {
        put("appointmentProduceStoreId", String.valueOf(value));
    }

    public static void setPrepayTotalAmount(boolean value) {
        put("prepayTotalAmount", String.valueOf(value));
    }

    public static void setAppointmentUploadPicture(boolean value) {
        put("appointmentUploadPicture", String.valueOf(value));
    }

    public static void setCustomerBalanceNotEnoughWarning(boolean value) {
        put("customerBalanceNotEnoughWarning", String.valueOf(value));
    }

    public static void setCheckoutNewVersion(boolean value) {
        put("checkoutNewVersion", String.valueOf(value));
    }
}
