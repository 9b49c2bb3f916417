package cn.valririo.www.mo;

import java.io.Serializable;

/** A product of a combo group; a group without a main product is the group itself. */
public class GroupProduct implements Serializable {
    private Product mainProduct;
    private Long groupUid;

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
