/*
 * Holds one catalogue product as a mutable serializable bean: prices, stock levels and limits,
 * category and supplier, images, attribute slots, flags for weighing, counting, cases, discounts
 * and time selling, plus its units and tag packages. Besides plain accessors it derives a few
 * values: the barcode before a dash, whether it is sold by time, and buy prices converted between
 * units using the unit list set through setProductUnits. Identity is the uid alone, so equals,
 * hashCode and any hash collection keyed by products ignore every other field.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;

import cn.leapad.valririo.sync.entity.SyncProductAttributePackage;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import java.math.BigDecimal;
import java.util.List;

/** A product of the store's catalogue, as the product table holds it. */
public class SdkProduct implements Serializable {
    /**
     * Not part of equals or hashCode, and neither constructor sets it, so it stays 0 until setId.
     */
    private long id;
    /**
     * The identity key: equals and hashCode use only this value.
     */
    private long uid;
    private SdkCategory sdkCategory;
    private SdkSupplier sdkSupplier;
    private List<SdkProductImage> sdkProductImages;
    private String name;
    private String barcode;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    /**
     * BigDecimal with no check on sign or scale; null until set.
     */
    private BigDecimal stock;
    /**
     * Nothing here keeps minStock at or below maxStock, or checks stock against either.
     */
    private BigDecimal maxStock;
    private BigDecimal minStock;
    private String pinyin;
    private BigDecimal sellPrice2;
    /**
     * Null until set; no pricing here falls back between sellPrice, sellPrice2 and customerPrice.
     */
    private BigDecimal customerPrice;
    private String productionDate;
    /**
     * An int with no unit fixed in this class; 0 until set.
     */
    private int shelfLife;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    /**
     * Boxed, unlike the other int flags, so it may be null; unboxing a null read throws
     * NullPointerException.
     */
    private Integer isPoint;
    private int isCustomerDiscount;
    private int isGift;
    private String description;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
    /**
     * Stored apart from sdkCategory; neither constructor fills it, and nothing here keeps the two
     * in step.
     */
    private long categoryUid;
    private int isCaseProduct;
    private int quickTick;
    private int noStock;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    private String attribute9;
    private String attribute10;
    /**
     * Nullable Long; null means no brand is set.
     */
    private Long brandUid;

    /**
     * Only the uid is set; everything else keeps its default: null objects, zero numbers, false
     * flags, empty attribute lists and a zero miniQty. That is enough for equality checks, since
     * equals needs only the uid.
     */
    public SdkProduct(long uid) {
        this.uid = uid;
    }

    /**
     * Sets the listed fields only; id, categoryUid, isCaseProduct, quickTick, noStock, attribute5
     * to attribute10, brandUid and every field declared after the accessors keep their defaults.
     * Lists and BigDecimals are stored as passed, without copying or null checks.
     */
    public SdkProduct(long uid, SdkCategory sdkCategory, SdkSupplier sdkSupplier, List<SdkProductImage> sdkProductImages, String name, String barcode, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal stock, BigDecimal maxStock, BigDecimal minStock, String pinyin, BigDecimal sellPrice2, BigDecimal customerPrice, String productionDate, int shelfLife, String attribute1, String attribute2, String attribute3, String attribute4, Integer isPoint, int isCustomerDiscount, int isGift, String description, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCategory = sdkCategory;
        this.sdkSupplier = sdkSupplier;
        this.sdkProductImages = sdkProductImages;
        this.name = name;
        this.barcode = barcode;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.stock = stock;
        this.maxStock = maxStock;
        this.minStock = minStock;
        this.pinyin = pinyin;
        this.sellPrice2 = sellPrice2;
        this.customerPrice = customerPrice;
        this.productionDate = productionDate;
        this.shelfLife = shelfLife;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
        this.attribute3 = attribute3;
        this.attribute4 = attribute4;
        this.isPoint = isPoint;
        this.isCustomerDiscount = isCustomerDiscount;
        this.isGift = isGift;
        this.description = description;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getUid() { return uid; }
    /**
     * Changing the uid changes equals and hashCode, so a product must not be re-keyed while it
     * sits in a HashSet or as a HashMap key, or it can no longer be found there.
     */
    public void setUid(long uid) { this.uid = uid; }
    public SdkCategory getSdkCategory() { return sdkCategory; }
    public void setSdkCategory(SdkCategory sdkCategory) { this.sdkCategory = sdkCategory; }
    public SdkSupplier getSdkSupplier() { return sdkSupplier; }
    public void setSdkSupplier(SdkSupplier sdkSupplier) { this.sdkSupplier = sdkSupplier; }
    public List<SdkProductImage> getSdkProductImages() { return sdkProductImages; }
    public void setSdkProductImages(List<SdkProductImage> sdkProductImages) { this.sdkProductImages = sdkProductImages; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public BigDecimal getBuyPrice() { return buyPrice; }
    public void setBuyPrice(BigDecimal buyPrice) { this.buyPrice = buyPrice; }
    public BigDecimal getSellPrice() { return sellPrice; }
    public void setSellPrice(BigDecimal sellPrice) { this.sellPrice = sellPrice; }
    public BigDecimal getStock() { return stock; }
    public void setStock(BigDecimal stock) { this.stock = stock; }
    public BigDecimal getMaxStock() { return maxStock; }
    public void setMaxStock(BigDecimal maxStock) { this.maxStock = maxStock; }
    public BigDecimal getMinStock() { return minStock; }
    public void setMinStock(BigDecimal minStock) { this.minStock = minStock; }
    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public BigDecimal getSellPrice2() { return sellPrice2; }
    public void setSellPrice2(BigDecimal sellPrice2) { this.sellPrice2 = sellPrice2; }
    public BigDecimal getCustomerPrice() { return customerPrice; }
    public void setCustomerPrice(BigDecimal customerPrice) { this.customerPrice = customerPrice; }
    public String getProductionDate() { return productionDate; }
    public void setProductionDate(String productionDate) { this.productionDate = productionDate; }
    public int getShelfLife() { return shelfLife; }
    public void setShelfLife(int shelfLife) { this.shelfLife = shelfLife; }
    public String getAttribute1() { return attribute1; }
    public void setAttribute1(String attribute1) { this.attribute1 = attribute1; }
    public String getAttribute2() { return attribute2; }
    public void setAttribute2(String attribute2) { this.attribute2 = attribute2; }
    public String getAttribute3() { return attribute3; }
    public void setAttribute3(String attribute3) { this.attribute3 = attribute3; }
    public String getAttribute4() { return attribute4; }
    public void setAttribute4(String attribute4) { this.attribute4 = attribute4; }
    public Integer getIsPoint() { return isPoint; }
    public void setIsPoint(Integer isPoint) { this.isPoint = isPoint; }
    public int getIsCustomerDiscount() { return isCustomerDiscount; }
    public void setIsCustomerDiscount(int isCustomerDiscount) { this.isCustomerDiscount = isCustomerDiscount; }
    public int getIsGift() { return isGift; }
    public void setIsGift(int isGift) { this.isGift = isGift; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    public String getCreatedDatetime() { return createdDatetime; }
    public void setCreatedDatetime(String createdDatetime) { this.createdDatetime = createdDatetime; }
    public String getUpdatedDatetime() { return updatedDatetime; }
    public void setUpdatedDatetime(String updatedDatetime) { this.updatedDatetime = updatedDatetime; }
    public long getCategoryUid() { return categoryUid; }
    public void setCategoryUid(long categoryUid) { this.categoryUid = categoryUid; }
    public int getIsCaseProduct() { return isCaseProduct; }
    public void setIsCaseProduct(int isCaseProduct) { this.isCaseProduct = isCaseProduct; }
    public int getQuickTick() { return quickTick; }
    public void setQuickTick(int quickTick) { this.quickTick = quickTick; }
    public int getNoStock() { return noStock; }
    public void setNoStock(int noStock) { this.noStock = noStock; }
    public String getAttribute5() { return attribute5; }
    public void setAttribute5(String attribute5) { this.attribute5 = attribute5; }
    public String getAttribute6() { return attribute6; }
    public void setAttribute6(String attribute6) { this.attribute6 = attribute6; }
    public String getAttribute7() { return attribute7; }
    public void setAttribute7(String attribute7) { this.attribute7 = attribute7; }
    public String getAttribute8() { return attribute8; }
    public void setAttribute8(String attribute8) { this.attribute8 = attribute8; }
    public String getAttribute9() { return attribute9; }
    public void setAttribute9(String attribute9) { this.attribute9 = attribute9; }
    public String getAttribute10() { return attribute10; }
    public void setAttribute10(String attribute10) { this.attribute10 = attribute10; }
    public Long getBrandUid() { return brandUid; }
    public void setBrandUid(Long brandUid) { this.brandUid = brandUid; }

    /** Sold by the piece on the scale (a count, not a weight). */
    private boolean counting;
    /**
     * Not tied to productUnits; getExchangeQuantity looks only at the unit list, never at this
     * field.
     */
    private SdkProductUnit baseUnit;

    public boolean isCounting() { return counting; }
    public void setCounting(boolean counting) { this.counting = counting; }
    public SdkProductUnit getBaseUnit() { return baseUnit; }
    public void setBaseUnit(SdkProductUnit baseUnit) { this.baseUnit = baseUnit; }
    /** The least quantity sold at once (0: any). */
    private BigDecimal miniQty = BigDecimal.ZERO;

    /**
     * Starts at ZERO rather than null, but setMiniQty accepts null, so this can still return null.
     */
    public BigDecimal getMiniQty() {
        return miniQty;
    }

    public void setMiniQty(BigDecimal miniQty) {
        this.miniQty = miniQty;
    }

    /**
     * An int with no values defined or checked here.
     */
    private int newlyState;

    public int getNewlyState() {
        return newlyState;
    }

    public void setNewlyState(int newlyState) {
        this.newlyState = newlyState;
    }

    /**
     * Separate from counting; nothing here stops both flags being true at once.
     */
    private boolean weighting;

    public boolean isWeighting() {
        return weighting;
    }

    public void setWeighting(boolean weighting) {
        this.weighting = weighting;
    }

    /** The barcode's part before a dash ("123-2" is product 123, the second of its kind). */
    public String getFirstPartBarcode() {
        // A null barcode is given dash -1 so it is returned as null; with no dash the whole
        // barcode is returned.
        int dash = barcode == null ? -1 : barcode.indexOf('-');
        // Only the first dash counts: "A-1-2" gives "A"; a barcode starting with a dash gives an
        // empty result.
        return dash < 0 ? barcode : barcode.substring(0, dash);
    }

    /** Some of its stock came from unpacking cases. */
    private boolean hasCased;

    public boolean isHasCased() { return hasCased; }
    public void setHasCased(boolean hasCased) { this.hasCased = hasCased; }

    /** Each sale of it stays its own line: never merged with, nor split from, another. */
    private boolean ignoreMergeOrSplit;

    public boolean ignoreMergeOrSplit() { return ignoreMergeOrSplit; }
    public void setIgnoreMergeOrSplit(boolean ignoreMergeOrSplit) { this.ignoreMergeOrSplit = ignoreMergeOrSplit; }

    /** The serial numbers of its pieces taken in this line (null: none). */
    private List productSns;
    /** The shelf place it is kept at. */
    private String stockPosition;
    /** The price it flows out to another store at. */
    private BigDecimal flowOutPrice;
    /** Its units, as last read by ProductUnitHelper.getUnits (not kept when sent on). */
    private transient List<SdkProductUnit> productUnits;

    /**
     * A raw List, so element types are not checked; readers cast each entry.
     */
    public List getProductSns() { return productSns; }
    public void setProductSns(List productSns) { this.productSns = productSns; }
    public String getStockPosition() { return stockPosition; }
    public void setStockPosition(String stockPosition) { this.stockPosition = stockPosition; }
    public BigDecimal getFlowOutPrice() { return flowOutPrice; }
    public void setFlowOutPrice(BigDecimal flowOutPrice) { this.flowOutPrice = flowOutPrice; }
    /**
     * The list is kept by reference and read by getExchangeQuantity; being transient it is null
     * after Java deserialization, which makes every exchange quantity 1.
     */
    public void setProductUnits(List<SdkProductUnit> productUnits) { this.productUnits = productUnits; }
    public List<SdkProductUnit> getSdkProductUnits() { return productUnits; }
    /** Its barcode in another system (a supplier's). */
    private String extBarcode;

    public String getExtBarcode() { return extBarcode; }
    public void setExtBarcode(String extBarcode) { this.extBarcode = extBarcode; }
    /** The price its discards are valued at: 0 buy price, 1 sell price (null: sell price). */
    private Integer discardPriceType;

    /**
     * Boxed so it can be null, which the field's comment reads as sell price; readers must
     * null-check before unboxing.
     */
    public Integer getDiscardPriceType() { return discardPriceType; }
    public void setDiscardPriceType(Integer discardPriceType) { this.discardPriceType = discardPriceType; }

    /**
     * A buy price per unit fromUnitUid as the price per unit toUnitUid, by the units' exchange
     * quantities (base units per unit; 1 when the unit is not known): 12 a box of 12 is 1 a piece.
     */
    public BigDecimal getConvertUnitBuyPrice(Long fromUnitUid, Long toUnitUid, BigDecimal buyPrice) {
        // Multiplies before dividing to keep precision, and divides to 9 decimal places with
        // HALF_EVEN rounding: 10 per box of 3 as the price per piece is 10 x 1 / 3 = 3.333333333.
        // A null buyPrice throws NullPointerException; with both units unknown, 5 comes back as
        // 5.000000000, unchanged apart from its scale.
        return buyPrice.multiply(getExchangeQuantity(toUnitUid)).divide(getExchangeQuantity(fromUnitUid), 9, java.math.RoundingMode.HALF_EVEN);
    }

    /** Base units per unit unitUid (1 when the unit is not known). */
    public BigDecimal getExchangeQuantity(Long unitUid) {
        // With no unit list loaded or no unit uid given, the factor falls back to 1.
        if (productUnits != null && unitUid != null) {
            for (SdkProductUnit unit : productUnits) {
                // Units with a null, zero or negative exchange quantity are skipped and the search
                // goes on, so the returned factor is always positive and usable as a divisor in
                // getConvertUnitBuyPrice; the first usable match wins.
                if (unit.getUid() == unitUid && unit.getExchangeQuantity() != null && unit.getExchangeQuantity().signum() > 0) {
                    return unit.getExchangeQuantity();
                }
            }
        }
        // Also reached when every unit with a matching uid had an unusable quantity.
        return BigDecimal.ONE;
    }

    /** Sold at the price of the day (typed at the sale). */
    private boolean currentProduct;
    /** Sold only at its own price: no manual discount. */
    private boolean disableDiscountProduct;

    /**
     * currentProduct has no setter in this class, so products built through its constructors and
     * setters report false.
     */
    public boolean isCurrentProduct() { return currentProduct; }
    /** Sold by time: it carries a time attribute. */
    public boolean isTimeProduct() { return timeAttribute != null; }
    public boolean isDisableDiscountProduct() { return disableDiscountProduct; }

    /** The tag packages offered with it and their tags (none unless loaded). */
    private List<SyncProductAttributePackage> attributePackages = new ArrayList<>();
    /**
     * Starts as an empty list, like attributePackages, so a product built here can be iterated
     * without a null check until a setter passes null.
     */
    private List<SdkProductAttribute> attributes = new ArrayList<>();
    /** Sold by time (minutes); null for other products. */
    private SyncProductCommonAttribute timeAttribute;
    /** Its place among the colour/size variants of its style; null for none. */
    private Integer specProductOrder;
    /**
     * Stored separately from baseUnit; nothing here derives one from the other.
     */
    private String baseUnitName;
    /**
     * Defaults to false until setAllowUpdateSaleQuantity(true) is called.
     */
    private boolean allowUpdateSaleQuantity;

    public List<SyncProductAttributePackage> getAttributePackages() { return attributePackages; }
    /**
     * Stored by reference; passing null replaces the empty default, so readers then need a null
     * check.
     */
    public void setAttributePackages(List<SyncProductAttributePackage> attributePackages) { this.attributePackages = attributePackages; }
    public List<SdkProductAttribute> getAttributes() { return attributes; }
    public void setAttributes(List<SdkProductAttribute> attributes) { this.attributes = attributes; }
    public SyncProductCommonAttribute getTimeAttribute() { return timeAttribute; }
    /**
     * This alone decides isTimeProduct: passing null turns the product back into a non-time
     * product.
     */
    public void setTimeAttribute(SyncProductCommonAttribute timeAttribute) { this.timeAttribute = timeAttribute; }
    public Integer getSpecProductOrder() { return specProductOrder; }
    public void setSpecProductOrder(Integer specProductOrder) { this.specProductOrder = specProductOrder; }
    public String getBaseUnitName() { return baseUnitName; }
    public void setBaseUnitName(String baseUnitName) { this.baseUnitName = baseUnitName; }
    public boolean isAllowUpdateSaleQuantity() { return allowUpdateSaleQuantity; }
    public void setAllowUpdateSaleQuantity(boolean allowUpdateSaleQuantity) { this.allowUpdateSaleQuantity = allowUpdateSaleQuantity; }
    public void setDisableDiscountProduct(boolean disableDiscountProduct) { this.disableDiscountProduct = disableDiscountProduct; }

    /** One product of the catalogue is one product, however often it is read: the same uid. */
    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses, and comparing with null gives false; two products
        // with equal uids are equal even if every other field differs.
        return o instanceof SdkProduct && ((SdkProduct) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash depends only on uid.
        return Long.hashCode(uid);
    }
}
