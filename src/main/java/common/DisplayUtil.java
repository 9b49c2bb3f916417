package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import cn.valririo.www.app.ManagerApp;

/** The app's resources and sizes outside a screen. */
public class DisplayUtil {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(ManagerApp.getInstance(), colorRes);
    }

    public static String getString(int stringRes) {
        return ManagerApp.getInstance().getString(stringRes);
    }

    public static String getString(int stringRes, Object... args) {
        return ManagerApp.getInstance().getString(stringRes, args);
    }

    public static int getDimen(int dimenRes) {
        return ManagerApp.getInstance().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * ManagerApp.getInstance().getResources().getDisplayMetrics().density);
    }

    /** Puts the footer under the list, heightDp high; a selectable footer takes taps like a row. */
    public static void addFooter(ListView listView, int heightDp, View footer, boolean selectable) {
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(heightDp));
        } else {
            params.height = dpToPx(heightDp);
        }
        footer.setLayoutParams(params);
        listView.addFooterView(footer, null, selectable);
    }

    /** The picture a product without its own image shows. */
    public static int getDefaultProductImage() {
        return cn.valririo.www.android_phone_pos.elc.R.drawable.product_bg_small_default;
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }
}
