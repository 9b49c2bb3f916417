package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment

import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.TaiwanBuyerInputFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.PrepayEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.TradeModeUtil
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider

import selling.CouponBatchHelper
import selling.CheckoutPresenter

import ui.PayNavigator
import ui.ResourceUtil
import java.math.BigDecimal
import java.util.ArrayList

import coupon.ConsumeCouponCache
import coupon.CouponList

import generated.BuildFlags
import generated.ViewIds

import app.printer.config.AppConfig
import app.printer.config.AppState

import settings.HangOrderRepo
import settings.NetUtils

import pay.PayLauncher
import pay.PayGuard

import checkout.CheckoutData
import checkout.ExtData
import checkout.PayData2
import checkout.StatusData
import checkout.CustomerData

import customer.CustomerSync

import tuangou.TuangouNavigator

import stat.AnalyticsTracker
import log.AppLogger
import debug.Logger
import device.DeviceFeatures

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private fun warnDuplicateOpen() {
            ManagerApp.getInstance().showToast("\u5df2\u7ecf\u6253\u5f00\u4e00\u4e2a\u6536\u94f6\u9875\u9762")
            AppLogger.getInstance().log(
                "CheckoutNewActivity",
                "\u540c\u65f6\u6253\u5f00\u4e86\u4e24\u4e2a\u4ed8\u6b3e\u754c\u9762\uff0c\u65f6\u95f4=" + openTime
            )
        }
    }

    private var customerSelected = false
    private var customerPayEnabled = false
    private var orderNo: String? = null
    private var invoiceCarrier: String? = null
    private var invoiceDate: String? = null
    private var cardCostApplied = false
    private var netWarningDialog: NetWarningDialogFragment? = null
    private var multiCodeCustomer: MutiCodeToCustomer? = null
    private var couponApplied = false
    private var isDelegatedPay = false
    private var remark: String? = null
    private var isAdyenPay = false
    private var autoFinish = false
    private var hangOrderRestore = false
    private var pendingPayMethod: SdkCustomerPayMethod? = null
    private var miniPayCode = 0

    private lateinit var statusData: StatusData
    private lateinit var customerData: CustomerData
    private lateinit var payData: PayData2
    private lateinit var extData: ExtData

    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()
    private var payMethods2: List<SdkCustomerPayMethod>? = null
    private var guiders: List<SdkGuider>? = null
    private val fragments: List<Fragment> = ArrayList()
    private var payInfoList: List<PayInfoData> = ArrayList()

    /**
     * Each gate below either returns false after opening a dialog, navigating or sending a
     * request, or falls through to the next one. Several callbacks call tryFinish again after they
     * succeed, so every earlier check runs again on re-entry. The method returns true only after
     * starting arrear authentication or after checkout is submitted.
     */
    @Synchronized
    fun tryFinish(): Boolean {
        AppLogger.getInstance().log(tag, "clickFinish")
        // Once checkout is submitted, a repeat call only does cleanup for a restored hang order
        // and always returns false.
        if (CheckoutData.isCheckoutSubmitted()) {
            if (hangOrderRestore) {
                CheckoutData.clear()
                finishWithBalanceWindow(null)
                postTakeOutPayEvent()
                sendQuickOrderPayEvent()
            }

            AppLogger.getInstance().log(tag, "clickFinish 二次进入了")
            return false
        }

        if (isLoading) {
            AppLogger.getInstance().log(tag, "clickFinish 加载中")
            return false
        }

        val analyticsTracker = AnalyticsTracker.getInstance()
        val selling = CheckoutData.sellingData()!!
        analyticsTracker.logEvent(11200003L, selling.customer)
        AnalyticsTracker.getInstance().upload()

        // When the e-invoice load succeeds, finishing is handed to confirmFinish instead of the
        // checks below.
        if (DeviceFeatures.isTaiwanVersion() && AppState.eInvoiceEnabled) {
            if (loadEInvoice()) {
                confirmFinish()
                return false
            }
        }

        // 如果是挂单跳转过来的
        if (ListUtil.isNotEmpty(extData.hangOrderUids())) {
            showLoading("删除挂单中...")
            val temps = extData.hangOrderUids()

            // Only the first hang order uid is deleted per pass. The request tag is registered so
            // that its response can be matched.
            HangOrderRepo.deleteHangOrderTemp(temps!![0], tag + "delHangOrderTemp")
            addRequestTag(tag + "delHangOrderTemp")
            return false
        }

        // 检查订单折扣方案是否是低于最小折扣方案
        var discount = CheckoutData.discount().add(BigDecimal.ZERO)
        // A discount equal to DISCOUNT_BASE means no whole-order discount was set directly. In
        // that case the first group composite of type ENTIRE_DISCOUNT with a different value is
        // used for the minimum-discount check.
        if (discount.compareTo(NumberUtil.DISCOUNT_BASE) == 0) {
            val discountResult = CheckoutData.sellingData()!!.discountResult
            if (discountResult != null) {
                val items = discountResult.discountBasketItems
                if (items != null && items.isNotEmpty()) {
                    for (item in items) {
                        val composites = item.groupDiscountComposites() ?: continue
                        if (composites.isNotEmpty()) {
                            val composite = composites.find {
                                it != null && it.discount.compareTo(NumberUtil.DISCOUNT_BASE) != 0 && it.discountType == DiscountType.ENTIRE_DISCOUNT
                            }
                            if (composite != null) {
                                discount = composite.discount
                                break
                            }
                        }
                    }
                }
            }
        }

        if (discount.compareTo(NumberUtil.DISCOUNT_BASE) < 0 && CheckoutData.lowestDiscount() != null) {
            // When the cashier's lowest allowed discount is above the order discount,
            // authorisation is required. On success the authorising cashier's limit replaces the
            // current one, and the whole check runs again.
            if (BigDecimal(CheckoutData.lowestDiscount()!!).compareTo(discount) > 0) {
                toast(getString(R.string.lowest_discount_warning, CheckoutData.lowestDiscount().toString(), NumberUtil.format(ActionGuard.normalize(discount))))
                val authDialogFragment = AuthDialogFragment.newInstance(222222L)
                authDialogFragment.setAmount(discount)
                authDialogFragment.setCallback(object : AuthDialogFragment.AuthCallback {
                    override fun onAuthSuccess(sdkCashier: SdkCashier) {
                        CheckoutData.updateLowestDiscount(sdkCashier.lowestDiscount)
                        tryFinish()
                    }

                    override fun onCancel() {
                    }
                })
                authDialogFragment.show(this)
                return false
            }
        }

        // 检查订单最低售价
        if (CheckoutData.sellingData()!!.expectedEntireTotalAmount != null && CheckoutData.lowestPrice() != null) {
            if (CheckoutData.lowestPrice()!!.signum() > 0) {
                // returnPrice is the reduction from the original total. For example, 100 original
                // and 80 expected gives 20. With lowestPrice 15, the 20 exceeds the limit and
                // authorisation is required. A lowestPrice of zero or less disables this check.
                val returnPrice = CheckoutData.originalTotalAmount().subtract(CheckoutData.sellingData()!!.expectedEntireTotalAmount)
                if (CheckoutData.lowestPrice()!!.compareTo(returnPrice) < 0) {
                    toast(getString(R.string.lowest_price_warning, CheckoutData.lowestPrice().toString(), NumberUtil.format(ActionGuard.normalize(returnPrice))))
                    val authDialogFragment = AuthDialogFragment.newInstance(222223L)
                    authDialogFragment.setAmount(returnPrice)
                    authDialogFragment.setCallback(object : AuthDialogFragment.AuthCallback {
                        override fun onAuthSuccess(sdkCashier: SdkCashier) {
                            CheckoutData.updateLowestPrice(sdkCashier.lowestPrice)
                            tryFinish()
                        }

                        override fun onCancel() {
                        }
                    })
                    authDialogFragment.show(this)
                    return false
                }
            }
        }

        // A code-2 payment needs a customer attached, so the cashier is sent to pick one first.
        val containsPayCode2 = CheckoutData.payMethodAmounts().keys.any { it.code == 2 }
        if (containsPayCode2 && CheckoutData.sellingManager()!!.sellingData!!.customer == null) {
            PayNavigator.toCustomerSearch(this)
            return false
        }

        // 判定 订单金额是否小于0
        if (CheckoutData.discount().signum() < 0) {
            toast(ResourceUtil.getString(R.string.order_can_not_less_than) + NumberUtil.format(CheckoutData.lowestOrderAmount()))
            return false
        }

        // 判断整单金额是否匹配
        var paysum = BigDecimal.ZERO
        for (entry in CheckoutData.payMethodAmounts().entries) {
            paysum = paysum.add(entry.value)

            // The first selected method that carries a tip message blocks checkout and shows that
            // message. This happens before the totals are compared.
            if (!TextUtils.isEmpty(entry.key.tipMsg)) {
                val simpleWarningDialogFragment = SimpleWarningDialogFragment.newInstance(entry.key.tipMsg)
                simpleWarningDialogFragment.setSingleButton(true)
                simpleWarningDialogFragment.show(this)
                return false
            }
        }

        // The result of the type-8 pay info is taken off the paid sum before it is compared with
        // the ticket total.
        if (payInfoList.firstOrNull { it.type == 8 } != null) {
            paysum = paysum.subtract(payInfoList.first { it.type == 8 }.result)
        }

        // diff = ticket total minus amount paid. For example, a ticket of 100 with 99 paid gives
        // diff 1. If that is above AMOUNT_TOLERANCE, the order is underpaid and blocked. A gap
        // within the tolerance passes either way.
        val ticketTotalAmount = if (extData.isPrepay()) extData.prepayAmount() else CheckoutData.ticketAmount()
        val diff: BigDecimal = ticketTotalAmount.subtract(paysum)
        if (diff.signum() == 1 && diff.abs().compareTo(NumberUtil.AMOUNT_TOLERANCE) > 0) {
            toastRes(R.string.ticket_money_less)
            return false
        }

        // Overpayment beyond the tolerance is accepted only when a code-1 method is among the
        // payments. Otherwise no method is there to give change.
        if (diff.signum() == -1 && diff.abs().compareTo(NumberUtil.AMOUNT_TOLERANCE) > 0) {
            if (CheckoutData.payMethodAmounts().keys.none { it.code == 1 }) {
                toastRes(R.string.change_without_cash_warning)
                return false
            }
        }

        // 获取导购员
        if (AppConfig.guiderRequired && ListUtil.isEmpty(guiders)) {
            navigateTo(0)
            return false
        }

        if (CheckoutData.isExtInfoReady().not()) {
            navigateExt(0)
            return false
        }

        // arrearAmount comes from the first code-2 entry only. Products with a
        // CUSTOMER_PASS_PRODUCT_DISCOUNT also switch on the arrear path, but they leave
        // arrearAmount at zero. As a result the profile check below is skipped for them.
        var arrearAmount = BigDecimal.ZERO
        val arrearPays = CheckoutData.payMethodAmounts().filter { it.key.code == 2 }
        var hasArrearMethod = false
        if (arrearPays.isNotEmpty()) {
            arrearAmount = arrearPays.values.elementAt(0)
            hasArrearMethod = true
        }
        if (!hasArrearMethod) {
            for (product in CheckoutData.sellingData()!!.products) {
                if (product.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                    hasArrearMethod = true
                }
            }
        }

        if (!CheckoutData.isRefundMode() && hasArrearMethod) {
            // A stale customer record is reloaded first, because arrear checks need current
            // balances. This call stops here, and the gates run again on a later call.
            if (customerData.needRefresh()) {
                showLoadingRes(R.string.customer_refrush)

                val tagName = tag + "searchCustomers"
                CustomerSync.searchCustomer("${CheckoutData.sellingData()!!.customer.uid}", tagName)
                addRequestTag(tagName)
                ActionGuard.markRequestSent()

                return false
            }
        }

        if (hasArrearMethod && arrearAmount.compareTo(BigDecimal.ZERO) > 0) {
            // Only a positive arrear amount needs a complete profile. Confirming re-runs tryFinish
            // only after the profile validates. The result callback opens the customer detail tab
            // instead.
            if (!customerData.isProfileComplete()) {
                if (!customerData.checkArrear(
                        this,
                        arrearAmount,
                        object : BaseDialogFragment.DialogResultListener {
                            override fun onConfirm() {
                                if (customerData.isProfileValid()) {
                                    customerData.setProfileConfirmed(true)

                                    tryFinish()
                                }
                            }

                            override fun onCancel() {

                            }

                            override fun onResult(data: Intent?) {
                                openCustomerDetailTab()
                            }
                        },
                        true
                    )
                ) {
                    return false
                }
            }
        }

        // 挂单
        if (TradeModeUtil.isWholesaleTrade()) {
            if (CheckoutData.sellingData()!!.customer != null) {
                // In wholesale mode only a customer with credit equal to 1 may leave an amount
                // owing. Without a customer, this block is skipped entirely.
                if (CheckoutData.sellingData()!!.customer.credit != 1) {
                    toast(getString(R.string.hang_not_allowed))
                    return false
                } else {
                    val arrearNoAmount: BigDecimal? = CheckoutData.payMethodAmounts().keys
                        .filter { it.code == -600 }
                        .map { CheckoutData.payMethodAmounts()[it] }
                        .firstOrNull()
                    if (arrearNoAmount != null) {
                        var amountInArrear = BigDecimal.ZERO
                        if (CheckoutData.sellingData()!!.customer.amountInArrear != null) {
                            amountInArrear = amountInArrear.add(CheckoutData.sellingData()!!.customer.amountInArrear)
                        }
                        amountInArrear = amountInArrear.add(arrearNoAmount)
                        // New arrears are added to the customer's existing arrears, and the sum is
                        // compared with the credit limit. For example, a limit of 500, existing
                        // 450 and new 80 gives 530, which is blocked. A null existing amount
                        // counts as zero.
                        if (CheckoutData.sellingData()!!.customer.creditLimit.compareTo(amountInArrear) < 0) {
                            toast(
                                getString(
                                    R.string.hanging_credit_notice,
                                    NumberUtil.format(CheckoutData.sellingData()!!.customer.creditLimit),
                                    NumberUtil.format(CheckoutData.sellingData()!!.customer.amountInArrear)
                                )
                            )
                            return false
                        }
                    }
                }
            }
        }

        if (hasArrearMethod) {
            customerData.enableArrearPay()
        } else {
            customerData.disableArrearPay()
        }

        // 金额为零且开启了免验证时，不再进入客户验证
        val skipCustomerAuth = AppState.session.noAuthForZeroAmount && arrearAmount == BigDecimal.ZERO
        // Arrear authentication returns true after navigating, while payment authentication
        // returns false. Both are skipped on a fast repeat click.
        if (customerData.needArrearAuth() && hasArrearMethod && !skipCustomerAuth) {
            if (ActionGuard.isFastClick())
                return false

            PayNavigator.toCustomerAuth(this, CheckoutData.sellingData()!!.customer, customerData.arrearAuthType())
            return true
        }
        if (customerData.needPayAuth() && !hasArrearMethod && !skipCustomerAuth) {
            if (ActionGuard.isFastClick())
                return false

            PayNavigator.toCustomerAuth(this, CheckoutData.sellingData()!!.customer, customerData.payAuthType())
            return false
        }

        if (CheckoutData.needsThirdPay()) {
            // Code 3 counts as a third-party payment except on the "sunmi" device. Codes listed in
            // thirdPayCodes always count.
            val thirdPays = CheckoutData.payMethodAmounts()
                .filter {
                    (it.key.code == 3 && AppConfig.deviceName != "sunmi") || AppState.thirdPayCodes.contains(it.key.code)
                }

            val landiPays = filterLandiPayMethods()

            // 如果有三方支付
            if (thirdPays.isNotEmpty() || landiPays.isNotEmpty()) {
                // 如果有PAY模块
                if (BuildFlags.HAS_THIRD_PARTY_PAY) {
                    if (isPayAllowed()) {
                        var payAmount = BigDecimal.ZERO
                        var payMethod: SdkCustomerPayMethod? = null
                        var orderInfo: String? = null
                        if (thirdPays.isNotEmpty()) {
                            // Only the first third-party entry is charged in one pass. Third-party
                            // entries take priority over landi ones.
                            payAmount = thirdPays.values.first()
                            payMethod = thirdPays.keys.first()
                        } else if (landiPays.isNotEmpty()) {
                            payAmount = landiPays.values.first()
                            payMethod = landiPays.keys.first()
                        }

                        // Order info is built only for the "landiERP" device. Other devices pass
                        // null.
                        if (AppConfig.deviceName == "landiERP") {
                            orderInfo = payData.buildOrderInfo(payMethod!!)
                            Logger.debug("dev", "orderInfo = $orderInfo")
                        }

                        if (thirdPays.isNotEmpty()) {
                            // 其他支付方式
                            var otherAmount: BigDecimal? = null
                            var otherMethod: SdkCustomerPayMethod? = null
                            // Exactly two selected methods let the non-third-party one travel with
                            // the payment request as the second part.
                            if (CheckoutData.payMethodAmounts().size == 2) {
                                for (entry in CheckoutData.payMethodAmounts()) {
                                    if (payMethod != entry.key) {
                                        otherMethod = entry.key
                                        otherAmount = entry.value
                                    }
                                }
                            }

                            PayLauncher.launchPay(this, extData.sn(), payAmount,
                                payMethod, otherMethod, otherAmount, remark, orderInfo, 16842
                            )
                        } else {
                            callThirdPay(extData.sn()!!, payMethod!!)
                        }
                    }

                    // This path always stops here, including when payment is not allowed.
                    // Completion is left to the payment flow.
                    return false
                }
            }
        }

        // 在线支付
        CheckoutData.setOnlinePayMethod(null)
        CheckoutData.setOnlinePayAmount(BigDecimal.ZERO)
        val onlinePays: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutData.payMethodAmounts()
            .filter { it.key.isOnlinePay }
        if (onlinePays.isNotEmpty()) {
            CheckoutData.setOnlinePayMethod(onlinePays.keys.first())
            CheckoutData.setOnlinePayAmount(onlinePays.values.first())
        }

        AppLogger.getInstance().log(tag, "onlinePayMethod：${if (CheckoutData.onlinePayMethod() == null) "null" else CheckoutData.onlinePayMethod()!!.code};onlinePaySuccess = ${CheckoutData.isOnlinePaySuccess()};onlinePayAmount=${NumberUtil.format(CheckoutData.onlinePayAmount())}")
        // An online payment that has not yet succeeded must have a positive payable amount and a
        // network connection before it starts.
        if (CheckoutData.onlinePayMethod() != null && !CheckoutData.isOnlinePaySuccess()) {
            if (CheckoutData.onlinePayableAmount().compareTo(BigDecimal.ZERO) <= 0) {
                toastRes(R.string.online_pay_more_than_zero)
                return false
            }

            if (!hasCheckoutData()) return false

            if (NetUtils.isNetworkAvailable()) {
                checkPayCode2()
            } else {
                NetWarningDialogFragment.newInstance().show(this)
            }

            return false
        }

        if (PayGuard.isPayBlocked(this)) return false

        // 是否使用优惠券
        if (ListUtil.isNotEmpty(CheckoutData.promotionCoupons()) && !CheckoutData.isCouponUsed() && ListUtil.isNotEmpty(CheckoutData.promotionCoupons())) {
            if (!isActive) {
                // When the activity is not active, coupon use is deferred by 30 ms through the
                // list view. Only the first promotion coupon is redeemed per pass.
                findViewById<StaticListView>(ViewIds.pay_data_sls).postDelayed({ applyFirstCoupon(this) }, 30)
            } else {
                redeemCoupon(CheckoutData.promotionCoupons()[0], tag + "use-coupon")
            }

            addRequestTag(tag + "use-coupon")
            return false
        }

        // 有待核销的券但还没有核销结果时，转到团购券核销
        if ((ConsumeCouponCache.pendingCoupons.isNotEmpty() && ConsumeCouponCache.consumeResponses.isNullOrEmpty())
            || (CouponList.pendingItems.isNotEmpty() && CouponList.results.isNullOrEmpty())
        ) {
            if (!isActive) {
                findViewById<StaticListView>(ViewIds.pay_data_sls).postDelayed({ openTuangouPay(this) }, 30)
            } else {
                TuangouNavigator.startVerify(this, CheckoutData.tuangouPayMethod()!!.code, extData.sn()!!)
            }
            return false
        }

        // The submitted flag is set before the buyer dialog or the prepay event. Any later call,
        // including one from a callback, then stops at the first gate and cannot submit the order
        // twice.
        CheckoutData.setCheckoutSubmitted(true)
        disableCheckoutControls()

        // Cancelling, confirming and returning a result all continue checkout. Only a returned
        // result sets a receipt number.
        if (DeviceFeatures.isTaiwanVersion() && AppState.eInvoiceEnabled && CheckoutData.isRefundMode().not()) {
            val dialogFragment = TaiwanBuyerInputFragment.newInstance()
            dialogFragment.show(this)
            dialogFragment.setDialogResultListener(object : BaseDialogFragment.DialogResultListener {
                override fun onCancel() {
                    receiptNo = null
                    checkoutWithPayment(payData.buildTicketPayment())
                }

                override fun onConfirm() {
                    receiptNo = null
                    checkoutWithPayment(payData.buildTicketPayment())
                }

                override fun onResult(data: Intent?) {
                    receiptNo = data!!.getStringExtra("value")
                    checkoutWithPayment(payData.buildTicketPayment())
                }
            })
        } else {
            val payMethodPairs = buildPaymentList(payData.buildTicketPayment())

            // A prepay order is not saved here. It is posted as an event with a customer uid of 0
            // when there is no customer, after which the checkout data is cleared and the screen
            // closes.
            if (extData.isPrepay()) {
                AppState.session.pendingTicket.cardCostApplied = cardCostApplied

                val prepayEvent = PrepayEvent()
                prepayEvent.setType(0)
                prepayEvent.setSdkTicketPayments(payMethodPairs)

                if (!AppConfig.couponDiscountDisabled) {
                    prepayEvent.setDiscountAmount(CouponBatchHelper.calculateDiscount(ConsumeCouponCache.consumeResponses, CouponList.results))
                }

                prepayEvent.setCustomerUid(if (CheckoutData.sellingData()!!.customer == null) 0L else CheckoutData.sellingData()!!.customer.uid)
                prepayEvent.setTicketUsedCoupons(CheckoutPresenter().ticketUsedCoupons())
                prepayEvent.setTicketUid(AppState.session.ticketUid)
                prepayEvent.setPrepaidCardCosts(CheckoutData.prepaidCardCosts())

                BusProvider.getInstance().post(prepayEvent)
                CheckoutData.clear()
                setResult(RESULT_OK)
                finish()

                return false
            }

            saveTicketPayments(payMethodPairs)

            val analyticsTracker2 = AnalyticsTracker.getInstance()
            analyticsTracker2.logSuccessEvent(11200004L, CheckoutData.sellingData()!!.customer)
        }

        return true
    }
}
