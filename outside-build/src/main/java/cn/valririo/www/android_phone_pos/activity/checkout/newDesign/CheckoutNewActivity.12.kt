package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.PointRuleUtil
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import c3.Logger
import e5.AppLogger

import j2.DisplayUtil
import j2.PayNavigator

import jp.wasabeef.blurry.Blurry

import k4.ConsumeCouponCache
import k4.CouponList

import o.ViewIds

import app.printer.config.AppConfig
import app.printer.config.CurrencyConfig

import settings.PosSettings

import u.CheckoutData
import u.ExtData
import u.PayData2
import u.CustomerData
import u.PayDataAdapter

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData

    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()
    private var guiders: MutableList<SdkGuider>? = null

    private var payInfoList: MutableList<PayInfoData> = ArrayList()
    private var cancelDelayCnt = 0
    private var netWarningDialog: NetWarningDialogFragment? = null
    private var customerPayEnabled = false
    private var payData: PayData2? = null
    private var autoPayApplied = false
    private lateinit var header: View
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var couponApplied = false

    companion object {
        private var openTime = 0L

        private fun showDuplicateOpenWarning() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=$openTime")
        }
    }

    /**
     * Resetting the shared open time lets the next checkout page open without the duplicate-open
     * warning.
     */
    override fun finish() {
        super.finish()
        openTime = 0
    }

    /**
     * Opens the selected customer's detail page, or the new-customer flow when no customer is set.
     */
    fun openCustomerDetail() {
        if (CheckoutData.sellingData!!.customer != null) {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", CheckoutData.sellingData!!.customer)
            intent.putExtra("target", 0)
            PayNavigator.startCustomerDetail(this, intent)
            cancelDelayCnt = 0
        } else {
            PayNavigator.openNewCustomer(this)
        }
    }

    fun openCustomerDetailTab() {
        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        intent.putExtra("target", 1)
        PayNavigator.startCustomerDetail(this, intent)
    }

    /**
     * Rebuilds the rows from scratch on every call, so the list is cleared first; otherwise rows
     * from earlier calls would pile up.
     */
    fun refreshPayData() {
        Logger.info("setPayData amount = ${CheckoutData.sellingData!!.amount}")
        payInfoList.clear()

        val discount = CheckoutData.sellingData!!.discountResult
        if (discount != null) {
            val surchargeFee = CheckoutData.sellingData!!.discountResult?.getTotalAdditionalFee("surcharge")
            // A zero fee adds no row. A positive fee is labelled as a surcharge and a negative one
            // as a discount, and the signed value is kept as the row's result.
            if (surchargeFee != null && surchargeFee.compareTo(BigDecimal.ZERO) != 0) {
                val info = PayInfoData()
                val label = if (surchargeFee.compareTo(BigDecimal.ZERO) > 0) "支付附加费" else "支付优惠"
                info.name = label
                info.result = surchargeFee
                info.type = 5
                payInfoList.add(info)
            }

            loadCustomerCoupons()
            AmountFormatter.addDiscountPayInfos(discount, payInfoList, extData.isEditing)
        }

        addCouponPayInfos()

        for ((method, amount) in CheckoutData.payMethodAmounts) {
            val info = PayInfoData()
            info.name = method.showName ?: method.displayName
            info.info = ""
            // Paid amounts are negated so they show as deductions from the total.
            info.result = amount.negate()
            info.type = 3
            info.index = method.code.toInt()
            payInfoList.add(info)
        }

        if (payInfoList.isNotEmpty()) {
            val summaryLl = getViewById(ViewIds.summary_board_ll) as LinearLayout
            summaryLl.setBackgroundColor(DisplayUtil.getColor(R.color.white))
            if (extData.isFullCash || extData.isEditing) {
                header.findViewById<TextView>(ViewIds.result_tv).text = NumberUtil.formatAmount(CheckoutData.prepayTotal)
            } else {
                header.findViewById<TextView>(ViewIds.result_tv).text = NumberUtil.formatAmount(CheckoutData.pointsAdjustedTotal)
            }

            getViewById(ViewIds.result_ll_dv).visibility = View.VISIBLE
            val payDataSls = getViewById(ViewIds.pay_data_sls) as StaticListView
            // The header must be added only once. Adding it again on each refresh would show a
            // duplicate header above the rows.
            if (payDataSls.headerViewsCount == 0) {
                (getViewById(ViewIds.pay_data_sls) as ListView).addHeaderView(header)
            }
            (getViewById(ViewIds.pay_data_sls) as StaticListView).adapter = PayDataAdapter(this, payInfoList)
            (getViewById(ViewIds.sv) as ScrollView).post {
                scrollToBottom(this@CheckoutNewActivity)
            }
        } else {
            val summaryLl = getViewById(ViewIds.summary_board_ll) as LinearLayout
            summaryLl.background = resources.getDrawable(R.drawable.checkout_card_ll_bg)
            getViewById(ViewIds.result_ll_dv).visibility = View.GONE
            val payDataSls = getViewById(ViewIds.pay_data_sls) as ListView
            payDataSls.removeHeaderView(header)
            (getViewById(ViewIds.pay_data_sls) as StaticListView).adapter = null
        }

        // In prepay mode the amount to take is the prepay amount, not the total after point
        // exchange.
        val realTake = if (extData.isPrepay) {
            extData.prepayAmount
        } else {
            CheckoutData.payAfterPointEx
        }

        var paidTotal = BigDecimal.ZERO
        for ((_, amount) in CheckoutData.payMethodAmounts) {
            paidTotal = paidTotal.add(amount)
        }

        // A coupon total at or above the amount due, or within the tolerance below it, counts as the amount due
        if (ConsumeCouponCache.usePrepareCoupons.isNotEmpty()) {
            var couponTotal = BigDecimal.valueOf(0L)
            for (coupon in ConsumeCouponCache.usePrepareCoupons) {
                couponTotal = couponTotal.add(coupon.prepareCoupon.dealValue)
            }
            // For example, with 100 due, coupons worth 120 count as 100, so coupon overage never
            // turns into change.
            if (couponTotal < CheckoutData.payAfterPointEx) {
                val diff = CheckoutData.payAfterPointEx.subtract(couponTotal)
                if (diff.abs() <= NumberUtil.tolerance) {
                    couponTotal = CheckoutData.payAfterPointEx
                }
            } else {
                couponTotal = CheckoutData.payAfterPointEx
            }
            paidTotal = paidTotal.add(couponTotal)
        }

        // Each coupon list is capped at the amount due on its own, so the two lists are checked
        // separately.
        if (CouponList.usePrepareCouponsV2.isNotEmpty()) {
            var couponTotal = BigDecimal.valueOf(0L)
            for (coupon in CouponList.usePrepareCouponsV2) {
                // For example, with bookAmount 8, discountAmount 2 and qty 3, the subtotal is 8 ×
                // 3 = 24 when multiplying by qty, and otherwise (8 + 2) × 3 = 30.
                val subtotal = if (AppConfig.multiplyByQty) {
                    coupon.prepareCoupon.bookAmount.multiply(BigDecimal.valueOf(coupon.qty.toLong()))
                } else {
                    coupon.prepareCoupon.bookAmount.add(coupon.prepareCoupon.discountAmount)
                        .multiply(BigDecimal.valueOf(coupon.qty.toLong()))
                }
                couponTotal = couponTotal.add(subtotal)
            }
            if (couponTotal < CheckoutData.payAfterPointEx) {
                val diff = CheckoutData.payAfterPointEx.subtract(couponTotal)
                if (diff.abs() <= NumberUtil.tolerance) {
                    couponTotal = CheckoutData.payAfterPointEx
                }
            } else {
                couponTotal = CheckoutData.payAfterPointEx
            }
            paidTotal = paidTotal.add(couponTotal)
        }

        (getViewById(ViewIds.real_take_tv) as TextView).text = NumberUtil.formatAmount(realTake.subtract(paidTotal))
        (getViewById(ViewIds.change_tv) as TextView).text = NumberUtil.formatAmount(paidTotal.subtract(realTake))

        if (extData.isPrepay) {
            (getViewById(ViewIds.prepay_amount_tv) as TextView).text = NumberUtil.formatAmount(extData.prepayAmount)
            (getViewById(ViewIds.real_take_str_tv) as TextView).text = getString(
                R.string.prepay_total_amount,
                "${CurrencyConfig.symbol}${NumberUtil.formatAmount(CheckoutData.checkoutState!!.prepayTotal)}"
            )
        }

        // With 100 to take and 120 paid, change shows 20 and real take shows -20; once paid
        // reaches the amount to take, the summary replaces the remaining-amount view.
        if (paidTotal.compareTo(realTake) >= 0) {
            updatePaymentSummary(paidTotal, realTake)
        } else {
            showRealTakeState(realTake)
        }
    }

    override fun onPrepareData(): Boolean {
        applyPendingOrder()
        // The blur and redirect guide only show until the guide count reaches one.
        if (PosSettings.getCheckoutGuideCnt() < 1 && getViewById(ViewIds.root_rl) as RelativeLayout? != null) {
            Blurry.with(this)
                .radius(25)
                .sampling(2)
                .animate(500)
                .async()
                .onto(getViewById(ViewIds.root_rl) as RelativeLayout)
            PayNavigator.showPayRedirect(this)
        } else if (::extData.isInitialized && !extData.isPrepay && !CheckoutData.checkoutState!!.isBusy &&
            CheckoutData.sellingData!!.customer != null
        ) {
            val payMethod = payMethods.firstOrNull { it.code == 2 }
            if (payMethod != null) {
                customerData.payEnabled = true
                customerPayEnabled = true
                customerData.payMethod = payMethod
                selectedPayMethod = payMethod
                customerData.hasPointExchange =
                    PointRuleUtil.hasPointExchangeProduct(CheckoutData.sellingData!!.resultPlus)
                // Marks points as still to be checked when no point rule has been applied to the
                // customer.
                if (!customerData.isPointRuleApplied) {
                    CheckoutData.sellingData!!.pointCheckPending = true
                }
                // Set before finishPayment so the payment flow can tell it was started
                // automatically.
                autoPayApplied = true
                finishPayment()
            }
        }

        applyUsePrepareCoupons()
        // Guiders are loaded only when the notice is on and none are held yet.
        if (PosSettings.isGuiderNotice && (guiders == null || guiders!!.isEmpty())) {
            loadGuiderSelection()
        }
        return super.onPrepareData()
    }
}
