/*
 * Stores cashier shift-handover records in a local SQLite table named handover through one lazily
 * created shared instance, and rebuilds them as SdkHandover objects. A row is first written by
 * insertHandover with the cashier's identity, encrypted password, shift times and revolving
 * amount. updateCashierData later fills in the shift totals, keeping money as plain decimal
 * strings and payment lists as Gson JSON, while updateStatus touches only the status column.
 * readHandovers, used by both query methods, turns cursor rows back into objects: it decrypts the
 * password, looks up the cashier through CashierDao and refreshes pay-method names from
 * AppState.payMethods. It reads the first 32 columns by position, so their order in createTable
 * must not change.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import log.Logger;
import app.printer.config.AppState;
import app.security.Crypto;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class HandoverTable {
    /**
     * The single shared instance, created on the first getInstance call; getInstance is
     * synchronized, so concurrent first calls still build only one.
     */
    private static HandoverTable instance;

    /**
     * The handle used by every query and write in this class; it is set in the constructor and
     * replaced each time createTable runs.
     */
    private SQLiteDatabase db;

    private HandoverTable() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static HandoverTable getInstance() {
        if (instance == null) {
            instance = new HandoverTable();
        }

        return instance;
    }

    public boolean createTable() {
        // The handle is fetched again from DatabaseProvider, so the table is created on the
        // database the provider returns now, and later calls on this instance use that same
        // handle.
        db = DatabaseProvider.getDatabase();

        StringBuilder tableSb = new StringBuilder();
        // IF NOT EXISTS makes this a no-op when a handover table already exists, and it adds no
        // columns to such a table; the -1 checks in readHandovers let it read rows from a table
        // that lacks some of the later columns.
        tableSb.append("CREATE TABLE IF NOT EXISTS handover (");
        // Keep the order from id through rechargePayments exactly as written: readHandovers reads
        // those 32 columns by position and reads status by the fixed index 26.
        tableSb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        tableSb.append("cashierUid INT(19),");
        tableSb.append("jobNumber VARCHAR(100),");
        tableSb.append("password VARCHAR(100),");
        tableSb.append("startDatetime CHAR(19),");
        tableSb.append("endDatetime CHAR(19),");
        tableSb.append("revolvingAmount DECIMAL(10,4),");
        tableSb.append("action TINYINT(1),");

        tableSb.append("oddNum INTEGER DEFAULT 0,");
        tableSb.append("saleAmount DECIMAL(10,4),");
        tableSb.append("cashAmount DECIMAL(10,4),");
        tableSb.append("uniomAmount DECIMAL(10,4),");
        tableSb.append("customerAmount DECIMAL(10,4),");
        tableSb.append("chargeAmount DECIMAL(10,4),");
        tableSb.append("chargeCashAmount DECIMAL(10,4),");
        tableSb.append("chargeUnionAmount DECIMAL(10,4),");
        tableSb.append("chargeAlipayAmount DECIMAL(10,4),");
        tableSb.append("onlinePayAmount DECIMAL(10,4),");
        // JSON list columns default to '[]', so a row made by insertHandover, which never sets
        // them, parses back to empty lists.
        tableSb.append("customerPayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("giftAmount DECIMAL(10,4),");
        tableSb.append("backAmount DECIMAL(10,4),");
        tableSb.append("passProductAmount DECIMAL(10,4),");
        tableSb.append("buyPassProductCashAmount DECIMAL(10,4),");
        tableSb.append("buyPassProductUnionAmount DECIMAL(10,4),");
        tableSb.append("creditAmount DECIMAL(10,4),");
        tableSb.append("koolpayAmount DECIMAL(10,4),");
        tableSb.append("status INT(2) DEFAULT '0',");

        tableSb.append("promotionSummaries VARCHAR(2048) DEFAULT '[]',");
        tableSb.append("backOddNum INTEGER DEFAULT 0,");
        tableSb.append("netOddNum INTEGER DEFAULT 0,");
        tableSb.append("chargeWxPayAmount DECIMAL(10,4),");
        tableSb.append("rechargePayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("buyPassProductPayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("taxAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("serviceAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("takeOutOrderAmount DECIMAL(10,4),");
        tableSb.append("realAmount DECIMAL(10,4),");
        tableSb.append("isBlindHandover INTEGER(1) DEFAULT 0,");
        tableSb.append("incomeExpenseAmount TEXT,");

        // This column has no default, so it is NULL until updateCashierData writes it;
        // readHandovers puts an empty PromotionPassProductData in its place.
        tableSb.append("promotionPassProductData TEXT,");
        tableSb.append("prepayPayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("prepayTotalAmount TEXT,");
        tableSb.append("customerReturnAmount DECIMAL(10,4),");
        tableSb.append("prepaidCardPayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("buyGiftPackagePayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("delOddNum INTEGER DEFAULT 0,");
        tableSb.append("delSaleAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("customerUpgradePayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("buyCouponPayments VARCHAR(1024) DEFAULT '[]',");

        tableSb.append("receivableAmount DECIMAL(10,4) DEFAULT '0', ");

        tableSb.append("surchargeAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("handoverNumber TEXT,");
        tableSb.append("incomeExpenseNum INTEGER DEFAULT 0,");
        tableSb.append("changeSaveAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("changeSaveNum INTEGER DEFAULT 0,");

        tableSb.append("invalidChargeAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("invalidGiftAmount INTEGER DEFAULT 0,");
        tableSb.append("giftNum INTEGER DEFAULT 0,");
        tableSb.append("invalidChargeNum INTEGER DEFAULT 0,");
        tableSb.append("invalidGiftNum INTEGER DEFAULT 0,");
        tableSb.append("creditNum INTEGER DEFAULT 0,");
        tableSb.append("chargeDebtMoney DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("chargeDebtNum INTEGER DEFAULT 0,");

        tableSb.append("customerReturnNum INTEGER DEFAULT 0,");
        tableSb.append("customerReturnCardPayments VARCHAR(1024) DEFAULT '[]',");
        tableSb.append("customerReturnGiftAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("customerReturnGiftNum INTEGER DEFAULT 0,");
        tableSb.append("invalidCustomerReturnAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("invalidCustomerReturnGiftAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("invalidCustomerReturnNum INTEGER DEFAULT 0,");
        tableSb.append("invalidCustomerReturnGiftNum INTEGER DEFAULT 0,");

        tableSb.append("invalidChangeSaveAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("invalidChangeSaveNum INTEGER DEFAULT 0,");
        tableSb.append("grossChargeAmount DECIMAL(10,4) DEFAULT '0',");
        tableSb.append("grossChargeNum INTEGER DEFAULT 0,");
        tableSb.append("grossGiftAmount DECIMAL(10,4) DEFAULT '0'");

        tableSb.append(");");

        db.execSQL(tableSb.toString());

        // Returns true whenever execSQL returns; an error from execSQL propagates as an exception
        // rather than as a false result.
        return true;
    }

    /**
     * Parses a JSON array of CashierTicketPayment entries. For each payment, it replaces the
     * display-name id and show name of its pay method with those of the first AppState.payMethods
     * entry whose code is equal. A payment whose code matches nothing keeps the names it was saved
     * with. The list is changed in place and returned, so callers see names from the current
     * pay-method setup.
     */
    private List<CashierTicketPayment> restoreTicketPayments(String json, Type type) {
        List<CashierTicketPayment> tmpList = JsonUtils.getGson().fromJson(json, type);
        for (CashierTicketPayment payment : tmpList) {
            SdkCustomerPayMethod payMethod = payment.getSdkCustomerPayMethod();
            for (SdkCustomerPayMethod projectPayMethod : AppState.payMethods) {
                // Codes are compared by calling equals on the stored method's code, so that code
                // must be non-null; the break keeps the first match when codes repeat.
                if (payMethod.getCode().equals(projectPayMethod.getCode())) {
                    payMethod.setDisplayNameId(projectPayMethod.getDisplayNameId());
                    payMethod.setShowName(projectPayMethod.getShowName());
                    break;
                }
            }
        }

        return tmpList;
    }


    /**
     * Turns every cursor row into an SdkHandover, in cursor order, and closes the cursor in the
     * finally block even when a read or a parse throws. A null cursor gives an empty list. The
     * cursor must hold all handover columns in table order, as a query with a null projection
     * returns them. CashierData is attached only when CashierDao finds a cashier with the row's
     * uid; otherwise the handover carries only the base fields and status.
     */
    private List<SdkHandover> readHandovers(Cursor cursor) {
        List<SdkHandover> result = new LinkedList<>();

        if (cursor != null) {
            try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // This is a positional counter: every read or skip advances it by one, so it
                    // must follow the column order in createTable exactly.
                    int column = 0;

                    long id = cursor.getLong(column++);
                    Logger.debug("id = " + id);
                    long cashierUid = cursor.getLong(column++);
                    String jobNumber = cursor.getString(column++);
                    // insertHandover stores the password encrypted. If decryption throws, the
                    // error is logged and the stored text is kept, which also covers rows that
                    // insertHandover saved unencrypted after its own encryption failed.
                    String password = cursor.getString(column++);

                    try {
                        password = Crypto.decrypt(password);
                    } catch (IOException e) {
                        Logger.error(e);
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                    String startDatetime = cursor.getString(column++);
                    String endDatetime = cursor.getString(column++);
                    // The amount is stored as a plain decimal string and converted back through
                    // NumberUtil.
                    BigDecimal revolvingAmount = NumberUtil.toBigDecimal(cursor.getString(column++));
                    int action = cursor.getInt(column++);

                    SdkHandover handover = new SdkHandover();
                    handover.setId(id);
                    handover.setCashierUid(cashierUid);
                    handover.setJobNumber(jobNumber);
                    handover.setPassword(password);
                    handover.setStartDatetime(startDatetime);
                    handover.setEndDatetime(endDatetime);
                    handover.setRevolvingAmount(revolvingAmount);
                    handover.setAction(action);

                    // This runs one extra query per row; the first cashier returned seeds the
                    // CashierData built below.
                    List<SdkCashier> cashiers = CashierDao.getInstance().queryCashiers("uid=?", new String[]{"" + cashierUid});
                    if (cashiers.size() > 0) {
                        // Positional reads resume at column 8 (oddNum). When this branch is
                        // skipped the counter stays at 8, so status is read by its fixed index
                        // instead.
                        int oddNum = cursor.getInt(column++);
                        String saleAmount = cursor.getString(column++);
                        // Skipped columns still advance the counter so that later positional reads
                        // stay aligned.
                        column++;//cashAmount
                        column++;//uniomAmount
                        column++;//customerAmount
                        String chargeAmount = cursor.getString(column++);
                        String chargeCashAmount = cursor.getString(column++);
                        String chargeUnionAmount = cursor.getString(column++);
                        String chargeAlipayAmount = cursor.getString(column++);
                        String onlinePayAmount = cursor.getString(column++);
                        String customerPayments = cursor.getString(column++);
                        String giftAmount = cursor.getString(column++);
                        String backAmount = cursor.getString(column++);
                        column++;//passProductAmount
                        String buyPassProductCashAmount = cursor.getString(column++);
                        // The value is read and discarded only to move past
                        // buyPassProductUnionAmount.
                        cursor.getString(column++);//buyPassProductUnionAmount
                        String creditAmount = cursor.getString(column++);
                        // This is the koolpayAmount column; updateCashierData writes
                        // getThirdPartyPaymentAmount into it, so both names refer to the same
                        // value.
                        String thirdPartyPaymentAmount = cursor.getString(column++);
                        // Status (index 26) is skipped here and read after the branch by its fixed
                        // position.
                        column++;//status
                        String promotionSummaries = cursor.getString(column++);
                        int backOddNum = cursor.getInt(column++);
                        int netOddNum = cursor.getInt(column++);

                        String chargeWxPayAmount = cursor.getString(column++);
                        String rechargePayments = cursor.getString(column++);
                        // From here on, columns are looked up by name, so their place in the table
                        // no longer matters; Cursor.getColumnIndex gives -1 for a name the cursor
                        // lacks.
                        String buyPassProductPayments = cursor.getString(cursor.getColumnIndex("buyPassProductPayments"));
                        String taxAmount = cursor.getString(cursor.getColumnIndex("taxAmount"));


                        String serviceAmount = cursor.getString(cursor.getColumnIndex("serviceAmount"));
                        String takeOutOrderAmount = cursor.getString(cursor.getColumnIndex("takeOutOrderAmount"));
                        String realAmount = cursor.getString(cursor.getColumnIndex("realAmount"));
                        int isBlindHandover = cursor.getInt(cursor.getColumnIndex("isBlindHandover"));
                        String incomeExpenseAmount = cursor.getString(cursor.getColumnIndex("incomeExpenseAmount"));
                        String promotionPassProductData = cursor.getString(cursor.getColumnIndex("promotionPassProductData"));
                        String prepayPayments = cursor.getString(cursor.getColumnIndex("prepayPayments"));
                        String prepayTotalAmount = cursor.getString(cursor.getColumnIndex("prepayTotalAmount"));
                        String customerReturnAmount = cursor.getString(cursor.getColumnIndex("customerReturnAmount"));
                        String prepaidCardPayments = cursor.getString(cursor.getColumnIndex("prepaidCardPayments"));
                        String buyGiftPackagePayments = cursor.getString(cursor.getColumnIndex("buyGiftPackagePayments"));

                        int delOddNum = cursor.getInt(cursor.getColumnIndex("delOddNum"));
                        String delSaleAmount = cursor.getString(cursor.getColumnIndex("delSaleAmount"));

                        String customerUpgradePayments = cursor.getString(cursor.getColumnIndex("customerUpgradePayments"));
                        String buyCouponPayments = cursor.getString(cursor.getColumnIndex("buyCouponPayments"));

                        // Only the index is taken here. The value is read later behind a -1 check,
                        // so a cursor without this column leaves CashierData's own value
                        // unchanged.
                        int receivableAmountIndex = cursor.getColumnIndex("receivableAmount");

                        String surchargeAmount = cursor.getString(cursor.getColumnIndex("surchargeAmount"));
                        String handoverNumber = cursor.getString(cursor.getColumnIndex("handoverNumber"));
                        int incomeExpenseNum = cursor.getInt(cursor.getColumnIndex("incomeExpenseNum"));
                        // changeSaveAmount is read by name without a -1 check, so the cursor must
                        // contain it; the two invalidChangeSave columns below are optional.
                        BigDecimal changeSaveAmount = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("changeSaveAmount")));
                        int changeSaveNum = cursor.getInt(cursor.getColumnIndex("changeSaveNum"));

                        // These two are read later only when present, as with receivableAmount.
                        int invalidChangeSaveAmountIndex = cursor.getColumnIndex("invalidChangeSaveAmount");
                        int invalidChangeSaveNumIndex = cursor.getColumnIndex("invalidChangeSaveNum");


                        // These amounts and counts are also read without a -1 check and must exist
                        // in the cursor.
                        BigDecimal invalidChargeAmount = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("invalidChargeAmount")));
                        BigDecimal invalidGiftAmount = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("invalidGiftAmount")));
                        int giftNum = cursor.getInt(cursor.getColumnIndex("giftNum"));
                        int invalidChargeNum = cursor.getInt(cursor.getColumnIndex("invalidChargeNum"));
                        int invalidGiftNum = cursor.getInt(cursor.getColumnIndex("invalidGiftNum"));
                        int creditNum = cursor.getInt(cursor.getColumnIndex("creditNum"));
                        BigDecimal chargeDebtMoney = NumberUtil.toBigDecimal(cursor.getString(cursor.getColumnIndex("chargeDebtMoney")));
                        int chargeDebtNum = cursor.getInt(cursor.getColumnIndex("chargeDebtNum"));


                        int customerReturnNum = cursor.getInt(cursor.getColumnIndex("customerReturnNum"));
                        String customerReturnCardPayments = cursor.getString(cursor.getColumnIndex("customerReturnCardPayments"));
                        // The customer-return and invalid-return columns are optional; each is
                        // applied further down only when its index is not -1.
                        int customerReturnGiftAmountIndex = cursor.getColumnIndex("customerReturnGiftAmount");
                        int customerReturnGiftNumIndex = cursor.getColumnIndex("customerReturnGiftNum");
                        int invalidCustomerReturnAmountIndex = cursor.getColumnIndex("invalidCustomerReturnAmount");
                        int invalidCustomerReturnGiftAmountIndex = cursor.getColumnIndex("invalidCustomerReturnGiftAmount");
                        int invalidCustomerReturnNumIndex = cursor.getColumnIndex("invalidCustomerReturnNum");
                        int invalidCustomerReturnGiftNumIndex = cursor.getColumnIndex("invalidCustomerReturnGiftNum");


                        // The gross columns are optional too; a missing grossGiftAmount column is
                        // derived rather than left unset.
                        int grossChargeAmountIndex = cursor.getColumnIndex("grossChargeAmount");
                        int grossChargeNumIndex = cursor.getColumnIndex("grossChargeNum");
                        int grossGiftAmountIndex = cursor.getColumnIndex("grossGiftAmount");


                        // CashierData starts from the matched cashier and is then filled field by
                        // field from this row.
                        CashierData cashierData = new CashierData(cashiers.get(0));
                        cashierData.setOddNum(oddNum);
                        cashierData.setSaleAmount(NumberUtil.toBigDecimal(saleAmount));
                        cashierData.setChargeAmount(NumberUtil.toBigDecimal(chargeAmount));
                        if (grossChargeAmountIndex != -1) {
                            cashierData.setGrossChargeAmount(NumberUtil.toBigDecimal(cursor.getString(grossChargeAmountIndex)));
                        }
                        if (grossChargeNumIndex != -1) {
                            cashierData.setGrossChargeNum(cursor.getInt(grossChargeNumIndex));
                        }
                        if (grossGiftAmountIndex != -1) {
                            cashierData.setGrossGiftAmount(NumberUtil.toBigDecimal(cursor.getString(grossGiftAmountIndex)));
                        } else {
                            // The fallback is giftAmount minus invalidGiftAmount: for example,
                            // 50.0000 minus 5.0000 gives a gross gift amount of 45.0000.
                            BigDecimal giftAmountValue = NumberUtil.toBigDecimal(giftAmount);
                            cashierData.setGrossGiftAmount(giftAmountValue.subtract(invalidGiftAmount));
                        }
                        cashierData.setChargeCashAmount(NumberUtil.toBigDecimal(chargeCashAmount));
                        cashierData.setChargeUnionAmount(NumberUtil.toBigDecimal(chargeUnionAmount));
                        cashierData.setChargeAlipayAmount(NumberUtil.toBigDecimal(chargeAlipayAmount));
                        cashierData.setOnlinePayAmount(NumberUtil.toBigDecimal(onlinePayAmount));
                        // An anonymous TypeToken subclass keeps the generic element type that
                        // erasure would drop, so Gson builds CashierTicketPayment objects rather
                        // than plain maps; the three lists below share this Type.
                        Type typeToken = new TypeToken<List<CashierTicketPayment>>() {
                        }.getType();
                        cashierData.setCashierTicketPayments(restoreTicketPayments(customerPayments, typeToken));
                        cashierData.setRechargePayments(restoreTicketPayments(rechargePayments, typeToken));
                        cashierData.setBuyPassProductPayments(restoreTicketPayments(buyPassProductPayments, typeToken));

                        cashierData.setGiftAmount(NumberUtil.toBigDecimal(giftAmount));
                        cashierData.setBackAmount(NumberUtil.toBigDecimal(backAmount));
                        cashierData.setBuyPassProductCashAmount(NumberUtil.toBigDecimal(buyPassProductCashAmount));
                        cashierData.setCreditAmount(NumberUtil.toBigDecimal(creditAmount));
                        cashierData.setThirdPartyPaymentAmount(NumberUtil.toBigDecimal(thirdPartyPaymentAmount));
                        // Shift start and end come from the row's own datetime columns; a row
                        // inserted with action 0 has an empty string as its end.
                        cashierData.setLoginDatetime(startDatetime);
                        cashierData.setLogoutDatetime(endDatetime);
                        Type type2 = new TypeToken<List<PromotionSummary>>() {
                        }.getType();
                        // Promotion summaries are parsed without the pay-method name refresh that
                        // restoreTicketPayments applies to payment lists.
                        cashierData.setPromotionSummaries(JsonUtils.getGson().fromJson(promotionSummaries, type2));
                        cashierData.setRevolvingAmount(revolvingAmount);
                        cashierData.setBackOddNum(backOddNum);
                        cashierData.setNetOddNum(netOddNum);
                        cashierData.setChargeWxPayAmount(NumberUtil.toBigDecimal(chargeWxPayAmount));
                        cashierData.setTaxAmount(NumberUtil.toBigDecimal(taxAmount));
                        cashierData.setServiceAmount(NumberUtil.toBigDecimal(serviceAmount));
                        cashierData.setTakeOutOrderAmount(NumberUtil.toBigDecimal(takeOutOrderAmount));
                        // The realAmount column maps to the realCash property, and
                        // updateCashierData writes it back from getRealCash.
                        cashierData.setRealCash(NumberUtil.toBigDecimal(realAmount));

                        // updateCashierData stores 1 or 0 here; any value other than 1, including
                        // the column default 0, reads as false.
                        cashierData.setBlindHandover(isBlindHandover == 1);
                        cashierData.setIncomeExpenseAmount(NumberUtil.toBigDecimal(incomeExpenseAmount));
                        // Gson returns null for a NULL or empty column, which is the state after
                        // insertHandover, so an empty object is substituted and CashierData never
                        // holds null here.
                        PromotionPassProductData passProductData = JsonUtils.getGson().fromJson(promotionPassProductData, PromotionPassProductData.class);
                        if (passProductData == null) {
                            passProductData = new PromotionPassProductData();
                        }
                        cashierData.setPromotionPassProductData(passProductData);
                        cashierData.setPrepayPayments(restoreTicketPayments(prepayPayments, new TypeToken<List<CashierTicketPayment>>() {
                        }.getType()));
                        cashierData.setPrepayTotalAmount(NumberUtil.toBigDecimal(prepayTotalAmount));
                        cashierData.setCustomerReturnAmount(NumberUtil.toBigDecimal(customerReturnAmount));
                        // This TypeToken describes the same list type as the earlier ones; it is
                        // reused for the five remaining payment lists.
                        Type cardParmentType = new TypeToken<List<CashierTicketPayment>>() {
                        }.getType();
                        cashierData.setPrepaidCardPayments(restoreTicketPayments(prepaidCardPayments, cardParmentType));
                        cashierData.setBuyGiftPackagePayments(restoreTicketPayments(buyGiftPackagePayments, cardParmentType));
                        cashierData.setDelOddNum(delOddNum);
                        cashierData.setDelSaleAmount(NumberUtil.toBigDecimal(delSaleAmount));
                        cashierData.setCustomerUpgradePayments(restoreTicketPayments(customerUpgradePayments, cardParmentType));
                        cashierData.setBuyCouponPayments(restoreTicketPayments(buyCouponPayments, cardParmentType));
                        if (receivableAmountIndex != -1) {
                            cashierData.setReceivableAmount(NumberUtil.toBigDecimal(cursor.getString(receivableAmountIndex)));
                        }
                        cashierData.setSurchargeAmount(NumberUtil.toBigDecimal(surchargeAmount));
                        cashierData.setHandoverNumber(handoverNumber);
                        cashierData.setIncomeExpenseNum(incomeExpenseNum);
                        cashierData.setChangeSaveAmount(changeSaveAmount);
                        cashierData.setChangeSaveNum(changeSaveNum);

                        if (invalidChangeSaveAmountIndex != -1) {
                            BigDecimal amount = NumberUtil.toBigDecimal(cursor.getString(invalidChangeSaveAmountIndex));
                            cashierData.setInvalidChangeSaveAmount(amount);
                        }
                        if (invalidChangeSaveNumIndex != -1) {
                            int ccNum = cursor.getInt(invalidChangeSaveNumIndex);
                            cashierData.setInvalidChangeSaveNum(ccNum);
                        }


                        cashierData.setInvalidChargeAmount(invalidChargeAmount);
                        cashierData.setInvalidGiftAmount(invalidGiftAmount);
                        cashierData.setGiftNum(giftNum);
                        cashierData.setInvalidChargeNum(invalidChargeNum);
                        cashierData.setInvalidGiftNum(invalidGiftNum);
                        cashierData.setCreditNum(creditNum);
                        cashierData.setChargeDebtMoney(chargeDebtMoney);
                        cashierData.setChargeDebtNum(chargeDebtNum);

                        cashierData.setCustomerReturnNum(customerReturnNum);

                        if (customerReturnGiftAmountIndex != -1) {
                            cashierData.setCustomerReturnGiftAmount(NumberUtil.toBigDecimal(cursor.getString(customerReturnGiftAmountIndex)));
                        }

                        if (customerReturnGiftNumIndex != -1) {
                            cashierData.setCustomerReturnGiftNum(cursor.getInt(customerReturnGiftNumIndex));
                        }

                        if (invalidCustomerReturnAmountIndex != -1) {
                            cashierData.setInvalidCustomerReturnAmount(NumberUtil.toBigDecimal(cursor.getString(invalidCustomerReturnAmountIndex)));
                        }

                        if (invalidCustomerReturnGiftAmountIndex != -1) {
                            cashierData.setInvalidCustomerReturnGiftAmount(NumberUtil.toBigDecimal(cursor.getString(invalidCustomerReturnGiftAmountIndex)));
                        }

                        if (invalidCustomerReturnNumIndex != -1) {
                            cashierData.setInvalidCustomerReturnNum(cursor.getInt(invalidCustomerReturnNumIndex));
                        }

                        if (invalidCustomerReturnGiftNumIndex != -1) {
                            cashierData.setInvalidCustomerReturnGiftNum(cursor.getInt(invalidCustomerReturnGiftNumIndex));
                        }

                        cashierData.setCustomerReturnCardPayments(restoreTicketPayments(customerReturnCardPayments, cardParmentType));


                        // CashierData is attached only inside this branch, so a handover whose uid
                        // matches no cashier has none.
                        handover.setCashierData(cashierData);
                    }
                    // Index 26 is status in table order; reading it by fixed position gives the
                    // right column in both branches, whatever value the counter reached.
                    int status = cursor.getInt(26);
                    handover.setStatus(status);

                    result.add(handover);

                    // The loop must advance before the next isAfterLast test; without this step it
                    // would read the same row forever.
                    cursor.moveToNext();
                }
            }
            } finally {
            cursor.close();
            }
        }

        return result;
    }

    /**
     * 更新交班信息
     */
    public synchronized void updateCashierData(long localRecordId, CashierData cashierData) {
        // Overwrites the shift totals of the row with this id from cashierData: amounts through
        // NumberUtil.toPlainString, counts as integers, lists and promotion data as Gson JSON, and
        // the blind flag as 1 or 0. cashierUid, jobNumber, password, both datetimes, action and
        // status are left untouched. The update count is not returned, so an id with no matching
        // row simply changes nothing.
        Logger.debug("editCashierData id = " + localRecordId);
        ContentValues cv = new ContentValues();
        // Each column here uses the same name that readHandovers looks up, so every field
        // round-trips through its own column.
        cv.put("revolvingAmount", NumberUtil.toPlainString(cashierData.getRevolvingAmount()));
        cv.put("oddNum", cashierData.getOddNum());
        cv.put("saleAmount", NumberUtil.toPlainString(cashierData.getSaleAmount()));
        cv.put("chargeAmount", NumberUtil.toPlainString(cashierData.getChargeAmount()));

        cv.put("grossChargeAmount", NumberUtil.toPlainString(cashierData.getGrossChargeAmount()));
        cv.put("grossChargeNum", cashierData.getGrossChargeNum());
        cv.put("grossGiftAmount", NumberUtil.toPlainString(cashierData.getGrossGiftAmount()));

        cv.put("chargeCashAmount", NumberUtil.toPlainString(cashierData.getChargeCashAmount()));
        cv.put("chargeUnionAmount", NumberUtil.toPlainString(cashierData.getChargeUnionAmount()));
        cv.put("chargeAlipayAmount", NumberUtil.toPlainString(cashierData.getChargeAlipayAmount()));
        cv.put("onlinePayAmount", NumberUtil.toPlainString(cashierData.getOnlinePayAmount()));
        // cashierTicketPayments is stored under customerPayments, the column that readHandovers
        // parses back into the same property.
        cv.put("customerPayments", JsonUtils.getGson().toJson(cashierData.getCashierTicketPayments()));

        cv.put("giftAmount", NumberUtil.toPlainString(cashierData.getGiftAmount()));
        cv.put("backAmount", NumberUtil.toPlainString(cashierData.getBackAmount()));
        cv.put("buyPassProductCashAmount", NumberUtil.toPlainString(cashierData.getBuyPassProductCashAmount()));
        cv.put("creditAmount", NumberUtil.toPlainString(cashierData.getCreditAmount()));
        // The third-party payment amount goes into koolpayAmount, which readHandovers reads back
        // by position as the third-party amount.
        cv.put("koolpayAmount", NumberUtil.toPlainString(cashierData.getThirdPartyPaymentAmount()));
        cv.put("promotionSummaries", JsonUtils.getGson().toJson(cashierData.getPromotionSummaries()));
        cv.put("backOddNum", cashierData.getBackOddNum());
        cv.put("netOddNum", cashierData.getNetOddNum());
        cv.put("chargeWxPayAmount", NumberUtil.toPlainString(cashierData.getChargeWxPayAmount()));
        cv.put("rechargePayments", JsonUtils.getGson().toJson(cashierData.getRechargePayments()));
        cv.put("buyPassProductPayments", JsonUtils.getGson().toJson(cashierData.getBuyPassProductPayments()));
        cv.put("taxAmount", NumberUtil.toPlainString(cashierData.getTaxAmount()));

        cv.put("serviceAmount", NumberUtil.toPlainString(cashierData.getServiceAmount()));
        cv.put("takeOutOrderAmount", NumberUtil.toPlainString(cashierData.getTakeOutOrderAmount()));
        cv.put("realAmount", NumberUtil.toPlainString(cashierData.getRealCash()));
        // The flag is stored as an integer because readHandovers treats only 1 as true.
        cv.put("isBlindHandover", cashierData.isBlindHandover() ? 1 : 0);
        cv.put("incomeExpenseAmount", NumberUtil.toPlainString(cashierData.getIncomeExpenseAmount()));
        cv.put("promotionPassProductData", JsonUtils.getGson().toJson(cashierData.getPromotionPassProductData()));

        cv.put("prepayPayments", JsonUtils.getGson().toJson(cashierData.getPrepayPayments()));
        cv.put("prepayTotalAmount", NumberUtil.toPlainString(cashierData.getPrepayTotalAmount()));
        cv.put("customerReturnAmount", NumberUtil.toPlainString(cashierData.getCustomerReturnAmount()));
        cv.put("prepaidCardPayments", JsonUtils.getGson().toJson(cashierData.getPrepaidCardPayments()));
        cv.put("buyGiftPackagePayments", JsonUtils.getGson().toJson(cashierData.getBuyGiftPackagePayments()));
        cv.put("delOddNum", cashierData.getDelOddNum());
        cv.put("delSaleAmount", NumberUtil.toPlainString(cashierData.getDelSaleAmount()));
        cv.put("customerUpgradePayments", JsonUtils.getGson().toJson(cashierData.getCustomerUpgradePayments()));
        cv.put("buyCouponPayments", JsonUtils.getGson().toJson(cashierData.getBuyCouponPayments()));
        // receivableAmount is always written here, while readHandovers reads it only when the
        // cursor has that column.
        cv.put("receivableAmount", NumberUtil.toPlainString(cashierData.getReceivableAmount()));

        cv.put("surchargeAmount", NumberUtil.toPlainString(cashierData.getSurchargeAmount()));
        // The handover number is stored as given; it is not converted like the amounts.
        cv.put("handoverNumber", cashierData.getHandoverNumber());
        cv.put("incomeExpenseNum", cashierData.getIncomeExpenseNum());
        cv.put("changeSaveAmount", NumberUtil.toPlainString(cashierData.getChangeSaveAmount()));
        cv.put("changeSaveNum", cashierData.getChangeSaveNum());
        cv.put("invalidChangeSaveAmount", NumberUtil.toPlainString(cashierData.getInvalidChangeSaveAmount()));
        cv.put("invalidChangeSaveNum", cashierData.getInvalidChangeSaveNum());
        cv.put("invalidChargeAmount", NumberUtil.toPlainString(cashierData.getInvalidChargeAmount()));
        cv.put("invalidGiftAmount", NumberUtil.toPlainString(cashierData.getInvalidGiftAmount()));
        cv.put("giftNum", cashierData.getGiftNum());
        cv.put("invalidChargeNum", cashierData.getInvalidChargeNum());
        cv.put("invalidGiftNum", cashierData.getInvalidGiftNum());
        cv.put("creditNum", cashierData.getCreditNum());
        cv.put("chargeDebtMoney", NumberUtil.toPlainString(cashierData.getChargeDebtMoney()));
        cv.put("chargeDebtNum", cashierData.getChargeDebtNum());
        cv.put("customerReturnNum", cashierData.getCustomerReturnNum());
        cv.put("customerReturnGiftAmount", NumberUtil.toPlainString(cashierData.getCustomerReturnGiftAmount()));
        cv.put("customerReturnGiftNum", cashierData.getCustomerReturnGiftNum());
        cv.put("invalidCustomerReturnAmount", NumberUtil.toPlainString(cashierData.getInvalidCustomerReturnAmount()));
        cv.put("invalidCustomerReturnGiftAmount", NumberUtil.toPlainString(cashierData.getInvalidCustomerReturnGiftAmount()));
        cv.put("invalidCustomerReturnNum", cashierData.getInvalidCustomerReturnNum());
        cv.put("invalidCustomerReturnGiftNum", cashierData.getInvalidCustomerReturnGiftNum());
        cv.put("customerReturnCardPayments", JsonUtils.getGson().toJson(cashierData.getCustomerReturnCardPayments()));
        // Rows are matched by primary key, with the id passed as a bound string argument.
        db.update("handover", cv, "id=?", new String[]{"" + localRecordId});
    }

    /**
     * 更新交班状态
     */
    public synchronized void updateStatus(long localRecordId, int status) {
        // Changes only the status column of the row with this id and leaves all amounts as they
        // are.
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update("handover", cv, "id=?", new String[]{"" + localRecordId});
    }

    /**
     * 查询上次交班时间
     */
    public String getLastEndDatetime() {
        // Finds the newest action=1 row by descending id, with the action bound as the string '1';
        // unlike the writers, this method is not synchronized.
        Cursor cursor = db.query("handover", new String[]{"endDatetime"}, "action=?", new String[]{"1"}, null, null, "id DESC");
        // The result stays null when the table has no action=1 row.
        String rs = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row, the one with the highest id, is read; older action=1 rows
                // are ignored.
                rs = cursor.getString(0);
            }

            cursor.close();
        }

        return rs;
    }

    /**
     * 按收银员查找最近一条交班记录
     */
    public SdkHandover getLatestByCashierUid(long cashierUid) {
        // The query is limited to one row, newest id first, with a null projection so that
        // readHandovers gets every column in table order.
        List<SdkHandover> rs = readHandovers(db.query("handover", null, "cashierUid=?", new String[]{"" + cashierUid}, null, null, "id DESC", "1"));
        // Returns null when the cashier has no handover rows.
        if (rs.size() > 0) {
            return rs.get(0);
        }

        return null;
    }

    /**
     * 插入本次交班数据
     *
     * @param dateTime action 为 0 时为开始时间，否则为结束时间
     */
    public synchronized long insertHandover(int action, String dateTime) {
        // The cashier comes from AppState.cashierData.getLoginCashier(), so that object and its
        // login cashier must be non-null.
        return insertHandover(action, dateTime, AppState.cashierData.getLoginCashier());
    }

    /**
     * 插入本次交班数据
     *
     * @param dateTime action 为 0 时为开始时间，否则为结束时间
     * @param cashier  收银员
     */
    public synchronized long insertHandover(int action, String dateTime, SdkCashier cashier) {
        Logger.debug("KKKK TableHandover insertData action = " + action);
        ContentValues cv = new ContentValues();
        // handoverNumber is taken from the shared AppState.cashierData, not from the parameters;
        // for a non-zero action the start time comes from there as well.
        cv.put("handoverNumber", AppState.cashierData.getHandoverNumber());
        cv.put("cashierUid", cashier.getUid());
        cv.put("jobNumber", cashier.getJobNumber());
        try {
            // If encryption throws, the error is logged and the plain password is stored instead;
            // readHandovers keeps the stored text when decryption fails.
            cv.put("password", Crypto.encrypt(cashier.getPassword()));
        } catch (Exception e) {
            Logger.error(e);
            cv.put("password", cashier.getPassword());
        }
        // Action 0 opens a shift: dateTime is the start and the end is an empty string. Any other
        // action closes a shift: the start is the login time held in AppState and dateTime is the
        // end. getLastEndDatetime considers only action 1.
        if (action == 0) {
            //初始交班
            cv.put("startDatetime", dateTime);
            cv.put("endDatetime", "");
        } else {
            cv.put("startDatetime", AppState.cashierData.getLoginDatetime());
            cv.put("endDatetime", dateTime);
        }
        // revolvingAmount is always taken from AppState and stored as a plain decimal string,
        // which readHandovers converts back with NumberUtil.toBigDecimal.
        cv.put("revolvingAmount", NumberUtil.toPlainString(AppState.cashierData.getRevolvingAmount()));
        cv.put("action", action);

        // Columns not set here take their defaults: '[]' for JSON lists, 0 for counters and '0'
        // for several amounts. Amount columns without a default stay NULL until updateCashierData
        // runs. The method returns the row id that db.insert reports.
        return db.insert("handover", null, cv);
    }

    public List<SdkHandover> queryHandovers(String selection, String[] selectionArgs) {
        // The caller's selection and arguments go straight into the query, and a null selection
        // returns every row. Rows come back newest id first with all columns, as readHandovers
        // requires.
        return readHandovers(db.query("handover", null, selection, selectionArgs, null, null, "id DESC"));
    }
}
