package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.TakeOutPayEvent
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.PointRuleUtil
import cn.valririo.www.util.YSixUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import checkoutdata.CheckoutData
import checkoutdata.CustomerData
import checkoutdata.MarkNoManager
import checkoutdata.PayData2
import app.printer.config.AppConfig
import app.printer.config.AppState
import constant.BuildFlags
import java.math.BigDecimal
import launcher.PayNavigator
import logging.AppLogger
import multicode.MutiCodeApi
import payapi.PayLogReporter
import app.dao.CashierPermission
import app.pendingorder.CloudSync

// Part of the class CheckoutNewActivity. Members used here but declared in other parts:
//   private fun startPayByMethod()
//   private fun startPay(isClick: Boolean)
//   private fun finishPayment()
//   private fun handlePointsExchange()
//   private fun addTypeEightResult(payAmount: BigDecimal): BigDecimal
//   private fun getPayableAmount(): BigDecimal
//   private fun checkCustomerRequired(): Boolean
//   private fun showLoadingDialog(cancelDelayCnt: Int, requestTag: String)
//   fun enableCheckoutControls()
//   @Synchronized fun tryFinish(): Boolean
//   fun openCustomerDetail()
//   fun refreshPayData()
//   private fun navigateTo(target: Int)
//   private fun navigateExt(target: Int)
//   private fun callShowToast(message: String)
//   private fun callFetchCustomer(customerUid: String)
//   private fun callPayMethod(method: SdkCustomerPayMethod, isClick: Boolean)
//   private var couponLoaded: Boolean
//   private var multiCode: MutiCodeToCustomer?
//   companion: openTime: Long
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private var customerPayType = 0
    private var orderNo: String? = null
    private var autoPayApplied = false
    private var pendingPayMethodReselect = false
    private var isFinalPayment = false
    private lateinit var payData: PayData2
    private lateinit var customerData: CustomerData
    private var remark: String? = null
    private var autoSelectPayMethod = false
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var couponApplied = false
    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()
    private var cashier: SdkCashier? = null
    private var guiders: List<SdkGuider>? = null
    private val fragments: List<Fragment> = ArrayList()
    private var hasShownPayDialog = false
    private var payInfoList: List<PayInfoData> = ArrayList()

    private fun selectPayMethod(
        payMethod: SdkCustomerPayMethod,
        isClick: Boolean
    ) {
        if (checkCustomerRequired()) {
            return
        }
        //拦截：未授权支付方式
        if (checkCashierPayPermission(payMethod, isClick)) {
            return
        }
        val payItems = CheckoutData.payItems
        if (payItems.size > 0) {
            // Online methods and ADD_PAY_CODES methods may only be used alone. Selection is
            // refused if the cart already holds a different online method, or any ADD_PAY_CODES
            // method, even one with the same code.
            if (payMethod.isOnlinePay || BuildFlags.ADD_PAY_CODES.contains(payMethod.code)) {
                //拦截：线上支付方式不允许和其它支付方式同时使用
                var isOnline = false
                for ((key, _) in payItems) {
                    isOnline = (key.isOnlinePay && key.code != payMethod.code)
                                || BuildFlags.ADD_PAY_CODES.contains(key.code)
                    if (isOnline) {
                        break
                    }
                }
                if (isOnline) {
                    showToast(R.string.online_payment_can_not_combine)
                    return
                }
            }
        }
        if (AppConfig.guiderCheckEnabled && ListUtil.isEmptyList(guiders)) {
            selectedPayMethod = payMethod
            hasShownPayDialog = false
            navigateTo(1)
            return
        }
        if (!CheckoutData.isSinglePay()) {
            selectedPayMethod = payMethod
            hasShownPayDialog = false
            navigateExt(1)
            return
        }
        // Cleared here, so it is non-null only while a navigation started above is waiting to
        // reselect.
        selectedPayMethod = null
        if (CheckoutData.isMultiPay()) {
            var currentPayAmount: BigDecimal? = null
            var remainAmount = BigDecimal.ZERO
            // Adds up the amounts of the entries that come before this method in iteration order,
            // and takes this method's own amount if it already has one. Example: payable 100, cash
            // 30 and card 20 entered first, a type-8 result of 5. The sum is 50 - 5 = 45, so 55
            // remains.
            for ((key, value) in payItems) {
                if (key == payMethod) {
                    currentPayAmount = value
                    break
                }
                remainAmount = remainAmount.add(value)
            }
            for (payInfoData in payInfoList) {
                if (payInfoData.type == 8) {
                    remainAmount = remainAmount.subtract(payInfoData.result)
                    break
                }
            }
            remainAmount = getPayableAmount().subtract(remainAmount)
            // Code 19 offers the card balance, whatever remains. Code 2 caps the offer at customer
            // money plus card balance when that is lower.
            if (payMethod.code != null && payMethod.code == 19) {
                remainAmount = customerData.balance
            } else if (payMethod.code != null && payMethod.code == 2) {
                val customer = CheckoutData.sellingData!!.customer
                val customerBalance = customer.money.add(customerData.balance)
                if (customerBalance <= BigDecimal.ZERO) {
                    showErrorMsg("${getString(R.string.hys_customer_balance_less)}${
                        NumberUtil.format(CheckoutData.sellingData!!.customer.money)}")
                } else if (customerBalance <= remainAmount) {
                    remainAmount = customerBalance
                }
            } else if (payMethod.code != null && payMethod.code == 10) {
                if (!PointRuleUtil.isWithinLimitDate()) {
                    showToast(R.string.can_not_exchange_point_now)
                    return
                }
                val maxPoint = CheckoutData.sellingData!!.customer.point
                if (maxPoint.compareTo(BigDecimal.ZERO) <= 0) {
                    showToast(R.string.point_not_enough)
                    return
                }
                PayNavigator.navigateToPoints(
                    this,
                    customerData.pointValue,
                    customerData.customerUid,
                    CheckoutData.payTotal,
                )
                return
            }
            PayNavigator.openPayMethod(
                this,
                payMethod,
                currentPayAmount ?: remainAmount,
                remainAmount
            )
            return
        }
        if (payMethod.code != null && (payMethod.code == 2 || payMethod.code == 10)) {
            if (CheckoutData.sellingData!!.customer == null) {
                // Code 2 maps to 0 and code 10 maps to 1, so the choice is kept while the customer
                // is being picked.
                customerPayType = if (payMethod.code == 2) 0 else 1
                openCustomerDetail()
                return
            }
        }
        if (customerData.card != null) {
            // A card payment needs a balance of at least cardMinAmount.
            if (customerData.balance.compareTo(CheckoutData.cardMinAmount) < 0) {
                showErrorMsg(getString(R.string.shopping_card_amount_insufficient))
                return
            }
        }
        // The single-pay amount includes the type-8 adjustment.
        val payAmount = addTypeEightResult(getPayableAmount())
        if (payMethod.code != null && payMethod.code == 1) {
            PayNavigator.openOnlinePay(
                this,
                payMethod,
                payAmount,
                payAmount,
                !CheckoutData.isMultiPay()
            )
            return
        }
        if (payMethod.code != null && (payMethod.code == -999999999
                    || payMethod.code == 11 || payMethod.code == 13
                    || payMethod.code == -11111111)
            || payMethod.isPosScanClient) {
            PayNavigator.openPayDialog(this, payMethod, payAmount, false)
            return
        }
        if (payMethod.code != null && payMethod.code == 10) {
            if (!PointRuleUtil.isWithinLimitDate()) {
                showToast(R.string.can_not_exchange_point_now)
                return
            }
            val maxPoint = CheckoutData.sellingData!!.customer.point
            if (maxPoint.compareTo(BigDecimal.ZERO) <= 0) {
                showToast(R.string.point_not_enough)
                return
            }
            val usedPointMoney =
                CheckoutData.sellingData!!.discountResult.discountOptimization.applyingCustomerPoint.appliedMoneyFromCustomerPoint
            // Points must cover the whole amount in single-pay mode. Otherwise the message
            // suggests combined payment.
            if (usedPointMoney.compareTo(payAmount) < 0) {
                showErrorMsg(
                    getString(
                        R.string.point_not_enough_choose_combine_pay,
                        NumberUtil.format(usedPointMoney)
                    )
                )
                return
            }
            // Point usage is reset and payStatus set to 1 before finishPayment runs.
            customerData.setPointsUsed(false)
            CheckoutData.sellingData!!.pointAmount = BigDecimal.ZERO
            CheckoutData.sellingData!!.payStatus = 1
            customerPayType = 1
            finishPayment()
        } else if (payMethod.code != null && payMethod.code == 2) {
            startPay(isClick)
        } else {
            // Other methods take the full amount straight into payItems.
            CheckoutData.payItems[payMethod] = payAmount
            refreshPayData()
        }
    }

    /**
     * 支付取消
     */
    private fun cancelOnlineScanPay() {
        AppLogger.instance.info("支付扫码在线发起退款:" + payData.payCode)
        val tag = logPrefix + "onlinePayScanCancel";
        showLoadingDialog(0, tag)
        val payMethod = CheckoutData.getOnlinePayMethod()
        // This throws if no online method is in the cart.
        PayLogReporter.logOnlinePayCancel(payMethod!!.code, payData.payCode, CheckoutData.getOnlinePayMode(), tag)
        sendRequest(tag)
    }

    private fun logPayStatus() {
        if (isFinalPayment) {
            // The local payRef is preferred. AppState.lastPayRef is used only when it is null.
            if (payData.payRef != null) {
                PayLogReporter.logPayStatus(
                    payData.payRef,
                    null,
                    CheckoutData.getOnlinePayMethod()!!.code,
                    logPrefix
                )
            } else {
                PayLogReporter.logPayStatus(
                    null,
                    AppState.instance.lastPayRef,
                    CheckoutData.getOnlinePayMethod()!!.code,
                    logPrefix
                )
            }
        } else {
            val checkoutState = CheckoutData.getCheckoutState()
            PayLogReporter.logCheckoutState(checkoutState!!.checkoutUid, null, logPrefix)
        }
    }

    private fun postTakeOutPayEvent() {
        val takeOutPayEvent = TakeOutPayEvent()
        BusProvider.getInstance().post(takeOutPayEvent)
    }

    /**
     * 校验当前收银员是否拥有该支付方式的权限
     */
    private fun checkCashierPayPermission(
        payMethod: SdkCustomerPayMethod,
        isClick: Boolean,
    ): Boolean {
        // Returns true when the cashier lacks the right, so the caller stops. An authorization
        // dialog may replace the cashier and retry the same selection. Cancelling leaves the
        // selection abandoned.
        if (!CashierPermission.hasPermission(payMethod.code, cashier)) {
            showErrorMsg(getString(R.string.current_cashier_not_allow_payment, payMethod.displayName))
            val authDialogFragment = AuthDialogFragment.newInstance(-1L)
            authDialogFragment.setCallback(object: AuthDialogFragment.AuthCallback {
                override fun onAuthorized(cashier: SdkCashier) {
                    // The authorized cashier stays in place for later permission checks in this
                    // screen.
                    this@CheckoutNewActivity.cashier = cashier
                    this@CheckoutNewActivity.callPayMethod(payMethod, isClick)
                }

                override fun onCancel() {}
            })
            authDialogFragment.show(this@CheckoutNewActivity)
            return true
        }
        return false
    }

    private fun resetAndFinish() {
        // Controls are re-enabled and the in-progress flag cleared before tryFinish, so a refused
        // finish leaves the screen usable.
        enableCheckoutControls()
        CheckoutData.setPayInProgress(false)
        tryFinish()
    }

    /**
     * 验证支付码有效性
     */
    private fun checkPayCode() {
        AppLogger.instance.info("${logPrefix}checkPayCode()")
        // The multi-code lookup is skipped when paying with several methods or when a customer is
        // already set.
        if (CheckoutData.isMultiPay() || AppState.instance.session.customer != null) {
            startPayByMethod()
            return
        }
        if (TextUtils.isEmpty(payData.payCode) || !MutiCodeApi.isEnabled()) {
            startPayByMethod()
            return
        }
        if (MutiCodeApi.isMutiCode(CheckoutData.getOnlinePayMethod()!!.code)) {
            //需要调后台接口同步
            showLoading()
            sendRequest("pos/V1/Customer/AuthMutiCodeToCustomer")
            MutiCodeApi.authMutiCode(
                CheckoutData.getOnlinePayMethod()!!.code,
                payData.payCode!!
            ) { customer, ext ->
                if (isFinishing) {
                    AppLogger.instance.info("${logPrefix}页面已被销毁不再处理authMutiCodeToCustomer回调")
                    return@authMutiCode
                }
                if (customer == null) {
                    callShowToast("散客的支付码 查询会员信息为空")
                } else {
                    AppLogger.instance.error("散客的支付码 查询会员信息：" + JsonUtils.gson.toJson(customer))
                    //旅游并且多码就走多码流程
                    if (AppConfig.travelEnabled && customer.isTravel) {
                        setTravelCustomer()
                        couponLoaded = true
                        multiCode = customer
                        PayNavigator.openMultiCodeCustomer(this, customer)
                    } else {
                        callFetchCustomer(customer.uid.toString() + "")
                    }
                }
            }
            return
        }
        startPayByMethod()
    }

    /**
     * Only the first pending action is handled, in this order: reselect, point exchange, customer
     * refresh. Each flag is cleared before its handling runs.
     */
    private fun resumePendingPayAction() {
        if (pendingPayMethodReselect) {
            pendingPayMethodReselect = false
            refreshPayData()
            // Re-runs selection with the stored method. It counts as a click only when the method
            // was not auto-selected.
            selectPayMethod(selectedPayMethod!!, !autoSelectPayMethod)
            if (autoSelectPayMethod) {
                autoSelectPayMethod = false
            }
            if (hasShownPayDialog) {
                selectedPayMethod = null
            }
            hasShownPayDialog = true
            return
        }
        if (customerData.isPointExchangePending()) {
            customerData.setPointExchangePending(false)
            handlePointsExchange()
            refreshPayData()
            customerPayType = -1
            return
        }
        if (customerData.isCustomerRefreshPending()) {
            customerData.setCustomerRefreshPending(false)
            refreshPayData()
            if (customerData.needReloadCustomer()) {
                customerData.reloadCustomer(this)
            }
            return
        }
        refreshPayData()
    }

    private fun reportSessionData() {
        // Orders are synced to the cloud only in YSix mode.
        if (YSixUtil.isYSixMode()) {
            CloudSync.getInstance().syncOrder(CheckoutData.sellingData!!.openTime)
        }
    }

    private fun hasCheckoutData(): Boolean {
        // With mark numbers enabled, goods items are not checked. Extra pays or extra coupons must
        // exist instead.
        if (MarkNoManager.isEnabled()) {
            if (CheckoutData.sellingData!!.extraPayList.isEmpty()
                && CheckoutData.sellingData!!.extraCouponList.isEmpty()) {
                AppLogger.instance.info(getString(R.string.checkout_exception))
                showToast(R.string.checkout_exception)
                return false
            }
        } else if (CheckoutData.sellingData!!.items.isEmpty()) {
            AppLogger.instance.info(getString(R.string.checkout_exception))
            showToast(R.string.checkout_exception)
            return false
        }
        return true
    }


    companion object {
        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().record("已经打开一个收银页面")
            AppLogger.instance.info("CheckoutNewActivity", "同时打开了两个付款界面，时间=" + openTime)
        }
    }
}
