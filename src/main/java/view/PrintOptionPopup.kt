package view

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import cn.valririo.www.android_phone_pos.elc.R

/** What to print of an order: its receipt (0) or its kitchen slips (1); the choice goes to onSelected. */
class PrintOptionPopup(private val activity: Activity, private val onSelected: (Int) -> Unit) {

    fun show(anchor: View) {
        val popup = PopupMenu(activity, anchor)
        popup.menu.add(0, 0, 0, R.string.history_print_receipt)
        popup.menu.add(0, 1, 1, R.string.history_print_kitchen)
        popup.setOnMenuItemClickListener { item ->
            onSelected(item.itemId)
            true
        }
        popup.show()
    }
}
