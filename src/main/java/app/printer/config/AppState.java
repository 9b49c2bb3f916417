package app.printer.config;

import java.math.BigDecimal;

import checkout.CheckoutState;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.vo.SdkProduct;

/** The app's shared run-time state (static). */
public class AppState {

    /** The current selling session: mode, cart and work list. */
    public static CheckoutState session = new CheckoutState();

    /** The store's options (stock below zero, ...). */
    public static SyncUserOption userOption;

    /** The quantity a product is added with when picked or scanned. */
    public static BigDecimal getDefaultQty(SdkProduct sdkProduct) {
        return BigDecimal.ONE;
    }
}
