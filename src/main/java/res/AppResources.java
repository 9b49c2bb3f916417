package res;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;

/** The app's texts outside a screen. */
public class AppResources {

    public static String getString(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    /** The text of a delivery type (1: the store delivers itself, 2: the platform, 3: a courier company). */
    public static int getDeliverTypeResId(int typeId) {
        switch (typeId) {
            case 1:
                return R.string.mainmerge_deliver_store;
            case 2:
                return R.string.mainmerge_deliver_platform;
            default:
                return R.string.mainmerge_deliver_courier;
        }
    }
}
