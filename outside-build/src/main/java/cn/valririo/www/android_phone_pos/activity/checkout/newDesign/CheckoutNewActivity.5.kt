package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.BigDecimalConstants
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkPromotionCoupon
import cn.valririo.www.vo.SdkTicketPayment
import c3.Logger
import e5.AppLogger
import i5.CheckoutPresenter
import i5.CouponBatchHelper
import j2.PayNavigator
import o.ViewIds
import o5.PaymentRequest
import o5.PaymentRouter
import app.printer.config.AppConfig
import app.printer.config.AppState
import settings.CheckoutUtil
import t.PayGuard
import u.CheckoutData
import u.CustomerData
import u.ExtData
import u.MarkNoManager
import u.PayData2
import u.StatusData
import u2.MarkNoDialogHelper
import v.CartCleaner
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var orderNo: String? = null
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var firstPayMethod: SdkCustomerPayMethod? = null

    private var payMethods2: List<SdkCustomerPayMethod>? = null
    private var couponApplied = false
    private var isFaceRunning = false
    private var customerTargetType = 0
    val viewCache = mutableMapOf<Int, View>()
    private var forceCheckoutPending = false
    private var hangOrderRestore = false

    private var netWarningDialog: NetWarningDialogFragment? = null

    private lateinit var customerData: CustomerData
    private lateinit var extData: ExtData

    private var payStartTime: Long = 0
    private var payData: PayData2? = null

    private lateinit var statusData: StatusData
    private var checkoutPresenter: CheckoutPresenter? = null

    private val fragments = mutableListOf<Fragment>()

    /**
     * Marks the required tags as not filled when a required tag group that has tags
     * has none of them selected.
     */
    private fun checkRequiredTicketTags() {
        // Starts as filled. Only a required group that owns at least one tag and has none of them
        // selected clears it. With no groups, or no required ones, the flag stays true.
        CheckoutData.setRequiredTagsFilled(true)

        for (ticketTagGroup in AppState.userTicketTagGroups) {
            if (ticketTagGroup.isRequired.toInt() != 1) continue

            var hasAnyTag = false
            for (ticketTag in AppState.userTicketTags) {
                if (ticketTag.groupUid != ticketTagGroup.uid) continue
                hasAnyTag = true
                break
            }

            // A required group with no tags at all cannot be filled, so it is skipped rather than
            // blocking checkout.
            if (!hasAnyTag) continue

            var isFilled = false
            for (selectedTag in extData.getSelectedTags()) {
                if (selectedTag.groupUid == ticketTagGroup.uid) {
                    isFilled = true
                    break
                }
            }

            // Returns on the first unfilled group, since one miss is enough to clear the flag.
            if (!isFilled) {
                CheckoutData.setRequiredTagsFilled(false)
                return
            }
        }
    }

    private fun loadCustomerCoupons() {
        // Runs only when coupons were already selected. Both the selection and the order's coupon
        // list are replaced by the subset the helper reports as available.
        if (CheckoutData.getSelectedCoupons().isNotEmpty()) {
            val coupons = customerData.getCouponHelper()
                .filterAvailable(CheckoutData.getSellingData()!!.customerCoupons)
            CheckoutData.getSelectedCoupons().clear()
            CheckoutData.getSelectedCoupons().addAll(coupons)
            CheckoutData.getSellingData()!!.customerCoupons?.clear()
            CheckoutData.getSellingData()!!.customerCoupons?.addAll(coupons)
            val unavailable = customerData.getCouponHelper().getUnusedCoupons()
            val hint = customerData.getCouponHelper().buildUnusedHint(unavailable)
            if (!TextUtils.isEmpty(hint)) {
                val rl = getViewById(ViewIds.content_ll) as RelativeLayout
                // The warning is shown from a post on the content view. It is skipped while the
                // earlier warning dialog is still added, so repeated calls do not stack dialogs.
                rl.post(Runnable {
                    if (customerData.getWarningDialog() != null && customerData.getWarningDialog()!!.isAdded()) return@Runnable

                    customerData.setWarningDialog(WarningDialogFragment.newWithDetail(hint))
                    customerData.getWarningDialog()!!.setSingleButtonMode(true)
                    customerData.getWarningDialog()!!.show(baseActivity)
                })
            }
        }
    }

    /**
     * Clears the coupon data and refreshes the page.
     */
    private fun resetCoupon() {
        Logger.debug("resetCoupon")
        // Coupon and discount state is cleared before the type 3 sale event is posted, so whatever
        // handles that event reads the order without coupons.
        CheckoutData.setDiscountApplied(false)
        PayGuard.setLocked(false)
        CheckoutData.getSelectedCoupons().clear()

        val sellingData = CheckoutData.getSellingData()!!
        sellingData.customerCoupons = null
        sellingData.couponUsage = null
        sellingData.couponPromotion = null
        sellingData.reductionAmount = BigDecimal.ZERO

        val posEvent = SaleEvent().apply {
            setType(3)
        }
        BusProvider.getInstance().post(posEvent)

        finishPayment()
    }

    /**
     * Clears the whole-order discount and price adjustments, restoring the customer's discount.
     */
    private fun resetDiscount() {

        val sellingData = CheckoutData.getSellingData()!!
        // Discount goes back to the no-discount constant, extra discount and reduction to zero,
        // and the whole-order price to null, so none of them stays in force.
        sellingData.discount = BigDecimalConstants.noDiscount
        sellingData.extraDiscount = BigDecimal.ZERO
        sellingData.reductionAmount = BigDecimal.ZERO
        CheckoutData.getSellingData()!!.entirePrice = null

        customerData.setSelectedPromotion(null)
        CheckoutData.getSellingData()!!.promotionResult = null

        val customer = CheckoutData.getSellingData()!!.customer
        // Only an order with a customer gets the default discount back and the changed flag set.
        if (customer != null) {
            customerData.setDiscount(customerData.getDefaultDiscount())
            customerData.setDiscountChanged(true)
        }

        CheckoutData.setDiscountApplied(false)
        CheckoutData.getSellingData()!!.adjustPrices.clear()

        CartCleaner.clear()

        finishPayment()
    }

    private fun finishWithBalanceWindow(intent: Intent?) {
        // With balanceKeepWindow 0 the page closes at once with RESULT_OK. With 1 it stays open
        // behind an overlay and closes only from the finish button. Any other value does neither.
        if (AppState.sdkUserOption.balanceKeepWindow == 0) {
            if (intent != null) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else if (AppState.sdkUserOption.balanceKeepWindow == 1) {
            val clickView = getViewById(ViewIds.click_v)
            clickView.setVisibility(View.VISIBLE)
            // The empty listener makes the overlay take the taps, so the views under it can no
            // longer be used.
            clickView.setOnClickListener(View.OnClickListener { })

            val realTakeTv = getViewById(ViewIds.real_take_tv)
            if (realTakeTv.visibility == View.VISIBLE) {
                (realTakeTv as TextView).setText(getString(R.string.order_completed))
            }

            val finishBtn2 = getViewById(ViewIds.finish_btn2)
            (finishBtn2 as Button).setText(getString(R.string.finish))
            (getViewById(ViewIds.finish_btn2) as Button).setEnabled(true)
            (getViewById(ViewIds.finish_btn2) as Button).setOnClickListener { v ->
                if (intent != null) {
                    setResult(Activity.RESULT_OK, intent)
                } else {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }
    }

    private fun handlePointsExchange() {
        // Used points are reset before any early return, so every call clears an earlier amount.
        customerData.setUsedPoint(BigDecimal.ZERO)

        val checkoutState = CheckoutData.getCheckoutState()!!
        // Only an order with orderUid 0 and a customer continues.
        if (checkoutState.orderUid != 0L) return

        val sellingData = CheckoutData.getSellingData()!!
        val customer = sellingData.customer
        if (customer == null) return

        Logger.debug("customerTargetType = $customerTargetType")
        // Type 0 goes straight to payment and type 1 needs a positive point balance. Other values
        // do nothing.
        when (customerTargetType) {
            0 -> goToPayActivity()
            1 -> if (CheckoutData.getSellingData()!!.customer.point
                    .compareTo(BigDecimal.ZERO) <= 0
            ) {
                showToast(R.string.point_not_enough)
            } else {
                val points = customerData.getExchangePoint()
                val payName = customerData.getPayName()
                val total = CheckoutData.getTotalAmount()
                PayNavigator.toPointExchange(this@CheckoutNewActivity, points, payName, total)
            }
        }
    }

    private fun resetPayment() {
        // The reduction is cleared before the page refresh, so the refresh shows amounts without
        // it.
        if (AppState.sellingManager.sellingData.hasReduction) {
            AppState.sellingManager.sellingData.reductionAmount = BigDecimal.ZERO
            AppState.sellingManager.sellingData.reductionType = 0
        }
        refreshPayPage()

        CheckoutData.getPayments().clear()

        // Keeping change is the inverse of the change-disabled setting.
        val isKeepChange = !CheckoutData.isChangeDisabled()
        customerData.setKeepChange(isKeepChange)

        CheckoutData.getSellingData()!!.changeAmount = BigDecimal.ZERO
        customerData.setSelectedPromotion(null)
        CheckoutData.getSellingData()!!.promotionResult = null
        CheckoutData.getSellingData()!!.adjustPrices.clear()

        finishPayment()
    }

    /**
     * Applies the whole-order discount or price and the coupons of a single unpaid pending order.
     */
    private fun applyPendingOrder() {
        val pendingOrderList = CheckoutData.getSellingData()!!.pendingOrders
        // Runs only with exactly one pending order. A null list or several orders leave the sale
        // untouched.
        if (pendingOrderList?.size != 1) return

        val pendingOrder = CheckoutData.getSellingData()!!.pendingOrders[0]
        // A paid pending order is not applied again.
        if (pendingOrder.state != null && pendingOrder.state == PendingOrderState.Paid) return

        var needResetAdjust = false

        // A discount other than no-discount wins over an entire price. When both are set, only the
        // discount is applied and the entire price is cleared.
        if (pendingOrder.discount != null && pendingOrder.discount != BigDecimalConstants.noDiscount) {
            CheckoutData.getSellingData()!!.discount = pendingOrder.discount
            CheckoutData.getSellingData()!!.entirePrice = null
            CheckoutData.setEntireDiscount(pendingOrder.discount)
            needResetAdjust = true
        } else if (pendingOrder.entirePrice != null) {
            CheckoutData.getSellingData()!!.discount = BigDecimalConstants.noDiscount
            CheckoutData.getSellingData()!!.entirePrice = pendingOrder.entirePrice
            // Discount was just set to the no-discount constant, so the entire discount becomes no
            // discount while entirePrice carries the amount.
            CheckoutData.setEntireDiscount(CheckoutData.getSellingData()!!.discount)
            needResetAdjust = true
        }

        val cashierHelper = getCashierHelper()!!
        val coupons = cashierHelper.getCouponCosts(pendingOrder)

        if (coupons.isNotEmpty()) {
            val couponCodes = ArrayList<String>()
            for (coupon in coupons) {
                val promotionCoupon = JsonUtils.getGson().fromJson(coupon.promotionCouponStr, SdkPromotionCoupon::class.java)
                couponCodes.add(promotionCoupon.promotionCouponCode)
            }

            CouponBatchHelper.checkCoupons(couponCodes) { errorMsg ->
                customerData.onCouponsChecked()
                // If the coupon check reports an error, payment finishes only when a discount or
                // price was applied. Without an error it always finishes.
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    showWarning(errorMsg)
                    if (needResetAdjust) {
                        finishPayment()
                    }
                } else {
                    finishPayment()
                }
            }
        } else {
            if (needResetAdjust) {
                finishPayment()
            }
        }
    }

    /**
     * Asks for a mark number when that feature is on, then finishes the payment with it.
     */
    private fun startMarkNoFlow() {
        // With the feature off, the payment finishes with an empty mark number and no dialog.
        if (MarkNoManager.isEnabled()) {
            extData.refresh()
            // The remark is refreshed and passed to the presenter before the dialog reads it.
            checkoutPresenter!!.setRemark(extData.getRemark())
            extData.applyRemark()
            val name = extData.getTitle()
            val remarkTagList = extData.getRemark()
            val alTag = extData.getTagText()
            val isWipeOut = !extData.getItems().isEmpty()
            MarkNoDialogHelper.showDialog(name, remarkTagList, alTag, isWipeOut) { markNo ->
                finishPaymentWithMarkNo(markNo)
            }
        } else {
            finishPaymentWithMarkNo("")
        }
    }

    /**
     * Starts the payment request when needed, then saves the ticket on a background thread.
     */
    private fun saveTicketPayments(ticketPayments: ArrayList<SdkTicketPayment>) {
        // The payment request goes out only when announcing is on, ActionGuard allows it, the
        // checkout is online, status is 0 and no forced checkout is pending.
        if (AppConfig.payAnnounceEnabled && ActionGuard.isAllowed() && !CheckoutData.isOffline()) {
            if (statusData.getStatus() == 0 && !forceCheckoutPending) {
                val payRequest: PaymentRequest
                // A single payment flagged isValririoPay also gets source and scene. Every other
                // case sends only the formatted total.
                if (ticketPayments.size == 1 && ticketPayments.get(0).isValririoPay) {
                    payRequest = PaymentRequest.PaymentRequestBuilder()
                        .source("valririo")
                        .scene("shoukuan")
                        .amount(BigDecimalConstants.format(CheckoutData.getTotalAmount()))
                        .extra(null)
                        .showResult(false)
                        .build()
                } else {
                    payRequest = PaymentRequest.PaymentRequestBuilder()
                        .amount(BigDecimalConstants.format(CheckoutData.getTotalAmount()))
                        .showResult(false)
                        .build()
                }
                PaymentRouter.getInstance().request(this, payRequest)
            }
        }
        // Products are copied before the save thread starts. The save always runs, whether or not
        // a request was sent.
        copyProducts(ticketPayments)
        AppLogger.getInstance().log(tag, "开始保存单据，" + " 商品数量：" + CheckoutData.getProducts()!!.size)
        Thread(Runnable { saveTickets(false, ticketPayments, null) }).start()
    }

    private fun finishPaymentWithMarkNo(markNO: String) {
        // Tags are read before the mark number is saved and checkout state is reset, so the
        // success handler gets them as they are now.
        val tags = extData.getRemark()

        if (MarkNoManager.isEnabled()) {
            MarkNoManager.setPending(false)
            checkoutPresenter!!.setMarkNo(markNO)
            MarkNoManager.save(checkoutPresenter!!, 0)
        }
        CheckoutUtil.reset()

        hangOrderRestore = true
        // runOnUiThread runs this at once when already on the UI thread and posts it otherwise.
        runOnUiThread(Runnable { onPaySuccess(this@CheckoutNewActivity, tags) })
    }

    companion object {

        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=" + lastOpenTime)
        }
    }
}
