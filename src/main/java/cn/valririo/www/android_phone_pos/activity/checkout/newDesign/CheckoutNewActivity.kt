/*
 * Runs the checkout screen. The cashier picks pay methods here, and the activity keeps a map from
 * each method to its amount in CheckoutData.getPayItems(). refreshPayData turns that map, together
 * with discount and coupon results, into summary rows and the amount still owed or the change due.
 * tryFinish then passes the order through a chain of checks and sends it one of several ways: to a
 * payment device, to the online PayActivity, to coupon redemption or to CheckoutPresenter to save
 * the ticket. Most state lives in the CheckoutData and AppState singletons and is shared with
 * other screens. HTTP replies and bus events come back through the @Subscribe handlers and are
 * matched by request tags. The companion object lets outside callbacks reach private members, and
 * its lastOpenTime allows only one checkout page to be open at a time.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dao.CashierPermission
import app.dao.PaymethodMergeSettingHolder
import app.pendingorder.CloudSync
import app.printer.config.AppConfig
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import api.MarkNoDialogHelper
import api.MutiCodeApi
import dao.SyncEmployeeDao
import callback.ApiCallback
import card.ShoppingCardUtil
import cashier.CashierHelper
import checkout.CheckoutData
import checkout.CheckoutPresenter
import checkout.CheckoutState
import checkout.CouponBatchHelper
import checkout.CustomerData
import checkout.ExtData
import checkout.PayData2
import checkout.PayDataAdapter
import checkout.PayMethodHelper
import checkout.SellingData
import checkout.StatusData
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.leapad.valririo.checkout.vo.Paymethod
import cn.leapad.valririo.sync.entity.SyncUserTicketTag
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.TaiwanBuyerInputFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.android_phone_pos.view.AppFragmentPageAdapter
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.payment_equipment.PayData
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.AliPayProductItem
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.SdkThirdPartyPayment
import cn.valririo.www.mo.TicketExt
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.EvvoVelQuickOrderPayEvent
import cn.valririo.www.otto.GeneralPaymentResultEvent
import cn.valririo.www.otto.HostClientLoginEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.PrepayEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.otto.TakeOutPayEvent
import cn.valririo.www.otto.WaitForScanEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.BigDecimalConstants
import cn.valririo.www.util.DateUtil2
import cn.valririo.www.util.FeatureUtil
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.PaymentFeeUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.UiThreadUtil
import cn.valririo.www.util.hasPointExchangeProduct
import cn.valririo.www.util.isFreshOrRetailType
import cn.valririo.www.util.isSportsOrArt
import cn.valririo.www.util.isWholesaleTrade
import cn.valririo.www.util.isWithinLimitDate
import cn.valririo.www.util.isYSixMode
import cn.valririo.www.view.ScrollControlViewPager
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkOnlinePayResult
import cn.valririo.www.vo.SdkProductProperty
import cn.valririo.www.vo.SdkPromotionCoupon
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import cn.valririo.www.vo.TaiwanReplyResult
import cn.valririo.www.vo.pay.PaymentPayRequest
import cn.valririo.www.vo.pay.PaymentPayResponse
import cn.valririo.www.wxfacepay.WxApiHelper
import cn.valririo.www.wxfacepay.WxFacePayCallBack
import com.android.volley.TimeoutError
import com.squareup.otto.Subscribe
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import common.DisplayUtil
import common.PayNavigator
import constant.BuildFlags
import coupon.ConsumeCouponCache
import coupon.CouponList
import customer.CustomerSync
import display.ClientDisplayNotifier
import invoice.DeviceFeatures
import invoice.TwInvoiceStore
import java.math.BigDecimal
import jp.wasabeef.blurry.Blurry
import listener.PayListener
import loading.LoadingHolder
import log.AppLogger
import log.Logger
import mark.MarkNoManager
import order.PendingOrderCache
import order.PendingOrderService
import pay.AllInHkPayHelper
import pay.PayGuard
import pay.PayLauncher
import pay.PaymentRequest
import pay.PaymentRouter
import prefs.AppSettingsConstants
import record.ProductRecorder
import service.PayLogReporter
import settings.CheckoutUtil
import settings.HangOrderRepo
import settings.NetUtils
import settings.PosSettings
import stat.AnalyticsTracker
import store.BrotherUserCache
import task.TaskExecutor
import ticket.PayCallback
import tuangou.CartCleaner
import tuangou.TuangouNavigator

/**
 * 支付界面
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    /**
     * The method the cashier chose while the choice waits on a detour, such as the guider or
     * ext-info screens. Results 41 and 225, or resumePendingPayAction, replay selectPayMethod with
     * it. setupSelectedPayMethods also reads it to fill sellingData.paymethods before
     * recalculation, so a stale value changes the promotion input.
     */
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    /**
     * Holds the tapped method while a remark screen (request 1058 or 282) is open. On RESULT_OK it
     * is replayed through onPayMethodSelected, and it is cleared in every outcome.
     */
    private var pendingPayMethod: SdkCustomerPayMethod? = null
    /**
     * Filled by loadPayMethods from the merge setting: firstPayMethod is the method whose code
     * equals alipayPayMethodCode, and secondPayMethod is the wxpayMethodCode one. Both are null
     * unless both were found. backOnlinePayMethod puts the paid amount under one of them, chosen
     * by the scanned code.
     */
    private var firstPayMethod: SdkCustomerPayMethod? = null
    private var secondPayMethod: SdkCustomerPayMethod? = null
    /**
     * Set when a multi-code travel customer is opened, and cleared when result 405 comes back.
     * While it is true, onRefreshEvent refreshes the summary on every event that is not type 42.
     */
    private var customerSelected = false
    /**
     * When false, onRerunPromotion replaces the pay total with the discount amount and copies it
     * into extData.discountAmount. Paths that choose a customer method set it to true.
     */
    private var customerPayEnabled = false
    /**
     * Snapshot of AppConfig.useCouponPay taken just before the settings screen opens
     * (onTitleRightClick). Result 219 compares it with AppConfig.couponApplied and resets the
     * payment when they differ.
     */
    private var couponApplied = false
    /**
     * Set by loadData when it preselects the stored-value method (code 2) for a customer who is
     * already attached.
     */
    private var autoPayApplied = false
    /**
     * True only when the finish-and-continue-appointment button started tryFinish. The prepay
     * branch of tryFinish hands it to CheckoutData.setCardCostApplied.
     */
    private var cardCostApplied = false
    /**
     * While true, onBackCheckout refuses to leave. Once a customer has been fetched for a
     * multi-code payment, it also makes onRerunPromotion keep the online pay item and resume
     * startPayByMethod instead of clearing all pay items. onRerunPromotion, a successful online
     * pay event and onPayMethodClick reset it.
     */
    private var isAdyenPay = false
    /**
     * The ordered list of pay tiles. onPayMethodClick turns a tile's view id plus the pager page
     * into an index here, so the order must match the paging in setupPayMethodPages. Building the
     * last page appends placeholder entries with code -999999998 to this list.
     */
    var payMethods = mutableListOf<SdkCustomerPayMethod>()
        private set
    /**
     * The scan methods that loadPayMethods takes out of the visible list and replaces with one
     * combined -11111111 entry. backOnlinePayMethod looks here for the concrete method with code
     * -1097, -1099 or -1101.
     */
    private var payMethods2: MutableList<SdkCustomerPayMethod>
    /**
     * Rows of the summary list, rebuilt from scratch by refreshPayData. Type 3 rows are pay items,
     * with index set to the method code. Type 8 rows carry the negated group-buy coupon total.
     * Type 5 is the surcharge row. The list view has a header, so a clicked position p maps to
     * entry p - 1.
     */
    private var payInfoList = mutableListOf<PayInfoData>()
    /**
     * Selected guiders. Null or empty means none has been chosen, which triggers the guider screen
     * when AppConfig.guiderRequired or guiderCheckEnabled is set. The init block seeds it from the
     * session's sellingData.guider.
     */
    private var guiders: MutableList<SdkGuider>? = null
    /**
     * Created in onCreate. Its dialog is the loading dialog for the online pay or "waitPay"
     * request. onRetry resends the pay request with a cancelDelayCnt of 10, and onQuery asks for
     * the order status by tag.
     */
    private var loadingHolder: LoadingHolder? = null
    /**
     * Read by the discount button: when false, the button first asks for authorization with the
     * same code that the init block checks, then sets this to true and clicks itself again. This
     * is separate from CheckoutData.isCombinePay(), which drives single versus combined payment.
     */
    private var isCombinePay = false
    /**
     * Header of the pay_data_sls list. inflateHeaderView must run before refreshPayData first uses
     * it, because this is a lateinit property.
     */
    private lateinit var contentView: View
    /**
     * Kept so that showNetErrorDialog can see a dialog already on screen and does not open a
     * second one.
     */
    private var netWarningDialog: NetWarningDialogFragment? = null
    /**
     * The force-checkout input dialog. If it is still on screen when an online pay success reply
     * arrives, onHttpRespond dismisses it, marks the payment complete and calls tryFinish.
     */
    private var commInputDialog: CommInputDialog? = null
    /**
     * Set when the cashier confirms the network warning, which also cancels all tagged requests.
     * onOnlinePayProgress then either restarts the payment on the next status 1 event or gives up
     * after 300000 ms (five minutes) from payStartTime.
     */
    private var hasNetWarning = false
    /**
     * Set by finishPaymentWithMarkNo once the ticket is saved. After that, back, the title-bar
     * back and tryFinish clear CheckoutData and close with RESULT_OK instead of running the
     * checkout again. isWaitingPayOf exposes it.
     */
    private var hangOrderRestore = false
    /**
     * Switches submitPay, cancelLocalOrder and the online pay reply handling in onHttpRespond to
     * their delegated variants.
     */
    private var isDelegatedPay = false
    /**
     * Pages built by setupPayMethodPages and handed to the pager adapter. refreshCustomerView
     * calls updateView on each PayMethodFragment in this list.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * The getter creates mCashierHelper on its first read and returns the same instance after
     * that. updateTableStatus builds its own CashierHelper instead of using this one.
     */
    private val cashierHelper: CashierHelper?
        get() {
            if (mCashierHelper == null) {
                mCashierHelper = CashierHelper()
            }
            return mCashierHelper
        }

    private var mCashierHelper: CashierHelper? = null

    /**
     * Built on first use, which is the table relock in onHostClientLoginEvent.
     */
    private val pendingOrderService: PendingOrderService by lazy { PendingOrderService(ManagerApp.getInstance()) }

    /**
     * An error from a failed table lock that arrived while checkout was not busy. onResume shows
     * it as a warning and clears it. postcard also puts it into the LoadingEvent it posts.
     */
    private var payMsg: String? = null
    /**
     * Ticket remark, taken from sellingData.remark in initPayPage and changed by the remark
     * screens and payment results. buildTicketTagNames appends tag names to it, and submitCheckout
     * restores the value it had before that call.
     */
    private var remark: String? = null
    /**
     * A deep copy of the logged-in cashier made at construction. checkCashierPayPermission swaps
     * in the authorizing cashier, so later permission checks and the saved ticket use that
     * cashier.
     */
    private var cashier: SdkCashier? = null
    /**
     * False while selectPayMethod has parked selectedPayMethod for a guider or ext-info detour.
     * resumePendingPayAction clears selectedPayMethod only when this is true, then sets it back to
     * true.
     */
    private var hasShownPayDialog = true
    /**
     * On the "WPOS-MINI" model these hold the first third-party payment's payCode and payName from
     * result 16842. buildPaymentList then writes them onto every payment it builds.
     */
    private var miniPayCode = 0
    private var miniPayMethod: String? = null
    /**
     * Written into TicketExt.isTwInvoiceUploadSuccess as 1 when true and 0 when false.
     */
    private var isFaceRunning = false
    /**
     * While true, saveTicketPayments skips the PaymentRouter request. showForceCheckoutDialog sets
     * it back to false.
     */
    private var forceCheckoutPending = false
    /**
     * When true, the next accepted onRerunPromotion closes the screen with result code 1 and the
     * current intent.
     */
    private var hasPendingWarning = false
    /**
     * The customer found by multi-code authorization. submitCheckout sends it to the presenter. It
     * is cleared once a real customer is attached through result 405 or fetchCustomer.
     */
    private var multiCodeCustomer: MutiCodeToCustomer? = null
    /**
     * Set to true whenever onRerunPromotion ignores an event.
     */
    private var isPaying = false
    /**
     * Becomes true only after the pager from setupPayMethodPages has been laid out. Until then
     * onKeyDown swallows every key and onRerunPromotion ignores refresh events.
     */
    private var isCustomerPaying = false
    /**
     * onPayMethodSelected sets this to 1 when a code 10 or 19 method (0 for code 2) sends the
     * cashier to the customer screen. While it is nonzero, refreshCustomerView turns customer pay
     * off. openCustomerDetail resets it to 0 when a customer is present.
     */
    private var cancelDelayCnt = 0
    /**
     * Which customer flow handlePointsExchange resumes: 0 opens online pay (the code 2 path), 1
     * opens the points exchange page (the code 10 path), and -1 means already handled.
     */
    private var customerPayType = 0
    /**
     * When true, resumePendingPayAction replays selectPayMethod with selectedPayMethod before
     * anything else, so selectedPayMethod must be non-null whenever this is set.
     */
    private var pendingPayMethodReselect = false
    /**
     * Chooses which PayLogReporter call logPayStatus makes: a pay status query when true, a
     * checkout state query when false.
     */
    private var isFinalPayment = false
    /**
     * When true, resumePendingPayAction replays the selection as a non-click (isClick = false) and
     * then resets this flag.
     */
    private var autoSelectPayMethod = false
    /**
     * Set to 10 when the network warning dialog is cancelled or closed.
     */
    private var netWarningState = 0

    // State
    private lateinit var payData: PayData2
    /**
     * Built from the launching intent in initPayPage. Almost every method reads it, so nothing may
     * run before initPayPage. loadData checks isInitialized for this reason.
     */
    private lateinit var extData: ExtData
    /**
     * Created in initPayPage. Status 0 is the normal path: it allows the PaymentRouter request and
     * lets onTicketSaved close the page. printFlag starts the print toggle, and the pay and upload
     * flags are copied into the presenter.
     */
    private lateinit var statusData: StatusData
    /**
     * Created in initPayPage, right before refreshCustomerView, which is its first user.
     */
    private lateinit var customerData: CustomerData

    // e-Invoice
    private var orderNo: String? = null
    /**
     * The Taiwan e-invoice fields that loadEInvoice fills from the booked number at the current
     * sequence index. submitCheckout writes them into a TicketExt, but only when orderNo is
     * non-null. The companion setters also overwrite them from the invoice callbacks.
     */
    private var invoiceSequence = 0
    private var invoiceRandomNumber: String? = null
    private var invoiceCarrier: String? = null
    private var invoiceDate: String? = null
    private var invoiceEncryptData: String? = null
    private var invoiceTitle: String? = null
    private var invoiceBuyer: String? = null

    /**
     * True when the merged mobile-payment tile replaced the two separate methods. The first page
     * then holds 9 tiles instead of 12, the pager gets one extra row, and backOnlinePayMethod may
     * split the merged item.
     */
    private var autoFinish = false

    /**
     * Time at which the network warning was confirmed. onOnlinePayProgress gives up once more than
     * 300000 ms have passed since then.
     */
    private var payStartTime = 0L

    /**
     * Runs at construction, before onCreate, so it reads AppState as it is when the activity is
     * created. The cashier is deep-copied so that swapping in an authorizing cashier does not
     * touch the shared login data. A guider is added only when session, sellingData and guider are
     * all non-null.
     */
    init {
        cashier = AppState.cashierData?.loginCashier?.deepCopy()
        payMethods2 = ArrayList()
        isCombinePay = AppState.hasAuth(1356752344715408820L)
        if (AppState.session != null && AppState.session.sellingData != null && AppState.session.sellingData.guider != null) {
            guiders = ArrayList()
            guiders?.add(AppState.session.sellingData.guider)
        }
    }

    /**
     * Created by submitCheckout on a pre-save, or on the first final submit, and reused by a final
     * submit that follows a pre-save. clearPayState and a customer pay error set it back to null.
     * startMarkNoFlow and finishPaymentWithMarkNo dereference it with !! while the mark-number
     * feature is on.
     */
    private var checkoutPresenter: CheckoutPresenter? = null


    /**
     * Appends the selected ticket tag names to remark: a ";" goes after any existing remark, and
     * names are joined with "、". For example, remark "A" with tags X and Y becomes "A;X、Y", and a
     * null remark becomes "X、Y". Each element is cast to SyncUserTicketTag. Because this changes
     * the field, submitCheckout saves remark before calling it and restores it afterwards.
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
     * Picks the first tile with code 19, or null when there is none, stores the converted
     * shopping-card cost on sellingData and recalculates through finishPayment.
     * customerData.getShoppingCardCost() must be set first; results 233 and the single-card branch
     * of onPayMethodSelected do that.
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

    /**
     * Opens a single-button warning that back and outside taps cannot dismiss. Confirm closes the
     * page through finishWithBalanceWindow only if the ticket has already been saved
     * (hangOrderRestore). Otherwise the cashier stays on the screen.
     */
    private fun showWarningDialog(warning: String?) {
        val warningDialog = WarningDialogFragment.newWithMessage(warning)
        warningDialog.setSingleButtonMode(true)
        warningDialog.setDialogCancelable(false)
        warningDialog.setShowCloseButton(false)
        warningDialog.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onClose() {
            }

            override fun onConfirm(data: Intent?) {
                if (isWaitingPayOf(this@CheckoutNewActivity)) {
                    finishWithBalanceWindow(null)
                }
            }

            override fun onCancel() {
            }
        })
        warningDialog.show(this@CheckoutNewActivity)
    }

    /**
     * Returns an empty map unless appType is "landiERP" and there is exactly one pay item. In that
     * case it keeps the item only if its code is 1, 2 or 48. For example, a single code 48 item
     * comes back as-is and a single code 3 item gives an empty map. tryFinish treats a non-empty
     * result as a device payment and sends it through callThirdPay.
     */
    private fun filterLandiPayMethods(): Map<SdkCustomerPayMethod, BigDecimal> {
        var payMethodPaymentMap: Map<SdkCustomerPayMethod, BigDecimal> = java.util.LinkedHashMap()
        if (AppConfig.appType == "landiERP" && CheckoutData.getPayItems().size == 1) {
            payMethodPaymentMap = CheckoutData.getPayItems()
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
        val customerPayMethod = CheckoutData.getOnlinePayMethod()
        if (customerPayMethod != null) {
            if (customerPayMethod.needSwipingCard()) {
                PayNavigator.toSwipeCard(this)
            } else if (CheckoutData.getOnlinePayMethod() != null && CheckoutData.getOnlinePayMethod()!!.isWxFacePay()) {
                startFacePay(CheckoutData.getOnlinePayMethod()!!)
            } else {
                val code = customerPayMethod.code
                if (code == -501) {
                    // The -501 branch only shows a toast when AppConfig.adyenConfig is empty and
                    // still opens the screen.
                    if (TextUtils.isEmpty(AppConfig.adyenConfig)) {
                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.set_adyen_setting_warning)
                    }
                    PayNavigator.toAdyenPay(this, CheckoutData.getOnlinePayMethod(), CheckoutData.getPayAmount())
                } else if (AllInHkPayHelper.isKnownErrorCode(customerPayMethod.code)) {
                    if (AllInHkPayHelper.getPayConfig(customerPayMethod.code) != null) {
                        PayNavigator.toAllInHkPay(this, CheckoutData.getOnlinePayMethod(), CheckoutData.getPayAmount())
                    }
                } else {
                    val promotion = payData.getPromotion()
                    if (promotion == null || promotion.isEmpty()) {
                        PayNavigator.toPayMethod(this, CheckoutData.getOnlinePayMethod(), CheckoutData.getPayAmount(), false)
                    } else {
                        waitPromotionThenPay(10)
                    }
                }
            }
        }
    }

    /**
     * Undoes finishEnabled: discount and coupon buttons are enabled again, the owed amount is
     * shown in large text and the finish bar and change text are hidden. real_take_tv stays hidden
     * when extData asks for it.
     */
    private fun showRealTakeState(realTake: BigDecimal?) {
        (this.findViewById<View>(R.id.discount_btn) as Button).isEnabled = true
        (this.findViewById<View>(R.id.coupon_btn) as Button).isEnabled = true
        updateRealTakeText()
        (this.findViewById<View>(R.id.real_take_str_tv) as TextView).visibility = View.VISIBLE
        (this.findViewById<View>(R.id.change_tv) as TextView).visibility = View.GONE
        (this.findViewById<View>(R.id.bottom_finish_ll) as RelativeLayout).visibility = View.GONE
        (this.findViewById<View>(R.id.real_take_tv) as TextView).isEnabled = true
        (this.findViewById<View>(R.id.real_take_tv) as TextView).textSize = 36f
        if (extData.isRealTakeHidden()) {
            (this.findViewById<View>(R.id.real_take_tv) as TextView).visibility = View.GONE
        } else {
            (this.findViewById<View>(R.id.real_take_tv) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * Returns true when no usable booked invoice number exists, which makes tryFinish request new
     * invoice parameters. A number is usable only when the booked result's period equals the
     * current invoice period and its number list is non-empty. The stored sequence string is read
     * as an index: with 50 booked numbers, "12" takes entry 12, while "50" resets the sequence to
     * "0" and returns true.
     */
    private fun loadEInvoice(): Boolean {
        var showInputDialog = false
        invoiceCarrier = DeviceFeatures.getInvoicePeriod()
        invoiceDate = DateUtil2.getCurrentDateTime()
        val jsonStr: String = TwInvoiceStore.getBookedInvNumbers()
        CheckoutData.getSellingData()!!.bookeInvNumberResult = JsonUtils.getGson()
            .fromJson(jsonStr, TaiwanReplyResult.BookeInvNumberResult::class.java)
        if (CheckoutData.getSellingData()!!.bookeInvNumberResult != null && CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails != null) {
            if (CheckoutData.getSellingData()!!.bookeInvNumberResult.period == invoiceCarrier && CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber != null && CheckoutData.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber.isNotEmpty()) {
                val twInvoiceSequenceNumberStr = TwInvoiceStore.getTwInvoiceSequenceNumber()
                // The stored sequence is converted with toInt, so TwInvoiceStore must hold a
                // numeric string.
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
        if (!CheckoutData.isCalculating()) {
            sendOnlinePay()
        } else {
            showLoading()
            AppLogger.getInstance().log(TAG, "跑促销中，等待促销跑完再发起支付")

            val activity = this
            TaskExecutor.getInstance().execute {
                activity.waitIdleThenPay()
            }
        }
    }

    // ---- from piece 2 ----
    private fun onBackCheckout() {
        if (CheckoutData.isCheckoutBusy() || isAdyenPay) {
            AppLogger.get().log("正在发起支付，无法返回")
            return
        }
        if (extData.isTakeout() && !CheckoutData.isSpecialOrder()) {
            showToast(R.string.takeout_order_checkout_back_tip)
            return
        }
        if (!CheckoutData.isSpecialOrder()) {
            val checkoutState = CheckoutData.getCheckoutState()!!
            if (CheckoutState.isSellMode()) {
                val saleEvent = SaleEvent()
                saleEvent.type = 1
                BusProvider.getInstance().post(saleEvent)
                finish()
                return
            }
        }

        if (hangOrderRestore) {
            CheckoutData.clear()
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // Everything below discards the checkout: the mode goes back to default, the checkingOut
        // flag drops and CheckoutData is cleared. That is why the returns above must come before
        // this point.
        AppState.switchMode(AppState.defaultMode)
        CheckoutState.checkingOut = false
        CheckoutUtil.reset()
        CheckoutData.clear()

        if (isWholesaleTrade()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        AppLogger.getInstance().log(TAG, "onBackCheckout")

        // In YSix mode, sellingData is replaced with a fresh object unless the order is a
        // reservation or the config retains it. In other modes, coupons and discounts are reset
        // and RESULT_OK is returned only when the order still needs printing or is special.
        if (isYSixMode()) {
            if (!extData.isReservation() && !AppConfig.retainSellingData) {
                AppState.session.sellingData = SellingData()
            }
            setResult(Activity.RESULT_CANCELED)
        } else {
            if (CheckoutData.hasCoupon()) {
                resetCoupon()
            }
            val checkoutState2 = CheckoutData.getCheckoutState()!!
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
        AppLogger.get().log(TAG, "backOnlinePayMethod: payMethod=$payMethod, amount=${amount.toPlainString()}")

        // The merged mobile-payment item (-999999999) is split only when autoFinish is on and a
        // scanned code exists. PayLogReporter.isFirstPayCode decides whether the amount goes to
        // firstPayMethod or secondPayMethod. The same code is written into the discount context's
        // paymethods so the promotion result names the real method.
        if (payMethod!!.code == -999999999 && autoFinish && !payData.getOnlinePayCode().isNullOrEmpty()) {
            val online = CheckoutData.getPayItems().keys.find { it.code == -999999999 }
            CheckoutData.getPayItems().remove(online)
            if (PayLogReporter.isFirstPayCode(payData.getOnlinePayCode())) {
                CheckoutData.getPayItems()[firstPayMethod!!] = amount
            } else {
                CheckoutData.getPayItems()[secondPayMethod!!] = amount
            }

            val discountResult = AppState.session.sellingData.discountResult
            if (discountResult != null) {
                discountResult.discountContext.paymethods.find { it.code == -999999999 }?.apply {
                    code = if (PayLogReporter.isFirstPayCode(payData.getOnlinePayCode())) {
                        firstPayMethod!!.code
                    } else {
                        secondPayMethod!!.code
                    }
                }
            }
            return
        }

        // The combined scan entry (-11111111), or a Jiaxing scan method, is replaced together with
        // any concrete -1097, -1099 or -1101 item. The scanned code picks -1097 (first kind),
        // -1099 (second kind) or -1101 (anything else) from payMethods2. If that method is
        // missing, a warning is shown and no item is added.
        if (payMethod.code == -11111111 || payMethod.isAbcJiaxingScan) {
            if (!payData.getOnlinePayCode().isNullOrEmpty()) {
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -11111111 })
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -1097 })
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -1099 })
                CheckoutData.getPayItems().remove(CheckoutData.getPayItems().keys.find { it.code == -1101 })

                val realCode = when {
                    PayLogReporter.isFirstPayCode(payData.getOnlinePayCode()) -> payMethods2.find { it.code == -1097 }
                    PayLogReporter.isSecondPayCode(payData.getOnlinePayCode()) -> payMethods2.find { it.code == -1099 }
                    else -> payMethods2.find { it.code == -1101 }
                }

                if (realCode != null) {
                    CheckoutData.getPayItems()[realCode] = amount
                } else {
                    WarningDialogFragment.newWithMessageRes(R.string.invalid_payment_code_please_retry).show(this)
                }
                return
            }
        }

        // With no scanned code, or for any other method, the amount is stored under the method as
        // given, replacing any earlier amount for it.
        CheckoutData.getPayItems()[payMethod] = amount
    }

    /**
     * Starts online payment for CheckoutData's online method. A pending scan payment is cancelled
     * instead, and face pay goes to startFacePay. Otherwise the ticket is pre-saved first
     * (startPayment, then a presenter preSave) unless the order has coupon pay, group-buy coupons,
     * a deposit, or both return and exchange items. PayActivity opens after a successful pre-save,
     * or right away when the pre-save is skipped.
     */
    private fun sendOnlinePay() {
        AppLogger.get().log(TAG, "发起在线支付, 支付方式：${CheckoutData.getOnlinePayMethod()}")
        val onlinePayMethod = CheckoutData.getOnlinePayMethod() ?: return

        // A scan payment still pending means the earlier attempt must be cancelled first. The
        // cancel reply comes back under the "onlinePayScanCancel" tag.
        if (CheckoutData.isScanPayPending()) {
            cancelOnlineScanPay()
            return
        }

        if (onlinePayMethod.isWxFacePay) {
            startFacePay(onlinePayMethod)
        } else {
            var checkout = true
            for ((key) in CheckoutData.getPayItems()) {
                if (key?.isCouponPay == true) {
                    AppLogger.get().log("isCouponPay，不预保存单据")
                    checkout = false
                    break
                }
            }

            if (CheckoutData.getGroupBuyPayMethod() != null || !ConsumeCouponCache.coupons.isEmpty() || !CouponList.coupons.isEmpty()) {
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

            // In the pre-save case, PayActivity opens only from the listener's success callback.
            // An error shows its message and the payment is not launched.
            if (checkout) {
                showLoading()
                startPayment(object : PayListener {
                    override fun success() {
                        hideLoading()
                        goToPayActivity(AppConfig.newOnlinePay)
                    }

                    override fun error(msg: String) {
                        hideLoading()
                        showToast(msg)
                    }
                })
                return
            }
            goToPayActivity(AppConfig.newOnlinePay)
        }
    }

    /**
     * Driven by DeviceEvent device 5, and acts only while the screen is active. Status 1 after a
     * confirmed network warning clears the warning and restarts payment. Any other status, once
     * the warning is older than 300000 ms, reports failure and shows the network dialog again.
     */
    private fun onOnlinePayProgress(status: Int) {
        if (isActive) {
            if (status == 1) {
                if (hasNetWarning) {
                    hideLoading()
                    hasNetWarning = false
                    waitPromotionThenPay(10)
                }
            } else if (hasNetWarning && System.currentTimeMillis() - payStartTime > 300000L) {
                hideLoading()
                showToast(R.string.online_pay_fail)
                if (isActive) {
                    showNetErrorDialog()
                }
            }
        }
    }

    /**
     * Runs after PayActivity returned RESULT_OK: tries to finish, reports face pay success when
     * the online method is face pay, and unlocks PayGuard.
     */
    private fun onOnlinePayTimeout() {
        tryFinish()
        updateWxFacePayResult(true)
        PayGuard.setLocked(false)
    }

    // Runs off the main thread: waits up to 10 s while the checkout is busy, then starts online pay on the UI thread.
    private fun waitIdleThenPay() {
        val endTime = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < endTime && CheckoutData.isCalculating()) {
            SystemClock.sleep(10L)
        }
        findViewById<RelativeLayout>(R.id.content_ll).post {
            hideLoading()
            sendOnlinePay()
        }
    }

    /**
     * Callback from the payment device. A non-null result replaces the third-party payment list
     * with that single entry. The paying flag drops and the pay flag is set before tryFinish, so
     * tryFinish sees the payment as done.
     */
    private fun onThirdPayResult(sdkThirdPartyPayment: SdkThirdPartyPayment?) {
        if (sdkThirdPartyPayment != null) {
            CheckoutData.setThirdPartyPayments(ArrayList())
            CheckoutData.getThirdPartyPayments()!!.add(sdkThirdPartyPayment)
        }
        CheckoutData.setPaying(false)
        CheckoutData.setPayFlag(true)
        tryFinish()
    }

    /**
     * Sends the order to the payment device found by the equipment manager, and does nothing when
     * there is none. The amount is the full sellingData amount and paymentType is the AppState
     * method with the same code. The device replies through onThirdPayResult.
     */
    private fun callThirdPay(sn: String, sdkCustomerPayMethod: SdkCustomerPayMethod) {
        AppLogger.get().log(TAG, "callThirdPay: sn = $sn, sdkCustomerPayMethod = $sdkCustomerPayMethod")
        val equipment = ManagerApp.equipmentManager.findPayEquipment(ManagerApp.getInstance())
        if (equipment != null) {
            val code = sdkCustomerPayMethod.code
            val checkoutState = CheckoutData.getCheckoutState()!!
            val buildPayRemark = checkoutState.buildPayRemark(sdkCustomerPayMethod.name)

            val payData = PayData().apply {
                amount = CheckoutData.getSellingData()!!.amount
                orderNo = sn
                AppState.payMethods.find { it.code == code }?.let {
                    paymentType = it
                }
                orderInfo = buildPayRemark
            }

            equipment.offerPayOrderInfo(payData) { paymentResult -> onThirdPayResult(paymentResult) }
        }
    }

    /**
     * Synchronized, because it is reached from UI callbacks and result paths. It drops the
     * presenter, deleting the local pre-order only when asked, and clears the pre-order in
     * extData. It also resets face pay, the pay flag and the order sn, unlocks PayGuard and
     * re-enables the controls, so the next submitCheckout builds a new presenter.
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
        PayGuard.setLocked(false)
        enableCheckoutControls()
    }


    // ---- from piece 3 ----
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
        val payItems = CheckoutData.getPayItems()
        if (payItems.size > 0) {
            // An online method, or one of BuildFlags.ADD_PAY_CODES, is rejected when the map
            // already holds a different online method or any ADD code. Picking the same online
            // method again is allowed.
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
        if (AppConfig.guiderCheckEnabled && ListUtil.isEmpty(guiders)) {
            selectedPayMethod = payMethod
            hasShownPayDialog = false
            navigateTo(1)
            return
        }
        if (!CheckoutData.isExtInfoReady()) {
            selectedPayMethod = payMethod
            hasShownPayDialog = false
            navigateExt(1)
            return
        }
        selectedPayMethod = null
        // Combined pay. remainAmount first sums the items that come before this method in map
        // order, or all items if the method is absent. The type 8 row is negative, so subtracting
        // it adds the coupon total, and the sum is then taken from the payable amount. For
        // example, payable 100, an earlier cash item of 30 and a coupon row of -20 give 100 - (30
        // + 20) = 50.
        if (CheckoutData.isCombinePay()) {
            var currentPayAmount: BigDecimal? = null
            var remainAmount = BigDecimal.ZERO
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
            // Code 19 offers the card balance instead of the remainder. Code 2 caps the remainder
            // at the customer's money plus the balance; a non-positive total only shows a toast
            // and leaves the remainder unchanged. Code 10 leaves here for the points page.
            if (payMethod.code != null && payMethod.code == 19) {
                remainAmount = customerData.balance
            } else if (payMethod.code != null && payMethod.code == 2) {
                val customer = CheckoutData.getSellingData()!!.customer
                val customerBalance = customer.money.add(customerData.balance)
                if (customerBalance <= BigDecimal.ZERO) {
                    showToast("${getString(R.string.hys_customer_balance_less)}${
                        NumberUtil.format(CheckoutData.getSellingData()!!.customer.money)}")
                } else if (customerBalance <= remainAmount) {
                    remainAmount = customerBalance
                }
            } else if (payMethod.code != null && payMethod.code == 10) {
                if (!isWithinLimitDate()) {
                    showToast(R.string.can_not_exchange_point_now)
                    return
                }
                val maxPoint = CheckoutData.getSellingData()!!.customer.point
                if (maxPoint.compareTo(BigDecimal.ZERO) <= 0) {
                    showToast(R.string.point_not_enough)
                    return
                }
                PayNavigator.navigateToPoints(
                    this,
                    customerData.pointValue,
                    customerData.customerUid,
                    CheckoutData.getPayTotal(),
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
        // Single pay with code 2 or 10 and no customer: customerPayType records which flow to
        // resume (0 or 1) and the customer screen opens.
        if (payMethod.code != null && (payMethod.code == 2 || payMethod.code == 10)) {
            if (CheckoutData.getSellingData()!!.customer == null) {
                customerPayType = if (payMethod.code == 2) 0 else 1
                openCustomerDetail()
                return
            }
        }
        if (customerData.card != null) {
            if (customerData.balance.compareTo(CheckoutData.getCardMinAmount()) < 0) {
                showToast(getString(R.string.shopping_card_amount_insufficient))
                return
            }
        }
        // The type 8 coupon row is negative, so payAmount is the payable amount minus the
        // group-buy coupon total. For example, 100 payable and a -30 row give 70.
        val payAmount = addTypeEightResult(getPayableAmount())
        if (payMethod.code != null && payMethod.code == 1) {
            PayNavigator.openOnlinePay(
                this,
                payMethod,
                payAmount,
                payAmount,
                !CheckoutData.isCombinePay()
            )
            return
        }
        // The merged mobile entry, codes 11 and 13, the combined scan entry and POS-scan methods
        // open the scan dialog. Its result arrives as 220, 221 or 222.
        if (payMethod.code != null && (payMethod.code == -999999999
                    || payMethod.code == 11 || payMethod.code == 13
                    || payMethod.code == -11111111)
            || payMethod.isPosScanClient) {
            PayNavigator.openPayDialog(this, payMethod, payAmount, false)
            return
        }
        if (payMethod.code != null && payMethod.code == 10) {
            if (!isWithinLimitDate()) {
                showToast(R.string.can_not_exchange_point_now)
                return
            }
            val maxPoint = CheckoutData.getSellingData()!!.customer.point
            if (maxPoint.compareTo(BigDecimal.ZERO) <= 0) {
                showToast(R.string.point_not_enough)
                return
            }
            // Paying everything with points requires the promotion's appliedMoneyFromCustomerPoint
            // to cover payAmount. For example, 40 of point money against 70 due shows a toast
            // telling the cashier to use combined pay.
            val usedPointMoney =
                CheckoutData.getSellingData()!!.discountResult.discountOptimization.applyingCustomerPoint.appliedMoneyFromCustomerPoint
            if (usedPointMoney.compareTo(payAmount) < 0) {
                showToast(
                    getString(
                        R.string.point_not_enough_choose_combine_pay,
                        NumberUtil.format(usedPointMoney)
                    )
                )
                return
            }
            customerData.setPointsUsed(false)
            CheckoutData.getSellingData()!!.pointAmount = BigDecimal.ZERO
            CheckoutData.getSellingData()!!.payStatus = 1
            customerPayType = 1
            finishPayment()
        } else if (payMethod.code != null && payMethod.code == 2) {
            startPay(isClick)
        } else {
            CheckoutData.getPayItems()[payMethod] = payAmount
            refreshPayData()
        }
    }

    /**
     * 支付取消
     */
    private fun cancelOnlineScanPay() {
        AppLogger.getInstance().info("支付扫码在线发起退款:" + payData.onlinePayCode)
        val tag = TAG + "onlinePayScanCancel";
        showLoadingDialog(0, tag)
        val payMethod = CheckoutData.getOnlinePayMethod()
        PayLogReporter.logOnlinePayCancel(payMethod!!.code, payData.onlinePayCode, CheckoutData.getOnlinePayMode(), tag)
        addRequestTag(tag)
    }

    /**
     * With isFinalPayment set, it queries the pay status by payRef, or by the last pay ref when
     * payRef is null. Otherwise it logs the checkout state by ticketUid. Either way the online
     * method and the checkout state must exist.
     */
    private fun logPayStatus() {
        if (isFinalPayment) {
            if (payData.payRef != null) {
                PayLogReporter.logPayStatus(
                    payData.payRef,
                    null,
                    CheckoutData.getOnlinePayMethod()!!.code,
                    TAG
                )
            } else {
                PayLogReporter.logPayStatus(
                    null,
                    CheckoutData.getLastPayRef(),
                    CheckoutData.getOnlinePayMethod()!!.code,
                    TAG
                )
            }
        } else {
            val checkoutState = CheckoutData.getCheckoutState()
            PayLogReporter.logCheckoutState(checkoutState!!.ticketUid, null, TAG)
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
        if (!CashierPermission.hasPermission(payMethod.code, cashier)) {
            showToast(getString(R.string.current_cashier_not_allow_payment, payMethod.displayName))
            val authDialogFragment = AuthDialogFragment.newInstance(-1L)
            authDialogFragment.setAuthCallback(object: AuthDialogFragment.AuthCallback {
                override fun onAuthorized(cashier: SdkCashier) {
                    this@CheckoutNewActivity.cashier = cashier
                    this@CheckoutNewActivity.selectPayMethod(payMethod, isClick)
                }

                override fun onCancel() {}
            })
            authDialogFragment.show(this@CheckoutNewActivity)
            return true
        }
        return false
    }

    /**
     * Re-enables the controls and clears the paying flag before tryFinish, because tryFinish and
     * back handling treat a paying checkout as busy.
     */
    private fun resetAndFinish() {
        enableCheckoutControls()
        CheckoutData.setPaying(false)
        tryFinish()
    }

    /**
     * 验证支付码有效性
     */
    private fun checkPayCode() {
        AppLogger.getInstance().info("${TAG}checkPayCode()")
        if (CheckoutData.isCombinePay() || AppState.session.sellingData.customer != null) {
            startPayByMethod()
            return
        }
        if (TextUtils.isEmpty(payData.onlinePayCode) || !MutiCodeApi.isEnabled()) {
            startPayByMethod()
            return
        }
        if (MutiCodeApi.isMutiCode(CheckoutData.getOnlinePayMethod()!!.code)) {
            //需要调后台接口同步
            showLoading()
            addRequestTag("pos/V1/Customer/AuthMutiCodeToCustomer")
            MutiCodeApi.authMutiCode(
                CheckoutData.getOnlinePayMethod()!!.code,
                payData.onlinePayCode!!
            ) { customer, ext ->
                if (isFinishing) {
                    AppLogger.getInstance().info("${TAG}页面已被销毁不再处理authMutiCodeToCustomer回调")
                    return@authMutiCode
                }
                if (customer == null) {
                    showToastOnUi("散客的支付码 查询会员信息为空")
                } else {
                    AppLogger.getInstance().error("散客的支付码 查询会员信息：" + JsonUtils.getGson().toJson(customer))
                    //旅游并且多码就走多码流程
                    if (AppConfig.travelEnabled && customer.isTravel) {
                        AppState.session.sellingData.customer = null
                        customerSelected = true
                        multiCodeCustomer = customer
                        PayNavigator.openMultiCodeCustomer(this, customer)
                    } else {
                        fetchCustomer(customer.uid.toString() + "")
                    }
                }
            }
            return
        }
        startPayByMethod()
    }

    /**
     * Resumes at most one pending action, in priority order: replaying a parked pay method, then a
     * pending points exchange, then a pending customer refresh that may reload the customer. The
     * summary is refreshed in every case.
     */
    private fun resumePendingPayAction() {
        if (pendingPayMethodReselect) {
            pendingPayMethodReselect = false
            refreshPayData()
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
        if (isYSixMode()) {
            CloudSync.getInstance().syncOrder(CheckoutData.getSellingData()!!.openTime)
        }
    }

    /**
     * Refuses to pay an empty order. With mark numbers on, the order needs an extra payment or an
     * extra coupon. Otherwise it needs at least one product. Either failure is logged and shown as
     * a toast.
     */
    private fun hasCheckoutData(): Boolean {
        if (MarkNoManager.isEnabled()) {
            if (CheckoutData.getSellingData()!!.extraPayList.isEmpty()
                && CheckoutData.getSellingData()!!.extraCouponList.isEmpty()) {
                AppLogger.getInstance().info(getString(R.string.checkout_exception))
                showToast(R.string.checkout_exception)
                return false
            }
        } else if (CheckoutData.getSellingData()!!.products.isEmpty()) {
            AppLogger.getInstance().info(getString(R.string.checkout_exception))
            showToast(R.string.checkout_exception)
            return false
        }
        return true
    }


    // ---- from piece 4 ----
    private fun submitPay(cancelDelayCnt: Int, payMethodCode: Int, requestTag: String) {
        if (isDelegatedPay) {
            PayLogReporter.reportDelegatedPay(
                CheckoutData.getSellingMrg()!!.uid,
                payData.getOrderNo(),
                CheckoutData.getTotalAmount(),
                payMethodCode,
                CheckoutData.getSellingData()!!.ticketSn,
                requestTag,
            )
        } else {
            PayLogReporter.reportPay(
                CheckoutData.getSellingMrg()!!.uid,
                payData.getOrderNo(),
                CheckoutData.getTotalAmount(),
                payMethodCode,
                cancelDelayCnt,
                CheckoutData.getSellingData()!!.ticketSn,
                requestTag,
            )
        }
        addRequestTag(requestTag)
    }

    /**
     * Reports success or failure to the face pay helper, and only when CheckoutData's online
     * method is face pay.
     */
    private fun updateWxFacePayResult(isSuccess: Boolean) {
        if (CheckoutData.getOnlinePayMethod() == null) return
        val method = CheckoutData.getOnlinePayMethod()!!
        if (!method.isWxFacePay()) return
        if (isSuccess) WxApiHelper.updateWxpayfacePaySuccess()
        else WxApiHelper.updateWxpayfacePayError()
    }

    private fun sendQuickOrderPayEvent() {
        if (!isYSixMode()) return
        BusProvider.getInstance().post(EvvoVelQuickOrderPayEvent())
    }

    /**
     * Stored-value (code 2) payment. moneyToPay is the pay amount minus the group-buy coupon
     * total, and the method stops when that is negative or there is no customer. The guider and
     * ext-info detours park the code 2 tile. customerData.checkBalance may show a dialog whose
     * confirm adds the item later, and it returns false to stop here.
     */
    private fun startPay(isClick: Boolean) {
        val moneyToPay = addTypeEightResult(CheckoutData.getPayAmount())
        if (moneyToPay < BigDecimal.ZERO || CheckoutData.getSellingData()!!.customer == null) return
        if (AppConfig.guiderRequired && ListUtil.isEmpty(guiders)) {
            selectedPayMethod = payMethods.firstOrNull { it.code == 2 }
            navigateTo(1)
            return
        }
        if (!CheckoutData.isExtInfoReady()) {
            selectedPayMethod = payMethods.firstOrNull { it.code == 2 }
            navigateExt(1)
            return
        }

        val customerDialogResult = object : BaseDialogFragment.DialogResultListener {
            override fun onConfirm(data: Intent?) {
                if (customerData.hasCustomer()) {
                    customerData.setUseBalance(true)
                    if (CheckoutData.isCombinePay()) {
                        PayNavigator.openPay(
                            this@CheckoutNewActivity,
                            payMethods.firstOrNull { it.code == 2 },
                            moneyToPay,
                            moneyToPay,
                        )
                    } else {
                        payMethods.firstOrNull { it.code == 2 }?.let {
                            CheckoutData.getPayItems()[it] = moneyToPay
                            refreshPayData()
                        }
                    }
                } else {
                    openCustomerDetail()
                }
            }

            override fun onCancel() {}

            override fun onClose() {
                openCustomerDetailTab()
            }
        }

        customerData.prepare()
        // stored is the existing code 2 amount. When there is none, it is the split amount or the
        // amount left after other items: 100 to pay with 30 already in cash gives 70.
        var stored = BigDecimal.ZERO
        var otherCouponTotal = BigDecimal.ZERO
        for ((method, amt) in CheckoutData.getPayItems()) {
            if (method.code == 2) {
                stored = amt
            } else {
                otherCouponTotal = otherCouponTotal.add(amt)
            }
        }
        if (stored.compareTo(BigDecimal.ZERO) == 0) {
            stored = if (extData.isSplitPay()) extData.getSplitAmount() else moneyToPay.subtract(otherCouponTotal)
        }
        if (!customerData.checkBalance(this, stored, customerDialogResult, isClick)) return

        // Combined pay opens the amount screen with stored as the default and the uncovered amount
        // as the maximum. Single pay sets the code 2 item to the whole amount, or to the split
        // amount.
        if (CheckoutData.isCombinePay()) {
            PayNavigator.openPay(
                this,
                payMethods.firstOrNull { it.code == 2 },
                stored,
                moneyToPay.subtract(otherCouponTotal),
            )
        } else {
            payMethods.firstOrNull { it.code == 2 }?.let { method ->
                CheckoutData.getPayItems()[method] = if (extData.isSplitPay()) extData.getSplitAmount() else moneyToPay
            }
            refreshPayData()
        }
    }

    /**
     * Runs the invoice upload on a worker thread. TicketUploadCallback receives the outcome and
     * the payment to continue with.
     */
    private fun uploadTicket(mSdkTicketPayment: SdkTicketPayment?) {
        showLoading("上傳發票..")
        TaskExecutor.getInstance().execute { doUploadTicket(this, mSdkTicketPayment) }
    }

    /**
     * Sets the coupon pay method from the first prepared coupon. If both the old and the V2 list
     * have one, the V2 method wins because it is set second. The summary refreshes only when
     * either list had a coupon.
     */
    private fun applyUsePrepareCoupons() {
        val prepareCoupon = CheckoutData.getSellingData()!!.usePrepareCoupons?.getOrNull(0)
        if (prepareCoupon != null) {
            val method = AppState.payMethods.firstOrNull { it.code == prepareCoupon.payMethodCode }
            CheckoutData.setCouponPayMethod(method)
        }
        val prepareCouponV2 = CheckoutData.getSellingData()!!.usePrepareCouponsV2?.getOrNull(0)
        if (prepareCouponV2 != null) {
            val method = AppState.payMethods.firstOrNull { it.code == prepareCouponV2.payMethodCode }
            CheckoutData.setCouponPayMethod(method)
        }
        if (prepareCoupon != null || prepareCouponV2 != null) {
            refreshPayData()
        }
    }

    /**
     * Redeems one promotion coupon under requestTag. Split pay sends the discount this coupon
     * produced plus the split info; other orders send the coupon alone. The reply loop in
     * onHttpRespond moves on to the next coupon.
     */
    private fun redeemCoupon(promotionCoupon: CustomerPromotionCoupon, requestTag: String) {
        showLoading(R.string.coupon_hexing_ing)
        if (extData.isSplitPay()) {
            val usedDiscount = CheckoutData.getDiscountResult()!!
                .getUsedCouponDiscountMoney(promotionCoupon.code)
            CustomerSync.useCouponWithDiscount(promotionCoupon, usedDiscount, extData.getSplitInfo(), requestTag)
        } else {
            CustomerSync.useCoupon(promotionCoupon, requestTag)
        }
    }

    /**
     * Uses its own CashierHelper, not the cached one, and requires at least one table. The first
     * table's status is always updated. Then all statuses are sent together when there are several
     * tables, or the single table's status is changed.
     */
    private fun updateTableStatus() {
        val cashierHelper = CashierHelper()
        cashierHelper.setSellingData(CheckoutData.getSellingData()!!, CheckoutData.getPayAmount(), null)
        val sdkRestaurantTable = CheckoutData.getSellingData()!!.tables[0]
        cashierHelper.updateTableStatus(TAG, sdkRestaurantTable.tableStatus, CheckoutData.getSellingData()!!)
        if (CheckoutData.getSellingData()!!.tables.size > 1) {
            val tables = CheckoutData.getSellingData()!!.tables
            val statuses = ArrayList<TableStatus>(tables.size).apply {
                for (table in tables) add(table.tableStatus)
            }
            cashierHelper.updateTableStatuses(TAG, CheckoutData.getSellingData()!!.tables, statuses)
        } else {
            cashierHelper.changeTableStatus(TAG, sdkRestaurantTable.tableStatus)
        }
    }

    /**
     * Does nothing for an empty order number. Otherwise it cancels through the delegated or normal
     * reporter, matching isDelegatedPay.
     */
    private fun cancelLocalOrder(localOrderNo: String, requestTag: String) {
        if (!StringUtil.isNotEmpty(localOrderNo)) return
        if (isDelegatedPay) {
            PayLogReporter.cancelDelegatedPay(localOrderNo, CheckoutData.getOnlinePayMethod(), requestTag)
        } else {
            PayLogReporter.cancelPay(localOrderNo, requestTag)
        }
    }

    /**
     * Calls tryFinish directly only on the main thread and while the activity is not finishing.
     * Otherwise it posts to the UI thread, where finishIfNotDestroyed checks isFinishing again.
     */
    private fun checkAndFinish() {
        if (UiThreadUtil.isMainThread() && !isFinishing) {
            tryFinish()
        } else {
            runOnUiThread { finishIfNotDestroyed(this) }
        }
    }

    /**
     * Fetches invoice parameters on a worker thread. TwInvoiceRequestCallback carries the payment
     * on to the next step.
     */
    private fun requestTwInvoice(sdkTicketPayment: SdkTicketPayment?) {
        AppLogger.getInstance().log(TAG, "requestTwInvoiceParams")
        showLoading("請求稅務參數...")
        TaskExecutor.getInstance().execute { requestTwInvoiceAsync(this, sdkTicketPayment) }
    }

    /**
     * Replaces CheckoutData's products with deep copies of the mark-number products, so later
     * edits do not touch the cart. With promotion pass and a customer, each copy gets its pass
     * product uid.
     */
    private fun copyProducts(ticketPayments: ArrayList<SdkTicketPayment>) {
        val markedProducts = MarkNoManager.getProducts(this, ticketPayments)
        CheckoutData.setProducts(ArrayList(markedProducts.size))
        for (sellingProduct in markedProducts) {
            val copy = sellingProduct.deepCopy()
            if (extData.isPromotionPass() && CheckoutData.getSellingData()!!.customer != null) {
                copy.setPromotionPassProductUid(MarkNoDialogHelper.getPromotionPassProductUid(copy.sdkProduct.uid))
            }
            CheckoutData.getProducts()!!.add(copy)
        }
    }

    /**
     * No-op for promotion-pass or read-only orders and while paying. Otherwise it drops any
     * pre-order state, rebuilds sellingData.paymethods from selectedPayMethod, clears mark-number
     * state and asks CheckoutData to recalculate. Most changes to discounts, coupons, customer or
     * method selection end here.
     */
    private fun finishPayment() {
        if (extData.isPromotionPass() || extData.isReadOnly() || CheckoutData.isPaying()) return
        clearPayState(false)
        setupSelectedPayMethods()
        MarkNoManager.clear()
        CheckoutData.recalculate()
    }


    // ---- from piece 5 ----
    /**
     * Marks the required tags as not filled when a required tag group that has tags
     * has none of them selected.
     */
    private fun checkRequiredTicketTags() {
        // Starts as filled. A required group (isRequired 1) that has at least one tag in AppState
        // but none among the selected tags marks it unfilled and stops the scan. Groups with no
        // tags are skipped. For example, a required group G1 with tags and no selected G1 tag
        // makes it false.
        CheckoutData.setRequiredTagsFilled(true)

        for (ticketTagGroup in AppState.userTicketTagGroups) {
            if (ticketTagGroup.isRequired.toInt() != 1) continue

            var hasAnyTag = false
            for (ticketTag in AppState.userTicketTags) {
                if (ticketTag.groupUid != ticketTagGroup.uid) continue
                hasAnyTag = true
                break
            }

            if (!hasAnyTag) continue

            var isFilled = false
            for (selectedTag in extData.getTicketTags()) {
                if (selectedTag.groupUid == ticketTagGroup.uid) {
                    isFilled = true
                    break
                }
            }

            if (!isFilled) {
                CheckoutData.setRequiredTagsFilled(false)
                return
            }
        }
    }

    /**
     * Runs only when coupons are already selected. It keeps only the coupons the coupon helper
     * still accepts, in both the selected list and sellingData.customerCoupons. If some became
     * unusable, a hint dialog is posted, and it is skipped when the previous one is still on
     * screen.
     */
    private fun loadCustomerCoupons() {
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
                val rl = findViewById<View>(R.id.content_ll) as RelativeLayout
                rl.post(Runnable {
                    if (customerData.getWarningDialog() != null && customerData.getWarningDialog()!!.isAdded()) return@Runnable

                    customerData.setWarningDialog(WarningDialogFragment.newWithDetail(hint))
                    customerData.getWarningDialog()!!.setSingleButtonMode(true)
                    customerData.getWarningDialog()!!.show(this)
                })
            }
        }
    }

    /**
     * Clears the coupon data and refreshes the page.
     */
    private fun resetCoupon() {
        Logger.debug("resetCoupon")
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
        sellingData.discount = BigDecimalConstants.noDiscount
        sellingData.extraDiscount = BigDecimal.ZERO
        sellingData.reductionAmount = BigDecimal.ZERO
        CheckoutData.getSellingData()!!.manualDiscount = null

        customerData.setSelectedPromotion(null)
        CheckoutData.getSellingData()!!.promotionResult = null

        val customer = CheckoutData.getSellingData()!!.customer
        if (customer != null) {
            customerData.setDiscount(customerData.getDefaultDiscount())
            customerData.setDiscountChanged(true)
        }

        CheckoutData.setDiscountApplied(false)
        CheckoutData.getSellingData()!!.adjustPrices.clear()

        CartCleaner.clear()

        finishPayment()
    }

    /**
     * The balanceKeepWindow option decides the ending. 0, or no option at all, closes with
     * RESULT_OK and the given intent. 1 keeps the page: the click_v overlay swallows taps, the
     * amount text says the order is completed, and finish_btn2 closes with the same result. Any
     * other value leaves the page as it is.
     */
    private fun finishWithBalanceWindow(intent: Intent?) {
        if (AppState.userOption?.balanceKeepWindow ?: 0 == 0) {
            if (intent != null) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else if (AppState.userOption?.balanceKeepWindow == 1) {
            val clickView = findViewById<View>(R.id.click_v)
            clickView.setVisibility(View.VISIBLE)
            clickView.setOnClickListener(View.OnClickListener { })

            val realTakeTv = findViewById<View>(R.id.real_take_tv)
            if (realTakeTv.visibility == View.VISIBLE) {
                (realTakeTv as TextView).setText(getString(R.string.order_completed))
            }

            val finishBtn2 = findViewById<View>(R.id.finish_btn2)
            (finishBtn2 as Button).setText(getString(R.string.finish))
            (findViewById<View>(R.id.finish_btn2) as Button).setEnabled(true)
            (findViewById<View>(R.id.finish_btn2) as Button).setOnClickListener { v ->
                if (intent != null) {
                    setResult(Activity.RESULT_OK, intent)
                } else {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }
    }

    /**
     * Clears used points, then acts only for a new order (orderUid 0) with a customer.
     * customerPayType 0 launches online pay. Type 1 opens the points exchange page if the customer
     * has points, and shows a toast otherwise.
     */
    private fun handlePointsExchange() {
        customerData.setUsedPoint(BigDecimal.ZERO)

        val checkoutState = CheckoutData.getCheckoutState()!!
        if (checkoutState.orderUid != 0L) return

        val sellingData = CheckoutData.getSellingData()!!
        val customer = sellingData.customer
        if (customer == null) return

        Logger.debug("customerPayType = $customerPayType")
        when (customerPayType) {
            0 -> goToPayActivity(AppConfig.newOnlinePay)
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

    /**
     * Clears any reduction, rebuilds the pay tiles and pages and clears recorded payments.
     * Keep-change is set to the inverse of CheckoutData.isChangeDisabled(). Change, promotion and
     * adjusted prices are cleared before the recalculation.
     */
    private fun resetPayment() {
        if (AppState.session.sellingData.hasReduction) {
            AppState.session.sellingData.reductionAmount = BigDecimal.ZERO
            AppState.session.sellingData.reductionType = 0
        }
        refreshPayPage()

        CheckoutData.getPayments().clear()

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
        if (pendingOrderList?.size != 1) return

        val pendingOrder = CheckoutData.getSellingData()!!.pendingOrders[0]
        if (pendingOrder.state != null && pendingOrder.state == PendingOrderState.Paid) return

        var needResetAdjust = false

        if (pendingOrder.discount != null && pendingOrder.discount != BigDecimalConstants.noDiscount) {
            CheckoutData.getSellingData()!!.discount = pendingOrder.discount
            CheckoutData.getSellingData()!!.manualDiscount = null
            CheckoutData.setDiscount(pendingOrder.discount)
            needResetAdjust = true
        } else if (pendingOrder.manualDiscount != null) {
            CheckoutData.getSellingData()!!.discount = BigDecimalConstants.noDiscount
            CheckoutData.getSellingData()!!.manualDiscount = pendingOrder.manualDiscount
            CheckoutData.setDiscount(CheckoutData.getSellingData()!!.discount)
            needResetAdjust = true
        }

        val cashierHelper = cashierHelper!!
        val coupons = cashierHelper.getCouponCosts(pendingOrder)

        if (coupons.isNotEmpty()) {
            val couponCodes = ArrayList<String>()
            for (coupon in coupons) {
                val promotionCoupon = JsonUtils.getGson().fromJson(coupon.promotionCouponStr, SdkPromotionCoupon::class.java)
                couponCodes.add(promotionCoupon.promotionCouponCode)
            }

            CouponBatchHelper.checkCoupons(couponCodes) { errorMsg ->
                customerData.onCouponsChecked()
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    showToast(errorMsg)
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
        if (MarkNoManager.isEnabled()) {
            extData.refresh()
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
        copyProducts(ticketPayments)
        AppLogger.getInstance().log(TAG, "开始保存单据，" + " 商品数量：" + CheckoutData.getProducts()!!.size)
        Thread(Runnable { submitWithMarkNo(false, ticketPayments, null) }).start()
    }

    /**
     * Stores the mark number through the presenter, resets checkout settings and sets
     * hangOrderRestore, so every later exit just closes. onTicketSaved runs on the UI thread and
     * receives the ext remark, which it puts under the "sn" extra.
     */
    private fun finishPaymentWithMarkNo(markNO: String) {
        val tags = extData.getRemark()

        if (MarkNoManager.isEnabled()) {
            MarkNoManager.setPending(false)
            checkoutPresenter!!.setMarkNo(markNO)
            MarkNoManager.save(checkoutPresenter!!, 0)
        }
        CheckoutUtil.reset()

        hangOrderRestore = true
        runOnUiThread(Runnable { onTicketSaved(this@CheckoutNewActivity, tags) })
    }


    // ---- from piece 6 ----
    /**
     * 提交结算单据
     *
     * @param preSave 是预结算还是正式结算
     * @param ticketPayments 支付账单列表
     * @param markNO 单据牌号
     * @param listener 预结算监听
     */
    private fun submitCheckout(
        preSave: Boolean,
        ticketPayments: List<SdkTicketPayment>,
        markNO: String?,
        listener: PayListener?
    ) {
        if (preSave || checkoutPresenter == null) {
            // The change amount is parsed from change_tv, so the summary must have been refreshed
            // before this runs.
            val changeAmount = NumberUtil.toDecimal(findViewById<TextView>(R.id.change_tv).text.toString())
            MarkNoManager.attach(this)
            checkoutPresenter = CheckoutPresenter(
                AppState.session.ticketUid, CheckoutData.getTotalAmount(),
                CheckoutData.getPayAmount(), CheckoutData.getOriginalAmount(),
                changeAmount, ticketPayments
            )
            checkoutPresenter!!.setCashier(cashier)
            checkoutPresenter!!.setTicketType(extData.ticketType)
            checkoutPresenter!!.setCashAmount(CheckoutData.getCashAmount())
            checkoutPresenter!!.setDirectPrint(false)
            checkoutPresenter!!.setTicketRemark(CheckoutData.getTicketRemark())

            checkoutPresenter!!.setBillInfo(PayLogReporter.getBillInfo())
            checkoutPresenter!!.setCheckoutStartTime(CheckoutData.getCheckoutStartTime())

            checkoutPresenter!!.setUseCustomRewardPoint(extData.isCustomRewardPoint)
            checkoutPresenter!!.setSourceType(extData.sourceType)
            checkoutPresenter!!.setBusinessDate(extData.businessDate)

            if (!AppState.session.hangReceipts.isNullOrEmpty()) {
                checkoutPresenter!!.setHangReceiptTime(AppState.session.hangReceipts[0].datetime)
            }
            // 只有一笔支付时，记录第三方支付的金额
            if (ListUtil.isNotEmpty(ticketPayments) && ticketPayments.size == 1) {
                if (PayLogReporter.isThirdPartyPay(ticketPayments[0].payMethodCode!!)) {
                    checkoutPresenter!!.setThirdPartyPayAmount(ticketPayments[0].getAmount())
                }
            }
            if (CheckoutData.getSellingData()!!.customer != null) {
                var customer: SdkCustomer? = null
                try {
                    // 克隆一个会员对象
                    customer = CheckoutData.getSellingData()!!.customer.clone() as SdkCustomer
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                }
                if (customer != null) {
                    // The balance and point deductions are copied with add(ZERO), so the presenter
                    // gets its own BigDecimal values next to the cloned customer.
                    checkoutPresenter!!.setCustomer(
                        customer,
                        BigDecimal.ZERO,
                        CheckoutData.getSellingData()!!.balanceDeduction.add(BigDecimal.ZERO),
                        BigDecimal.ZERO,
                        CheckoutData.getSellingData()!!.pointDeduction.add(BigDecimal.ZERO)
                    )
                }
            }
            checkoutPresenter!!.setContactInfo(extData.contactInfo)
            checkoutPresenter!!.setGuiders(guiders)
            checkoutPresenter!!.setPreCheckoutTag(extData.preCheckoutTag)

            checkoutPresenter!!.setMarkNo(markNO)
            checkoutPresenter!!.setAccountId(AppConfig.accountId)
            checkoutPresenter!!.setEntireDiscount(CheckoutData.getDiscount())
            checkoutPresenter!!.setEntireDiscountAmount(CheckoutData.getEntireDiscountAmount())
            checkoutPresenter!!.setEntireDiscountType(CheckoutData.getEntireDiscountType())

            // Builds the ticket remark without keeping the tag names in the field: remark is
            // saved, tags are appended, and the saved value is restored afterwards. For example,
            // ext remark "R", field "A" and tag X give "R  A;X". An outer customer's mobile is
            // then appended in brackets.
            val remarkBeforeTags = this.remark
            buildTicketTagNames()
            var remark: String?
            if (!TextUtils.isEmpty(extData.remark)) {
                remark = extData.remark + if (this.remark == null) "" else "  " + this.remark
            } else {
                remark = this.remark
            }

            val outerCustomer = customerData.outerCustomer
            if (outerCustomer != null) {
                remark = if (remark != null) remark + "[" + outerCustomer.mobile + "]" else "[" + outerCustomer.mobile + "]"
            }

            this.remark = remarkBeforeTags
            checkoutPresenter!!.setRemark(remark)
            checkoutPresenter!!.setTicketExtra(CheckoutData.getTicketExtra())

            if (CheckoutData.getSellingData()!!.discountResult != null) {
                checkoutPresenter!!.setTaxFee(CheckoutData.getSellingData()!!.discountResult.taxFee)
                checkoutPresenter!!.setServiceFee(CheckoutData.getSellingData()!!.discountResult.serviceFee)
                checkoutPresenter!!.setRounding(CheckoutData.getSellingData()!!.discountResult.rounding)
            }

            //设置单据的标签
            checkoutPresenter!!.setTicketTagUids(extData.ticketTags.map { it.uid })

            checkoutPresenter!!.setPrintFlag(statusData.printFlag)
            checkoutPresenter!!.setPayFlag(statusData.payFlag)
            checkoutPresenter!!.setUploadFlag(statusData.uploadFlag)
            checkoutPresenter!!.setDeliveryType(extData.deliveryType)
            checkoutPresenter!!.setServiceType(extData.serviceType)
            checkoutPresenter!!.setCustomerCount(extData.customerCount)
            checkoutPresenter!!.setTaxNumber(extData.taxNumber)

            checkoutPresenter!!.setInvoiceTitle(extData.invoiceTitle)

            checkoutPresenter!!.setPayInfoList(payData.payInfoList)
            checkoutPresenter!!.setPayType(payData.payType)
            val shoppingCardCost = customerData.shoppingCardCost
            if (shoppingCardCost != null) {
                checkoutPresenter!!.setShoppingCardCosts(arrayListOf(shoppingCardCost))
            }

            // The invoice extension is attached only after loadEInvoice or the invoice callbacks
            // set orderNo, and its sequence is also saved to settings.
            if (orderNo != null) {
                val ticketExt = TicketExt()
                ticketExt.twInvoiceNo = orderNo
                ticketExt.twInvoiceSequenceNumber = invoiceSequence
                ticketExt.twInvoicePeriod = invoiceCarrier
                ticketExt.twInvoiceDatetime = invoiceDate
                ticketExt.twInvoiceRandomNumber = invoiceRandomNumber
                ticketExt.twInvoiceEncryptData = invoiceEncryptData
                ticketExt.twInvoiceBuyer = invoiceBuyer
                ticketExt.isTwInvoiceUploadSuccess = if (isFaceRunning) 1 else 0

                //保存发票的流水号
                AppSettingsConstants.setTwInvoiceSequence(invoiceSequence.toString())
                checkoutPresenter!!.setTicketExt(ticketExt)
            }

            //设置积分抵用的兑换规则
            if (CheckoutData.getSellingData()!!.usePointExchange) {
                checkoutPresenter!!.setPointExchangeUserId(extData.pointExchangeRule?.userId!!)
                checkoutPresenter!!.setPointExchangeRuleUid(extData.pointExchangeRule?.uid!!)
                checkoutPresenter!!.setPointExchangeType(1)
            }

            // A custom reward point overrides the promotion result. Otherwise the point comes from
            // discountResult, or is null when there is none.
            if (extData.isCustomRewardPoint) {
                checkoutPresenter!!.setCustomerRewardPoint(CheckoutData.getSellingData()!!.customRewardPoint)
            } else {
                //获取积分
                val point = CheckoutData.getSellingData()!!.discountResult?.customerRewardPoint
                checkoutPresenter!!.setCustomerRewardPoint(point)
                AppLogger.getInstance().log(
                    TAG,
                    "CheckoutData.getSellingData()!!.discountResult != null >> " + (CheckoutData.getSellingData()!!.discountResult != null)
                )
                AppLogger.getInstance()
                    .log(TAG, "获得积分customerRewardPoint=$point")
            }

            checkoutPresenter!!.setConsumeCouponData(ConsumeCouponCache.data)
            checkoutPresenter!!.setCouponListData(CouponList.data)
            checkoutPresenter!!.setBatchNo(CheckoutData.getSellingData()!!.batchNo)
            checkoutPresenter!!.setMarkNoType(MarkNoManager.current())
            checkoutPresenter!!.setServiceFeeInfo(CheckoutData.getServiceFeeInfo())
            checkoutPresenter!!.setTicketSource(CheckoutData.getTicketSource())
            statusData.setConfirmState(0)
            if (!CheckoutData.getSellingData()!!.pendingOrders.isNullOrEmpty()) {
                checkoutPresenter!!.setPendingOrderUids(CheckoutData.getSellingData()!!.pendingOrders.map { it.uid })
            }
            // 多码合一
            checkoutPresenter!!.setMultiCodeToCustomer(multiCodeCustomer)

            checkoutPresenter!!.setOnline(!extData.isOffline)

            checkoutPresenter!!.setPendingOrderInfo(PendingOrderCache.pendingOrderInfo())
            checkoutPresenter!!.setTableId(PendingOrderCache.tableId())
            checkoutPresenter!!.setTable(PendingOrderCache.table())
        }

        // A pre-save hands the listener to preSave and stops. A final submit saves the ticket,
        // syncs the order in YSix mode, and then either waits for customer pay or goes to the
        // mark-number flow.
        if (preSave) {
            checkoutPresenter!!.preSave(listener!!)
        } else {
            checkoutPresenter!!.submit()

            reportSessionData()
            // Customer pay shows the "waitPay" dialog. The callback posts a LoadingEvent with that
            // tag, which onLoadingEvent turns into the mark-number flow on success or a reset on
            // failure. An error also drops the presenter, so a retry builds a new one.
            if (checkoutPresenter!!.isCustomerPay()) {
                AppLogger.getInstance().log(TAG, "会员支付中")
                runOnUiThread {
                    showPayingDialog(this)
                }
                checkoutPresenter!!.customerPay(object : PayCallback {
                    override fun error(errorMsg: String) {
                        runOnUiThread {
                            setPayBinding(null)
                            if (loadingHolder?.dialog != null) {
                                val event = LoadingEvent()
                                event.setTag(TAG + "waitPay")
                                event.setStatus(2)
                                event.setMsg(DisplayUtil.getString(if (NetUtils.isNetworkAvailable()) R.string.pay_fail else R.string.net_error_warning))
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }

                    override fun success() {
                        runOnUiThread{
                            if (loadingHolder?.dialog != null) {
                                val event = LoadingEvent()
                                event.setTag(TAG + "waitPay")
                                event.setStatus(1)
                                event.setMsg(DisplayUtil.getString(R.string.pay_success))
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }
                })
            } else {
                startMarkNoFlow()

            }
        }
    }


    // ---- from piece 7 ----
    private fun onTicketSaved(activity: CheckoutNewActivity, sn: String?) {
        if (AppConfig.recordSaleProducts == 1) {
            ProductRecorder.getInstance().record(activity.checkoutPresenter!!.saveProducts)
        }

        CheckoutData.getProducts()!!.clear()
        CheckoutData.resetTicket()
        activity.postTakeOutPayEvent()
        activity.sendQuickOrderPayEvent()

        if (activity.extData.isPrepay()) {
            val event = PrepayEvent()
            event.setType(1)
            event.setTicketUid(AppState.session.ticketUid)
            BusProvider.getInstance().post(event)
        }

        if (activity.statusData.getStatus() == 0) {
            val intent = Intent()
            intent.putExtra("sn", sn)
            activity.finishWithBalanceWindow(intent)
        }
    }

    /**
     * Builds the ticket's payment list in this order: the extra payment, one entry per pay item
     * (with ticketPayment standing in for each third-party code), the group-buy coupon payment and
     * the change payment. An empty list gets one zero cash payment, or a zero payment with the
     * first AppState method when there is no cash method. Coupon batch details are attached to the
     * result.
     */
    private fun buildPaymentList(ticketPayment: SdkTicketPayment?): ArrayList<SdkTicketPayment> {
        val changeAmount = NumberUtil.parseBigDecimal(findViewById<TextView>(R.id.change_tv).text.toString())
        val list = ArrayList<SdkTicketPayment>(2)

        if (CheckoutData.getCheckoutState()!!.sellingData.extraPayment != null) {
            list.add(CheckoutData.getCheckoutState()!!.sellingData.extraPayment)
        }

        for ((payMethod, payAmount) in CheckoutData.getPayItems()) {
            if (ticketPayment != null && AppState.thirdPayCodes.contains(payMethod.getCode())) {
                list.add(ticketPayment)
            } else {
                val payment = SdkTicketPayment()
                payment.setPayMethod(payMethod.getApiName())
                payment.setName(payMethod.getName())

                if ("WPOS-MINI" == Build.MODEL && miniPayMethod != null) {
                    payment.setPayMethodCode(miniPayCode)
                    payment.setPayMethod(miniPayMethod)
                } else {
                    payment.setPayMethodCode(payMethod.getCode())
                }

                var amount = payAmount
                // Cash (code 1) is recorded net of the displayed change. 100 tendered with 20
                // shown in change_tv becomes 80.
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

        // The coupon payment is added only once a coupon pay method exists and some coupon consume
        // or V2 result has come back. Its amount is the absolute value of the first type 8 row, or
        // zero without one.
        if (CheckoutData.getCouponPayMethod() != null
            && (!ConsumeCouponCache.consumeResponses.isNullOrEmpty() || !CouponList.results.isNullOrEmpty())
        ) {
            val payment = SdkTicketPayment()
            payment.setPayMethod(CheckoutData.getCouponPayMethod()!!.getApiName())
            payment.setName(CheckoutData.getCouponPayMethod()!!.getName())
            payment.setPayMethodCode(CheckoutData.getCouponPayMethod()!!.getCode())

            val amount = payInfoList.firstOrNull { it.getType() == 8 }?.getResult()?.abs() ?: BigDecimal.ZERO
            PaymentFeeUtil.setAmount(payment, amount)
            list.add(payment)
        }

        if (CheckoutData.getChangePayment() != null) {
            list.add(CheckoutData.getChangePayment()!!)
        }

        if (list.size == 0) {
            AppLogger.getInstance().log(TAG, "没有支付的情况下默认现金支付或者支付方式列表的第一种支付")
            // The fallback needs AppState.payMethods to contain at least one method when it has no
            // code 1 method.
            var cashPayMethod = AppState.payMethods.firstOrNull { it.getCode() == 1 }
            if (cashPayMethod == null) {
                cashPayMethod = AppState.payMethods[0]
            }
            val payment = SdkTicketPayment()
            payment.setPayMethod(cashPayMethod.getApiName())
            payment.setName(cashPayMethod.getName())
            payment.setPayMethodCode(cashPayMethod.getCode())
            payment.setAmount(BigDecimal.ZERO)
            list.add(payment)
        }

        CouponBatchHelper.attachPayments(
            CheckoutData.getSellingData()!!.products,
            list
        )

        for (payment in list) {
            AppLogger.getInstance().log(TAG, "支付完成 支付方式:${payment.getPayMethod()}; code == ${payment.getPayMethodCode()}")
        }

        return list
    }

    /**
     * The dialog tag is TAG + "waitPay", the tag that onLoadingEvent and the customer pay callback
     * match. The text says refunding for refunds and paying otherwise.
     */
    private fun showPayingDialog(activity: CheckoutNewActivity) {
        activity.loadingHolder?.dialog = LoadingDialog.newInstance(
            activity.TAG + "waitPay",
            if (CheckoutData.isRefund()) activity.getString(R.string.refunding)
            else activity.getString(R.string.paying)
        )
        activity.loadingHolder?.dialog!!.show(activity)
    }

    /**
     * For prepay orders the payable amount is whatever prepay_amount_tv shows, which results 296
     * and refreshPayData keep current. For all other orders it is the total amount.
     */
    private fun getPayableAmount(): BigDecimal {
        return if (extData.isPrepay()) {
            AmountFormatter.parseAmount(findViewById<TextView>(R.id.prepay_amount_tv).text.toString())
        } else {
            CheckoutData.getTotalAmount()
        }
    }

    /**
     * Pre-save step of online pay. It fails through the listener unless an online method is set
     * and at least one built payment carries that method's code. It then copies the products and
     * pre-saves through the mark-number step.
     */
    private fun startPayment(listener: PayListener) {
        val payments = buildPaymentList(payData.getTicketPayment())

        if (ListUtil.isEmpty(payments) || CheckoutData.getOnlinePayMethod() == null) {
            listener.error(getString(R.string.payment_method_cannot_be_empty))
            return
        }

        val valid = payments.isNotEmpty() &&
            payments.any { it.getPayMethodCode() == CheckoutData.getOnlinePayMethod()?.getCode() }

        if (valid) {
            copyProducts(payments)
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
        // A final submit with an existing presenter skips the dialog and passes an empty mark
        // number, which submitCheckout ignores because it reuses the presenter.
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
     * Adds the first type 8 row's result, which is negative, so the group-buy coupon total is
     * taken off: 100 + (-30) = 70. The amount is unchanged when there is no such row.
     */
    private fun addTypeEightResult(amount: BigDecimal): BigDecimal {
        val eightType = payInfoList.firstOrNull { it.getType() == 8 }
        return if (eightType != null) amount.add(eightType.getResult()) else amount
    }

    /**
     * Marks the guider field active and narrows its left padding to 4 dp when a guider is set, or
     * 12 dp otherwise. The stick badge is shown only with a guider.
     */
    private fun refreshGuiderView() {
        val guideApplied = ListUtil.isNotEmpty(guiders)
        findViewById<TextView>(R.id.guider_tv).isActivated = guideApplied

        val leftPadding = if (ListUtil.isNotEmpty(guiders)) DisplayUtil.dp2px(4) else DisplayUtil.dp2px(12)
        findViewById<TextView>(R.id.guider_tv).setPadding(leftPadding, 0, DisplayUtil.dp2px(12), 0)

        findViewById<View>(R.id.guider_stick_rl).visibility =
            if (ListUtil.isNotEmpty(guiders)) View.VISIBLE else View.GONE
    }

    /**
     * Returns true and shows a dialog when the session requires a customer and none is attached.
     * Confirm clicks the customer field, which opens customer search or detail.
     */
    private fun checkCustomerRequired(): Boolean {
        if (AppState.session.requiresCustomer() && AppState.session.sellingData.customer == null) {
            val fragment = WarningDialogFragment.newWithTitleRes(
                R.string.passproduct_customer_set_title,
                R.string.passproduct_customer_set_desc
            )
            fragment.setOkText(getString(R.string.set_now))
            fragment.setResultListener(object : BaseDialogFragment.DialogResultListener {
                override fun onClose() {}
                override fun onCancel() {}
                override fun onConfirm(result: Intent?) {
                    findViewById<LinearLayout>(R.id.customer_ll).performClick()
                }
            })
            fragment.show(this)
            return true
        }
        return false
    }

    /**
     * Reloads customer info, cards and coupons, clears customer payment and updates the header.
     * Customer pay is enabled only when payment is allowed, a customer exists, cancelDelayCnt is 0
     * and the map is empty or its first key is a customer-pay method. Every pay fragment is then
     * redrawn.
     */
    private fun refreshCustomerView() {
        customerData.refreshCustomerInfo()
        customerData.refreshCustomerCards()
        customerData.refreshCustomerCoupons()
        customerData.clearCustomerPayment()
        AppState.session.sellingData.customerAmount = BigDecimal.ZERO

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

        val enableCustomerPay = !CheckoutData.isPayDisabled() &&
            CheckoutData.getSellingData()!!.customer != null &&
            cancelDelayCnt == 0 &&
            (CheckoutData.getPayItems().isEmpty() || CheckoutData.getPayItems().keys.elementAt(0).isCustomerPay())

        customerData.setCustomerPayEnabled(enableCustomerPay)

        for (fragment in fragments) {
            if (fragment is PayMethodFragment) {
                fragment.updateView()
            }
        }
    }

    private fun clearFlags() {
        PosSettings.setCustomerBalanceNotEnoughWarning(false)
        AppConfig.warningShown = false
    }

    private fun refreshLabelView() {
        if (extData.getTicketTags().isEmpty()) {
            findViewById<TextView>(R.id.label_tv).isActivated = false
            findViewById<TextView>(R.id.label_tv).setPadding(DisplayUtil.dp2px(12), 0, DisplayUtil.dp2px(12), 0)
            findViewById<View>(R.id.label_stick_rl).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.label_tv).isActivated = true
            findViewById<TextView>(R.id.label_tv).setPadding(DisplayUtil.dp2px(4), 0, DisplayUtil.dp2px(12), 0)
            findViewById<View>(R.id.label_stick_rl).visibility = View.VISIBLE
        }
    }

    /**
     * Routes the fixed buttons to onClick. The prepay amount opens its input screen (result 296)
     * with the current value and the total as bounds.
     */
    private fun bindClickListeners() {
        findViewById<TextView>(R.id.prepay_amount_tv).setOnClickListener {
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


    // ---- from piece 8 ----
    private fun initPayPage() {
        AppState.session.sellingData.inPayment = false
        CheckoutData.setPayCompleted(false)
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
            findViewById<TextView>(R.id.real_take_str_tv).text = getString(
                R.string.prepay_total_amount,
                CurrencyConfig.symbol + AppState.session.sellingData.amount
            )
            findViewById<TextView>(R.id.real_take_tv).visibility = View.GONE
            findViewById<TextView>(R.id.prepay_amount_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.prepay_amount_tv).text =
                NumberUtil.formatAmount(extData.getPrepayAmount())
        }

        CheckoutData.setSellingMrg(AppState.session)
        CheckoutData.getSellingMrg()!!.payUid = NumberUtil.generateUid()
        if (CheckoutData.getSellingMrg()!!.isAppointment) {
            findViewById<TextView>(R.id.real_take_str_tv).text =
                getString(R.string.appointment_rest_amount3)
            findViewById<Button>(R.id.discount_btn).visibility = View.INVISIBLE
            findViewById<Button>(R.id.coupon_btn).visibility = View.INVISIBLE
        }
        CheckoutData.setSellingData(CheckoutData.getSellingMrg()!!.sellingData)
        MarkNoManager.register(this@CheckoutNewActivity)

        remark = CheckoutData.getSellingData()!!.remark
        MarkNoManager.refresh()
        if (MarkNoManager.isEnabled()) {
            // Mark-number orders can pay only when the received amount is above the limit. Other
            // orders can pay only when orderType is 2.
            CheckoutData.setCanPay(MarkNoManager.getAmount()
                .compareTo(MarkNoManager.getLimit()) > 0
            )
        } else {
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
                if (!ConsumeCouponCache.coupons.contains(c)) {
                    ConsumeCouponCache.coupons.add(c)
                }
            }
        }
        val couponV2Useds = CheckoutData.getSellingData()!!.usePrepareCouponsV2
        if (couponV2Useds != null) {
            for (c in couponV2Useds) {
                if (!CouponList.coupons.contains(c)) {
                    CouponList.coupons.add(c)
                }
            }
        }
        CheckoutData.setProductsOriginalAmount(BigDecimal.ZERO)
        CheckoutData.setFeeAmount(BigDecimal.ZERO)
        CheckoutData.setExtraFeeAmount(BigDecimal.ZERO)
        // Sums every product's original amount, and takes the two fee amounts from the products
        // with those fixed uids. When more than one product has a fee uid, the last one wins.
        for (sp in CheckoutData.getSellingData()!!.products) {
            CheckoutData.setProductsOriginalAmount(CheckoutData.getProductsOriginalAmount().add(sp.originalAmount))
            // products with these fixed uids carry separate amounts
            if (sp.sdkProduct.uid == 999912388869479999L) {
                CheckoutData.setFeeAmount(sp.amount)
            } else if (sp.sdkProduct.uid == 88881238886947888L) {
                CheckoutData.setExtraFeeAmount(sp.amount)
            }
        }
        // With the fee-product feature off, the fee amounts are set to null, not zero.
        if (!FeatureUtil.isFeeProductEnabled()) {
            CheckoutData.setFeeAmount(null)
            CheckoutData.setExtraFeeAmount(null)
        }

        // Appointments pay sellingData.amount. Other orders also set originalAmount to
        // realPayAmount and pay its absolute value: a refund of -50 gives a payable amount of 50
        // and an original amount of -50.
        CheckoutData.setPayableAmount(if (CheckoutData.getSellingMrg()!!.isAppointment) {
            CheckoutData.getSellingData()!!.amount
        } else {
            CheckoutData.setOriginalAmount(CheckoutData.getSellingMrg()!!.realPayAmount)
            CheckoutData.getSellingMrg()!!.realPayAmount.abs().add(BigDecimal.ZERO)
        })
        CheckoutData.setInitialAmount(CheckoutData.getOriginalAmount().add(BigDecimal.ZERO))
        payData.refresh()
        CheckoutData.setUnpaidAmount(CheckoutData.getPayAmount().add(BigDecimal.ZERO))
        CheckoutData.setDefaultAmount(NumberUtil.DEFAULT_AMOUNT)

        findViewById<StaticListView>(R.id.pay_data_sls)
            .setOnItemClickListener { _, _, position, _ ->
                if (ActionGuard.isFastClick()) {
                    return@setOnItemClickListener
                }
                // Position 0 is the list header, so row p is payInfoList[p - 1]. Fast clicks and
                // header taps are ignored.
                if (position <= 0) {
                    return@setOnItemClickListener
                }
                when (payInfoList[position - 1].type) {
                    // The row type picks the editor. Type 0 opens the entire-discount page for a
                    // discount row, or the coupon page for a coupon row. Type 1 opens coupons.
                    // Type 2 opens points and type 3 opens the amount input, and both need
                    // combined pay. Type 8 opens group buy.
                    0 -> {
                        if (payInfoList[position - 1].couponUid == 0L) {
                            if (payInfoList[position - 1].discountType
                                === DiscountType.ENTIRE_DISCOUNT
                            ) {
                                PayNavigator.openDiscountPage(
                                    this@CheckoutNewActivity,
                                    CheckoutData.getDiscount()
                                )
                            }
                        } else {
                            PayNavigator.openCoupon(this@CheckoutNewActivity)
                        }
                    }
                    1 -> {
                        PayNavigator.openCoupon(this@CheckoutNewActivity)
                    }
                    2 -> if (CheckoutData.isCombinePay()) {
                        PayNavigator.showPointPay(
                            this@CheckoutNewActivity,
                            customerData.usablePoint,
                            customerData.maxPoint,
                            CheckoutData.getPayAmount()
                        )
                    } else {
                        showToast(R.string.single_pay_can_not_mdf)
                    }
                    3 -> if (CheckoutData.isCombinePay()) {
                        var bpm: SdkCustomerPayMethod? = null
                        for (spm in payMethods) {
                            if (spm.code == payInfoList[position - 1].index) {
                                bpm = spm
                                break
                            }
                        }
                        if (bpm != null) {
                            var otherAmount = BigDecimal.ZERO
                            for (me in CheckoutData.getPayItems().entries) {
                                if (me.key.code != bpm.code) {
                                    otherAmount = otherAmount.add(me.value)
                                }
                            }

                            // The maximum for a pay item is the pay amount minus all other items:
                            // 100 due with 30 elsewhere allows 70. For code 19 it is capped
                            // further at the card's equivalent money.
                            var maxValue = CheckoutData.getPayAmount().subtract(otherAmount)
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
                        showToast(R.string.single_pay_can_not_mdf)
                    }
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
        PayGuard.setLocked(false)

        PayGuard.reset()
        MarkNoManager.start(this@CheckoutNewActivity)
    }
     /**
      * Order matters: the tiles must be loaded before the height is measured, and the row count
      * from that measurement sizes the first page.
      */
     private fun refreshPayPage() {
        loadPayMethods()
        val height = updatePagerHeight()
        setupPayMethodPages(height)
    }
     /**
      * Opens PayActivity by class name with a PaymentPayRequest built from payData's payment id,
      * the online method and amount, and the products. Both the payment id and the online method
      * must be non-null. Controls stay disabled until result 378 comes back.
      */
     private fun goToPayActivity(newOnlinePay: Boolean) {
        AppLogger.getInstance().log("go2PayActivity")

        val intent = Intent().setClassName(this@CheckoutNewActivity, "cn.valririo.www.android_phone_pos.activity.checkout.payment.PayActivity")
        val cs: List<AliPayProductItem> = PayLogReporter.toAliPayProductItems(CheckoutData.getSellingData()!!.products)

        intent.putExtra(
            "paymentPayRequest",
            PaymentPayRequest(
                payData.getPaymentId()!!,
                CheckoutData.getOnlinePayMethod()!!,
                AppState.session.preTicketUid,
                CheckoutData.getOnlinePayAmount(),
                cs,
                if (AppState.cashierData == null || AppState.cashierData.loginCashier == null) null else AppState.cashierData.loginCashier.jobNumber
            ).apply {
                billInfo = PayLogReporter.getBillInfo()
                this.newOnlinePay = newOnlinePay
            })
        startActivityForResult(intent, 378)
        disableCheckoutControls()
    }
     /**
      * Starts face capture for the online amount. A captured face code is stored in payData and
      * PayActivity opens with newOnlinePay true. A failure hides loading and shows a non-empty
      * message.
      */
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
                    runOnUiThread {
                        hideLoading()
                        payData.setFaceCode(faceCode)
                        goToPayActivity(true)
                    }
                }

                override fun payFail(msg: String) {
                    runOnUiThread {
                        hideLoading()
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


    // ---- from piece 9 ----
    private fun setupSelectedPayMethods() {
        CheckoutData.getSellingData().paymethods.clear()
        CheckoutData.getSellingData().pendingPaymethods.clear()

        selectedPayMethod?.apply {
            if (code == null || code != -999999999) {
                val payway = Paymethod()
                payway.code = code.toInt()
                payway.amount = CheckoutData.getSellingData().amount
                CheckoutData.getSellingData().paymethods.add(payway)
                CheckoutData.getSellingData().pendingPaymethods.add(payway)
            } else {
                PaymethodMergeSettingHolder.getInstance().getSetting()?.let {
                    // the merged mobile payment stands for both the WeChat and the Alipay method
                    val payway1 = Paymethod()
                    payway1.code = it.wxpayMethodCode.toInt()
                    payway1.amount = CheckoutData.getSellingData().amount
                    CheckoutData.getSellingData().paymethods.add(payway1)
                    CheckoutData.getSellingData().pendingPaymethods.add(payway1)

                    val payway2 = Paymethod()
                    payway2.code = it.alipayPayMethodCode.toInt()
                    payway2.amount = CheckoutData.getSellingData().amount
                    CheckoutData.getSellingData().paymethods.add(payway2)
                    CheckoutData.getSellingData().pendingPaymethods.add(payway2)
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun inflateHeaderView() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.adapter_pay_data_header, null)
    }

    /**
     * Prepay shows the prepay total. Appointments show the remaining-amount label. Otherwise the
     * label reads amount to collect or amount to refund, and real_take_tv is activated only for
     * refunds.
     */
    private fun updateRealTakeText() {
        if (extData.isPrepay()) {
            (findViewById<View>(R.id.real_take_str_tv) as TextView).text = getString(
                R.string.prepay_total_amount,
                CurrencyConfig.symbol + CheckoutData.getPrepayTotal()
            )
        } else {
            if (CheckoutData.getCheckoutState().isAppointment) {
                (findViewById<View>(R.id.real_take_str_tv) as TextView).text = getString(
                    R.string.appointment_rest_amount3
                )
            } else if (!CheckoutData.isRefund()) {
                (findViewById<View>(R.id.real_take_str_tv) as TextView).text =
                    getString(R.string.need_take_amount_ph, CurrencyConfig.symbol)
                (findViewById<View>(R.id.real_take_tv) as TextView).isActivated = false
            } else {
                (findViewById<View>(R.id.real_take_str_tv) as TextView).text =
                    getString(R.string.need_refund_amount_ph, CurrencyConfig.symbol)
                (findViewById<View>(R.id.real_take_tv) as TextView).isActivated = true
            }
        }
    }

    /**
     * Splits payMethods into pager pages. The first page holds 12 tiles, or 9 with autoFinish, and
     * later pages hold 12. The last page is padded with placeholder tiles: up to rowNum*3 cells
     * (one row fewer with autoFinish) when it is the only page, or 12 otherwise. For example, 14
     * methods give a full page of 12 and a second page of 2 tiles plus 10 placeholders.
     */
    private fun setupPayMethodPages(rowNum: Int) {
        val svp = findViewById<View>(R.id.svp) as ScrollControlViewPager
        svp.pageMargin = resources.getDimensionPixelOffset(
                R.dimen.pay_method_rv_space)
        var pageSize = 12
        if (autoFinish) {
            pageSize = 9
        }

        // placeholder that fills the empty cells of the last page
        val vacancyMethod = SdkCustomerPayMethod()
        vacancyMethod.code = -999999998
        fragments.clear()
        var i = 0
        while (i < payMethods.size) {
            val frag: PayMethodFragment
            if (i + pageSize < payMethods.size) {
                frag = PayMethodFragment.newInstance(ArrayList(payMethods.subList(i, i + pageSize)), CheckoutData.getCheckoutMode())
                frag.setRowNum(4)
                i += pageSize
            } else {
                // the sub list is backed by payMethods, so the placeholders are appended to payMethods as well
                val tmpList: MutableList<SdkCustomerPayMethod> = payMethods.subList(i, payMethods.size)
                if (fragments.isEmpty()) {
                    val vacancyRowNum = rowNum - if (autoFinish) {
                        1
                    } else {
                        0
                    }

                    // A count of zero or less gives an empty range, so a page that is already full
                    // gets no placeholders.
                    for (j in 1..(vacancyRowNum * 3 - tmpList.size)) {
                        tmpList.add(vacancyMethod)
                    }
                } else {
                    for (j in 1..(12 - tmpList.size)) {
                        tmpList.add(vacancyMethod)
                    }
                }
                frag = PayMethodFragment.newInstance(ArrayList(tmpList), CheckoutData.getCheckoutMode())
                i += tmpList.size
                if (fragments.isEmpty()) {
                    frag.setRowNum(rowNum)
                } else {
                    frag.setRowNum(4)
                }
            }
            fragments.add(frag)
            pageSize = 12
        }
        val adapter = AppFragmentPageAdapter(supportFragmentManager, fragments)
        svp.adapter = adapter
        (findViewById<View>(R.id.dots_indicator) as DotsIndicator).setViewPager(svp)

        // Posted so the flag turns true only after the pager has been laid out. onKeyDown and
        // onRerunPromotion wait for it.
        svp.post {
            isCustomerPaying = true
        }
    }

    /**
     * Activates the remark field and shows its badge only for a non-empty remark. As with the
     * guider, the left padding shrinks from 12 dp to 4 dp.
     */
    private fun updateRemarkView() {
        val remarkTv = findViewById<View>(R.id.remark_tv) as TextView
        val remarkStickRl = findViewById<View>(R.id.remark_stick_rl) as RelativeLayout
        if (remark.isNullOrEmpty()) {
            remarkTv.isActivated = false
            remarkTv.setPadding(DisplayUtil.dp2px(12), 0, DisplayUtil.dp2px(12), 0)
            remarkStickRl.visibility = View.GONE
        } else {
            remarkTv.isActivated = true
            remarkTv.setPadding(DisplayUtil.dp2px(4), 0, DisplayUtil.dp2px(12), 0)
            remarkStickRl.visibility = View.VISIBLE
        }
    }


    /**
     * rowNum is the number of 3-tile rows, plus one with autoFinish. Between 1 and 4 rows the
     * pager is sized to fit and does not scroll. Anything else gets a fixed 4-row height and
     * scrolling. For example, 10 tiles without autoFinish give 4 rows, which fit, and 13 tiles
     * give 5 rows, so the pager scrolls.
     */
    private fun updatePagerHeight(): Int {
        val svp = findViewById<View>(R.id.svp) as ScrollControlViewPager
        val margin = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        val itemHeight = resources.getDimensionPixelOffset(R.dimen.pay_method_height_new)
                .plus(margin)
        // one more row when the merged mobile payment is shown
        val rowNum = payMethods.size / 3 + if (payMethods.size % 3 > 0) {
            1
        } else {
            0
        } + if (autoFinish) {
            1
        } else {
            0
        }
        if (rowNum in 1..4) {
            svp.layoutParams.height = itemHeight * rowNum + margin
            svp.setScrollable(false)
        } else {
            svp.layoutParams.height = itemHeight * 4 + margin
            svp.setScrollable(true)
        }
        return rowNum
    }

    /**
     * Adds one type 8 row per coupon source that is non-empty. The old source sums deal values.
     * The V2 source multiplies bookAmount (plus discountAmount unless couponBookAmountOnly) by
     * qty. Each total is capped at the amount due and negated: deal values 30 + 50 against 60 due
     * give -60. Readers use only the first type 8 row.
     */
    private fun addCouponPayInfos() {
        // 之前团购券收费
        if (ConsumeCouponCache.coupons.isNotEmpty()) {
            var amount = BigDecimal.valueOf(0)
            for (usePrepareCoupon in ConsumeCouponCache.coupons) {
                amount = amount.add(usePrepareCoupon.prepareCoupon.dealValue)
            }
            payInfoList.add(PayInfoData().apply {
                name = getString(R.string.tuangou_coupon)
                info = getString(R.string.use_tuangou_coupon_ph, ConsumeCouponCache.coupons.sumOf { it.qty })
                if (amount >= CheckoutData.getPayAfterPointEx()) {
                    amount = CheckoutData.getPayAfterPointEx()
                }
                result = amount.negate()
                // coupon pay type
                type = 8
            })
        }

        // 团购券(New)收费
        if (CouponList.coupons.isNotEmpty()) {
            var amount = BigDecimal.valueOf(0)
            for (usePrepareCoupon in CouponList.coupons) {
                amount = amount.add(
                    if (AppConfig.couponBookAmountOnly) {
                        usePrepareCoupon.prepareCoupon.bookAmount.multiply(BigDecimal.valueOf(usePrepareCoupon.qty.toLong()))
                    } else {
                        usePrepareCoupon.prepareCoupon.bookAmount.add(usePrepareCoupon.prepareCoupon.discountAmount).multiply(BigDecimal.valueOf(usePrepareCoupon.qty.toLong()))
                    }
                )
            }
            payInfoList.add(PayInfoData().apply {
                name = getString(R.string.tuangou_coupon)
                info = getString(R.string.use_tuangou_coupon_ph, CouponList.coupons.sumOf { it.qty })
                if (amount >= CheckoutData.getPayAfterPointEx()) {
                    amount = CheckoutData.getPayAfterPointEx()
                }
                result = amount.negate()
                // coupon pay type
                type = 8
            })
        }
    }

    /**
     * The remark and mark-number screen gets the type, the current remark and the mark number. Its
     * result comes back under the given request code, which is 1058 here.
     */
    private fun startRemarkActivity(requestCode: Int, type: Int) {
        startActivityForResult(Intent(this, PopRemarkAndMarkNoActivity::class.java).apply {
            putExtra("intent_type", type)
            putExtra("intent_remark", remark)
            putExtra("intent_markno", extData.getMarkNo())
        }, requestCode)
    }

    /**
     * Rebuilds payMethods. The method set depends on whether the order is a refund (or, with mark
     * numbers, whether more was received than is receivable). A merge setting replaces the two
     * mobile methods with one entry at the front. The Jiaxing scan methods become one entry at
     * index 1. A points tile follows the code 2 method when points exchange is enabled.
     */
    private fun loadPayMethods() {
        payMethods.clear()
        val ms = if (MarkNoManager.isActive()) {
            MarkNoManager.getReceivedAmount() > MarkNoManager.getReceivableAmount()
        } else {
            CheckoutData.isRefund()
        }
        val tmpPayMethods = AppState.getPayMethods(ms, extData.isRecharge())
        autoFinish = false

        val wrapper2WithPresent = PaymethodMergeSettingHolder.getInstance().getSetting()
        if (wrapper2WithPresent != null) {
            firstPayMethod = tmpPayMethods.find { method -> method.code == wrapper2WithPresent.alipayPayMethodCode }
            secondPayMethod = tmpPayMethods.find { method -> method.code == wrapper2WithPresent.wxpayMethodCode }

            val wxPayMethod = this.secondPayMethod
            val alipayPayMethod = this.firstPayMethod
            // The merged tile appears only when both methods are present. Otherwise both fields
            // are cleared and autoFinish stays false.
            if (firstPayMethod != null && wxPayMethod != null) {
                autoFinish = true

                tmpPayMethods.remove(alipayPayMethod)
                tmpPayMethods.remove(wxPayMethod)

                val mpmName =
                        if (TextUtils.isEmpty(wrapper2WithPresent.showName)) {
                            getString(R.string.mobile_payment)
                        } else {
                            wrapper2WithPresent.showName
                        }

                // one merged entry replaces the Alipay and the WeChat method
                tmpPayMethods.add(0, SdkCustomerPayMethod().apply {
                    code = -999999999
                    name = mpmName
                    apiName = mpmName
                    enable = 1
                })
            } else {
                firstPayMethod = null
                secondPayMethod = null
            }
        }

        // take the ABC Jiaxing scan methods out, they are shown as one combined entry
        val iterator = tmpPayMethods.iterator()
        payMethods2.clear()
        while (iterator.hasNext()) {
            val method = iterator.next()
            if (method.isAbcJiaxingScan) {
                payMethods2.add(method)
                iterator.remove()
            }
        }
        if (ListUtil.isNotEmpty(payMethods2)) {
            tmpPayMethods.add(1, SdkCustomerPayMethod().apply {
                code = -11111111
                name = getString(R.string.abc_combine_pay)
                apiName = getString(R.string.abc_combine_pay)
                enable = 1
            })
        }

        // the points entry goes right after the method with code 2
        val rmIndex = tmpPayMethods.indexOfFirst { it.code == 2 }+1
        payMethods.addAll(tmpPayMethods.subList(0, rmIndex))

        // 会员积分抵现也是特殊的支付方式
        if (!CheckoutData.isRefund()) {
            if (!extData.isRecharge()) {
                AppState.customerPointRule?.apply {
                    if (enablePointExchange == 1) {
                        if (pointExchangeType == 1 || pointExchangeType == 3) {
                            // The points tile appears only for non-refund, non-recharge orders
                            // whose rule enables exchange with type 1 or 3, and only with a
                            // positive exchange amount or some exchange items.
                            if (pointExchangeAmount > BigDecimal.ZERO || ListUtil.isNotEmpty(AppState.pointExchangeItems)) {
                                payMethods.add(SdkCustomerPayMethod().apply {
                                    code = 10
                                    name = getString(R.string.hys_customer_integral)
                                    apiName = getString(R.string.hys_customer_integral)
                                    enable = 1
                                })
                            }
                        }
                    }
                }
            }
        }
        payMethods.addAll(tmpPayMethods.subList(rmIndex, tmpPayMethods.size))
    }

    /**
     * Shows the guider, remark and label fields according to config, and refreshes each one only
     * when it is visible. Labels need both tag groups and tags.
     */
    private fun refreshPayViews() {
        CheckoutData.setCheckoutOptionEnabled(!AppConfig.checkoutOptionDisabled)
        (findViewById<View>(R.id.guider_ll) as LinearLayout).visibility = if (AppConfig.showGuider) View.VISIBLE else View.GONE
        if (AppConfig.showGuider) {
            refreshGuiderView()
        }
        (findViewById<View>(R.id.remark_ll) as LinearLayout).visibility = if (AppConfig.showRemark) View.VISIBLE else View.GONE
        if (AppConfig.showRemark) {
            updateRemarkView()
        }
        val hasLabels = AppState.userTicketTagGroups.isNotEmpty() && AppState.userTicketTags.isNotEmpty()
        (findViewById<View>(R.id.label_ll) as LinearLayout).visibility = if (hasLabels) View.VISIBLE else View.GONE
        if (hasLabels) {
            refreshLabelView()
        }
    }


    // ---- from piece 10 ----
    /**
     * Show or hide bottom payment buttons, update payment summary
     */
    private fun finishEnabled(payAmount: BigDecimal, realTake: BigDecimal) {
        findViewById<RelativeLayout>(R.id.bottom_finish_ll).layoutParams.height = findViewById<LinearLayout>(R.id.bottom_ll).height + DisplayUtil.dp2px(2)
        findViewById<Button>(R.id.discount_btn).isEnabled = false
        findViewById<Button>(R.id.coupon_btn).isEnabled = false
        if (payAmount > realTake) {
            findViewById<TextView>(R.id.real_take_str_tv).text = getString(R.string.change_pb, CurrencyConfig.symbol)
            findViewById<TextView>(R.id.real_take_str_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.real_take_tv).visibility = View.GONE
            findViewById<TextView>(R.id.change_tv).text = NumberUtil.formatAmount(payAmount.subtract(realTake))
            findViewById<TextView>(R.id.change_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.real_take_tv).textSize = 36f
        } else {
            findViewById<TextView>(R.id.real_take_str_tv).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.real_take_tv).text = getString(R.string.can_finish)
            findViewById<TextView>(R.id.real_take_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.real_take_tv).isEnabled = false
            findViewById<TextView>(R.id.real_take_tv).textSize = 24f
            findViewById<TextView>(R.id.prepay_amount_tv).visibility = View.GONE
            findViewById<TextView>(R.id.change_tv).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.bottom_finish_ll).visibility = View.VISIBLE
        if (extData.isAppointment()) {
            findViewById<Button>(R.id.finish_and_continue_appointment_btn).visibility = View.VISIBLE
        }
    }

    /**
     * Preselects the guider bound to the logged-in cashier, only for fresh or retail stores that
     * have guiders. When no enabled binding maps to a known guider, the guider screen opens with
     * target 0.
     */
    private fun loadGuiderSelection() {
        val selectedGuider: SdkGuider? = if (isFreshOrRetailType() && ListUtil.isNotEmpty(AppState.sdkGuiders)) {
            val loginCashier = AppState.cashierData.loginCashier
            val uid = loginCashier.uid
            val queryTable = SyncEmployeeDao.getInstance().searchData("enable=? AND cashierUid=? AND guiderUid IS NOT NULL", arrayOf("1", uid.toString() + ""))
            if (queryTable.isNotEmpty()) {
                ((AppState.sdkGuiders?.firstOrNull { it.uid == queryTable[0].guiderUid }
                    ?: null))
            } else {
                null
            }
        } else {
            null
        }
        if (selectedGuider != null) {
            guiders = mutableListOf()
            guiders!!.add(selectedGuider)
            refreshGuiderView()
        } else {
            navigateTo(0)
        }
    }

    /**
     * Opens the trade-number dialog. Its listener does nothing, and loadingTag is only logged. The
     * dialog is closed by onHttpRespond when an online pay success arrives.
     */
    private fun showForceCheckoutDialog(loadingTag: String) {
        AppLogger.logger().debug(TAG, "showForceCheckoutDialog: $loadingTag")
        commInputDialog = CommInputDialog()
        commInputDialog!!.setTitle(getString(R.string.history_order_pay_input_trade_no))
        commInputDialog!!.setWarningText(getString(R.string.history_order_pay_input_trade_no_warning))
        commInputDialog!!.setConfirmWarning(getString(R.string.history_order_pay_force_complete_confirm_warning))
        commInputDialog!!.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onCancel() {}

            override fun onClose() {}

            override fun onConfirm(data: Intent?) {}
        })
        commInputDialog!!.show(this)
        forceCheckoutPending = false
    }

    private fun disableCheckoutControls() {
        findViewById<ImageView>(R.id.left_iv).isEnabled = false
        findViewById<LinearLayout>(R.id.customer_ll).isEnabled = false
        findViewById<LinearLayout>(R.id.guider_ll).isEnabled = false
        findViewById<LinearLayout>(R.id.remark_ll).isEnabled = false
        findViewById<Button>(R.id.discount_btn).isEnabled = false
        findViewById<Button>(R.id.coupon_btn).isEnabled = false
        findViewById<Button>(R.id.print_btn).isEnabled = false
        findViewById<Button>(R.id.finish_btn).isEnabled = false
        findViewById<Button>(R.id.finish_btn2).isEnabled = false
    }

    /**
     * Shows at most one network warning. Cancel or close only sets netWarningState. Confirm
     * cancels every tagged request and marks the warning, so onOnlinePayProgress can retry or time
     * out from payStartTime.
     */
    private fun showNetErrorDialog() {
        if (netWarningDialog?.isAdded == true) {
            return
        }
        hasNetWarning = false
        netWarningDialog = NetWarningDialogFragment.newInstance()
        netWarningDialog!!.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onCancel() {
                netWarningState = 10
            }

            override fun onClose() {
                netWarningState = 10
            }

            // Confirm cancels every pending request by tag and clears the tag list before marking
            // the warning and stamping payStartTime.
            override fun onConfirm(data: Intent?) {
                // Cancel pending requests
                for (tag in requestTags) {
                    Logger.log("showNetError tag = $tag")
                    ManagerApp.getRequestQueue().cancelAll(tag)
                }
                requestTags.clear()
                hasNetWarning = true
                payStartTime = System.currentTimeMillis()
                netWarningDialog!!.dismissAllowingStateLoss()
                showToast(R.string.checking_network)
            }
        })
        netWarningDialog!!.show(this)
    }

    /**
     * Skips when a loading dialog is already on screen, so a second request cannot stack a second
     * dialog.
     */
    private fun showLoadingDialog(cancelDelayCnt: Int, requestTag: String) {
        if (loadingHolder?.dialog?.isAdded == true) {
            return
        }
        // Self mode shows the refunding text; other modes show online paying.
        loadingHolder?.dialog = LoadingDialog.newInstance(requestTag,
            DisplayUtil.getString(if (!CheckoutData.isSelfMode()) R.string.online_pay_ing else R.string.refunding))
        loadingHolder?.dialog!!.show(this)
    }

    /**
     * Tile tap handler. When card pay and online pay are both enabled, it routes by code: 2, 10
     * and 19 need a pending card, 19 uses shopping cards, 48 uses prepaid cards, coupon methods
     * use group buy, and the rest are applied directly or through selectPayMethod. When either
     * feature is off, the method is parked and a remark screen opens.
     */
    private fun onPayMethodSelected(payMethod: SdkCustomerPayMethod) {
        if (CheckoutData.isCardPayEnabled() && CheckoutData.isOnlinePayEnabled()) {
            if ((payMethod.code == 2 || payMethod.code == 10 || payMethod.code == 19) && CheckoutData.getSellingData()!!.pendingCard == null) {
                // Codes 10 and 19 set cancelDelayCnt to 1, which keeps customer pay disabled, and
                // code 2 sets it to 0. The customer screen then opens.
                cancelDelayCnt = if (payMethod.code != 2) 1 else 0
                selectedPayMethod = payMethod
                openCustomerDetail()
                return
            }
            if (payMethod.code == 2) {
                if (AppConfig.directPay) {
                    selectPayMethod(payMethod, true)
                } else if (!CheckoutData.isTuangouMode()) {
                    customerData.setUseBalance(true)
                    customerPayEnabled = true
                    customerData.setPayMethod(payMethod)
                    selectedPayMethod = payMethod
                    finishPayment()
                } else {
                    selectPayMethod(payMethod, true)
                }
            } else if (payMethod.code == 19) {
                // 会员储值卡
                if (ListUtil.isNotEmpty(customerData.getShoppingCardCosts())) {
                    if (customerData.getShoppingCardCosts()!!.size == 1) { // 只有一个储值子卡, 直接使用
                        // 储值卡提示绑定
                        val primaryCardCost = customerData.getShoppingCardCosts()!![0]
                        // A card whose rule the BrotherUserCache reports as bound stops the tap
                        // silently.
                        if (BrotherUserCache.isBound(primaryCardCost.shoppingCardRuleUid, primaryCardCost.shoppingCardRuleUserId, primaryCardCost.userId)) {
                            return
                        }
                        customerData.setSelectedShoppingCard(customerData.getShoppingCardCosts()!![0])
                        selectCardPayMethod()
                    } else {
                        // 弹出储值卡选择界面
                        PayNavigator.openShoppingCardPicker(this, customerData.getShoppingCardCosts(), customerData.getSelectedShoppingCard())
                    }
                } else {
                    this@CheckoutNewActivity.showToast(R.string.no_available_shopping_card)
                }
            } else if (payMethod.code == 48) {
                // 会员预付款卡
                if (CheckoutData.getPrepaidCards() != null && !CheckoutData.getPrepaidCards().isEmpty()) {
                    CheckoutData.setPrepaidAmount(BigDecimal.ZERO)
                    CheckoutData.getPrepaidCards().clear()
                    finishPayment()
                    return
                }
                val payAmount = NumberUtil.formatAmount(getPayableAmount())
                PayNavigator.openPrepaidPay(this, payMethod, payAmount, null, extData.isAppointment())
            } else if (payMethod.isCouponPay) {
                // 团购券
                if (CheckoutData.getGroupBuyPayMethod() != null && CheckoutData.getGroupBuyPayMethod() != payMethod) {
                    this@CheckoutNewActivity.showToast(R.string.only_one_tuangou_coupon_warning)
                    return
                }
                TuangouNavigator.open(this, payMethod, extData.getOrderSn()!!)
            } else {
                // Group-buy mode (except points) and credit orders go through selectPayMethod.
                // Preset orders, appointments and direct pay do the same. All other taps store the
                // method and its surcharge and recalculate right away.
                if (CheckoutData.isTuangouMode() && payMethod.code != 10
                    || extData.isCreditOrder()
                ) {
                    // 团购
                    selectPayMethod(payMethod, true)
                } else {
                    if (extData.isPresetOrder() || extData.isAppointment() || AppConfig.directPay) {
                        selectPayMethod(payMethod, true)
                    } else {
                        customerData.setUseBalance(payMethod.code == 2)
                        val sellingData = CheckoutData.getSellingData()
                        if (payMethod.hasSurcharge()) { // check if a payment type has a surcharge
                            sellingData!!.surcharge = payMethod.surcharge
                        } else {
                            sellingData!!.surcharge = BigDecimal.ZERO
                        }
                        customerPayEnabled = true
                        selectedPayMethod = payMethod
                        customerData.setPayMethod(payMethod)
                        if (payMethod.code == 10) {
                            CheckoutData.getSellingData()!!.isCode10Pay = true
                        }
                        finishPayment()
                    }
                }
            }
        } else {
            pendingPayMethod = payMethod
            if (!CheckoutData.isCardPayEnabled() && !CheckoutData.isOnlinePayEnabled()) {
                // 会员卡和在线支付均未开通
                startRemarkActivity(1058, 0)
            } else if (!CheckoutData.isOnlinePayEnabled()) {
                // 在线支付未开通
                startRemarkActivity(1058, 1)
            } else if (!CheckoutData.isCardPayEnabled()) {
                // 会员卡未开通
                PayNavigator.openRemarkInput(this, remark, 282)
            }
        }
    }

    /**
     * Resets the whole payment after hiding loading, so any partial pay state is dropped.
     */
    private fun dismissLoadingAndLog(msg: String) {
        hideLoading()
        AppLogger.logger().log(msg)
        resetPayment()
    }

    /**
     * Both confirm and cancel leave the screen through onTitleLeftClick, which closes the page
     * only when no payment is in progress.
     */
    private fun showErrorWarning(errorMsg: String) {
        val warningDialog: WarningDialogFragment = WarningDialogFragment.newWithMessage(errorMsg)
        warningDialog.setSingleButtonMode(true)
        warningDialog.show(this)
        warningDialog.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onCancel() {
                onTitleLeftClick(null)
            }

            override fun onClose() {}
            override fun onConfirm(data: Intent?) {
                onTitleLeftClick(null)
            }
        })
    }

    fun enableCheckoutControls() {
        findViewById<ImageView>(R.id.left_iv).isEnabled = true
        findViewById<LinearLayout>(R.id.customer_ll).isEnabled = true
        findViewById<LinearLayout>(R.id.guider_ll).isEnabled = true
        findViewById<LinearLayout>(R.id.remark_ll).isEnabled = true
        findViewById<Button>(R.id.discount_btn).isEnabled = true
        findViewById<Button>(R.id.coupon_btn).isEnabled = true
        findViewById<Button>(R.id.print_btn).isEnabled = true
        findViewById<Button>(R.id.finish_btn).isEnabled = true
        findViewById<Button>(R.id.finish_btn2).isEnabled = true
    }


    // ---- from piece 11 ----
    @Synchronized
    fun tryFinish(): Boolean {
        AppLogger.getInstance().log(TAG, "clickFinish")
        // Once submitted, every later call ends here. After a saved ticket, the call also closes
        // the page.
        if (CheckoutData.isCheckoutSubmitted()) {
            if (hangOrderRestore) {
                CheckoutData.clear()
                finishWithBalanceWindow(null)
                postTakeOutPayEvent()
                sendQuickOrderPayEvent()
            }

            AppLogger.getInstance().log(TAG, "clickFinish 二次进入了")
            return false
        }

        if (isLoading) {
            AppLogger.getInstance().log(TAG, "clickFinish 加载中")
            return false
        }

        val analyticsTracker = AnalyticsTracker.getInstance()
        val selling = CheckoutData.getSellingData()!!
        analyticsTracker.logEvent(11200003L, selling.customer)
        AnalyticsTracker.getInstance().upload()

        // Missing invoice numbers stop here and fetch invoice parameters. That flow comes back
        // through the companion callbacks.
        if (DeviceFeatures.isTaiwanVersion() && AppState.eInvoiceEnabled) {
            if (loadEInvoice()) {
                requestTwInvoice(payData.buildTicketPayment())
                return false
            }
        }

        // 如果是挂单跳转过来的
        if (ListUtil.isNotEmpty(extData.getHangOrderIds())) {
            showLoading("删除挂单中...")
            val temps = extData.getHangOrderIds()

            HangOrderRepo.deleteHangOrderTemp(temps!![0], TAG + "delHangOrderTemp")
            addRequestTag(TAG + "delHangOrderTemp")
            return false
        }

        // 检查订单折扣方案是否是低于最小折扣方案
        var discount = CheckoutData.getDiscount().add(BigDecimal.ZERO)
        if (discount.compareTo(NumberUtil.DISCOUNT_BASE) == 0) {
            val discountResult = CheckoutData.getSellingData()!!.discountResult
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

        if (discount.compareTo(NumberUtil.DISCOUNT_BASE) < 0 && CheckoutData.getLowestDiscount() != null) {
            if (BigDecimal(CheckoutData.getLowestDiscount()!!).compareTo(discount) > 0) {
                showToast(getString(R.string.lowest_discount_warning, CheckoutData.getLowestDiscount().toString(), NumberUtil.format(ActionGuard.normalizeDiscount(discount))))
                val authDialogFragment = AuthDialogFragment.newInstance(222222L)
                authDialogFragment.setAuthValue(discount)
                authDialogFragment.setAuthCallback(object : AuthDialogFragment.AuthCallback {
                    override fun onAuthorized(sdkCashier: SdkCashier) {
                        CheckoutData.setLowestDiscount(sdkCashier.lowestDiscount)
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
        if (CheckoutData.getSellingData()!!.manualDiscount != null && CheckoutData.getLowestPrice() != null) {
            if (CheckoutData.getLowestPrice()!!.signum() > 0) {
                // returnPrice is the original amount minus the manual discount. An authorization
                // is asked whenever lowestPrice is below it, and approval stores the authorizer's
                // lowest price before retrying.
                val returnPrice = CheckoutData.getOriginalAmount().subtract(CheckoutData.getSellingData()!!.manualDiscount)
                if (CheckoutData.getLowestPrice()!!.compareTo(returnPrice) < 0) {
                    showToast(getString(R.string.lowest_price_warning, CheckoutData.getLowestPrice().toString(), NumberUtil.format(ActionGuard.normalizeDiscount(returnPrice))))
                    val authDialogFragment = AuthDialogFragment.newInstance(222223L)
                    authDialogFragment.setAuthValue(returnPrice)
                    authDialogFragment.setAuthCallback(object : AuthDialogFragment.AuthCallback {
                        override fun onAuthorized(sdkCashier: SdkCashier) {
                            CheckoutData.setLowestPrice(sdkCashier.lowestPrice)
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

        val containsPayCode2 = CheckoutData.getPayItems().keys.any { it.code == 2 }
        if (containsPayCode2 && CheckoutData.getSellingMrg()!!.sellingData!!.customer == null) {
            PayNavigator.goToCustomerSearch(this)
            return false
        }

        // 判定 订单金额是否小于0
        if (CheckoutData.getDiscount().signum() < 0) {
            showToast(DisplayUtil.getString(R.string.order_can_not_less_than) + NumberUtil.format(CheckoutData.getMinimumAmount()))
            return false
        }

        // 判断整单金额是否匹配
        var paysum = BigDecimal.ZERO
        for (entry in CheckoutData.getPayItems().entries) {
            paysum = paysum.add(entry.value)

            if (!TextUtils.isEmpty(entry.key.tipMsg)) {
                val simpleWarningDialogFragment = WarningDialogFragment.newWithMessage(entry.key.tipMsg)
                simpleWarningDialogFragment.setSingleButtonMode(true)
                simpleWarningDialogFragment.show(this)
                return false
            }
        }

        // Subtracting the negative type 8 row adds the coupon total. For example, 100 due, 70 cash
        // and a -30 row give a sum of 100 and a difference of 0.
        if (payInfoList.firstOrNull { it.type == 8 } != null) {
            paysum = paysum.subtract(payInfoList.first { it.type == 8 }.result)
        }

        val ticketTotalAmount = if (extData.isPrepay()) extData.prepayAmount else CheckoutData.getPayAfterPointEx()
        val diff: BigDecimal = ticketTotalAmount.subtract(paysum)
        // Paying less than due beyond AMOUNT_TOLERANCE is refused. Paying more beyond it is
        // allowed only when a cash item exists to give change.
        if (diff.signum() == 1 && diff.abs().compareTo(NumberUtil.AMOUNT_TOLERANCE) > 0) {
            showToast(R.string.ticket_money_less)
            return false
        }

        if (diff.signum() == -1 && diff.abs().compareTo(NumberUtil.AMOUNT_TOLERANCE) > 0) {
            if (CheckoutData.getPayItems().keys.none { it.code == 1 }) {
                showToast(R.string.change_without_cash_warning)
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

        // Arrear pay means a code 2 item, whose amount is used, or any product with a customer
        // pass discount, whose amount stays zero.
        var arrearAmount = BigDecimal.ZERO
        val arrearPays = CheckoutData.getPayItems().filter { it.key.code == 2 }
        var hasArrearMethod = false
        if (arrearPays.isNotEmpty()) {
            arrearAmount = arrearPays.values.elementAt(0)
            hasArrearMethod = true
        }
        if (!hasArrearMethod) {
            for (product in CheckoutData.getSellingData()!!.products) {
                if (product.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                    hasArrearMethod = true
                }
            }
        }

        // A stale customer is searched again first. The "searchCustomers" reply stores it and
        // calls tryFinish again.
        if (!CheckoutData.isRefund() && hasArrearMethod) {
            if (customerData.needRefresh()) {
                showLoading(R.string.customer_refrush)

                val tagName = TAG + "searchCustomers"
                CustomerSync.searchCustomer("${CheckoutData.getSellingData()!!.customer.uid}", tagName)
                addRequestTag(tagName)
                ActionGuard.markRequestSent()

                return false
            }
        }

        if (hasArrearMethod && arrearAmount.compareTo(BigDecimal.ZERO) > 0) {
            if (!customerData.isProfileComplete()) {
                if (!customerData.checkArrear(
                        this,
                        arrearAmount,
                        object : BaseDialogFragment.DialogResultListener {
                            override fun onConfirm(data: Intent?) {
                                if (customerData.isProfileValid()) {
                                    customerData.setProfileConfirmed(true)

                                    tryFinish()
                                }
                            }

                            override fun onCancel() {

                            }

                            override fun onClose() {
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
        if (isWholesaleTrade()) {
            if (CheckoutData.getSellingData()!!.customer != null) {
                if (CheckoutData.getSellingData()!!.customer.credit != 1) {
                    showToast(getString(R.string.hang_not_allowed))
                    return false
                } else {
                    val arrearNoAmount: BigDecimal? = CheckoutData.getPayItems().keys
                        .filter { it.code == -600 }
                        .map { CheckoutData.getPayItems()[it] }
                        .firstOrNull()
                    if (arrearNoAmount != null) {
                        var amountInArrear = BigDecimal.ZERO
                        if (CheckoutData.getSellingData()!!.customer.amountInArrear != null) {
                            amountInArrear = amountInArrear.add(CheckoutData.getSellingData()!!.customer.amountInArrear)
                        }
                        amountInArrear = amountInArrear.add(arrearNoAmount)
                        if (CheckoutData.getSellingData()!!.customer.creditLimit.compareTo(amountInArrear) < 0) {
                            showToast(
                                getString(
                                    R.string.hanging_credit_notice,
                                    NumberUtil.format(CheckoutData.getSellingData()!!.customer.creditLimit),
                                    NumberUtil.format(CheckoutData.getSellingData()!!.customer.amountInArrear)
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
        val skipCustomerAuth = AppConfig.noAuthForZeroAmount && arrearAmount.compareTo(BigDecimal.ZERO) == 0
        if (customerData.needArrearAuth() && hasArrearMethod && !skipCustomerAuth) {
            if (ActionGuard.isFastClick())
                return false

            PayNavigator.toCustomerAuth(this, CheckoutData.getSellingData()!!.customer, customerData.arrearAuthType())
            return true
        }
        if (customerData.needPayAuth() && !hasArrearMethod && !skipCustomerAuth) {
            if (ActionGuard.isFastClick())
                return false

            PayNavigator.toCustomerAuth(this, CheckoutData.getSellingData()!!.customer, customerData.payAuthType())
            return false
        }

        // Device payment covers code 3 (unless the channel is "sunmi") and every AppState
        // third-party code, plus the landi filter. When BuildFlags.HAS_THIRD_PARTY_PAY is set,
        // this returns false even if PayGuard blocks the launch.
        if (CheckoutData.needsThirdPay()) {
            val thirdPays = CheckoutData.getPayItems()
                .filter {
                    (it.key.code == 3 && AppConfig.channel != "sunmi") || AppState.thirdPayCodes.contains(it.key.code)
                }

            val landiPays = filterLandiPayMethods()

            // 如果有三方支付
            if (thirdPays.isNotEmpty() || landiPays.isNotEmpty()) {
                // 如果有PAY模块
                if (BuildFlags.HAS_THIRD_PARTY_PAY) {
                    if (!PayGuard.isPayBlocked(this)) {
                        var payAmount = BigDecimal.ZERO
                        var payMethod: SdkCustomerPayMethod? = null
                        var orderInfo: String? = null
                        if (thirdPays.isNotEmpty()) {
                            payAmount = thirdPays.values.first()
                            payMethod = thirdPays.keys.first()
                        } else if (landiPays.isNotEmpty()) {
                            payAmount = landiPays.values.first()
                            payMethod = landiPays.keys.first()
                        }

                        if (AppConfig.appType == "landiERP") {
                            orderInfo = payData.buildOrderInfo(payMethod!!)
                            Logger.debug("dev", "orderInfo = $orderInfo")
                        }

                        if (thirdPays.isNotEmpty()) {
                            // 其他支付方式
                            var otherAmount: BigDecimal? = null
                            var otherMethod: SdkCustomerPayMethod? = null
                            // The second method and its amount go to the launcher only when there
                            // are exactly two pay items.
                            if (CheckoutData.getPayItems().size == 2) {
                                for (entry in CheckoutData.getPayItems()) {
                                    if (payMethod != entry.key) {
                                        otherMethod = entry.key
                                        otherAmount = entry.value
                                    }
                                }
                            }

                            PayLauncher.launchPay(this, extData.getOrderSn(), payAmount,
                                payMethod, otherMethod, otherAmount, remark, orderInfo, 16842
                            )
                        } else {
                            callThirdPay(extData.getOrderSn()!!, payMethod!!)
                        }
                    }

                    return false
                }
            }
        }

        // 在线支付
        CheckoutData.setOnlinePayMethod(null)
        CheckoutData.setOnlinePayAmount(BigDecimal.ZERO)
        val onlinePays: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutData.getPayItems()
            .filter { it.key.isOnlinePay }
        if (onlinePays.isNotEmpty()) {
            CheckoutData.setOnlinePayMethod(onlinePays.keys.first())
            CheckoutData.setOnlinePayAmount(onlinePays.values.first())
        }

        AppLogger.getInstance().log(TAG, "onlinePayMethod：${if (CheckoutData.getOnlinePayMethod() == null) "null" else CheckoutData.getOnlinePayMethod()!!.code};onlinePaySuccess = ${CheckoutData.isOnlinePaySuccess()};onlinePayAmount=${NumberUtil.format(CheckoutData.getOnlinePayAmount())}")
        // An online payment that is not finished needs a positive amount and a non-empty order. It
        // then goes to checkPayCode, or shows the network warning when offline, and always returns
        // false because the pay flow calls tryFinish again.
        if (CheckoutData.getOnlinePayMethod() != null && !CheckoutData.isOnlinePaySuccess()) {
            if (CheckoutData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) <= 0) {
                showToast(R.string.online_pay_more_than_zero)
                return false
            }

            if (!hasCheckoutData()) return false

            if (NetUtils.isNetworkAvailable()) {
                checkPayCode()
            } else {
                NetWarningDialogFragment.newInstance().show(this)
            }

            return false
        }

        if (PayGuard.isPayBlocked(this)) return false

        // 是否使用优惠券
        if (ListUtil.isNotEmpty(CheckoutData.getCoupons()) && !CheckoutData.isCouponUsed() && ListUtil.isNotEmpty(CheckoutData.getCoupons())) {
            if (!isActive) {
                findViewById<StaticListView>(R.id.pay_data_sls).postDelayed({ applyFirstCoupon(this) }, 30)
            } else {
                redeemCoupon(CheckoutData.getCoupons()[0], TAG + "use-coupon")
            }

            addRequestTag(TAG + "use-coupon")
            return false
        }

        // 有待核销的券但还没有核销结果时，转到团购券核销
        if ((ConsumeCouponCache.pendingCoupons.isNotEmpty() && ConsumeCouponCache.consumeResponses.isNullOrEmpty())
            || (CouponList.pendingItems.isNotEmpty() && CouponList.results.isNullOrEmpty())
        ) {
            if (!isActive) {
                findViewById<StaticListView>(R.id.pay_data_sls).postDelayed({ openTuangouPay(this) }, 30)
            } else {
                TuangouNavigator.startVerify(this, CheckoutData.getGroupBuyPayMethod()!!.code, extData.getOrderSn()!!)
            }
            return false
        }

        // From here the order counts as submitted, so repeated taps stop at the guard at the top.
        CheckoutData.setCheckoutSubmitted(true)
        disableCheckoutControls()

        // Taiwan e-invoice asks for the buyer first. Confirm, cancel and close all request invoice
        // parameters; only confirm keeps the entered title.
        if (DeviceFeatures.isTaiwanVersion() && AppState.eInvoiceEnabled && CheckoutData.isRefund().not()) {
            val dialogFragment = TaiwanBuyerInputFragment.newInstance()
            dialogFragment.show(this)
            dialogFragment.setResultListener(object : BaseDialogFragment.DialogResultListener {
                override fun onCancel() {
                    invoiceTitle = null
                    requestTwInvoice(payData.buildTicketPayment())
                }

                override fun onClose() {
                    invoiceTitle = null
                    requestTwInvoice(payData.buildTicketPayment())
                }

                override fun onConfirm(data: Intent?) {
                    invoiceTitle = data!!.getStringExtra("value")
                    requestTwInvoice(payData.buildTicketPayment())
                }
            })
        } else {
            val payMethodPairs = buildPaymentList(payData.buildTicketPayment())

            // Prepay orders are not saved here. The payments and coupon discount go out in
            // PrepayEvent type 0, and the page clears CheckoutData and closes.
            if (extData.isPrepay()) {
                CheckoutData.setCardCostApplied(cardCostApplied)

                val prepayEvent = PrepayEvent()
                prepayEvent.setType(0)
                prepayEvent.setSdkTicketPayments(payMethodPairs)

                if (!AppConfig.couponDiscountDisabled) {
                    prepayEvent.setDiscountAmount(CouponBatchHelper.calculateDiscount(ConsumeCouponCache.consumeResponses, CouponList.results))
                }

                prepayEvent.setCustomerUid(if (CheckoutData.getSellingData()!!.customer == null) 0L else CheckoutData.getSellingData()!!.customer.uid)
                prepayEvent.setTicketUsedCoupons(CheckoutPresenter().ticketUsedCoupons())
                prepayEvent.setTicketUid(AppState.session.ticketUid)
                prepayEvent.setPrepaidCardCosts(CheckoutData.getPrepaidCards())

                BusProvider.getInstance().post(prepayEvent)
                CheckoutData.clear()
                setResult(RESULT_OK)
                finish()

                return false
            }

            saveTicketPayments(payMethodPairs)

            val analyticsTracker2 = AnalyticsTracker.getInstance()
            analyticsTracker2.logSuccessEvent(11200004L, CheckoutData.getSellingData()!!.customer)
        }

        return true
    }


    // ---- from piece 12 ----
    override fun finish() {
        super.finish()
        lastOpenTime = 0
    }

    /**
     * Opens customer detail when a customer is attached, resetting cancelDelayCnt. Otherwise it
     * opens customer search.
     */
    fun openCustomerDetail() {
        if (CheckoutData.getSellingData()!!.customer != null) {
            val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew")
            intent.putExtra("sdkCustomer", CheckoutData.getSellingData()!!.customer)
            intent.putExtra("target", 0)
            PayNavigator.goToCustomerDetail(this, intent)
            cancelDelayCnt = 0
        } else {
            PayNavigator.goToCustomerSearch(this)
        }
    }

    fun openCustomerDetailTab() {
        val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew")
        intent.putExtra("target", 1)
        PayNavigator.goToCustomerDetail(this, intent)
    }

    /**
     * Rebuilds payInfoList: the surcharge row (labelled a charge when positive and a discount when
     * negative), the discount rows, the coupon rows and one row per pay item. Then it works out
     * the paid total against the amount due and switches between the finish and the still-owed
     * layouts.
     */
    fun refreshPayData() {
        Logger.info("setPayData amount = ${CheckoutData.getSellingData()!!.amount}")
        payInfoList.clear()

        val discount = CheckoutData.getSellingData()!!.discountResult
        if (discount != null) {
            val surchargeFee = CheckoutData.getSellingData()!!.discountResult?.getTotalAdditionalFee("surcharge")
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

        for ((method, amount) in CheckoutData.getPayItems()) {
            val info = PayInfoData()
            info.name = method.showName ?: method.displayName
            info.info = ""
            info.result = amount.negate()
            info.type = 3
            info.index = method.code.toInt()
            payInfoList.add(info)
        }

        // The header view is added once and removed when the list is empty, so the row offset of
        // one in the click handler holds only while rows exist.
        if (payInfoList.isNotEmpty()) {
            val summaryLl = findViewById<View>(R.id.summary_board_ll) as LinearLayout
            summaryLl.setBackgroundColor(DisplayUtil.getColor(R.color.white))
            if (extData.isFullCash || extData.isEditing) {
                contentView.findViewById<TextView>(R.id.result_tv).text = NumberUtil.formatAmount(CheckoutData.getPrepayTotal())
            } else {
                contentView.findViewById<TextView>(R.id.result_tv).text = NumberUtil.formatAmount(CheckoutData.getPayAfterPointEx())
            }

            findViewById<View>(R.id.result_ll_dv).visibility = View.VISIBLE
            val payDataSls = findViewById<View>(R.id.pay_data_sls) as StaticListView
            if (payDataSls.headerViewsCount == 0) {
                (findViewById<View>(R.id.pay_data_sls) as ListView).addHeaderView(contentView)
            }
            (findViewById<View>(R.id.pay_data_sls) as StaticListView).adapter = PayDataAdapter(this, payInfoList)
            (findViewById<View>(R.id.sv) as ScrollView).post {
                scrollToBottom(this@CheckoutNewActivity)
            }
        } else {
            val summaryLl = findViewById<View>(R.id.summary_board_ll) as LinearLayout
            summaryLl.background = resources.getDrawable(R.drawable.checkout_card_ll_bg)
            findViewById<View>(R.id.result_ll_dv).visibility = View.GONE
            val payDataSls = findViewById<View>(R.id.pay_data_sls) as ListView
            payDataSls.removeHeaderView(contentView)
            (findViewById<View>(R.id.pay_data_sls) as StaticListView).adapter = null
        }

        val realTake = if (extData.isPrepay) {
            extData.prepayAmount
        } else {
            CheckoutData.getPayAfterPointEx()
        }

        var paidTotal = BigDecimal.ZERO
        for ((_, amount) in CheckoutData.getPayItems()) {
            paidTotal = paidTotal.add(amount)
        }

        // A coupon total at or above the amount due, or within the tolerance below it, counts as the amount due
        if (ConsumeCouponCache.coupons.isNotEmpty()) {
            var couponTotal = BigDecimal.valueOf(0L)
            for (coupon in ConsumeCouponCache.coupons) {
                couponTotal = couponTotal.add(coupon.prepareCoupon.dealValue)
            }
            if (couponTotal < CheckoutData.getPayAfterPointEx()) {
                val diff = CheckoutData.getPayAfterPointEx().subtract(couponTotal)
                if (diff.abs() <= NumberUtil.AMOUNT_TOLERANCE) {
                    couponTotal = CheckoutData.getPayAfterPointEx()
                }
            } else {
                couponTotal = CheckoutData.getPayAfterPointEx()
            }
            paidTotal = paidTotal.add(couponTotal)
        }

        if (CouponList.coupons.isNotEmpty()) {
            var couponTotal = BigDecimal.valueOf(0L)
            for (coupon in CouponList.coupons) {
                val subtotal = if (AppConfig.couponBookAmountOnly) {
                    coupon.prepareCoupon.bookAmount.multiply(BigDecimal.valueOf(coupon.qty.toLong()))
                } else {
                    coupon.prepareCoupon.bookAmount.add(coupon.prepareCoupon.discountAmount)
                        .multiply(BigDecimal.valueOf(coupon.qty.toLong()))
                }
                couponTotal = couponTotal.add(subtotal)
            }
            if (couponTotal < CheckoutData.getPayAfterPointEx()) {
                val diff = CheckoutData.getPayAfterPointEx().subtract(couponTotal)
                if (diff.abs() <= NumberUtil.AMOUNT_TOLERANCE) {
                    couponTotal = CheckoutData.getPayAfterPointEx()
                }
            } else {
                couponTotal = CheckoutData.getPayAfterPointEx()
            }
            paidTotal = paidTotal.add(couponTotal)
        }

        (findViewById<View>(R.id.real_take_tv) as TextView).text = NumberUtil.formatAmount(realTake.subtract(paidTotal))
        (findViewById<View>(R.id.change_tv) as TextView).text = NumberUtil.formatAmount(paidTotal.subtract(realTake))

        if (extData.isPrepay) {
            (findViewById<View>(R.id.prepay_amount_tv) as TextView).text = NumberUtil.formatAmount(extData.prepayAmount)
            (findViewById<View>(R.id.real_take_str_tv) as TextView).text = getString(
                R.string.prepay_total_amount,
                "${CurrencyConfig.symbol}${NumberUtil.formatAmount(CheckoutData.getPrepayTotal())}"
            )
        }

        // Paid equal to or above due shows the finish state. Otherwise the owed state is shown.
        if (paidTotal.compareTo(realTake) >= 0) {
            finishEnabled(paidTotal, realTake)
        } else {
            showRealTakeState(realTake)
        }
    }

    /**
     * Applies a single pending order first. On the very first checkout it shows the guide over a
     * blurred root, and its result 226 starts stored-value pay. Otherwise, with a customer and no
     * prepay, the code 2 tile is preselected and recalculated. Then prepared coupons are applied
     * and the guider is looked up.
     */
    override fun loadData(): Boolean {
        applyPendingOrder()
        if (PosSettings.getCheckoutGuideCnt() < 1 && findViewById<View>(R.id.root_rl) as RelativeLayout? != null) {
            Blurry.with(this)
                .radius(25)
                .sampling(2)
                .animate(500)
                .async()
                .onto(findViewById<View>(R.id.root_rl) as RelativeLayout)
            PayNavigator.showPayRedirect(this)
        } else if (::extData.isInitialized && !extData.isPrepay && !CheckoutData.isCalculating() &&
            CheckoutData.getSellingData()!!.customer != null
        ) {
            val payMethod = payMethods.firstOrNull { it.code == 2 }
            if (payMethod != null) {
                customerData.payEnabled = true
                customerPayEnabled = true
                customerData.payMethod = payMethod
                selectedPayMethod = payMethod
                customerData.hasPointExchange =
                    hasPointExchangeProduct(CheckoutData.getSellingData()!!.products)
                if (!customerData.isPointRuleApplied) {
                    CheckoutData.getSellingData()!!.pointCheckPending = true
                }
                autoPayApplied = true
                finishPayment()
            }
        }

        applyUsePrepareCoupons()
        if (PosSettings.isGuiderNotice() && (guiders == null || guiders!!.isEmpty())) {
            loadGuiderSelection()
        }
        return super.loadData()
    }


    // ---- from piece 13 ----
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.getInstance().log(TAG, "onActivityResult requestCode =" + requestCode + ";resultCode =" + resultCode)

        // Online pay result. OK stores the coupon fee, order numbers and presenter result, appends
        // any remark, marks the payment complete and finishes. Any other result restores the saved
        // pay state and clears it, and deletes the local pre-order unless the response says not
        // to.
        if (requestCode == 378) {
            // 线上支付返回
            if (resultCode == Activity.RESULT_OK) {
                val paymentPayResponse = data!!.getSerializableExtra("paymentPayResponse") as PaymentPayResponse
                val sdkOnlinePayResult = paymentPayResponse.sdkOnlinePayResult
                if (sdkOnlinePayResult != null) {
                    extData.setCouponFee(sdkOnlinePayResult.couponFee)
                    payData.setLocalOrderNo(sdkOnlinePayResult.localOrderNo)
                    payData.setExternalOrderNo(sdkOnlinePayResult.externalOrderNo)
                    if (checkoutPresenter != null && CheckoutData.getOnlinePayMethod() != null) {
                        checkoutPresenter!!.onOnlinePayResult(sdkOnlinePayResult, CheckoutData.getOnlinePayMethod()!!.code.toInt())
                    }
                }
                if (!TextUtils.isEmpty(paymentPayResponse.remark)) {
                    remark = if (TextUtils.isEmpty(remark)) paymentPayResponse.remark else remark + paymentPayResponse.remark
                    if (checkoutPresenter != null) {
                        checkoutPresenter!!.setRemark(remark)
                        checkoutPresenter!!.setForceComplete(paymentPayResponse.isForceComplete)
                    }
                }

                CheckoutData.setPayCompleted(true)
                runOnUiThread { onOnlinePayTimeout() }
            } else {
                var clearLocalPreOrder = true
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    val paymentPayResponse = data.getSerializableExtra("paymentPayResponse") as? PaymentPayResponse
                    clearLocalPreOrder = paymentPayResponse?.clearLocalPreOrder ?: true
                }
                CheckoutData.restorePayState(extData.getSavedState())
                clearPayState(clearLocalPreOrder)
            }
            return
        } else if (requestCode == 2022) {
            // no return here: this result also reaches super.onActivityResult below
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setPayCompleted(true)
                CheckoutData.addSurcharge(data!!.getSerializableExtra("surcharge") as BigDecimal)
                payData.setLocalOrderNo(data.getStringExtra("localOrderNo"))
                checkAndFinish()
            } else {
                CheckoutData.restorePayState(extData.getSavedState())
            }
        }

        // Amount from a pay-method screen. If something is still owed in single mode, the screen
        // switches to combined pay and handles the same result once more. The second pass does not
        // recurse, because combined pay is then on.
        if (requestCode == 275 && resultCode == Activity.RESULT_OK) {
            CheckoutData.setPreData(data?.getSerializableExtra("intent_pre_data") as? MutableList<SdkTicketPayment>)
            CheckoutData.setUseAmount(data?.getSerializableExtra("useAmount") as? BigDecimal)
            val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
            CheckoutData.getPayItems()[method!!] = CheckoutData.getUseAmount()!!
            PayMethodHelper.setAmount(method, CheckoutData.getUseAmount())
            refreshPayData()
            if (NumberUtil.toDecimal((findViewById<View>(R.id.real_take_tv) as TextView).text.toString()).compareTo(BigDecimal.ZERO) > 0 && !CheckoutData.isCombinePay()) {
                // switch to combined pay and apply the same result again
                CheckoutData.setCombinePay(true)
                (findViewById<View>(R.id.single_pay_tv) as TextView).isSelected = false
                (findViewById<View>(R.id.combine_pay_tv) as TextView).isSelected = true
                customerData.setSinglePay(!CheckoutData.isCombinePay())
                onActivityResult(275, Activity.RESULT_OK, data)
            }
        } else if (requestCode == 41) {
            if (resultCode == Activity.RESULT_OK) {
                // Null guiders in the returned list are dropped. Target 1 means a payment was
                // waiting on the guider, so the parked method is replayed.
                val list = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                guiders = list
                list?.removeAll { it == null }
                refreshGuiderView()
                if (data != null && data.getIntExtra("target", 0) == 1) {
                    if (selectedPayMethod != null) {
                        selectPayMethod(selectedPayMethod!!, true)
                    }
                }
            }
        } else if (requestCode == 42 || requestCode == 282) {
            // RESULT_FIRST_USER clears the remark. For request 282 the parked method is replayed
            // only on OK, and it is cleared in every case.
            if (resultCode == Activity.RESULT_OK) {
                remark = data?.getStringExtra("remark")
                AppState.session.sellingData.remark = remark
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                remark = null
                AppState.session.sellingData.remark = null
            }
            updateRemarkView()
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setRemarkChanged(true)
                if (requestCode == 282) {
                    if (pendingPayMethod != null) {
                        onPayMethodSelected(pendingPayMethod!!)
                    }
                    pendingPayMethod = null
                }
            } else {
                if (requestCode == 282) {
                    pendingPayMethod = null
                }
            }
        } else if (requestCode == 1058) {
            if (resultCode == Activity.RESULT_OK) {
                remark = data!!.getStringExtra("intent_remark")
                extData.setMarkNo(data.getStringExtra("intent_markno"))
                AppState.session.sellingData.remark = remark
                CheckoutData.setMarkNoChanged(true)
                CheckoutData.setRemarkChanged(true)
                if (pendingPayMethod != null) {
                    onPayMethodSelected(pendingPayMethod!!)
                }
            }
            pendingPayMethod = null
        } else if (requestCode == 225) {
            if (resultCode == Activity.RESULT_OK) {
                extData.getTicketTags().clear()
                val tags = data?.getSerializableExtra("userTicketTagList") as? ArrayList<SdkProductProperty>
                if (tags != null) {
                    extData.getTicketTags().addAll(tags)
                }
                checkRequiredTicketTags()
                if (data != null && data.getIntExtra("target", 0) == 1) {
                    if (selectedPayMethod != null) {
                        selectPayMethod(selectedPayMethod!!, true)
                    }
                }
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                extData.getTicketTags().clear()
                checkRequiredTicketTags()
            }
            refreshLabelView()
        } else if (requestCode == 27) {
            refreshCustomerView()
            customerData.setCustomerChanged(true)
            finishPayment()
        } else if (requestCode == 27) {
            refreshCustomerView()
            customerData.setCustomerChanged(true)
            finishPayment()
        } else if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                customerData.setNeedPassword(false)
                customerData.setNeedConfirm(false)
                checkAndFinish()
            }
        } else if (requestCode == 218) {
            // nothing to handle for this result
        } else if (requestCode == 219) {
            // Settings screen. RESULT_FIRST_USER turns the new checkout off and resets the
            // discount. Otherwise the views refresh, and the payment resets when the coupon
            // setting changed while away.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                PosSettings.setCheckoutNewVersion(false)
                AppConfig.checkoutNewVersion = false
                customerPayEnabled = true
                resetDiscount()
            } else {
                refreshPayViews()
                if (couponApplied != AppConfig.couponApplied) {
                    resetPayment()
                }
            }
        } else if (requestCode == 217) {
            // Pay amount input. OK stores the amount, which for code 19 also goes onto the card
            // cost. Cancelling a code 19 amount that was never added drops the card cost and
            // recalculates.
            val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    if (payMethod!!.code?.toInt() == 19) {
                        customerData.getShoppingCardCost()!!.setAmount(amount!!)
                    }
                    CheckoutData.getPayItems()[payMethod] = amount!!
                    refreshPayData()
                    if (CheckoutData.isCombinePay()) {
                        PayMethodHelper.setAmount(payMethod, amount)
                    }
                }

                Activity.RESULT_CANCELED -> {
                    if (payMethod != null && payMethod.code?.toInt() == 19) {
                        if (!CheckoutData.getPayItems().containsKey(payMethod)) {
                            customerData.setShoppingCardCost(null)
                            CheckoutData.getSellingData()!!.shoppingCardCost = null
                            finishPayment()
                        }
                    }
                }
            }
        } else if (requestCode == 16842) {
            // Device payment result. OK records the result code, ticket payment and third-party
            // payments and appends the first one's sn to the remark before finishing. Failure
            // assigns a new checkout uid, so the next attempt is a new order.
            Logger.info("resultCode = $resultCode")
            val payResultData = data?.getSerializableExtra("payResultData") as? PayResultData
            AppLogger.getInstance().log(TAG, "支付完成 Intent resultCode :" + resultCode)
            if (resultCode == Activity.RESULT_OK) {
                statusData.setResultCode(payResultData!!.resultCode)
                if (statusData.getResultCode() == 0) {
                    showToast(R.string.pay_success)
                } else {
                    if (payResultData.errorMsg != null) {
                        showToast(payResultData.errorMsg)
                    } else {
                        showWarningDialog(getString(R.string.order_pay_unconfirm_warning))
                    }
                }
                payData.setTicketPayment(data!!.getSerializableExtra("pay_type") as? SdkTicketPayment)
                Log.e("chl", "payData.mSdkTicketPayment == " + payData.getTicketPayment()?.payMethodCode + "; " + payData.getTicketPayment()?.payMethod)
                CheckoutData.setPaying(false)
                CheckoutData.setThirdPartyPayments(payResultData.sdkThirdPartyPayments)
                if (ListUtil.isNotEmpty(CheckoutData.getThirdPartyPayments())) {
                    if (Build.MODEL == "WPOS-MINI") {
                        miniPayCode = CheckoutData.getThirdPartyPayments()!![0].payCode
                        miniPayMethod = CheckoutData.getThirdPartyPayments()!![0].payName
                    }
                    val thirdPaySn = CheckoutData.getThirdPartyPayments()!![0].sn
                    Logger.debug("chl", "thirdPaySn >>> $thirdPaySn")
                    remark = if (remark != null) remark + "(" + thirdPaySn + ")" else thirdPaySn
                }
                CheckoutData.setPayCompleted(true)
                AppLogger.getInstance().log(TAG, "第三方支付完成了")
                checkAndFinish()
            } else {
                if (payResultData != null) {
                    showToast(payResultData.errorMsg)
                }
                CheckoutData.getCheckoutState()!!.uid = NumberUtil.generateUid()
            }
        } else if (requestCode == 220 || requestCode == 221 || requestCode == 222) {
            // Scan pay dialog. OK stores the code, applies the method and amount, and finishes.
            // Result 1 clears the code but still applies the amount without finishing. The amount
            // extra must be present in both cases.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    ActionGuard.release()
                    payData.setOnlinePayCode(data?.getStringExtra("data"))
                    val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    AppLogger.getInstance().log(TAG, "扫码支付返回：onlinePayCode  = " + payData.getOnlinePayCode() + ", payMethod = " + payMethod + ", amount = " + AmountFormatter.format(amount))
                    backOnlinePayMethod(payMethod, amount!!)
                    refreshPayData()
                    checkAndFinish()
                }

                1 -> {
                    payData.setOnlinePayCode(null)
                    val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    var amount: BigDecimal? = null
                    val tmp = data?.getSerializableExtra("amount")
                    if (tmp is BigDecimal) {
                        amount = tmp
                    }
                    backOnlinePayMethod(payMethod, amount!!)
                    refreshPayData()
                }
            }
        } else if (requestCode == 201) {
            // Promotion coupon screen. Selected coupons replace the coupon list and zero the point
            // deduction. The order is recalculated whatever the result code.
            if (resultCode == Activity.RESULT_OK) {
                val coupons: ArrayList<CustomerPromotionCoupon> = if (CheckoutData.getSellingData()!!.promotionCoupons != null) {
                    ArrayList(CheckoutData.getSellingData()!!.promotionCoupons!!)
                } else {
                    ArrayList(4)
                }
                CheckoutData.setCoupons(coupons)
                if (ListUtil.isNotEmpty(CheckoutData.getCoupons())) {
                    CheckoutData.getSellingData()!!.deductPoint = BigDecimal.ZERO
                    CheckoutData.setCouponUsed(true)
                } else {
                    CheckoutData.setCouponUsed(false)
                }
            }
            finishPayment()
        } else if (requestCode == 17) {
            // Points screen. usePoint defaults to zero when the extra is missing, and usePointFlag
            // is 1 only for a positive value.
            if (resultCode == Activity.RESULT_OK) {
                customerData.setUsePoint(BigDecimal.ZERO)
                if (data != null && data.hasExtra("usePoint")) {
                    customerData.setUsePoint(data.getSerializableExtra("usePoint") as BigDecimal)
                }
                CheckoutData.getSellingData()!!.usePoint = customerData.getUsePoint()
                CheckoutData.getSellingData()!!.deductPoint = customerData.getUsePoint()
                CheckoutData.getSellingData()!!.usePointFlag = if (customerData.getUsePoint().signum() > 0) 1 else 0
                finishPayment()
            }
        } else if (requestCode == 226) {
            // Guide overlay closed: remove the blur, count the view so the guide shows once, and
            // start stored-value pay as a non-click.
            Blurry.delete(findViewById<View>(R.id.root_rl) as RelativeLayout)
            PosSettings.setCheckoutGuideCnt(PosSettings.getCheckoutGuideCnt() + 1)
            startPay(false)
        } else if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK) {
                customerData.setShoppingCardCost((if (data != null) data.getSerializableExtra("shoppingCardSelect") else null) as ShoppingCardCost?)
                selectCardPayMethod()
            }
        } else if (requestCode == 292) {
            if (resultCode == Activity.RESULT_OK) {
                // Group-buy coupon scanned. The coupon goes into ConsumeCouponCache or CouponList
                // depending on its class, and duplicates are skipped.
                CheckoutData.setGroupBuyPayMethod(data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod)
                var tuanGouCoupon: Any? = null
                if (data != null) {
                    tuanGouCoupon = data.getSerializableExtra("data")
                }
                if (tuanGouCoupon != null) {
                    if (tuanGouCoupon is UsePrepareCoupon && !ConsumeCouponCache.coupons.contains(tuanGouCoupon)) {
                        ConsumeCouponCache.coupons.add(tuanGouCoupon)
                        AppLogger.getInstance().log("添加团购券码：" + (tuanGouCoupon as UsePrepareCoupon).prepareCoupon.couponCode)
                    }

                    if (tuanGouCoupon is UsePrepareCouponV2 && !CouponList.coupons.contains(tuanGouCoupon)) {
                        CouponList.coupons.add(tuanGouCoupon as UsePrepareCouponV2)
                        AppLogger.getInstance().log("添加团购券码2：" + (tuanGouCoupon as UsePrepareCouponV2).prepareCoupon.couponCode)
                    }
                }
                refreshPayData()
            }
        } else if (requestCode == 293) {
            refreshPayData()
        } else if (requestCode == 296) {
            if (resultCode == Activity.RESULT_OK) {
                extData.setPrepayAmount(data!!.getSerializableExtra("curerentAmount") as BigDecimal)
                val button = findViewById<View>(R.id.prepay_amount_tv) as TextView
                button.setText(NumberUtil.formatAmount(extData.getPrepayAmount()))
            }

        } else if (requestCode == 389) {
            // Result OK marks the payment complete and finishes. Any other result restores the
            // saved pay state.
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setPayCompleted(true)
                tryFinish()
            } else {
                CheckoutData.restorePayState(extData.getSavedState())
            }
        } else if (requestCode == 405) {
            // Multi-code customer. A chosen customer replaces the multi-code one and recalculates
            // with isAdyenPay set, so onRerunPromotion resumes payment. Without one, payment goes
            // ahead without a customer and the multi-code state is reset.
            customerSelected = false
            val customer = data?.getSerializableExtra("data") as? SdkCustomer
            if (customer != null) {
                multiCodeCustomer = null
                AppState.session.sellingData.customer = customer
                refreshCustomerView()
                customerData.setCustomerChanged(true)
                isAdyenPay = true
                finishPayment()
            } else {
                startPayByMethod()
                MutiCodeApi.reset(false, true)
            }
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    // ---- from piece 14 ----
    override fun onClick(view: View?) {
        if (!isActive || ActionGuard.isBlocked() || view == null) return
        if (isLoading) return

        AppLogger.getInstance().log(TAG, "onClick: ${AmountFormatter.viewName(view)}")
        when (view.id) {
            R.id.single_pay_ll -> {
                if (CheckoutData.isCombinePay()) {
                    CheckoutData.setCombinePay(false)
                    findViewById<View>(R.id.combine_pay_tv).isSelected = false
                    findViewById<View>(R.id.single_pay_tv).isSelected = true
                    resetPayment()
                }
            }

            R.id.combine_pay_ll -> {
                if (CheckoutData.isRefund()) {
                    showToast(R.string.refund_cannot_combine_pay)
                } else if (!CheckoutData.isCombinePay()) {
                    CheckoutData.setCombinePay(true)
                    findViewById<View>(R.id.single_pay_tv).isSelected = false
                    findViewById<View>(R.id.combine_pay_tv).isSelected = true
                    resetPayment()
                }
            }

            R.id.guider_ll -> navigateTo(0)

            R.id.customer_ll -> openCustomerDetail()

            R.id.label_ll -> navigateExt(0)

            R.id.remark_ll -> PayNavigator.openRemarkInput(this, remark, 42)

            // Discounts are refused for refund or exchange items and for a zero total. Without the
            // isCombinePay field set, an authorization is asked first, and approval re-clicks this
            // button.
            R.id.discount_btn -> {
                if (CheckoutData.hasRefundOrExchangeProducts()) {
                    showToast(R.string.refund_and_exchange_products_cannot_discount)
                } else if (CheckoutData.getTotalAmount().signum() == 0) {
                    showToast(R.string.order_can_not_change_amount)
                } else if (isCombinePay) {
                    PayNavigator.openDiscountPage(this, CheckoutData.getDiscountData())
                } else {
                    val fragment = AuthDialogFragment.newInstance(1356752344715408820L)
                    fragment.setAuthCallback(object : AuthDialogFragment.AuthCallback {
                        override fun onAuthorized(cashier: SdkCashier) {
                            isCombinePay = true
                            findViewById<View>(R.id.discount_btn).performClick()
                        }

                        override fun onCancel() {}
                    })
                    fragment.show(this)
                }
            }

            R.id.coupon_btn -> {
                if (CheckoutData.hasRefundProducts()) {
                    showToast(R.string.refund_products_cannot_use_coupon)
                } else {
                    PayNavigator.openCoupon(this)
                }
            }

            // All finish buttons share one path. Only the appointment button sets cardCostApplied,
            // and fast repeats are only logged.
            R.id.finish_btn,
            R.id.finish_btn2,
            R.id.finish_and_continue_appointment_btn -> {
                cardCostApplied = view.id == R.id.finish_and_continue_appointment_btn
                if (ActionGuard.isFastClick()) {
                    AppLogger.getInstance().log("${AmountFormatter.viewName(view)}快速点击")
                } else {
                    ActionGuard.markClick()
                    tryFinish()
                }
            }

            R.id.pre_ticket_print_ll -> updateTableStatus()

            // The receipt is printed with the ticket unless printing is switched off here.
            R.id.print_btn -> {
                statusData.printFlag = !statusData.printFlag
                view.isActivated = statusData.printFlag
            }
        }
    }

    /**
     * Stops early while restarting or with no logged-in cashier. A second instance is refused
     * through lastOpenTime and closed with super.finish(), which leaves the first page's timestamp
     * in place. Then the page is built: base views, pay page, views, tiles, listeners and header,
     * in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (restarting) return

        val loginCashier = AppState.cashierData
        if (loginCashier?.loginCashier == null) {
            return
        }

        // Only one checkout page may be open at a time
        if (lastOpenTime != 0L) {
            logDuplicateCheckout()
            super.finish()
            return
        }
        lastOpenTime = System.currentTimeMillis()

        setContentView(R.layout.activity_checkout_new)
        initBaseView()
        // 初始状态：单支付选中
        findViewById<View>(R.id.single_pay_tv).isSelected = true
        (findViewById<View>(R.id.right_iv) as ImageView).setImageResource(R.drawable.ic_settting)
        initPayPage()
        refreshPayViews()
        refreshPayPage()
        bindClickListeners()
        inflateHeaderView()
        // 初始化实收金额和找零
        (findViewById<View>(R.id.real_take_tv) as TextView).text = NumberUtil.formatAmount(CheckoutData.getPayAfterPointEx())
        (findViewById<View>(R.id.change_tv) as TextView).text = "0.00"
        // Retry resends the online payment with a cancelDelayCnt of 10. Query asks for the status
        // of payData's order number, which must be set.
        loadingHolder = object : LoadingHolder(this) {
            override fun onSuccess(respondTag: String) {
                showSuccess(respondTag, R.string.pay_success)
            }

            override fun onRetry(respondTag: String) {
                if (CheckoutData.getOnlinePayMethod() != null) {
                    submitPay(10, CheckoutData.getOnlinePayMethod()!!.code, respondTag)
                }
            }

            override fun onQuery(respondTag: String?) {
                PayLogReporter.report(payData.getOrderNo()!!, respondTag!!)
            }
        }

        CheckoutState.checkingOut = true

        if (isYSixMode()) {
            findViewById<View>(R.id.pre_ticket_print_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.pre_ticket_print_ll).setOnClickListener(this)
            if (AppConfig.hidePreTicketPrint) {
                findViewById<View>(R.id.pre_ticket_print_ll).visibility = View.GONE
            }
        }

        CheckoutData.bindActivity(this)

        val sellingData = CheckoutData.getSellingData()!!
        // With prepared group-buy coupons, the group-buy screen opens first instead of the summary
        // refresh.
        if (sellingData.usePrepareCoupons.isNullOrEmpty() && sellingData.usePrepareCouponsV2.isNullOrEmpty()) {
            refreshPayData()
            AppLogger.getInstance().log(TAG, "（onCreate）进入收银界面")
        } else {
            TuangouNavigator.start(this, extData.getExtInfo()!!)
            AppLogger.getInstance().log(TAG, "（onCreate）进入收银界面")
        }
    }

    /**
     * Clears the mark-number and checkout singletons, so every later reader sees an empty
     * checkout.
     */
    override fun onDestroy() {
        MarkNoManager.reset()
        CheckoutData.clear()
        CheckoutState.checkingOut = false
        super.onDestroy()
        AppLogger.getInstance().log(TAG, "（onDestroy）退出收银界面")
    }

    /**
     * Only device 5 events are handled. Their type is passed as the status to onOnlinePayProgress
     * on the UI thread.
     */
    @Subscribe
    fun onDeviceChange(event: DeviceEvent) {
        Logger.log("onDeviceChange event = $event")
        if (event.device == 5) {
            val type = event.type
            runOnUiThread { onOnlinePayProgress(type) }
        }
    }

    /**
     * After the host client logs in again, the first table is locked again. A lock error is shown
     * at once while checkout is busy, or saved in payMsg for onResume.
     */
    @Subscribe
    fun onHostClientLoginEvent(event: HostClientLoginEvent) {
        val presenter: PendingOrderService
        val tableStatus: TableStatus
        val sellingData = CheckoutData.getSellingData()
        if (sellingData?.tables.isNullOrEmpty()) return
        AppLogger.getInstance().logError(TAG, "收银界面补加锁")

        presenter = pendingOrderService
        val sellingData2 = CheckoutData.getSellingData()
        tableStatus = sellingData2!!.tables[0].tableStatus
        presenter.lockTable(tableStatus) { errorCode, errorMsg ->
            if (errorCode != 0) {
                if (isBusy(this)) {
                    showErrorWarning(errorMsg)
                } else {
                    payMsg = errorMsg
                }
            }
        }
    }


    // ---- from piece 15 ----
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // only responses to requests sent from this screen are handled
        if (!requestTags.contains(tag)) {
            return
        }
        AppLogger.getInstance().log(TAG, "onHttpRespond: ${data.raw}")
        hideLoading()
        if (!data.isSuccess) {
            statusData.setStatus(0)
            val volleyError = data.volleyError
            Logger.debug("volleyError = $volleyError")
            if (volleyError != null) {
                if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                    AppLogger.getInstance().log(TAG, "在线支付返回失败：", "ticketUid: ${AppState.session.ticketUid}", ", VolleyError")
                    CheckoutData.setOnlinePayPending(false)
                }
                if (tag == "${TAG}onlinePayScanCancel") {
                    AppLogger.getInstance().log(TAG, "在线退货返回失败：", "ticketUid: ${AppState.session.ticketUid}", ", VolleyError")
                    CheckoutData.setOnlinePayPending(false)
                }
                // A timed-out status query queries again under the same tag. Any other error tells
                // the customer display with event 6.
                if (tag == "${TAG}waitOnlinePayStatus") {
                    loadingHolder?.dialog?.dismissAllowingStateLoss()
                    if (volleyError.javaClass == TimeoutError::class.java) {
                        val requestTag = "${TAG}waitOnlinePayStatus"
                        val orderUid = payData.getOrderUid()
                        PayLogReporter.report(orderUid, requestTag)
                        addRequestTag(requestTag)
                    } else {
                        val event = ClientDisplayEvent(6)
                        BusProvider.getInstance().post(event)
                        ClientDisplayNotifier.send(event)
                    }
                    return
                }
                Logger.debug("loadingDialog dismiss")
                hideLoading()
                loadingHolder?.dialog?.dismissAllowingStateLoss()
                // A failed coupon redemption continues checkout without coupons while CheckoutData
                // still counts the coupon as valid. Otherwise the coupon is reset and the controls
                // are enabled again.
                if (tag == "${TAG}use-coupon") {
                    if (CheckoutData.isCouponValid()) {
                        CheckoutData.setCouponApplied(false)
                        CheckoutData.setCouponFlag(false)
                        CheckoutData.getCoupons().clear()
                        CheckoutData.getSellingData()!!.coupon = null
                        tryFinish()
                        return
                    } else {
                        enableCheckoutControls()
                        resetCoupon()
                    }
                }
                // Offline online-pay failures use the retrying network dialog. Other offline
                // failures get a plain warning, and online failures a toast.
                if (!NetUtils.isNetworkAvailable()) {
                    if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                        showNetErrorDialog()
                    } else {
                        NetWarningDialogFragment.newInstance().show(this)
                    }
                } else {
                    showToast(R.string.net_error_warning)
                }
                updateWxFacePayResult(false)
            } else {
                requestTags.remove(tag)
                // A business failure on online pay or its cancel restores the saved discount and
                // shows the failure in the loading dialog.
                if (tag == "${TAG}onlinePay" || tag == "${TAG}onlinePayCancel" || tag == "${TAG}generalCodeCheckRequest") {
                    if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                        AppLogger.getInstance().log(TAG, "在线支付返回失败：", "ticketUid: ", AppState.session.ticketUid, ", ${data.allErrorMessage}")
                    }
                    if (tag == "${TAG}onlinePayCancel") {
                        AppLogger.getInstance().log(TAG, "在线支付取消失败：", "ticketUid: ", AppState.session.ticketUid, ", ${data.allErrorMessage}")
                    }
                    CheckoutData.setDiscount(extData.getDiscount())
                    loadingHolder?.showFailure(tag, data.allErrorMessage)
                    return
                }
                if (tag == "${TAG}onlinePayScanCancel") {
                    AppLogger.getInstance().log(tag, "在线退款返回失败：", JsonUtils.getGson().toJson(data.raw))
                    loadingHolder?.showFailure(tag, data.allErrorMessage)
                    return
                }
                showToast(data.allErrorMessage)
                if (tag == "${TAG}use-coupon") {
                    if (CheckoutData.isCouponValid()) {
                        CheckoutData.setCouponApplied(false)
                        CheckoutData.setCouponFlag(false)
                        CheckoutData.getCoupons().clear()
                        CheckoutData.getSellingData()!!.coupon = null
                        tryFinish()
                    } else {
                        resetCoupon()
                    }
                } else if (tag == "${TAG}waitOnlinePayStatus") {
                    val event = ClientDisplayEvent(6)
                    BusProvider.getInstance().post(event)
                    ClientDisplayNotifier.send(event)
                } else if (tag == "${TAG}searchCustomers") {
                    hideLoading()
                }
            }
        } else {
            // Each successful redemption removes the first coupon and redeems the next. With none
            // left, coupon state is marked done and tryFinish continues.
            if (tag == "${TAG}use-coupon") {
                if (CheckoutData.getCoupons().size > 0) {
                    CheckoutData.getCoupons().removeAt(0)
                }
                if (CheckoutData.getCoupons().size > 0) {
                    val coupon = CheckoutData.getCoupons()[0]
                    redeemCoupon(coupon, tag)
                } else {
                    CheckoutData.setCouponApplied(false)
                    CheckoutData.setCouponFlag(true)
                    tryFinish()
                }
            } else if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                if (data.result != null) {
                    AppLogger.getInstance().log(TAG, "在线支付返回成功：", JsonUtils.getGson().toJson(data.result))
                    if (tag == "${TAG}onlinePay") {
                        val result = data.result as SdkOnlinePayResult?
                        if (result != null) {
                            extData.setCouponFee(result.couponFee)
                            payData.setLocalOrderNo(result.localOrderNo)
                            payData.setExternalOrderNo(result.externalOrderNo)
                            payData.setDiscountDetail(null)
                            payData.setVoucherInfos(null)
                            // With all three fields present, the discount detail's amount becomes
                            // receiptAmount minus thirdPartReceiptAmount: 100 received and 90
                            // charged by the third party give 10.
                            if (result.thirdPartReceiptAmount != null && result.receiptAmount != null && result.discountDetail != null) {
                                val discountDetail: SdkDiscountDetail = result.discountDetail
                                discountDetail.setDiscountAmount(result.receiptAmount.subtract(result.thirdPartReceiptAmount))
                                payData.setDiscountDetail(discountDetail)
                            }
                            if (ListUtil.isNotEmpty(result.voucherInfos)) {
                                payData.setVoucherInfos(result.voucherInfos)
                            }
                        }
                    } else if (tag == "${TAG}generalCodeCheckRequest") {
                        val result = data.result as SdkOnlinePayResult?
                        if (result != null) {
                            payData.setLocalOrderNo(result.localOrderNo)
                            payData.setExternalOrderNo(result.externalOrderNo)
                        }
                    }
                } else {
                    AppLogger.getInstance().log(TAG, "在线支付返回成功：", data.raw)
                }
                // Delegated payments pass the reply to loadingHolder with code 0 and stop.
                if (isDelegatedPay) {
                    loadingHolder?.onResult(data, tag, 0)
                    return
                }
                if (commInputDialog?.isAdded == true) {
                    AppLogger.getInstance().log(TAG, "respondTag.equals(tag + TAG_ONLINE_PAY) && forceCheckoutDialog != null ...")
                    commInputDialog?.dismissAllowingStateLoss()
                    CheckoutData.setPayCompleted(true)
                    tryFinish()
                    return
                }
                loadingHolder?.showSuccess(tag, R.string.pay_success)
            } else if (tag == "${TAG}onlinePayScanCancel") {
                if (data.result != null) {
                    AppLogger.getInstance().log(tag, "在线退款返回成功：", JsonUtils.getGson().toJson(data.result))
                    val result = data.result as SdkOnlinePayResult?
                    if (result != null) {
                        payData.setLocalOrderNo(result.localOrderNo)
                        payData.setExternalOrderNo(result.externalOrderNo)
                    }
                } else {
                    AppLogger.getInstance().log(tag, "在线退款返回成功：", data.raw)
                }
                loadingHolder?.showSuccess(tag, R.string.refund_success)
            } else if (tag == "${TAG}waitOnlinePayStatus") {
            } else if (tag == "${TAG}searchCustomers") {
                hideLoading()
                val customer = data.result as? SdkCustomer
                if (customer == null) {
                    hideLoading()
                    showToast(R.string.search_no_customers)
                    return
                }
                CheckoutData.getSellingData()!!.customer = customer
                customerData.setSearching(false)
                customerData.setCustomer(CheckoutData.getSellingData()!!.customer)
                tryFinish()
            } else if (tag == "${TAG}onlinePayCancel") {
                requestTags.remove(tag)
                if (isDelegatedPay) {
                    loadingHolder?.onResult(data, tag, 1)
                    payData.setLocalOrderNo(null)
                    payData.setExternalOrderNo(null)
                    payData.setPayType(null)
                } else {
                    val cancelResult = data.result as? SdkOnlinePayCancelResult
                    Logger.debug("cancelResult = $cancelResult")
                    if (cancelResult != null) {
                        AppLogger.getInstance().log(TAG, "取消支付的结果：", JsonUtils.getGson().toJson(cancelResult))
                        if (cancelResult.isPayed) {
                            loadingHolder?.showInfo(tag, DisplayUtil.getString(R.string.pay_success_already))
                        } else {
                            loadingHolder?.showSuccess(tag, R.string.pay_cancel_already)
                        }
                    } else {
                        AppLogger.getInstance().log(TAG, "取消支付的结果：", getString(R.string.pay_cancel_already))
                        loadingHolder?.showSuccess(tag, R.string.pay_cancel_already)
                    }
                }
            } else if (tag == "${TAG}delHangOrderTemp") {
                if (extData.getHangOrderIds()!!.size > 0) {
                    extData.getHangOrderIds()?.removeAt(0)
                }
                if (extData.getHangOrderIds()!!.size > 0) {
                    showLoading("删除挂单中...")
                    HangOrderRepo.deleteHangOrderTemp(extData.getHangOrderIds()!![0], "${TAG}delHangOrderTemp")
                    addRequestTag("${TAG}delHangOrderTemp")
                } else {
                    tryFinish()
                }
            }
        }
    }

    /**
     * While loading, before the pager is ready, while calculating or while paying, every key is
     * consumed. Back runs onBackCheckout, and other keys go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AppLogger.getInstance().log(TAG, "onKeyDown, isLoading=$isLoading, hasUILoad=$isCustomerPaying, SellingMrg.isCalculating = ${CheckoutData.isCalculating()}, keyCode=$keyCode, isPaying=${CheckoutData.isPaying()}")
        if (isLoading || !isCustomerPaying || CheckoutData.isCalculating() || CheckoutData.isPaying()) {
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCheckout()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    // ---- from piece 16 ----
    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        if (!isCustomerPaying || event.type != 19 || isFinishing) {
            isPaying = true
            return
        }

        hideLoading()
        if (hasPendingWarning) {
            hasPendingWarning = false
            setResult(1, this.intent)
            finish()
        }

        // A pending coupon payment uses the V2 coupon's pay method first, otherwise the old one's.
        // When one exists, processing stops here.
        if (CheckoutData.isCouponPayPending()) {
            CheckoutData.setCouponPayPending(false)
            val couponV2 = CouponList.coupons.firstOrNull()
            val coupon = if (couponV2 != null) {
                couponV2.payMethodCode
            } else {
                ConsumeCouponCache.coupons.firstOrNull()?.payMethodCode
            }
            //优惠券
            if (coupon != null) {
                val sdkCustomer = extData.orderSn!!

                CartCleaner.payWithCoupon(this, coupon, sdkCustomer)
                return
            }


        }

        AppLogger.getInstance().log(TAG, "跑促销返回onRerunPromotion 总金额 = ", NumberUtil.format(CheckoutData.getDiscountResult()!!.totalAmount))
        MarkNoManager.update(this)

        var pmTotal: BigDecimal = CheckoutData.getSellingMrg()!!.realPayAmount.abs()
        CheckoutData.setPayTotal(pmTotal)

        // Without customer pay, the discount amount is kept in extData. CheckoutData's pay total
        // is already set to the absolute realPayAmount.
        if (!customerPayEnabled) {
            pmTotal = CheckoutData.getDiscountAmount().add(BigDecimal.ZERO)
            extData.discountAmount = pmTotal
        }

        payData.refreshAmounts()

        Logger.info("onRerunPromotion discountAmount = " + CheckoutData.getDiscountAmount())

        CheckoutData.setOriginalDiscountAmount(BigDecimal.ZERO.add(CheckoutData.getDiscountAmount()))
        // Card money is updated only when the result has a customer and shopping cards. With the
        // card-cost setting (or sports/art), the selected card cost takes the new amount, and with
        // no card selected the money becomes zero.
        if (CheckoutData.getDiscountResult()!!.sdkCustomer != null && ListUtil.isNotEmpty(CheckoutData.getDiscountResult()!!.shoppingCards)) {
            if (AppConfig.useShoppingCardCost || isSportsOrArt()) {
                if (customerData.shoppingCardCost != null) {
                    customerData.equivalentShoppingCardMoney = NumberUtil.toBigDecimal(CheckoutData.getDiscountResult()!!.shoppingCardMoney)
                    customerData.shoppingCardCost!!.amount = customerData.equivalentShoppingCardMoney
                } else {
                    customerData.equivalentShoppingCardMoney = BigDecimal.ZERO
                }
            } else {
                customerData.equivalentShoppingCardMoney = NumberUtil.toBigDecimal(CheckoutData.getDiscountResult()!!.shoppingCardMoney)
            }
        }
        Logger.info("onRerunPromotion equivalentShoppingCardMoney = " + customerData.equivalentShoppingCardMoney)
        Logger.info("onRerunPromotion appliedMoneyFromCustomerPoint = " + CheckoutData.getDiscountResult()!!.appliedMoneyFromCustomerPoint)

        // Multi-code resume. The first online item becomes the online method. In single mode its
        // amount is forced to the amount due, for example 80 after promotion instead of 100.
        // Payment then continues on the UI thread without clearing the items.
        if (isAdyenPay) {
            isAdyenPay = false
            CheckoutData.setOnlinePayMethod(null)
            CheckoutData.setOnlinePayAmount(BigDecimal.ZERO)

            val payMethodAmountMap = CheckoutData.getPayItems()
            val onlineMap = mutableMapOf<SdkCustomerPayMethod, BigDecimal>()
            for ((key, value) in payMethodAmountMap) {
                if (key.isOnlinePay()) {
                    onlineMap[key] = value
                }
            }

            if (onlineMap.isNotEmpty()) {
                val onlinePayMethod = onlineMap.keys.elementAt(0)
                CheckoutData.setOnlinePayMethod(onlinePayMethod)

                val onlinePayAmount = onlineMap.values.elementAt(0)
                CheckoutData.setOnlinePayAmount(onlinePayAmount)

                if (!CheckoutData.isCombinePay() && CheckoutData.getOnlinePayAmount().compareTo(CheckoutData.getPayAfterPointEx()) != 0) {
                    CheckoutData.getPayItems()[CheckoutData.getOnlinePayMethod()!!] = CheckoutData.getPayAfterPointEx()
                    CheckoutData.setOnlinePayAmount(CheckoutData.getPayAfterPointEx())
                }
            }

            refreshPayData()

            // With an online method present, paying by that method goes on from the UI thread,
            // and payMethodAmounts is left as it is.
            if (CheckoutData.getOnlinePayMethod() != null) {
                runOnUiThread {
                    startPayByMethod()
                }
                return
            }
        }

        // Every other result clears all pay items. Combined pay restores the tile amounts, and
        // then the selected method is applied again, or the summary refreshes.
        val payMethodAmountMap = CheckoutData.getPayItems()
        payMethodAmountMap.clear()

        runOnUiThread {
            if (CheckoutData.isCombinePay()) PayMethodHelper.restoreAmounts(payMethods)
            if (selectedPayMethod != null) selectPayMethod(selectedPayMethod!!, false) else refreshPayData()
        }
    }


    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        if (event.type == 42) {
            //优惠券返回
            val couponV2 = CouponList.coupons.firstOrNull()
            val pm = if (couponV2 != null) {
                couponV2.payMethodCode
            } else {
                ConsumeCouponCache.coupons.firstOrNull()?.payMethodCode
            }

            if (pm != null) {
                CartCleaner.payWithCoupon(this, pm, extData.orderSn!!)
            } else {
                AppState.session.sellingData.usedCouponPayMethod = null
                finishPayment()
            }

            return
        }

        if (customerSelected) {
            refreshPayData()
        }
    }


    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val tag = event.tag
        Logger.info("CheckoutActivity onLoadingEvent = $event")
        AppLogger.getInstance().log(
            TAG, "onLoadingEvent tag: ", tag, "; code: ", event.callBackCode,
            "; actionCode: ", event.actionCode
        )

        if (tag == TAG + "waitPay") {
            //线上支付
            if (event.callBackCode == 1) {
                checkoutPresenter?.onWaitPaySuccess()
                startMarkNoFlow()
            } else if (event.callBackCode == 2) {
                checkoutPresenter?.onWaitPayFail()
                CheckoutData.setPaying(false)
                //刷新界面
                enableCheckoutControls()
            }
            return
        }

        if (tag == TAG + "onlinePay" || tag == TAG + "generalCodeCheckRequest"
            || tag == TAG + "onlinePayScanCancel"
        ) {
            if (event.callBackCode == 1) {
                CheckoutData.setPayCompleted(true)
                tryFinish()
                updateWxFacePayResult(true)

                CheckoutData.setOnlinePayPending(false)
                isAdyenPay = false
                return
            } else if (event.callBackCode == 2) {
                CheckoutData.setPayCompleted(false)
                payData.setOnlinePayResult(null)
                CheckoutData.setPayAmount(extData.payAmountBackup)
                updateWxFacePayResult(false)


                CheckoutData.setOnlinePayPending(false)
                return
            }
            // Action 3 retries payment while the screen is active. Otherwise it discards the
            // checkout and closes with RESULT_CANCELED.
            if (event.actionCode == 3) {
                if (isActive) {
                    waitPromotionThenPay(10)
                } else {
                    CheckoutData.clear()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }

                return
            }
            if (event.actionCode == 5) {
                //显示强制结账Dialog
                showForceCheckoutDialog(tag)
                return
            }
            if (event.actionCode == 1) {
                //显示取消支付Dialog
                val dialogFragment = WarningDialogFragment.newWithMessageRes(R.string.online_cancel_warning)
                dialogFragment.setShowCloseButton(false)
                dialogFragment.setCancelText(getString(R.string.online_pay_cancel))
                dialogFragment.setOkText(getString(R.string.online_pay_continue))
                dialogFragment.setResultListener(object : BaseDialogFragment.DialogResultListener {
                    override fun onConfirm(data: Intent?) {//继续
                        postcard(null, tag)
                    }

                    override fun onCancel() {//取消支付
                        postcard(WaitForScanEvent.CANCEL, tag)
                    }

                    override fun onClose() {}
                })

                dialogFragment.show(this)
            }

            return
        }

        // A successful cancel restores the backed-up amount. Code 4 means the payment went through
        // after all, so checkout finishes.
        if (tag == TAG + "onlinePayCancel") {
            //线上支付
            Logger.info("TAG_ONLINE_PAY_CANCEL = $event")
            when (event.callBackCode) {
                1//成功
                -> {
                    CheckoutData.setPayAmount(extData.payAmountBackup)
                    payData.setOnlinePayResult(null)
                    CheckoutData.setOnlinePayPending(false)
                }
                2//失败
                -> {
                    payData.setOnlinePayResult(null)
                    CheckoutData.setOnlinePayPending(false)
                }
                4 -> {
                    CheckoutData.setPayCompleted(true)
                    tryFinish()
                }
            }
        }
    }


    /**
     * A null event posts GeneralPaymentResultEvent with code 1 to continue. A non-null event posts
     * LoadingEvent action 4 with the cashier and payMsg.
     */
    private fun postcard(event: WaitForScanEvent?, tag: String) {
        if (event == null) {
            BusProvider.getInstance().post(GeneralPaymentResultEvent(componentName, 1))
        } else {
            BusProvider.getInstance().post(LoadingEvent(tag, 4, cashier, payMsg, componentName))
        }
    }


    /**
     * Shows a table-lock error that arrived while the screen was not busy, once.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.getInstance().log(TAG, "-onResume")
        if (payMsg != null && payMsg!!.isNotEmpty()) {
            showErrorWarning(payMsg!!)
            payMsg = null
        }
    }

    override fun onStop() {
        super.onStop()
        AppLogger.getInstance().log(TAG, "-onStop")
    }

    /**
     * The tile's view id is its index within the page. Page 0 indexes payMethods directly. Page n
     * starts after the first page (9 or 12 tiles) plus 12 per page in between: with autoFinish,
     * page 2 and id 3 give index 9 + 12 + 3 = 24.
     */
    fun onPayMethodClick(view: View?) {
        Logger.debug("chl", " onPayMethodClick()")
        if (!isActive || ActionGuard.isFastClick()) {
            return
        }
        if (!hasCheckoutData()) {
            return
        }
        isAdyenPay = false
        statusData.setStatus(0)

        val id = view!!.id
        val payMethod: SdkCustomerPayMethod = if ((findViewById<View>(R.id.svp) as ScrollControlViewPager).currentItem == 0) {
            // 第1页
            payMethods[id]
        } else {
            val pageSize = if (autoFinish) 9 else 12
            val offset = pageSize + ((findViewById<View>(R.id.svp) as ScrollControlViewPager).currentItem - 1) * 12
            payMethods[offset + id]
        }

        AppLogger.getInstance().log(TAG, "onPayMethodClick paycode: " + payMethod.code)
        if (CheckoutData.isCombinePay() && payMethod.notSupportCombinePay()) {
            showToast(R.string.payment_can_not_combine)
            return
        }

        onPayMethodSelected(payMethod)
    }

    /**
     * While paying, the tap does nothing unless the ticket is already saved, in which case it
     * closes with RESULT_OK. Otherwise it runs the normal back handling.
     */
    public override fun onTitleLeftClick(leftView: View?) {
        AppLogger.getInstance()
            .log(TAG, "点击左上角返回（onTitleLeftClick） isPaying = " + CheckoutData.isPaying() + ", hasSaved=" + hangOrderRestore)
        if (CheckoutData.isPaying()) {
            if (hangOrderRestore) {
                CheckoutData.clear()
                setResult(Activity.RESULT_OK)
                finish()
            }

            return
        } else {
            onBackCheckout()
        }
    }


    /**
     * Takeout orders cannot leave for settings unless paying. Before leaving, the coupon setting
     * is recorded so result 219 can spot a change.
     */
    override fun onTitleRightClick(view: View?) {
        if (extData.isTakeout) {
            if (!CheckoutData.isPaying()) {
                showToast(R.string.takeout_order_checkout_back_tip)
                return
            }
        }

        couponApplied = AppConfig.useCouponPay
        PayNavigator.goHome(this)
    }


    // ---- from piece 17 ----
    fun payInfoClear(view: View?) {
        if (ActionGuard.isFastClick()) {
            return
        }
        val payInfoData = view?.tag as? PayInfoData
        AppLogger.getInstance().log(TAG, "payInfoClear type: ${payInfoData?.getType()}, discountType: ${payInfoData?.getDiscountType()}")
        AppLogger.getInstance().log(TAG, "payInfoClear 优惠券数量：", CheckoutData.getSelectedCoupons().size)
        when (payInfoData?.getType()) {
            0 -> {
                when (payInfoData.getDiscountType()) {
                    DiscountType.ENTIRE_DISCOUNT -> {
                        CheckoutData.setDiscount(NumberUtil.NO_DISCOUNT)
                        CheckoutData.getSellingData().discount = CheckoutData.getDiscount()
                        CheckoutData.getSellingData().entireDiscountInfo = null
                        finishPayment()
                    }
                    else -> {
                        if (payInfoData.getCouponUid() != 0L) {
                            val coupons = CheckoutData.getSelectedCoupons()
                            val found = coupons.find { coupon -> coupon.getPromotionCoupon().getUid() == payInfoData.getCouponUid() }
                            if (coupons.remove(found)) {
                                CheckoutData.getSellingData().usedCoupons?.let { list ->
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
            2 -> {
                customerData.setDeductionAmount(BigDecimal.ZERO)
                CheckoutData.getSellingData().deductionAmount = BigDecimal.ZERO
                CheckoutData.getSellingData().deductionValue = BigDecimal.ZERO
                CheckoutData.getSellingData().deductionCount = 0
                if (!CheckoutData.isCustomAmount()) {
                    customerData.setDiscountChanged(true)
                    CheckoutData.getSellingData().customerDeduction = BigDecimal.ZERO
                }
                finishPayment()
            }
            // Removing a pay item recalculates only when the amount is not custom and nothing is
            // fixed (total, payment or discount). Otherwise a code 19 item clears the card pay
            // info and recalculates, and any other item only refreshes the summary.
            3 -> {
                val entries = CheckoutData.getPayItems().entries.iterator()
                while (entries.hasNext()) {
                    val entry = entries.next()
                    if (entry.key.getCode() == payInfoData.getIndex()) {
                        if (entry.key.isOnlinePay()) {
                            payData.setOnlineOrderNo(null)
                            payData.setOnlinePayInfo(null)
                        }
                        if (entry.key.getCode() == 48) {
                            CheckoutData.setSpecialPayInfo(null)
                            CheckoutData.setSpecialPayAmount(BigDecimal.ZERO)
                        }
                        entries.remove()
                        if (!CheckoutData.isCustomAmount()) {
                            if (!extData.isFixedTotal()) {
                                if (!extData.isFixedPayment()) {
                                    if (!extData.isFixedDiscount()) {
                                        customerData.setDiscountChanged(true)
                                        CheckoutData.getSellingData().customerDeduction = BigDecimal.ZERO
                                        finishPayment()
                                        return
                                    }
                                }
                            }
                        }
                        if (entry.key.getCode() == 19) {
                            customerData.setExtraPayInfo(null)
                            CheckoutData.getSellingData().extraPayInfo = null
                            finishPayment()
                            return
                        } else {
                            refreshPayData()
                            return
                        }
                    }
                }
            }
            8 -> {
                TuangouNavigator.start(this)
            }
        }
    }

    /**
     * Fetches the multi-code customer. On success it attaches the customer and recalculates with
     * isAdyenPay set, so onRerunPromotion resumes payment. A missing customer or any error
     * continues payment without a customer.
     */
    private fun fetchCustomer(customerUid: String) {
        CustomerSync.queryCustomer(this, customerUid, object : ApiCallback<SdkCustomer> {
            override fun success(apiRespondData: ApiRespondData<SdkCustomer>) {
                if (apiRespondData.isSuccess()) {
                    if (apiRespondData.getResult() != null) {
                        multiCodeCustomer = null
                        AppState.session.sellingData.customer = apiRespondData.getResult() as SdkCustomer
                        CheckoutNewActivity.callRefreshCustomerView(this@CheckoutNewActivity)
                        CheckoutNewActivity.getCustomerData(this@CheckoutNewActivity).setCustomerChanged(true)
                        isAdyenPay = true
                        CheckoutNewActivity.callFinishPayment(this@CheckoutNewActivity)
                    } else {
                        hideLoading()
                        CheckoutNewActivity.callStartPayByMethod(this@CheckoutNewActivity)
                    }
                } else {
                    hideLoading()
                    AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage())
                    showToast(apiRespondData.getVolleyErrorMessage())
                    CheckoutNewActivity.callStartPayByMethod(this@CheckoutNewActivity)
                }
            }

            override fun error(apiRespondData: ApiRespondData<SdkCustomer>) {
                hideLoading()
                AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage())
                showToast(apiRespondData.getVolleyErrorMessage())
                CheckoutNewActivity.callStartPayByMethod(this@CheckoutNewActivity)
            }
        })
    }

    /**
     * Target 1 means a payment is parked. Result 41 replays selectedPayMethod when it comes back
     * with target 1.
     */
    private fun navigateTo(target: Int) {
        PayNavigator.openGuiderSelect(this, guiders, false, target, null)
    }

    /**
     * Same target rule as navigateTo, for the ext-info screen, whose result is 225.
     */
    private fun navigateExt(target: Int) {
        PayNavigator.openExtSelect(this, extData.getExtValue(), target)
    }

    private fun showToastOnUi(msg: String) {
        UiThreadUtil.runOnUi { showToast(msg) }
    }

    /**
     * Lets callbacks replace or drop the presenter. Dropping it makes the next submitCheckout
     * build a new one.
     */
    fun setPayBinding(binding: CheckoutPresenter?) {
        checkoutPresenter = binding
    }

    companion object {
        /**
         * Stored in the companion, so it is shared by every instance in the process. It is
         * non-zero while a checkout page is open, and finish() sets it back to 0.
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

        /**
         * Runs on the worker thread started by uploadTicket, and reads the invoice fields from the
         * activity as they are at that moment.
         */
        private fun doUploadTicket(activity: CheckoutNewActivity, payment: SdkTicketPayment?) {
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

        /**
         * Posted from tryFinish when the screen was inactive. It needs at least one coupon.
         */
        private fun applyFirstCoupon(activity: CheckoutNewActivity) {
            activity.redeemCoupon(CheckoutData.getCoupons()[0] as CustomerPromotionCoupon, activity.TAG + "use-coupon")
        }

        private fun openTuangouPay(activity: CheckoutNewActivity) {
            val tuangouPay = CheckoutData.getGroupBuyPayMethod()!!
            val payCode = tuangouPay.code
            val tuangouUid = activity.extData.getTuangouUid()!!
            TuangouNavigator.open(activity, payCode, tuangouUid)
        }

        /**
         * Runs on the UI thread and finishes only while the activity is not finishing. Otherwise
         * the attempt is only logged.
         */
        private fun finishIfNotDestroyed(activity: CheckoutNewActivity) {
            if (!activity.isFinishing) {
                activity.tryFinish()
            } else {
                AppLogger.getInstance().log("clickFinish，收银界面被销毁")
            }
        }

        private fun requestTwInvoiceAsync(activity: CheckoutNewActivity, payment: SdkTicketPayment?) {
            DeviceFeatures.requestInvoiceParams(TwInvoiceRequestCallback(activity, payment))
        }


     private fun scrollToBottom(activity: CheckoutNewActivity) {
         activity.findViewById<ScrollView>(R.id.sv)
             .fullScroll(ScrollView.FOCUS_DOWN)
     }

        /**
         * Bridges for callbacks outside this class. Each one only reads, writes or calls the
         * member in its body, and the bridge name does not tell which field it touches: setTradeNo
         * writes remark, setSessionToken writes payMsg and setLastRequestTag writes
         * invoiceRandomNumber.
         */
        internal fun callLogPayStatus(activity: CheckoutNewActivity) { activity.logPayStatus() }
        internal fun callFinishPayment(activity: CheckoutNewActivity) { activity.finishPayment() }
        internal fun handleIntent(activity: CheckoutNewActivity, intent: Intent) { activity.finishWithBalanceWindow(intent) }
        internal fun collectTicketPayments(activity: CheckoutNewActivity, payment: SdkTicketPayment?): ArrayList<SdkTicketPayment> = activity.buildPaymentList(payment)
        internal fun getCustomerData(activity: CheckoutNewActivity) = activity.customerData
        internal fun getNetWarningDialog(activity: CheckoutNewActivity) = activity.netWarningDialog
        internal fun getDataList(activity: CheckoutNewActivity) = activity.payInfoList
        internal fun isWaitingPayOf(activity: CheckoutNewActivity) = activity.hangOrderRestore
        internal fun getPayCallback(activity: CheckoutNewActivity) = activity.loadingHolder
        internal fun getPayData(activity: CheckoutNewActivity) = activity.payData
        internal fun getLogTag(activity: CheckoutNewActivity) = activity.TAG
        internal fun getActivityContext(activity: CheckoutNewActivity) = activity.activity
        internal fun callOnlinePay(activity: CheckoutNewActivity, online: Boolean) { activity.goToPayActivity(online) }
        /**
         * Ignores the activity and reads the shared CheckoutData busy flag.
         */
        internal fun isBusy(activity: CheckoutNewActivity) = CheckoutData.isCheckoutBusy()
        internal fun showToastOnUi(activity: CheckoutNewActivity, msg: String) { activity.showToastOnUi(msg) }
        internal fun fetchCustomer(activity: CheckoutNewActivity, customerUid: String) { activity.fetchCustomer(customerUid) }
        internal fun callPayMethod(activity: CheckoutNewActivity, method: SdkCustomerPayMethod, isClick: Boolean) { activity.selectPayMethod(method, isClick) }
        internal fun callRetryPay(activity: CheckoutNewActivity, cancelDelayCnt: Int, payCode: Int, requestTag: String) { activity.submitPay(cancelDelayCnt, payCode, requestTag) }
        internal fun callTicketPayment(activity: CheckoutNewActivity, payment: SdkTicketPayment?) { activity.requestTwInvoice(payment) }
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
        internal fun callUploadTicket(activity: CheckoutNewActivity, payment: SdkTicketPayment?) { activity.uploadTicket(payment) }
        internal fun callCancelLocalOrder(activity: CheckoutNewActivity, localOrderNo: String, requestTag: String) { activity.cancelLocalOrder(localOrderNo, requestTag) }
    }

}
