/*
 * Shows a popup of two scan modes anchored to a view and passes the chosen item's id to the
 * callback, so the item id is the mode value.
 */
package menu;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import cn.valririo.www.android_phone_pos.elc.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The scan-mode choice: 0 scan in the app, 1 the scan page (coupons and orders). */
public class ScanModeMenu {
    private final Activity activity;
    private final Function1<Integer, Unit> onModeChosen;

    public ScanModeMenu(Activity activity, Function1<Integer, Unit> onModeChosen) {
        this.activity = activity;
        this.onModeChosen = onModeChosen;
    }

    public void showAt(View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        // The scanner mode has id 0 and order 0, and the camera mode has id 1 and order 1; the
        // callback receives these ids.
        menu.getMenu().add(0, 0, 0, R.string.mainmerge_scanner_mode);
        menu.getMenu().add(0, 1, 1, R.string.mainmerge_camera_mode);
        menu.setOnMenuItemClickListener(item -> {
            onModeChosen.invoke(item.getItemId());
            return true;
        });
        menu.show();
    }
}
