/*
 * VirtualCategoryAdapter lists combo groups with the combo name and a formatted price, widened to
 * a range when the combo has a higher maximum price.
 */
package adapter;

import android.content.Context;

import java.util.List;

import app.main.ui.OrderListener;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/** The combos on offer (the virtual category -998): name and price (or price range). */
public class VirtualCategoryAdapter extends OrderRowsAdapter<SdkPromotionComboGroup> {
    public VirtualCategoryAdapter(Context context, List<SdkPromotionComboGroup> combos, OrderListener listener) {
        super(context, combos, listener);
    }

    @Override
    String name(SdkPromotionComboGroup combo) {
        return combo.getComboName();
    }

    @Override
    String price(SdkPromotionComboGroup combo) {
        String price = NumberUtil.formatPrice(combo.getComboPrice());
        // The range is added only when both prices are set and the maximum is strictly greater.
        // For example, a price of 10 and a maximum of 15 show as the formatted 10, then "~", then
        // the formatted 15, while an equal maximum shows the price alone.
        if (combo.getComboPriceMax() != null && combo.getComboPrice() != null && combo.getComboPriceMax().compareTo(combo.getComboPrice()) > 0) {
            price += "~" + NumberUtil.formatPrice(combo.getComboPriceMax());
        }
        return price;
    }
}
