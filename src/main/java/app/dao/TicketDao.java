/*
 * Stores point-of-sale sales tickets in the local "ticket" table and rebuilds them for screens,
 * reports and upload. Writes go through two toContentValues overloads: one for the full in-app
 * Ticket and one for the upload-shaped SdkTicketAdd. Before inserting the ticket row, the insert
 * methods pass the ticket customer, payments, card costs and subsidies to their own DAOs. Reads go
 * through readTicket (a full object with lookups in other DAOs), readFullTickets (a light list) or
 * readAddList (the upload payload), depending on which public query method is called. The
 * sentState and uploadCount columns track upload progress, and the summary methods total amounts
 * over text datetime ranges.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import log.Logger;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SelfServiceOrderSimpleInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketStockFlowDto;
import cn.valririo.www.vo.TicketUpdateItem;
import cn.valririo.www.vo.WechatCouponFee;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import log.AppLogger;
import stat.StatisticsManager;

import checkout.CheckoutPresenter;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import settings.ConfigUpdater;
import settings.PosSettings;
import settings.StockFlowManager;

/**
 * 销售单据数据访问对象
 */
public class TicketDao {

    /**
     * Lazily creates the one shared instance under the class lock. The constructor captures the
     * Gson and the database handle, so the database provider must be usable before the first call.
     * After that, createTable is the only method that replaces the handle.
     */
    public static synchronized TicketDao getInstance() {
        if (instance == null) {
            instance = new TicketDao();
        }

        return instance;
    }

    /**
     * 构造函数私有化
     */
    private TicketDao() {
        // The shared Gson serializes every JSON column on write and parses it on read, so both
        // sides use the same settings.
        gson = JsonUtils.getGson();
        // Captured once here and refreshed by createTable. All queries and writes in this class go
        // through this handle.
        db = DatabaseProvider.getDatabase();
    }

    /**
     * Flattens a Ticket and its SdkTicket into one row whose keys are the column names created in
     * createTable, so renaming a column means changing both places. Money goes through
     * NumberUtil.toDbString and nested objects are stored as JSON. A few optional fields are put
     * only when present: an insert then leaves the column default, and updateTicket leaves the
     * stored value unchanged.
     */
    private ContentValues toContentValues(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        ContentValues values = new ContentValues();
        // userId is written as a constant 0. The readers skip column 1 and never use it.
        values.put("userId", 0);
        values.put("uid", sdkTicket.getUid());
        Logger.debug("QQQQQQ deliveryId = " + sdkTicket.getSdkTicketDeliveryType());
        // A missing delivery type is stored as 0. readTicket turns the stored id back into a type
        // through SdkTicketDeliveryTypeEnum.
        values.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() == null ? 0L : sdkTicket.getSdkTicketDeliveryType().getId());
        values.put("sn", sdkTicket.getSn());
        values.put("datetime", sdkTicket.getDatetime());
        values.put("totalAmount", NumberUtil.toDbString(sdkTicket.getTotalAmount()));
        values.put("totalProfit", NumberUtil.toDbString(sdkTicket.getTotalProfit()));
        values.put("discount", NumberUtil.toDbString(sdkTicket.getDiscount()));
        values.put("rounding", NumberUtil.toDbString(sdkTicket.getRounding()));
        values.put("payMethod", sdkTicket.getPayMethod());
        values.put("reversed", sdkTicket.getReversed());
        values.put("locked", sdkTicket.getLocked());
        values.put("refund", sdkTicket.getRefund());

        // cashierUid is put only when a cashier is attached. Otherwise an insert leaves the column
        // empty and an update keeps the previous cashier.
        if (sdkTicket.getSdkCashier() != null) {
            values.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }

        // getSdkCustomer() must not be null here. It is dereferenced without a check on this line
        // and again for customerNumber and customerTel, and insertTicket also depends on it.
        Logger.debug("DDDDDD getSdkCustomer.uid=" + sdkTicket.getSdkCustomer().getUid());
        values.put("customerUid", sdkTicket.getSdkCustomer().getUid());

        values.put("takeMoney", NumberUtil.toDbString(ticket.getTakeMoney()));
        values.put("changeMoney", NumberUtil.toDbString(ticket.getChangeMoney()));
        values.put("customerBalance", NumberUtil.toDbString(ticket.getCustomerBalance()));
        values.put("customerPoint", NumberUtil.toDbString(ticket.getCustomerPoint()));
        values.put("sentState", ticket.getSentState());
        values.put("printState", ticket.getPrintedState());
        Logger.debug("KKKKKKKDDD webOrderNo = " + sdkTicket.getWebOrderNo());
        values.put("webOrderNo", sdkTicket.getWebOrderNo());
        values.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        values.put("sellTicketUid", ticket.getSellTicketUid());
        values.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        values.put("customerRewardPoint", NumberUtil.toDbString(ticket.getCustomerRewardPoint()));
        values.put("reverCashierUid", ticket.getReverCashierUid());
        values.put("reverTime", ticket.getReverTime());
        values.put("reverRemark", ticket.getReverRemark());
        values.put("appliedMoneyFromCustomerPoint", NumberUtil.toDbString(ticket.getAppliedMoneyFromCustomerPoint()));
        values.put("markNo", ticket.getMarkNO());
        // The table list is stored as JSON text. readTicket parses it back into SdkRestaurantTable
        // objects, and readAddList turns it into a TicketOnTable with one detail per table.
        values.put("tables", gson.toJson(ticket.getSdkRestaurantTables()));
        values.put("remark", ticket.getRemark());

        values.put("taxFee", NumberUtil.toDbString(sdkTicket.getTaxFee()));
        values.put("serviceFee", NumberUtil.toDbString(sdkTicket.getServiceFee()));
        values.put("peopleNum", sdkTicket.getPeopleNum());
        values.put("spendOutStore", sdkTicket.getSpendOutStore());
        values.put("sdkGuider", gson.toJson(ticket.getSdkGuider()));
        values.put("userTicketTagUids", gson.toJson(ticket.getUserTicketTagUids()));
        // The surcharge uses NumberUtil.toDbValueNoZero instead of toDbString, as the other money
        // columns do. The readers get it back positionally as column 40.
        values.put("surchargeAmount", NumberUtil.toDbValueNoZero(ticket.getSurchargeAmount()));

        values.put("stockFlowType", ticket.getStockFlowType());
        values.put("prePay", ticket.getPrePay());
        Logger.log("chl", "insert ticket  prepay = == " + ticket.getPrePay());

        values.put("warehouseUserId", ticket.getWarehouseUserId());
        values.put("warehouseUserName", ticket.getWarehouseUserName());

        values.put("externalOrderNo", ticket.getExternalOrderNo());
        values.put("localOrderNo", ticket.getLocalOrderNo());

        values.put("isHangReceipt", ticket.getIsHangReceipt());

        values.put("shippingFee", NumberUtil.toDbString(sdkTicket.getShippingFee()));
        values.put("pickupType", ticket.getPickupType());

        values.put("saleGuiderList", gson.toJson(ticket.getSaleGuiderList()));

        values.put("hangOrderTempUids", gson.toJson(ticket.getHangOrderTempUids()));
        values.put("gratuity", NumberUtil.toDbString(sdkTicket.getGratuity()));

        values.put("creditAmount", NumberUtil.toDbString(sdkTicket.getCreditAmount()));

        values.put("ticketCustomerPassProductCostPrints", gson.toJson(ticket.getTicketCustomerPassProductCostPrints()));

        values.put("ticketNextConsumptionReminder", gson.toJson(sdkTicket.getSdkTicketNextConsumptionReminder()));

        values.put("pointExchangeRuleUserId", sdkTicket.getPointExchangeRuleUserId());
        values.put("pointExchangeRuleUid", sdkTicket.getPointExchangeRuleUid());
        values.put("pointExchangeQuantity", sdkTicket.getPointExchangeQuantity());
        // Serialized with an explicit ArrayList<TicketDiscountDetailDto> type token, the same type
        // readTicket and readAddList use when they parse the column.
        values.put("discountDetails", gson.toJson(sdkTicket.getDiscountDetails(), new TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.getType()));
        values.put("originalTotalAmount", NumberUtil.toDbString(sdkTicket.getOriginalTotalAmount()));
        values.put("totalOriginalMoneyWithTax", NumberUtil.toDbString(sdkTicket.getTotalOriginalMoneyWithTax()));
        values.put("shippingFeeOrign", NumberUtil.toDbString(sdkTicket.getShippingFeeOrign()));
        values.put("notNeedRewardPoint", ticket.getNotNeedRewardPoint());
        values.put("cashCouponPaySummary", gson.toJson(ticket.getCashCouponPaySummary()));

        values.put("reservationTime", ticket.getReservationTime());
        // The customer number and phone are copied onto the ticket row. This lets
        // searchTicketCursor match them with LIKE without joining the customer table, and both
        // columns have indexes.
        values.put("customerNumber", sdkTicket.getSdkCustomer().getNumber());
        values.put("customerTel", sdkTicket.getSdkCustomer().getTel());
        values.put("isSelfCashiering", ticket.getIsSelfCashiering());
        values.put("usePrepareCoupons", gson.toJson(ticket.getUsePrepareCoupons()));
        values.put("selfServiceOrderId", ticket.getSelfServiceOrderId());
        values.put("inStoreTime", ticket.getInStoreTime());
        // appointmentUids is written only for a non-empty list, so updating a ticket with no
        // appointments keeps any list already stored.
        if (ListUtil.isNotEmpty(ticket.getAppointmentUids())) {
            values.put("appointmentUids", gson.toJson(ticket.getAppointmentUids()));
        }
        values.put("isWholeTicketRefund", sdkTicket.getIsWholeTicketRefund());
        // packageFee is skipped when null, so the column keeps its NULL default on insert and its
        // old value on update.
        if (sdkTicket.getPackageFee() != null) {
            values.put("packageFee", NumberUtil.toDbValue(sdkTicket.getPackageFee()));
        }
        if (ListUtil.isNotEmpty(ticket.getProductOrderPackages())) {
            values.put("productOrderPackages", gson.toJson(ticket.getProductOrderPackages()));
        }
        values.put("selfServiceOrderIds", gson.toJson(ticket.getSelfServiceOrderIds()));
        // The boolean is stored as 1 or 0. readTicket restores it by comparing the stored value
        // with 1.
        values.put("isExchangeMode", ticket.getIsExchangeMode() ? 1 : 0);
        values.put("ticketGroupUid", ticket.getTicketGroupUid());
        values.put("hangDatetime", ticket.getHangDatetime());
        values.put("webOriginalOrderSource", ticket.getWebOriginalOrderSource());
        values.put("webOriginalDeliveryType", ticket.getWebOriginalDeliveryType());
        // The three "Orign" fee columns are written only when non-null. readAddList checks for
        // NULL before using them.
        if (sdkTicket.getTaxFeeOrign() != null) {
            values.put("taxFeeOrign", NumberUtil.toDbString(sdkTicket.getTaxFeeOrign()));
        }
        values.put("customerBalanceUsedLog", ticket.getCustomerBalanceUsedLog());
        values.put("tableQuantity", ticket.getTableQuantity());
        values.put("selfServiceOrderSimpleInfos", gson.toJson(ticket.getSelfServiceOrderSimpleInfos()));
        values.put("allProductHasRefund", sdkTicket.getAllProductHasRefund());
        values.put("completeType", sdkTicket.getCompleteType());
        values.put("selfServiceOrderExtData", ticket.getSelfServiceOrderExtData());
        if (sdkTicket.getCoverChargeOrign() != null) {
            values.put("coverChargeOrign", NumberUtil.toDbString(sdkTicket.getCoverChargeOrign()));
        }
        if (sdkTicket.getServiceFeeOrign() != null) {
            values.put("serviceFeeOrign", NumberUtil.toDbString(sdkTicket.getServiceFeeOrign()));
        }
        values.put("extInfo", ticket.getExtInfo());
        return values;
    }

    /**
     * Builds a ticket row from an upload-shaped SdkTicketAdd, which carries fewer fields than a
     * Ticket. Several columns get fixed values: deliveryId and changeMoney are 0, customerBalance
     * is "0", and printState is -999. takeMoney is copied from totalAmount. The table JSON and
     * mark number come from the TicketOnTable, resolved against the restaurant areas in AppState.
     */
    private ContentValues toContentValues(SdkTicketAdd sdkTicketAdd) {
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("uid", sdkTicketAdd.getUid());
        values.put("deliveryId", 0);
        values.put("sn", sdkTicketAdd.getSn());
        values.put("datetime", sdkTicketAdd.getDatetime());
        values.put("totalAmount", NumberUtil.toDbString(sdkTicketAdd.getTotalAmount()));
        values.put("totalProfit", NumberUtil.toDbString(sdkTicketAdd.getTotalProfit()));
        values.put("discount", NumberUtil.toDbString(sdkTicketAdd.getDiscount()));
        values.put("rounding", NumberUtil.toDbString(sdkTicketAdd.getRounding()));
        values.put("payMethod", sdkTicketAdd.getPayMethod());
        values.put("reversed", sdkTicketAdd.getReversed());
        values.put("locked", sdkTicketAdd.getLocked());
        values.put("refund", sdkTicketAdd.getRefund());
        values.put("cashierUid", sdkTicketAdd.getCashierUid());
        values.put("customerUid", sdkTicketAdd.getCustomerUid());
        // Tendered money is set equal to the total, which fits the fixed change of "0" on the next
        // line.
        values.put("takeMoney", NumberUtil.toDbString(sdkTicketAdd.getTotalAmount()));
        values.put("changeMoney", "0");
        values.put("customerBalance", "0");
        values.put("customerPoint", NumberUtil.toDbString(sdkTicketAdd.getCustomerPoint()));
        // The starting upload state depends only on reversed: 1 gives sentState 2 and any other
        // value gives 0. Both values are among those that deleteExpiredTickets purges after the
        // retention period.
        if (sdkTicketAdd.getReversed() == 1) {
            values.put("sentState", 2);
        } else {
            values.put("sentState", 0);
        }

        values.put("printState", -999);
        Logger.debug("KKKKKKKDDD webOrderNo = " + sdkTicketAdd.getWebOrderNo());
        values.put("webOrderNo", sdkTicketAdd.getWebOrderNo());
        values.put("sellTicketUid", sdkTicketAdd.getSellTicketUid());
        values.put("alreadyCalculatePointToMoney", sdkTicketAdd.getAlreadyCalculatePointToMoney());
        values.put("remark", sdkTicketAdd.getRemark());
        values.put("taxFee", NumberUtil.toDbString(sdkTicketAdd.getTaxFee()));
        values.put("serviceFee", NumberUtil.toDbString(sdkTicketAdd.getServiceFee()));
        values.put("peopleNum", sdkTicketAdd.getPeopleNum());
        values.put("spendOutStore", sdkTicketAdd.getSpendOutStore());
        values.put("userTicketTagUids", gson.toJson(sdkTicketAdd.getUserTicketTagUidList()));

        // Here the surcharge comes from extraCharge through toDbValue. readAddList reads column 40
        // back into extraCharge, so the two stay paired.
        values.put("surchargeAmount", NumberUtil.toDbValue(sdkTicketAdd.getExtraCharge()));
        values.put("externalOrderNo", sdkTicketAdd.getExternalOrderNo());
        values.put("localOrderNo", sdkTicketAdd.getLocalOrderNo());

        values.put("shippingFee", NumberUtil.toDbString(sdkTicketAdd.getShippingFee()));

        values.put("saleGuiderList", gson.toJson(sdkTicketAdd.getSaleGuiderList()));

        values.put("gratuity", NumberUtil.toDbString(sdkTicketAdd.getGratuity()));

        values.put("creditAmount", NumberUtil.toDbString(sdkTicketAdd.getCreditAmount()));

        values.put("ticketNextConsumptionReminder", gson.toJson(sdkTicketAdd.getSdkTicketNextConsumptionReminder()));

        // findRestaurantTables returns null when nothing matches. The "tables" key is then left
        // out, and an insert falls back to the column default '[]'.
        List<SdkRestaurantTable> restaurantTables = findRestaurantTables(sdkTicketAdd.getTicketOnTable());
        if (restaurantTables != null) {
            values.put("tables", gson.toJson(restaurantTables));
        }

        // markNo takes the table card number, or null when the ticket has no table.
        String tableCardNo = getTableCardNo(sdkTicketAdd.getTicketOnTable());
        values.put("markNo", tableCardNo);
        values.put("pointExchangeRuleUserId", sdkTicketAdd.getPointExchangeRuleUserId());
        values.put("pointExchangeRuleUid", sdkTicketAdd.getPointExchangeRuleUid());
        values.put("pointExchangeQuantity", sdkTicketAdd.getPointExchangeQuantity());
        values.put("discountDetails", gson.toJson(sdkTicketAdd.getDiscountDetails(), new TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.getType()));
        values.put("originalTotalAmount", NumberUtil.toDbString(sdkTicketAdd.getOriginalTotalAmount()));
        values.put("shippingFeeOrign", NumberUtil.toDbString(sdkTicketAdd.getShippingFeeOrign()));
        values.put("notNeedRewardPoint", sdkTicketAdd.getNotNeedRewardPoint());
        values.put("cashCouponPaySummary", gson.toJson(sdkTicketAdd.getCashCouponPaySummary()));
        values.put("isSelfCashiering", sdkTicketAdd.getIsSelfCashiering());
        values.put("selfServiceOrderId", sdkTicketAdd.getSelfServiceOrderId());
        values.put("selfServiceOrderIds", gson.toJson(sdkTicketAdd.getSelfServiceOrderIds()));
        // The hang flag is derived from hangDatetime. A non-empty value stores both the datetime
        // and isHangReceipt=1, while an empty one stores 0 and leaves hangDatetime unset.
        if (!TextUtils.isEmpty(sdkTicketAdd.getHangDatetime())) {
            values.put("hangDatetime", sdkTicketAdd.getHangDatetime());
            values.put("isHangReceipt", 1);
        } else {
            values.put("isHangReceipt", 0);
        }
        values.put("ticketGroupUid", sdkTicketAdd.getTicketGroupUid());
        values.put("selfServiceOrderSimpleInfos", gson.toJson(sdkTicketAdd.getSelfServiceOrderSimpleInfos()));
        values.put("isWholeTicketRefund", sdkTicketAdd.getIsWholeTicketRefund());
        values.put("allProductHasRefund", sdkTicketAdd.getAllProductHasRefund());
        values.put("completeType", sdkTicketAdd.getCompleteType());
        values.put("hangOrderTempUids", gson.toJson(sdkTicketAdd.getHangOrderTempUids()));
        return values;
    }

    /**
     * 删除某销售单记录
     *
     * @param ticket
     */
    public synchronized void deleteTicket(Ticket ticket) {
        // Removes the ticket row by sn and its item rows by ticket uid. Payment, cost and customer
        // rows written by the insert methods are not deleted here.
        db.delete("ticket", "sn=?", new String[]{ticket.getSdkTicket().getSn()});
        db.delete("ticketitem", "ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
    }

    /**
     * Writes the related rows first: the customer snapshot (only for a non-zero customer uid),
     * payments keyed by sn, shopping-card costs, prepaid-card costs and subsidies, then the ticket
     * row. Each is a separate write with no surrounding transaction, so a failed ticket insert
     * leaves the related rows in place. Returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insertTicket(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        Logger.debug("JJJJJ insertTicket uid = " + sdkTicket.getUid());
        Logger.debug("JJJJJ insertTicket sn = " + sdkTicket.getSn());
        // The snapshot is keyed by sn because readTicket looks it up by sn. A customer uid of 0 is
        // never stored, and readTicket builds a placeholder SdkCustomer(0L) for it.
        if (sdkTicket.getSdkCustomer().getUid() != 0) {
            TicketCustomerDao.getInstance().insertCustomer(new TicketCustomer(sdkTicket.getSdkCustomer(), sdkTicket.getSn()));
        }

        // 插入本张销售单的付款记录
        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        if (payments != null && payments.size() > 0) {
            Logger.debug("QQQQQQ insert payments");
            PaymentDao paymentDao = PaymentDao.getInstance();
            for (SdkTicketPayment payment : payments) {
                // Each payment is tied to the ticket sn. readTicket, readFullTickets and
                // readAddList all load payments with "sn=?".
                paymentDao.insertPayment(payment, ticket.getSdkTicket().getSn());
            }
        }

        List<ShoppingCardCost> costs = ticket.getShoppingCardCostList();
        if (costs != null && costs.size() > 0) {
            for (ShoppingCardCost cost : costs) {
                ShoppingCardCostDao.getInstance().insertCost(cost);
            }
        }

        List<PrepaidCardCost> prepaidCardCostList = ticket.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            for (PrepaidCardCost cost : prepaidCardCostList) {
                PrepaidCardCostDao.getInstance().insertCost(cost);
            }
        }

        List<SubsidyAmount> subsidyAmounts = ticket.getSubsidyAmoutList();
        if (ListUtil.isNotEmpty(subsidyAmounts)) {
            for (SubsidyAmount subsidyAmount : subsidyAmounts) {
                SubsidyAmountDao.getInstance().insertSubsidy(subsidyAmount);
            }
        }

        // 插入本张销售单
        ContentValues contentValues = toContentValues(ticket);
        // The schema has UNIQUE(uid), so inserting a second row with an existing uid fails. The
        // Android-style insert reports this as -1 instead of throwing.
        long result = db.insert("ticket", null, contentValues);
        Logger.info("chlll >>>> Ticket Insert Result ====", result);

        // On failure, both loggers record the uid and the milliseconds since the previous insert
        // attempt, which helps spot rapid repeated inserts of the same ticket.
        if (result == -1) {
            ConfigUpdater.writeLog("单据插入：" + ticket.getSdkTicket().getUid() + " ;Result：" + result + " ;间隔时间：" + (System.currentTimeMillis() - lastInsertTime));
            AppLogger.getInstance().log("单据插入失败：", ticket.getSdkTicket().getUid(), " ;Result：", result, " ;间隔时间：", System.currentTimeMillis() - lastInsertTime);
        }

        // The static timestamp is updated after every attempt, successful or not, so the next
        // failure log measures from this call.
        lastInsertTime = System.currentTimeMillis();
        return result;
    }

    /**
     * Same sequence as insertTicket, but the customer comes from a separate argument that may be
     * null. Each payment's name is set from its pay method before storing. The result is returned
     * without failure logging, but lastInsertTime is still updated.
     */
    public synchronized long insertTicketAdd(SdkTicketAdd sdkTicketAdd, SdkCustomer sdkCustomer) {
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            TicketCustomerDao.getInstance().insertCustomer(new TicketCustomer(sdkCustomer, sdkTicketAdd.getSn()));
        }

        // 插入本张销售单的付款记录
        List<SdkTicketPayment> payments = sdkTicketAdd.getSdkTicketpayments();
        if (payments != null && payments.size() > 0) {
            Logger.debug("QQQQQQ insert payments");
            PaymentDao paymentDao = PaymentDao.getInstance();
            for (SdkTicketPayment payment : payments) {
                // The payment name is overwritten with the pay-method string so the stored payment
                // has a name even though the upload object carries only the method.
                payment.setName(payment.getPayMethod());
                paymentDao.insertPayment(payment, sdkTicketAdd.getSn());
            }
        }

        List<ShoppingCardCost> costs = sdkTicketAdd.getShoppingCardCostList();
        if (costs != null && costs.size() > 0) {
            for (ShoppingCardCost cost : costs) {
                ShoppingCardCostDao.getInstance().insertCost(cost);
            }
        }

        List<PrepaidCardCost> prepaidCardCostList = sdkTicketAdd.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            for (PrepaidCardCost cost : prepaidCardCostList) {
                PrepaidCardCostDao.getInstance().insertCost(cost);
            }
        }

        List<SubsidyAmount> subsidyAmounts = sdkTicketAdd.getSubsidyAmoutList();
        if (ListUtil.isNotEmpty(subsidyAmounts)) {
            for (SubsidyAmount subsidyAmount : subsidyAmounts) {
                SubsidyAmountDao.getInstance().insertSubsidy(subsidyAmount);
            }
        }

        // 插入本张销售单
        ContentValues contentValues = toContentValues(sdkTicketAdd);
        long result = db.insert("ticket", null, contentValues);
        Logger.info("chlll >>>> Ticket Insert Result ====", result);

        lastInsertTime = System.currentTimeMillis();
        return result;
    }

    /**
     * 查询销售单
     *
     * @param selection     查询条件
     * @param selectionArgs 查询条件参数
     * @return 数据库返回的游标
     */
    public Cursor queryTicketSummaryCursor(String selection, String[] selectionArgs, String limit) {
        // The summary cursor aliases uid as _id, the column Android's CursorAdapter requires, and
        // returns newest tickets first. limit is passed through as SQL text, so null means no
        // limit.
        return db.query(
                "ticket",
                new String[]{
                        "uid AS _id",
                        "sn",
                        "datetime",
                        "reversed",
                        "refund",
                        "markNo",
                        "totalAmount",
                        "sentState",
                        "takeMoney",
                        "tables",
                        "hangOrderTempUids",
                },
                selection,
                selectionArgs,
                null,
                null,
                "datetime desc",
                limit);
    }


    /**
     * 查询销售单列表
     *
     * @param selection     查询条件
     * @param selectionArgs 查询条件参数
     * @return 销售单列表
     */
    public List<Ticket> queryTicketList(String selection, String[] selectionArgs) {
        // Loads whole rows with no ordering and builds full Ticket objects. readTicket makes
        // several DAO queries per row, so this gets expensive on large selections.
        Cursor cursor = db.query(
                "ticket",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        return readTicketList(cursor);
    }

    public List<Ticket> queryTicketsOrdered(String selection, String[] selectionArgs) {
        // With limitQueryResults set, only 10 rows are returned; otherwise up to 100.
        String limit = AppConfig.limitQueryResults ? "10" : "100";
        // For the "landiERP" app type, rows are sorted by descending sentState before datetime, so
        // tickets with higher state numbers come first.
        String orderBy = AppConfig.appType.equals("landiERP") ? "sentState desc, datetime desc" : "datetime desc";
        Cursor cursor = db.query(
                "ticket",
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                limit
        );

        return readFullTickets(cursor);
    }


    /**
     * 查询销售单列表
     *
     * @param selection     查询条件
     * @param selectionArgs 查询条件参数
     * @return 数据库返回的游标
     */
    public Cursor queryTicketCursor(String selection, String[] selectionArgs) {
        // Unlike queryTicketsOrdered, the unrestricted case here passes null, which means no row
        // limit at all.
        String limit = AppConfig.limitQueryResults ? "10" : null;

        return queryTicketSummaryCursor(selection, selectionArgs, limit);
    }

    /**
     * 按关键字搜索销售单，关键字为空时按单据保存天数和分组查询
     */
    public Cursor searchTicketCursor(String keyword, long ticketGroupUid, boolean limitToSaveTime) {
        // getTicketSaveTimeOffset returns a negative day count, so with the default of -7 the
        // window starts seven days before the current date.
        String saveStartDatetime = DateUtil2.getDateTimeStrByDayOffset(getTicketSaveTimeOffset());
        // With no keyword, the method lists non-reversed tickets inside the retention window,
        // skips sn values ending in 9999 and sentState 10, 15 and 12, and optionally restricts to
        // one ticket group. ticketGroupUid is a long, so it is appended to the SQL text as a
        // number.
        if (TextUtils.isEmpty(keyword)) {
            return queryTicketCursor(ticketGroupUid != 0
                            ? "reversed=? AND datetime>=? AND sn NOT LIKE '%9999' AND ticketGroupUid=" + ticketGroupUid
                            + " AND sentState NOT IN (?,?,?)"
                            : "reversed=? AND datetime>=? AND sn NOT LIKE '%9999' AND sentState NOT IN (?,?,?)",
                    new String[]{"0", saveStartDatetime, "10", "15", "12"});
        }
        // Without the retention limit, the search starts from the epoch string. Datetimes are
        // compared as text, which orders correctly for this fixed-width "yyyy-MM-dd HH:mm:ss"
        // form.
        String startDatetime = !limitToSaveTime ? "1970-01-01 00:00:00" : saveStartDatetime;
        // The keyword is wrapped as %keyword% and passed as an argument, so it cannot change the
        // SQL. Any % or _ it contains still acts as a LIKE wildcard across sn, webOrderNo,
        // customerNumber and customerTel.
        String pattern = "%" + keyword + "%";
        return queryTicketCursor("reversed=? AND datetime>=? AND sentState NOT IN (?,?,?) AND (sn like ? OR webOrderNo like ? OR customerNumber like ? OR customerTel like ?)",
                new String[]{"0", startDatetime, "10", "15", "12", pattern, pattern, pattern, pattern});
    }

    /**
     * Replaces only the customerBalanceUsedLog text of the row with this uid; other columns are
     * untouched.
     */
    public synchronized void updateCustomerBalanceLog(long ticketUid, String customerBalanceUsedLog) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("customerBalanceUsedLog", customerBalanceUsedLog);

        db.update("ticket", contentValues,
                "uid=?",
                new String[]{ticketUid + ""});
    }

    /**
     * 将已上传或状态6的单据上传次数清零
     */
    public void resetUploadCount() {
        // Zeroes uploadCount only on rows with sentState 1 or 6 that have a non-zero count, which
        // restarts the counter for the states getUnsentTickets selects.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uploadCount", 0);

        db.update("ticket", contentValues,
                "(sentState=? OR sentState=?) AND uploadCount<>0",
                new String[]{"1", "6"});
    }

    /**
     * 修改上传次数
     *
     * @param ticketUid   单据uid
     * @param uploadCount 上传次数
     */
    public synchronized void updateUploadCount(long ticketUid, int uploadCount) {
        // Sets the counter on the row matching the uid. A uid with no row changes nothing.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uploadCount", uploadCount);

        db.update("ticket", contentValues,
                "uid=?",
                new String[]{ticketUid + ""});
    }

    /**
     * 修改销售单发送状态及上传次数
     *
     * @param ticketUid   销售单uid
     * @param sentState   发送状态标识值
     * @param uploadCount 上传次数
     */
    public synchronized void updateSentState(long ticketUid, int sentState, int uploadCount) {
        // Writes the state and counter together. The logged result is the number of affected rows,
        // so 0 in the log means no ticket had that uid.
        ContentValues contentValues = new ContentValues();
        contentValues.put("sentState", sentState);
        contentValues.put("uploadCount", uploadCount);

        int result = db.update("ticket", contentValues,
                "uid=?",
                new String[]{ticketUid + ""});

        AppLogger.getInstance().log("单据状态修改 ticketUid = " + ticketUid + "，新状态 = " + sentState + ",结果 = " + result);
    }

    /**
     * Same change as updateSentState, but matched by sn taken from the upload object instead of by
     * uid.
     */
    public synchronized void updateSentStateBySn(SdkTicketAdd sdkTicketAdd, int sentState, int uploadCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sentState", sentState);
        contentValues.put("uploadCount", uploadCount);

        db.update("ticket", contentValues,
                "sn=?",
                new String[]{sdkTicketAdd.getSn()});
    }

    /**
     * A null or empty list does nothing. Otherwise every row is updated by sn inside one
     * transaction. setTransactionSuccessful is reached only if no update throws, and
     * endTransaction in finally then commits all updates, or rolls all back after an exception.
     */
    public synchronized void updateSentStateBatch(List<SdkTicketAdd> sdkTicketAddList, int sentState, int uploadCount) {
        if (ListUtil.isNotEmpty(sdkTicketAddList)) {
            try {
                db.beginTransaction();
                for (SdkTicketAdd sdkTicketAdd : sdkTicketAddList) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sentState", sentState);
                    contentValues.put("uploadCount", uploadCount);

                    int res = db.update("ticket", contentValues,
                            "sn=?",
                            new String[]{sdkTicketAdd.getSn()});
                    Logger.info("chlll sn==", sdkTicketAdd.getSn());
                    Logger.info("chlll res==", res);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 修改销售单
     */
    public synchronized void updateTicket(Ticket ticket) {
        // Rewrites every column that toContentValues produces for the row with this uid. Columns
        // it omits, such as uploadCount or a null packageFee, keep their stored values.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        Logger.debug("RRRRR editData, uid = " + sdkTicket.getUid());
        Logger.debug("DDDDDD NNNN state = " + ticket.getSentState());
        ContentValues contentValues = toContentValues(ticket);
        if (ListUtil.isNotEmpty(ticket.getAppointmentUids())) {
            contentValues.put("appointmentUids", gson.toJson(ticket.getAppointmentUids()));
        }
        db.update("ticket", contentValues,
                "uid=?",
                new String[]{sdkTicket.getUid() + ""});
    }

    /**
     * 补单：更新状态为15的单据，交班之后的单据计入当前交班统计
     */
    public synchronized boolean supplementTicket(boolean manual, Ticket ticket, List<SdkTicketItem> ticketItems) {
        // Acts only when a row with this uid has sentState 15. It then updates remark and
        // sentState, plus the order numbers when they are non-empty. It logs the cause, resets
        // this ticket's created coupons from sendState 3 to 0 and, when the ticket is newer than
        // the current login, adds it to the shift statistics and stock. Returns false when no row
        // with state 15 exists.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        boolean exists = existsUidWithState(sdkTicket.getUid(), 15);
        if (exists) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("remark", ticket.getRemark());
            contentValues.put("sentState", ticket.getSentState());
            // Empty order numbers are not written, so an existing localOrderNo or externalOrderNo
            // is never cleared by a supplement.
            if (!TextUtils.isEmpty(ticket.getLocalOrderNo())) {
                contentValues.put("localOrderNo", ticket.getLocalOrderNo());
            }
            if (!TextUtils.isEmpty(ticket.getExternalOrderNo())) {
                contentValues.put("externalOrderNo", ticket.getExternalOrderNo());
            }
            if (db.update("ticket", contentValues, "uid=?", new String[]{"" + sdkTicket.getUid()}) != -1) {
                if (manual) {
                    CashierData cashierData = AppState.cashierData;
                    // The cashier job number goes only into the log line and falls back to an
                    // empty string when nobody is logged in.
                    String jobNumber = cashierData != null && cashierData.getLoginCashier() != null
                            ? AppState.cashierData.getLoginCashier().getJobNumber() : "";
                    AppLogger.getInstance().log("收银员 " + jobNumber + " 手动补单 sn：" + ticket.getSdkTicket().getSn());
                } else {
                    AppLogger.getInstance().log("后台轮询自动补单 sn：" + ticket.getSdkTicket().getSn());
                }
                // Coupons created by this ticket with sendState 3 are set back to 0, so the coupon
                // sender picks them up again.
                List<SdkCreateCoupon> coupons = CreateCouponDao.getInstance()
                        .queryCoupons("ticketUid=? AND sendState==?", new String[]{"" + sdkTicket.getUid(), "3"});
                if (ListUtil.isNotEmpty(coupons)) {
                    for (SdkCreateCoupon coupon : coupons) {
                        coupon.setSendState(0);
                        CreateCouponDao.getInstance().updateCoupon(coupon);
                    }
                }
                CashierData cashierData = AppState.cashierData;
                if (cashierData != null) {
                    String loginDatetime = cashierData.getLoginDatetime();
                    String datetime = sdkTicket.getDatetime();
                    AppLogger.getInstance().log("最近一次交班时间：" + loginDatetime + ",补单单据时间：" + datetime);
                    // Both values are fixed-width datetime strings, so compareTo orders them in
                    // time. Only a ticket dated after the login time is counted in the current
                    // shift, and an empty value on either side skips the shift update.
                    if (!TextUtils.isEmpty(loginDatetime) && !TextUtils.isEmpty(datetime)
                            && loginDatetime.compareTo(datetime) < 0) {
                        BigDecimal totalAmount = sdkTicket.getTotalAmount();
                        // Refund codes 1 and 3 are treated as refunds. The same pair is negated in
                        // getReceiptSummary, sumProfit and getPromotionSummaries.
                        boolean isRefund = sdkTicket.getRefund() == 3 || sdkTicket.getRefund() == 1;
                        AppState.cashierData.saveReceiptData(false, isRefund, totalAmount, ticket.getSdkTicketpayments(),
                                sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(),
                                CheckoutPresenter.convertTicketItems(ticketItems), sdkTicket.getUid(), ticket.getOrderSource(),
                                ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());
                        AppLogger.getInstance().log("补单单据加入当前交班统计中 sn：" + sdkTicket.getSn());
                        // Stock moves in the sale direction (true) for sales and in the opposite
                        // direction for refunds.
                        StockFlowManager.updateStock(ticketItems, !isRefund);
                    }
                }
                // Statistics are refreshed only for a manual supplement; the background path skips
                // the refresh.
                if (manual) {
                    StatisticsManager.refresh();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every ticket in the inclusive datetime range from sentState 0 to 1, the state
     * getUnsentTickets selects, so those tickets are returned by it again.
     */
    public void resetSentStateInRange(String startTime, String endTime) {
        ContentValues values = new ContentValues();
        values.put("sentState", 1);

        int result = db.update("ticket", values,
                "sentState=? AND datetime>=? AND datetime<=?",
                new String[]{"0", startTime, endTime});
        AppLogger.getInstance().log("修改本地单据已上传->为未上传 单据时间范围(" + startTime + "-" + endTime + "),result = " + result);
    }

    /**
     * Does the same state change per sn. Empty entries are skipped, and only rows currently at
     * sentState 0 are affected.
     */
    public void resetSentStateBySns(String[] sns) {
        for (String sn : sns) {
            if (TextUtils.isEmpty(sn)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("sentState", 1);

            int result = db.update("ticket", values,
                    "sn=? AND sentState=?",
                    new String[]{sn, "0"});
            AppLogger.getInstance().log("改为未上传sn = " + sn + "，result = " + result);
        }
    }

    /**
     * Purges tickets older than the retention period whose sentState is 0, 2 or 4. The item,
     * subsidy and payment rows are deleted first because their subqueries need the ticket rows to
     * still exist; deleting tickets first would leave those child rows unmatched.
     */
    public void deleteExpiredTickets() {
        int ticketSaveTimeValue = getTicketSaveTimeOffset();
        Logger.debug("jcs---->ticketSaveTimeValue=" + ticketSaveTimeValue);
        // A negative offset gives a past date. The cutoff is midnight of that day, so rows from
        // that day onward are kept.
        String beforeDate = DateUtil2.getDateStrByDayOffset(ticketSaveTimeValue);

        // beforeDate is built into the SQL text here, while the final ticket delete passes the
        // same cutoff as an argument.
        String ticketSelection = " ticketUid IN (SELECT uid FROM ticket WHERE datetime<'" + beforeDate
                + " 00:00:00' AND (sentState=0 OR sentState=2 OR sentState=4))";
        db.delete("ticketitem", ticketSelection, null);
        db.delete("subsidyticket", ticketSelection, null);

        String paymentSelection = " sn IN (SELECT sn FROM ticket WHERE datetime<'" + beforeDate
                + " 00:00:00' AND (sentState=0 OR sentState=2 OR sentState=4))";
        db.delete("payment", paymentSelection, null);

        String ticketSelectionArg = "datetime<? AND (sentState=? OR sentState=? OR sentState=?)";

        String[] ticketSelectionArgs = new String[]{beforeDate + " 00:00:00", String.valueOf(0), String.valueOf(2), String.valueOf(4)};
        db.delete("ticket", ticketSelectionArg, ticketSelectionArgs);
    }

    /**
     * Re-fetches the database handle, then creates the ticket table and its indexes if they are
     * missing. The readers fetch the first 49 columns by position, so their order in this
     * statement must stay as it is: inserting or moving a column before shippingFee (position 48)
     * would shift those reads.
     */
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS ticket (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,deliveryId INTEGER,sn TEXT,datetime TEXT,totalAmount DECIMAL,totalProfit DECIMAL,discount DECIMAL,rounding DECIMAL,payMethod TEXT,reversed INTEGER DEFAULT 0,locked INTEGER DEFAULT 0,refund INTEGER DEFAULT 0,cashierUid INTEGER,customerUid INTEGER,takeMoney DECIMAL,changeMoney DECIMAL,customerBalance DECIMAL,customerPoint DECIMAL,sentState INTEGER,printState INTEGER,webOrderNo TEXT,lakalaOrderNo TEXT,remark VCHAR(256),sellTicketUid INT(19),alreadyCalculatePointToMoney TINYINT(2) DEFAULT 0,customerRewardPoint DECIMAL DEFAULT 0,reverCashierUid INT(19) DEFAULT 0,reverTime VARCHAR(19),reverRemark VARCHAR(200),appliedMoneyFromCustomerPoint DECIMAL DEFAULT 0,markNo VARCHAR(32) DEFAULT '',tables TEXT DEFAULT '[]',taxFee DECIMAL,serviceFee DECIMAL,peopleNum INTEGER DEFAULT NULL,spendOutStore INT(2) DEFAULT 0,sdkGuider TEXT DEFAULT NULL,userTicketTagUids TEXT DEFAULT NULL,surchargeAmount DECIMAL,stockFlowType INT DEFAULT 1,prePay INTEGER DEFAULT 0,warehouseUserId INTEGER,warehouseUserName TEXT,externalOrderNo TEXT,localOrderNo TEXT,isHangReceipt INT DEFAULT 0,shippingFee DECIMAL,pickupType TINYINT DEFAULT 0,saleGuiderList TEXT DEFAULT NULL,hangOrderTempUids TEXT DEFAULT NULL,gratuity DECIMAL,creditAmount DECIMAL,ticketCustomerPassProductCostPrints TEXT DEFAULT NULL,ticketNextConsumptionReminder TEXT DEFAULT NULL,extInfo TEXT DEFAULT NULL,uploadCount INT DEFAULT 0,pointExchangeRuleUserId INT(10) NOT NULL DEFAULT 0,pointExchangeRuleUid BIGINT(19) NOT NULL DEFAULT 0,pointExchangeQuantity INT DEFAULT 0,discountDetails TEXT DEFAULT '[]',originalTotalAmount DECIMAL,totalOriginalMoneyWithTax DECIMAL,shippingFeeOrign DECIMAL,notNeedRewardPoint INTEGER DEFAULT NULL,isSelfCashiering INT(2) DEFAULT 0,cashCouponPaySummary TEXT DEFAULT NULL,reservationTime TEXT,usePrepareCoupons TEXT DEFAULT NULL,customerNumber TEXT,customerTel TEXT,selfServiceOrderId INTEGER DEFAULT NULL,inStoreTime CHAR(19) DEFAULT NULL,appointmentUids VARCHAR(512) DEFAULT NULL,isWholeTicketRefund INTEGER DEFAULT NULL,packageFee DECIMAL DEFAULT NULL,productOrderPackages TEXT,selfServiceOrderIds VARCHAR(512),isExchangeMode TINYINT(2) DEFAULT 0,ticketGroupUid INTEGER DEFAULT 0,hangDatetime TEXT DEFAULT NULL,webOriginalOrderSource VARCHAR DEFAULT NULL,webOriginalDeliveryType INTEGER DEFAULT 0,taxFeeOrign DECIMAL DEFAULT NULL,customerBalanceUsedLog TEXT,tableQuantity INTEGER DEFAULT NULL,selfServiceOrderSimpleInfos VARCHAR DEFAULT NULL,allProductHasRefund INTEGER DEFAULT NULL,completeType INTEGER DEFAULT NULL,selfServiceOrderExtData TEXT,coverChargeOrign DECIMAL DEFAULT NULL,serviceFeeOrign DECIMAL DEFAULT NULL,UNIQUE(uid));");
        // Indexes cover datetime, sn, sentState, reversed, webOrderNo, customer number, phone and
        // uid, ticket group and sellTicketUid, the columns used in the range filters, searches and
        // subqueries.
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketSnIdx` ON `ticket` (`datetime`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketDatetimeIdx` ON `ticket` (`sn`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketSentStateIdx` ON `ticket` (`sentState`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketReversedIdx` ON `ticket` (`reversed`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketWebOrderNoIdx` ON `ticket` (`webOrderNo`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketCustomerNumberIdx` ON `ticket` (`customerNumber`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketCustomerTelIdx` ON `ticket` (`customerTel`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketCustomerUidIdx` ON `ticket` (`customerUid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketTicketGroupUidIdx` ON `ticket` (`ticketGroupUid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `ticketTicketSellTicketUidIdx` ON `ticket` (`sellTicketUid`);");
        return true;
    }

    /**
     * Returns how many days to keep tickets, as a negative offset. A custom setting wins, and a
     * custom value of 0 or less falls back to 7. Otherwise setting value 0 gives 7 days (2 for the
     * two large fresh-supermarket industries), 1 gives 10, 2 gives 15, 3 gives 30, and anything
     * else gives 7. For example, value 2 returns -15, so deleteExpiredTickets removes rows dated
     * before midnight 15 days ago.
     */
    public static int getTicketSaveTimeOffset() {
        if (AppConfig.useCustomTicketSaveDays) {
            int customTicketSaveDays = AppConfig.customTicketSaveDays;
            return -(customTicketSaveDays <= 0 ? 7 : customTicketSaveDays);
        }

        int ticketSaveTimeValue = PosSettings.getTicketSaveTimeValue();
        int ticketSaveTime;
        switch (ticketSaveTimeValue) {
            case 0:
                ticketSaveTime = IndustryCheckKt.isFreshSupermarketLarge() || IndustryCheckKt.isLargeFreshSupermarket() ? 2 : 7;
                break;
            case 1:
                ticketSaveTime = 10;
                break;
            case 2:
                ticketSaveTime = 15;
                break;
            case 3:
                ticketSaveTime = 30;
                break;
            default:
                ticketSaveTime = 7;
        }

        return -ticketSaveTime;
    }

    /**
     * Fetches at most one id row. The result is true when any ticket has this sn and false when
     * the cursor is null.
     */
    public boolean existsSn(String sn) {
        Cursor cursor = db.query(
                "ticket",
                new String[]{"id"},
                "sn=?",
                new String[]{sn},
                null, null, null,
                "1");
        if (cursor != null) {
            boolean result = cursor.getCount() > 0;
            cursor.close();
            return result;
        }

        return false;
    }

    /**
     * Tells whether a ticket with this uid is at the given sentState. supplementTicket uses it
     * with state 15.
     */
    public boolean existsUidWithState(long ticketUid, int sentState) {
        Cursor cursor = db.query(
                "ticket",
                new String[]{"id"},
                "uid=? AND sentState=?",
                new String[]{ticketUid + "", sentState + ""},
                null, null, null,
                "1");
        if (cursor != null) {
            boolean result = cursor.getCount() > 0;
            cursor.close();
            return result;
        }

        return false;
    }

    /**
     * Same one-row existence check, keyed on webOrderNo.
     */
    public boolean existsWebOrderNo(String webOrderNo) {
        Cursor cursor = db.query(
                "ticket",
                new String[]{"id"},
                "webOrderNo=?",
                new String[]{webOrderNo},
                null, null, null,
                "1");
        if (cursor != null) {
            boolean result = cursor.getCount() > 0;
            cursor.close();
            return result;
        }

        return false;
    }

    /**
     * "0,1" means offset 0 and count 1, so at most one row is read to decide whether any ticket is
     * in this state.
     */
    public synchronized boolean hasTicketWithState(int sentState) {
        Cursor cursor = db.query("ticket",
                new String[]{"id"},
                "sentState=?",
                new String[]{sentState + ""},
                null, null, null,
                "0,1");

        if (cursor != null) {
            int getTicketConut = cursor.getCount();
            Logger.info("hasTicket getTicketConut = ", getTicketConut);
            cursor.close();
            return getTicketConut > 0;
        }

        return false;
    }

    /**
     * Totals hang receipts in the time range, plus refunds (refund 1 or 3) whose sellTicketUid
     * points at a hang receipt, excluding reversed rows. Refund amounts are forced negative with
     * -ABS, and only non-refund hang receipts are counted. Example: a hang sale of 100 and its
     * refund of 30 give (70, 1). An empty start or end returns (0, 0).
     */
    public Pair<BigDecimal, Integer> getReceiptSummary(String startTime, String endTime) {
        BigDecimal allAmount = BigDecimal.ZERO;
        int receiptCount = 0;
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return new Pair<>(allAmount, 0);
        }

        final String projection = "SUM(CASE WHEN refund = 1 OR refund = 3 THEN -ABS(totalAmount) ELSE totalAmount END) as allAmount";
        final String projection1 = "SUM(CASE WHEN isHangReceipt = 1 AND refund != 1 AND refund != 3 THEN 1 ELSE 0 END) as receiptCount";
        final String selection = "datetime>=? AND datetime<=? AND reversed!=? AND (isHangReceipt=? OR ((refund=1 OR refund=3) AND sellTicketUid IN (SELECT uid FROM ticket WHERE isHangReceipt=?)))";

        final String[] selectionArgs = new String[]{startTime, endTime, "1", "1", "1"};
        Cursor cursor = db.query(
                "ticket",
                new String[]{projection, projection1},
                selection,
                selectionArgs,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int receiptCountColumnIndex = cursor.getColumnIndex("receiptCount");
                    if (receiptCountColumnIndex > -1) {
                        receiptCount = cursor.getInt(receiptCountColumnIndex);
                    }
                    int allAmountColumnIndex = cursor.getColumnIndex("allAmount");
                    if (allAmountColumnIndex > -1) {
                        // SUM over no rows yields NULL, so the string is null and the amount stays
                        // zero.
                        final String str = cursor.getString(allAmountColumnIndex);
                        if (str != null) {
                            allAmount = NumberUtil.parseDecimal(str);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return new Pair<>(allAmount, receiptCount);
    }

    /**
     * 查询本地所有未上传小票
     *
     * @return 所有未上传小票
     */
    public List<SdkTicketAdd> getUnsentTickets() {
        // Selects rows with sentState 6 or 1. Integer.MAX_VALUE is positive, so queryAddList sends
        // it as the limit text, which in practice means no limit.
        String selection = "sentState=? or sentState=?";
        String[] selectionArgs = new String[]{6 + "", 1 + ""};
        return queryAddList(
                selection,
                selectionArgs,
                Integer.MAX_VALUE
        );
    }

    public List<SdkTicketAdd> getUnsentTicketsInRange(String startTime, String endTime) {
        // The range variant excludes states 0, 2, 4 and 15 instead of naming states, so any other
        // state value, not only 1 and 6, is returned.
        String selection = "(sentState<>? AND sentState<>? AND sentState<>? AND sentState<>?) AND datetime>=? AND datetime<=?";
        String[] selectionArgs = new String[]{0 + "", 2 + "", 4 + "", 15 + "", startTime, endTime};
        return queryAddList(
                selection,
                selectionArgs,
                Integer.MAX_VALUE
        );
    }

    /**
     * 获取待处理销售单数量
     */
    public int countPendingTickets(String startTime, String endTime) {
        // Counts tickets at sentState 15 in the range. The count goes through queryTicketCursor,
        // so when limitQueryResults is set the cursor holds at most 10 rows and the result is at
        // most 10.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return 0;
        }
        int count = 0;
        String selection = "datetime>=? AND datetime<=? AND sentState==?";
        String[] selectionArgs = new String[]{startTime, endTime, 15 + ""};
        Cursor cursor = queryTicketCursor(selection, selectionArgs);
        if (cursor != null) {
            int c = cursor.getCount();
            cursor.close();
            count = c;
        }
        return count;
    }

    /**
     * 按收银员统计时间段内各促销的汇总
     */
    public List<PromotionSummary> getPromotionSummaries(long cashierUid, String startTime, String endTime) {
        // Joins each ticket with its items and keeps non-reversed, non-15 tickets of one cashier
        // in [startTime, endTime) whose items carry a real discount type. Every item row adds its
        // discount amount and quantity to the summary for each of its discount names, and each
        // ticket is counted once per name.
        List<PromotionSummary> result = new ArrayList<>(14);
        // A missing end time means "up to now", so an open shift can be summarized.
        if (TextUtils.isEmpty(endTime)) {
            endTime = DateUtil2.getCurrentDateTime();
        }
        Cursor cursor = db.query(
                "ticket t JOIN ticketitem ti ON t.uid=ti.ticketUid",
                new String[]{
                        "t.uid",
                        "t.reversed",
                        "t.refund",
                        "ti.totalAmount",
                        "ti.quantity",
                        "ti.discountTypes",
                        "ti.discountDetails",
                        "ti.sellAmount",

                },
                "t.cashierUid=? AND " +
                        "t.reversed=0 AND " +
                        "t.sentState!=15 AND " +
                        "t.datetime>=? AND " +
                        "t.datetime<? AND " +
                        "(ti.discountTypes IS NOT NULL AND " +
                        "ti.discountTypes<>'' AND " +
                        "ti.discountTypes<>'[]' AND " +
                        "ti.discountTypes<>'[\"NONE\"]')",
                new String[]{cashierUid + "", startTime, endTime},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // discountTypes is stored as a JSON array of names; the type token lets Gson
                // return List<String>.
                Type listtype = new TypeToken<List<String>>() {}.getType();
                while (!cursor.isAfterLast()) {
                    long ticketUid = cursor.getLong(0);
                    int reversed = cursor.getInt(1);
                    int refund = cursor.getInt(2);
                    BigDecimal totalAmount = NumberUtil.parseDecimal(cursor.getString(3));
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(4));
                    List<String> discountTypesList = gson.fromJson(cursor.getString(5), listtype);
                    String discountDetails = cursor.getString(6);
                    BigDecimal amountBeforeDiscount = NumberUtil.parseDecimal(cursor.getString(7));

                    //处理折扣明细，某些单品没有折扣明细，就退回旧的计算方式
                    Map<String, BigDecimal> discountDetailAmounts = parseDiscountTotals(discountDetails);
                    BigDecimal discountBigDecimal;

                    if (ListUtil.isNotEmpty(discountTypesList)) {
                        for (String discountName : discountTypesList) {
                            // reversed is 0 here because of the query filter, so the sign depends
                            // only on refund: odd values (1, 3) make the amount and quantity
                            // negative, while 0 keeps them positive.
                            int sellFlag = reversed + refund;
                            boolean negativeDiscount = sellFlag % 2 == 1;

                            BigDecimal totalDiscountAmount = discountDetailAmounts.get(discountName);

                            if (totalDiscountAmount == null) {//折扣明细里没有该商品的折扣
                                // Without a detail amount, a lone discount type takes the whole
                                // item discount |sellAmount - totalAmount|. For example, 12 before
                                // and 10 after gives 2. With several types the split is unknown,
                                // so this type adds 0.
                                if (discountTypesList.size() == 1) {
                                    totalDiscountAmount = amountBeforeDiscount.subtract(totalAmount).abs();
                                } else {
                                    totalDiscountAmount = BigDecimal.ZERO;
                                }
                            }

                            discountBigDecimal = negativeDiscount ? totalDiscountAmount.negate() : totalDiscountAmount;
                            BigDecimal itemQty = negativeDiscount ? quantity.negate() : quantity;

                            PromotionSummary discountSummary = new PromotionSummary();
                            discountSummary.setPromotionName(discountName);
                            // Finds an existing entry through PromotionSummary.equals applied to a
                            // probe holding only the name. A miss starts a new entry with receipt
                            // count 1.
                            int index = result.indexOf(discountSummary);
                            if (index == -1) {
                                discountSummary.setAmount(discountBigDecimal);
                                discountSummary.setItemQty(itemQty);
                                discountSummary.setReceiptCnt(1);
                                discountSummary.getReceiptUids().add(ticketUid);
                                result.add(discountSummary);
                            } else {
                                discountSummary = result.get(index);
                                discountSummary.setAmount(discountSummary.getAmount().add(discountBigDecimal));
                                discountSummary.setItemQty(discountSummary.getItemQty().add(itemQty));
                                List<Long> receiptUids = discountSummary.getReceiptUids();
                                // Each ticket uid is counted once per promotion, so two discounted
                                // items on one ticket add their amounts but only one receipt.
                                if (!receiptUids.contains(ticketUid)) {
                                    receiptUids.add(ticketUid);
                                    discountSummary.setReceiptCnt(discountSummary.getReceiptCnt() + 1);
                                }
                            }
                        }
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 获取折扣明细中各促销活动的总金额
     */
    private Map<String, BigDecimal> parseDiscountTotals(String discountDetails) {
        // Sums absolute detail amounts per discount type, preferring discountTotalAmount and
        // falling back to discountAmount. Details with no type or no amount are skipped. For
        // example, two type-X details of -3 and 2 give X=5. Unparseable JSON is caught and
        // whatever was summed before the error is returned, so an error at parse time yields an
        // empty map.
        Map<String, BigDecimal> discountAmounts = new HashMap<>(8);

        if (TextUtils.isEmpty(discountDetails)) {
            return discountAmounts;
        }

        try {
            Type type = new TypeToken<ArrayList<SdkDiscountDetail>>() {}.getType();
            List<SdkDiscountDetail> details = gson.fromJson(discountDetails, type);
            if (!ListUtil.isNotEmpty(details)) {
                return discountAmounts;
            }
            for (SdkDiscountDetail detail : details) {
                if (detail == null || TextUtils.isEmpty(detail.getDiscountType())) {
                    continue;
                }
                BigDecimal amount = detail.getDiscountTotalAmount();
                if (amount == null) {
                    amount = detail.getDiscountAmount();
                }
                if (amount == null) {
                    continue;
                }
                amount = amount.abs(); // 折扣明细里的金额可能是负数，统一处理绝对值
                BigDecimal existingAmount = discountAmounts.get(detail.getDiscountType());
                if (existingAmount == null) {
                    discountAmounts.put(detail.getDiscountType(), amount);
                } else {
                    discountAmounts.put(detail.getDiscountType(), existingAmount.add(amount));
                }
            }
        } catch (Exception e) {
        }

        return discountAmounts;
    }

    /**
     * 查找餐桌
     */
    private List<SdkRestaurantTable> findRestaurantTables(TicketOnTable sdkTicket) {
        // Resolves a TicketOnTable to restaurant tables loaded in AppState. It returns null when
        // areas are not loaded, no table is given, the table or area uid is missing, or nothing
        // matches, so callers leave the stored table list unset.
        if (AppState.restaurantAreas == null) {
            return null;
        }
        if (sdkTicket == null) {
            return null;
        }
        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
        if (sdkTicket.getTableUid() == null || sdkTicket.getTableAreaUid() == null) {
            return null;
        }

        // For merged tables (more than one detail), every area is scanned and tables are matched
        // by name within each detail's area. A single table is matched by uid inside its own area,
        // and the loop stops after that area.
        for (SdkRestaurantArea restaurantAreas : AppState.restaurantAreas) {
            // 拼台处理
            if (sdkTicket.getDetails() != null && sdkTicket.getDetails().size() > 1) {
                for (TicketOnTable ticketOnTabl : sdkTicket.getDetails()) {
                    if (restaurantAreas.getUid() == ticketOnTabl.getTableAreaUid()) {
                        for (SdkRestaurantTable restaurantTable : restaurantAreas.getSdkRestaurantTables()) {
                            if (ticketOnTabl.getTableName() != null && ticketOnTabl.getTableName().equals(restaurantTable.getName())) {
                                sdkRestaurantTables.add(restaurantTable);
                            }
                        }
                    }
                }
                continue;
            }

            if (restaurantAreas.getUid() == sdkTicket.getTableAreaUid()) {
                for (SdkRestaurantTable restaurantTable : restaurantAreas.getSdkRestaurantTables()) {
                    if (restaurantTable.getUid() == sdkTicket.getTableUid()) {
                        sdkRestaurantTables.add(restaurantTable);
                        break;
                    }
                }
                break;
            }
        }

        if (!sdkRestaurantTables.isEmpty()) {
            return sdkRestaurantTables;
        } else {
            return null;
        }
    }

    /**
     * 从数据库游标中来构建销售单
     *
     * @param cursor 数据库游标
     * @return 销售单
     */
    private Ticket readTicket(Cursor cursor) {
        // Reads the current row of a "SELECT *" cursor. The low indexes follow the column order in
        // createTable, so the cursor must be built with a null projection, as queryTicketList
        // does. Column 1 (userId) is read but not used.
        cursor.getLong(1);
        long uid = cursor.getLong(2);
        int deliveryId = cursor.getInt(3);
        String sn = cursor.getString(4);
        String datetime = cursor.getString(5);
        // DECIMAL columns are read as doubles and converted with NumberUtil.toBigDecimal. The same
        // pattern is used for every amount below.
        BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getDouble(6));
        BigDecimal totalProfit = NumberUtil.toBigDecimal(cursor.getDouble(7));
        BigDecimal discount = NumberUtil.toBigDecimal(cursor.getDouble(8));
        BigDecimal rounding = NumberUtil.toBigDecimal(cursor.getDouble(9));
        String payMethod = cursor.getString(10);
        int reversed = cursor.getInt(11);
        int refund = cursor.getInt(13);
        int locked = cursor.getInt(12);
        long cashierUid = cursor.getLong(14);
        long customerUid = cursor.getLong(15);
        String webOrderNo = cursor.getString(22);
        String lakalaOrderNo = cursor.getString(23);
        long sellTicketUid = cursor.getLong(25);
        int alreadyCalculatePointToMoney = cursor.getInt(26);
        BigDecimal taxFee = NumberUtil.toBigDecimal(cursor.getDouble(34));
        BigDecimal serviceFee = NumberUtil.toBigDecimal(cursor.getDouble(35));
        // NULL stays null for people count and out-of-store flag instead of becoming 0, because
        // isNull is checked before getInt.
        Integer peopleNum = null;
        if (!cursor.isNull(36)) {
            peopleNum = cursor.getInt(36);
        }
        Integer spendOutStore = null;
        if (!cursor.isNull(37)) {
            spendOutStore = cursor.getInt(37);
        }
        SdkGuider sdkGuider = null;
        String sdkGuiderStr = cursor.getString(38);
        if (StringUtil.hasText(sdkGuiderStr)) {
            sdkGuider = gson.fromJson(sdkGuiderStr, SdkGuider.class);
        }

        String userTicketTagUids = cursor.getString(39);
        // Columns after the fixed block are found by name with getColumnIndex, so their position
        // does not matter.
        int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
        int prePay = cursor.getInt(cursor.getColumnIndex("prePay"));

        long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
        String warehouseUserName = cursor.getString(cursor.getColumnIndex("warehouseUserName"));

        String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
        String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));

        int isHangReceipt = cursor.getInt(cursor.getColumnIndex("isHangReceipt"));

        BigDecimal shippingFee = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("shippingFee")));
        int pickupType = cursor.getInt(cursor.getColumnIndex("pickupType"));

        String saleGuiderListStr = cursor.getString(cursor.getColumnIndex("saleGuiderList"));

        String hangOrderTempUidStrs = cursor.getString(cursor.getColumnIndex("hangOrderTempUids"));

        BigDecimal gratuity = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("gratuity")));
        BigDecimal creditAmount = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("creditAmount")));
        String ticketCustomerPassProductCostPrintsStrs = cursor.getString(cursor.getColumnIndex("ticketCustomerPassProductCostPrints"));

        int ticketNextConsumptionReminderIndex = cursor.getColumnIndex("ticketNextConsumptionReminder");
        SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = null;
        // Columns that are optional or may be NULL are guarded: an index of -1 means the column is
        // absent from the cursor, and NULL JSON is not parsed.
        if (ticketNextConsumptionReminderIndex > -1 && !cursor.isNull(ticketNextConsumptionReminderIndex)) {
            String ticketNextConsumptionReminderStr = cursor.getString(ticketNextConsumptionReminderIndex);
            sdkTicketNextConsumptionReminder = gson.fromJson(ticketNextConsumptionReminderStr, SdkTicketNextConsumptionReminder.class);
        }

        int isSelfCashieringIndex = cursor.getColumnIndex("isSelfCashiering");
        int isSelfCashiering = 0;
        if (isSelfCashieringIndex > -1 && !cursor.isNull(isSelfCashieringIndex)) {
            isSelfCashiering = cursor.getInt(isSelfCashieringIndex);
        }

        int pointExchangeRuleUserIdIndex = cursor.getColumnIndex("pointExchangeRuleUserId");
        int pointExchangeRuleUserId = 0;
        if (pointExchangeRuleUserIdIndex > -1) {
            pointExchangeRuleUserId = cursor.getInt(pointExchangeRuleUserIdIndex);
        }

        int pointExchangeRuleUidIndex = cursor.getColumnIndex("pointExchangeRuleUid");
        long pointExchangeRuleUid = 0;
        if (pointExchangeRuleUidIndex > -1) {
            pointExchangeRuleUid = cursor.getLong(pointExchangeRuleUidIndex);
        }

        int pointExchangeQuantityIndex = cursor.getColumnIndex("pointExchangeQuantity");
        int pointExchangeQuantity = 0;
        if (pointExchangeQuantityIndex > -1) {
            pointExchangeQuantity = cursor.getInt(pointExchangeQuantityIndex);
        }

        String discountDetailsStr = cursor.getString(cursor.getColumnIndex("discountDetails"));
        BigDecimal originalTotalAmount = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("originalTotalAmount")));
        BigDecimal totalOriginalMoneyWithTax = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("totalOriginalMoneyWithTax")));
        BigDecimal shippingFeeOrign = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("shippingFeeOrign")));

        // The cashier comes from CashierDao by uid. Its auth list is replaced with an empty list,
        // so a rebuilt ticket carries no permission data.
        ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance().queryCashiers(
                "uid=?", new String[]{cashierUid + ""});
        SdkCashier cashier = null;
        if (sdkCashiers.size() > 0) {
            cashier = sdkCashiers.get(0);
            cashier.setSdkCashierAuths(new ArrayList<>());
        }
        SdkCustomer sdkCustomer;
        // The customer is restored from the snapshot stored under this sn. If the uid is 0 or no
        // snapshot exists, a placeholder customer with uid 0 and an epoch created date is used.
        if (customerUid != 0) {
            List<TicketCustomer> soldCustomers = TicketCustomerDao.getInstance().queryCustomers(
                    "sn=?", new String[]{sn});
            if (soldCustomers.size() > 0) {
                sdkCustomer = soldCustomers.get(0).getSdkCustomer();
            } else {
                sdkCustomer = new SdkCustomer(0L);
                sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
            }
        } else {
            sdkCustomer = new SdkCustomer(0L);
            sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
        }

        // Turns the stored deliveryId, 0 when none, back into a delivery type.
        SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(deliveryId);

        SdkTicket sdkTicket = new SdkTicket(uid, cashier, sdkCustomer, sdkTicketDeliveryType,
                sn, datetime, totalAmount, totalProfit, discount, rounding, payMethod,
                locked, reversed, refund, webOrderNo, lakalaOrderNo);

        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setPeopleNum(peopleNum);
        sdkTicket.setSpendOutStore(spendOutStore);
        sdkTicket.setShippingFee(shippingFee);
        sdkTicket.setGratuity(gratuity);
        sdkTicket.setCreditAmount(creditAmount);
        sdkTicket.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);
        sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
        sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
        sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);
        if (!TextUtils.isEmpty(discountDetailsStr)) {
            sdkTicket.setDiscountDetails(gson.fromJson(discountDetailsStr, new TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.getType()));
        }
        sdkTicket.setOriginalTotalAmount(originalTotalAmount);
        sdkTicket.setTotalOriginalMoneyWithTax(totalOriginalMoneyWithTax);
        sdkTicket.setShippingFeeOrign(shippingFeeOrign);

        BigDecimal takeMoney = NumberUtil.toBigDecimal(cursor.getDouble(16));
        BigDecimal changeMoney = NumberUtil.toBigDecimal(cursor.getDouble(17));
        BigDecimal customerBalance = NumberUtil.toBigDecimal(cursor.getDouble(18));
        BigDecimal customerPoint = NumberUtil.toBigDecimal(cursor.getDouble(19));
        int sentState = cursor.getInt(20);
        int printState = cursor.getInt(21);
        BigDecimal customerRewardPoint = NumberUtil.toBigDecimal(cursor.getDouble(27));
        Long reverCashierUid = cursor.getLong(28);
        String reverTime = cursor.getString(29);
        String reverRemark = cursor.getString(30);
        BigDecimal appliedMoneyFromCustomerPoint = NumberUtil.toBigDecimal(cursor.getDouble(31));
        String markNo = cursor.getString(32);
        String tablesStr = cursor.getString(33);
        String remark = cursor.getString(24);
        Integer notNeedRewardPoint = cursor.getInt(cursor.getColumnIndex("notNeedRewardPoint"));
        int pakageFeeIndex = cursor.getColumnIndex("packageFee");
        if (pakageFeeIndex > -1) {
            sdkTicket.setPackageFee(NumberUtil.toBigDecimal(cursor.getDouble(pakageFeeIndex)));
        }

        // The table JSON is parsed directly; the column default '[]' gives an empty list.
        List<SdkRestaurantTable> sdkRestaurantTables = gson.fromJson(tablesStr, new TypeToken<List<SdkRestaurantTable>>() {}.getType());

        Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney,
                customerBalance, customerPoint, sentState, printState);

        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setReverCashierUid(reverCashierUid);
        ticket.setReverTime(reverTime);
        ticket.setReverRemark(reverRemark);
        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
        ticket.setMarkNO(markNo);
        ticket.setSdkRestaurantTables(sdkRestaurantTables);
        ticket.setRemark(remark);

        // Payments are loaded by sn, shopping-card costs and used coupons by uid, prepaid costs by
        // sn, and ext data and subsidies by uid. Each of these is a separate DAO query per ticket.
        List<SdkTicketPayment> payments = PaymentDao.getInstance().queryPayments("sn=?", new String[]{sn});
        ticket.setSdkTicketpayments(payments);

        List<ShoppingCardCost> costs = ShoppingCardCostDao.getInstance().queryCosts(
                "ticketUid=?", new String[]{uid + ""});
        ticket.setShoppingCardCostList(costs);

        ticket.setSdkGuider(sdkGuider);

        if (StringUtil.hasText(userTicketTagUids)) {
            List<Long> userTicketTagUidList = gson.fromJson(userTicketTagUids, new TypeToken<List<Long>>() {}.getType());
            ticket.setUserTicketTagUids(userTicketTagUidList);
        }

        BigDecimal surchargeAmount = NumberUtil.toBigDecimal(cursor.getDouble(40));
        ticket.setSurchargeAmount(surchargeAmount);

        ticket.setStockFlowType(stockFlowType);
        ticket.setPrePay(prePay);

        ticket.setWarehouseUserId(warehouseUserId);
        ticket.setWarehouseUserName(warehouseUserName);

        ticket.setExternalOrderNo(externalOrderNo);
        ticket.setLocalOrderNo(localOrderNo);

        ticket.setSellTicketUid(sellTicketUid);
        ticket.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);

        ticket.setIsHangReceipt(isHangReceipt);

        List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().queryCosts("sn=?", new String[]{sn});
        if (ListUtil.isNotEmpty(prepaidCardCosts)) {
            ticket.setPrepaidCardCostList(prepaidCardCosts);
        }

        ticket.setPickupType(pickupType);

        if (StringUtil.hasText(saleGuiderListStr)) {
            List<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuiderListStr, new TypeToken<ArrayList<SdkSaleGuider>>() {}.getType());
            ticket.setSaleGuiderList(sdkSaleGuiders);
        }

        if (StringUtil.hasText(hangOrderTempUidStrs)) {
            List<Long> hangOrderTempUids = gson.fromJson(hangOrderTempUidStrs, new TypeToken<List<Long>>() {}.getType());
            ticket.setHangOrderTempUids(hangOrderTempUids);
        }

        if (StringUtil.hasText(ticketCustomerPassProductCostPrintsStrs)) {
            List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = gson.fromJson(ticketCustomerPassProductCostPrintsStrs,
                    new TypeToken<ArrayList<TicketCustomerPassProductCostPrint>>() {}.getType());
            ticket.setTicketCustomerPassProductCostPrints(ticketCustomerPassProductCostPrints);
        }

        TicketExt ticketExt = TicketExtDao.getInstance().getTicketExt(ticket.getSdkTicket().getUid());
        if (ticketExt != null) {
            ticket.setTicketExt(ticketExt);
        }

        ticket.setTicketUsedCoupons(TicketUsedCouponDao.getInstance().queryUsedCoupons("ticketUid=?", new String[]{uid + ""}));

        ArrayList<SubsidyAmount> subsidyAmounts = SubsidyAmountDao.getInstance().querySubsidies("ticketUid=?", new String[]{uid + ""});
        if (ListUtil.isNotEmpty(subsidyAmounts)) {
            ticket.setSubsidyAmoutList(subsidyAmounts);
        }
        ticket.setNotNeedRewardPoint(notNeedRewardPoint);
        ticket.setIsSelfCashiering(isSelfCashiering);
        int cashCouponPaySummaryIndex = cursor.getColumnIndex("cashCouponPaySummary");
        if (cashCouponPaySummaryIndex > -1 && !cursor.isNull(cashCouponPaySummaryIndex)) {
            String cashCouponPaySummaryStr = cursor.getString(cashCouponPaySummaryIndex);
            ticket.setCashCouponPaySummary(gson.fromJson(cashCouponPaySummaryStr, CashCouponPaySummary.class));
        }

        int reservationTimeIndex = cursor.getColumnIndex("reservationTime");
        if (reservationTimeIndex > -1) {
            ticket.setReservationTime(cursor.getString(reservationTimeIndex));
        }

        int usePrepareCouponsIndex = cursor.getColumnIndex("usePrepareCoupons");
        if (usePrepareCouponsIndex > -1) {
            String usePrepareCoupons = cursor.getString(usePrepareCouponsIndex);
            if (StringUtil.hasText(usePrepareCoupons)) {
                // 含productDiscountType的按V2格式解析
                if (usePrepareCoupons.contains("productDiscountType")) {
                    ticket.setUsePrepareCouponV2s(gson.fromJson(usePrepareCoupons, new TypeToken<List<UsePrepareCouponV2>>() {}.getType()));
                } else {
                    ticket.setUsePrepareCoupons(gson.fromJson(usePrepareCoupons, new TypeToken<List<UsePrepareCoupon>>() {}.getType()));
                }
            }
        }

        int selfServiceOrderIdIndex = cursor.getColumnIndex("selfServiceOrderId");
        if (selfServiceOrderIdIndex > -1) {
            ticket.setSelfServiceOrderId(cursor.getLong(selfServiceOrderIdIndex));
        }

        int inStoreTimeIndex = cursor.getColumnIndex("inStoreTime");
        if (inStoreTimeIndex > -1) {
            ticket.setInStoreTime(cursor.getString(inStoreTimeIndex));
        }

        int appointmentUidsIndex = cursor.getColumnIndex("appointmentUids");
        if (appointmentUidsIndex > -1) {
            String appointmentUids = cursor.getString(appointmentUidsIndex);
            if (StringUtil.hasText(appointmentUids)) {
                ticket.setAppointmentUids(gson.fromJson(appointmentUids, new TypeToken<List<Long>>() {}.getType()));
            }
        }

        int selfServiceOrderIdsIndex = cursor.getColumnIndex("selfServiceOrderIds");
        if (selfServiceOrderIdsIndex > -1) {
            String selfServiceOrderIds = cursor.getString(selfServiceOrderIdsIndex);
            ticket.setSelfServiceOrderIds(gson.fromJson(selfServiceOrderIds, new TypeToken<Set<Long>>() {}.getType()));
        }

        int isExchangeModeIndex = cursor.getColumnIndex("isExchangeMode");
        if (isExchangeModeIndex > -1) {
            ticket.setIsExchangeMode(cursor.getInt(isExchangeModeIndex) == 1);
        }

        int ticketGroupUidIndex = cursor.getColumnIndex("ticketGroupUid");
        if (ticketGroupUidIndex > -1) {
            ticket.setTicketGroupUid(cursor.getLong(ticketGroupUidIndex));
        }

        int hangDatetimeIndex = cursor.getColumnIndex("hangDatetime");
        if (hangDatetimeIndex > -1) {
            ticket.setHangDatetime(cursor.getString(hangDatetimeIndex));
        }

        int webOriginalOrderSourceIndex = cursor.getColumnIndex("webOriginalOrderSource");
        if (webOriginalOrderSourceIndex > -1) {
            ticket.setWebOriginalOrderSource(cursor.getString(webOriginalOrderSourceIndex));
        }

        int webOriginalDeliveryTypeIndex = cursor.getColumnIndex("webOriginalDeliveryType");
        if (webOriginalDeliveryTypeIndex > -1) {
            ticket.setWebOriginalDeliveryType(cursor.getInt(webOriginalDeliveryTypeIndex));
        }

        // Reads the stored upload counter by column name and copies it onto the ticket.
        int uploadCountIndex = cursor.getInt(cursor.getColumnIndex("uploadCount"));
        if (uploadCountIndex > -1) {
            ticket.setUploadCount(uploadCountIndex);
        }
        int balanceUserLogIndex = cursor.getColumnIndex("customerBalanceUsedLog");
        if (balanceUserLogIndex > -1) {
            ticket.setCustomerBalanceUsedLog(cursor.getString(balanceUserLogIndex));
        }

        int tableQuantityIndex = cursor.getColumnIndex("tableQuantity");
        if (tableQuantityIndex > -1 && !cursor.isNull(tableQuantityIndex)) {
            ticket.setTableQuantity(cursor.getInt(tableQuantityIndex));
        }

        int selfServiceOrderSimpleInfosIndex = cursor.getColumnIndex("selfServiceOrderSimpleInfos");
        if (selfServiceOrderSimpleInfosIndex > -1) {
            String simpleInfos = cursor.getString(selfServiceOrderSimpleInfosIndex);
            ticket.setSelfServiceOrderSimpleInfos(gson.fromJson(simpleInfos, new TypeToken<List<SelfServiceOrderSimpleInfo>>() {}.getType()));
        }

        int selfServiceOrderExtDataIndex = cursor.getColumnIndex("selfServiceOrderExtData");
        if (selfServiceOrderExtDataIndex > -1) {
            ticket.setSelfServiceOrderExtData(cursor.getString(selfServiceOrderExtDataIndex));
        }

        int colIdx = cursor.getColumnIndex("extInfo");
        if (colIdx > -1) {
            ticket.setExtInfo(cursor.getString(colIdx));
        }
        return ticket;
    }

    /**
     * 从数据库游标中来构建上传用的销售单列表
     *
     * @param cursor 数据库游标
     * @return 销售单列表
     */
    private List<SdkTicketAdd> readAddList(Cursor cursor) {
        // Builds one upload payload per row and closes the cursor when done. Some columns are read
        // and discarded (1, 3, 10, 16, 17, 23 and warehouseUserName). The table JSON becomes a
        // TicketOnTable: the first table is the main one, every table becomes a detail, and the
        // card number is "Area Table1 Table2". Payments, shopping-card costs and the totals are
        // adjusted as shown further down.
        List<SdkTicketAdd> ticketAdds = new LinkedList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    long uid = cursor.getLong(2);
                    cursor.getInt(3);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getDouble(6));
                    BigDecimal totalProfit = NumberUtil.toBigDecimal(cursor.getDouble(7));
                    BigDecimal discount = NumberUtil.toBigDecimal(cursor.getDouble(8));
                    BigDecimal rounding = NumberUtil.toBigDecimal(cursor.getDouble(9));
                    cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);

                    long cashierUid = cursor.getLong(14);
                    long customerUid = cursor.getLong(15);
                    NumberUtil.toBigDecimal(cursor.getDouble(16));
                    NumberUtil.toBigDecimal(cursor.getDouble(17));
                    BigDecimal customerBalance = NumberUtil.toBigDecimal(cursor.getDouble(18));
                    BigDecimal customerPoint = NumberUtil.toBigDecimal(cursor.getDouble(19));
                    String webOrderNo = cursor.getString(22);
                    cursor.getString(23);

                    String remark = cursor.getString(24);
                    long sellTicketUid = cursor.getLong(25);
                    int alreadyCalculatePointToMoney = cursor.getInt(26);

                    BigDecimal taxFee = NumberUtil.toBigDecimal(cursor.getDouble(34));
                    BigDecimal serviceFee = NumberUtil.toBigDecimal(cursor.getDouble(35));

                    SdkGuider sdkGuider = null;
                    String sdkGuiderStr = cursor.getString(38);
                    if (StringUtil.hasText(sdkGuiderStr)) {
                        sdkGuider = gson.fromJson(sdkGuiderStr, SdkGuider.class);
                    }

                    String saleGuiderListStr = cursor.getString(cursor.getColumnIndex("saleGuiderList"));

                    Integer peopleNum = null;
                    if (!cursor.isNull(36)) {
                        peopleNum = cursor.getInt(36);
                    }
                    Integer spendOutStore = null;
                    if (!cursor.isNull(37)) {
                        spendOutStore = cursor.getInt(37);
                    }

                    String userTicketTagUids = cursor.getString(39);

                    int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
                    long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
                    cursor.getString(cursor.getColumnIndex("warehouseUserName"));
                    String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
                    String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));

                    BigDecimal shippingFee = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("shippingFee")));
                    String hangOrderTempUidStrs = cursor.getString(cursor.getColumnIndex("hangOrderTempUids"));

                    BigDecimal gratuity = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("creditAmount")));

                    int uploadCountIndex = cursor.getInt(cursor.getColumnIndex("uploadCount"));
                    BigDecimal customerRewardPoint = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("customerRewardPoint")));
                    Integer notNeedRewardPoint = cursor.getInt(cursor.getColumnIndex("notNeedRewardPoint"));
                    int isSelfCashieringIndex = cursor.getColumnIndex("isSelfCashiering");
                    int isSelfCashiering = cursor.getInt(isSelfCashieringIndex);
                    Long selfServiceOrderId = cursor.getLong(cursor.getColumnIndex("selfServiceOrderId"));
                    String hangDatetime = cursor.getString(cursor.getColumnIndex("hangDatetime"));

                    TicketOnTable ticketOnTable = null;
                    TicketOnTable subTable;
                    List<TicketOnTable> ticketOnTables = new ArrayList<>();
                    String tableCardId = cursor.getString(32);
                    String tablesStr = cursor.getString(33);

                    // Area "Hall" with tables A1 and A2 gives the card number "Hall A1 A2", two
                    // details with table quantity 2, and the main table taken from A1. The area
                    // name comes from the first table only.
                    if (StringUtil.hasText(tablesStr) && !"[]".equals(tablesStr)) {
                        List<SdkRestaurantTable> sdkRestaurantTables = gson.fromJson(tablesStr, new TypeToken<List<SdkRestaurantTable>>() {}.getType());
                        if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                            ticketOnTable = new TicketOnTable();
                            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);
                            ticketOnTable.setTableUid(sdkRestaurantTable.getUid());
                            ticketOnTable.setTableName(sdkRestaurantTable.getName());
                            ticketOnTable.setTableNumber(sdkRestaurantTable.getNumber());
                            ticketOnTable.setTableAreaUid(sdkRestaurantTable.getRestaurantAreaUid());
                            StringBuilder stringBuilder = new StringBuilder(32);
                            stringBuilder.append(sdkRestaurantTable.getRestaurantAreaName()).append(' ');
                            for (SdkRestaurantTable sdkRestaurantTable1 : sdkRestaurantTables) {
                                stringBuilder.append(sdkRestaurantTable1.getName()).append(' ');
                                subTable = new TicketOnTable();
                                subTable.setTableUid(sdkRestaurantTable1.getUid());
                                subTable.setTableNumber(sdkRestaurantTable1.getNumber());
                                subTable.setTableName(sdkRestaurantTable1.getName());
                                subTable.setTableAreaUid(sdkRestaurantTable1.getRestaurantAreaUid());
                                subTable.setFinishedTime(datetime);
                                subTable.setOpeningTime(hangDatetime);
                                subTable.setTableQuantity(sdkRestaurantTables.size());
                                ticketOnTables.add(subTable);
                            }
                            if (stringBuilder.length() > 0) {
                                // 去掉最后的空格
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            }
                            ticketOnTable.setDetails(ticketOnTables);
                            ticketOnTable.setTableCardNo(stringBuilder.toString());
                            ticketOnTable.setFinishedTime(datetime);
                        }
                    } else if (StringUtil.hasText(tableCardId) && !tableCardId.equals("0")) {
                        ticketOnTable = new TicketOnTable();
                        ticketOnTable.setTableCardNo(tableCardId);
                    }

                    BigDecimal appliedMoneyFromCustomerPoint = NumberUtil.toBigDecimal(cursor.getDouble(31));

                    int isWholeTicketRefundIndex = cursor.getColumnIndex("isWholeTicketRefund");
                    // isWholeTicketRefund is null only when the column is absent; otherwise its
                    // int value is used.
                    Integer isWholeTicketRefund = isWholeTicketRefundIndex != -1 ? Integer.valueOf(cursor.getInt(isWholeTicketRefundIndex)) : null;

                    BigDecimal packageFee = null;
                    int packageFeeColumnIndex = cursor.getColumnIndex("packageFee");
                    if (packageFeeColumnIndex != -1 && !cursor.isNull(packageFeeColumnIndex)) {
                        packageFee = NumberUtil.toBigDecimal(cursor.getDouble(packageFeeColumnIndex));
                    }
                    List<SdkTicketAddItem> ticketPackageItems = null;
                    int productOrderPackageListColumnIndex = cursor.getColumnIndex("productOrderPackages");
                    String productOrderPackages;
                    // Stored packages are converted to SdkTicketAddItem entries. The list stays
                    // null when the column is absent or empty.
                    if (productOrderPackageListColumnIndex != -1
                            && !TextUtils.isEmpty((productOrderPackages = cursor.getString(productOrderPackageListColumnIndex)))) {
                        ticketPackageItems = new ArrayList<>();
                        List<SdkProductOrderPackage> productOrderPackageList = JsonUtils.getGson().fromJson(productOrderPackages,
                                new TypeToken<List<SdkProductOrderPackage>>() {}.getType());
                        for (SdkProductOrderPackage sdkProductOrderPackage : productOrderPackageList) {
                            ticketPackageItems.add(sdkProductOrderPackage.SdkProductOrderPackage2SdkTicketAddItem());
                        }
                    }
                    long ticketGroupIndex = cursor.getLong(cursor.getColumnIndex("ticketGroupUid"));

                    Integer tableQuantity = null;
                    int tableQuantityIndex = cursor.getColumnIndex("tableQuantity");
                    if (tableQuantityIndex > -1 && !cursor.isNull(tableQuantityIndex)) {
                        tableQuantity = cursor.getInt(tableQuantityIndex);
                    }
                    Integer allProductHasRefund = null;
                    int allProductHasRefundIndex = cursor.getColumnIndex("allProductHasRefund");
                    if (allProductHasRefundIndex != -1) {
                        allProductHasRefund = cursor.getInt(allProductHasRefundIndex);
                    }

                    SdkTicketAdd sdkTicketAdd = new SdkTicketAdd();
                    sdkTicketAdd.setUid(uid);
                    sdkTicketAdd.setSn(sn);
                    sdkTicketAdd.setDatetime(datetime);
                    sdkTicketAdd.setTotalAmount(totalAmount);
                    sdkTicketAdd.setTotalProfit(totalProfit);
                    sdkTicketAdd.setDiscount(discount);
                    sdkTicketAdd.setRounding(rounding);
                    sdkTicketAdd.setReversed(reversed);
                    sdkTicketAdd.setLocked(locked);
                    sdkTicketAdd.setRefund(refund);
                    sdkTicketAdd.setCashierUid(cashierUid);
                    sdkTicketAdd.setCustomerUid(customerUid);
                    sdkTicketAdd.setWebOrderNo(webOrderNo);
                    sdkTicketAdd.setSellTicketUid(sellTicketUid);
                    sdkTicketAdd.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);
                    sdkTicketAdd.setCustomerMoney(customerBalance);
                    sdkTicketAdd.setCustomerPoint(customerPoint);
                    sdkTicketAdd.setRemark(remark);
                    sdkTicketAdd.setTaxFee(taxFee);
                    sdkTicketAdd.setServiceFee(serviceFee);
                    sdkTicketAdd.setPeopleNum(peopleNum);
                    sdkTicketAdd.setSpendOutStore(spendOutStore);
                    sdkTicketAdd.setTicketOnTable(ticketOnTable);
                    sdkTicketAdd.setMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
                    // The shipping fee is sent when non-zero, and always for the
                    // "guoquanSelfRetail" app type. The original shipping fee is added only inside
                    // that branch and only when non-zero.
                    if (shippingFee.compareTo(BigDecimal.ZERO) != 0 || "guoquanSelfRetail".equals(AppConfig.appType)) {
                        sdkTicketAdd.setShippingFee(shippingFee);
                        BigDecimal shippingFeeOrign = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("shippingFeeOrign")));
                        if (shippingFeeOrign.compareTo(BigDecimal.ZERO) != 0) {
                            sdkTicketAdd.setShippingFeeOrign(shippingFeeOrign);
                        }
                    }
                    sdkTicketAdd.setGratuity(gratuity);
                    sdkTicketAdd.setCreditAmount(creditAmount);
                    sdkTicketAdd.setIsWholeTicketRefund(isWholeTicketRefund);

                    if (sdkGuider != null) {
                        sdkTicketAdd.setGuiderUid(sdkGuider.getUid());
                    }

                    if (StringUtil.hasText(saleGuiderListStr)) {
                        List<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuiderListStr, new TypeToken<ArrayList<SdkSaleGuider>>() {}.getType());
                        sdkTicketAdd.setSaleGuiderList(sdkSaleGuiders);
                    }

                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        sdkTicketAdd.setExternalOrderNo(externalOrderNo);
                    }
                    if (!TextUtils.isEmpty(localOrderNo)) {
                        sdkTicketAdd.setLocalOrderNo(localOrderNo);
                    }

                    List<SdkTicketPayment> payments = PaymentDao.getInstance().queryPayments("sn=?", new String[]{sn});
                    // 微信的优惠券金额不计入销售总金额中
                    BigDecimal totalCouponFee = BigDecimal.ZERO;
                    for (SdkTicketPayment payment : payments) {
                        // A payMethodCode of 0 is cleared to null before upload, which also keeps
                        // such payments out of the coupon deduction below.
                        if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == 0) {
                            payment.setPayMethodCode(null);
                        }

                        // For payments that need the WeChat coupon fee deducted, the payment
                        // amount drops by the fee and a running total grows. The WechatCouponFee
                        // object is rebuilt each time, so it ends up holding the full total.
                        // Example: a payment of 50 with a fee of 5 is sent as 45.
                        if (payment.getPayMethodCode() != null && payment.isNeedDeductWxCouponFee() && payment.getCouponFee() != null) {

                            payment.setAmount(payment.getAmount().subtract(payment.getCouponFee()));
                            totalCouponFee = totalCouponFee.add(payment.getCouponFee());
                            sdkTicketAdd.setWechatCouponFee(new WechatCouponFee(totalCouponFee, localOrderNo));
                        }
                    }

                    // The summed coupon fee is also taken off the ticket totals. With the fee of
                    // 5, a total of 100 becomes 95 and the profit drops by 5.
                    if (totalCouponFee.compareTo(BigDecimal.ZERO) > 0) {
                        sdkTicketAdd.setTotalAmount(totalAmount.subtract(totalCouponFee));
                        sdkTicketAdd.setTotalProfit(totalProfit.subtract(totalCouponFee));
                    }

                    sdkTicketAdd.setSdkTicketpayments(payments);

                    List<ShoppingCardCost> costs = ShoppingCardCostDao.getInstance().queryCosts(
                            "ticketUid=?", new String[]{uid + ""});

                    // Merges shopping-card costs that share a uid by adding their amounts onto the
                    // first one found. Costs of 10 and 15 on the same card become a single cost of
                    // 25, and the first object returned by queryCosts is changed in place.
                    List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>(costs.size());
                    for (ShoppingCardCost shoppingCardCost : costs) {
                        boolean find = false;
                        for (ShoppingCardCost cost : shoppingCardCosts) {
                            if (cost.getUid() == shoppingCardCost.getUid()) {
                                cost.setAmount(cost.getAmount().add(shoppingCardCost.getAmount()));
                                find = true;
                            }
                        }
                        if (!find) {
                            shoppingCardCosts.add(shoppingCardCost);
                        }
                    }
                    sdkTicketAdd.setShoppingCardCostList(shoppingCardCosts);

                    if (StringUtil.hasText(userTicketTagUids)) {
                        List<Long> userTicketTagUidList = gson.fromJson(userTicketTagUids, new TypeToken<List<Long>>() {}.getType());
                        if (ListUtil.isNotEmpty(userTicketTagUidList)) {
                            sdkTicketAdd.setUserTicketTagUidList(userTicketTagUidList);
                        }
                    }

                    BigDecimal extraCharge = NumberUtil.toBigDecimal(cursor.getDouble(40));
                    sdkTicketAdd.setExtraCharge(extraCharge);

                    // A stock-flow block is sent only for wholesale trade. The warehouse user id
                    // is narrowed from long to int for it.
                    if (IndustryCheckKt.isWholesaleTrade()) {
                        TicketStockFlowDto ticketStockFlowDto = new TicketStockFlowDto();
                        ticketStockFlowDto.setStockFlowType(stockFlowType);
                        ticketStockFlowDto.setWarehouseUserId((int) warehouseUserId);
                        sdkTicketAdd.setStockFlow(ticketStockFlowDto);
                    }

                    List<PrepaidCardCost> prepaidCardCosts = PrepaidCardCostDao.getInstance().queryCosts("sn=?", new String[]{sn});
                    sdkTicketAdd.setPrepaidCardCostList(prepaidCardCosts);

                    if (StringUtil.hasText(hangOrderTempUidStrs)) {
                        List<Long> hangOrderTempUids = gson.fromJson(hangOrderTempUidStrs, new TypeToken<List<Long>>() {}.getType());
                        sdkTicketAdd.setHangOrderTempUids(hangOrderTempUids);
                    }

                    int ticketNextConsumptionReminderIndex = cursor.getColumnIndex("ticketNextConsumptionReminder");
                    SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = null;
                    if (ticketNextConsumptionReminderIndex > -1 && !cursor.isNull(ticketNextConsumptionReminderIndex)) {
                        String ticketNextConsumptionReminderStr = cursor.getString(ticketNextConsumptionReminderIndex);
                        sdkTicketNextConsumptionReminder = gson.fromJson(ticketNextConsumptionReminderStr, SdkTicketNextConsumptionReminder.class);
                    }
                    sdkTicketAdd.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);

                    sdkTicketAdd.setUploadCount(uploadCountIndex);

                    int pointExchangeRuleUserIdIndex = cursor.getColumnIndex("pointExchangeRuleUserId");
                    int pointExchangeRuleUserId = 0;
                    if (pointExchangeRuleUserIdIndex > -1) {
                        pointExchangeRuleUserId = cursor.getInt(pointExchangeRuleUserIdIndex);
                    }

                    int pointExchangeRuleUidIndex = cursor.getColumnIndex("pointExchangeRuleUid");
                    long pointExchangeRuleUid = 0;
                    if (pointExchangeRuleUidIndex > -1) {
                        pointExchangeRuleUid = cursor.getLong(pointExchangeRuleUidIndex);
                    }

                    int pointExchangeQuantityIndex = cursor.getColumnIndex("pointExchangeQuantity");
                    int pointExchangeQuantity = 0;
                    if (pointExchangeQuantityIndex > -1) {
                        pointExchangeQuantity = cursor.getInt(pointExchangeQuantityIndex);
                    }

                    sdkTicketAdd.setPointExchangeRuleUserId(pointExchangeRuleUserId);
                    sdkTicketAdd.setPointExchangeRuleUid(pointExchangeRuleUid);
                    sdkTicketAdd.setPointExchangeQuantity(pointExchangeQuantity);
                    String discountDetailsStr = cursor.getString(cursor.getColumnIndex("discountDetails"));
                    if (!TextUtils.isEmpty(discountDetailsStr)) {
                        sdkTicketAdd.setDiscountDetails(gson.fromJson(discountDetailsStr, new TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.getType()));
                    }
                    // The stored customerRewardPoint is sent as the ticket's gained points.
                    sdkTicketAdd.setTicketGaintPoint(customerRewardPoint);

                    ArrayList<SubsidyAmount> subsidyAmounts = SubsidyAmountDao.getInstance().querySubsidies("ticketUid=?", new String[]{uid + ""});
                    if (ListUtil.isNotEmpty(subsidyAmounts)) {
                        sdkTicketAdd.setSubsidyAmoutList(subsidyAmounts);
                    }
                    sdkTicketAdd.setNotNeedRewardPoint(notNeedRewardPoint);
                    sdkTicketAdd.setIsSelfCashiering(isSelfCashiering);
                    sdkTicketAdd.setSelfServiceOrderId(selfServiceOrderId);
                    int cashCouponPaySummaryIndex = cursor.getColumnIndex("cashCouponPaySummary");
                    if (cashCouponPaySummaryIndex > -1 && !cursor.isNull(cashCouponPaySummaryIndex)) {
                        String cashCouponPaySummaryStr = cursor.getString(cashCouponPaySummaryIndex);
                        sdkTicketAdd.setCashCouponPaySummary(gson.fromJson(cashCouponPaySummaryStr, CashCouponPaySummary.class));
                    }

                    sdkTicketAdd.setPackageFee(packageFee);
                    sdkTicketAdd.setTicketPackageItems(ticketPackageItems);

                    int selfServiceOrderIdsIndex = cursor.getColumnIndex("selfServiceOrderIds");
                    if (selfServiceOrderIdsIndex > -1) {
                        String selfServiceOrderIds = cursor.getString(selfServiceOrderIdsIndex);
                        sdkTicketAdd.setSelfServiceOrderIds(gson.fromJson(selfServiceOrderIds, new TypeToken<Set<Long>>() {}.getType()));
                    }
                    sdkTicketAdd.setTicketGroupUid(ticketGroupIndex);
                    sdkTicketAdd.setHangDatetime(hangDatetime);

                    // The main table gets the opening time, table count and cashier only after all
                    // columns are read, because tableQuantity and hangDatetime are read after the
                    // TicketOnTable is built.
                    if (ticketOnTable != null) {
                        ticketOnTable.setOpeningTime(hangDatetime);
                        ticketOnTable.setTableQuantity(tableQuantity);
                        ticketOnTable.setOpenTableCashierUid(cashierUid);
                    }

                    int selfServiceOrderSimpleInfosIndex = cursor.getColumnIndex("selfServiceOrderSimpleInfos");
                    if (selfServiceOrderIdsIndex > -1) {
                        String simpleInfos = cursor.getString(selfServiceOrderSimpleInfosIndex);
                        sdkTicketAdd.setSelfServiceOrderSimpleInfos(gson.fromJson(simpleInfos, new TypeToken<List<SelfServiceOrderSimpleInfo>>() {}.getType()));
                    }
                    int taxFeeOrignIndexIndex = cursor.getColumnIndex("taxFeeOrign");
                    if (taxFeeOrignIndexIndex > -1 && !cursor.isNull(taxFeeOrignIndexIndex)) {
                        sdkTicketAdd.setTaxFeeOrign(NumberUtil.toBigDecimal(cursor.getDouble(taxFeeOrignIndexIndex)));
                    }
                    sdkTicketAdd.setAllProductHasRefund(allProductHasRefund);
                    int completeTypeFieldIndex = cursor.getColumnIndex("completeType");
                    if (completeTypeFieldIndex != -1) {
                        sdkTicketAdd.setCompleteType(cursor.getInt(completeTypeFieldIndex));
                    }

                    int coverChargeOrignColumnIndex = cursor.getColumnIndex("coverChargeOrign");
                    if (coverChargeOrignColumnIndex > -1 && !cursor.isNull(coverChargeOrignColumnIndex)) {
                        sdkTicketAdd.setCoverChargeOrign(NumberUtil.toBigDecimal(cursor.getDouble(coverChargeOrignColumnIndex)));
                    }

                    int serviceFeeOrignColumnIndex = cursor.getColumnIndex("serviceFeeOrign");
                    if (serviceFeeOrignColumnIndex > -1 && !cursor.isNull(serviceFeeOrignColumnIndex)) {
                        sdkTicketAdd.setServiceFeeOrign(NumberUtil.toBigDecimal(cursor.getDouble(serviceFeeOrignColumnIndex)));
                    }

                    ticketAdds.add(sdkTicketAdd);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ticketAdds;
    }

    /**
     * 从数据库游标中来构建销售单列表
     *
     * @param cursor 数据库游标
     * @return 销售单列表
     */
    private List<Ticket> readFullTickets(Cursor cursor) {
        // A light reader that does no cashier, customer or delivery lookups (they are passed as
        // null) and loads only payments. It reads mostly by position, including shippingFee at
        // index 48, so it relies on the same column order as createTable.
        List<Ticket> tickets = new LinkedList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    BigDecimal totalAmount = NumberUtil.toBigDecimal(cursor.getDouble(6));
                    BigDecimal totalProfit = NumberUtil.toBigDecimal(cursor.getDouble(7));
                    BigDecimal discount = NumberUtil.toBigDecimal(cursor.getDouble(8));
                    BigDecimal rounding = NumberUtil.toBigDecimal(cursor.getDouble(9));
                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int refund = cursor.getInt(13);
                    int locked = cursor.getInt(12);

                    String webOrderNo = cursor.getString(22);
                    String bankOrderNo = cursor.getString(23);

                    long sellTicketUid = cursor.getLong(25);

                    BigDecimal taxFee = NumberUtil.toBigDecimal(cursor.getDouble(34));
                    BigDecimal serviceFee = NumberUtil.toBigDecimal(cursor.getDouble(35));
                    BigDecimal shippingFee = NumberUtil.toBigDecimal(cursor.getDouble(48));
                    BigDecimal gratuity = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = NumberUtil.toBigDecimal(cursor.getDouble(cursor.getColumnIndex("creditAmount")));

                    SdkTicket sdkTicket = new SdkTicket(uid, null, null, null,
                            sn, datetime, totalAmount, totalProfit, discount, rounding,
                            payMethod, locked, reversed, refund, webOrderNo, bankOrderNo);

                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);

                    BigDecimal takeMoney = NumberUtil.toBigDecimal(cursor.getDouble(16));
                    BigDecimal changeMoney = NumberUtil.toBigDecimal(cursor.getDouble(17));
                    BigDecimal customerBalance = NumberUtil.toBigDecimal(cursor.getDouble(18));
                    BigDecimal customerPoint = NumberUtil.toBigDecimal(cursor.getDouble(19));
                    int sentState = cursor.getInt(20);
                    int printState = cursor.getInt(21);

                    String markNO = cursor.getString(32);

                    Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney,
                            customerBalance, customerPoint, sentState, printState);

                    List<SdkTicketPayment> payments = PaymentDao.getInstance().queryPayments("sn=?", new String[]{sn});
                    ticket.setSdkTicketpayments(payments);

                    ticket.setMarkNO(markNO);

                    ticket.setSellTicketUid(sellTicketUid);

                    tickets.add(ticket);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return tickets;
    }

    /**
     * 从数据库游标中来构建销售单列表
     *
     * @param cursor 数据库游标
     * @return 销售单列表
     */
    private List<Ticket> readTicketList(Cursor cursor) {
        // Builds a full Ticket for each row through readTicket and closes the cursor. A null
        // cursor gives an empty list.
        List<Ticket> tickets = new LinkedList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Ticket ticket = readTicket(cursor);
                    tickets.add(ticket);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return tickets;
    }

    /**
     * Updates the ticket's payments first (by sn), then changes only the ticket columns the update
     * item supplies. Empty strings and nulls are skipped, so they never clear stored values.
     */
    public synchronized void updateTicketFields(TicketUpdateItem ticketUpdateItem) {

        // 更新ticket的同时更新payment
        List<SdkTicketPayment> updatePayments = ticketUpdateItem.getUpdateSdkTicketPayments();
        if (updatePayments != null) {
            for (SdkTicketPayment sdkTicketPayment : updatePayments) {
                PaymentDao.getInstance().updatePayment(sdkTicketPayment, ticketUpdateItem.getSn());
            }
        }

        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(ticketUpdateItem.getLocalOrderNo())) {
            contentValues.put("localOrderNo", ticketUpdateItem.getLocalOrderNo());
        }
        if (!TextUtils.isEmpty(ticketUpdateItem.getExternalOrderNo())) {
            contentValues.put("externalOrderNo", ticketUpdateItem.getExternalOrderNo());
        }
        if (!TextUtils.isEmpty(ticketUpdateItem.getRemarksStr())) {
            contentValues.put("remark", ticketUpdateItem.getRemarksStr());
        }
        // The force-complete flag from the update item is stored in completeType.
        if (ticketUpdateItem.isForceComplete() != null) {
            contentValues.put("completeType", ticketUpdateItem.isForceComplete());
        }
        if (ticketUpdateItem.getCashCouponPaySummary() != null) {
            contentValues.put("cashCouponPaySummary", gson.toJson(ticketUpdateItem.getCashCouponPaySummary()));
        }
        if (ticketUpdateItem.getExtInfo() != null) {
            contentValues.put("extInfo", ticketUpdateItem.getExtInfo());
        }
        db.update("ticket", contentValues,
                "uid=?",
                new String[]{ticketUpdateItem.getTicketUid() + ""});
    }

    /**
     * Chooses one class of tickets in the inclusive range and returns its summed totalAmount and
     * row count. onlyReverse selects refund=0 and reversed=0. refundOnly selects refund 1 or 3,
     * with reversed=0 unless posOnly is set. posOnly adds reversed=1. With no flag set, nothing is
     * queried and (0, 0) is returned.
     */
    public Pair<BigDecimal, Integer> queryPaymentTotal(String startTime, String endTime, boolean onlyReverse, boolean refundOnly, boolean posOnly) {
        //指定起止时间范围的所有小票
        BigDecimal totalAmount = BigDecimal.ZERO;
        String[] selectionArgs;
        String selection = "datetime >= ? AND datetime <= ?";
        List<String> selArgList = new ArrayList<>();
        selArgList.add(startTime);
        selArgList.add(endTime);
        if (onlyReverse) {
            selection += " AND refund = ? AND reversed = ?";
            selArgList.add("0");
            selArgList.add("0");
        } else {
            // 是否包含退单金额
            if (refundOnly) {
                // Example: refundOnly without posOnly builds "datetime >= ? AND datetime <= ? AND
                // (refund = ? OR refund = ?) AND reversed = ?" with the arguments start, end, "1",
                // "3", "0".
                selection += " AND (refund = ? OR refund = ?)";
                selArgList.add("1");
                selArgList.add("3");
                // 是否包含反结账单金额
                if (!posOnly) {
                    selection += " AND reversed = ?";
                    selArgList.add("0");
                }
            }
            // 是否包含反结账单金额
            if (posOnly) {
                selection += " AND reversed = ?";
                selArgList.add("1");
            }
        }

        selectionArgs = selArgList.toArray(new String[]{});
        int count = 0;

        if (onlyReverse || refundOnly || posOnly) {
            Cursor cursor = db.query(
                    "ticket",
                    new String[]{"SUM(totalAmount) as totalAmount", "COUNT(*) as ticketCount"},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("ticketCount");
                        if (columnIndex > -1) {
                            count = cursor.getInt(columnIndex);
                        }
                        // The sum is read only when rows were counted, so an empty match returns
                        // zero instead of parsing a NULL SUM.
                        if (count > 0) {
                            columnIndex = cursor.getColumnIndex("totalAmount");
                            if (columnIndex > -1) {
                                String temp = cursor.getString(columnIndex);
                                if (temp != null) {
                                    totalAmount = NumberUtil.parseDecimal(temp);
                                }
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return new Pair<>(totalAmount, count);
    }

    /**
     * Null-safe accessor for the card number, used by the SdkTicketAdd row builder.
     */
    private String getTableCardNo(TicketOnTable table) {
        if (table == null) {
            return null;
        }
        return table.getTableCardNo();
    }

    /**
     * Returns the stored appointment uid list. Null means the row does not exist or the column is
     * empty.
     */
    @Nullable
    public List<Long> getAppointmentUids(long ticketUid) {
        Cursor cursor = db.query("ticket", new String[]{"appointmentUids"}, "uid=?", new String[]{ticketUid + ""}, null, null, null, "1");
        List<Long> list = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String appointmentUids = cursor.getString(0);
                if (StringUtil.hasText(appointmentUids)) {
                    list = gson.fromJson(appointmentUids, new TypeToken<List<Long>>() {}.getType());
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据时间段到ticket表里面获取到总人数
     */
    public int sumPeopleNum(String startTime, String endTime) {
        // Adds up the people count of every ticket in the inclusive range. Reversed and refunded
        // tickets are not filtered out, and an empty bound returns 0.
        int num = 0;
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return num;
        }
        String sql = "select SUM(ticket.peopleNum) AS allPeopleNum from ticket where datetime>=? AND datetime<=?";
        Cursor cursor = db.rawQuery(sql, new String[]{startTime, endTime});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }
            cursor.close();
        }
        return num;
    }

    /** The gross profit of the sales (not reversed) in the time span; none gives zero. */
    public BigDecimal sumProfit(String startTime, String endTime) {
        BigDecimal profit = BigDecimal.ZERO;
        // Refund codes 1 and 3 are subtracted with -ABS, so a sale profit of 20 and a refund
        // profit of 5 sum to 15. A NULL sum over no rows leaves the result at zero.
        Cursor cursor = db.rawQuery("SELECT SUM(CASE WHEN refund = 1 OR refund = 3 THEN -ABS(totalProfit) ELSE totalProfit END)"
                + " FROM ticket WHERE datetime>=? AND datetime<=? AND reversed!=1", new String[]{startTime, endTime});
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                profit = NumberUtil.parseDecimal(cursor.getString(0));
            }
            cursor.close();
        }
        return profit;
    }

    /**
     * 获取有押金的小票uid列表
     */
    public List<Long> getDepositTicketUids() {
        // Returns null, not an empty list, when deposits are disabled, so callers must check for
        // null. Otherwise it returns the distinct ticket uids of all items, from any date, whose
        // depositQuantity is positive; a NULL quantity counts as 0.
        if (!AppState.hasDepositEnabled()) {
            return null;
        }
        List<Long> uids = new ArrayList<>();
        final String sql = "select DISTINCT ti.ticketUid from ticketitem ti where IFNULL(ti.depositQuantity, 0) > 0";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    uids.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return uids;
    }

    /**
     * Shared entry for the upload readers. A limit of 0 or less means no limit, and rows come back
     * in table order because no ORDER BY is given.
     */
    public List<SdkTicketAdd> queryAddList(String selection, String[] selectionArgs, int limit) {
        Cursor cursor = db.query(
                "ticket",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limit > 0 ? String.valueOf(limit) : null
        );

        return readAddList(cursor);
    }

    public List<SdkTicketAdd> queryAddByUidAndState(long ticketUid, int sentState) {
        // Limit 1 yields a list of zero or one upload payload for the uid at that state.
        return queryAddList("uid=? AND sentState=?", new String[]{"" + ticketUid, "" + sentState}, 1);
    }

    /**
     * Set once by getInstance under the class lock.
     */
    private static TicketDao instance;

    private Gson gson;
    /**
     * Replaced by createTable; every query and write goes through whichever handle was fetched
     * last.
     */
    private SQLiteDatabase db;
    /**
     * Static, so it is shared by both insert methods; insertTicket uses it to report the gap
     * before a failed insert.
     */
    private static long lastInsertTime;
}
