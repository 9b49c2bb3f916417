package ui;

import androidx.core.content.ContextCompat;

import cn.valririo.www.app.ManagerApp;

/** The app's resources read without a screen at hand. */
public class DisplayUtil {

    public static String getString(int resId) {
        return ManagerApp.getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(ManagerApp.getContext(), resId);
    }

    public static int getDimen(int resId) {
        return ManagerApp.getContext().getResources().getDimensionPixelSize(resId);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * ManagerApp.getContext().getResources().getDisplayMetrics().density);
    }
}
