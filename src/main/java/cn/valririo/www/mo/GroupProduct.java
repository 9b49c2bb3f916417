package cn.valririo.www.mo;

import java.io.Serializable;

/** A product of a combo group; a group without a main product is the group itself. */
public class GroupProduct implements Serializable {
    private Product mainProduct;
    private Long groupUid;
    /** A combo's lines, its name and how many of it. */
    private java.util.List<Product> groupProducts = new java.util.ArrayList<>();
    private String groupName;
    private java.math.BigDecimal groupQty;

    public java.util.List<Product> getGroupProducts() { return groupProducts; }
    public void setGroupProducts(java.util.List<Product> groupProducts) { this.groupProducts = groupProducts; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public java.math.BigDecimal getGroupQty() { return groupQty; }
    public void setGroupQty(java.math.BigDecimal groupQty) { this.groupQty = groupQty; }

    public Product getMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }
}
