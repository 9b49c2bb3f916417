package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import card.ShoppingCardUtil
import cashier.CashierHelper
import checkout.CheckoutData
import checkout.CustomerData
import checkout.ExtData
import checkout.PayData2
import checkout.StatusData
import cn.leapad.valririo.sync.entity.SyncUserTicketTag
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.util.DateUtil2
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.TaiwanReplyResult
import app.printer.config.AppConfig
import app.printer.config.AppState
import invoice.DeviceFeatures
import invoice.TwInvoiceStore
import java.math.BigDecimal
import java.text.SimpleDateFormat
import loading.LoadingHolder
import logging.AppLogger
import navigation.PayNavigator
import pay.AllInHkPayHelper
import res.ViewIds
import selling.CheckoutPresenter
import selling.CheckoutState
import task.TaskExecutor

/**
 * 支付界面
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on first access. SimpleDateFormat is not thread-safe, so use it from one thread
     * only.
     */
    private val lazyHelper by lazy {
        SimpleDateFormat("HH:mm:ss")
    }
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var pendingPayMethod: SdkCustomerPayMethod? = null
    private var firstPayMethod: SdkCustomerPayMethod? = null
    private var secondPayMethod: SdkCustomerPayMethod? = null
    private var customerSelected = false
    private var customerPayEnabled = false
    private var couponApplied = false
    private var autoPayApplied = false
    private var cardCostApplied = false
    private var isAdyenPay = false
    private var payMethods= mutableListOf<SdkCustomerPayMethod>()
    private var payMethods2: MutableList<SdkCustomerPayMethod>
    private var payInfoList = mutableListOf<PayInfoData>()
    private var guiders: MutableList<SdkGuider>? = null
    private var loadingHolder: LoadingHolder? = null
    private var isCombinePay = false
    private var contentView: View? = null
    private var netWarningDialog: NetWarningDialogFragment? = null
    private var inputDialog: CommInputDialog? = null
    private var hasNetWarning = false
    private var hangOrderRestore = false
    private var isDelegatedPay = false
    private val fragments = ArrayList<Fragment>()
    private var cashierHelper: CashierHelper? = null


    private var payMsg: String? = null
    private var remark: String? = null
    private var cashier: SdkCashier? = null
    private var hasShownPayDialog = true
    private var miniPayCode = 0
    private var miniPayMethod: String? = null
    private var isFaceRunning = false
    private var forceCheckoutPending = false
    private var hasPendingWarning = false
    private var multiCodeCustomer: MutiCodeToCustomer? = null
    private var isPaying = false
    private var isCustomerPaying = false
    private var cancelDelayCnt = 0

    // State
    private lateinit var payData: PayData2
    private lateinit var extData: ExtData
    private lateinit var statusData: StatusData
    private lateinit var customerData: CustomerData

    // e-Invoice
    private var orderNo: String? = null
    private var invoiceSequence = 0
    private var invoiceRandomNumber: String? = null
    private var invoiceCarrier: String? = null
    private var invoiceDate: String? = null
    private var invoiceEncryptData: String? = null
    private var invoiceTitle: String? = null

    private var autoFinish = false

    private var payStartTime = 0L

    /**
     * Runs during construction, before any view exists. The cashier is deep-copied. guiders stays
     * null unless a guider is selected, and then holds exactly that one.
     */
    init {
        cashier = AppState.cashierData?.loginCashier?.deepCopy()
        payMethods2 = ArrayList()
        isCombinePay = AppState.hasAuth(1356752344715408820L)
        if (AppState.sellingMrg != null && AppState.sellingMrg.sellingData != null && AppState.sellingMrg.sellingData.selectedGuider != null) {
            guiders = ArrayList()
            guiders?.add(AppState.sellingMrg.sellingData.selectedGuider)
        }
    }

    private lateinit var checkoutPresenter: CheckoutPresenter


    /**
     * Appends tag names joined by "、", after a ";" if a remark already exists. Remark "A" with
     * tags X and Y gives "A;X、Y". With no tags the remark is left untouched, even when null.
     */
    private fun buildTicketTagNames() {
        if (extData.getTicketTags().isNotEmpty()) {
            if (remark != null) {
                remark += ";"
            } else {
                remark = ""
            }
            var index = 0
            while (index < extData.getTicketTags().size) {
                val tag = extData.getTicketTags()[index] as SyncUserTicketTag
                remark += tag.name
                if (index != extData.getTicketTags().size - 1) {
                    remark += "、"
                }
                index++
            }
        }
    }

    /**
     * Picks the first method with code 19, or null if none, and still finishes the payment. Both
     * !! assertions throw if selling data or the card cost is null.
     */
    private fun selectCardPayMethod() {
        var selectPayMode: SdkCustomerPayMethod? = null
        for (payMode in payMethods) {
            if (payMode.code == 19) {
                selectPayMode = payMode
                break
            }
        }
        selectedPayMethod = selectPayMode
        // 确认支付方式
        CheckoutData.getSellingData()!!.shoppingCardInfo = ShoppingCardUtil.convert(customerData.getShoppingCardCost()!!)
        customerPayEnabled = true
        finishPayment()
    }

    private fun showWarningDialog(warning: String?) {
        val warningDialog = WarningDialogFragment.newWithMessage(warning)
        warningDialog.setSingleButtonMode(true)
        // Touch outside and the close button are disabled, so the single button is the intended
        // way out.
        warningDialog.setCancelableOnTouch(false)
        warningDialog.setShowCloseButton(false)
        warningDialog.setDialogCallback(object : BaseDialogFragment.DialogResultListener {
            override fun onDismiss() {
            }

            override fun onResult(data: Intent?) {
                // Payment resumes only if this activity is still waiting for a pay result.
                if (isWaitingPayOf(this@CheckoutNewActivity)) {
                    handleIntent(this@CheckoutNewActivity, null)
                }
            }

            override fun onCancel() {
            }
        })
        warningDialog.showDialog(this@CheckoutNewActivity)
    }

    /**
     * Filters only for company "landiERP" with exactly one entry in the pay method map, keeping
     * codes 1, 2 and 48 in their original order. In every other case it returns an empty map, not
     * the full one. A single entry with code 19 also gives an empty map.
     */
    private fun filterLandiPayMethods(): Map<SdkCustomerPayMethod, BigDecimal> {
        var payMethodPaymentMap: Map<SdkCustomerPayMethod, BigDecimal> = java.util.LinkedHashMap()
        if (AppConfig.company == "landiERP" && CheckoutData.getPayMethodMap().size == 1) {
            payMethodPaymentMap = CheckoutData.getPayMethodMap()
            val filteredMap: MutableMap<SdkCustomerPayMethod, BigDecimal> = java.util.LinkedHashMap()
            for ((key, value) in payMethodPaymentMap) {
                val code = key.code
                if (code == 1 || (code == 2) || (code == 48)) {
                    filteredMap[key] = value
                }
            }
            payMethodPaymentMap = filteredMap
        }
        return payMethodPaymentMap
    }

    /**
     * 跳转到支付方式
     */
    private fun startPayByMethod() {
        val customerPayMethod = CheckoutData.getCurrentPayMethod()
        if (customerPayMethod != null) {
            if (customerPayMethod.needSwipingCard()) {
                PayNavigator.toSwipeCard(this)
            } else if (CheckoutData.getCurrentPayMethod() != null && CheckoutData.getCurrentPayMethod()!!.isWxFacePay()) {
                startFacePay(CheckoutData.getCurrentPayMethod()!!)
            } else {
                val code = customerPayMethod.code
                if (code == -501) {
                    // This only warns; navigation to the Adyen screen still happens without a
                    // config.
                    if (TextUtils.isEmpty(AppConfig.adyenConfig)) {
                        toast(cn.valririo.www.android_phone_pos.elc.R.string.set_adyen_setting_warning)
                    }
                    PayNavigator.toAdyenPay(this, CheckoutData.getCurrentPayMethod(), CheckoutData.getPayAmount())
                } else if (AllInHkPayHelper.isKnownErrorCode(customerPayMethod.code)) {
                    if (AllInHkPayHelper.getPayConfig(customerPayMethod.code) != null) {
                        PayNavigator.toAllInHkPay(this, CheckoutData.getCurrentPayMethod(), CheckoutData.getPayAmount())
                    }
                } else {
                    val promotion = payData.getPromotion()
                    // With any promotion present, payment waits until promotion processing ends.
                    if (promotion == null || promotion.isEmpty()) {
                        PayNavigator.toPayMethod(this, CheckoutData.getCurrentPayMethod(), CheckoutData.getPayAmount(), false)
                    } else {
                        waitPromotionThenPay(10)
                    }
                }
            }
        }
    }

    private fun showRealTakeState(realTake: BigDecimal?) {
        (this.getViewById(ViewIds.discount_btn) as Button).isEnabled = true
        (this.getViewById(ViewIds.coupon_btn) as Button).isEnabled = true
        updateRealTakeText()
        (this.getViewById(ViewIds.real_take_str_tv) as TextView).visibility = View.VISIBLE
        (this.getViewById(ViewIds.change_tv) as TextView).visibility = View.GONE
        (this.getViewById(ViewIds.bottom_finish_ll) as RelativeLayout).visibility = View.GONE
        (this.getViewById(ViewIds.real_take_tv) as TextView).isEnabled = true
        (this.getViewById(ViewIds.real_take_tv) as TextView).textSize = 36f
        // The real-take amount stays hidden whenever extData says so, even after being re-enabled
        // above.
        if (extData.isRealTakeHidden()) {
            (this.getViewById(ViewIds.real_take_tv) as TextView).visibility = View.GONE
        } else {
            (this.getViewById(ViewIds.real_take_tv) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * Returns true when the caller must show the input dialog: no booked result, a period
     * mismatch, an empty list, or an exhausted index. Each of these resets the stored index to
     * "0". Otherwise it copies the invoice fields from the entry at the stored index and leaves
     * the index unchanged.
     */
    private fun loadEInvoice(): Boolean {
        var showInputDialog = false
        invoiceCarrier = DeviceFeatures.getInvoicePeriod()
        invoiceDate = DateUtil2.getDateTimeStr()
        val jsonStr: String = TwInvoiceStore.getBookedInvNumbers()
        CheckoutData.getSellingData()!!.bookeInvNumberResult = JsonUtils.getGson()
            .fromJson(jsonStr, TaiwanReplyResult.BookeInvNumberResult::class.java)
        if (CheckoutData.getSellingData()!!.bookeInvNumberResult != null && CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails != null) {
            // Booked numbers are used only when their period equals the current one from
            // getInvoicePeriod() (held in invoiceCarrier) and the number list is non-empty.
            if (CheckoutData.getSellingData()!!.bookeInvNumberResult.period == invoiceCarrier && CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber != null && CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber.isNotEmpty()) {
                val twInvoiceSequenceNumberStr = TwInvoiceStore.getTwInvoiceSequenceNumber()
                // The stored index is kept as a string and parsed on each call. With 50 booked
                // numbers, index "50" is past the end, so it is reset to "0" and the input dialog
                // is requested. A non-numeric stored value makes toInt() throw.
                if (twInvoiceSequenceNumberStr.toInt() >= CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber.size) {
                    TwInvoiceStore.setTwInvoiceSequenceNumber("0")
                    showInputDialog = true
                } else {
                    val eInvNumber: TaiwanReplyResult.EInvNumber =
                        CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber[twInvoiceSequenceNumberStr.toInt()]
                    orderNo = eInvNumber.invoicenumber
                    invoiceSequence = eInvNumber.sequence
                    invoiceRandomNumber = eInvNumber.randomnumber
                    invoiceEncryptData = eInvNumber.encryptdata
                }
            } else {
                TwInvoiceStore.setTwInvoiceSequenceNumber("0")
                showInputDialog = true
            }
        } else {
            TwInvoiceStore.setTwInvoiceSequenceNumber("0")
            showInputDialog = true
        }
        return showInputDialog
    }

    /**
     * 推广处理完后再支付
     */
    private fun waitPromotionThenPay(cancelDelayCnt: Int) {
        if (!CheckoutState.promotionRunning) {
            sendOnlinePay()
        } else {
            showLoading()
            AppLogger.getInstance().log(logTag, "跑促销中，等待促销跑完再发起支付")

            val activity = this
            TaskExecutor.getInstance().execute {
                waitThenPostFinish(activity)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so it is shared by all instances and survives recreation of the
         * activity.
         */
        private var lastOpenTime = 0L

        /**
         * 提示并记录同时打开了两个支付界面
         *
         */
        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance()
                .log("CheckoutNewActivity", "同时打开了两个付款界面，时间=${lastOpenTime}")
        }
    }

}
