/*
 * Holds one attribute selection for an item being added, as private fields with plain get/set
 * pairs and no checks; unset longs and the int read 0, while the BigDecimal and the Strings read
 * null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkTicketAddItemAttribute {
    private long uid;
    private long productAttributeUid;
    /**
     * quantity is a BigDecimal while selectedQty is an int; they are stored separately and nothing
     * here keeps them equal, so quantity 1.5 and selectedQty 2 can coexist.
     */
    private BigDecimal quantity;
    private int selectedQty;
    /**
     * Group, name and value are free text with no format or emptiness check.
     */
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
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
}
