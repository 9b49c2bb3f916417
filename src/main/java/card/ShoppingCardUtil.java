package card;

import cn.valririo.www.vo.ShoppingCardCost;

/** What the ticket records of the shopping card that pays: its card and the amount. */
public class ShoppingCardUtil {

    public static String convert(ShoppingCardCost cost) {
        return cost.getUid() + ":" + cost.getAmount();
    }
}
