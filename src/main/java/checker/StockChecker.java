package checker;

import java.math.BigDecimal;

import app.printer.config.AppState;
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

    /**
     * A quantity taken out of stock: refused when it is more than the stock and the store does
     * not let stock go below zero (user option stockBelowZero set; a toast when showToast).
     */
    public static boolean checkOutbound(BigDecimal qty, SdkProduct sdkProduct, boolean showToast) {
        boolean noBelowZero = AppState.userOption != null && AppState.userOption.getStockBelowZero() != 0;
        if (noBelowZero && sdkProduct.getStock() != null && qty.compareTo(sdkProduct.getStock()) > 0) {
            if (showToast) {
                ManagerApp.getInstance().showToastRes(R.string.stock_below_zero_not_allow_outbound);
            }
            return false;
        }
        return true;
    }
}
