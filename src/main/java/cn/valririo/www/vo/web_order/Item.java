/*
 * One web order line as a mutable bean: product identity and name, several prices, customer
 * discount and point flags, package and combo links, a take-away count and totals. Every field is
 * private, with a plain getter and setter, and nothing here derives one field from another or
 * checks ranges. ProductOrderAndItems.getTotalQuantity reads productQuantity from each line to add
 * them up.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.vo.ItemAttribute;

/** One line of a web order. */
public class Item implements Serializable {
    private String productName;
    /**
     * Null until set; getTotalQuantity in ProductOrderAndItems adds nothing for a line whose
     * quantity is null.
     */
    private BigDecimal productQuantity;

    /**
     * These accessors sit above the other field declarations; Java allows members in any order, so
     * this placement has no effect on behaviour.
     */
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public BigDecimal getProductQuantity() { return productQuantity; }
    public void setProductQuantity(BigDecimal productQuantity) { this.productQuantity = productQuantity; }
    /**
     * The primitive long ids read 0 until set, so an id of 0 and one never set look the same.
     */
    private long id;
    private long orderId;
    private long productUid;
    private String productBarcode;
    /**
     * Five BigDecimal prices follow, from productPrice to productEShopSellPrice; each is null
     * until set, and none is derived from another here.
     */
    private BigDecimal productPrice;
    /**
     * eshopSellPrice and productEShopSellPrice are separate fields with separate accessors, so
     * setting one leaves the other unchanged.
     */
    private BigDecimal eshopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private BigDecimal productEShopSellPrice;
    /**
     * Its accessors are getIsCustomerDiscount and setIsCustomerDiscount, so JavaBeans naming sees
     * a property called isCustomerDiscount, which stays apart from the BigDecimal customerDiscount
     * below.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private long promotionRuleUid;
    /**
     * customerPoint is a boolean flag, not an amount, and reads false until set.
     */
    private boolean customerPoint;
    private String comment;
    /**
     * boxNum is an int count and boxPrice a BigDecimal; nothing here multiplies them into a total.
     */
    private int boxNum;
    private BigDecimal boxPrice;
    private String unit;
    private BigDecimal manualDiscount;
    private BigDecimal productTotalProfit;
    private BigDecimal productTotalAmount;
    private BigDecimal productDiscount;
    /**
     * discountTypes is one string, not a list; any splitting into separate types is left to its
     * readers.
     */
    private String discountTypes;
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show here.
     */
    private List<ItemAttribute> attributes;
    private String packageNo;
    private long appliedCustomerPassProductUid;
    /**
     * An int rather than a boolean, so its getter is getIsNeedPackage and it can hold values other
     * than 0 and 1.
     */
    private int isNeedPackage;
    private String sceneMarketingRule;
    /**
     * state is a bare int code with no constants defined for it here.
     */
    private int state;
    /**
     * packageComboGroupUid, packageUid and productPackageUid are longs that read 0 when unset,
     * while packageCount is a BigDecimal that reads null.
     */
    private long packageComboGroupUid;
    private BigDecimal packageCount;
    private long packageUid;
    /**
     * cartId is a string identifier, unlike the numeric uids around it.
     */
    private String cartId;
    private long productPackageUid;
    /**
     * A BigDecimal, so fractional take-away counts can be held.
     */
    private BigDecimal takeAwayNum;
    /**
     * totalAmount is stored apart from productTotalAmount; neither is computed from the other or
     * from price and quantity here.
     */
    private BigDecimal totalAmount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public boolean getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(boolean customerPoint) {
        this.customerPoint = customerPoint;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(int boxNum) {
        this.boxNum = boxNum;
    }

    public BigDecimal getBoxPrice() {
        return boxPrice;
    }

    public void setBoxPrice(BigDecimal boxPrice) {
        this.boxPrice = boxPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getPackageComboGroupUid() {
        return packageComboGroupUid;
    }

    public void setPackageComboGroupUid(long packageComboGroupUid) {
        this.packageComboGroupUid = packageComboGroupUid;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(BigDecimal packageCount) {
        this.packageCount = packageCount;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public long getProductPackageUid() {
        return productPackageUid;
    }

    public void setProductPackageUid(long productPackageUid) {
        this.productPackageUid = productPackageUid;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
