/*
 * Stores one product's extra settings as a flat bean keyed by userId and productUid, covering
 * commission, reward points, timing minutes, batch and serial number switches, weight, stock
 * position and selling limits. It has no logic: each setter overwrites one field and each getter
 * returns it. Primitive fields read 0 when never set, while the Integer, BigDecimal and String
 * fields read null, so callers tell an absent value from zero by the field's type.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/** A product's common attributes (batch, SN, timing, weight, PLU...), one row per product. */
public class SyncProductCommonAttribute implements java.io.Serializable {
    /**
     * userId and productUid are primitives, so a row never filled reads 0 for both rather than
     * failing.
     */
    private int userId;
    private long productUid;
    /**
     * commissionType and commissionValue are held apart; nothing here checks that one is set when
     * the other is.
     */
    private Integer commissionType;
    private BigDecimal commissionValue;
    private BigDecimal rewardPoint;
    /**
     * Switch-like fields such as canAppointed are Integer, so their getters can return null and
     * unboxing that into an int throws NullPointerException.
     */
    private Integer canAppointed;
    /**
     * isTiming is a primitive int, unlike most other flags here, so it reads 0 when never set
     * instead of null.
     */
    private int isTiming;
    /**
     * The minute counts minutesForSalePrice, atLeastMinutes and, further down, minutesForFree are
     * ints defaulting to 0; no range is enforced.
     */
    private int minutesForSalePrice;
    private int atLeastMinutes;
    private Integer enableBatch;
    private Integer stockDeductionType;
    private BigDecimal rewardPointType;
    private long brandUid;
    /**
     * pluCode is a String, so leading zeros and letters are kept as given; no format is checked.
     */
    private String pluCode;
    private Integer enableSN;
    private Integer isBarcodeScale;
    private String stockPosition;
    private BigDecimal atLeastAmount;
    private int minutesForFree;
    /**
     * discardPriceType is the only short field; its setter takes a short, so an int argument needs
     * a cast.
     */
    private short discardPriceType;
    /**
     * weight and weightUnit are separate fields; the class does not convert between units.
     */
    private BigDecimal weight;
    private Integer weightUnit;
    private Integer isNewly;
    private Integer enableTraceabilityCode;
    private Integer isPacking;
    private Integer ifNeedMake;
    private Integer isWeighRefund;
    private Integer specProductOrder;
    private BigDecimal referGrossRate;
    private BigDecimal stepSellQuantity;
    private BigDecimal maxSellQuantity;
    private String rShopDisplayName;
    /**
     * stockPositionObj is a String held beside stockPosition; the two are not kept in agreement
     * here.
     */
    private String stockPositionObj;
    private Integer allowStockFlowOutReturn;
    private BigDecimal limitMinSellPrice;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public Integer getCommissionType() { return commissionType; }
    public void setCommissionType(Integer commissionType) { this.commissionType = commissionType; }
    public BigDecimal getCommissionValue() { return commissionValue; }
    public void setCommissionValue(BigDecimal commissionValue) { this.commissionValue = commissionValue; }
    public BigDecimal getRewardPoint() { return rewardPoint; }
    public void setRewardPoint(BigDecimal rewardPoint) { this.rewardPoint = rewardPoint; }
    public Integer getCanAppointed() { return canAppointed; }
    public void setCanAppointed(Integer canAppointed) { this.canAppointed = canAppointed; }
    public int getIsTiming() { return isTiming; }
    public void setIsTiming(int isTiming) { this.isTiming = isTiming; }
    /**
     * The getter returns Integer while the field and setter are int, so the value is boxed and
     * never null.
     */
    public Integer getMinutesForSalePrice() { return minutesForSalePrice; }
    public void setMinutesForSalePrice(int minutesForSalePrice) { this.minutesForSalePrice = minutesForSalePrice; }
    public int getAtLeastMinutes() { return atLeastMinutes; }
    public void setAtLeastMinutes(int atLeastMinutes) { this.atLeastMinutes = atLeastMinutes; }
    public Integer getEnableBatch() { return enableBatch; }
    public void setEnableBatch(Integer enableBatch) { this.enableBatch = enableBatch; }
    public Integer getStockDeductionType() { return stockDeductionType; }
    public void setStockDeductionType(Integer stockDeductionType) { this.stockDeductionType = stockDeductionType; }
    public BigDecimal getRewardPointType() { return rewardPointType; }
    public void setRewardPointType(BigDecimal rewardPointType) { this.rewardPointType = rewardPointType; }
    public long getBrandUid() { return brandUid; }
    public void setBrandUid(long brandUid) { this.brandUid = brandUid; }
    public String getPluCode() { return pluCode; }
    public void setPluCode(String pluCode) { this.pluCode = pluCode; }
    public Integer getEnableSN() { return enableSN; }
    public void setEnableSN(Integer enableSN) { this.enableSN = enableSN; }
    public Integer getIsBarcodeScale() { return isBarcodeScale; }
    public void setIsBarcodeScale(Integer isBarcodeScale) { this.isBarcodeScale = isBarcodeScale; }
    public String getStockPosition() { return stockPosition; }
    public void setStockPosition(String stockPosition) { this.stockPosition = stockPosition; }
    public BigDecimal getAtLeastAmount() { return atLeastAmount; }
    public void setAtLeastAmount(BigDecimal atLeastAmount) { this.atLeastAmount = atLeastAmount; }
    public int getMinutesForFree() { return minutesForFree; }
    public void setMinutesForFree(int minutesForFree) { this.minutesForFree = minutesForFree; }
    public short getDiscardPriceType() { return discardPriceType; }
    public void setDiscardPriceType(short discardPriceType) { this.discardPriceType = discardPriceType; }
    public BigDecimal getWeight() { return weight; }
    public void setWeight(BigDecimal weight) { this.weight = weight; }
    public Integer getWeightUnit() { return weightUnit; }
    public void setWeightUnit(Integer weightUnit) { this.weightUnit = weightUnit; }
    public Integer getIsNewly() { return isNewly; }
    public void setIsNewly(Integer isNewly) { this.isNewly = isNewly; }
    public Integer getEnableTraceabilityCode() { return enableTraceabilityCode; }
    public void setEnableTraceabilityCode(Integer enableTraceabilityCode) { this.enableTraceabilityCode = enableTraceabilityCode; }
    public Integer getIsPacking() { return isPacking; }
    public void setIsPacking(Integer isPacking) { this.isPacking = isPacking; }
    public Integer getIfNeedMake() { return ifNeedMake; }
    public void setIfNeedMake(Integer ifNeedMake) { this.ifNeedMake = ifNeedMake; }
    public Integer getIsWeighRefund() { return isWeighRefund; }
    public void setIsWeighRefund(Integer isWeighRefund) { this.isWeighRefund = isWeighRefund; }
    public Integer getSpecProductOrder() { return specProductOrder; }
    public void setSpecProductOrder(Integer specProductOrder) { this.specProductOrder = specProductOrder; }
    public BigDecimal getReferGrossRate() { return referGrossRate; }
    public void setReferGrossRate(BigDecimal referGrossRate) { this.referGrossRate = referGrossRate; }
    public BigDecimal getStepSellQuantity() { return stepSellQuantity; }
    public void setStepSellQuantity(BigDecimal stepSellQuantity) { this.stepSellQuantity = stepSellQuantity; }
    public BigDecimal getMaxSellQuantity() { return maxSellQuantity; }
    public void setMaxSellQuantity(BigDecimal maxSellQuantity) { this.maxSellQuantity = maxSellQuantity; }
    /**
     * java.beans naming turns getRShopDisplayName into the property RShopDisplayName, not the
     * field name rShopDisplayName, so tools matching properties to fields by name can miss this
     * pair.
     */
    public String getRShopDisplayName() { return rShopDisplayName; }
    public void setRShopDisplayName(String rShopDisplayName) { this.rShopDisplayName = rShopDisplayName; }
    public String getStockPositionObj() { return stockPositionObj; }
    public void setStockPositionObj(String stockPositionObj) { this.stockPositionObj = stockPositionObj; }
    public Integer getAllowStockFlowOutReturn() { return allowStockFlowOutReturn; }
    public void setAllowStockFlowOutReturn(Integer allowStockFlowOutReturn) { this.allowStockFlowOutReturn = allowStockFlowOutReturn; }
    /**
     * limitMinSellPrice stays null until set and nothing here compares it with a price; the getter
     * returns the stored immutable BigDecimal itself.
     */
    public BigDecimal getLimitMinSellPrice() { return limitMinSellPrice; }
    public void setLimitMinSellPrice(BigDecimal limitMinSellPrice) { this.limitMinSellPrice = limitMinSellPrice; }
}
