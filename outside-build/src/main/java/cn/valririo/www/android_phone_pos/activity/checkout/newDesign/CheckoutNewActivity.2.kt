package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.widget.RelativeLayout
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.payment_equipment.PayData
import cn.valririo.www.mo.SdkThirdPartyPayment
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.util.TradeModeUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import checkout.CheckoutLog
import checkout.CheckoutPresenter
import checkout.CheckoutState
import checkout.SellingData
import cashier.CashierHelper
import coupon.ConsumeCouponCache
import coupon.CouponList
import listener.PayListener
import ids.ViewIds
import app.printer.config.AppConfig
import app.printer.config.AppState
import settings.CheckoutUtil
import paydata.CheckoutData
import paydata.CustomerData
import paydata.ExtData
import paydata.PaymentData
import paycode.PayLogReporter
import logger.AppLogger
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private var openTime = 0L

        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.get().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=${openTime}")
        }
    }

    private lateinit var payData: PaymentData
    private lateinit var extData: ExtData
    private lateinit var contentView: View
    private var checkoutPresenter: CheckoutPresenter? = null
    private var payMethods2: List<SdkCustomerPayMethod> = ArrayList()
    private var isPaying: Boolean = false
    private var netWarningDialog: NetWarningDialogFragment? = null
    private var hasNetWarning: Boolean = false
    private var firstPayMethod: SdkCustomerPayMethod? = null
    private var secondPayMethod: SdkCustomerPayMethod? = null
    private var remark: String? = null
    private var orderNo: String? = null
    private var customerData: CustomerData? = null
    private var autoFinish: Boolean = false
    private var cardCostApplied: Boolean = false
    private var isComboMode: Boolean = false
    private var isAdyenPay: Boolean = false
    private var hangOrderRestore: Boolean = false
    private var guiders: List<SdkGuider>? = null
    private var cashierHelper: CashierHelper? = null
    private var payStartTime: Long = 0


    private fun onBackCheckout() {
        // Back is refused while a payment is in flight, including an Adyen payment, so the
        // checkout state is never cleared under a running payment.
        if (CheckoutData.isCheckoutBusy() || isAdyenPay) {
            AppLogger.get().log("正在发起支付，无法返回")
            return
        }
        // A takeout order can only leave this page when it is also a special order.
        if (extData.isTakeout() && !CheckoutData.isSpecialOrder()) {
            showToast(R.string.takeout_order_checkout_back_tip)
            return
        }
        if (!CheckoutData.isSpecialOrder()) {
            val checkoutState = CheckoutData.getCheckoutState()!!
            // In sale mode the page closes without clearing CheckoutData or resetting the cashier;
            // the SaleEvent with type 1 is posted first.
            if (checkoutState.isSaleMode) {
                val saleEvent = SaleEvent()
                saleEvent.type = 1
                BusProvider.getInstance().post(saleEvent)
                finish()
                return
            }
        }

        // A restored hung order only drops the checkout data and returns RESULT_OK, skipping the
        // mode and cashier reset below.
        if (hangOrderRestore) {
            CheckoutData.clear()
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // The global reset runs before the wholesale early exit, so wholesale also leaves the
        // default mode active and no checkout flagged.
        AppState.switchMode(AppState.defaultMode)
        AppState.cashier.isCheckingOut = false
        CheckoutUtil.reset()
        CheckoutData.clear()

        if (TradeModeUtil.isWholesaleTrade()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        CheckoutLog.record(tag)

        // In this mode the selling data is replaced unless the order is a reservation or the
        // config keeps it.
        if (TradeModeUtil.isYSixMode()) {
            if (!extData.isReservation() && !AppConfig.retainSellingData) {
                AppState.cashier.sellingData = SellingData()
            }
            setResult(Activity.RESULT_CANCELED)
        } else {
            if (CheckoutData.hasCoupon()) {
                resetCoupon()
            }
            val checkoutState2 = CheckoutData.getCheckoutState()!!
            // RESULT_OK is returned, with the discount kept, when printing is pending or the order
            // is special; otherwise the discount is reset.
            if (!checkoutState2.needPrint && !CheckoutData.isSpecialOrder()) {
                resetDiscount()
                setResult(Activity.RESULT_CANCELED)
            } else {
                setResult(Activity.RESULT_OK)
            }
        }
        finish()
    }

    // Replaces the generic online pay item with the concrete pay method that matches the scanned code.
    private fun backOnlinePayMethod(payMethod: SdkCustomerPayMethod?, amount: BigDecimal) {
        AppLogger.get().log(tag, "backOnlinePayMethod: payMethod=$payMethod, amount=${amount.toPlainString()}")

        // The generic item with code -999999999 is swapped only when the page auto-finishes and an
        // auth code exists; isFirstPayCode chooses between firstPayMethod and secondPayMethod.
        if (payMethod!!.code == -999999999 && autoFinish && !payData.getAuthCode().isNullOrEmpty()) {
            val online = CheckoutData.getPayItems().keys.find { it.code == -999999999 }
            CheckoutData.getPayItems().remove(online)
            if (PayLogReporter.isFirstPayCode(payData.getAuthCode())) {
                CheckoutData.getPayItems()[firstPayMethod!!] = amount
            } else {
                CheckoutData.getPayItems()[secondPayMethod!!] = amount
            }

            // The discount context still holds the generic code; rewriting it keeps its pay
            // methods matching the pay items just stored.
            val discountResult = AppState.cashier.sellingData.discountResult
            if (discountResult != null) {
                discountResult.discountContext.paymethods.find { it.code == -999999999 }?.apply {
                    code = if (PayLogReporter.isFirstPayCode(payData.getAuthCode())) {
                        firstPayMethod!!.code
                    } else {
                        secondPayMethod!!.code
                    }
                }
            }
            return
        }

        if (payMethod.code == -11111111 || payMethod.isAbcJiaxingScan) {
            if (!payData.getAuthCode().isNullOrEmpty()) {
                // All four related entries are removed first, so a rescan never leaves two items
                // for one payment.
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -11111111 })
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -1097 })
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -1099 })
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -1101 })

                val realCode = when {
                    PayLogReporter.isFirstPayCode(payData.getAuthCode()) -> payMethods2.find { it.code == -1097 }
                    PayLogReporter.isSecondPayCode(payData.getAuthCode()) -> payMethods2.find { it.code == -1099 }
                    else -> payMethods2.find { it.code == -1101 }
                }

                if (realCode != null) {
                    CheckoutData.getPayItems()[realCode] = amount
                } else {
                    WarningDialogFragment.newInstance(R.string.invalid_payment_code_please_retry).show(baseActivity)
                }
                return
            }
        }

        // Also reached by code -11111111 without an auth code; an existing entry for the same
        // method has its amount replaced.
        CheckoutData.getPayItems()[payMethod] = amount
    }

    private fun sendOnlinePay() {
        AppLogger.get().log(tag, "发起在线支付, 支付方式：${CheckoutData.getCurrentPayMethod()}")
        val onlinePayMethod = CheckoutData.getCurrentPayMethod() ?: return

        // A second call while a scan payment is pending cancels it instead of starting another.
        if (CheckoutData.isScanPayPending()) {
            cancelOnlineScanPay()
            return
        }

        if (onlinePayMethod.isWxFacePay) {
            startFacePay(onlinePayMethod)
        } else {
            // The order is pre-saved only when no coupon pay, group or consumed coupon, deposit,
            // or combined return and exchange is present.
            var checkout = true
            for ((key) in CheckoutData.getPayItems()) {
                if (key?.isCouponPay == true) {
                    AppLogger.get().log("isCouponPay，不预保存单据")
                    checkout = false
                    break
                }
            }

            if (CheckoutData.getGroupCoupon() != null || !ConsumeCouponCache.coupons.isEmpty() || !CouponList.coupons.isEmpty()) {
                AppLogger.get().log("存在团购券，不预保存单据")
                checkout = false
            }
            if (extData.isDeposit()) {
                AppLogger.get().log("收定金，不预保存单据")
                checkout = false
            }
            val checkoutState = CheckoutData.getCheckoutState()!!
            if (checkoutState.hasReturnItems() && CheckoutData.getSellingData()!!.tempReturnList.isNotEmpty() && CheckoutData.getSellingData()!!.tempExchangeList.isNotEmpty()) {
                checkout = false
            }

            if (checkout) {
                showLoading()
                // The pay page opens only after the pre-order succeeds; on error only a toast is
                // shown.
                runPreOrder(object : PayListener {
                    override fun success() {
                        cancelPayProgress()
                        goToPayActivity(AppConfig.newOnlinePay)
                    }

                    override fun error(msg: String) {
                        cancelPayProgress()
                        showToast(msg)
                    }
                })
                return
            }
            goToPayActivity(AppConfig.newOnlinePay)
        }
    }

    private fun onOnlinePayProgress(status: Int) {
        if (isActive) {
            // Status 1 after a net warning clears the warning and retries through
            // waitPromotionThenPay(10).
            if (status == 1) {
                if (hasNetWarning) {
                    cancelPayProgress()
                    hasNetWarning = false
                    waitPromotionThenPay(10)
                }
            } else if (hasNetWarning && System.currentTimeMillis() - payStartTime > 300000L) {
                cancelPayProgress()
                showToast(R.string.online_pay_fail)
                if (isActive) {
                    showNetErrorDialog()
                }
            }
        }
    }

    private fun onOnlinePayTimeout() {
        tryFinish()
        updateWxFacePayResult(true)
        CheckoutData.setPayLocked(false)
    }

    // Runs off the main thread: waits up to 10 s while the checkout is busy, then starts online pay on the UI thread.
    private fun waitIdleThenPay() {
        val endTime = System.currentTimeMillis() + 10000
        // Polls every 10 ms; when the deadline passes, payment starts even if the checkout is
        // still busy.
        while (System.currentTimeMillis() < endTime && CheckoutState.isBusy) {
            SystemClock.sleep(10L)
        }
        findViewById<RelativeLayout>(ViewIds.content_ll).post {
            cancelPayProgress()
            sendOnlinePay()
        }
    }

    private fun onThirdPayResult(sdkThirdPartyPayment: SdkThirdPartyPayment?) {
        if (sdkThirdPartyPayment != null) {
            // A non-null result replaces earlier third-party payments with this single one; a null
            // result still clears processing and sets the pay flag.
            CheckoutData.setThirdPartyPayments(ArrayList())
            CheckoutData.getThirdPartyPayments()!!.add(sdkThirdPartyPayment)
        }
        CheckoutData.setProcessing(false)
        CheckoutData.setPayFlag(true)
        tryFinish()
    }

    private fun callThirdPay(sn: String, sdkCustomerPayMethod: SdkCustomerPayMethod) {
        AppLogger.get().log(tag, "callThirdPay: sn = $sn, sdkCustomerPayMethod = $sdkCustomerPayMethod")
        val equipment = ManagerApp.equipmentManager.findPayEquipment(ManagerApp.getInstance())
        // Without pay equipment nothing is sent, and onThirdPayResult is never called.
        if (equipment != null) {
            val code = sdkCustomerPayMethod.code
            val checkoutState = CheckoutData.getCheckoutState()!!
            val buildPayRemark = checkoutState.buildPayRemark(sdkCustomerPayMethod.name)

            val payData = PayData().apply {
                amount = CheckoutData.getSellingData()!!.amount
                orderNo = sn
                // paymentType stays unset when the code is not in AppState.payMethods.
                AppState.payMethods.find { it.code == code }?.let {
                    paymentType = it
                }
                orderInfo = buildPayRemark
            }

            equipment.offerPayOrderInfo(payData) { paymentResult -> onThirdPayResult(paymentResult) }
        }
    }

    /**
     * Runs at most one clear at a time per activity; the presenter is nulled, so a repeated call
     * skips the pre-order cleanup but still resets the pay flags.
     */
    @Synchronized
    private fun clearPayState(clearLocalPreOrder: Boolean) {
        checkoutPresenter?.let {
            if (clearLocalPreOrder) {
                it.clearLocalPreOrder()
            }
            extData.clearPreOrder()
            checkoutPresenter = null
        }
        updateWxFacePayResult(false)
        CheckoutData.setPayFlag(false)
        payData.setOrderSn(null)
        CheckoutData.setPayLocked(false)
        enableCheckoutControls()
    }
}
