/*
 * Lists the child options' names in a ListPopupWindow. On a pick it closes the popup and passes
 * the parent's name and the picked child to the CategorySelector. The parent and the children are
 * named by the same rule.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import categorypick.CategorySelector;
import cn.valririo.www.vo.SdkCategoryOption;

/** The sub-categories of a category in a pop-up under its row; the one picked goes to the selector. */
public class SubcategoryPopup {
    private final CategorySelector selector;

    public SubcategoryPopup(CategorySelector selector) {
        this.selector = selector;
    }

    /**
     * Prefers the e-shop display name, then the category's name, and otherwise an empty string, so
     * a row never shows null.
     */
    private static String nameOf(SdkCategoryOption option) {
        if (option.geteShopDisplayName() != null) {
            return option.geteShopDisplayName();
        }
        return option.getSdkCategory() != null ? option.getSdkCategory().getName() : "";
    }

    public void show(Activity activity, View anchor, SdkCategoryOption parent, List<SdkCategoryOption> children) {
        List<String> names = new ArrayList<>();
        for (SdkCategoryOption child : children) {
            names.add(nameOf(child));
        }
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // Without an anchor, the popup hangs from the window's decor view.
        popup.setAnchorView(anchor != null ? anchor : activity.getWindow().getDecorView());
        popup.setOnItemClickListener((list, view, position, id) -> {
            popup.dismiss();
            // The position indexes children directly because names was built from children in the
            // same order.
            selector.choose(nameOf(parent), children.get(position));
        });
        popup.show();
    }
}
