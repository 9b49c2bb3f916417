package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.view.View
import c3.Logger
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.GeneralPaymentResultEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.WaitForScanEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.isSportsOrArt
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import e5.AppLogger
import fc.Subscribe
import i5.CheckoutPresenter
import j2.PayNavigator
import k4.ConsumeCouponCache
import k4.CouponList
import k5.MoneyUtils
import app.printer.config.AppConfig
import app.printer.config.AppState
import u.CheckoutData
import u.ExtData
import u.MarkNoManager
import u.PayData2
import u.StatusData
import u.CustomerData
import v.CartCleaner
import java.math.BigDecimal

/**
 * 收银界面
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var isPaying = false

    private var autoFinish = false
    private var checkoutPresenter: CheckoutPresenter? = null


    private var cashier: SdkCashier? = null

    private var customerSelected = false

    private var netWarningDialog: NetWarningDialogFragment? = null

    private var payMethods = mutableListOf<SdkCustomerPayMethod>()
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var secondPayMethod: SdkCustomerPayMethod? = null
    private lateinit var payData: PayData2
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData
    private lateinit var statusData: StatusData

    private var isCustomerPaying = false

    private var hasPendingWarning = false

    private var hangOrderRestore = false

    private var customerPayEnabled = false

    private var isAdyenPay = false

    private var payMsg: String? = null

    private var couponApplied = false


    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        // Events other than type 19, and any that arrive outside customer payment or while
        // finishing, only set isPaying and stop here.
        if (!isCustomerPaying || event.type != 19 || isFinishing) {
            isPaying = true
            return
        }

        dismissLoading()
        if (hasPendingWarning) {
            hasPendingWarning = false
            setResult(1, this.intent)
            finish()
        }

        if (AppState.currentState.couponPayState.isPending()) {
            // The pending flag is cleared first, so a later rerun does not pay with the coupon
            // again.
            AppState.currentState.couponPayState.setPending(false)
            // The coupon comes from CouponList first and falls back to ConsumeCouponCache.
            val couponV2 = CouponList.coupons.firstOrNull()
            val coupon = if (couponV2 != null) {
                couponV2.payMethodCode
            } else {
                ConsumeCouponCache.coupons.firstOrNull()?.payMethodCode
            }
            //优惠券
            if (coupon != null) {
                val sdkCustomer = extData.orderSn!!

                CartCleaner.payWithCoupon(this, coupon, sdkCustomer)
                return
            }


        }

        AppLogger.getInstance().log(tagPrefix, "跑促销返回onRerunPromotion 总金额 = ", NumberUtil.format(CheckoutData.discountResult!!.totalAmount))
        MarkNoManager.update(this)

        // abs() keeps payTotal positive even when realPayAmount is negative.
        var pmTotal: BigDecimal = CheckoutData.sellingMrg!!.realPayAmount.abs()
        CheckoutData.payTotal = pmTotal

        // Without customer pay, the discounted amount replaces the selling total and is also
        // stored in extData.
        if (!customerPayEnabled) {
            pmTotal = CheckoutData.discountAmount.add(BigDecimal.ZERO)
            extData.discountAmount = pmTotal
        }

        payData.refreshAmounts()

        Logger.info("onRerunPromotion discountAmount = " + CheckoutData.discountAmount)

        // This snapshot is taken after refreshAmounts, so it holds the refreshed discount.
        CheckoutData.originalDiscountAmount = BigDecimal.ZERO.add(CheckoutData.discountAmount)
        if (CheckoutData.discountResult!!.sdkCustomer != null && ListUtil.isNotEmpty(CheckoutData.discountResult!!.shoppingCards)) {
            // In cost mode the card money goes into shoppingCardCost when that entry exists;
            // otherwise the equivalent is zero.
            if (AppConfig.useShoppingCardCost || isSportsOrArt()) {
                if (customerData.shoppingCardCost != null) {
                    customerData.equivalentShoppingCardMoney = MoneyUtils.toBigDecimal(CheckoutData.discountResult!!.shoppingCardMoney)
                    customerData.shoppingCardCost!!.amount = customerData.equivalentShoppingCardMoney
                } else {
                    customerData.equivalentShoppingCardMoney = BigDecimal.ZERO
                }
            } else {
                customerData.equivalentShoppingCardMoney = MoneyUtils.toBigDecimal(CheckoutData.discountResult!!.shoppingCardMoney)
            }
        }
        Logger.info("onRerunPromotion equivalentShoppingCardMoney = " + customerData.equivalentShoppingCardMoney)
        Logger.info("onRerunPromotion appliedMoneyFromCustomerPoint = " + CheckoutData.discountResult!!.appliedMoneyFromCustomerPoint)

        if (isAdyenPay) {
            isAdyenPay = false
            CheckoutData.onlinePayMethod = null
            CheckoutData.onlinePayAmount = BigDecimal.ZERO

            val payMethodAmountMap = CheckoutData.payMethodAmounts
            val onlineMap = mutableMapOf<SdkCustomerPayMethod, BigDecimal>()
            for ((key, value) in payMethodAmountMap) {
                if (key.isOnlinePay()) {
                    onlineMap[key] = value
                }
            }

            if (onlineMap.isNotEmpty()) {
                // Only the first online entry, in the map's iteration order, is used.
                val onlinePayMethod = onlineMap.keys.elementAt(0)
                CheckoutData.onlinePayMethod = onlinePayMethod

                val onlinePayAmount = onlineMap.values.elementAt(0)
                CheckoutData.onlinePayAmount = onlinePayAmount

                // A single online payment is forced to cover the whole post-point amount. For
                // example, if it was 50 and payAfterPointEx is 45, both the map entry and
                // onlinePayAmount become 45.
                if (!CheckoutData.isCombinePay && CheckoutData.onlinePayAmount.compareTo(CheckoutData.payAfterPointEx) != 0) {
                    CheckoutData.payMethodAmounts[CheckoutData.onlinePayMethod!!] = CheckoutData.payAfterPointEx
                    CheckoutData.onlinePayAmount = CheckoutData.payAfterPointEx
                }
            }

            refreshPayData()

            // With an online method present, the result is handed to onCheckoutResult on the UI
            // thread, and payMethodAmounts is left as it is.
            if (CheckoutData.onlinePayMethod != null) {
                runOnUiThread {
                    val netResult = NetResult(CheckoutData.onlinePayMethod)
                    onCheckoutResult(netResult, null)
                }
                return
            }
        }

        // Otherwise the stored method amounts are emptied before the list is rebuilt.
        val payMethodAmountMap = CheckoutData.payMethodAmounts
        payMethodAmountMap.clear()

        runOnUiThread {
            payList(false, null)
        }
    }


    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        if (event.type == 42) {
            //优惠券返回
            val couponV2 = CouponList.coupons.firstOrNull()
            val pm = if (couponV2 != null) {
                couponV2.payMethodCode
            } else {
                ConsumeCouponCache.coupons.firstOrNull()?.payMethodCode
            }

            if (pm != null) {
                CartCleaner.payWithCoupon(this, pm, extData.orderSn!!)
            } else {
                // With no coupon left, the used coupon method is cleared and payment finishes.
                AppState.currentState.sellingData.usedCouponPayMethod = null
                finishPayment()
            }

            return
        }

        if (customerSelected) {
            refreshPayData()
        }
    }


    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val tag = event.tag
        Logger.info("CheckoutActivity onLoadingEvent = $event")
        AppLogger.getInstance().log(
            tagPrefix, "onLoadingEvent tag: ", tag, "; code: ", event.callBackCode,
            "; actionCode: ", event.actionCode
        )

        if (tag == tagPrefix + "waitPay") {
            //线上支付
            if (event.callBackCode == 1) {
                checkoutPresenter?.onWaitPaySuccess()
                startMarkNoFlow()
            } else if (event.callBackCode == 2) {
                checkoutPresenter?.onWaitPayFail()
                // isWaitingPay is reset before the controls are re-enabled.
                CheckoutData.isWaitingPay = false
                //刷新界面
                enableCheckoutControls()
            }
            return
        }

        if (tag == tagPrefix + "onlinePay" || tag == tagPrefix + "generalCodeCheckRequest"
            || tag == tagPrefix + "onlinePayScanCancel"
        ) {
            // Callback codes 1 and 2 end handling here. actionCode is only read for any other
            // callback code.
            if (event.callBackCode == 1) {
                CheckoutData.paySuccess = true
                tryFinish()
                updateWxFacePayResult(true)

                CheckoutData.isOnlinePaying = false
                isAdyenPay = false
                return
            } else if (event.callBackCode == 2) {
                CheckoutData.paySuccess = false
                payData.setOnlinePayResult(null)
                // On failure the amount backed up in extData is restored.
                CheckoutData.payAmount = extData.payAmountBackup
                updateWxFacePayResult(false)


                CheckoutData.isOnlinePaying = false
                return
            }
            // actionCode 3 retries through waitPromotionThenPay while paying is still active;
            // otherwise checkout data is cleared and the screen closes as cancelled.
            if (event.actionCode == 3) {
                if (isPayActive) {
                    waitPromotionThenPay(10)
                } else {
                    CheckoutData.clear()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }

                return
            }
            if (event.actionCode == 5) {
                //显示强制结账Dialog
                showForceCheckoutDialog(tag)
                return
            }
            if (event.actionCode == 1) {
                //显示取消支付Dialog
                val dialogFragment = WarningDialogFragment.newWithMessageRes(R.string.online_cancel_warning)
                dialogFragment.setShowCloseButton(false)
                dialogFragment.setCancelText(getString(R.string.online_pay_cancel))
                dialogFragment.setOkText(getString(R.string.online_pay_continue))
                dialogFragment.setDialogListener(object : WarningDialogFragment.OnWarningDialogClickListener {
                    // Continuing posts result code 1; cancelling re-posts a LoadingEvent with
                    // callback code 4 for the same tag.
                    override fun onWarningDialogOkClick() {//继续
                        postcard(null, tag)
                    }

                    override fun onWarningDialogCancelClick() {//取消支付
                        postcard(WaitForScanEvent.CANCEL, tag)
                    }
                })

                dialogFragment.show(this)
            }

            return
        }

        if (tag == tagPrefix + "onlinePayCancel") {
            //线上支付
            Logger.info("TAG_ONLINE_PAY_CANCEL = $event")
            // Code 1 restores the backed-up amount, code 2 keeps the current one, and code 4 is
            // treated as a completed payment.
            when (event.callBackCode) {
                1//成功
                -> {
                    CheckoutData.payAmount = extData.payAmountBackup
                    payData.setOnlinePayResult(null)
                    CheckoutData.isOnlinePaying = false
                }
                2//失败
                -> {
                    payData.setOnlinePayResult(null)
                    CheckoutData.isOnlinePaying = false
                }
                4 -> {
                    CheckoutData.paySuccess = true
                    tryFinish()
                }
            }
        }
    }


    private fun postcard(event: WaitForScanEvent?, tag: String) {
        // A null event means continue. Any non-null event posts callback code 4, whatever its
        // value.
        if (event == null) {
            BusProvider.getInstance().post(GeneralPaymentResultEvent(componentName, 1))
        } else {
            BusProvider.getInstance().post(LoadingEvent(tag, 4, cashier, payMsg, componentName))
        }
    }


    override fun onResume() {
        super.onResume()
        AppLogger.getInstance().log(tagPrefix, "-onResume")
        // A stored payment message is shown once on resume and then dropped.
        if (payMsg != null && payMsg!!.isNotEmpty()) {
            showErrorWarning(payMsg!!)
            payMsg = null
        }
    }

    override fun onStop() {
        super.onStop()
        AppLogger.getInstance().log(tagPrefix, "-onStop")
    }

    fun onPayMethodClick(view: View?) {
        Logger.debug("chl", " onPayMethodClick()")
        if (!isPayActive || ActionGuard.isFastClick()) {
            return
        }
        if (!hasCheckoutData()) {
            return
        }
        // Adyen handling and status are reset before a new method is chosen.
        isAdyenPay = false
        statusData.setStatus(0)

        val id = view!!.id
        // The first page indexes payMethods by view id directly. Later pages skip the first page's
        // slots (9 when autoFinish, else 12) plus 12 per further page. For example, with
        // autoFinish, currentItem 2 and id 3 the offset is 9 + 12 = 21 and the index is 24;
        // without autoFinish it is 27.
        val payMethod: SdkCustomerPayMethod = if (svp.currentItem == 0) {
            // 第1页
            payMethods[id]
        } else {
            val pageSize = if (autoFinish) 9 else 12
            val offset = pageSize + (svp.currentItem - 1) * 12
            payMethods[offset + id]
        }

        AppLogger.getInstance().log(tagPrefix, "onPayMethodClick paycode: " + payMethod.code)
        // Methods that cannot be combined are refused while in combined payment.
        if (CheckoutData.isCombinePay && payMethod.notSupportCombinePay()) {
            showToast(R.string.payment_can_not_combine)
            return
        }

        onPayMethodSelected(payMethod)
    }

    public override fun onTitleLeftClick(leftView: View?) {
        AppLogger.getInstance()
            .log(tagPrefix, "点击左上角返回（onTitleLeftClick） isPaying = " + CheckoutData.isPaying + ", hasSaved=" + hangOrderRestore)
        // While paying, back only leaves when hangOrderRestore is set; otherwise the click is
        // ignored.
        if (CheckoutData.isPaying) {
            if (hangOrderRestore) {
                CheckoutData.clear()
                setResult(Activity.RESULT_OK)
                finish()
            }

            return
        } else {
            onBackCheckout()
        }
    }


    override fun onTitleRightClick(view: View?) {
        // A takeout order can only go home once payment has started.
        if (extData.isTakeout) {
            if (!CheckoutData.isPaying) {
                showToast(R.string.takeout_order_checkout_back_tip)
                return
            }
        }

        couponApplied = AppConfig.useCouponPay
        PayNavigator.goHome(this)
    }


    companion object {
        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=" + openTime)
        }
    }

}
