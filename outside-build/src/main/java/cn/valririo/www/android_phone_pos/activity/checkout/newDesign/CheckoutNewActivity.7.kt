package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cashier.CashierHelper
import checkout.CheckoutData
import checkout.CustomerData
import checkout.ExtData
import checkout.PayData2
import checkout.StatusData
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.PrepayEvent
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.PaymentFeeUtil
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import common.DisplayUtil
import common.PayNavigator
import app.printer.config.AppConfig
import config.AppSessionState
import coupon.ConsumeCouponCache
import coupon.CouponList
import dialog.MarkNoDialogHelper
import holder.LoadingHolder
import listener.PayListener
import log.AppLogger
import record.ProductRecorder
import settings.PosSettings
import ticket.CheckoutPresenter
import ticket.CouponBatchHelper
import java.math.BigDecimal
import java.util.ArrayList

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        // Warns that a second checkout page was opened while one is already showing
        private fun showDuplicateWarning() {
            ManagerApp.getInstance().showToast("\u5df2\u7ecf\u6253\u5f00\u4e00\u4e2a\u6536\u94f6\u9875\u9762")
            AppLogger.getInstance().log(
                "CheckoutNewActivity",
                "\u540c\u65f6\u6253\u5f00\u4e86\u4e24\u4e2a\u4ed8\u6b3e\u754c\u9762\uff0c\u65f6\u95f4=" + openTime
            )
        }
    }

    private lateinit var customerData: CustomerData
    private lateinit var statusData: StatusData
    private lateinit var extData: ExtData
    private lateinit var payData: PayData2
    private var checkoutPresenter: CheckoutPresenter? = null
    private var cancelDelayCnt = 0
    private var loadingHolder: LoadingHolder? = null

    private val cashierHelper: CashierHelper?
        get() {
            // Created on first access. Later reads return the same instance.
            if (mCashierHelper == null) {
                mCashierHelper = CashierHelper()
            }
            return mCashierHelper
        }

    private var mCashierHelper: CashierHelper? = null
    private var payInfoList: List<PayInfoData> = ArrayList()
    private var miniPayCode = 0
    private var miniPayMethod: String? = null
    private var guider: List<SdkGuider>? = null
    private val fragments: List<Fragment> = ArrayList()

    /**
     * Products are recorded before the ticket products are cleared and the ticket is reset. After
     * that, the take-out and quick-order events are posted.
     */
    private fun onTicketSaved(activity: CheckoutNewActivity, sn: String?) {
        if (AppConfig.recordSaleProducts == 1) {
            ProductRecorder.getInstance().record(activity.checkoutPresenter!!.saveProducts)
        }

        CheckoutData.getTicketProducts().clear()
        CheckoutData.resetTicket()
        activity.postTakeOutPayEvent()
        activity.sendQuickOrderPayEvent()

        // For a prepay, a type-1 PrepayEvent is posted carrying the ticketUid read after the
        // reset.
        if (CheckoutData.getState()!!.prepay) {
            val event = PrepayEvent()
            event.setType(1)
            event.setTicketUid(AppSessionState.sellingState.ticketUid)
            BusProvider.getInstance().post(event)
        }

        // The page is finished with the serial number only when the status code is 0. For any
        // other status it stays open.
        if (activity.statusData.getStatusCode() == 0) {
            val intent = Intent()
            intent.putExtra("sn", sn)
            activity.finishWithBalanceWindow(intent)
        }
    }

    /**
     * Builds the ticket's payment list in a fixed order: extra payment, one entry per pay item,
     * customer pay, change payment, then a zero-amount default if nothing was added. Coupon
     * batches are attached only once the list is complete.
     */
    private fun buildPaymentList(ticketPayment: SdkTicketPayment?): ArrayList<SdkTicketPayment> {
        val changeAmount = NumberUtil.parseBigDecimal(findViewById<TextView>(R.id.change_tv).text.toString())
        val list = ArrayList<SdkTicketPayment>(2)

        if (CheckoutData.getState()!!.sellingData.extraPayment != null) {
            list.add(CheckoutData.getState()!!.sellingData.extraPayment)
        }

        for ((payMethod, payAmount) in CheckoutData.getPayItems()) {
            // For pay items whose code is in externalPayCodes, the supplied ticketPayment is added
            // as-is instead of a newly built entry.
            if (ticketPayment != null && AppSessionState.externalPayCodes.contains(payMethod.getCode())) {
                list.add(ticketPayment)
            } else {
                val payment = SdkTicketPayment()
                payment.setPayMethod(payMethod.getApiName())
                payment.setName(payMethod.getName())

                // On a WPOS-MINI with a stored mini pay method, that method and its code replace
                // the pay item's own method and code.
                if ("WPOS-MINI" == Build.MODEL && miniPayMethod != null) {
                    payment.setPayMethodCode(miniPayCode)
                    payment.setPayMethod(miniPayMethod)
                } else {
                    payment.setPayMethodCode(payMethod.getCode())
                }

                var amount = payAmount
                // For code 1, the shown change is taken off the tendered amount. For example, 100
                // tendered with 12.50 change records 87.50.
                if (payMethod.getCode() == 1) {
                    amount = amount.subtract(changeAmount)
                }

                payment.setAmount(amount)

                if (payment.isNeedDeductWxCouponFee()) {
                    payment.setCouponFee(extData.getWxCouponFee())
                }

                if (payMethod.isOnlinePay()) {
                    payment.setLocalOrderNo(payData.getLocalOrderNo())
                    payment.setExternalOrderNo(payData.getExternalOrderNo())
                }

                list.add(payment)
            }
        }

        if (CheckoutData.getCustomerPayMethod() != null
            && (!ConsumeCouponCache.responses.isNullOrEmpty() || !CouponList.items.isNullOrEmpty())
        ) {
            val payment = SdkTicketPayment()
            payment.setPayMethod(CheckoutData.getCustomerPayMethod()!!.getApiName())
            payment.setName(CheckoutData.getCustomerPayMethod()!!.getName())
            payment.setPayMethodCode(CheckoutData.getCustomerPayMethod()!!.getCode())

            // Uses the absolute value of the first type-8 result. With no type-8 entry the amount
            // is zero.
            val amount = payInfoList.firstOrNull { it.getType() == 8 }?.getResult()?.abs() ?: BigDecimal.ZERO
            PaymentFeeUtil.setAmount(payment, amount)
            list.add(payment)
        }

        if (CheckoutData.getChangePayment() != null) {
            list.add(CheckoutData.getChangePayment()!!)
        }

        // Falls back to the code-1 method, or else the first customer pay method. This needs at
        // least one entry in sdkCustomerPayMethods, since [0] throws on an empty list.
        if (list.size == 0) {
            AppLogger.getInstance().log(TAG, "没有支付的情况下默认现金支付或者支付方式列表的第一种支付")
            var cashPayMethod = AppSessionState.sdkCustomerPayMethods.firstOrNull { it.getCode() == 1 }
            if (cashPayMethod == null) {
                cashPayMethod = AppSessionState.sdkCustomerPayMethods[0]
            }
            val payment = SdkTicketPayment()
            payment.setPayMethod(cashPayMethod.getApiName())
            payment.setName(cashPayMethod.getName())
            payment.setPayMethodCode(cashPayMethod.getCode())
            payment.setAmount(BigDecimal.ZERO)
            list.add(payment)
        }

        CouponBatchHelper.attachPayments(
            CheckoutData.getSellingData()!!.saleItems,
            list
        )

        for (payment in list) {
            AppLogger.getInstance().log(TAG, "支付完成 支付方式:${payment.getPayMethod()}; code == ${payment.getPayMethodCode()}")
        }

        return list
    }

    private fun showPayingDialog(activity: CheckoutNewActivity) {
        // The loading text depends on whether the ticket is a refund.
        activity.loadingHolder?.dialog = LoadingDialog.create(
            activity.TAG + "waitPay",
            if (CheckoutData.isRefund()) activity.getString(R.string.refunding)
            else activity.getString(R.string.paying)
        )
        activity.loadingHolder?.dialog!!.show(activity)
    }

    /**
     * For a prepay, the payable amount is parsed from the displayed prepay text rather than taken
     * from the ticket total.
     */
    private fun getPayableAmount(): BigDecimal {
        return if (extData.isPrepay()) {
            AmountFormatter.parseAmount(findViewById<TextView>(R.id.prepay_amount_tv).text.toString())
        } else {
            CheckoutData.getTotalAmount()
        }
    }

    /**
     * Fails through the listener when no payments were built or no pay method is selected. It also
     * fails when no built payment carries the selected pay method's code.
     */
    private fun startPayment(listener: PayListener) {
        val payments = buildPaymentList(payData.getTicketPayment())

        if (ListUtil.isEmpty(payments) || CheckoutData.getPayMethod() == null) {
            listener.error(getString(R.string.payment_method_cannot_be_empty))
            return
        }

        val valid = payments.isNotEmpty() &&
            payments.any { it.getPayMethodCode() == CheckoutData.getPayMethod()?.getCode() }

        if (valid) {
            copyProducts(payments)
            // This path always passes preSave = true, so the mark number dialog is always shown
            // from here.
            submitWithMarkNo(true, payments, listener)
        } else {
            listener.error(getString(R.string.payment_method_cannot_be_empty))
        }
    }

    private fun onMarkNoEntered(
        activity: CheckoutNewActivity,
        preSave: Boolean,
        ticketPayments: List<SdkTicketPayment>,
        listener: PayListener?,
        markNo: String
    ) {
        activity.submitCheckout(preSave, ticketPayments, markNo, listener)
    }

    // Asks for a mark number before submitting, unless the order is submitted directly
    private fun submitWithMarkNo(
        preSave: Boolean,
        ticketPayments: List<SdkTicketPayment>,
        listener: PayListener?
    ) {
        // The dialog is skipped only when preSave is false and a presenter already exists. In that
        // case an empty mark number is submitted.
        if (!preSave && checkoutPresenter != null) {
            submitCheckout(preSave, ticketPayments, "", listener)
        } else {
            MarkNoDialogHelper.show(
                extData.getMarkNo(),
                extData.getMarkNoTitle(),
                extData.getMarkNoHint(),
                extData.getMarkNoOptions().isNotEmpty()
            ) { markNo: String ->
                onMarkNoEntered(this, preSave, ticketPayments, listener, markNo)
            }
        }
    }

    /**
     * Adds the first type-8 result to the amount. For example, 50 with a result of -5 gives 45.
     * With no type-8 entry the amount is returned unchanged.
     */
    private fun addTypeEightResult(amount: BigDecimal): BigDecimal {
        val eightType = payInfoList.firstOrNull { it.getType() == 8 }
        return if (eightType != null) amount.add(eightType.getResult()) else amount
    }

    private fun refreshGuiderView() {
        val guideApplied = ListUtil.isNotEmpty(guider)
        findViewById<TextView>(R.id.guider_tv).isActivated = guideApplied

        // A 4dp left padding is used while guiders are set and the stick view is visible, and 12dp
        // otherwise. This matches the label view.
        val leftPadding = if (ListUtil.isNotEmpty(guider)) DisplayUtil.dp2px(4) else DisplayUtil.dp2px(12)
        findViewById<TextView>(R.id.guider_tv).setPadding(leftPadding, 0, DisplayUtil.dp2px(12), 0)

        findViewById<View>(R.id.guider_stick_rl).visibility =
            if (ListUtil.isNotEmpty(guider)) View.VISIBLE else View.GONE
    }

    /**
     * Returns true, after showing a warning, when the sale requires a customer and none is set.
     * Confirming the warning opens the customer entry through a click on customer_ll.
     */
    private fun checkCustomerRequired(): Boolean {
        if (AppSessionState.sellingState.requiresCustomer() && AppSessionState.sellingState.sellingData.customer == null) {
            val fragment = WarningDialogFragment.newWithTitleRes(
                R.string.passproduct_customer_set_title,
                R.string.passproduct_customer_set_desc
            )
            fragment.setOkText(getString(R.string.set_now))
            fragment.setListener(object : BaseDialogFragment.DialogResultListener {
                override fun onConfirm() {}
                override fun onCancel() {}
                override fun onResult(result: Intent?) {
                    findViewById<LinearLayout>(R.id.customer_ll).performClick()
                }
            })
            fragment.show(this)
            return true
        }
        return false
    }

    /**
     * Every refresh clears the customer payment and sets customerAmount to zero before redrawing,
     * so any customer amount entered earlier is dropped.
     */
    private fun refreshCustomerView() {
        customerData.refreshCustomerInfo()
        customerData.refreshCustomerCards()
        customerData.refreshCustomerCoupons()
        customerData.clearCustomerPayment()
        AppSessionState.sellingState.sellingData.customerAmount = BigDecimal.ZERO

        if (CheckoutData.getSellingData()!!.customer != null) {
            findViewById<TextView>(R.id.customer_name_tv).text =
                CheckoutData.getSellingData()!!.customer.getName()
            findViewById<LinearLayout>(R.id.customer_ll).isActivated = true
        } else {
            findViewById<TextView>(R.id.customer_name_tv).text =
                getString(R.string.customer_login)
            findViewById<ImageView>(R.id.customer_iv).setImageDrawable(
                resources.getDrawable(R.drawable.customer_pic_state)
            )
            findViewById<LinearLayout>(R.id.customer_ll).isActivated = false
        }

        // Customer pay is allowed only when paying is not disabled, a customer is set and
        // cancelDelayCnt is 0. In addition, either no pay item exists yet or the first pay item is
        // itself customer pay.
        val enableCustomerPay = !CheckoutData.isPayDisabled() &&
            CheckoutData.getSellingData()!!.customer != null &&
            cancelDelayCnt == 0 &&
            (CheckoutData.getPayItems().isEmpty() || CheckoutData.getPayItems().keys.elementAt(0).isCustomerPay())

        customerData.setCustomerPayEnabled(enableCustomerPay)

        // Only PayMethodFragment entries are refreshed. Other fragments in the list are left as
        // they are.
        for (fragment in fragments) {
            if (fragment is PayMethodFragment) {
                fragment.updateView()
            }
        }
    }

    private fun clearFlags() {
        // Resets both warning flags together.
        PosSettings.setCustomerBalanceNotEnoughWarning(false)
        AppConfig.warningShown = false
    }

    private fun refreshLabelView() {
        if (extData.getLabels().isEmpty()) {
            findViewById<TextView>(R.id.label_tv).isActivated = false
            findViewById<TextView>(R.id.label_tv).setPadding(DisplayUtil.dp2px(12), 0, DisplayUtil.dp2px(12), 0)
            findViewById<View>(R.id.label_stick_rl).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.label_tv).isActivated = true
            findViewById<TextView>(R.id.label_tv).setPadding(DisplayUtil.dp2px(4), 0, DisplayUtil.dp2px(12), 0)
            findViewById<View>(R.id.label_stick_rl).visibility = View.VISIBLE
        }
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.prepay_amount_tv).setOnClickListener {
            // The prepay input is opened with the currently shown prepay amount and the ticket
            // total.
            PayNavigator.toPrepayAmountInput(
                this,
                NumberUtil.parseBigDecimal(findViewById<TextView>(R.id.prepay_amount_tv).text.toString()),
                CheckoutData.getTotalAmount(),
                getString(R.string.prepay_amount)
            )
        }

        findViewById<LinearLayout>(R.id.single_pay_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.combine_pay_ll).setOnClickListener(this)
        findViewById<Button>(R.id.discount_btn).setOnClickListener(this)
        findViewById<Button>(R.id.coupon_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.customer_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.guider_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.remark_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.label_ll).setOnClickListener(this)
        findViewById<Button>(R.id.print_btn).setOnClickListener(this)
        findViewById<Button>(R.id.finish_btn).setOnClickListener(this)
        findViewById<Button>(R.id.finish_btn2).setOnClickListener(this)
        findViewById<Button>(R.id.finish_and_continue_appointment_btn).setOnClickListener(this)
    }
}
