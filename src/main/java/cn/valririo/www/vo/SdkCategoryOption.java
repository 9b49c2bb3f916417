package cn.valririo.www.vo;

import java.io.Serializable;

/** A category as the category lists show it. */
public class SdkCategoryOption implements Serializable {
    private SdkCategory sdkCategory;

    public SdkCategory getSdkCategory() { return sdkCategory; }
    public void setSdkCategory(SdkCategory sdkCategory) { this.sdkCategory = sdkCategory; }

    private long categoryUid;

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    private String eShopDisplayName;

    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    /** The name the category lists show: its shop name, else its own name. */
    public String getName() {
        if (eShopDisplayName != null) {
            return eShopDisplayName;
        }
        return sdkCategory != null ? sdkCategory.getName() : "";
    }
}
