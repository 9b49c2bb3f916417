package checker;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkProduct;

/** Checks a quantity typed for a product before it is taken. */
public class StockChecker {

    /** A quantity is a count of the product: a negative one is refused with a toast. */
    public static boolean check(BigDecimal qty, SdkProduct sdkProduct) {
        if (qty == null || qty.signum() < 0) {
            ManagerApp.getInstance().showToastRes(R.string.qty_not_negative);
            return false;
        }
        return true;
    }
}
