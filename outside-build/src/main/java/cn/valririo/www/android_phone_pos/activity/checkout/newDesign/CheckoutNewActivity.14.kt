package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.HostClientLoginEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.DeviceUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkCashier
import app.printer.config.AppConfig
import app.printer.config.AppState
import debug.Logger
import ids.ViewIds
import loading.LoadingHolder
import logging.AppLogger
import navigation.PayNavigator
import order.PendingOrderService
import payment.CheckoutData
import payment.ExtData
import payment.MarkNoManager
import payment.PayData2
import tuangou.TuangouNavigator

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var remark: String? = null
    private lateinit var payData: PayData2
    private lateinit var extData: ExtData
    private var loadingHolder: LoadingHolder? = null
    private var cardCostApplied = false
    private var isCombinePay = false

    // =========================================================================================
    // Companion
    // =========================================================================================
    companion object {
        private var lastOpenTime: Long = 0

        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=$lastOpenTime")
        }
    }

    override fun onClick(view: View?) {
        // Blocked clicks return before logging, so they leave no trace in the log.
        if (!canOperate || ActionGuard.isBlocked() || view == null) return
        if (clickBlocked) return

        AppLogger.getInstance().log(TAG, "onClick: ${AmountFormatter.viewName(view)}")
        when (view.id) {
            R.id.single_pay_ll -> {
                // resetPayment runs only on a real mode change, so tapping the already selected
                // mode keeps the entered payments.
                if (CheckoutData.isCombinePay()) {
                    CheckoutData.setCombinePay(false)
                    getViewById(ViewIds.combine_pay_tv).isSelected = false
                    getViewById(ViewIds.single_pay_tv).isSelected = true
                    resetPayment()
                }
            }

            R.id.combine_pay_ll -> {
                // Refund orders always stay in single payment mode.
                if (CheckoutData.isRefund()) {
                    toast(R.string.refund_cannot_combine_pay)
                } else if (!CheckoutData.isCombinePay()) {
                    CheckoutData.setCombinePay(true)
                    getViewById(ViewIds.single_pay_tv).isSelected = false
                    getViewById(ViewIds.combine_pay_tv).isSelected = true
                    resetPayment()
                }
            }

            R.id.guider_ll -> navigateTo(0)

            R.id.customer_ll -> openCustomerDetail()

            R.id.label_ll -> navigateExt(0)

            R.id.remark_ll -> PayNavigator.toRemark(this, remark, 42)

            R.id.discount_btn -> {
                if (CheckoutData.hasRefundOrExchangeProducts()) {
                    toast(R.string.refund_and_exchange_products_cannot_discount)
                } else if (CheckoutData.getAmount().signum() == 0) {
                    toast(R.string.order_can_not_change_amount)
                } else if (isCombinePay) {
                    PayNavigator.toDiscount(this, CheckoutData.getDiscountData())
                } else {
                    val fragment = AuthDialogFragment.newInstance(1356752344715408820L)
                    fragment.setCallback(object : AuthDialogFragment.AuthCallback {
                        override fun onAuthSuccess(cashier: SdkCashier) {
                            // This flag, not CheckoutData.isCombinePay(), gates the auth dialog.
                            // Once set it stays true for this page, so later discount clicks open
                            // the discount page without asking again.
                            isCombinePay = true
                            // Re-dispatches the click through onClick, which now takes the
                            // isCombinePay branch and opens the discount page.
                            getViewById(ViewIds.discount_btn).performClick()
                        }

                        override fun onCancel() {}
                    })
                    fragment.show(this)
                }
            }

            R.id.coupon_btn -> {
                if (CheckoutData.hasRefundProducts()) {
                    toast(R.string.refund_products_cannot_use_coupon)
                } else {
                    PayNavigator.toCouponSelect(this, false, null)
                }
            }

            R.id.finish_btn,
            R.id.finish_btn2,
            R.id.finish_and_continue_appointment_btn -> {
                // Set before the fast-click check, so it reflects the last of these buttons
                // pressed even when that click is dropped as too fast.
                cardCostApplied = view.id == R.id.finish_and_continue_appointment_btn
                if (ActionGuard.isFastClick()) {
                    AppLogger.getInstance().log("${AmountFormatter.viewName(view)}快速点击")
                } else {
                    ActionGuard.markClick()
                    tryFinish()
                }
            }

            R.id.pre_ticket_print_ll -> updateTableStatus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // While recovering, no layout, listeners or loading holder are set up.
        if (isRecovering) return

        val loginCashier = AppState.cashierData
        // Without a logged-in cashier the page builds no views.
        if (loginCashier?.loginCashier == null) {
            return
        }

        // Only one checkout page may be open at a time
        if (lastOpenTime != 0L) {
            logDuplicateCheckout()
            finish()
            return
        }
        lastOpenTime = System.currentTimeMillis()

        setContentView(R.layout.activity_checkout_new)
        bindViews()
        // 初始状态：单支付选中
        getViewById(ViewIds.single_pay_tv).isSelected = true
        (getViewById(ViewIds.right_iv) as ImageView).setImageResource(R.drawable.ic_settting)
        initPayPage()
        refreshPayViews()
        refreshPayPage()
        bindClickListeners()
        inflateHeaderView()
        // 初始化实收金额和找零
        (getViewById(ViewIds.real_take_tv) as TextView).text = NumberUtil.formatAmount(CheckoutData.getRealTakeAmount())
        (getViewById(ViewIds.change_tv) as TextView).text = "0.00"
        loadingHolder = object : LoadingHolder(this) {
            override fun onSuccess(respondTag: String) {
                showResult(respondTag, R.string.pay_success)
            }

            override fun onRetry(respondTag: String) {
                // Retry does nothing when no online pay method is selected.
                if (CheckoutData.getOnlinePayMethod() != null) {
                    callRetryPay(10, CheckoutData.getOnlinePayMethod()!!.code, respondTag)
                }
            }

            override fun onQuery(respondTag: String?) {
                queryPayResult(payData.getOrderNo()!!, respondTag!!)
            }
        }

        AppState.checkoutShown = true

        // The pre-ticket entry exists only in this mode, and config can hide it again after the
        // listener is attached.
        if (DeviceUtil.isYSixMode()) {
            getViewById(ViewIds.pre_ticket_print_ll).visibility = View.VISIBLE
            getViewById(ViewIds.pre_ticket_print_ll).setOnClickListener(this)
            if (AppConfig.hidePreTicketPrint) {
                getViewById(ViewIds.pre_ticket_print_ll).visibility = View.GONE
            }
        }

        CheckoutData.bindActivity(this)

        val sellingData = CheckoutData.getSellingData()!!
        // Prepared coupons in either list send the user to the group-buy page instead of
        // refreshing pay data; both paths log the same entry line.
        if (sellingData.usePrepareCoupons.isNullOrEmpty() && sellingData.usePrepareCouponsV2.isNullOrEmpty()) {
            refreshPayData()
            AppLogger.getInstance().log(TAG, "（onCreate）进入收银界面")
        } else {
            TuangouNavigator.start(this, extData.getExtInfo()!!)
            AppLogger.getInstance().log(TAG, "（onCreate）进入收银界面")
        }
    }

    override fun onDestroy() {
        MarkNoManager.reset()
        AppState.restoreState(AppState.savedState)
        AppState.runtime.checkoutOpen = false
        super.onDestroy()
        AppLogger.getInstance().log(TAG, "（onDestroy）退出收银界面")
    }

    @fc.h
    fun onDeviceChange(event: DeviceEvent) {
        Logger.log("onDeviceChange event = $event")
        // Only device type 5 is forwarded; the handler updates views, so it is posted to the UI
        // thread.
        if (event.device == 5) {
            val type = event.type
            runOnUiThread { onOnlinePayProgress(type) }
        }
    }

    @fc.h
    fun onHostClientLoginEvent(event: HostClientLoginEvent) {
        val presenter: PendingOrderService
        val tableStatus: TableStatus
        val sellingData = CheckoutData.getSellingData()
        // A null or empty table list means there is nothing to re-lock; otherwise only the first
        // table is locked.
        if (sellingData?.sdkRestaurantTables.isNullOrEmpty()) return
        AppLogger.getInstance().logError(TAG, "收银界面补加锁")

        presenter = getPresenter()
        val sellingData2 = CheckoutData.getSellingData()
        tableStatus = sellingData2!!.sdkRestaurantTables[0].tableStatus
        presenter.lockTable(tableStatus) { errorCode, errorMsg ->
            if (errorCode != 0) {
                if (isBusy()) {
                    callShowError(errorMsg)
                } else {
                    setSessionToken(errorMsg)
                }
            }
        }
    }

}
