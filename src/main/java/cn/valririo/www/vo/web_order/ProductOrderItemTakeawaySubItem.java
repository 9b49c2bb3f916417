/*
 * One sub-item of a web order line as a mutable bean: its own id, the ids of the order and the
 * line it belongs to, the product's identity and name, prices, totals, quantity, manual discount,
 * discount types and attributes. Every field has a plain getter and setter, and nothing here
 * derives totals from price and quantity or checks ranges.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.ItemAttribute;

import java.math.BigDecimal;
import java.util.List;

public class ProductOrderItemTakeawaySubItem {
    /**
     * Separate from productEShopSellPrice below, with its own accessors geteShopSellPrice and
     * seteShopSellPrice at the end of the class, so setting one leaves the other as it was.
     */
    private BigDecimal eShopSellPrice;
    /**
     * id, productOrderId and productOrderItemId are primitive longs that read 0 until set, so 0
     * and a missing id look the same.
     */
    private long id;
    private long productOrderId;
    /**
     * Ties the sub-item to one line of the order named by productOrderId; nothing here checks that
     * the two ids belong together.
     */
    private long productOrderItemId;
    private String productName;
    /**
     * productUid is a primitive long, while the price and amount fields below are BigDecimal and
     * null until set.
     */
    private long productUid;
    private String productBarcode;
    private String comment;
    private BigDecimal productEShopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    /**
     * productTotalAmount and productTotalProfit are stored as given, not computed from prices and
     * quantity here.
     */
    private BigDecimal productTotalAmount;
    private BigDecimal productTotalProfit;
    /**
     * May be null, so code that sums it must skip or replace a null before calling BigDecimal.add.
     */
    private BigDecimal productQuantity;
    private BigDecimal manualDiscount;
    /**
     * discountTypes is one string, not a list of types.
     */
    private String discountTypes;
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show here.
     */
    private List<ItemAttribute> attributes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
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

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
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

    public BigDecimal geteShopSellPrice() {
        return eShopSellPrice;
    }

    public void seteShopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }
}
