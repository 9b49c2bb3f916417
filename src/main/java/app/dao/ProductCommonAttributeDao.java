/*
 * Keeps one row of shared product attributes per product in a local SQLite table and turns rows
 * back into SyncProductCommonAttribute objects. Callers get the single shared instance from
 * getInstance; createTable assigns the database handle from DatabaseProvider and builds the table
 * and its PLU code index. The other methods then work through that handle. saveAttribute picks
 * update or insert by first checking for a row with the same productUid. queryAttributes reads
 * most columns by position, so it depends on the column order in createTable. For timed products
 * it may derive a minimum amount from the product's sell price, looked up through ProductDao.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import log.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductCommonAttributeDao extends BaseDao {

    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares the
     * same handle and the same monitor used by the synchronized write methods.
     */
    private static ProductCommonAttributeDao instance = null;

    /**
     * tableName feeds every query and write in this class, but createTable spells the same name
     * out literally, so a rename has to change both places.
     */
    private ProductCommonAttributeDao(){
        this.tableName = "productcommonattribute";
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance and end
     * up locking on different objects.
     */
    public static synchronized ProductCommonAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductCommonAttributeDao();
        }
        return instance;
    }


    @Override
    public boolean createTable() {
        // The database handle is fetched here, so later reads and writes in this class go through
        // the handle set by this call.
        this.database = DatabaseProvider.getDatabase();
        StringBuilder sb = new StringBuilder();
        // The column order below is a contract: queryAttributes reads by index, with id at 0,
        // userId at 1, productUid at 2, and so on up to stockPositionObj at 33. Inserting a column
        // anywhere before stockPositionObj shifts those indexes. SQLite ignores the size arguments
        // such as INT(10), and DECIMAL columns get numeric affinity.
        sb.append("CREATE TABLE IF NOT EXISTS productcommonattribute (id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("userId INT(10) NOT NULL,");
        sb.append("productUid BIGINT(19) NOT NULL,");
        sb.append("commissionType INT(2) NULL DEFAULT NULL,");
        sb.append("commissionValue DECIMAL(10,2) NULL DEFAULT NULL,");
        sb.append("rewardPoint DECIMAL(10,2) NULL DEFAULT NULL,");
        sb.append("canAppointed INT(2) NULL DEFAULT NULL,");
        sb.append("isTiming INT(2) NULL DEFAULT NULL,");
        sb.append("minutesForSalePrice INT(10) NULL DEFAULT NULL,");
        sb.append("atLeastMinutes INT(10) NULL DEFAULT NULL,");
        sb.append("enableBatch INT(2) NULL DEFAULT NULL,");
        sb.append("stockDeductionType INT(2) NULL DEFAULT NULL,");
        sb.append("rewardPointType DECIMAL(10,2) NULL DEFAULT NULL,");
        sb.append("brandUid BIGINT(19) NULL DEFAULT NULL,");
        sb.append("pluCode VARCHAR(16) DEFAULT NULL,");
        sb.append("enableSN SMALLINT(2) DEFAULT NULL,");
        sb.append("isBarcodeScale SMALLINT(2) DEFAULT NULL,");
        sb.append("stockPosition VARCHAR(64) DEFAULT NULL,");
        sb.append("atLeastAmount DECIMAL(10,2) DEFAULT NULL,");
        sb.append("minutesForFree INT(10) DEFAULT NULL,");
        // discardPriceType is the only column given a non-null default, which matches the 0 that
        // queryAttributes falls back to.
        sb.append("discardPriceType INT(4) DEFAULT 0,");
        sb.append("weight DECIMAL(10,5) DEFAULT NULL,");
        sb.append("weightUnit SMALLINT(2) DEFAULT NULL,");
        sb.append("isNewly SMALLINT(4) NULL DEFAULT NULL,");
        sb.append("enableTraceabilityCode SMALLINT(2) DEFAULT NULL,");
        sb.append("isPacking SMALLINT(4) DEFAULT NULL,");
        sb.append("ifNeedMake SMALLINT(4) DEFAULT NULL,");
        sb.append("isWeighRefund SMALLINT(4) DEFAULT NULL,");
        sb.append("specProductOrder INT(10) NULL DEFAULT NULL,");
        sb.append("referGrossRate DECIMAL(5,2) NULL DEFAULT NULL,");
        sb.append("stepSellQuantity DECIMAL(11,3) NULL DEFAULT NULL,");
        sb.append("maxSellQuantity DECIMAL(11,3) NULL DEFAULT NULL,");
        sb.append("rShopDisplayName VARCHAR(255) NULL DEFAULT NULL,");
        sb.append("stockPositionObj VARCHAR(64) DEFAULT NULL,");
        sb.append("allowStockFlowOutReturn SMALLINT(4) DEFAULT NULL,");
        sb.append("limitMinSellPrice DECIMAL(10,2) NULL DEFAULT NULL,");
        // The unique constraint allows at most one row per product, so a second insertAttribute
        // for the same productUid fails instead of adding a duplicate; Android's insert reports
        // that by returning -1 rather than throwing.
        sb.append("UNIQUE(productUid));");
        this.database.execSQL(sb.toString());
        // Index on pluCode for lookups by PLU code; IF NOT EXISTS, like the table statement above,
        // makes repeated createTable calls harmless.
        String sql = "CREATE INDEX IF NOT EXISTS `" + "productcommonattribute" + "PluCodeIds` ON `productcommonattribute` (`pluCode`);";
        this.database.execSQL(sql);

        return true;
    }

    /**
     * The unique constraint on productUid means this removes at most one row, and a productUid
     * with no row is not an error.
     */
    public synchronized void deleteByProductUid(long productUid) {
        this.database.delete(this.tableName, "productUid=?", new String[]{productUid + ""});
    }

    /**
     * Overwrites the existing row for this productUid and does nothing if there is none, because
     * update never inserts. rewardPoint and weight are written only when non-null, so a null there
     * keeps the stored value. Every other column is replaced with whatever the object holds.
     */
    public synchronized void updateAttribute(SyncProductCommonAttribute syncProductCommonAttribute) {
        ContentValues values = new ContentValues();
        values.put("userId", syncProductCommonAttribute.getUserId());
        values.put("productUid", syncProductCommonAttribute.getProductUid());
        values.put("commissionType", syncProductCommonAttribute.getCommissionType());
        values.put("commissionValue", NumberUtil.toDbValue(syncProductCommonAttribute.getCommissionValue()));
        if (syncProductCommonAttribute.getRewardPoint() != null) {
            values.put("rewardPoint", NumberUtil.toDbValue(syncProductCommonAttribute.getRewardPoint()));
        }
        values.put("canAppointed", syncProductCommonAttribute.getCanAppointed());
        values.put("isTiming", syncProductCommonAttribute.getIsTiming());
        values.put("minutesForSalePrice", syncProductCommonAttribute.getMinutesForSalePrice());
        values.put("atLeastMinutes", syncProductCommonAttribute.getAtLeastMinutes());
        values.put("enableBatch", syncProductCommonAttribute.getEnableBatch());
        values.put("stockDeductionType", syncProductCommonAttribute.getStockDeductionType());
        values.put("rewardPointType", NumberUtil.toDbValue(syncProductCommonAttribute.getRewardPointType()));
        values.put("brandUid", syncProductCommonAttribute.getBrandUid());
        values.put("pluCode", syncProductCommonAttribute.getPluCode());
        values.put("enableSN", syncProductCommonAttribute.getEnableSN());
        values.put("isBarcodeScale", syncProductCommonAttribute.getIsBarcodeScale());
        values.put("stockPosition", syncProductCommonAttribute.getStockPosition());
        values.put("atLeastAmount", NumberUtil.toDbValue(syncProductCommonAttribute.getAtLeastAmount()));
        values.put("minutesForFree", syncProductCommonAttribute.getMinutesForFree());
        values.put("discardPriceType", syncProductCommonAttribute.getDiscardPriceType());
        if (syncProductCommonAttribute.getWeight() != null) {
            values.put("weight", NumberUtil.toDbValue(syncProductCommonAttribute.getWeight()));
        }
        values.put("weightUnit", syncProductCommonAttribute.getWeightUnit());
        values.put("isNewly", syncProductCommonAttribute.getIsNewly());
        values.put("enableTraceabilityCode", syncProductCommonAttribute.getEnableTraceabilityCode());
        values.put("isPacking", syncProductCommonAttribute.getIsPacking());
        values.put("ifNeedMake", syncProductCommonAttribute.getIfNeedMake());
        values.put("isWeighRefund", syncProductCommonAttribute.getIsWeighRefund());
        values.put("specProductOrder", syncProductCommonAttribute.getSpecProductOrder());
        values.put("referGrossRate", NumberUtil.toDbValue(syncProductCommonAttribute.getReferGrossRate()));
        values.put("stepSellQuantity", NumberUtil.toDbValue(syncProductCommonAttribute.getStepSellQuantity()));
        values.put("maxSellQuantity", NumberUtil.toDbValue(syncProductCommonAttribute.getMaxSellQuantity()));
        values.put("rShopDisplayName", syncProductCommonAttribute.getRShopDisplayName());
        values.put("allowStockFlowOutReturn", syncProductCommonAttribute.getAllowStockFlowOutReturn());
        values.put("limitMinSellPrice", NumberUtil.toDbValue(syncProductCommonAttribute.getLimitMinSellPrice()));
        // The row is matched by productUid, not by the autoincrement id, so the id of an existing
        // row never changes on update.
        this.database.update(this.tableName, values, "productUid=?", new String[]{syncProductCommonAttribute.getProductUid() + ""});
    }

    /**
     * Same column mapping as updateAttribute, except rewardPoint is always put. Weight is still
     * skipped when null, which leaves the column at its NULL default. Because productUid is
     * unique, this only succeeds for a product that has no row yet.
     */
    public synchronized void insertAttribute(SyncProductCommonAttribute syncProductCommonAttribute) {
        ContentValues values = new ContentValues();
        values.put("userId", syncProductCommonAttribute.getUserId());
        values.put("productUid", syncProductCommonAttribute.getProductUid());
        values.put("commissionType", syncProductCommonAttribute.getCommissionType());
        values.put("commissionValue", NumberUtil.toDbValue(syncProductCommonAttribute.getCommissionValue()));
        values.put("rewardPoint", NumberUtil.toDbValue(syncProductCommonAttribute.getRewardPoint()));
        values.put("canAppointed", syncProductCommonAttribute.getCanAppointed());
        values.put("isTiming", syncProductCommonAttribute.getIsTiming());
        values.put("minutesForSalePrice", syncProductCommonAttribute.getMinutesForSalePrice());
        values.put("atLeastMinutes", syncProductCommonAttribute.getAtLeastMinutes());
        values.put("enableBatch", syncProductCommonAttribute.getEnableBatch());
        values.put("stockDeductionType", syncProductCommonAttribute.getStockDeductionType());
        values.put("rewardPointType", NumberUtil.toDbValue(syncProductCommonAttribute.getRewardPointType()));
        values.put("brandUid", syncProductCommonAttribute.getBrandUid());
        values.put("pluCode", syncProductCommonAttribute.getPluCode());
        values.put("enableSN", syncProductCommonAttribute.getEnableSN());
        values.put("isBarcodeScale", syncProductCommonAttribute.getIsBarcodeScale());
        values.put("stockPosition", syncProductCommonAttribute.getStockPosition());
        values.put("atLeastAmount", NumberUtil.toDbValue(syncProductCommonAttribute.getAtLeastAmount()));
        values.put("minutesForFree", syncProductCommonAttribute.getMinutesForFree());
        values.put("discardPriceType", syncProductCommonAttribute.getDiscardPriceType());
        if (syncProductCommonAttribute.getWeight() != null) {
            values.put("weight", NumberUtil.toDbValue(syncProductCommonAttribute.getWeight()));
        }
        values.put("weightUnit", syncProductCommonAttribute.getWeightUnit());
        values.put("isNewly", syncProductCommonAttribute.getIsNewly());
        values.put("enableTraceabilityCode", syncProductCommonAttribute.getEnableTraceabilityCode());
        values.put("isPacking", syncProductCommonAttribute.getIsPacking());
        values.put("ifNeedMake", syncProductCommonAttribute.getIfNeedMake());
        values.put("isWeighRefund", syncProductCommonAttribute.getIsWeighRefund());
        values.put("specProductOrder", syncProductCommonAttribute.getSpecProductOrder());
        values.put("referGrossRate", NumberUtil.toDbValue(syncProductCommonAttribute.getReferGrossRate()));
        values.put("stepSellQuantity", NumberUtil.toDbValue(syncProductCommonAttribute.getStepSellQuantity()));
        values.put("maxSellQuantity", NumberUtil.toDbValue(syncProductCommonAttribute.getMaxSellQuantity()));
        values.put("rShopDisplayName", syncProductCommonAttribute.getRShopDisplayName());
        values.put("allowStockFlowOutReturn", syncProductCommonAttribute.getAllowStockFlowOutReturn());
        values.put("limitMinSellPrice", NumberUtil.toDbValue(syncProductCommonAttribute.getLimitMinSellPrice()));
        this.database.insert(this.tableName, null, values);
    }

    /**
     * Upsert by productUid: the existence check and the following write are separate calls, and
     * only updateAttribute and insertAttribute hold the instance lock.
     */
    public void saveAttribute(SyncProductCommonAttribute attribute) {
        if (exists("productUid=?", new String[]{attribute.getProductUid() + ""}))
            updateAttribute(attribute);
        else
            insertAttribute(attribute);
    }

    /**
     * Returns true only when a row exists and its stored enableBatch is exactly 1. A missing row,
     * a NULL column, 0 or any other number all give false. The limit of "1" stops after the first
     * match.
     */
    public boolean isEnableBatch(long productUid) {
        Integer enableBatch = null;
        Cursor c = this.database.query(this.tableName, new String[]{"enableBatch"}, "productUid=?", new String[]{productUid + ""}, null, null, null, "1");
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                enableBatch = c.getInt(0);
            }
            c.close();
        }
        return enableBatch != null && enableBatch == 1;
    }

    /**
     * Same rule as isEnableBatch, applied to enableTraceabilityCode: only a stored 1 counts as
     * enabled.
     */
    public boolean isEnableTraceabilityCode(long productUid) {
        Integer enableTraceabilityCode = null;
        Cursor c = this.database.query(this.tableName, new String[]{"enableTraceabilityCode"}, "productUid=?", new String[]{productUid + ""}, null, null, null, "1");
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                enableTraceabilityCode = c.getInt(0);
            }
            c.close();
        }
        return enableTraceabilityCode != null && enableTraceabilityCode == 1;
    }

    /**
     * searchKeywords is a WHERE clause whose ? placeholders are bound in order from values. A null
     * clause selects every row, and the null column list returns all columns in table order, which
     * the index reads below rely on.
     */
    public ArrayList<SyncProductCommonAttribute> queryAttributes(String searchKeywords, String[] values) {
        ArrayList<SyncProductCommonAttribute> syncProductCommonAttributes = new ArrayList<>();

        Logger.log("GGG database = " + database + ", tbname = " + tableName + ", searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = this.database.query(this.tableName, null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SyncProductCommonAttribute attribute;
                while (!cursor.isAfterLast()) {
                    // Indexes here follow the CREATE TABLE order: 1 userId, 2 productUid, 5
                    // rewardPoint, 7 isTiming, 8 minutesForSalePrice, 9 atLeastMinutes, and so on.
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    BigDecimal rewardPoint = null;
                    if (!cursor.isNull(5)) {
                        rewardPoint = NumberUtil.parseDecimal(cursor.getString(5));
                    }
                    // getInt returns 0 for a NULL column, so a NULL isTiming counts as not timed.
                    // A NULL minutesForSalePrice reads as 0, which later blocks the derived
                    // amount.
                    int isTiming = cursor.getInt(7);
                    int minutesForSalePrice = cursor.getInt(8);
                    int atLeastMinutes = cursor.getInt(9);
                    Integer enableBatch = null;
                    if (!cursor.isNull(10)) {
                        enableBatch = cursor.getInt(10);
                    }
                    BigDecimal rewardPointType = null;
                    if (!cursor.isNull(12)) {
                        rewardPointType = NumberUtil.parseDecimal(cursor.getString(12));
                    }
                    long brandUid = cursor.getLong(13);
                    String pluCode = cursor.getString(14);
                    Integer enableSN = null;
                    if (!cursor.isNull(15)) {
                        enableSN = cursor.getInt(15);
                    }
                    Integer isBarcodeScale = null;
                    if (!cursor.isNull(16)) {
                        isBarcodeScale = cursor.getInt(16);
                    }
                    String stockPosition = null;
                    if (!cursor.isNull(17)) {
                        stockPosition = cursor.getString(17);
                    }
                    BigDecimal atLeastAmount = null;
                    if (!cursor.isNull(18)) {
                        atLeastAmount = NumberUtil.parseDecimal(cursor.getString(18));
                        // A stored zero is handled as if no minimum were stored, so for timed
                        // products it falls through to the derivation below.
                        if (atLeastAmount.compareTo(BigDecimal.ZERO) == 0) {
                            atLeastAmount = null;
                        }
                    }
                    // For timed products without a stored minimum amount, derive it from the sell price per time unit
                    if (atLeastAmount == null && isTiming == 1) {
                        // One extra product lookup per timed row lacking a stored minimum; if the
                        // product is not found as enabled, atLeastAmount stays null.
                        SdkProduct syncProduct = ProductDao.getInstance().findEnabledByUid(productUid);
                        // The minutesForSalePrice check avoids dividing by zero, which would throw
                        // ArithmeticException in BigDecimal.divide.
                        if ((syncProduct != null) && (minutesForSalePrice != 0)) {
                            // Price per minute is rounded to 9 decimal places with half-even
                            // rounding, then multiplied by atLeastMinutes. Example: sell price 10,
                            // minutesForSalePrice 3, atLeastMinutes 30 gives 10/3 = 3.333333333,
                            // times 30 = 99.999999990. A sell price of 30 per 60 minutes gives
                            // 0.500000000 × 30 = 15.000000000.
                            atLeastAmount = new BigDecimal(atLeastMinutes).multiply(syncProduct.getSellPrice().divide(new BigDecimal(minutesForSalePrice), 9, BigDecimal.ROUND_HALF_EVEN));
                        }
                    }
                    // NULL free minutes become 0, and a NULL discardPriceType below becomes 0,
                    // matching that column's default.
                    int minutesForFree = 0;
                    if (!cursor.isNull(19)) {
                        minutesForFree = cursor.getInt(19);
                    }
                    short discardPriceType = 0;
                    if (!cursor.isNull(20)) {
                        discardPriceType = cursor.getShort(20);
                    }
                    BigDecimal weight = null;
                    if (!cursor.isNull(21)) {
                        weight = NumberUtil.parseDecimal(cursor.getString(21));
                    }
                    Integer weightUnit = null;
                    if (!cursor.isNull(22)) {
                        weightUnit = cursor.getInt(22);
                    }
                    // These two are looked up by column name through CursorUtil instead of by
                    // index, so they keep working if columns are added before them.
                    Integer allowStockFlowOutReturn = CursorUtil.getIntegerOrNull(cursor, "allowStockFlowOutReturn");
                    BigDecimal minSellPrice = CursorUtil.getBigDecimalOrNull(cursor, "limitMinSellPrice");
                    attribute = new SyncProductCommonAttribute();
                    attribute.setUserId(userId);
                    attribute.setProductUid(productUid);
                    attribute.setRewardPoint(rewardPoint);
                    attribute.setIsTiming(isTiming);
                    attribute.setMinutesForSalePrice(minutesForSalePrice);
                    attribute.setAtLeastMinutes(atLeastMinutes);
                    attribute.setEnableBatch(enableBatch);
                    attribute.setRewardPointType(rewardPointType);
                    attribute.setBrandUid(brandUid);
                    attribute.setPluCode(pluCode);
                    attribute.setEnableSN(enableSN);
                    attribute.setStockPosition(stockPosition);
                    attribute.setAtLeastAmount(atLeastAmount);
                    attribute.setMinutesForFree(minutesForFree);
                    attribute.setDiscardPriceType(discardPriceType);
                    attribute.setWeight(weight);
                    attribute.setIsBarcodeScale(isBarcodeScale);
                    attribute.setWeightUnit(weightUnit);
                    // isNewly and enableTraceabilityCode are read without a null check, so a NULL
                    // column arrives as 0 rather than null.
                    attribute.setIsNewly(cursor.getInt(23));
                    attribute.setEnableTraceabilityCode(cursor.getInt(24));
                    // Nullable columns from here on are set only when the column holds a value;
                    // otherwise the object keeps whatever default SyncProductCommonAttribute gives
                    // the field.
                    if (!cursor.isNull(25)) {
                        attribute.setIsPacking(cursor.getInt(25));
                    }
                    if (!cursor.isNull(26)) {
                        attribute.setIfNeedMake(cursor.getInt(26));
                    }
                    if (!cursor.isNull(27)) {
                        attribute.setIsWeighRefund(cursor.getInt(27));
                    }
                    if (!cursor.isNull(28)) {
                        attribute.setSpecProductOrder(cursor.getInt(28));
                    }
                    if (!cursor.isNull(29)) {
                        attribute.setReferGrossRate(NumberUtil.parseDecimal(cursor.getString(29)));
                    }
                    if (!cursor.isNull(30)) {
                        attribute.setStepSellQuantity(NumberUtil.parseDecimal(cursor.getString(30)));
                    }
                    if (!cursor.isNull(31)) {
                        attribute.setMaxSellQuantity(NumberUtil.parseDecimal(cursor.getString(31)));
                    }
                    if (!cursor.isNull(32)) {
                        attribute.setRShopDisplayName(cursor.getString(32));
                    }
                    if (!cursor.isNull(33)) {
                        attribute.setStockPositionObj(cursor.getString(33));
                    }
                    attribute.setAllowStockFlowOutReturn(allowStockFlowOutReturn);
                    attribute.setLimitMinSellPrice(minSellPrice);

                    syncProductCommonAttributes.add(attribute);

                    // Advancing before the next isAfterLast check is what ends the loop after the
                    // last row.
                    cursor.moveToNext();
                }

            }

            cursor.close();
        }

        // Never null: an empty list comes back when nothing matches or the query yields no cursor.
        return syncProductCommonAttributes;
    }
}
