package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import cashier.CashierHelper
import checkout.CheckoutData
import checkout.CustomerData
import checkout.ExtData
import checkout.MarkNoManager
import checkout.PayData2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.EvvoVelQuickOrderPayEvent
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.UiThreadUtil
import cn.valririo.www.util.isYSixMode
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.wxfacepay.WxApiHelper
import app.printer.config.AppConfig
import app.printer.config.AppState
import executor.TaskExecutor
import invoice.DeviceFeatures
import logging.AppLogger
import navigation.TuangouNavigator
import payment.PayNavigator
import service.CustomerSync
import service.MarkNoDialogHelper
import service.PayLogReporter
import java.math.BigDecimal
import java.util.ArrayList

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    // ── Properties ──
    private lateinit var payData: PayData2
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData

    private var remark: String? = null
    private var autoFinish = false
    private var customerPayEnabled = false
    private var isDelegatedPay = false

    private var orderNo: String? = null
    private var invoiceRandomNumber: String? = null
    private var invoiceCarrier: String? = null
    private var invoiceDate: String? = null
    private var invoiceTitle: String? = null
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var couponApplied = false

    private var payMethods: List<SdkCustomerPayMethod> = ArrayList()
    private var guiders: List<SdkGuider>? = null

    private fun submitPay(cancelDelayCnt: Int, payMethodCode: Int, requestTag: String) {
        // Delegated pay reports no cancel delay count. Both paths register the request tag
        // afterwards.
        if (isDelegatedPay) {
            PayLogReporter.reportDelegatedPay(
                CheckoutData.getSellingManager()!!.uid,
                payData.getOrderNo(),
                CheckoutData.getTotalAmount(),
                payMethodCode,
                CheckoutData.getSellingData()!!.ticketSn,
                requestTag,
            )
        } else {
            PayLogReporter.reportPay(
                CheckoutData.getSellingManager()!!.uid,
                payData.getOrderNo(),
                CheckoutData.getTotalAmount(),
                payMethodCode,
                cancelDelayCnt,
                CheckoutData.getSellingData()!!.ticketSn,
                requestTag,
            )
        }
        registerRequest(requestTag)
    }

    private fun updateWxFacePayResult(isSuccess: Boolean) {
        if (CheckoutData.getCurrentPayMethod() == null) return
        val method = CheckoutData.getCurrentPayMethod()!!
        if (!method.isWxFacePay()) return
        if (isSuccess) WxApiHelper.updateWxpayfacePaySuccess()
        else WxApiHelper.updateWxpayfacePayError()
    }

    private fun sendQuickOrderPayEvent() {
        if (!isYSixMode()) return
        BusProvider.getInstance().post(EvvoVelQuickOrderPayEvent())
    }

    /**
     * Stops silently on a negative amount or a missing customer; zero still goes on. Code 2 is
     * preselected before each early navigation, so the next screen opens with that method chosen.
     */
    private fun startPay(isClick: Boolean) {
        val moneyToPay = addTypeEightResult(CheckoutData.getPayAmount())
        if (moneyToPay < BigDecimal.ZERO || CheckoutData.getSellingData()!!.sdkCustomer == null) return
        if (AppConfig.guiderRequired && ListUtil.isNotEmpty(guiders)) {
            selectedPayMethod = payMethods.firstOrNull { it.code == 2 }
            navigateTo(1)
            return
        }
        if (!CheckoutData.isCustomerChecked()) {
            selectedPayMethod = payMethods.firstOrNull { it.code == 2 }
            navigateExt(1)
            return
        }

        // Confirm with a customer present charges the full moneyToPay to code 2. Without a
        // customer, one is requested instead.
        val customerDialogResult = object : BaseDialogFragment.DialogResultListener {
            override fun onConfirm() {
                if (customerData.hasCustomer()) {
                    customerData.setUseBalance(true)
                    if (CheckoutData.isCombinedPay()) {
                        PayNavigator.openPay(
                            this@CheckoutNewActivity,
                            getPayMethods().firstOrNull { it.code == 2 },
                            moneyToPay,
                            moneyToPay,
                        )
                    } else {
                        getPayMethods().firstOrNull { it.code == 2 }?.let {
                            CheckoutData.getPayAmounts()[it] = moneyToPay
                            refreshPayData()
                        }
                    }
                } else {
                    requestCustomer()
                }
            }

            override fun onCancel() {}

            override fun onResult(data: Intent?) {
                openCustomerDetailTab()
            }
        }

        customerData.prepare()
        var stored = BigDecimal.ZERO
        var otherCouponTotal = BigDecimal.ZERO
        // Only the code 2 entry counts as stored value; every other method's amount adds to
        // otherCouponTotal. With several code 2 keys, the last one iterated wins.
        for ((method, amt) in CheckoutData.getPayAmounts()) {
            if (method.code == 2) {
                stored = amt
            } else {
                otherCouponTotal = otherCouponTotal.add(amt)
            }
        }
        // compareTo ignores scale, so 0 and 0.00 both count as unset, which equals would not.
        if (stored.compareTo(BigDecimal.ZERO) == 0) {
            // With no stored amount yet, split pay uses the split amount; otherwise it takes the
            // remainder, e.g. 100 to pay minus 30 from other methods gives 70.
            stored = if (extData.isSplitPay()) extData.getSplitAmount() else moneyToPay.subtract(otherCouponTotal)
        }
        // When the balance check fails, the dialog listener above takes over and this path ends
        // here.
        if (!customerData.checkBalance(this, stored, customerDialogResult, isClick)) return

        if (CheckoutData.isCombinedPay()) {
            // Combined pay passes the stored amount and the remainder after other methods as
            // separate figures.
            PayNavigator.openPay(
                this,
                payMethods.firstOrNull { it.code == 2 },
                stored,
                moneyToPay.subtract(otherCouponTotal),
            )
        } else {
            // Non-combined pay writes the split amount or the full moneyToPay, not the computed
            // stored figure.
            payMethods.firstOrNull { it.code == 2 }?.let { method ->
                CheckoutData.getPayAmounts()[method] = if (extData.isSplitPay()) extData.getSplitAmount() else moneyToPay
            }
            refreshPayData()
        }
    }

    private fun uploadTicket(mSdkTicketPayment: SdkTicketPayment) {
        showLoading("上傳發票..")
        TaskExecutor.getInstance().execute { doUploadTicket(this, mSdkTicketPayment) }
    }

    private fun applyUsePrepareCoupons() {
        val prepareCoupon = CheckoutData.getSellingData()!!.usePrepareCoupons?.getOrNull(0)
        if (prepareCoupon != null) {
            val method = AppState.sdkCustomerPayMethods.firstOrNull { it.code == prepareCoupon.payMethodCode }
            CheckoutData.setCouponPayMethod(method)
        }
        val prepareCouponV2 = CheckoutData.getSellingData()!!.usePrepareCouponsV2?.getOrNull(0)
        // If both coupon lists have an entry, the V2 method is set last and wins. The method is
        // null when no configured pay method has that code.
        if (prepareCouponV2 != null) {
            val method = AppState.sdkCustomerPayMethods.firstOrNull { it.code == prepareCouponV2.payMethodCode }
            CheckoutData.setCouponPayMethod(method)
        }
        // Pay data is refreshed only when at least one prepared coupon exists.
        if (prepareCoupon != null || prepareCouponV2 != null) {
            refreshPayData()
        }
    }

    private fun redeemCoupon(promotionCoupon: CustomerPromotionCoupon, requestTag: String) {
        showLoading(R.string.coupon_hexing_ing)
        if (extData.isSplitPay()) {
            // Split pay sends this coupon's share of the discount result together with the split
            // info.
            val usedDiscount = CheckoutData.getSellingManager()!!.discountContext.discountResult
                .getUsedCouponDiscountMoney(promotionCoupon.code)
            CustomerSync.useCouponWithDiscount(promotionCoupon, usedDiscount, extData.getSplitInfo(), requestTag)
        } else {
            CustomerSync.useCoupon(promotionCoupon, requestTag)
        }
    }

    private fun updateTableStatus() {
        val cashierHelper = CashierHelper()
        cashierHelper.setSellingData(CheckoutData.getSellingData()!!, CheckoutData.getPayAmount(), null)
        // Requires at least one table, or indexing throws.
        val sdkRestaurantTable = CheckoutData.getSellingData()!!.sdkRestaurantTables[0]
        cashierHelper.updateTableStatus(tag, sdkRestaurantTable.tableStatus, CheckoutData.getSellingData()!!)
        // Several tables are updated as a batch; a single table has its status changed directly.
        if (CheckoutData.getSellingData()!!.sdkRestaurantTables.size > 1) {
            val tables = CheckoutData.getSellingData()!!.sdkRestaurantTables
            // Statuses are collected in table order, so each index pairs with its table.
            val statuses = ArrayList<TableStatus>(tables.size).apply {
                for (table in tables) add(table.tableStatus)
            }
            cashierHelper.updateTableStatuses(tag, CheckoutData.getSellingData()!!.sdkRestaurantTables, statuses)
        } else {
            cashierHelper.changeTableStatus(tag, sdkRestaurantTable.tableStatus)
        }
    }

    private fun cancelLocalOrder(localOrderNo: String, requestTag: String) {
        // An empty order number cancels nothing.
        if (!StringUtil.isNotEmpty(localOrderNo)) return
        if (isDelegatedPay) {
            PayLogReporter.cancelDelegatedPay(localOrderNo, CheckoutData.getCurrentPayMethod(), requestTag)
        } else {
            PayLogReporter.cancelPay(localOrderNo, requestTag)
        }
    }

    private fun checkAndFinish() {
        // Finishes directly only on the main thread when canFinish holds. Otherwise it is posted
        // to the UI thread, where finishing is skipped if already under way.
        if (UiThreadUtil.isMainThread() && canFinish) {
            tryFinish()
        } else {
            runOnUiThread { finishIfNotDestroyed(this) }
        }
    }

    private fun requestTwInvoice(sdkTicketPayment: SdkTicketPayment) {
        AppLogger.getInstance().log(tag, "requestTwInvoiceParams")
        showLoading("請求稅務參數...")
        TaskExecutor.getInstance().execute { requestTwInvoiceAsync(this, sdkTicketPayment) }
    }

    private fun copyProducts(ticketPayments: ArrayList<SdkTicketPayment>) {
        val markedProducts = MarkNoManager.getProducts(this, ticketPayments)
        // The product list is replaced by a fresh one sized to the marked products, then refilled
        // with copies.
        CheckoutData.setProducts(ArrayList(markedProducts.size))
        for (sellingProduct in markedProducts) {
            val copy = sellingProduct.deepCopy()
            // The promotion pass product uid is set only when promotion pass is on and a customer
            // is attached.
            if (extData.isPromotionPass() && CheckoutData.getSellingData()!!.sdkCustomer != null) {
                copy.setPromotionPassProductUid(MarkNoDialogHelper.getPromotionPassProductUid(copy.sdkProduct.uid))
            }
            CheckoutData.getProducts()!!.add(copy)
        }
    }

    private fun finishPayment() {
        // Promotion pass, read-only or a locked selling manager leaves every pay state untouched.
        if (extData.isPromotionPass() || extData.isReadOnly() || CheckoutData.getSellingManager()!!.locked) return
        resetPayState()
        setupSelectedPayMethods()
        // Marks are cleared before the selling manager reset.
        MarkNoManager.clear()
        CheckoutData.getSellingManager()!!.reset()
    }

    // ── Companion object ──
    companion object {
        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=${getOpenTime()}")
        }

        /**
         * Runs on the executor thread and reads the invoice fields from the activity at that
         * moment.
         */
        private fun doUploadTicket(activity: CheckoutNewActivity, payment: SdkTicketPayment) {
            DeviceFeatures.uploadInvoice(
                activity.invoiceTitle,
                activity.invoiceCarrier,
                activity.orderNo,
                activity.invoiceDate,
                activity.invoiceRandomNumber,
                CheckoutData.getSellingData()!!.ticketSn,
                TicketUploadCallback(activity, payment),
            )
        }

        private fun applyFirstCoupon(activity: CheckoutNewActivity) {
            // Requires at least one coupon, and the first must be a CustomerPromotionCoupon, or
            // this throws.
            activity.redeemCoupon(CheckoutData.getCoupons()[0] as CustomerPromotionCoupon, activity.tag + "use-coupon")
        }

        private fun openTuangouPay(activity: CheckoutNewActivity) {
            // Both the group-buy pay method and the uid must be present, or the !! throws.
            val tuangouPay = CheckoutData.getTuangouPayMethod()!!
            val payCode = tuangouPay.code
            val tuangouUid = activity.extData.getTuangouUid()!!
            TuangouNavigator.open(activity, payCode, tuangouUid)
        }

        private fun finishIfNotDestroyed(activity: CheckoutNewActivity) {
            if (!activity.isFinishing) {
                activity.tryFinish()
            } else {
                AppLogger.getInstance().log("clickFinish，收银界面被销毁")
            }
        }

        private fun requestTwInvoiceAsync(activity: CheckoutNewActivity, payment: SdkTicketPayment) {
            DeviceFeatures.requestInvoiceParams(TwInvoiceRequestCallback(activity, payment))
        }

    }
}
