/*
 * Persists ticket line items in the ticketitem table and rebuilds them as SdkTicketItem or
 * SdkTicketAddItem objects. On writes, each item is flattened into ContentValues: nested objects
 * become Gson JSON text and decimals become plain strings. On reads, columns 1 to 33 are taken by
 * position and later ones by name, and the ticket, product, promotion rule and attributes are
 * fetched through other DAOs. Refund-aware reads net sold rows against negated refund rows and
 * trim batch costs by the refunded batches. createTable must run first, because it sets the shared
 * database field that every other method uses; cachedTicket carries the last loaded ticket across
 * readTicketItem calls.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.printer.config.AppConfig;

import attribute.ProductAttributeConverter;
import guider.GuiderConverter;
import log.Logger;
import log.AppLogger;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductPackageOption;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketCycleProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemRemark;
import cn.valririo.www.vo.TicketItemStandardPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TicketItemTable extends BaseDao {
    /**
     * Lazily created sole instance, declared volatile so the double-checked lock in getInstance
     * hands other threads a fully constructed object.
     */
    private static volatile TicketItemTable instance;
    /**
     * Holds the Gson returned by JsonUtils.getGson() at construction. A few read and write paths
     * call JsonUtils.getGson() again directly instead of using this field.
     */
    private Gson gson = JsonUtils.getGson();
    // 最近一次读取到的小票，读取多条 ticketItem 时避免重复查询
    SdkTicket cachedTicket = null;

    /**
     * Private so that getInstance is the only way to obtain the DAO. It only sets the table name;
     * the database handle is assigned later by createTable.
     */
    private TicketItemTable() {
        tableName = "ticketitem";
    }

    /**
     * Double-checked locking. The unsynchronized first check skips the class lock once the
     * instance exists. The second check inside the lock stops two threads that both saw null from
     * each building an instance.
     */
    public static TicketItemTable getInstance() {
        if (instance == null) {
            synchronized (TicketItemTable.class) {
                if (instance == null) {
                    instance = new TicketItemTable();
                }
            }
        }
        return instance;
    }

    /**
     * Assigned only in createTable. Every insert, query and update dereferences it, so calling any
     * other method before createTable fails with a NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * Creates the table and its ticketUid index when absent, and returns false in every case.
     * Column order is a contract: readTicketItem and searchAddItems read columns 1 to 33 by
     * position (for example 17 is uid, 21 is tags and 33 is saleGuiderList). Existing columns
     * therefore must keep their places, and new ones only work by name when appended after them.
     */
    @Override
    public boolean createTable() {
        // Stores the provider's database in the field that all other methods rely on.
        database = DatabaseProvider.getDatabase();
        // UNIQUE(uid) makes a second row with an existing uid fail on insert, which
        // insertTicketItems reports as a failure. Money and quantity columns declared TEXT keep
        // the plain decimal strings exactly as written, and the readers parse them back with
        // NumberUtil.parseDecimal.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "name TEXT," +
                "buyPrice TEXT," +
                "sellPrice TEXT," +
                "customerPrice TEXT," +
                "quantity TEXT," +
                "discount TEXT," +
                "customerDiscount TEXT," +
                "isCustomerDiscount INTEGER," +
                "datetime TEXT," +
                "totalAmount TEXT," +
                "totalProfit TEXT," +
                "ticketUid INTEGER," +
                "productUid INTEGER," +
                "guiderUid INTEGER," +
                "promotionRuleUid INTEGER," +
                "uid INTEGER," +
                "productAttribute1 TEXT," +
                "productAttribute2 TEXT," +
                "remarks TEXT," +
                "tags TEXT," +
                "discountTypes TEXT," +
                "passProductCost TEXT," +
                "hasRefund INTEGER DEFAULT '0'," +
                "kitchenOrderItemUid INTEGER," +
                "guiders TEXT," +
                "taxFee DECIMAL(10,5) DEFAULT '0'," +
                "disableMergeAndSplit INT(2) DEFAULT '0'," +
                "discountDetails TEXT," +
                "promotionPassProductUid INT(19) DEFAULT 0," +
                "serviceFee DECIMAL(10,5) DEFAULT '0'," +
                "packageUid CHAR(256) DEFAULT NULL," +
                "saleGuiderList TEXT DEFAULT NULL," +
                "productionDate TEXT," +
                "shelfLife INTEGER," +
                "matchSceneMarketingRuleList TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," + // 所关联下次服务提醒
                "productOrderItemId BIGINT(19) DEFAULT NULL," + // 订单商品项Uid
                "cycleProduct TEXT DEFAULT NULL," +  // 周期购
                "productSns TEXT DEFAULT NULL," +  // 商品流水号，批次
                "productExtPrice TEXT DEFAULT NULL," + // 用于存储不同类型的单价
                "originalTicketItemUid INT(19) DEFAULT 0," +
                "depositQuantity DECIMAL(10,5) DEFAULT '0'," +
                "batchCosts TEXT DEFAULT NULL," + // 批次成本
                "ticketItemNextConsumptionReminders TEXT DEFAULT NULL," + // 所有下次服务提醒
                "productPackageOption VARCHAR DEFAULT NULL," + // 类N套餐
                "isNewly SMALLINT(4) DEFAULT '0'," + // 是否新品标识
                "discountedSellPrice DECIMAL(10,5) DEFAULT NULL," + // 折后售价，totalAmount / quantity
                "sellAmount DECIMAL(10,5) DEFAULT NULL," + // 实际售价
                "cartId VARCHAR(127) DEFAULT 0," + // 商品的操作过程中的临时Id
                "diningMode SMALLINT(4) DEFAULT 0," + // 商品的就餐方式
                "productTraceAbilityCodes TEXT DEFAULT NULL," + // 溯源码
                "groupUid BIGINT(19) DEFAULT NULL," +
                "groupBatchUid BIGINT(19) DEFAULT NULL," +
                "package TEXT DEFAULT NULL," +
                "isNoCode INT(2) DEFAULT 0," +  //无码商品
                "takeAwayNum DECIMAL(10,5) DEFAULT '0'," + // 打包数量
                "tagWeighLogSns TEXT DEFAULT NULL," + // 电子秤流水码
                "rfidCardEpcs TEXT DEFAULT NULL," + // rfid卡Epcs字段
                "giveReason TEXT," + // 赠送原因
                "cashierUid BIGINT(19) DEFAULT NULL," + // 优惠操作员Uid
                "operateDiscountDatetime TEXT DEFAULT NULL," + // 优惠操作时间
                "selfServiceOrderExtData TEXT," + // 自助点餐扩展信息
                // 标准套餐信息
                "standardPackage VARCHAR(512)," +
                "UNIQUE(uid)" +
                ");"
        );
        // Serves the lookups that filter on ticketUid, such as queryByTicketUid and the sale half
        // of the union in queryTicketItemsWithRefunds.
        database.execSQL("CREATE INDEX IF NOT EXISTS `ticketitemTicketUidIdx` ON `ticketitem` (`ticketUid`);");
        return false;
    }

    /**
     * Inserts each sold item as a new row. A failed row is logged and turns the result to false,
     * but the loop still tries the remaining items. A null or empty list inserts nothing and
     * returns true. Synchronized on the singleton like the other read and write entry points.
     */
    public synchronized boolean insertTicketItems(List<SdkTicketItem> sdkTicketItems) {
        boolean isSuccess = true;

        if (ListUtil.isNotEmpty(sdkTicketItems)) {
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                // A null item discount is stored as NumberUtil.DEFAULT_DISCOUNT, so the discount
                // column is not written as null from this path.
                BigDecimal couponDiscount = sdkTicketItem.getDiscount();
                if (couponDiscount == null) {
                    couponDiscount = NumberUtil.DEFAULT_DISCOUNT;
                }
                // getBaseValues dereferences the item's ticket and product, so both must be set
                // before the item is passed in.
                ContentValues cv = getBaseValues(sdkTicketItem, couponDiscount);

                long idrow;
                try {
                    // CONFLICT_NONE applies no replace or ignore policy. A row whose uid already
                    // exists violates UNIQUE(uid), and the insert fails instead of overwriting the
                    // earlier row.
                    idrow = database.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_NONE);
                } catch (SQLException e) {
                    AppLogger.getInstance().error("TicketItem 插入异常：", e);
                    idrow = -1;
                }
                // The failing uid is logged so a duplicate can be traced to its item; the method
                // still continues with the next item.
                if (idrow == -1) {
                    AppLogger.getInstance().error("TicketItem 插入异常：", idrow, "--uid:", sdkTicketItem.getUid());
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    /**
     * Inserts add items under the given ticket. Unlike insertTicketItems, ticketUid and datetime
     * come from the arguments rather than from the item, every row gets a freshly generated uid,
     * and no success flag is reported to the caller. A null or empty list does nothing.
     */
    public synchronized void insertAddItems(List<SdkTicketAddItem> sdkTicketAddItems, long ticketUid, String datetime) {
        if (ListUtil.isNotEmpty(sdkTicketAddItems)) {
            for (SdkTicketAddItem sdkTicketAddItem : sdkTicketAddItems) {
                BigDecimal couponDiscount = sdkTicketAddItem.getDiscount();
                if (couponDiscount == null) {
                    couponDiscount = NumberUtil.DEFAULT_DISCOUNT;
                }
                // getValues also rewrites uid and selectedQty on the item's attributes before
                // serializing them, so the caller's attribute objects change.
                ContentValues cv = getValues(sdkTicketAddItem, ticketUid, datetime, couponDiscount);
                database.insert(tableName, null, cv);
            }
        }
    }

    /**
     * Flattens a SdkTicketItem into a row for the ticketitem table. getSdkTicket() and
     * getSdkProduct() are dereferenced without checks, so both must be non-null. Optional values
     * such as customerPrice, passProductCost, productSns or batchCosts are left out when null or
     * empty, so their columns keep NULL or the schema default; the readers test for that with
     * isNull, a null check or TextUtils.isEmpty.
     */
    @NonNull
    public ContentValues getBaseValues(SdkTicketItem sdkTicketItem, BigDecimal couponDiscount) {
        ContentValues cv = new ContentValues();
        // userId is written as 0 here and in getValues.
        cv.put("userId", 0);
        cv.put("name", sdkTicketItem.getName());
        cv.put("buyPrice", NumberUtil.toPlainString(sdkTicketItem.getBuyPrice()));
        cv.put("sellPrice", NumberUtil.toPlainString(sdkTicketItem.getSellPrice()));
        if (sdkTicketItem.getCustomerPrice() != null) {
            // Written only when present, so a missing customer price leaves the column NULL; the
            // readers check isNull(5) and keep the price null.
            cv.put("customerPrice", NumberUtil.toPlainString(sdkTicketItem.getCustomerPrice()));
        }
        cv.put("quantity", NumberUtil.toPlainString(sdkTicketItem.getQuantity()));
        // Writes the caller's couponDiscount rather than the item's own discount, which lets
        // insertTicketItems substitute the default for null.
        cv.put("discount", NumberUtil.toPlainString(couponDiscount));
        cv.put("customerDiscount", NumberUtil.toPlainString(sdkTicketItem.getCustomerDiscount()));
        cv.put("isCustomerDiscount", sdkTicketItem.getIsCustomerDiscount());
        cv.put("datetime", sdkTicketItem.getSdkTicket().getDatetime());
        cv.put("totalAmount", NumberUtil.toPlainString(sdkTicketItem.getTotalAmount()));
        cv.put("totalProfit", NumberUtil.toPlainString(sdkTicketItem.getTotalProfit()));
        cv.put("ticketUid", sdkTicketItem.getSdkTicket().getUid());
        cv.put("productUid", sdkTicketItem.getSdkProduct().getUid());
        // 0 marks "no promotion rule"; readTicketItem turns a stored 0 back into a null rule.
        if (sdkTicketItem.getSdkPromotionRule() != null) {
            cv.put("promotionRuleUid", sdkTicketItem.getSdkPromotionRule().getUid());
        } else {
            cv.put("promotionRuleUid", 0);
        }
        cv.put("uid", sdkTicketItem.getUid());
        cv.put("productAttribute1", sdkTicketItem.getProductAttribute1());
        cv.put("productAttribute2", sdkTicketItem.getProductAttribute2());
        cv.put("remarks", sdkTicketItem.getRemarks());

        List<SdkProductAttribute> ticketItemAttributes = sdkTicketItem.getSdkProductAttributes();
        // A null attribute list is stored as the empty JSON array, so rows written here always
        // hold a parsable list in tags, which readTicketItem iterates without a null check.
        cv.put("tags", ticketItemAttributes == null ? "[]" : gson.toJson(ticketItemAttributes));

        cv.put("discountTypes", gson.toJson(sdkTicketItem.getDiscountTypes()));
        if (sdkTicketItem.getSdkCustomerPassProductCost() != null) {
            cv.put("passProductCost", gson.toJson(sdkTicketItem.getSdkCustomerPassProductCost()));
        }
        // Stored as "1" or "0"; readTicketItem treats only 1 as refunded.
        cv.put("hasRefund", sdkTicketItem.isHasRefund() ? "1" : "0");
        cv.put("kitchenOrderItemUid", sdkTicketItem.getKitchenOrderItemUid());

        // Serialized even when null; Gson writes the text null, which reads back as a null list.
        cv.put("guiders", JsonUtils.getGson().toJson(sdkTicketItem.getSdkGuiders()));
        // Fees are formatted with toFeeString, most amounts with toPlainString and takeAwayNum
        // with toQuantityString, so each column keeps the format NumberUtil defines for that kind
        // of value.
        cv.put("taxFee", NumberUtil.toFeeString(sdkTicketItem.getTaxFee()));
        cv.put("serviceFee", NumberUtil.toFeeString(sdkTicketItem.getServiceFee()));
        cv.put("disableMergeAndSplit", sdkTicketItem.getDisableMergeAndSplit());
        cv.put("discountDetails", gson.toJson(sdkTicketItem.getDiscountDetails()));
        cv.put("promotionPassProductUid", sdkTicketItem.getPromotionPassProductUid());
        cv.put("packageUid", sdkTicketItem.getPackageUid());
        // The JSON is built once, so the trace log and the stored column show the same text.
        String saleGuidersJson = gson.toJson(sdkTicketItem.getSdkSaleGuiders());
        Logger.log("manual commission trace [TableTicketItem#getBaseValues] ticketItemUid=" + sdkTicketItem.getUid() +
                ", saleGuiderList=" + saleGuidersJson);
        cv.put("saleGuiderList", saleGuidersJson);

        cv.put("productionDate", sdkTicketItem.getProductionDate());
        cv.put("shelfLife", sdkTicketItem.getShelfLife());
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = sdkTicketItem.getMatchSceneMarketingRuleList();
        // An empty rule list is omitted rather than stored as [], and readers leave the item's
        // list unset when the column is NULL.
        if (ListUtil.isNotEmpty(matchSceneMarketingRuleList)) {
            cv.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }

        SdkNextConsumptionReminder ticketItemNextConsumptionReminder = sdkTicketItem.getTicketItemNextConsumptionReminder();
        if (ticketItemNextConsumptionReminder != null) {
            cv.put("ticketItemNextConsumptionReminder", gson.toJson(ticketItemNextConsumptionReminder));
        }

        // productOrderItemId is written as the item holds it; readers fall back to 0L when the
        // column is absent from the cursor.
        cv.put("productOrderItemId", sdkTicketItem.getProductOrderItemId());

        SdkTicketCycleProduct sdkTicketCycleProduct = sdkTicketItem.getSdkTicketCycleProduct();
        if (sdkTicketCycleProduct != null) {
            cv.put("cycleProduct", gson.toJson(sdkTicketCycleProduct));
        }

        if (ListUtil.isNotEmpty(sdkTicketItem.getProductSns())) {
            cv.put("productSns", gson.toJson(sdkTicketItem.getProductSns()));
        }

        if (sdkTicketItem.getProductExtPrice() != null) {
            cv.put("productExtPrice", gson.toJson(sdkTicketItem.getProductExtPrice()));
        }

        cv.put("originalTicketItemUid", sdkTicketItem.getOriginalTicketItemUid());
        // depositQuantity is later reduced by allocateDeposit or overwritten by
        // updateDepositQuantities.
        cv.put("depositQuantity", NumberUtil.toPlainString(sdkTicketItem.getDepositQuantity()));

        if (ListUtil.isNotEmpty(sdkTicketItem.getBatchCosts())) {
            cv.put("batchCosts", gson.toJson(sdkTicketItem.getBatchCosts()));
        }

        cv.put("ticketItemNextConsumptionReminders", gson.toJson(sdkTicketItem.getTicketItemNextConsumptionReminders()));

        if (sdkTicketItem.getProductPackageOption() != null) {
            // Serializes a copy of the package option rather than the item's live object.
            SdkProductPackageOption sdkProductPackageOption = sdkTicketItem.getProductPackageOption().copy();
            cv.put("productPackageOption", gson.toJson(sdkProductPackageOption));
        }

        // isNewly is read back by name in both readers, defaulting to 0 when the column is absent
        // from the cursor.
        cv.put("isNewly", sdkTicketItem.getIsNewlyProduct());

        //折后实际售价=优惠后小计/数量
        cv.put("discountedSellPrice", NumberUtil.toPlainString(sdkTicketItem.getDiscountedSellPrice()));
        //实际售价
        BigDecimal sellAmount = sdkTicketItem.getSellAmount();
        // Written only when known, so the column stays NULL otherwise; the readers test isNull
        // before parsing.
        if (sellAmount != null) {
            cv.put("sellAmount", NumberUtil.toPlainString(sellAmount));
        }
        // cartId and diningMode are read back by name in readTicketItem; diningMode is also
        // re-read in queryTicketItemsWithRefunds.
        cv.put("cartId", sdkTicketItem.getCartId());
        cv.put("diningMode", sdkTicketItem.getCaseProductDiningMode());
        if (ListUtil.isNotEmpty(sdkTicketItem.getProductTraceAbilityCodes())) {
            cv.put("productTraceAbilityCodes", gson.toJson(sdkTicketItem.getProductTraceAbilityCodes()));
        }

        // groupUid, groupBatchUid and package are read back together in readTicketItem, which
        // parses package as a TicketItemPackage.
        cv.put("groupUid", sdkTicketItem.getGroupUId());
        cv.put("groupBatchUid", sdkTicketItem.getGroupBatchUId());
        // package and, below, standardPackage are always serialized; a null object is stored as
        // the JSON text null, which parses back to null.
        cv.put("package", gson.toJson(sdkTicketItem.getTicketItemPackage()));
        cv.put("isNoCode", sdkTicketItem.getIsNoCode());
        cv.put("takeAwayNum", NumberUtil.toQuantityString(sdkTicketItem.getTakeAwayNum()));
        cv.put("tagWeighLogSns", gson.toJson(sdkTicketItem.getTagWeighLogSns()));
        cv.put("rfidCardEpcs", gson.toJson(sdkTicketItem.getRfidCardEpcs()));
        cv.put("giveReason", sdkTicketItem.getGiveReason());
        cv.put("cashierUid", sdkTicketItem.getCashierUid());
        // A null or empty operateDiscountDatetime leaves the column at its NULL default.
        if (!StringUtil.isEmpty(sdkTicketItem.getOperateDiscountDatetime())) {
            cv.put("operateDiscountDatetime", sdkTicketItem.getOperateDiscountDatetime());
        }
        cv.put("selfServiceOrderExtData", sdkTicketItem.getSelfServiceOrderExtData());
        cv.put("standardPackage", gson.toJson(sdkTicketItem.getTicketItemStandardPackage()));
        return cv;
    }

    /**
     * Builds a row from an add item for insertAddItems, the inverse of searchAddItems. It edits
     * the item's attributes in place before serializing them: uid is copied from
     * productAttributeUid and selectedQty is derived from the quantities, so the caller's objects
     * change too. Remark, give reason, cashier and discount time come from the item's
     * TicketItemRemark, and the package columns come from its combo group.
     */
    private ContentValues getValues(SdkTicketAddItem sdkTicketAddItem, long ticketUid, String datetime, BigDecimal couponDiscount) {
        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("name", sdkTicketAddItem.getName());
        cv.put("buyPrice", NumberUtil.toPlainString(sdkTicketAddItem.getBuyPrice()));
        cv.put("sellPrice", NumberUtil.toPlainString(sdkTicketAddItem.getSellPrice()));
        if (sdkTicketAddItem.getCustomerPrice() != null) {
            cv.put("customerPrice", NumberUtil.toPlainString(sdkTicketAddItem.getCustomerPrice()));
        }
        // Item quantity is also the divisor for attribute quantities further down.
        cv.put("quantity", NumberUtil.toPlainString(sdkTicketAddItem.getQuantity()));
        cv.put("discount", NumberUtil.toPlainString(couponDiscount));
        cv.put("customerDiscount", NumberUtil.toPlainString(sdkTicketAddItem.getCustomerDiscount()));
        cv.put("isCustomerDiscount", sdkTicketAddItem.getIsCustomerDiscount());
        cv.put("datetime", datetime);
        cv.put("totalAmount", NumberUtil.toPlainString(sdkTicketAddItem.getTotalAmount()));
        cv.put("totalProfit", NumberUtil.toPlainString(sdkTicketAddItem.getTotalProfit()));
        cv.put("ticketUid", ticketUid);
        cv.put("productUid", sdkTicketAddItem.getProductUid());
        // The promotion rule uid is taken directly from the add item; here 0 is not substituted
        // for a missing rule as getBaseValues does.
        cv.put("promotionRuleUid", sdkTicketAddItem.getPromotionRuleUid());
        // A new uid is generated for every row instead of being taken from the item.
        cv.put("uid", NumberUtil.generateUid());
        cv.put("productAttribute1", sdkTicketAddItem.getProductAttribute1());
        cv.put("productAttribute2", sdkTicketAddItem.getProductAttribute2());
        if (sdkTicketAddItem.getRemark() != null) {
            cv.put("remarks", sdkTicketAddItem.getRemark().getRemark());
        }
        // No attributes stores the empty array, matching getBaseValues.
        if (ListUtil.isEmpty(sdkTicketAddItem.getTicketItemAttributes())) {
            cv.put("tags", "[]");
        } else {
            for (SdkTicketAddItemAttribute sdkTicketItemAttribute : sdkTicketAddItem.getTicketItemAttributes()) {
                // Copies productAttributeUid into uid before the list is serialized into tags, the
                // column from which readers take each attribute's uid for lookups.
                sdkTicketItemAttribute.setUid(sdkTicketItemAttribute.getProductAttributeUid());
                if (sdkTicketItemAttribute.getQuantity() != null) {
                    // An attribute quantity above 1 is divided by the item quantity and truncated
                    // to int. For example, attribute quantity 6 on an item of quantity 3 gives
                    // selectedQty 2, while quantity 0.5 takes the else branch and gives 0.
                    if (sdkTicketItemAttribute.getQuantity().compareTo(BigDecimal.ONE) > 0) {
                        sdkTicketItemAttribute.setSelectedQty(NumberUtil.divide(sdkTicketItemAttribute.getQuantity(), sdkTicketAddItem.getQuantity()).intValue());
                    } else {
                        sdkTicketItemAttribute.setSelectedQty(sdkTicketItemAttribute.getQuantity().intValue());
                    }
                } else {
                    // A missing quantity sets both quantity and selectedQty to one.
                    sdkTicketItemAttribute.setQuantity(BigDecimal.ONE);
                    sdkTicketItemAttribute.setSelectedQty(1);
                }
            }
            cv.put("tags", gson.toJson(sdkTicketAddItem.getTicketItemAttributes()));
        }
        cv.put("discountTypes", gson.toJson(sdkTicketAddItem.getDiscountTypes()));
        // Add items are always stored as not refunded.
        cv.put("hasRefund", 0);
        cv.put("discountDetails", gson.toJson(sdkTicketAddItem.getDiscountDetails()));
        cv.put("promotionPassProductUid", sdkTicketAddItem.getPromotionPassProductUid());
        cv.put("packageUid", sdkTicketAddItem.getPackageUid());
        // Built once so the trace log and the stored column show the same JSON.
        String saleGuidersJson = gson.toJson(sdkTicketAddItem.getSdkSaleGuiders());
        Logger.log("manual commission trace [TableTicketItem#getValues] ticketUid=" + ticketUid +
                ", productUid=" + sdkTicketAddItem.getProductUid() + ", saleGuiderList=" + saleGuidersJson);
        cv.put("saleGuiderList", saleGuidersJson);
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = sdkTicketAddItem.getMatchSceneMarketingRuleList();
        if (ListUtil.isNotEmpty(matchSceneMarketingRuleList)) {
            cv.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }

        SdkNextConsumptionReminder ticketItemNextConsumptionReminder = sdkTicketAddItem.getTicketItemNextConsumptionReminder();
        if (ticketItemNextConsumptionReminder != null) {
            cv.put("ticketItemNextConsumptionReminder", gson.toJson(ticketItemNextConsumptionReminder));
        }

        cv.put("productOrderItemId", sdkTicketAddItem.getProductOrderItemId());

        SdkTicketCycleProduct sdkTicketCycleProduct = sdkTicketAddItem.getSdkTicketCycleProduct();
        if (sdkTicketCycleProduct != null) {
            cv.put("cycleProduct", gson.toJson(sdkTicketCycleProduct));
        }

        if (ListUtil.isNotEmpty(sdkTicketAddItem.getProductSns())) {
            cv.put("productSns", gson.toJson(sdkTicketAddItem.getProductSns()));
        }

        if (ListUtil.isNotEmpty(sdkTicketAddItem.getBatchCosts())) {
            cv.put("batchCosts", gson.toJson(sdkTicketAddItem.getBatchCosts()));
        }

        // Serialized even when null, giving the JSON text null, which searchAddItems parses back
        // to null.
        cv.put("ticketItemNextConsumptionReminders", gson.toJson(sdkTicketAddItem.getTicketItemNextConsumptionReminders()));
        cv.put("isNewly", sdkTicketAddItem.getIsNewlyProduct());
        BigDecimal sellAmount = sdkTicketAddItem.getSellAmount();
        if (sellAmount != null) {
            cv.put("sellAmount", NumberUtil.toPlainString(sellAmount));
        }
        cv.put("kitchenOrderItemUid", sdkTicketAddItem.getKitchenOrderItemUid());
        cv.put("originalTicketItemUid", sdkTicketAddItem.getOriginalTicketItemUid());

        if (ListUtil.isNotEmpty(sdkTicketAddItem.getRfidCardEpcs())) {
            cv.put("rfidCardEpcs", gson.toJson(sdkTicketAddItem.getRfidCardEpcs()));
        }

        // Give reason, cashier and discount time are written only when a remark exists; otherwise
        // those columns keep their NULL defaults.
        if (sdkTicketAddItem.getRemark() != null) {
            cv.put("giveReason", sdkTicketAddItem.getRemark().getGiveReason());
            cv.put("cashierUid", sdkTicketAddItem.getRemark().getCashierUid());
            if (sdkTicketAddItem.getRemark().getOperateDiscountDatetime() != null) {
                cv.put("operateDiscountDatetime", sdkTicketAddItem.getRemark().getOperateDiscountDatetime());
            }
        }
        cv.put("selfServiceOrderExtData", sdkTicketAddItem.getSelfServiceOrderExtData());
        // The combo group is converted to a TicketItemPackage and stored as JSON, with its combo
        // group uid and batch uid also put in their own columns. searchAddItems turns the JSON
        // back through ticketItemPackage2TicketItemComboGroup.
        if (sdkTicketAddItem.getItemComboGroup() != null) {
            TicketItemPackage ticketItemPackage = sdkTicketAddItem.getItemComboGroup().ticketItemComboGroup2TicketItemPackage();
            cv.put("package", gson.toJson(ticketItemPackage));
            cv.put("groupUid", ticketItemPackage.getPromotionComboGroupUId());
            cv.put("groupBatchUid", ticketItemPackage.getGroupBatchUId());
        }

        return cv;
    }

    /**
     * Queries all columns with the caller's selection and maps each row to a SdkTicketAddItem. The
     * selection text goes into the WHERE clause as given, and values are bound from selectionArgs.
     * Unlike queryTicketItemsByWhere, it looks up no product, ticket or promotion rule and leaves
     * cachedTicket alone. Returns an empty list when nothing matches or the cursor is null.
     */
    public synchronized List<SdkTicketAddItem> searchAddItems(String selection, String[] selectionArgs) {
        List<SdkTicketAddItem> sdkTicketAddItems = new LinkedList<>();
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);
        Logger.log("searchAddDatas cursor = " + cursor);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductDao.getInstance();

                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    // Positional reads follow the CREATE TABLE order: 2 name, 3 buyPrice, 4
                    // sellPrice, 14 productUid, 16 promotionRuleUid, 21 tags, 26 guiders, 32
                    // packageUid, 33 saleGuiderList.
                    String name = cursor.getString(2);
                    BigDecimal buyPrice = NumberUtil.parseDecimal(cursor.getString(3));
                    BigDecimal sellPrice = NumberUtil.parseDecimal(cursor.getString(4));

                    BigDecimal customerPrice = null;
                    // A NULL column, which getBaseValues and getValues leave when there is no
                    // customer price, keeps customerPrice null.
                    if (!cursor.isNull(5)) {
                        customerPrice = NumberUtil.parseDecimal(cursor.getString(5));
                    }
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(6));
                    BigDecimal couponDiscount = NumberUtil.parseDecimal(cursor.getString(7));
                    // An empty customerDiscount string maps to null instead of being parsed.
                    BigDecimal customerDiscount = !cursor.getString(8).equals("") ? NumberUtil.parseDecimal(cursor.getString(8)) : null;
                    int isCustomerDiscount = cursor.getInt(9);
                    cursor.getString(10);
                    BigDecimal totalAmount = NumberUtil.parseDecimal(cursor.getString(11));
                    BigDecimal totalProfit = NumberUtil.parseDecimal(cursor.getString(12));
                    // 根据 productUid 组成 SdkTicketAddItem 时用不到 ticketUid
                    cursor.getLong(13);
                    long productUid = cursor.getLong(14);
                    long promoRUid = cursor.getLong(16);
                    cursor.getLong(17);
                    String productAttribute1 = cursor.getString(18);
                    String productAttribute2 = cursor.getString(19);
                    String remarks = cursor.getString(20);
                    String tagsStr = cursor.getString(21);
                    String discountTypeStr = cursor.getString(22);
                    String passProductCostStr = cursor.getString(23);
                    String guidersJson = cursor.getString(26);
                    NumberUtil.parseDecimal(cursor.getString(27));
                    String discountDetailsStr = cursor.getString(29);
                    long promotionPassProductUid = cursor.getLong(30);
                    NumberUtil.parseDecimal(cursor.getString(31));
                    String packageUid = cursor.getString(32);
                    String saleGuidersJson = cursor.getString(33);
                    // getColumnIndex returns -1 when the cursor lacks the column. In that case the
                    // JSON stays null and the field is left unset; the same guard protects every
                    // read by name below.
                    int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
                    String matchSceneMarketingRuleListJson = null;
                    if (matchSceneMarketingRuleListIndex > -1) {
                        matchSceneMarketingRuleListJson = cursor.getString(matchSceneMarketingRuleListIndex);
                    }

                    int ticketItemNextConsumptionReminderIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminder");
                    SdkNextConsumptionReminder ticketItemNextConsumptionReminder = null;
                    if (ticketItemNextConsumptionReminderIndex > -1) {
                        String ticketItemNextConsumptionReminderJson = cursor.getString(ticketItemNextConsumptionReminderIndex);
                        // An empty reminder string is skipped, so the item keeps a null reminder
                        // instead of parsing nothing.
                        if (!TextUtils.isEmpty(ticketItemNextConsumptionReminderJson)) {
                            Type ticketItemNextConsumptionReminderType = new TypeToken<SdkNextConsumptionReminder>() {
                            }.getType();
                            ticketItemNextConsumptionReminder = gson.fromJson(ticketItemNextConsumptionReminderJson, ticketItemNextConsumptionReminderType);
                        }
                    }

                    // Defaults to 0L when the column is not in the cursor.
                    int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
                    long productOrderItemId = 0L;
                    if (productOrderItemIdIndex > -1) {
                        productOrderItemId = cursor.getLong(productOrderItemIdIndex);
                    }

                    int cycleProductIndex = cursor.getColumnIndex("cycleProduct");
                    SdkTicketCycleProduct sdkTicketCycleProduct = null;
                    // A NULL column leaves the cycle product null without calling Gson.
                    if (cycleProductIndex > -1 && !cursor.isNull(cycleProductIndex)) {
                        String cycleProductStr = cursor.getString(cycleProductIndex);
                        sdkTicketCycleProduct = gson.fromJson(cycleProductStr, SdkTicketCycleProduct.class);
                    }

                    int productSnsIndex = cursor.getColumnIndex("productSns");
                    String productSnsJson = null;
                    if (productSnsIndex > -1) {
                        productSnsJson = cursor.getString(productSnsIndex);
                    }

                    int batchCostsIndex = cursor.getColumnIndex("batchCosts");
                    String batchCostsJson = null;
                    if (batchCostsIndex > -1) {
                        batchCostsJson = cursor.getString(batchCostsIndex);
                    }

                    int productTraceAbilityCodesIndex = cursor.getColumnIndex("productTraceAbilityCodes");
                    String productTraceAbilityCodesJson = null;
                    if (productTraceAbilityCodesIndex > -1) {
                        productTraceAbilityCodesJson = cursor.getString(productTraceAbilityCodesIndex);
                    }

                    int giveReasonIndex = cursor.getColumnIndex("giveReason");
                    String giveReason = null;
                    if (giveReasonIndex > -1) {
                        giveReason = cursor.getString(giveReasonIndex);
                    }

                    int cashierUidIndex = cursor.getColumnIndex("cashierUid");
                    Long cashierUid = null;
                    if (cashierUidIndex > -1 && !cursor.isNull(cashierUidIndex)) {
                        cashierUid = cursor.getLong(cashierUidIndex);
                    }

                    int operateDiscountDatetimeIndex = cursor.getColumnIndex("operateDiscountDatetime");
                    String operateDiscountDatetime = null;
                    if (operateDiscountDatetimeIndex > -1 && !cursor.isNull(operateDiscountDatetimeIndex)) {
                        operateDiscountDatetime = cursor.getString(operateDiscountDatetimeIndex);
                    }

                    List<SdkTicketAddItemAttribute> sdkTicketItemAttributes = null;
                    // Stored SdkProductAttribute JSON is converted into add-item attributes, with
                    // the attribute uid moved into productAttributeUid; getValues copies it back
                    // into uid on the next insert. A null or empty column leaves the attribute
                    // list null.
                    if (tagsStr != null && !tagsStr.equals("")) {
                        Type type = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();
                        List<SdkProductAttribute> productAttributes = gson.fromJson(tagsStr, type);

                        sdkTicketItemAttributes = new ArrayList<>();
                        for (SdkProductAttribute productAttribute : productAttributes) {
                            SdkTicketAddItemAttribute sdkTicketAddItemAttribute = new SdkTicketAddItemAttribute();
                            sdkTicketAddItemAttribute.setAttributeGroup(productAttribute.getAttributeGroup());
                            sdkTicketAddItemAttribute.setAttributeName(productAttribute.getAttributeName());
                            sdkTicketAddItemAttribute.setAttributeValue(productAttribute.getAttributeValue());
                            sdkTicketAddItemAttribute.setProductAttributeUid(productAttribute.getUid());
                            sdkTicketItemAttributes.add(sdkTicketAddItemAttribute);
                        }
                    }
                    if (discountTypeStr != null && !discountTypeStr.equals("")) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        gson.fromJson(discountTypeStr, type);
                    }
                    SdkCustomerPassProductCost sdkCustomerPassProductCost = null;
                    if (passProductCostStr != null && !passProductCostStr.equals("")) {
                        sdkCustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
                        if (sdkCustomerPassProductCost != null) {
                            // A pass product cost with useTime 0 is dropped, so the add item gets
                            // null.
                            if (sdkCustomerPassProductCost.getUseTime() == 0) {
                                sdkCustomerPassProductCost = null;
                            }
                        }
                    }

                    Type guiderType = new TypeToken<List<SdkGuider>>() {
                    }.getType();
                    List<SdkGuider> guiders = JsonUtils.getGson().fromJson(guidersJson, guiderType);

                    // Guiders with uid 0 are removed in place. The i-- re-examines the index the
                    // next element shifted into, so uids [0, 0, 7] reduce to [7] without skipping
                    // the second 0.
                    if (ListUtil.isNotEmpty(guiders)) {
                        for (int i = 0; i < guiders.size(); i++) {
                            if (guiders.get(i).getUid() == 0) {
                                guiders.remove(i);
                                i--;
                            }
                        }
                    }

                    // Stays null, not an empty array, when no guider with a nonzero uid remains.
                    Long[] guiderUidList = null;
                    if (ListUtil.isNotEmpty(guiders)) {
                        guiderUidList = new Long[guiders.size()];
                        for (int i = 0; i < guiders.size(); i++) {
                            guiderUidList[i] = guiders.get(i).getUid();
                        }
                    }

                    // The add item is filled from the parsed values; the setters below add the
                    // JSON-backed fields one by one.
                    SdkTicketAddItem sdkTicketAddItem = new SdkTicketAddItem();
                    sdkTicketAddItem.setBuyPrice(buyPrice);
                    sdkTicketAddItem.setCustomerDiscount(customerDiscount);
                    sdkTicketAddItem.setCustomerPrice(customerPrice);
                    sdkTicketAddItem.setDiscount(couponDiscount);
                    sdkTicketAddItem.setIsCustomerDiscount(isCustomerDiscount);
                    sdkTicketAddItem.setName(name);
                    sdkTicketAddItem.setProductAttribute1(productAttribute1);
                    sdkTicketAddItem.setProductAttribute2(productAttribute2);
                    sdkTicketAddItem.setProductUid(productUid);
                    sdkTicketAddItem.setPromotionRuleUid(promoRUid);
                    sdkTicketAddItem.setQuantity(quantity);
                    sdkTicketAddItem.setSdkcustomerPassProductCost(sdkCustomerPassProductCost);
                    sdkTicketAddItem.setSellPrice(sellPrice);
                    sdkTicketAddItem.setTicketItemAttributes(sdkTicketItemAttributes);
                    sdkTicketAddItem.setTotalAmount(totalAmount);
                    sdkTicketAddItem.setTotalProfit(totalProfit);
                    sdkTicketAddItem.setGuiderUidList(guiderUidList);
                    sdkTicketAddItem.setPackageUid(packageUid);
                    // Stored saleGuiderList takes precedence. Only when it is empty are sale
                    // guiders derived from the filtered guiders through GuiderConverter, and with
                    // neither the field is left unset.
                    if (StringUtil.isNotEmpty(saleGuidersJson)) {
                        Type saleGuiderType = new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType();
                        List<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuidersJson, saleGuiderType);
                        sdkTicketAddItem.setSdkSaleGuiders(sdkSaleGuiders);
                    } else if (ListUtil.isNotEmpty(guiders)) {
                        sdkTicketAddItem.setSdkSaleGuiders(GuiderConverter.toSaleGuiders(guiders));
                    }

                    // Discount details are set only when the stored text is non-empty.
                    if (!TextUtils.isEmpty(discountDetailsStr)) {
                        Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
                        }.getType();
                        List<SdkDiscountDetail> sdkDiscountDetails = gson.fromJson(discountDetailsStr, discountDetailsType);
                        sdkTicketAddItem.setDiscountDetails(sdkDiscountDetails);
                    }

                    sdkTicketAddItem.setPromotionPassProductUid(promotionPassProductUid);

                    if (!TextUtils.isEmpty(matchSceneMarketingRuleListJson)) {
                        Type matchSceneMarketingRuleListType = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType();
                        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = gson.fromJson(matchSceneMarketingRuleListJson, matchSceneMarketingRuleListType);
                        sdkTicketAddItem.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
                    }

                    // A remark object is always attached, even when remark, give reason, cashier
                    // and discount time are all absent, so every returned add item has a non-null
                    // remark.
                    TicketItemRemark remark = new TicketItemRemark();
                    if (!TextUtils.isEmpty(remarks)) {
                        remark.setRemark(remarks);
                    }

                    if (!TextUtils.isEmpty(giveReason)) {
                        remark.setGiveReason(giveReason);
                    }

                    remark.setCashierUid(cashierUid);
                    if (operateDiscountDatetime != null) {
                        remark.setOperateDiscountDatetime(operateDiscountDatetime);
                    }
                    sdkTicketAddItem.setRemark(remark);
                    sdkTicketAddItem.setTicketItemNextConsumptionReminder(ticketItemNextConsumptionReminder);
                    sdkTicketAddItem.setProductOrderItemId(productOrderItemId);
                    sdkTicketAddItem.setSdkTicketCycleProduct(sdkTicketCycleProduct);

                    // productSns is parsed only when non-empty, whereas batchCosts below is parsed
                    // for any non-null text.
                    if (StringUtil.isNotEmpty(productSnsJson)) {
                        Type productSnsType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        List<String> productSns = gson.fromJson(productSnsJson, productSnsType);
                        sdkTicketAddItem.setProductSns(productSns);
                    }

                    if (batchCostsJson != null) {
                        Type productBatchCostType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> productBatchCosts = gson.fromJson(batchCostsJson, productBatchCostType);
                        sdkTicketAddItem.setBatchCosts(productBatchCosts);
                    }

                    // Set even when the stored value is NULL or the text null; in both cases Gson
                    // yields a null list.
                    int ticketItemNextConsumptionRemindersIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
                    if (ticketItemNextConsumptionRemindersIndex > -1) {
                        String ticketItemNextConsumptionRemindersJson = cursor.getString(ticketItemNextConsumptionRemindersIndex);
                        Type ticketItemNextConsumptionRemindersType = new TypeToken<List<SdkNextConsumptionReminder>>() {
                        }.getType();
                        sdkTicketAddItem.setTicketItemNextConsumptionReminders(gson.fromJson(ticketItemNextConsumptionRemindersJson, ticketItemNextConsumptionRemindersType));
                    }
                    // Defaults to 0 when the column is not in the cursor.
                    int isNewlyIndex = cursor.getColumnIndex("isNewly");
                    int isNewly = 0;
                    if (isNewlyIndex > -1) {
                        isNewly = cursor.getInt(isNewlyIndex);
                    }
                    sdkTicketAddItem.setIsNewlyProduct(isNewly);

                    int sellAmountIndex = cursor.getColumnIndex("sellAmount");
                    // sellAmount is set only for non-NULL values, so a missing amount leaves the
                    // add item's default.
                    if (sellAmountIndex > -1 && !cursor.isNull(sellAmountIndex)) {
                        sdkTicketAddItem.setSellAmount(NumberUtil.parseDecimal(cursor.getString(sellAmountIndex)));
                    }
                    int diningModeIdx = cursor.getColumnIndex("diningMode");
                    if (diningModeIdx > -1) {
                        sdkTicketAddItem.setDiningMode(cursor.getInt(diningModeIdx));
                    }
                    if (productTraceAbilityCodesJson != null) {
                        Type productTraceAbilityCodesType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        List<String> productTraceAbilityCodes = gson.fromJson(productTraceAbilityCodesJson, productTraceAbilityCodesType);
                        sdkTicketAddItem.setProductTraceAbilityCodes(productTraceAbilityCodes);
                    }

                    // Weigh log serials and RFID EPCs are parsed as string lists only when their
                    // columns are present and non-NULL.
                    int tagWeighLogSnsIdx = cursor.getColumnIndex("tagWeighLogSns");
                    if (tagWeighLogSnsIdx != -1 && !cursor.isNull(tagWeighLogSnsIdx)) {
                        Type stringsType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> tagWeighLogSns = JsonUtils.getGson().fromJson(cursor.getString(tagWeighLogSnsIdx), stringsType);
                        sdkTicketAddItem.setTagWeighLogSns(tagWeighLogSns);
                    }

                    int rfidCardEpcsIdx = cursor.getColumnIndex("rfidCardEpcs");
                    if (rfidCardEpcsIdx != -1 && !cursor.isNull(rfidCardEpcsIdx)) {
                        Type stringsType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> rfidCardEpcs = JsonUtils.getGson().fromJson(cursor.getString(rfidCardEpcsIdx), stringsType);
                        sdkTicketAddItem.setRfidCardEpcs(rfidCardEpcs);
                    }

                    int selfServiceOrderExtDataIdx = cursor.getColumnIndex("selfServiceOrderExtData");
                    if (selfServiceOrderExtDataIdx != -1 && !cursor.isNull(selfServiceOrderExtDataIdx)) {
                        sdkTicketAddItem.setSelfServiceOrderExtData(cursor.getString(selfServiceOrderExtDataIdx));
                    }
                    // The package JSON becomes a combo group again, reversing the conversion in
                    // getValues; the text null parses to null and is skipped.
                    int packageJsonIdx = cursor.getColumnIndex("package");
                    if (packageJsonIdx > -1 && !cursor.isNull(packageJsonIdx)) {
                        String packageJson = cursor.getString(packageJsonIdx);
                        TicketItemPackage itemPackage = gson.fromJson(packageJson, TicketItemPackage.class);
                        if (itemPackage != null) {
                            sdkTicketAddItem.setItemComboGroup(itemPackage.ticketItemPackage2TicketItemComboGroup());
                        }

                    }
                    sdkTicketAddItems.add(sdkTicketAddItem);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        // The logged size covers every row mapped, including an empty result.
        Logger.log("searchAddDatas getSdkTicketAddItems.size = " + sdkTicketAddItems.size());
        return sdkTicketAddItems;
    }

    /**
     * Loads full SdkTicketItem objects for rows matching the caller's selection, using
     * readTicketItem in query order. Consecutive rows of the same ticket share a single TicketDao
     * lookup through cachedTicket. Returns an empty list when nothing matches.
     */
    public synchronized List<SdkTicketItem> queryTicketItemsByWhere(String selection, String[] selectionArgs) {
        List<SdkTicketItem> ticketItems = new LinkedList<>();

        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductDao.getInstance();

                while (!cursor.isAfterLast()) {
                    // readTicketItem reads the current row only; the cursor is advanced here.
                    ticketItems.add(readTicketItem(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Clearing the cache after the loop makes the next query fetch its ticket from TicketDao
        // again instead of reusing the last one loaded here.
        cachedTicket = null;

        return ticketItems;
    }

    /**
     * Returns totalAmount / quantity of one row for the product on the ticket with the given sn,
     * rounded half-even to two places; null when no row matches. With limit "1" and no ordering, a
     * product that appears on several lines yields whichever row SQLite returns first. A stored
     * quantity of zero makes BigDecimal.divide throw ArithmeticException.
     */
    public BigDecimal getUnitPrice(String sn, long productUid) {
        Cursor cursor = database.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid", new String[]{"ti.quantity, ti.totalAmount"},
                "t.sn=? and ti.productUid=?", new String[]{"" + sn, productUid + ""}, null, null, null, "1");
        BigDecimal unitPrice = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                BigDecimal qty = NumberUtil.parseDecimal(cursor.getString(0));
                BigDecimal totalPrice = NumberUtil.parseDecimal(cursor.getString(1));
                // Half-even rounding at two places: totalAmount 0.25 over quantity 2 is 0.125,
                // which rounds to 0.12; 10 over 3 gives 3.33.
                unitPrice = totalPrice.divide(qty, 2, RoundingMode.HALF_EVEN);
            }

            cursor.close();
        }

        return unitPrice;
    }

    /**
     * 获取扣除退货后剩余的批次成本，key 为 ticketItem 的 uid
     *
     * @param originTicketItemUid 小票的uid
     */
    private HashMap<Long, List<ProductBatchCost>> buildRefundedBatchCosts(long originTicketItemUid) {
        // When batch costing is disabled, or when no line of the ticket has batch costs, null is
        // returned and queryTicketItemsWithRefunds keeps each item's stored costs.
        if (AppConfig.useBatchCost) {
            // 获取带批次成本的 ticketItem
            List<SdkTicketItem> ticketItems = queryByTicketUid(originTicketItemUid);
            if (ticketItems.size() > 0) {
                // Only sold lines that have at least one refund are put in the map. Lines without
                // refunds are absent, which queryTicketItemsWithRefunds detects with containsKey.
                HashMap<Long, List<ProductBatchCost>> map = new HashMap<>();
                for (SdkTicketItem sdkTicketItem : ticketItems) {
                    // 如果ticketItem没有配置批次，不处理，跳过
                    if (sdkTicketItem.getBatchCosts() == null) {
                        continue;
                    }
                    // 获取退货的 ticketItem
                    List<SdkTicketItem> refundTicketItems = queryByOriginalTicketItemUid(sdkTicketItem.getUid());
                    // 如果有退货
                    if (refundTicketItems.size() > 0) {
                        // For each batch of the sold line, every refund row's cost with the same
                        // batch number is subtracted. For example, batch A at cost 10 with refunds
                        // of 3 and 4 ends at 3, while a single refund of 10 or more removes batch
                        // A. The list is edited in place, and that same list object is what goes
                        // into the map.
                        Iterator<ProductBatchCost> batchCostIterator = sdkTicketItem.getBatchCosts().iterator();
                        while (batchCostIterator.hasNext()) {
                            ProductBatchCost productBatchCost = batchCostIterator.next();
                            for (SdkTicketItem refundTicketItem : refundTicketItems) {
                                List<ProductBatchCost> batchCosts = refundTicketItem.getBatchCosts();
                                for (ProductBatchCost refundBatchCost : batchCosts) {
                                    // 对同一批次号的进行删减
                                    if (productBatchCost.getBatchNo().equals(refundBatchCost.getBatchNo())) {
                                        // 重新赋值
                                        BigDecimal subtract = productBatchCost.getCost().subtract(refundBatchCost.getCost());
                                        // A remainder of zero or less removes the batch instead of
                                        // keeping a non-positive cost.
                                        if (subtract.compareTo(BigDecimal.ZERO) > 0) {
                                            productBatchCost.setCost(subtract);
                                        } else {
                                            batchCostIterator.remove();
                                        }
                                    }
                                }
                            }
                        }
                        map.put(sdkTicketItem.getUid(), sdkTicketItem.getBatchCosts());
                    }
                }
                return map;
            }
        }

        return null;
    }

    /**
     * Returns the lines of a sale that are still open after refunds. The inner UNION takes the
     * sale's own rows with their values as stored, plus every row of tickets whose sellTicketUid
     * is this sale and whose refund is 1 or 3, with quantity, amount, profit, fees and sellAmount
     * negated. Grouping by productUid, kitchenOrderItemUid, productSns and tags sums each line.
     * For example, sold quantity 5 totalling 50 and refunded 2 totalling 20 give lastQty 3 and lta
     * 30, while a fully refunded line sums to 0 and HAVING lastQty>0 drops it.
     */
    public synchronized List<SdkTicketItem> queryTicketItemsWithRefunds(long sellTicketUid) {
        List<SdkTicketItem> ticketItems = new ArrayList<>();
        // SELECT * beside the sums keeps the ticketitem columns first, in table order, so
        // readTicketItem can still map them by position. For these non-aggregated columns, SQLite
        // takes the values from one row of each group. The sums are cast to TEXT so
        // NumberUtil.parseDecimal reads them like the stored strings.
        String sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) " +
                "AS ltp, cast(SUM(sf) AS TEXT) AS lsf, cast(SUM(tf) AS TEXT) AS ltf, cast(SUM(sa) AS TEXT) AS lsa FROM (SELECT *," +
                "(cast(quantity AS DECIMAL)) AS qty," +
                "(cast(totalAmount AS DECIMAL)) AS ta," +
                "(cast(totalProfit AS DECIMAL)) AS tp," +
                "(cast(serviceFee AS DECIMAL)) AS sf," +
                "(cast(taxFee AS DECIMAL)) AS tf," +
                "(cast(sellAmount AS DECIMAL)) AS sa " +
                "FROM ticketitem WHERE ticketUid=" + sellTicketUid + " " +
                "UNION " +
                "SELECT ticketitem.*," +
                "(-cast(quantity AS DECIMAL)) AS qty," +
                "(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta," +
                "(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp, " +
                "(-cast(ticketitem.serviceFee AS DECIMAL)) AS sf,(-cast(ticketitem.taxFee AS DECIMAL)) AS tf," +
                "(-cast(ticketitem.sellAmount AS DECIMAL)) AS sa " +
                "FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid=" + sellTicketUid +
                " AND (ticket.refund=1 OR ticket.refund=3))" +
                ") GROUP BY productUid,kitchenOrderItemUid,productSns,tags HAVING lastQty>0 ORDER BY id ASC";
        // For these two channels, the union is first ordered by id descending in a subquery and
        // the outer query has no ORDER BY. Otherwise grouping and sums match the default query,
        // which sorts its result by id ascending.
        if ("fuiou".equals(AppConfig.channel) || "landiERP".equals(AppConfig.channel)) {
            sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) " +
                    "AS ltp, cast(SUM(sf) AS TEXT) AS lsf, cast(SUM(tf) AS TEXT) AS ltf, cast(SUM(sa) AS TEXT) AS lsa FROM " +
                    "(SELECT * FROM(SELECT *," +
                    "(cast(quantity AS DECIMAL)) AS qty," +
                    "(cast(totalAmount AS DECIMAL)) AS ta," +
                    "(cast(totalProfit AS DECIMAL)) AS tp," +
                    "(cast(serviceFee AS DECIMAL)) AS sf," +
                    "(cast(taxFee AS DECIMAL)) AS tf," +
                    "(cast(sellAmount AS DECIMAL)) AS sa " +
                    "FROM ticketitem WHERE ticketUid=" + sellTicketUid + " " +
                    "UNION " +
                    "SELECT ticketitem.*," +
                    "(-cast(quantity AS DECIMAL)) AS qty," +
                    "(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta," +
                    "(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp, " +
                    "(-cast(ticketitem.serviceFee AS DECIMAL)) AS sf, (-cast(ticketitem.taxFee AS DECIMAL)) AS tf," +
                    "(-cast(ticketitem.sellAmount AS DECIMAL)) AS sa " +
                    "FROM ticketitem JOIN ticket ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid=" + sellTicketUid +
                    " AND (ticket.refund=1 OR ticket.refund=3)))" +
                    " ORDER BY id desc) GROUP BY productUid,kitchenOrderItemUid,productSns,tags HAVING lastQty>0";
        }
        Cursor cursor = database.rawQuery(sql, null);
        // Built before the rows are read, so each item can take the batch costs that remain after
        // refunds.
        HashMap<Long, List<ProductBatchCost>> refundedBatchCosts = buildRefundedBatchCosts(sellTicketUid);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // readTicketItem may fetch the ticket and product for every grouped row;
                    // cachedTicket is not cleared afterwards by this method.
                    SdkTicketItem sdkTicketItem = readTicketItem(cursor);
                    BigDecimal qty = NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndex("lastQty")));
                    BigDecimal lastTotalAmount = NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndex("lta")));
                    BigDecimal lastTotalProfit = NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndex("ltp")));
                    BigDecimal serviceFee = NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndex("lsf")));
                    BigDecimal taxFee = NumberUtil.parseDecimal(cursor.getString(cursor.getColumnIndex("ltf")));
                    int sellAmountIdx = cursor.getColumnIndex("lsa");
                    BigDecimal sellAmount = null;

                    if (sellAmountIdx > -1 && !cursor.isNull(sellAmountIdx)) {
                        sellAmount = NumberUtil.parseDecimal(cursor.getString(sellAmountIdx));
                    }

                    // The row's own totalAmount is saved as oldTotalAmount before the netted sums
                    // overwrite quantity, amounts and fees.
                    sdkTicketItem.setOldTotalAmount(sdkTicketItem.getTotalAmount());
                    sdkTicketItem.setQuantity(qty);
                    sdkTicketItem.setTotalAmount(lastTotalAmount);
                    sdkTicketItem.setTotalProfit(lastTotalProfit);
                    sdkTicketItem.setServiceFee(serviceFee);
                    sdkTicketItem.setTaxFee(taxFee);
                    sdkTicketItem.setSellAmount(sellAmount);

                    // The map is keyed by the uid of the original sold item, taken from
                    // originalTicketItemUid or, for the sold row itself, from its own uid. The
                    // lookup gives null when that item had no refund.
                    if (refundedBatchCosts != null) {
                        long soldItemUid = sdkTicketItem.getOriginalTicketItemUid() != 0
                                ? sdkTicketItem.getOriginalTicketItemUid() : sdkTicketItem.getUid();
                        // Refund rows always take the map value, even when it is null. A sale row
                        // changes only when its uid is a key, so sale lines without refunds keep
                        // their stored costs.
                        if (sdkTicketItem.getOriginalTicketItemUid() != 0 || refundedBatchCosts.containsKey(soldItemUid)) {
                            // 获取批次信息
                            List<ProductBatchCost> batchCosts = refundedBatchCosts.get(soldItemUid);
                            sdkTicketItem.setBatchCosts(batchCosts);
                        }
                    }
                    // 判断就餐方式
                    int diningModeIdx = cursor.getColumnIndex("diningMode");
                    if (diningModeIdx > -1) {
                        sdkTicketItem.setCaseProductDiningMode(cursor.getInt(diningModeIdx));
                    }
                    ticketItems.add(sdkTicketItem);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return ticketItems;
    }

    /**
     * 根据小票uid，获取带批次成本的ticketItem
     *
     * @param originTicketItemUid 小票的uid
     */
    private List<SdkTicketItem> queryByTicketUid(long originTicketItemUid) {
        // Selects only batchCosts and uid. Rows with NULL batchCosts are skipped, so each returned
        // item carries nothing but its uid and parsed costs.
        List<SdkTicketItem> list = new ArrayList<>();
        // 查询 batchCosts
        Cursor query = database.query("ticketitem", new String[]{"batchCosts", "uid"}, "ticketUid=?",
                new String[]{originTicketItemUid + ""}, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                while (!query.isAfterLast()) {
                    String batchCostsStr = query.getString(0);
                    if (batchCostsStr != null) {
                        Type productBatchCostType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> productBatchCosts = gson.fromJson(batchCostsStr, productBatchCostType);
                        SdkTicketItem sdkTicketItem = new SdkTicketItem(query.getLong(1));
                        sdkTicketItem.setBatchCosts(productBatchCosts);
                        list.add(sdkTicketItem);
                    }

                    query.moveToNext();
                }
            }
            query.close();
        }
        return list;
    }


    /**
     * 根据原ticketItem的uid，获取带批次成本的退货ticketItem
     *
     * @param originalTicketItemUid 原ticketItem的uid
     */
    private List<SdkTicketItem> queryByOriginalTicketItemUid(long originalTicketItemUid) {
        // Selects only batchCosts and uid of the refund rows pointing at the given line. Rows with
        // NULL batchCosts are skipped.
        List<SdkTicketItem> list = new ArrayList<>();
        // 查询 batchCosts
        Cursor query = database.query("ticketitem", new String[]{"batchCosts", "uid"}, "originalTicketItemUid=?",
                new String[]{originalTicketItemUid + ""}, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                while (!query.isAfterLast()) {
                    String batchCostsStr = query.getString(0);
                    if (batchCostsStr != null) {
                        Type productBatchCostType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> productBatchCosts = gson.fromJson(batchCostsStr, productBatchCostType);
                        SdkTicketItem sdkTicketItem = new SdkTicketItem(query.getLong(1));
                        sdkTicketItem.setBatchCosts(productBatchCosts);
                        // Each result records the sold line it refunds.
                        sdkTicketItem.setOriginalTicketItemUid(originalTicketItemUid);
                        list.add(sdkTicketItem);
                    }

                    query.moveToNext();
                }
            }
            query.close();
        }
        return list;
    }

    /**
     * Writes only the hasRefund flag of the row with the item's uid, and does nothing when no such
     * row exists. The existence check loads the full item through queryTicketItemsByWhere,
     * including its ticket, product and attribute lookups, and clears cachedTicket.
     */
    public void updateHasRefund(SdkTicketItem sdkTicketItem) {
        List<SdkTicketItem> items = queryTicketItemsByWhere("uid=?", new String[]{sdkTicketItem.getUid() + ""});
        if (items.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        // Same "1"/"0" encoding as getBaseValues.
        cv.put("hasRefund", sdkTicketItem.isHasRefund() ? "1" : "0");

        database.update(tableName, cv, "uid=?", new String[]{sdkTicketItem.getUid() + ""});
    }

    /**
     * Spreads a deposit reduction across the lines of one product on the ticket with the given sn,
     * in the order SQLite returns them. Each line's depositQuantity is drawn down until the
     * deposit is used up. For example, lines holding 2 and 3 with deposit 4: the first line is set
     * to 0 and 2 remains, then the second line goes from 3 to 1 and the deposit reaches 0.
     */
    public void allocateDeposit(String sellTicketNo, long productUid, BigDecimal deposit) {
        Cursor cursor = database.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid", new String[]{"ti.uid, ti.depositQuantity"},
                "t.sn=? and ti.productUid=?", new String[]{"" + sellTicketNo, productUid + ""}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    BigDecimal old = NumberUtil.parseDecimal(cursor.getString(1));
                    // Lines with no deposit left are skipped, and once the deposit reaches zero no
                    // further line is updated.
                    if (old.compareTo(BigDecimal.ZERO) > 0 && deposit.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal now = BigDecimal.ZERO;
                        // A line holding more than the remaining deposit absorbs all of it.
                        // Otherwise the line is emptied to 0 and the rest carries on to the next
                        // line; an equal amount empties the line and leaves 0 to carry.
                        if (old.compareTo(deposit) > 0) {
                            now = old.subtract(deposit);
                            deposit = BigDecimal.ZERO;
                        } else {
                            deposit = deposit.subtract(old);
                        }

                        ContentValues cv = new ContentValues();
                        cv.put("depositQuantity", NumberUtil.toPlainString(now));
                        database.update("ticketitem", cv, "uid=?", new String[]{"" + uid});

                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
    }

    /**
     * Writes each item's depositQuantity to the row with its uid, all inside one transaction.
     */
    public void updateDepositQuantities(List<SdkTicketItem> sdkTicketItems) {
        try {
            // All updates commit together. If any update throws, setTransactionSuccessful is never
            // reached and endTransaction rolls back the whole batch.
            database.beginTransaction();

            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                ContentValues cv = new ContentValues();
                cv.put("depositQuantity", NumberUtil.toPlainString(sdkTicketItem.getDepositQuantity()));
                int rows = database.update("ticketitem", cv, "uid=?", new String[]{"" + sdkTicketItem.getUid()});
                // rows is 0 when no row has that uid; this is only logged and does not abort the
                // batch.
                Logger.logWithTag("TicketItemTable", "row ===", rows);
            }

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    /**
     * Maps the cursor's current row to a SdkTicketItem without moving the cursor. Columns 1 to 33
     * are read by position, so the cursor must start with the ticketitem columns in table order,
     * as the SELECT * queries of both callers do. Each call may query TicketDao, ProductDao,
     * PromotionRuleDao and ProductAttributeDao, and it may replace cachedTicket.
     */
    @NonNull
    private SdkTicketItem readTicketItem(Cursor cursor) {
        cursor.getLong(1);
        String name = cursor.getString(2);
        BigDecimal buyPrice = NumberUtil.parseDecimal(cursor.getString(3));
        BigDecimal sellPrice = NumberUtil.parseDecimal(cursor.getString(4));
        BigDecimal customerPrice = null;
        if (!cursor.isNull(5)) {
            customerPrice = NumberUtil.parseDecimal(cursor.getString(5));
        }
        BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(6));
        BigDecimal couponDiscount = NumberUtil.parseDecimal(cursor.getString(7));
        // An empty customerDiscount string maps to null instead of being parsed.
        BigDecimal customerDiscount = !cursor.getString(8).equals("") ? NumberUtil.parseDecimal(cursor.getString(8)) : null;
        int isCustomerDiscount = cursor.getInt(9);
        cursor.getString(10);
        BigDecimal totalAmount = NumberUtil.parseDecimal(cursor.getString(11));
        BigDecimal totalProfit = NumberUtil.parseDecimal(cursor.getString(12));
        // ticketUid (13) keys the ticket lookup, productUid (14) the product lookup and uid (17)
        // the new item.
        long ticketUid = cursor.getLong(13);
        long productUid = cursor.getLong(14);
        long promoRUid = cursor.getLong(16);
        long ticketItemUid = cursor.getLong(17);
        String productAttribute1 = cursor.getString(18);
        String productAttribute2 = cursor.getString(19);
        String remarks = cursor.getString(20);
        String tagsStr = cursor.getString(21);
        String discountTypesJson = cursor.getString(22);
        String passProductCostStr = cursor.getString(23);
        // hasRefund, kitchenOrderItemUid, taxFee, disableMergeAndSplit and serviceFee at 24 to 31
        // are restored here, whereas searchAddItems does not carry them.
        int isHasRefund = cursor.getInt(24);
        long kitchenOrderItemUid = cursor.getLong(25);
        String guidersJson = cursor.getString(26);
        BigDecimal taxFee = NumberUtil.parseDecimal(cursor.getString(27));
        int disableMergeAndSplit = cursor.getInt(28);
        String discountDetailsStr = cursor.getString(29);
        long promotionPassProductUid = cursor.getLong(30);
        BigDecimal serviceFee = NumberUtil.parseDecimal(cursor.getString(31));
        String packageUid = cursor.getString(32);
        String saleGuidersJson = cursor.getString(33);

        // Columns after saleGuiderList are located by name and keep a default when the cursor
        // lacks them.
        int productionDateIndex = cursor.getColumnIndex("productionDate");
        String productionDate = null;
        if (productionDateIndex > -1) {
            productionDate = cursor.getString(productionDateIndex);
        }

        int shelfLifeIndex = cursor.getColumnIndex("shelfLife");
        int shelfLife = 0;
        if (shelfLifeIndex > -1) {
            shelfLife = cursor.getInt(shelfLifeIndex);
        }

        int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
        String matchSceneMarketingRuleListJson = null;
        if (matchSceneMarketingRuleListIndex > -1) {
            matchSceneMarketingRuleListJson = cursor.getString(matchSceneMarketingRuleListIndex);
        }

        int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");

        long productOrderItemId = 0L;
        if (productOrderItemIdIndex > -1) {
            productOrderItemId = cursor.getLong(productOrderItemIdIndex);
        }

        int cycleProductIndex = cursor.getColumnIndex("cycleProduct");
        SdkTicketCycleProduct sdkTicketCycleProduct = null;
        if (cycleProductIndex > -1 && !cursor.isNull(cycleProductIndex)) {
            String cycleProductStr = cursor.getString(cycleProductIndex);
            sdkTicketCycleProduct = gson.fromJson(cycleProductStr, SdkTicketCycleProduct.class);
        }

        int productSnsIndex = cursor.getColumnIndex("productSns");
        String productSnsJson = null;
        if (productSnsIndex > -1) {
            productSnsJson = cursor.getString(productSnsIndex);
        }

        int productExtPriceIndex = cursor.getColumnIndex("productExtPrice");
        String productExtPriceJson = null;
        if (productExtPriceIndex > -1) {
            productExtPriceJson = cursor.getString(productExtPriceIndex);
        }

        int originalTicketItemUidIndex = cursor.getColumnIndex("originalTicketItemUid");
        long originalTicketItemUid = 0L;
        if (originalTicketItemUidIndex > -1) {
            originalTicketItemUid = cursor.getLong(originalTicketItemUidIndex);
        }

        // Defaults to zero when the column is not in the cursor.
        BigDecimal depositQuantity = BigDecimal.ZERO;
        int depositQuantityIndex = cursor.getColumnIndex("depositQuantity");
        if (depositQuantityIndex > -1) {
            depositQuantity = NumberUtil.parseDecimal(cursor.getString(depositQuantityIndex));
        }

        int batchCostsIndex = cursor.getColumnIndex("batchCosts");
        String batchCostsJson = null;
        if (batchCostsIndex > -1) {
            batchCostsJson = cursor.getString(batchCostsIndex);
        }

        int productTraceAbilityCodesIndex = cursor.getColumnIndex("productTraceAbilityCodes");
        String productTraceAbilityCodesJson = null;
        if (productTraceAbilityCodesIndex > -1) {
            productTraceAbilityCodesJson = cursor.getString(productTraceAbilityCodesIndex);
        }

        int productPackageOptionIndex = cursor.getColumnIndex("productPackageOption");
        String productPackageOptionJson = null;
        if (productPackageOptionIndex > -1) {
            productPackageOptionJson = cursor.getString(productPackageOptionIndex);
        }

        // A ticket is fetched only when the cache is empty or holds another ticket, so runs of
        // rows from one ticket cost a single lookup. If no ticket is found, cachedTicket is left
        // as it was.
        if (cachedTicket == null || cachedTicket.getUid() != ticketUid) {
            List<Ticket> ticketList = TicketDao.getInstance().queryTicketList("uid=?", new String[]{ticketUid + ""});

            if (ListUtil.isNotEmpty(ticketList)) {
                cachedTicket = ticketList.get(0).getSdkTicket();
            }
        }

        ProductDao productDao = ProductDao.getInstance();
        SdkProduct sdkProduct = productDao.searchOne("uid=?", new String[]{productUid + ""});
        // When the product no longer exists, a substitute product is built from the row's stored
        // name, prices and attributes, with an empty barcode and zero stock.
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(productUid);
            sdkProduct.setName(name);
            sdkProduct.setBuyPrice(buyPrice);
            sdkProduct.setSellPrice(sellPrice);
            sdkProduct.setCustomerPrice(customerPrice);
            sdkProduct.setIsCustomerDiscount(isCustomerDiscount);
            sdkProduct.setAttribute1(productAttribute1);
            sdkProduct.setAttribute2(productAttribute2);
            sdkProduct.setBarcode("");
            sdkProduct.setStock(BigDecimal.ZERO);
        }

        // The stored sell price overrides the product's current one even when the product came
        // from ProductDao, together with the row's production date and shelf life.
        sdkProduct.setSellPrice(sellPrice);
        sdkProduct.setProductionDate(productionDate);
        sdkProduct.setShelfLife(shelfLife);

        Type guiderType = new TypeToken<List<SdkGuider>>() {
        }.getType();
        // Gson returns null for a null string, so a missing guiders column gives a null list;
        // unlike searchAddItems, guiders with uid 0 are kept.
        List<SdkGuider> guiders = JsonUtils.getGson().fromJson(guidersJson, guiderType);

        SdkPromotionRule promotionRule = null;
        PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
        // Uid 0 gives a null rule. A nonzero uid whose rule is no longer found gives new
        // SdkPromotionRule(0) rather than null.
        if (promoRUid != 0) {
            ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.queryPromotionRules("uid=?",
                    new String[]{"" + promoRUid});
            promotionRule = promotionRules.size() > 0 ? promotionRules.get(0) : new SdkPromotionRule(0);
        }

        // The item starts from the ticket, guiders, product and rule resolved above; the setters
        // below add the columns the constructor does not take.
        SdkTicketItem ticketItem = new SdkTicketItem(ticketItemUid,
                cachedTicket, guiders, sdkProduct, promotionRule,
                name, buyPrice, sellPrice, customerPrice,
                quantity, couponDiscount, customerDiscount,
                totalAmount, totalProfit, isCustomerDiscount,
                productAttribute1, productAttribute2);

        ticketItem.setRemarks(remarks);
        // 选择的属性
        Type type = new TypeToken<ArrayList<SdkProductAttribute>>() {
        }.getType();
        ArrayList<SdkProductAttribute> tmpAttributes = gson.fromJson(tagsStr, type);

        // Attributes lacking an original value take it, along with their packageUid, from the
        // product attribute with the same uid; when that attribute is gone, the current value is
        // used as the original. The loop needs a non-null list, which holds for rows whose tags
        // were written as [] or as a list.
        for (SdkProductAttribute sdkProductAttribute : tmpAttributes) {
            if (StringUtil.isEmpty(sdkProductAttribute.getOriginalAttributeValue())) {
                List<SdkProductAttribute> productAttributes = ProductAttributeDao.getInstance().queryAttributes(
                        "uid=?", new String[]{sdkProductAttribute.getUid() + ""});
                if (ListUtil.isNotEmpty(productAttributes)) {
                    SdkProductAttribute productAttribute = productAttributes.get(0);
                    sdkProductAttribute.setOriginalAttributeValue(productAttribute.getOriginalAttributeValue());
                    sdkProductAttribute.setPackageUid(productAttribute.getPackageUid());
                } else {
                    sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute.getAttributeValue());
                }
            }
        }

        // The filled attribute list is passed through ProductAttributeConverter before being set
        // on the item.
        ticketItem.setSdkProductAttributes(ProductAttributeConverter.convert(tmpAttributes));
        // Only a stored 1 counts as refunded; any other value reads as false.
        ticketItem.setHasRefund(isHasRefund == 1);

        if (discountTypesJson != null && !discountTypesJson.equals("")) {
            Type discountTypeType = new TypeToken<List<String>>() {
            }.getType();
            List<String> discountTypes = gson.fromJson(discountTypesJson, discountTypeType);
            ticketItem.setDiscountTypes(discountTypes);
        }

        Logger.log("passProductCostStr = " + passProductCostStr);
        // Gson returns null for a null string, so a missing pass product cost leaves the item's
        // cost null. Unlike searchAddItems, a cost with useTime 0 is kept.
        SdkCustomerPassProductCost sdkCustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
        ticketItem.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        ticketItem.setKitchenOrderItemUid(kitchenOrderItemUid);

        ticketItem.setTaxFee(taxFee);
        ticketItem.setServiceFee(serviceFee);
        ticketItem.setDisableMergeAndSplit(disableMergeAndSplit);

        if (!TextUtils.isEmpty(discountDetailsStr)) {
            Type sdkDiscountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> sdkDiscountDetails = gson.fromJson(discountDetailsStr, sdkDiscountDetailsType);
            ticketItem.setDiscountDetails(sdkDiscountDetails);
        }
        ticketItem.setPromotionPassProductUid(promotionPassProductUid);
        ticketItem.setPackageUid(packageUid);

        // Unlike searchAddItems, no sale guiders are derived from guiders when saleGuiderList is
        // empty.
        if (StringUtil.isNotEmpty(saleGuidersJson)) {
            Type saleGuiderType = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            List<SdkSaleGuider> sdkSaleGuiders = gson.fromJson(saleGuidersJson, saleGuiderType);
            ticketItem.setSdkSaleGuiders(sdkSaleGuiders);
        }

        ticketItem.setProductionDate(productionDate);
        ticketItem.setShelfLife(shelfLife);

        if (!TextUtils.isEmpty(matchSceneMarketingRuleListJson)) {
            Type matchSceneMarketingRuleListType = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = gson.fromJson(matchSceneMarketingRuleListJson, matchSceneMarketingRuleListType);
            ticketItem.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
        }

        ticketItem.setProductOrderItemId(productOrderItemId);
        ticketItem.setSdkTicketCycleProduct(sdkTicketCycleProduct);

        if (StringUtil.isNotEmpty(productSnsJson)) {
            Type productSnsType = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> productSns = gson.fromJson(productSnsJson, productSnsType);
            ticketItem.setProductSns(productSns);
        }

        // The extended price is parsed only for non-empty text; otherwise the item's field is left
        // as the constructor set it.
        if (!TextUtils.isEmpty(productExtPriceJson)) {
            ProductExtPrice productExtPrice = gson.fromJson(productExtPriceJson, ProductExtPrice.class);
            ticketItem.setProductExtPrice(productExtPrice);
        }

        int ticketItemNextConsumptionRemindersIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
        if (ticketItemNextConsumptionRemindersIndex > -1) {
            String ticketItemNextConsumptionRemindersJson = cursor.getString(ticketItemNextConsumptionRemindersIndex);
            Type ticketItemNextConsumptionRemindersType = new TypeToken<List<SdkNextConsumptionReminder>>() {
            }.getType();
            // Set even when the stored value is NULL or the text null, in which case Gson yields a
            // null list.
            ticketItem.setTicketItemNextConsumptionReminders(gson.fromJson(ticketItemNextConsumptionRemindersJson, ticketItemNextConsumptionRemindersType));
        }

        ticketItem.setOriginalTicketItemUid(originalTicketItemUid);
        ticketItem.setDepositQuantity(depositQuantity);

        // Costs parsed here may be replaced afterwards by queryTicketItemsWithRefunds with the
        // amounts that remain after refunds.
        if (batchCostsJson != null) {
            Type productBatchCostType = new TypeToken<ArrayList<ProductBatchCost>>() {
            }.getType();
            List<ProductBatchCost> productBatchCosts = gson.fromJson(batchCostsJson, productBatchCostType);
            ticketItem.setBatchCosts(productBatchCosts);
        }

        // Parsed from the copy that getBaseValues serialized; a NULL column leaves the option
        // unset.
        if (productPackageOptionJson != null) {
            SdkProductPackageOption sdkProductPackageOption = gson.fromJson(productPackageOptionJson, SdkProductPackageOption.class);
            ticketItem.setProductPackageOption(sdkProductPackageOption);
        }
        int isNewlyIndex = cursor.getColumnIndex("isNewly");
        int isNewly = 0;
        if (isNewlyIndex > -1) {
            isNewly = cursor.getInt(isNewlyIndex);
        }
        ticketItem.setIsNewlyProduct(isNewly);

        int discountedSellPriceIndex = cursor.getColumnIndex("discountedSellPrice");
        BigDecimal discountedSellPrice;
        // A stored value wins. Otherwise the price is totalAmount / quantity at five places,
        // rounded half-up; for example, 10 over 3 gives 3.33333. Quantities of zero or below give
        // 0 instead of dividing.
        if (discountedSellPriceIndex > -1 && !cursor.isNull(discountedSellPriceIndex)) {
            discountedSellPrice = NumberUtil.parseDecimal(cursor.getString(discountedSellPriceIndex));
        } else {
            discountedSellPrice = quantity.compareTo(BigDecimal.ZERO) > 0 ? totalAmount.divide(quantity, 5, BigDecimal.ROUND_HALF_UP) : BigDecimal.ZERO;
        }

        ticketItem.setDiscountedSellPrice(discountedSellPrice);

        int sellAmountIndex = cursor.getColumnIndex("sellAmount");
        if (sellAmountIndex > -1 && !cursor.isNull(sellAmountIndex)) {
            ticketItem.setSellAmount(NumberUtil.parseDecimal(cursor.getString(sellAmountIndex)));
        }

        // cartId is copied as stored, including a NULL, which leaves the item's cartId null.
        int cartIdIndex = cursor.getColumnIndex("cartId");
        if (cartIdIndex > -1) {
            ticketItem.setCartId(cursor.getString(cartIdIndex));
        }

        int diningModeIdx = cursor.getColumnIndex("diningMode");
        if (diningModeIdx > -1) {
            ticketItem.setCaseProductDiningMode(cursor.getInt(diningModeIdx));
        }

        if (productTraceAbilityCodesJson != null) {
            Type productTraceAbilityCodesType = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> productTraceAbilityCodes = gson.fromJson(productTraceAbilityCodesJson, productTraceAbilityCodesType);
            ticketItem.setProductTraceAbilityCodes(productTraceAbilityCodes);
        }

        int groupUidIndex = cursor.getColumnIndex("groupUid");
        int groupBatchUidIndex = cursor.getColumnIndex("groupBatchUid");
        int packageIndex = cursor.getColumnIndex("package");

        // groupBatchUid and package are read at the indexes found next to groupUid; all three come
        // from the same table, so they appear in the cursor together.
        if (groupUidIndex > -1) {
            long groupUid = cursor.getLong(groupUidIndex);
            long groupBatchUid = cursor.getLong(groupBatchUidIndex);
            String packageStr = cursor.getString(packageIndex);

            TicketItemPackage ticketItemPackage = null;
            // A NULL package column leaves the package null; the stored text null also parses to
            // null.
            if (packageStr != null) {
                ticketItemPackage = JsonUtils.getGson().fromJson(packageStr, TicketItemPackage.class);
            }
            ticketItem.setGroupUId(groupUid);
            ticketItem.setGroupBatchUId(groupBatchUid);
            ticketItem.setTicketItemPackage(ticketItemPackage);
        }

        int isNoCodeIndex = cursor.getColumnIndex("isNoCode");
        if (isNoCodeIndex > -1) {
            ticketItem.setIsNoCode(cursor.getInt(isNoCodeIndex));
        }

        // takeAwayNum is parsed from the string that toQuantityString wrote in getBaseValues.
        int takeAwayNumIndex = cursor.getColumnIndex("takeAwayNum");
        if (takeAwayNumIndex > -1) {
            ticketItem.setTakeAwayNum(NumberUtil.parseDecimal(cursor.getString(takeAwayNumIndex)));
        }

        // Weigh log serials and RFID EPCs are parsed only when their columns are present and
        // non-NULL.
        int tagWeighLogSnsIdx = cursor.getColumnIndex("tagWeighLogSns");
        if (tagWeighLogSnsIdx != -1 && !cursor.isNull(tagWeighLogSnsIdx)) {
            Type stringsType = new TypeToken<List<String>>() {
            }.getType();
            List<String> tagWeighLogSns = JsonUtils.getGson().fromJson(cursor.getString(tagWeighLogSnsIdx), stringsType);
            ticketItem.setTagWeighLogSns(tagWeighLogSns);
        }

        int rfidCardEpcsIdx = cursor.getColumnIndex("rfidCardEpcs");
        if (rfidCardEpcsIdx != -1 && !cursor.isNull(rfidCardEpcsIdx)) {
            Type stringsType = new TypeToken<List<String>>() {
            }.getType();
            List<String> rfidCardEpcs = JsonUtils.getGson().fromJson(cursor.getString(rfidCardEpcsIdx), stringsType);
            ticketItem.setRfidCardEpcs(rfidCardEpcs);
        }
        int sfJsonIdx = cursor.getColumnIndex("selfServiceOrderExtData");
        if (sfJsonIdx != -1 && !cursor.isNull(sfJsonIdx)) {
            String sfJson = cursor.getString(sfJsonIdx);
            ticketItem.setSelfServiceOrderExtData(sfJson);
        }

        int packageJsonIdx = cursor.getColumnIndex("standardPackage");
        // A NULL standardPackage explicitly sets the item's standard package to null rather than
        // leaving it unchanged.
        if (packageJsonIdx > -1) {
            String packageJson = cursor.getString(packageJsonIdx);
            TicketItemStandardPackage ticketItemPackage = packageJson != null ?
                    JsonUtils.getGson().fromJson(packageJson, TicketItemStandardPackage.class) : null;
            ticketItem.setTicketItemStandardPackage(ticketItemPackage);
        }

        return ticketItem;
    }

}
