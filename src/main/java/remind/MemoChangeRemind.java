/*
 * A reminder, sent with its text, that a takeout order's memo changed.
 */
package remind;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** The order's memo changed. */
public class MemoChangeRemind extends Remind {

    public MemoChangeRemind(ProductOrderAndItems order, String content) {
        super(order, content);
    }
}
