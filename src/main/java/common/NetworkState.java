/*
 * Reports whether the device's active network is connected, as 1 or 0.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valririo.www.app.ManagerApp;

/** The device's network: 1 connected, 0 not. */
public class NetworkState {

    @SuppressWarnings("deprecation")
    public static int getState() {
        ConnectivityManager cm = (ConnectivityManager) ManagerApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both fall through to 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
