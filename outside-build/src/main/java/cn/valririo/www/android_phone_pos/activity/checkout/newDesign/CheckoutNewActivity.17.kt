package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.UiThreadUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import e5.AppLogger
import i5.CheckoutPresenter
import j2.PayNavigator
import j4.PendingOrderService
import l4.ApiCallback
import p.LoadingHolder
import app.printer.config.RuntimeData
import u.CheckoutData
import u.CustomerData
import u.ExtData
import u.PayData2
import u2.CustomerSync
import v.TuangouNavigator
import java.math.BigDecimal

/**
 * The companion accessors let other classes in the module read and write this activity's private
 * state. Several names do not match the member they touch: setCustomerReady writes isAdyenPay,
 * setTradeNo writes remark, and isWaitingPayOf reads hangOrderRestore. Go by each body, not its
 * name.
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Shared by every instance of this activity, and logged when a second checkout page is
         * opened.
         */
        private var openTime = 0L

        internal fun callLogPayStatus(activity: CheckoutNewActivity) { activity.logPayStatus() }
        internal fun callFinishPayment(activity: CheckoutNewActivity) { activity.finishPayment() }
        internal fun handleIntent(activity: CheckoutNewActivity, intent: Intent) { activity.finishWithBalanceWindow(intent) }
        internal fun collectTicketPayments(activity: CheckoutNewActivity, payment: SdkTicketPayment): ArrayList<SdkTicketPayment> = activity.buildPaymentList(payment)
        internal fun getCustomerData(activity: CheckoutNewActivity) = activity.customerData
        internal fun getNetWarningDialog(activity: CheckoutNewActivity) = activity.netWarningDialog
        internal fun getDataList(activity: CheckoutNewActivity) = activity.dataList
        internal fun isWaitingPayOf(activity: CheckoutNewActivity) = activity.hangOrderRestore
        internal fun getPayCallback(activity: CheckoutNewActivity) = activity.loadingHolder
        internal fun getPayData(activity: CheckoutNewActivity) = activity.payData
        internal fun getLogTag(activity: CheckoutNewActivity) = activity.logTag
        internal fun getActivityContext(activity: CheckoutNewActivity) = activity.activityContext
        internal fun callOnlinePay(activity: CheckoutNewActivity, online: Boolean) { activity.goToPayActivity(online) }
        internal fun isBusy(activity: CheckoutNewActivity) = activity.isBusy
        internal fun callShowToast(activity: CheckoutNewActivity, msg: String) { activity.showToastOnUi(msg) }
        internal fun callFetchCustomer(activity: CheckoutNewActivity, customerUid: String) { activity.fetchCustomer(customerUid) }
        internal fun callPayMethod(activity: CheckoutNewActivity, method: SdkCustomerPayMethod, isClick: Boolean) { activity.selectPayMethod(method, isClick) }
        internal fun callRetryPay(activity: CheckoutNewActivity, cancelDelayCnt: Int, payCode: Int, requestTag: String) { activity.submitPay(cancelDelayCnt, payCode, requestTag) }
        internal fun callTicketPayment(activity: CheckoutNewActivity, payment: SdkTicketPayment) { activity.requestTwInvoice(payment) }
        internal fun callSetTicketPayments(activity: CheckoutNewActivity, ticketPayments: ArrayList<SdkTicketPayment>) { activity.saveTicketPayments(ticketPayments) }
        internal fun setOnlineChecking(activity: CheckoutNewActivity, checking: Boolean) { activity.forceCheckoutPending = checking }
        internal fun callRefreshCustomerView(activity: CheckoutNewActivity) { activity.refreshCustomerView() }
        internal fun callClearFlags(activity: CheckoutNewActivity) { activity.clearFlags() }
        internal fun setCouponLoaded(activity: CheckoutNewActivity, selected: Boolean) { activity.customerSelected = selected }
        internal fun setSplitPay(activity: CheckoutNewActivity, split: Boolean) { activity.isCombinePay = split }
        internal fun setLastTicketTime(activity: CheckoutNewActivity, time: Long) { activity.payStartTime = time }
        internal fun setCustomerReady(activity: CheckoutNewActivity, ready: Boolean) { activity.isAdyenPay = ready }
        internal fun setSessionToken(activity: CheckoutNewActivity, token: String?) { activity.payMsg = token }
        internal fun setTradeNo(activity: CheckoutNewActivity, tradeNo: String?) { activity.remark = tradeNo }
        internal fun setCashier(activity: CheckoutNewActivity, cashier: SdkCashier?) { activity.cashier = cashier }
        internal fun setMultiCode(activity: CheckoutNewActivity, multiCode: MutiCodeToCustomer?) { activity.multiCodeCustomer = multiCode }
        internal fun setReceiptNo(activity: CheckoutNewActivity, title: String?) { activity.invoiceTitle = title }
        internal fun setSerialNo(activity: CheckoutNewActivity, encryptData: String?) { activity.invoiceEncryptData = encryptData }
        internal fun setTradeUid(activity: CheckoutNewActivity, orderNo: String?) { activity.orderNo = orderNo }
        internal fun setLastRequestTag(activity: CheckoutNewActivity, randomNumber: String?) { activity.invoiceRandomNumber = randomNumber }
        internal fun setPayCode(activity: CheckoutNewActivity, sequence: Int) { activity.invoiceSequence = sequence }
        internal fun setRefreshing(activity: CheckoutNewActivity, faceRunning: Boolean) { activity.isFaceRunning = faceRunning }
        internal fun setHasNetWarning(activity: CheckoutNewActivity, warning: Boolean) { activity.hasNetWarning = warning }
        internal fun callShowError(activity: CheckoutNewActivity, errorMsg: String) { activity.showErrorWarning(errorMsg) }
        internal fun callStartPayByMethod(activity: CheckoutNewActivity) { activity.startPayByMethod() }
        internal fun callWaitPromotionThenPay(activity: CheckoutNewActivity, cancelDelayCnt: Int) { activity.waitPromotionThenPay(cancelDelayCnt) }
        internal fun callUploadTicket(activity: CheckoutNewActivity, payment: SdkTicketPayment) { activity.uploadTicket(payment) }
        internal fun callCancelLocalOrder(activity: CheckoutNewActivity, localOrderNo: String, requestTag: String) { activity.cancelLocalOrder(localOrderNo, requestTag) }
        private fun logDualOpen() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=$openTime")
        }
    }

    private var checkoutPresenter: CheckoutPresenter? = null

    private var netWarningDialog: NetWarningDialogFragment? = null

    private var hasNetWarning = false

    private var payStartTime = 0L

    private var forceCheckoutPending = false

    private var commInputDialog: CommInputDialog? = null

    private var remark: String? = null

    private var hangOrderRestore = false

    private lateinit var payData: PayData2

    private lateinit var extData: ExtData

    private lateinit var customerData: CustomerData

    private var orderNo: String? = null

    private var invoiceSequence = 0

    private var invoiceRandomNumber: String? = null

    private var invoiceEncryptData: String? = null

    private var invoiceTitle: String? = null

    private var isFaceRunning = false

    private var loadingHolder: LoadingHolder? = null

    private var multiCodeCustomer: MutiCodeToCustomer? = null

    private var customerSelected = false

    private var isAdyenPay = false

    private var payMsg: String? = null

    private var couponApplied = false

    /**
     * Readable from outside; only this class can replace the list.
     */
    var payMethods = mutableListOf<SdkCustomerPayMethod>()
        private set

    private var cashier: SdkCashier? = null

    private var isCombinePay = false

    private var guiders: List<SdkGuider>? = null

    /**
     * Created on first use, bound to the application rather than this activity.
     */
    private val pendingOrderService: PendingOrderService by lazy { PendingOrderService(ManagerApp.getInstance()) }

    /**
     * Removes one applied item from the payment summary. The view's tag must be a PayInfoData,
     * otherwise the type is null, no branch matches and the tap does nothing. Repeated fast taps
     * are dropped.
     */
    fun payInfoClear(view: View?) {
        if (ActionGuard.isFastClick()) {
            return
        }
        val payInfoData = view?.tag as? PayInfoData
        AppLogger.getInstance().log(logTag, "payInfoClear type: ${payInfoData?.getType()}, discountType: ${payInfoData?.getDiscountType()}")
        AppLogger.getInstance().log(logTag, "payInfoClear 优惠券数量：", CheckoutData.selectedCoupons().size)
        when (payInfoData?.getType()) {
            // Type 0 covers discounts. An entire discount is reset to NumberUtil.NO_DISCOUNT and
            // the same value is copied into the selling data so both stay equal.
            0 -> {
                when (payInfoData.getDiscountType()) {
                    DiscountType.ENTIRE_DISCOUNT -> {
                        CheckoutData.setEntireDiscount(NumberUtil.NO_DISCOUNT)
                        CheckoutData.sellingData().entireDiscount = CheckoutData.getEntireDiscount()
                        CheckoutData.sellingData().entireDiscountInfo = null
                        finishPayment()
                    }
                    else -> {
                        // A coupon uid of 0 is never looked up. If no selected coupon matches,
                        // found is null, nothing is removed and no recalculation runs.
                        if (payInfoData.getCouponUid() != 0L) {
                            val coupons = CheckoutData.selectedCoupons()
                            val found = coupons.find { coupon -> coupon.getPromotionCoupon().getUid() == payInfoData.getCouponUid() }
                            if (coupons.remove(found)) {
                                // usedCoupons may be null. When present, it is kept in step with
                                // selectedCoupons by removing the same uid.
                                CheckoutData.sellingData().usedCoupons?.let { list ->
                                    val coupon = list.find { item ->
                                        item.getPromotionCoupon().getUid() == payInfoData.getCouponUid()
                                    }
                                    list.remove(coupon)
                                }
                                finishPayment()
                            }
                        }
                    }
                }
            }
            // Type 2 clears every deduction field. The customer deduction is reset only when the
            // amount was not entered by hand.
            2 -> {
                customerData.setDeductionAmount(BigDecimal.ZERO)
                CheckoutData.sellingData().deductionAmount = BigDecimal.ZERO
                CheckoutData.sellingData().deductionValue = BigDecimal.ZERO
                CheckoutData.sellingData().deductionCount = 0
                if (!CheckoutData.isCustomAmount()) {
                    customerData.setDiscountChanged(true)
                    CheckoutData.sellingData().customerDeduction = BigDecimal.ZERO
                }
                finishPayment()
            }
            3 -> {
                // An explicit iterator lets the matching entry be removed without a
                // ConcurrentModificationException. Every path after a match returns, so at most
                // one entry is removed per tap.
                val entries = CheckoutData.payMethodAmounts().entries.iterator()
                while (entries.hasNext()) {
                    val entry = entries.next()
                    if (entry.key.getCode() == payInfoData.getIndex()) {
                        // An online method keeps its order number and pay info on payData, so
                        // these are dropped with it.
                        if (entry.key.isOnlinePay()) {
                            payData.setOnlineOrderNo(null)
                            payData.setOnlinePayInfo(null)
                        }
                        // Code 48 keeps its info and amount on CheckoutData, and both are reset
                        // when it is removed.
                        if (entry.key.getCode() == 48) {
                            CheckoutData.setSpecialPayInfo(null)
                            CheckoutData.setSpecialPayAmount(BigDecimal.ZERO)
                        }
                        entries.remove()
                        // The customer deduction is reset and fully recalculated only when the
                        // amount is not custom and no fixed total, payment or discount is set.
                        // This early return skips the code 19 cleanup below.
                        if (!CheckoutData.isCustomAmount()) {
                            if (!extData.isFixedTotal()) {
                                if (!extData.isFixedPayment()) {
                                    if (!extData.isFixedDiscount()) {
                                        customerData.setDiscountChanged(true)
                                        CheckoutData.sellingData().customerDeduction = BigDecimal.ZERO
                                        finishPayment()
                                        return
                                    }
                                }
                            }
                        }
                        // Code 19 also carries extraPayInfo, so it is cleared in both places and
                        // everything is recalculated. Any other code only refreshes the pay data.
                        if (entry.key.getCode() == 19) {
                            customerData.setExtraPayInfo(null)
                            CheckoutData.sellingData().extraPayInfo = null
                            finishPayment()
                            return
                        } else {
                            refreshPayData()
                            return
                        }
                    }
                }
            }
            // Type 8 leaves state untouched and only opens the Tuangou screen.
            8 -> {
                TuangouNavigator.start(this)
            }
        }
    }

    /**
     * Loads the customer and recalculates with it. When the result is empty, the response reports
     * failure or the request errors, loading is dismissed and checkout continues through
     * startPayByMethod without the customer.
     */
    private fun fetchCustomer(customerUid: String) {
        CustomerSync.queryCustomer(this, customerUid, object : ApiCallback {
            override fun success(apiRespondData: ApiRespondData<*>) {
                if (apiRespondData.isSuccess()) {
                    if (apiRespondData.getResult() != null) {
                        // A successfully loaded customer replaces any pending multi-code match.
                        multiCodeCustomer = null
                        // The cast assumes the result is an SdkCustomer. Any other type throws
                        // ClassCastException inside the callback.
                        RuntimeData.current.sellingData.sdkCustomer = apiRespondData.getResult() as SdkCustomer
                        CheckoutNewActivity.callRefreshCustomerView(this@CheckoutNewActivity)
                        CheckoutNewActivity.getCustomerData(this@CheckoutNewActivity).setCustomerChanged(true)
                        isAdyenPay = true
                        CheckoutNewActivity.callFinishPayment(this@CheckoutNewActivity)
                    } else {
                        dismissLoading()
                        CheckoutNewActivity.callStartPayByMethod(this@CheckoutNewActivity)
                    }
                } else {
                    dismissLoading()
                    AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage())
                    showToast(apiRespondData.getVolleyErrorMessage())
                    CheckoutNewActivity.callStartPayByMethod(this@CheckoutNewActivity)
                }
            }

            override fun error(apiRespondData: ApiRespondData<*>) {
                dismissLoading()
                AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage())
                showToast(apiRespondData.getVolleyErrorMessage())
                CheckoutNewActivity.callStartPayByMethod(this@CheckoutNewActivity)
            }
        })
    }

    private fun navigateTo(target: Int) {
        PayNavigator.openGuiderSelect(this, guiders, false, target, null)
    }

    private fun navigateExt(target: Int) {
        PayNavigator.openExtSelect(this, extData.getExtValue(), target)
    }

    /**
     * Callers may be on a background thread, so the toast is posted to the UI thread.
     */
    private fun showToastOnUi(msg: String) {
        UiThreadUtil.runOnUi { showToast(msg) }
    }

    /**
     * May be set to null; callers of checkoutPresenter must handle that.
     */
    fun setPayBinding(binding: CheckoutPresenter?) {
        checkoutPresenter = binding
    }
}
