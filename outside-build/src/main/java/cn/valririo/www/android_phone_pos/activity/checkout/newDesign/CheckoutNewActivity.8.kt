package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.activity.checkout.payment.PayActivity
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.AliPayProductItem
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.FeatureUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.pay.PaymentPayRequest
import cn.valririo.www.wxfacepay.WxApiHelper
import cn.valririo.www.wxfacepay.WxFacePayCallBack
import j2.PayNavigator
import j4.CashierHelper
import k4.ConsumeCouponCache
import k4.CouponList
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import t.PayGuard
import u.CheckoutData
import u.ExtData
import u.MarkNoManager
import u.PayData2
import u.StatusData
import u.CustomerData
import u2.PayLogReporter
import v.TuangouNavigator
import e5.AppLogger
import c3.Logger
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private var cashier: SdkCashier? = null
    private var payMethods: List<SdkCustomerPayMethod>? = null
    private var miniPayMethod: MutableList<SdkCustomerPayMethod> = ArrayList()
    private var miniPayCode = 0
    private var couponApplied = false
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var contentView: View? = null
    private var payMsg: String? = null
    private var cashierHelper: CashierHelper? = null
    private var isFaceRunning = false
    private lateinit var payInfoList: List<PayInfoData>
    private var invoiceDate: String? = null
    private var orderNo: String? = null
    private var statusData: StatusData? = null
    private lateinit var customerData: CustomerData
    private lateinit var extData: ExtData
    private lateinit var payData: PayData2
    private var customerPayEnabled = false
    private var hangOrderRestore = false
    private var remark: String? = null
    private var commInputDialog: CommInputDialog? = null
    private var forceCheckoutPending = false
    private var netWarningDialog: NetWarningDialogFragment? = null
    private var hasPendingWarning = false
    private fun initPayPage() {
        // Clears the in-payment and paid flags from any earlier attempt before the page is
        // rebuilt.
        AppState.sellingMrg.sellingData.inPayment = false
        CheckoutData.setPaid(false)
        extData = ExtData(intent)
        extData.readIntent()

        if (extData.isDiscountLocked()) {
            findViewById<Button>(R.id.discount_btn).visibility = View.GONE
            findViewById<Button>(R.id.coupon_btn).visibility = View.GONE
        } else if (extData.isPriceLocked()) {
            findViewById<Button>(R.id.discount_btn).visibility = View.GONE
            findViewById<Button>(R.id.coupon_btn).visibility = View.GONE
        }
        if (extData.isPrepay()) {
            // Prepay puts the total into the label and the prepay amount into its own field,
            // hiding the real-take amount.
            findViewById<TextView>(R.id.real_take_str_tv).text = getString(
                R.string.prepay_total_amount,
                CurrencyConfig.symbol + AppState.sellingMrg.sellingData.amount
            )
            findViewById<TextView>(R.id.real_take_tv).visibility = View.GONE
            findViewById<TextView>(R.id.prepay_amount_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.prepay_amount_tv).text =
                NumberUtil.formatAmount(extData.getPrepayAmount())
        }

        // sellingMrg must be stored here before the !! reads that follow.
        CheckoutData.setSellingMrg(AppState.sellingMrg)
        // Each entry to this page gives the sale a fresh payUid.
        CheckoutData.getSellingMrg()!!.payUid = NumberUtil.createUid()
        if (CheckoutData.getSellingMrg()!!.isAppointment) {
            findViewById<TextView>(R.id.real_take_str_tv).text =
                getString(R.string.appointment_rest_amount3)
            // INVISIBLE rather than GONE keeps the buttons' space in the layout.
            findViewById<Button>(R.id.discount_btn).visibility = View.INVISIBLE
            findViewById<Button>(R.id.coupon_btn).visibility = View.INVISIBLE
        }
        CheckoutData.setSellingData(CheckoutData.getSellingMrg()!!.sellingData)
        MarkNoManager.register(this@CheckoutNewActivity)

        remark = CheckoutData.getSellingData()!!.remark
        MarkNoManager.refresh()
        if (MarkNoManager.isEnabled()) {
            // With MarkNoManager enabled, paying is allowed only when its amount is strictly above
            // its limit, so an equal amount blocks payment.
            CheckoutData.setCanPay(MarkNoManager.getAmount()
                .compareTo(MarkNoManager.getLimit()) > 0
            )
        } else {
            // Otherwise only orderType 2 may pay at this point.
            CheckoutData.setCanPay(CheckoutData.getSellingMrg()!!.orderType == 2)
        }
        updateRealTakeText()

        CheckoutData.setPreTicketUid(extData.getPreTicketUid())
        Logger.log("onCreateView preTicketUid = " + CheckoutData.getSellingMrg()!!.preTicketUid)
        extData.loadCustomer()
        extData.loadDiscounts()
        customerData = CustomerData()
        refreshCustomerView()
        extData.loadPoints()
        Logger.log("initData maxPoint = " + customerData.maxPoint)
        statusData = StatusData()
        CheckoutData.setLowestDiscount(AppState.cashierData.loginCashier.lowestDiscount)
        CheckoutData.setLowestPrice(AppState.cashierData.loginCashier.lowestPrice)

        payData = PayData2()
        payData.init()

        val couponUseds = CheckoutData.getSellingData()!!.usePrepareCoupons
        if (couponUseds != null) {
            for (c in couponUseds) {
                // The contains check keeps a repeat entry to this page from adding the same
                // prepared coupon twice to the shared cache.
                if (!ConsumeCouponCache.coupons.contains(c)) {
                    ConsumeCouponCache.coupons.add(c)
                }
            }
        }
        val couponV2Useds = CheckoutData.getSellingData()!!.usePrepareCouponV2s
        if (couponV2Useds != null) {
            for (c in couponV2Useds) {
                if (!CouponList.coupons.contains(c)) {
                    CouponList.coupons.add(c)
                }
            }
        }
        // Totals are reset before summing, so a second call does not add onto earlier totals.
        CheckoutData.setProductsOriginalAmount(BigDecimal.ZERO)
        CheckoutData.setFeeAmount(BigDecimal.ZERO)
        CheckoutData.setExtraFeeAmount(BigDecimal.ZERO)
        for (sp in CheckoutData.getSellingData()!!.products) {
            // Every product, fee products included, adds its originalAmount to this total.
            CheckoutData.setProductsOriginalAmount(CheckoutData.getProductsOriginalAmount().add(sp.originalAmount))
            // products with these fixed uids carry separate amounts
            if (sp.sdkProduct.uid == 999912388869479999L) {
                // Each match overwrites the fee, so if several products share the uid, only the
                // last amount stays.
                CheckoutData.setFeeAmount(sp.amount)
            } else if (sp.sdkProduct.uid == 88881238886947888L) {
                CheckoutData.setExtraFeeAmount(sp.amount)
            }
        }
        // With fee products disabled, the fees become null rather than zero.
        if (!FeatureUtil.isFeeProductEnabled()) {
            CheckoutData.setFeeAmount(null)
            CheckoutData.setExtraFeeAmount(null)
        }

        // Appointments pay the selling data amount. Other orders pay abs(realPayAmount), so a
        // realPayAmount of -20 gives 20.
        CheckoutData.setPayableAmount(if (CheckoutData.getSellingMrg()!!.isAppointment) {
            CheckoutData.getSellingData()!!.amount
        } else {
            CheckoutData.setOriginalAmount(CheckoutData.getSellingMrg()!!.realPayAmount)
            CheckoutData.getSellingMrg()!!.realPayAmount.abs().add(BigDecimal.ZERO)
        })
        CheckoutData.setInitialAmount(CheckoutData.getOriginalAmount().add(BigDecimal.ZERO))
        // This must run after the payable amount is set, because the unpaid amount below reads the
        // pay amount it produces.
        payData.refresh()
        CheckoutData.setUnpaidAmount(CheckoutData.getPayAmount().add(BigDecimal.ZERO))
        CheckoutData.setDefaultAmount(NumberUtil.DEFAULT_AMOUNT)

        findViewById<StaticListView>(R.id.pay_data_sls)
            .setOnItemClickListener { _, _, position, _ ->
                if (ActionGuard.isFastClick()) {
                    return@setOnItemClickListener
                }
                // Row 0 holds no pay entry, so taps on it are ignored and position - 1 below never
                // goes negative.
                if (position <= 0) {
                    return@setOnItemClickListener
                }
                // List row n maps to payInfoList[n - 1] because of the skipped first row.
                when (payInfoList[position - 1].type) {
                    0 -> {
                        if (payInfoList[position - 1].couponUid == 0L) {
                            if (payInfoList[position - 1].discountType
                                === DiscountType.ENTIRE_DISCOUNT
                            ) {
                                PayNavigator.showEntireDiscount(
                                    this@CheckoutNewActivity,
                                    CheckoutData.getEntireDiscount()
                                )
                            }
                        } else {
                            PayNavigator.showCoupon(
                                this@CheckoutNewActivity,
                                false,
                                null
                            )
                        }
                    }
                    1 -> {
                        PayNavigator.showCoupon(this@CheckoutNewActivity, false, null)
                    }
                    // Point pay can be edited only in multi-pay mode; single pay shows a toast
                    // instead.
                    2 -> if (CheckoutData.isMultiPay()) {
                        PayNavigator.showPointPay(
                            this@CheckoutNewActivity,
                            customerData.usablePoint,
                            customerData.maxPoint,
                            CheckoutData.getPayAmount()
                        )
                    } else {
                        showToastRes(R.string.single_pay_can_not_mdf)
                    }
                    3 -> if (CheckoutData.isMultiPay()) {
                        var bpm: SdkCustomerPayMethod? = null
                        for (spm in miniPayMethod) {
                            if (spm.code == payInfoList[position - 1].index) {
                                bpm = spm
                                break
                            }
                        }
                        if (bpm != null) {
                            var otherAmount = BigDecimal.ZERO
                            // Sums every other method's amount, so the tapped method's own current
                            // amount does not lower its cap.
                            for (me in CheckoutData.getPayMethodAmounts().entries) {
                                if (me.key.code != bpm.code) {
                                    otherAmount = otherAmount.add(me.value)
                                }
                            }

                            // The cap is what is left after the other methods; for example, a pay
                            // amount of 100 with 30 on other methods gives 70.
                            var maxValue = CheckoutData.getPayAmount().subtract(otherAmount)
                            // For code 19 the cap drops further to the customer's
                            // equivalentShoppingCardMoney when that is smaller; a cap of 70 with
                            // 50 card money gives 50.
                            if (bpm.code == 19) {
                                if (customerData.equivalentShoppingCardMoney
                                        .compareTo(maxValue) < 0
                                ) {
                                    maxValue = customerData.equivalentShoppingCardMoney
                                }
                            }
                            PayNavigator.showPayAmountInput(
                                this@CheckoutNewActivity,
                                bpm,
                                payInfoList[position - 1].result.negate(),
                                maxValue
                            )
                        } else {
                            showToast(getString(R.string.payment_error))
                        }
                    } else {
                        showToastRes(R.string.single_pay_can_not_mdf)
                    }
                    // Both !! require a group-buy pay method and code whenever a type 8 row is
                    // listed.
                    8 -> {
                        TuangouNavigator.open(
                            this@CheckoutNewActivity,
                            CheckoutData.getGroupBuyPayMethod()!!,
                            extData.getGroupBuyCode()!!
                        )
                    }
                }
            }
        checkRequiredTicketTags()
        extData.afterInit()
        // The guard is unlocked and reset only after the rest of the page is set up.
        PayGuard.setLocked(false)

        PayGuard.reset()
        MarkNoManager.start(this@CheckoutNewActivity)
    }
     private fun refreshPayPage() {
        loadPayMethods()
        // The pager height is measured first, and the pages are then built with it.
        val height = updatePagerHeight()
        setupPayMethodPages(height)
    }
     private fun goToPayActivity(newOnlinePay: Boolean) {
        AppLogger.getInstance().log("go2PayActivity")

        val intent = Intent(this@CheckoutNewActivity, PayActivity::class.java)
        val cs: List<AliPayProductItem> = PayLogReporter.toAliPayProductItems(CheckoutData.getSellingData()!!.products)

        intent.putExtra(
            "paymentPayRequest",
            PaymentPayRequest(
                payData.getPaymentId()!!,
                CheckoutData.getOnlinePayMethod()!!,
                AppState.sellingMrg.preTicketUid,
                CheckoutData.getOnlinePayAmount(),
                cs,
                if (AppState.cashierData == null || AppState.cashierData.loginCashier == null) null else AppState.cashierData.loginCashier.jobNumber
            ).apply {
                billInfo = PayLogReporter.getBillInfo()
                this.newOnlinePay = newOnlinePay
            })
        // The payment screen's result comes back under request code 378.
        startActivityForResult(intent, 378)
        // Checkout controls are disabled once the payment screen has been launched.
        disableCheckoutControls()
    }
     private fun startFacePay(facePayMethod: SdkCustomerPayMethod) {

        showLoading(getString(R.string.alipay_del))
        WxApiHelper.goWxFacePay(
            true,
            CheckoutData.getOnlinePayAmount(),
            facePayMethod,
            "0",
            object : WxFacePayCallBack {
                override fun goActivateDevice(params: HashMap<String?, Any?>?) {
                }

                override fun brushFaceSuccess(faceCode: String, extInfo: String?) {
                    // UI work and the online pay call are posted to the UI thread, since this
                    // callback may arrive on another thread.
                    runOnUiThread {
                        dismissLoading()
                        // The face code is stored before the online pay call starts.
                        payData.setFaceCode(faceCode)
                        callOnlinePay(true)
                    }
                }

                override fun payFail(msg: String) {
                    runOnUiThread {
                        dismissLoading()
                        // An empty failure message shows no toast; only the loading dialog is
                        // dismissed.
                        if (StringUtil.isNotEmpty(msg)) {
                            showToast(msg)
                        }
                    }
                }

                override fun paySuccess(totalAmount: String, paymethod: String, facePayRemark: String, externalOrderNo: String) {
                }
            }
        )
    }

 companion object {
     /**
      * Shows a toast and logs the open time when a second checkout page is opened at once.
      */
     private fun logDuplicateCheckout() {
         ManagerApp.getInstance()
             .showToast("已经打开一个收银页面")
         AppLogger.getInstance()
             .log(
                 "CheckoutNewActivity",
                 "同时打开了两个付款界面，时间=" + getOpenTime()
             )
     }
     private fun scrollToBottom(activity: CheckoutNewActivity) {
         activity.findViewById<ScrollView>(R.id.sv)
             .fullScroll(ScrollView.FOCUS_DOWN)
     }
 }
}
