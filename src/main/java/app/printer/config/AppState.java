package app.printer.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import checkout.CheckoutState;
import cn.leapad.valririo.sync.entity.SyncUser;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;

/** The app's shared run-time state (static). */
public class AppState {

    /** The current selling session: mode, cart and work list. */
    public static CheckoutState session = new CheckoutState();

    /** The store's options (stock below zero, ...). */
    public static SyncUserOption userOption;

    /** The store account, the store and the cashier signed in (null until sign-in). */
    public static ValririoAccount valririoAccount;
    public static SdkUser loginUser;
    public static CashierData cashierData;
    public static SyncUser syncUser;
    /** The categories the main screen shows. */
    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>();

    /** The bakery KDS clients, a "none" entry first (filled when the bake list is loaded). */
    public static List<KdsBakeResult> kdsBakeResults;

    /** The quantity a product is added with when picked or scanned. */
    public static BigDecimal getDefaultQty(SdkProduct sdkProduct) {
        return BigDecimal.ONE;
    }

    /** Whether the cashier signed in holds the permission. */
    public static boolean hasAuth(long authId) {
        return cashierData != null && cashierData.getLoginCashier() != null
                && cashierData.getLoginCashier().hasAuth(authId);
    }

    public static long getCashierUid() {
        return cashierData == null || cashierData.getLoginCashier() == null ? 0L : cashierData.getLoginCashier().getUid();
    }
}
