/*
 * Handles taps on combo-group rows for a ProductListController. In mode 1, without the auth code
 * permission, selection first shows an AuthDialogFragment and continues only from onAuthorized.
 * Selection then finds the first session group product that has no main product and whose groupUid
 * equals the combo group's promotion rule uid, and selects that one in the session. An add tap is
 * forwarded to the activity only when combo groups exist and the controller shows the first
 * category option.
 */
package app.main.ui

import app.printer.config.AppState
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment

class ComboGroupListener(
    private val controller: ProductListController
) : OrderListener {

    override fun onItemSelect(itemPosition: Int) {
        if (AppState.session.mode == 1 &&
            !AppState.hasAuth(1533391464052506157L)
        ) {
            // AuthDialogFragment.newInstance takes a Long (auth code)
            val authDialogFragment =
                cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment.newInstance(
                    1533391464052506157L
                )
            authDialogFragment.setAuthCallback(object : AuthDialogFragment.AuthCallback {
                    // Cancelling leaves the current selection unchanged.
                    override fun onCancel() {
                    }

                    override fun onAuthorized(sdkCashier: cn.valririo.www.vo.SdkCashier) {
                        selectComboGroup(itemPosition)
                    }
                })
            authDialogFragment.show(controller.activity)
        } else {
            selectComboGroup(itemPosition)
        }
    }

    private fun selectComboGroup(itemPosition: Int) {
        // itemPosition indexes comboGroups directly, so it must be within that list's range.
        val sdkPromotionComboGroup = app.printer.config.AppState.session.comboGroups[itemPosition]

        val size = app.printer.config.AppState.session.groupProducts.size
        (0 until size).forEach { i ->
            val groupProduct = app.printer.config.AppState.session.groupProducts[i]
            // The scan stops at the first match. If no group product matches, nothing is selected.
            if (groupProduct.mainProduct == null &&
                groupProduct.groupUid != null &&
                groupProduct.groupUid ==
                        sdkPromotionComboGroup.sdkPromotionRule.uid
            ) {
                app.printer.config.AppState.session.selectGroupProduct(i, true)
                return
            }
        }
    }

    override fun onAddClick(position: Int, image: android.widget.ImageView, addButton: android.widget.ImageView) {
        // Uses identity (===) against categoryOptions[0], and controller.categoryOption must
        // already be assigned, because reading the lateinit property before that throws.
        if (app.printer.config.AppState.session.comboGroups.size > 0 && controller.categoryOption === app.printer.config.AppState.categoryOptions[0]) {
            controller.activity.onComboItemClick(position)
        }
    }

    /**
     * Item clicks on combo rows do nothing.
     */
    override fun onItemClick(itemPosition: Int) {
    }
}
