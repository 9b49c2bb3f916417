/*
 * Holds one product attribute as plain serializable state: its group, name, current value and
 * earlier value, the package uid it sits in, a BigDecimal quantity, an int selected count, a sort
 * value and a fixed-price flag. Each getter returns its field as stored, and each setter
 * overwrites it with no check.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkProductAttribute implements java.io.Serializable {
    /** The order the tag is shown in its package. */
    private String sortValue;
    /** 1: the tag's price is charged once, whatever the product's quantity. */
    private Integer fixedPrice;

    public String getSortValue() { return sortValue; }
    public void setSortValue(String sortValue) { this.sortValue = sortValue; }
    public Integer getFixedPrice() { return fixedPrice; }
    public void setFixedPrice(Integer fixedPrice) { this.fixedPrice = fixedPrice; }
    private long uid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    /**
     * Held apart from attributeValue, so setAttributeValue leaves it unchanged.
     */
    private String originalAttributeValue;
    private long packageUid;
    /**
     * Reads null until set, unlike selectedQty, a primitive that reads 0.
     */
    private BigDecimal quantity;
    private int selectedQty;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public int getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }
}
