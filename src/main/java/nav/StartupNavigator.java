package nav;

import android.app.Activity;

import app.printer.config.AppState;
import common.PayNavigator;

/** What opens over the main screen when it starts: the sign-in while no cashier is signed in. */
public class StartupNavigator {

    public static void open(Activity activity) {
        if (AppState.cashierData == null || AppState.cashierData.getLoginCashier() == null) {
            PayNavigator.openLogin(activity);
        }
    }
}
