package categorypick;

import cn.valririo.www.vo.SdkCategoryOption;

/** Told which sub-category was picked under which parent. */
public abstract class CategorySelector {

    protected abstract void onCategoryChosen(String parentName, SdkCategoryOption option);

    /** The name the category shows under. */
    protected String getCategoryName(SdkCategoryOption option) {
        if (option.geteShopDisplayName() != null) {
            return option.geteShopDisplayName();
        }
        return option.getSdkCategory() != null ? option.getSdkCategory().getName() : "";
    }

    /** The pick reaches the selector (from the sub-category pop-up). */
    public void choose(String parentName, SdkCategoryOption option) {
        onCategoryChosen(parentName, option);
    }
}
