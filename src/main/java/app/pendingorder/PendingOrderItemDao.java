/*
 * Persists the line items of a held order in the SQLite table pendingOrderItem through a WCDB
 * database handle, mapping each PendingOrderItem to a row and back. Writes pass through
 * toContentValues, which formats BigDecimal values with NumberUtil and serializes nested objects
 * to JSON with Gson. Reads pass through queryItems, which reads columns by position, re-parses the
 * JSON and enriches product attributes from ProductAttributeDao. saveItem and saveAll upsert by
 * uid, insertAll only inserts, and replaceByPendingOrderUid swaps an order's whole item set inside
 * one transaction. getTableDishesStatus totals quantities to tell whether every dish of an order
 * has been served, and createTable also refreshes the shared database handle.
 */
package app.pendingorder;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderItemAdditionalInfo;
import cn.valririo.www.hostclient.objects.TableDishesStatus;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.vo.SdkProductAttribute;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import attribute.ProductAttributeConverter;
import app.dao.DatabaseProvider;
import app.dao.ProductAttributeDao;

/**
 * Process-wide singleton, so every caller shares one instance and therefore one db field.
 */
public class PendingOrderItemDao {
    /**
     * Captured when the singleton is first built; createTable is the only method here that fetches
     * the handle again and replaces it.
     */
    private SQLiteDatabase db = DatabaseProvider.getDatabase();
    private static PendingOrderItemDao instance = null;
    private PendingOrderItemDao(){}
    /**
     * The synchronized lazy check guarantees a single instance even when several threads call it
     * first at the same time.
     */
    public static synchronized PendingOrderItemDao getInstance(){
        if(instance == null){
            instance = new PendingOrderItemDao();
        }
        return instance;
    }
    /**
     * 创建表
     * @return 创建结果
     */
    public boolean createTable(){
        // Re-fetching before the DDL makes table creation and every later call on this instance
        // use the provider's current database.
        db = DatabaseProvider.getDatabase();
        // The column order declared here fixes the positions queryItems reads by index, from 0 for
        // id to 49 for passProductUseTime, so a new column must be appended at the end and read
        // there too. IF NOT EXISTS means an existing table is never altered by this call.
        // UNIQUE(uid, userId) makes a second insert of the same uid for the same user fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingOrderItem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT NOT NULL," +
                "uid INTEGER NOT NULL," +
                "pendingOrderUid INTEGER NOT NULL," +
                "productUid INTEGER," +
                "isNullCodeProduct TINYINT(1)," +
                "buyPrice DECIMAL," +
                "systemPrice DECIMAL," +
                "sellPrice DECIMAL," +
                "promotionalPrice DECIMAL," +
                "customerPrice DECIMAL," +
                "customerDiscount DECIMAL(10,4)," +
                "manualDiscount DECIMAL(10,4)," +
                "promotionDiscount DECIMAL(10,4)," +
                "productAttributeSubtotal DECIMAL," +
                "discountedProductAttributeSubtotal DECIMAL," +
                "quantity DECIMAL(10,4)," +
                "sellPriceWithoutTax DECIMAL," +
                "taxFee DECIMAL," +
                "promotionComboGroupBatchNo VARCHAR(50)," +
                "promotionComboGroupUid INTEGER," +
                "promotionComboGroupQuantity DECIMAL(10,4)," +
                "promotionComboGroupName VARCHAR (50)," +
                "promotionComboGroupSystemPrice DECIMAL," +
                "promotionComboGroupSellPrice DECIMAL," +
                "PromotionComboGroupRuleUid INTEGER," +
                "productName VARCHAR(50)," +
                "barcode VARCHAR(50)," +
                "scanBarcode VARCHAR(50) DEFAULT NULL," +
                "totalProfit DECIMAL," +
                "subTotal DECIMAL," +
                "giveReason VARCHAR(200) DEFAULT NULL," +
                "orderBatchUid INTEGER," +
                "orderBatch TEXT," +
                "productAttributes TEXT," +
                "guiders TEXT," +
                "discountDetails TEXT," +
                "dishesStatus SMALLINT(6)," +
                "createdDateTime TEXT," +
                "updatedDateTime TEXT," +
                "remark VARCHAR," +
                "kdsItemUid INTEGER," +
                "isWaitWeigh SMALLINT(4)," +
                "thirdCouponInfoUid INTEGER," +
                "additionalInfo VARCHAR," +
                "standardPackage VARCHAR(500)," +
                "isHotpotBaseProduct INTEGER," +
                "hotpotType TEXT," +
                "customerPassProductUid INTEGER NULL," +
                "passProductUseTime DECIMAL(10,4) NULL," +
                "UNIQUE(uid, userId));");
        // Serves the lookups filtered on pendingOrderUid, as in getTableDishesStatus and the
        // delete inside replaceByPendingOrderUid.
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderUidIdx` ON `pendingOrderItem` (`pendingOrderUid`);");
        return true;
    }

    /**
     * 保存挂单商品
     */
    public boolean saveAll(List<PendingOrderItem> pendingOrderItemList){
        // Items are saved one at a time with no enclosing transaction. The loop stops at the first
        // failure, so items before it stay saved and items after it are not touched. An empty list
        // returns true.
        for(PendingOrderItem item : pendingOrderItemList){
            if(!saveItem(item)){
                return false;
            }
        }
        return true;
    }

    /**
     * The delete and the inserts run in one transaction. If an insert returns -1, nothing is
     * committed and the old rows stay. Plain insert is used, so an item
     * whose (uid, userId) already exists under another pendingOrderUid fails instead of being
     * moved.
     */
    public boolean replaceByPendingOrderUid(long pendingOrderUid, List<PendingOrderItem> items) {
        db.beginTransaction();
        try {
            // The order's old rows go first so that items missing from the new list do not survive
            // the replace.
            delete("pendingOrderUid=?",new String[]{ "" + pendingOrderUid });
            for (PendingOrderItem item : items) {
                long id = insert(item);
                if (id == -1) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back the delete and any earlier inserts.
                    return false;
                }
            }
            // Success is marked only after every insert returned a row id. An exception thrown
            // before this point also leaves it unmarked, and the work is rolled back.
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存挂单商品
     */
    public boolean saveItem(PendingOrderItem pendingOrderItem){
        // Upsert keyed on uid alone. update rewrites every row with that uid, whatever its userId,
        // and returns the count; an insert is tried only when no row matched.
        int updateResult = update(pendingOrderItem);
        if(updateResult > 0){
            return true;
        }else{
            long id = insert(pendingOrderItem);
            // insert yields -1 on failure, for example a (uid, userId) conflict; any row id of 0
            // or more counts as saved.
            if(id <= -1){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * 保存挂单商品
     */
    public boolean insertAll(List<PendingOrderItem> pendingOrderItemList){
        // Plain inserts with no update fallback. An item whose uid and userId already exist makes
        // insert return -1, which ends the loop and keeps the earlier inserts.
        for(PendingOrderItem item : pendingOrderItemList){
            long id = insert(item);
            if(id <= -1){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取菜品状态以及已上剩余数量
     * @param pendingOrderUid 挂单UID
     * @return 菜品状态以及已上剩余数量
     */
    public TableDishesStatus getTableDishesStatus(long pendingOrderUid){
        // These defaults are returned when the cursor is null or the order has no rows left after
        // the filter: status Normal and both totals zero.
        TableDishesStatus tableDishesStatus = new TableDishesStatus(DishesStatus.Normal,BigDecimal.ZERO,BigDecimal.ZERO);
        // 排除两个特殊商品UID
        Cursor cursor = db.rawQuery("select poi.quantity, poi.dishesStatus, poi.promotionComboGroupQuantity, cate.isWeighing from pendingOrderItem poi left join cate on poi.productUid=cate.productUid where poi.pendingOrderUid=? AND poi.productUid<>? AND poi.productUid<>?",
                new String[]{pendingOrderUid+"", "999912388869479999", "88881238886947888"});
        if(cursor != null){
            if(cursor.moveToFirst()){
                BigDecimal totalDishedQuantity = BigDecimal.ZERO;
                BigDecimal totalDishedServedQuantity = BigDecimal.ZERO;
                while(!cursor.isAfterLast()){
                    // quantity is read as text and parsed with NumberUtil.parseDecimal rather than
                    // read through getDouble.
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(0));
                    int dishesStatus =  cursor.getInt(1);
                    BigDecimal promotionGroupQuantity = NumberUtil.parseDecimal(cursor.getString(2));
                    int isWeight = cursor.getInt(3);
                    // Weighed products count as pieces rather than weight: the combo-group
                    // quantity is used when it is positive, otherwise 1. Example: a weighed row
                    // holding 0.75 with combo quantity 0 adds 1, and one with combo quantity 2
                    // adds 2. A row whose isWeighing is anything but 1, including one with no
                    // matching cate row, keeps its stored quantity.
                    if(isWeight == 1){
                        if(promotionGroupQuantity.compareTo(BigDecimal.ZERO) > 0){
                            quantity = promotionGroupQuantity;
                        }else {
                            quantity = BigDecimal.ONE;
                        }
                    }
                    totalDishedQuantity = totalDishedQuantity.add(quantity);
                    // Only rows in status ServeOfFood add to the served total; every row adds to
                    // the overall total.
                    if(dishesStatus == DishesStatus.ServeOfFood.getStatus()){
                        totalDishedServedQuantity = totalDishedServedQuantity.add(quantity);
                    }
                    cursor.moveToNext();
                }
                tableDishesStatus.setDishedTotalQty(totalDishedQuantity);
                tableDishesStatus.setDishedServedQty(totalDishedServedQuantity);
                // compareTo ignores scale, so 3.0 and 3.00 count as equal. Example: 2 served plus
                // 1 weighed row not yet served gives total 3 and served 2, so the status stays
                // Normal; once the third is served both totals are 3 and the order becomes
                // ServeOfFood.
                if(totalDishedQuantity.compareTo(totalDishedServedQuantity) == 0){
                    tableDishesStatus.setDishesStatus(DishesStatus.ServeOfFood);
                }
            }
            cursor.close();
        }
        return tableDishesStatus;
    }

    /**
     * 清空表
     */
    public void deleteAll(){
        // Removes every row for all orders and all users.
        db.delete("pendingOrderItem", null, null);
    }

    /**
     * 根据条件删除
     * @param selection where 条件
     * @param selectionArgs where 参数
     */
    public void delete(String selection, String[] selectionArgs){
        // selection goes into the WHERE clause as written, and values are bound through the ?
        // placeholders in selectionArgs. A null selection deletes every row.
        db.delete("pendingOrderItem", selection, selectionArgs);
    }

    /**
     * 根据uid查询挂单商品
     */
    public PendingOrderItem getByUid(long uid) {
        // Matches on uid only, across all userIds. When several rows share the uid, the first one
        // the query returns is used; null is returned when none match.
        List<PendingOrderItem> pendingOrderItems = queryItems("uid=?",new String[]{ "" + uid });
        if (pendingOrderItems.size() > 0){
            return pendingOrderItems.get(0);
        }else{
            return null;
        }
    }

    /**
     * 查询挂单商品
     */
    public ArrayList<PendingOrderItem> queryItems(String selection, String[] selectionArgs){
        ArrayList<PendingOrderItem> pendingOrderItemList = new ArrayList<>();
        // A null projection selects every column in table order, which is what the fixed indexes
        // below rely on.
        Cursor cursor = db.query("pendingOrderItem", null, selection, selectionArgs, null, null, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long pendingOrderUid = cursor.getLong(3);
                    long productUid = cursor.getLong(4);
                    int isNullCodeProduct = cursor.getInt(5);
                    // Price and amount columns are read through getDouble and then converted with
                    // NumberUtil.toDecimal.
                    BigDecimal buyPrice = NumberUtil.toDecimal(cursor.getDouble(6));
                    BigDecimal systemPrice = NumberUtil.toDecimal(cursor.getDouble(7));
                    BigDecimal sellPrice = NumberUtil.toDecimal(cursor.getDouble(8));
                    // These columns are written as NULL when unset, so a NULL here means unset and
                    // is kept as null rather than turned into zero.
                    BigDecimal promotionalPrice = cursor.isNull(9)?null:NumberUtil.toDecimal(cursor.getDouble(9));
                    BigDecimal customerPrice = cursor.isNull(10) ? null:NumberUtil.toDecimal(cursor.getDouble(10));
                    BigDecimal customerDiscount = cursor.isNull(11)?null:NumberUtil.parseDecimal(cursor.getString(11));
                    BigDecimal manualDiscount = cursor.isNull(12)?null:NumberUtil.parseDecimal(cursor.getString(12));
                    BigDecimal promotionDiscount = cursor.isNull(13)?null:NumberUtil.parseDecimal(cursor.getString(13));
                    BigDecimal productAttributeSubtotal = NumberUtil.toDecimal(cursor.getDouble(14));
                    BigDecimal discountedProductAttributeSubtotal = NumberUtil.toDecimal(cursor.getDouble(15));
                    // Like the discounts, quantity and the combo-group quantity are read as text
                    // and parsed, not read through getDouble.
                    BigDecimal quantity = NumberUtil.parseDecimal(cursor.getString(16));
                    BigDecimal sellPriceWithoutTax = NumberUtil.toDecimal(cursor.getDouble(17));
                    BigDecimal taxFee = NumberUtil.toDecimal(cursor.getDouble(18));

                    String promotionComboGroupBatchNo = cursor.getString(19);
                    long promotionComboGroupUid = cursor.getLong(20);
                    BigDecimal promotionComboGroupQuantity = NumberUtil.parseDecimal(cursor.getString(21));
                    String promotionComboGroupName = cursor.getString(22);
                    BigDecimal promotionComboGroupSystemPrice = NumberUtil.toDecimal(cursor.getDouble(23));
                    BigDecimal promotionComboGroupSellPrice = NumberUtil.toDecimal(cursor.getDouble(24));
                    long promotionComboGroupRuleUid = cursor.getLong(25);

                    String productName = cursor.getString(26);
                    String barcode = cursor.getString(27);
                    String scanBarcode = cursor.getString(28);
                    BigDecimal totalProfit = NumberUtil.toDecimal(cursor.getDouble(29));
                    BigDecimal subTotal = NumberUtil.toDecimal(cursor.getDouble(30));
                    String giveReason = cursor.getString(31);
                    long orderBatchUid = cursor.getLong(32);

                    String orderBatchJson = cursor.getString(33);
                    String productAttributesJson = cursor.getString(34);
                    // An explicit isNull check keeps a SQL NULL for guiders as null.
                    String guiders = cursor.isNull(35)?null:cursor.getString(35);
                    String discountDetails = cursor.getString(36);
                    int dishesStatus = cursor.getInt(37);
                    String createdDateTime = cursor.getString(38);
                    String updatedDateTime = cursor.getString(39);
                    String remark = cursor.getString(40);

                    // kdsItemUid 列不映射到对象
                    cursor.getLong(41);
                    int isWaitWeigh = cursor.getInt(42);
                    long thirdCouponInfoUid = cursor.getLong(43);
                    String additionalInfoJson = cursor.getString(44);
                    String standardPackage = cursor.getString(45);
                    int isHotpotBaseProduct = cursor.getInt(46);
                    String hotpotType = cursor.getString(47);
                    // A boxed Long lets a NULL column come back as null instead of 0.
                    Long customerPassProductUid = cursor.isNull(48) ? null : cursor.getLong(48);
                    BigDecimal passProductUseTime = cursor.isNull(49)?null:NumberUtil.parseDecimal(cursor.getString(49));

                    PendingOrderItem pendingOrderItem = new PendingOrderItem();
                    pendingOrderItem.setId(id);
                    pendingOrderItem.setUid(uid);
                    pendingOrderItem.setUserId(userId);
                    pendingOrderItem.setPendingOrderUid(pendingOrderUid);
                    pendingOrderItem.setProductUid(productUid);
                    // The value was stored from a Boolean, which SQLite keeps as 1 or 0; only 1
                    // maps back to true.
                    pendingOrderItem.setNullCodeProduct(isNullCodeProduct == 1 ? true : false);
                    pendingOrderItem.setBuyPrice(buyPrice);
                    pendingOrderItem.setSystemPrice(systemPrice);
                    pendingOrderItem.setSellPrice(sellPrice);
                    pendingOrderItem.setPromotionalPrice(promotionalPrice);
                    pendingOrderItem.setCustomerPrice(customerPrice);
                    pendingOrderItem.setCustomerDiscount(customerDiscount);
                    pendingOrderItem.setManualDiscount(manualDiscount);
                    pendingOrderItem.setPromotionDiscount(promotionDiscount);
                    pendingOrderItem.setProductAttributeSubtotal(productAttributeSubtotal);
                    pendingOrderItem.setDiscountedProductAttributeSubtotal(discountedProductAttributeSubtotal);
                    pendingOrderItem.setQuantity(quantity);
                    pendingOrderItem.setSellPriceWithoutTax(sellPriceWithoutTax);
                    pendingOrderItem.setTaxFee(taxFee);

                    pendingOrderItem.setPromotionComboGroupBatchNo(promotionComboGroupBatchNo);
                    pendingOrderItem.setPromotionComboGroupUid(promotionComboGroupUid);
                    pendingOrderItem.setPromotionComboGroupQuantity(promotionComboGroupQuantity);
                    pendingOrderItem.setPromotionComboGroupName(promotionComboGroupName);
                    pendingOrderItem.setPromotionComboGroupSystemPrice(promotionComboGroupSystemPrice);
                    pendingOrderItem.setPromotionComboGroupSellPrice(promotionComboGroupSellPrice);
                    pendingOrderItem.setPromotionComboGroupRuleUid(promotionComboGroupRuleUid);

                    pendingOrderItem.setProductName(productName);
                    pendingOrderItem.setBarcode(barcode);
                    pendingOrderItem.setScanBarcode(scanBarcode);
                    pendingOrderItem.setTotalProfit(totalProfit);
                    pendingOrderItem.setSubTotal(subTotal);
                    pendingOrderItem.setGiveReason(giveReason);
                    pendingOrderItem.setOrderBatchUid(orderBatchUid);
                    // toContentValues writes Gson output even for a null object, so the stored
                    // text null parses back to null here; only a SQL NULL skips the parse.
                    if(orderBatchJson != null){
                        pendingOrderItem.setOrderBatch(JsonUtils.getGson().fromJson(orderBatchJson, OrderBatch.class));
                    }
                    if(productAttributesJson != null){
                        // TypeToken captures the generic List<SdkProductAttribute> type, so Gson
                        // builds typed elements instead of generic maps.
                        Type type = new TypeToken<List<SdkProductAttribute>>(){}.getType();
                        List<SdkProductAttribute> productAttributeList = JsonUtils.getGson().fromJson(productAttributesJson,type);
                        if(productAttributeList != null){
                            for (SdkProductAttribute productAttribute : productAttributeList){
                                // Each stored attribute is looked up again by uid to restore its
                                // current source value as originalAttributeValue. This is one
                                // query per attribute per item row. An attribute no longer found
                                // keeps originalAttributeValue as Gson left it.
                                List<SdkProductAttribute> sourceProductAttributeList = ProductAttributeDao.getInstance().queryAttributes("uid=?", new String[]{productAttribute.getUid() + ""});
                                if(sourceProductAttributeList.size() > 0){
                                    productAttribute.setOriginalAttributeValue(sourceProductAttributeList.get(0).getAttributeValue());
                                }
                                // selectedQty takes the integer part of quantity: 2.7 becomes 2
                                // and 0.5 becomes 0. A null quantity leaves selectedQty untouched.
                                BigDecimal qty = productAttribute.getQuantity();
                                if(qty != null){
                                    productAttribute.setSelectedQty(qty.intValue());
                                }
                            }
                        }
                        // The converter gets the list after enrichment. The list is null when the
                        // stored JSON was the text null.
                        pendingOrderItem.setProductAttributes(ProductAttributeConverter.convert(productAttributeList));
                    }
                    pendingOrderItem.setGuiders(guiders);
                    pendingOrderItem.setDiscountDetails(discountDetails);
                    // The stored code is mapped back through DishesStatus.getDishesStatus.
                    // toContentValues writes Normal's code for a null status, so rows written by
                    // this class never carry NULL here.
                    pendingOrderItem.setDishesStatus(DishesStatus.getDishesStatus(dishesStatus));
                    pendingOrderItem.setCreatedDateTime(createdDateTime);
                    pendingOrderItem.setUpdatedDateTime(updatedDateTime);
                    pendingOrderItem.setRemark(remark);

                    pendingOrderItem.setIsWaitWeigh(isWaitWeigh);
                    pendingOrderItem.setThirdCouponInfoUid(thirdCouponInfoUid);
                    if (additionalInfoJson != null) {
                        pendingOrderItem.setAdditionalInfo(JsonUtils.getGson().fromJson(additionalInfoJson, PendingOrderItemAdditionalInfo.class));
                    }
                    pendingOrderItem.setStandardPackage(standardPackage);
                    pendingOrderItem.setIsHotpotBaseProduct(isHotpotBaseProduct == 1 ? true : false);
                    pendingOrderItem.setHotpotType(hotpotType);

                    pendingOrderItem.setCustomerPassProductUid(customerPassProductUid);
                    pendingOrderItem.setPassProductUseTime(passProductUseTime);
                    pendingOrderItemList.add(pendingOrderItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return pendingOrderItemList;
    }

    /**
     * 转换为数据库字段值
     */
    private ContentValues toContentValues(PendingOrderItem pendingOrderItem){
        // Every column except id and kdsItemUid is set, so update overwrites the whole row apart
        // from those two; passProductUseTime is also left out when null.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", pendingOrderItem.getUserId());
        contentValues.put("uid", pendingOrderItem.getUid());
        contentValues.put("pendingOrderUid", pendingOrderItem.getPendingOrderUid());
        contentValues.put("productUid", pendingOrderItem.getProductUid());
        contentValues.put("isNullCodeProduct", pendingOrderItem.isNullCodeProduct());
        // buyPrice alone goes through formatBuyPrice. Other amounts use formatAmount and discounts
        // use formatDiscount.
        contentValues.put("buyPrice", NumberUtil.formatBuyPrice(pendingOrderItem.getBuyPrice()));
        contentValues.put("systemPrice", NumberUtil.formatAmount(pendingOrderItem.getSystemPrice()));
        contentValues.put("sellPrice", NumberUtil.formatAmount(pendingOrderItem.getSellPrice()));
        // Nullable prices and discounts are stored as NULL when null. On insert the column stays NULL.
        // On update the old stored value is cleared.
        if(pendingOrderItem.getPromotionalPrice() != null){
            contentValues.put("promotionalPrice", NumberUtil.formatAmount(pendingOrderItem.getPromotionalPrice()));
        }else{
            contentValues.putNull("promotionalPrice");
        }
        if(pendingOrderItem.getCustomerPrice() != null){
            contentValues.put("customerPrice", NumberUtil.formatAmount(pendingOrderItem.getCustomerPrice()));
        }else{
            contentValues.putNull("customerPrice");
        }
        if(pendingOrderItem.getCustomerDiscount() != null){
            contentValues.put("customerDiscount", NumberUtil.formatDiscount(pendingOrderItem.getCustomerDiscount()));
        }else{
            contentValues.putNull("customerDiscount");
        }
        if(pendingOrderItem.getManualDiscount() != null){
            contentValues.put("manualDiscount", NumberUtil.formatDiscount(pendingOrderItem.getManualDiscount()));
        }else{
            contentValues.putNull("manualDiscount");
        }
        if(pendingOrderItem.getPromotionDiscount() != null){
            contentValues.put("promotionDiscount", NumberUtil.formatDiscount(pendingOrderItem.getPromotionDiscount()));
        }else{
            contentValues.putNull("promotionDiscount");
        }
        contentValues.put("productAttributeSubtotal", NumberUtil.formatAmount(pendingOrderItem.getProductAttributeSubtotal()));
        contentValues.put("discountedProductAttributeSubtotal", NumberUtil.formatAmount(pendingOrderItem.getDiscountedProductAttributeSubtotal()));
        contentValues.put("quantity", NumberUtil.formatAmount(pendingOrderItem.getQuantity()));
        contentValues.put("sellPriceWithoutTax", NumberUtil.formatAmount(pendingOrderItem.getSellPriceWithoutTax()));
        contentValues.put("taxFee", NumberUtil.formatAmount(pendingOrderItem.getTaxFee()));

        contentValues.put("promotionComboGroupBatchNo", pendingOrderItem.getPromotionComboGroupBatchNo());
        contentValues.put("promotionComboGroupUid", pendingOrderItem.getPromotionComboGroupUid());
        contentValues.put("promotionComboGroupQuantity", NumberUtil.formatAmount(pendingOrderItem.getPromotionComboGroupQuantity()));
        contentValues.put("promotionComboGroupName", pendingOrderItem.getPromotionComboGroupName());
        contentValues.put("promotionComboGroupSystemPrice", NumberUtil.formatAmount(pendingOrderItem.getPromotionComboGroupSystemPrice()));
        contentValues.put("promotionComboGroupSellPrice", NumberUtil.formatAmount(pendingOrderItem.getPromotionComboGroupSellPrice()));
        // The capitalised name matches the createTable declaration; SQLite column names are
        // case-insensitive anyway.
        contentValues.put("PromotionComboGroupRuleUid", pendingOrderItem.getPromotionComboGroupRuleUid());

        contentValues.put("productName", pendingOrderItem.getProductName());
        contentValues.put("barcode", pendingOrderItem.getBarcode());
        contentValues.put("scanBarcode", pendingOrderItem.getScanBarcode());
        contentValues.put("totalProfit", NumberUtil.formatAmount(pendingOrderItem.getTotalProfit()));
        contentValues.put("subTotal", NumberUtil.formatAmount(pendingOrderItem.getSubTotal()));
        contentValues.put("giveReason", pendingOrderItem.getGiveReason());
        contentValues.put("orderBatchUid", pendingOrderItem.getOrderBatchUid());
        // Gson turns a null object into the text null, so orderBatch, productAttributes and
        // additionalInfo never end up as SQL NULL when written here.
        contentValues.put("orderBatch", JsonUtils.getGson().toJson(pendingOrderItem.getOrderBatch()));
        contentValues.put("productAttributes", JsonUtils.getGson().toJson(pendingOrderItem.getProductAttributes()));
        contentValues.put("guiders", pendingOrderItem.getGuiders());
        contentValues.put("discountDetails", pendingOrderItem.getDiscountDetails());
        // A null status is stored as Normal's code.
        if(pendingOrderItem.getDishesStatus() != null){
            contentValues.put("dishesStatus", pendingOrderItem.getDishesStatus().getStatus());
        }else{
            contentValues.put("dishesStatus", DishesStatus.Normal.getStatus());
        }
        contentValues.put("createdDateTime", pendingOrderItem.getCreatedDateTime());
        contentValues.put("updatedDateTime", pendingOrderItem.getUpdatedDateTime());
        contentValues.put("remark", pendingOrderItem.getRemark());
        contentValues.put("isWaitWeigh", pendingOrderItem.getIsWaitWeigh());
        contentValues.put("thirdCouponInfoUid", pendingOrderItem.getThirdCouponInfoUid());
        contentValues.put("additionalInfo", JsonUtils.getGson().toJson(pendingOrderItem.getAdditionalInfo()));
        contentValues.put("standardPackage", pendingOrderItem.getStandardPackage());
        contentValues.put("isHotpotBaseProduct", pendingOrderItem.getIsHotpotBaseProduct() ? 1 : 0);
        contentValues.put("hotpotType", pendingOrderItem.getHotpotType());
        // A null Long is stored as SQL NULL, which queryItems reads back as null.
        contentValues.put("customerPassProductUid", pendingOrderItem.getCustomerPassProductUid());
        // Unlike the nullable prices above, there is no putNull here. On update a null keeps the
        // previously stored value; on insert the column stays NULL.
        if (pendingOrderItem.getPassProductUseTime() != null) {
            contentValues.put("passProductUseTime", NumberUtil.formatAmount(pendingOrderItem.getPassProductUseTime()));
        }
        return contentValues;
    }

    /**
     * 保存挂单商品
     */
    public int update(PendingOrderItem pendingOrderItem){
        // Matches on uid only, not on (uid, userId). Returns the number of rows changed, 0 when
        // the uid is absent, which saveItem uses to fall back to insert.
        return db.update("pendingOrderItem", toContentValues(pendingOrderItem), "uid=?",
                new String[]{ pendingOrderItem.getUid() + "" });
    }

    /**
     * 保存挂单商品
     */
    public long insert(PendingOrderItem pendingOrderItem){
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate (uid,
        // userId).
        return db.insert("pendingOrderItem", null, toContentValues(pendingOrderItem));
    }
}
