package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cache.BrotherUserCache
import checkout.CheckoutData
import checkout.CustomerData
import checkout.ExtData
import checkout.PayData2
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.isFreshOrRetailType
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import dao.SyncEmployeeDao
import debuglog.DebugLog
import loading.LoadingHolder
import logging.AppLogger
import resources.ViewIds
import tuangou.TuangouNavigator
import uikit.DisplayUtil
import uikit.PayNavigator

/**
 * 收银结算页面
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private var cancelDelayCnt: Int = 0
    private var firstPayMethod: SdkCustomerPayMethod? = null
    private var forceCheckoutPending = false
    private var commInputDialog: CommInputDialog? = null
    private var remark: String? = null
    private var autoFinish = false
    private var customerPayEnabled = false
    private var payData: PayData2? = null
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData
    private var loadingHolder: LoadingHolder? = null
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var couponApplied = false
    private var pendingPayMethod: SdkCustomerPayMethod? = null
    private var guiders: MutableList<SdkGuider>? = null

    companion object {
        /**
         * Shared by all instances of this screen; logged when a second checkout screen is opened.
         */
        private var lastOpenTime: Long = 0
        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.logger().debug("CheckoutNewActivity", "同时打开了两个付款界面，时间=$lastOpenTime")
        }
    }

    /**
     * Show or hide bottom payment buttons, update payment summary
     */
    private fun finishEnabled(payAmount: BigDecimal, realTake: BigDecimal) {
        // The finish bar is sized to the bottom bar plus 2dp so it covers it; before layout,
        // bottom_ll height reads 0 and this gives only 2dp.
        findViewById<RelativeLayout>(ViewIds.bottom_finish_ll).layoutParams.height = findViewById<LinearLayout>(ViewIds.bottom_ll).height + DisplayUtil.dp2px(2)
        // Discount and coupon stay disabled once the finish bar is shown.
        findViewById<Button>(ViewIds.discount_btn).isEnabled = false
        findViewById<Button>(ViewIds.coupon_btn).isEnabled = false
        // Change shows only when payAmount exceeds realTake, e.g. 100 paid on 85.50 shows 14.50;
        // equal amounts show the finish label.
        if (payAmount > realTake) {
            findViewById<TextView>(ViewIds.real_take_str_tv).text = getString(R.string.change_pb, CurrencyConfig.symbol)
            findViewById<TextView>(ViewIds.real_take_str_tv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.real_take_tv).visibility = View.GONE
            findViewById<TextView>(ViewIds.change_tv).text = NumberUtil.formatAmount(payAmount.subtract(realTake))
            findViewById<TextView>(ViewIds.change_tv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.real_take_tv).textSize = 36f
        } else {
            findViewById<TextView>(ViewIds.real_take_str_tv).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.real_take_tv).text = getString(R.string.can_finish)
            findViewById<TextView>(ViewIds.real_take_tv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.real_take_tv).isEnabled = false
            findViewById<TextView>(ViewIds.real_take_tv).textSize = 24f
            findViewById<TextView>(ViewIds.prepay_amount_tv).visibility = View.GONE
            findViewById<TextView>(ViewIds.change_tv).visibility = View.GONE
        }
        findViewById<RelativeLayout>(ViewIds.bottom_finish_ll).visibility = View.VISIBLE
        if (extData.isAppointment()) {
            findViewById<Button>(ViewIds.finish_and_continue_appointment_btn).visibility = View.VISIBLE
        }
    }

    private fun loadGuiderSelection() {
        // Guider preselection only applies to fresh or retail type with a non-empty guider list;
        // the first enabled employee row for this cashier with a guiderUid decides the guider.
        val selectedGuider: SdkGuider? = if (isFreshOrRetailType() && ListUtil.isNotEmpty(AppState.sdkGuiders)) {
            val loginCashier = AppState.cashierData.loginCashier
            val uid = loginCashier.uid
            val queryTable = SyncEmployeeDao.getInstance().searchData("enable=? AND cashierUid=? AND guiderUid IS NOT NULL", arrayOf("1", uid.toString() + ""))
            if (queryTable.isNotEmpty()) {
                ((AppState.sdkGuiders?.firstOrNull { it.uid == queryTable[0].guiderUid }
                    ?: null))
            } else {
                null
            }
        } else {
            null
        }
        // With no matching guider, navigateTo(0) runs instead of filling the list.
        if (selectedGuider != null) {
            // Replaces any earlier guider list with the single preselected guider.
            guiders = mutableListOf()
            guiders!!.add(selectedGuider)
            refreshGuiderView()
        } else {
            navigateTo(0)
        }
    }

    private fun showForceCheckoutDialog(loadingTag: String) {
        AppLogger.logger().debug(logTag, "showForceCheckoutDialog: $loadingTag")
        commInputDialog = CommInputDialog()
        commInputDialog!!.setTitle(getString(R.string.history_order_pay_input_trade_no))
        commInputDialog!!.setWarningText(getString(R.string.history_order_pay_input_trade_no_warning))
        commInputDialog!!.setConfirmWarning(getString(R.string.history_order_pay_force_complete_confirm_warning))
        commInputDialog!!.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onPrimary() {}

            override fun onSecondary() {}

            override fun onConfirm(data: Intent?) {}
        })
        commInputDialog!!.show(this)
        // The pending flag is cleared once the dialog is shown, not when it is answered.
        forceCheckoutPending = false
    }

    /**
     * Must cover the same controls as enableCheckoutControls so that both stay in step.
     */
    private fun disableCheckoutControls() {
        findViewById<ImageView>(ViewIds.left_iv).isEnabled = false
        findViewById<LinearLayout>(ViewIds.customer_ll).isEnabled = false
        findViewById<LinearLayout>(ViewIds.guider_ll).isEnabled = false
        findViewById<LinearLayout>(ViewIds.remark_ll).isEnabled = false
        findViewById<Button>(ViewIds.discount_btn).isEnabled = false
        findViewById<Button>(ViewIds.coupon_btn).isEnabled = false
        findViewById<Button>(ViewIds.print_btn).isEnabled = false
        findViewById<Button>(ViewIds.finish_btn).isEnabled = false
        findViewById<Button>(ViewIds.finish_btn2).isEnabled = false
    }

    private var hasNetWarning = false
    private var netWarningDialog: NetWarningDialogFragment? = null

    private fun showNetErrorDialog() {
        // Only one network warning dialog at a time.
        if (netWarningDialog?.isAdded == true) {
            return
        }
        hasNetWarning = false
        netWarningDialog = NetWarningDialogFragment.newInstance()
        netWarningDialog!!.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onPrimary() {
                // Closing by either button only sets netWarningState; pending requests stay
                // queued.
                netWarningState = 10
            }

            override fun onSecondary() {
                netWarningState = 10
            }

            // Confirm cancels every pending request by tag and clears the tag list before marking
            // the warning and stamping lastTicketTime.
            override fun onConfirm(data: Intent?) {
                // Cancel pending requests
                for (tag in pendingRequestTags) {
                    DebugLog.log("showNetError tag = $tag")
                    ManagerApp.getRequestQueue().cancelAll(tag)
                }
                pendingRequestTags.clear()
                hasNetWarning = true
                lastTicketTime = System.currentTimeMillis()
                netWarningDialog!!.dismissAllowingStateLoss()
                showMessage(R.string.checking_network)
            }
        })
        netWarningDialog!!.show(this)
    }

    private fun showLoadingDialog(cancelDelayCnt: Int, requestTag: String) {
        // A loading dialog already on screen is kept rather than stacked.
        if (loadingHolder?.dialog?.isAdded == true) {
            return
        }
        // Self mode shows the refunding text with 1; other modes show online paying with 3.
        loadingHolder?.dialog = LoadingDialog.newInstance(requestTag,
            DisplayUtil.getText(if (!CheckoutData.isSelfMode()) R.string.online_pay_ing else R.string.refunding),
            if (!CheckoutData.isSelfMode()) 3 else 1,
            cancelDelayCnt)
        loadingHolder?.dialog!!.show(this)
    }

    private fun onPayMethodSelected(payMethod: SdkCustomerPayMethod) {
        if (CheckoutData.isCardPayEnabled() && CheckoutData.isOnlinePayEnabled()) {
            // Codes 2, 10 and 19 need a customer card first: with no pendingCard, the method is
            // kept in selectedPayMethod and the card is requested before anything else runs.
            if ((payMethod.code == 2 || payMethod.code == 10 || payMethod.code == 19) && CheckoutData.getSellingData()!!.pendingCard == null) {
                // cancelDelayCnt is 0 for code 2 and 1 for codes 10 and 19.
                cancelDelayCnt = if (payMethod.code != 2) 1 else 0
                selectedPayMethod = payMethod
                requestCustomerCard()
                return
            }
            if (payMethod.code == 2) {
                // Code 2 finishes at once using the balance, unless directPay or tuangou mode
                // routes it through selectPayMethod.
                if (CheckoutData.getCheckoutState()!!.directPay) {
                    selectPayMethod(payMethod, true)
                } else if (!CheckoutData.isTuangouMode()) {
                    customerData.setUseBalance(true)
                    customerPayEnabled = true
                    customerData.setPayMethod(payMethod)
                    selectedPayMethod = payMethod
                    finishPayment()
                } else {
                    selectPayMethod(payMethod, true)
                }
            } else if (payMethod.code == 19) {
                // 会员储值卡
                if (ListUtil.isNotEmpty(customerData.getShoppingCardCosts())) {
                    // With exactly one sub-card it is used directly; two or more open the picker
                    // with the current selection.
                    if (customerData.getShoppingCardCosts()!!.size == 1) { // 只有一个储值子卡, 直接使用
                        // 储值卡提示绑定
                        val primaryCardCost = customerData.getShoppingCardCosts()!![0]
                        // A bound card returns here, with no card selected and no picker shown.
                        if (BrotherUserCache.isBound(primaryCardCost.shoppingCardRuleUid, primaryCardCost.shoppingCardRuleUserId, primaryCardCost.userId)) {
                            return
                        }
                        customerData.setSelectedShoppingCard(customerData.getShoppingCardCosts()!![0])
                        selectCardPayMethod()
                    } else {
                        // 弹出储值卡选择界面
                        PayNavigator.openShoppingCardPicker(this, customerData.getShoppingCardCosts(), customerData.getSelectedShoppingCard())
                    }
                } else {
                    this@CheckoutNewActivity.showToastRes(R.string.no_available_shopping_card)
                }
            } else if (payMethod.code == 48) {
                // 会员预付款卡
                if (CheckoutData.getPrepaidCards() != null && !CheckoutData.getPrepaidCards().isEmpty()) {
                    CheckoutData.setPrepaidAmount(BigDecimal.ZERO)
                    CheckoutData.getPrepaidCards().clear()
                    finishPayment()
                    return
                }
                val payAmount = NumberUtil.formatAmount(getPayableAmount())
                PayNavigator.openPrepaidPay(this, payMethod, payAmount, null, extData.isAppointment())
            } else if (payMethod.isCouponPay) {
                // 团购券
                if (CheckoutData.getTuangouCoupon() != null && CheckoutData.getTuangouCoupon() != payMethod) {
                    this@CheckoutNewActivity.showToastRes(R.string.only_one_tuangou_coupon_warning)
                    return
                }
                TuangouNavigator.open(this, payMethod, extData.getOrderSn()!!)
            } else {
                // && binds tighter than ||, so credit orders always take this branch, whatever the
                // tuangou mode or code.
                if (CheckoutData.isTuangouMode() && payMethod.code != 10
                    || extData.isCreditOrder()
                ) {
                    // 团购
                    selectPayMethod(payMethod, true)
                } else {
                    if (extData.isPresetOrder() || extData.isAppointment() || CheckoutData.getCheckoutState()!!.directPay) {
                        selectPayMethod(payMethod, true)
                    } else {
                        customerData.setUseBalance(payMethod.code == 2)
                        val sellingData = CheckoutData.getSellingData()
                        // Surcharge is reset to zero otherwise, so the previous method's surcharge
                        // does not carry over to this one.
                        if (payMethod.hasSurcharge()) { // check if a payment type has a surcharge
                            sellingData!!.surcharge = payMethod.surcharge
                        } else {
                            sellingData!!.surcharge = BigDecimal.ZERO
                        }
                        customerPayEnabled = true
                        selectedPayMethod = payMethod
                        customerData.setPayMethod(payMethod)
                        if (payMethod.code == 10) {
                            CheckoutData.getSellingData()!!.isCode10Pay = true
                        }
                        finishPayment()
                    }
                }
            }
        } else {
            // The chosen method is kept in pendingPayMethod while the remark screen is open:
            // request 1058 with 0 when both card and online pay are off, with 1 when only online
            // pay is off, and 282 when only card pay is off.
            pendingPayMethod = payMethod
            if (!CheckoutData.isCardPayEnabled() && !CheckoutData.isOnlinePayEnabled()) {
                // 会员卡和在线支付均未开通
                startRemarkActivity(1058, 0)
            } else if (!CheckoutData.isOnlinePayEnabled()) {
                // 在线支付未开通
                startRemarkActivity(1058, 1)
            } else if (!CheckoutData.isCardPayEnabled()) {
                // 会员卡未开通
                PayNavigator.openRemarkInput(this, remark, 282)
            }
        }
    }

    private fun dismissLoadingAndLog(msg: String) {
        // Loading is dismissed and the message logged before checkout restarts.
        dismissLoading()
        AppLogger.logger().log(msg)
        restartCheckout()
    }

    private fun showErrorWarning(errorMsg: String) {
        val warningDialog: WarningDialogFragment = WarningDialogFragment.newWithMessage(errorMsg)
        warningDialog.setSingleButtonMode(true)
        warningDialog.show(this)
        // Primary and confirm both act as the back button; secondary does nothing.
        warningDialog.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onPrimary() {
                onTitleLeftClick(null)
            }

            override fun onSecondary() {}
            override fun onConfirm(data: Intent?) {
                onTitleLeftClick(null)
            }
        })
    }

    fun enableCheckoutControls() {
        findViewById<ImageView>(ViewIds.left_iv).isEnabled = true
        findViewById<LinearLayout>(ViewIds.customer_ll).isEnabled = true
        findViewById<LinearLayout>(ViewIds.guider_ll).isEnabled = true
        findViewById<LinearLayout>(ViewIds.remark_ll).isEnabled = true
        findViewById<Button>(ViewIds.discount_btn).isEnabled = true
        findViewById<Button>(ViewIds.coupon_btn).isEnabled = true
        findViewById<Button>(ViewIds.print_btn).isEnabled = true
        findViewById<Button>(ViewIds.finish_btn).isEnabled = true
        findViewById<Button>(ViewIds.finish_btn2).isEnabled = true
    }
}
