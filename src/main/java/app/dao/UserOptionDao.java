/*
 * Keeps the store's user options in a single row: point exchange rates, sales target, printer
 * templates for several paper widths, balance wipe and rounding switches, messages and fee rates.
 * save deletes every row and inserts one fresh row built from a sync object, so afterwards the
 * table holds only that row. query reads rows back by column position and rebuilds sync objects,
 * parsing decimal columns through NumberUtil and turning the stored wipe mode text back into an
 * integer. The column order in createTable, the keys written in save and the indices read in query
 * must stay aligned.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户选项
 */
public class UserOptionDao {
    private static UserOptionDao instance;
    private SQLiteDatabase db;

    /**
     * The handle taken here is replaced whenever createTable runs, and every method uses the most
     * recent one.
     */
    private UserOptionDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static UserOptionDao getInstance() {
        if (instance == null) {
            instance = new UserOptionDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // Quoted defaults apply only when an insert omits a column. save writes every column, so a
        // null getter result is stored as null rather than as the default. The order of columns
        // here fixes the positions that query reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS UserOption (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "amountExchangePoint decimal(10,2)," +
                "pointExchangeAmount decimal(10,2)," +
                "populateFromStore INTEGER DEFAULT '0'," +
                "weeklySalesTarget DECIMAL(10,2)," +
                "ticketPrinterTemplate VARCHAR(2048)," +
                "ticketPrinterTemplate80 VARCHAR(2048)," +
                "selectedTicketPrinterTemplate INTEGER," +
                "barcodeProductPoint INTEGER DEFAULT '1'," +
                "stockBelowZero INTEGER DEFAULT '0'," +
                "balanceKeepWindow INTEGER DEFAULT '0'," +
                "balanceWipeZeroJiao INTEGER DEFAULT '0'," +
                "balanceWipeZeroFen INTEGER DEFAULT '0'," +
                "balanceRoundingYuan INTEGER DEFAULT '0'," +
                "balanceRoundingJiao INTEGER DEFAULT '0'," +
                "balanceRoundingFen INTEGER," +
                "ticketReceiptMessage  VARCHAR(300)," +
                "webOrderRewarning INTEGER DEFAULT '1'," +
                "customerPayAuth INTEGER," +
                "customerPaidSendSms INTEGER," +
                "labelMessage VARCHAR(300)," +
                "shareCustomer INTEGER  DEFAULT '1'," +
                "customerRechargeToHeadquarter INTEGER  DEFAULT '0'," +
                "taxFeeRate DECIMAL(10,5)," +
                "serviceFeeRate DECIMAL(10,5)," +
                "kitchenPrinterTemplate58 VARCHAR(1024)," +
                "kitchenPrinterTemplate80 VARCHAR(1024)," +
                "chitPrinterTemplate58 VARCHAR(2048)," +
                "chitPrinterTemplate80 VARCHAR(2048)," +
                "ticketPrinterTemplate110 VARCHAR(2048)," +
                "balanceWipeLimitPayMethods VARCHAR(32)," +
                "balanceWipeMode VARCHAR(32)," +
                "UNIQUE(id)" +
                ");");
        return true;
    }

    /**
     * Deletes every row in the table whatever argument is passed, which lets save call it with
     * null.
     */
    public synchronized void clear(SyncUserOption customer) {
        db.delete("UserOption", null, null);
    }

    public synchronized void save(SyncUserOption userOption) {
        // Clearing first makes save a full replacement, which also removes rows stored under other
        // user ids.
        clear(null);
        ContentValues values = new ContentValues();
        values.put("userId", userOption.getUserId());
        // BigDecimal values go through NumberUtil.toDbValue before storing. query reverses this by
        // reading the column as a string and parsing it.
        values.put("amountExchangePoint", NumberUtil.toDbValue(userOption.getAmountExchangePoint()));
        values.put("pointExchangeAmount", NumberUtil.toDbValue(userOption.getPointExchangeAmount()));
        values.put("populateFromStore", userOption.getPopulateFromStore());
        values.put("weeklySalesTarget", NumberUtil.toDbValue(userOption.getWeeklySalesTarget()));
        values.put("ticketPrinterTemplate", userOption.getTicketPrinterTemplate());
        values.put("ticketPrinterTemplate80", userOption.getTicketPrinterTemplate80());
        values.put("selectedTicketPrinterTemplate", userOption.getSelectedTicketPrinterTemplate());
        values.put("barcodeProductPoint", userOption.getBarcodeProductPoint());
        values.put("stockBelowZero", userOption.getStockBelowZero());
        values.put("balanceKeepWindow", userOption.getBalanceKeepWindow());
        values.put("balanceWipeZeroJiao", userOption.getBalanceWipeZeroJiao());
        values.put("balanceWipeZeroFen", userOption.getBalanceWipeZeroFen());
        values.put("balanceRoundingYuan", userOption.getBalanceRoundingYuan());
        values.put("balanceRoundingJiao", userOption.getBalanceRoundingJiao());
        values.put("balanceRoundingFen", userOption.getBalanceRoundingFen());
        values.put("ticketReceiptMessage", userOption.getTicketReceiptMessage());
        values.put("webOrderRewarning", userOption.getWebOrderRewarning());
        values.put("customerPayAuth", userOption.getCustomerPayAuth());
        values.put("customerPaidSendSms", userOption.getCustomerPaidSendSms());
        values.put("labelMessage", userOption.getLabelMessage());
        values.put("shareCustomer", userOption.getShareCustomer());
        values.put("customerRechargeToHeadquarter", userOption.getCustomerRechargeToHeadquarter());
        values.put("taxFeeRate", NumberUtil.toDbValue(userOption.getTaxFeeRate()));
        values.put("serviceFeeRate", NumberUtil.toDbValue(userOption.getServiceFeeRate()));
        // The getters without a width suffix feed the ...58 columns, and query restores them
        // through the matching unsuffixed setters.
        values.put("kitchenPrinterTemplate58", userOption.getKitchenPrinterTemplate());
        values.put("kitchenPrinterTemplate80", userOption.getKitchenPrinterTemplate80());
        values.put("chitPrinterTemplate58", userOption.getChitPrinterTemplate());
        values.put("chitPrinterTemplate80", userOption.getChitPrinterTemplate80());
        values.put("ticketPrinterTemplate110", userOption.getTicketPrinterTemplate110());
        values.put("balanceWipeLimitPayMethods", userOption.getBalanceWipeLimitPayMethods());
        // The wipe mode is stored as the text form of the getter's result, and query parses it
        // back only when that text is non-empty.
        values.put("balanceWipeMode", String.valueOf(userOption.getBalanceWipeMode()));
        db.insert("UserOption", null, values);
    }

    public List<SyncUserOption> query(String selection, String[] selectionArgs) {
        // Holds one element per matching row, and is empty when nothing matches or the table is
        // empty.
        List<SyncUserOption> userOptionList = new LinkedList<>();
        // With a null projection, every column comes back in table order. The indices below
        // therefore follow createTable, from id at 0 and userId at 1 through balanceWipeMode at
        // 32.
        Cursor cursor = db.query("UserOption", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    BigDecimal amountExchangePoint = NumberUtil.parseBigDecimal(cursor.getString(2));
                    BigDecimal pointExchangeAmount = NumberUtil.parseBigDecimal(cursor.getString(3));
                    int populateFromStore = cursor.getInt(4);
                    BigDecimal weeklySalesTarget = NumberUtil.parseBigDecimal(cursor.getString(5));
                    String ticketPrinterTemplate = cursor.getString(6);
                    String ticketPrinterTemplate80 = cursor.getString(7);
                    int selectedTicketPrinterTemplate = cursor.getInt(8);
                    int barcodeProductPoint = cursor.getInt(9);
                    int stockBelowZero = cursor.getInt(10);
                    int balanceKeepWindow = cursor.getInt(11);
                    int balanceWipeZeroJiao = cursor.getInt(12);
                    int balanceWipeZeroFen = cursor.getInt(13);
                    int balanceRoundingYuan = cursor.getInt(14);
                    int balanceRoundingJiao = cursor.getInt(15);
                    int balanceRoundingFen = cursor.getInt(16);
                    String ticketReceiptMessage = cursor.getString(17);
                    int webOrderRewarning = cursor.getInt(18);
                    int customerPayAuth = cursor.getInt(19);
                    int customerPaidSendSms = cursor.getInt(20);
                    String labelMessage = cursor.getString(21);
                    int shareCustomer = cursor.getInt(22);
                    int customerRechargeToHeadquarter = cursor.getInt(23);
                    BigDecimal taxFeeRate = NumberUtil.parseBigDecimal(cursor.getString(24));
                    BigDecimal serviceFeeRate = NumberUtil.parseBigDecimal(cursor.getString(25));
                    String kitchenPrinterTemplate = cursor.getString(26);
                    String kitchenPrinterTemplate80 = cursor.getString(27);
                    String chitPrinterTemplate = cursor.getString(28);
                    String chitPrinterTemplate80 = cursor.getString(29);

                    String ticketPrinterTemplate110 = null;
                    // If the result has no column named ticketPrinterTemplate110, the template is
                    // left null instead of being read.
                    if (cursor.getColumnIndex("ticketPrinterTemplate110") != -1) {
                        ticketPrinterTemplate110 = cursor.getString(30);
                    }
                    String balanceWipeLimitPayMethods = cursor.getString(31);
                    String balanceWipeMode = cursor.getString(32);

                    // The setters run in a different order from the reads, so they pair with the
                    // reads by variable name, not by position.
                    SyncUserOption userOption = new SyncUserOption();
                    userOption.setAmountExchangePoint(amountExchangePoint);
                    userOption.setBalanceKeepWindow(balanceKeepWindow);
                    userOption.setBalanceRoundingFen(balanceRoundingFen);
                    userOption.setBalanceRoundingJiao(balanceRoundingJiao);
                    userOption.setBalanceRoundingYuan(balanceRoundingYuan);
                    userOption.setBalanceWipeZeroFen(balanceWipeZeroFen);
                    userOption.setBalanceWipeZeroJiao(balanceWipeZeroJiao);
                    userOption.setBarcodeProductPoint(barcodeProductPoint);
                    userOption.setCustomerPaidSendSms(customerPaidSendSms);
                    userOption.setCustomerPayAuth(customerPayAuth);
                    userOption.setLabelMessage(labelMessage);
                    userOption.setPointExchangeAmount(pointExchangeAmount);
                    // The cast keeps only the low eight bits of the stored integer. A 0 or 1 flag
                    // passes through unchanged.
                    userOption.setPopulateFromStore((byte) populateFromStore);
                    userOption.setSelectedTicketPrinterTemplate(selectedTicketPrinterTemplate);
                    userOption.setShareCustomer(shareCustomer);
                    userOption.setStockBelowZero(stockBelowZero);
                    userOption.setTicketPrinterTemplate(ticketPrinterTemplate);
                    userOption.setTicketPrinterTemplate80(ticketPrinterTemplate80);
                    userOption.setTicketReceiptMessage(ticketReceiptMessage);
                    userOption.setUserId(userId);
                    userOption.setWebOrderRewarning(webOrderRewarning);
                    userOption.setWeeklySalesTarget(weeklySalesTarget);
                    userOption.setCustomerRechargeToHeadquarter(customerRechargeToHeadquarter);
                    userOption.setTaxFeeRate(taxFeeRate);
                    userOption.setServiceFeeRate(serviceFeeRate);
                    userOption.setKitchenPrinterTemplate(kitchenPrinterTemplate);
                    userOption.setKitchenPrinterTemplate80(kitchenPrinterTemplate80);
                    userOption.setChitPrinterTemplate(chitPrinterTemplate);
                    userOption.setChitPrinterTemplate80(chitPrinterTemplate80);
                    userOption.setTicketPrinterTemplate110(ticketPrinterTemplate110);
                    userOption.setBalanceWipeLimitPayMethods(balanceWipeLimitPayMethods);
                    // An empty or null wipe mode leaves the object's own default in place.
                    // Otherwise the text must be a decimal integer such as "2", or
                    // Integer.parseInt throws NumberFormatException.
                    if (!TextUtils.isEmpty(balanceWipeMode)) {
                        userOption.setBalanceWipeMode(Integer.parseInt(balanceWipeMode));
                    }

                    userOptionList.add(userOption);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return userOptionList;
    }

}
