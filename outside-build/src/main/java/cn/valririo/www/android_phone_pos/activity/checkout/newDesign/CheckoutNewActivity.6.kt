package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.mo.TicketExt
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import cashier.CashierHelper
import app.printer.config.AppConfig
import coupon.ConsumeCouponCache
import coupon.CouponList
import log.AppLogger
import settings.NetUtils
import order.PendingOrderCache
import pay.PayListener
import payment.PayLogReporter
import prefs.AppSettingsConstants
import session.CustomerData
import session.ExtData
import session.MarkNoManager
import session.PayData2
import session.StatusData
import session.billInfo
import session.cashAmount
import session.checkoutStartTime
import session.checkoutState
import session.originalAmount
import session.payAmount
import session.sellingData
import session.serviceFeeInfo
import session.ticketRemark
import session.ticketSource
import session.totalAmount
import ticket.CheckoutPresenter
import ticket.PayCallback
import ui.DisplayUtil
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var payStartTime: Long = 0
    private var checkoutPresenter: CheckoutPresenter? = null
    private  var isPlatformPay = false
    private var isCustomerPaying = false
    private var cancelPrintCount = 0
    private var netWarningDialogFragment: NetWarningDialogFragment? = null

    private var firstPayMethod: SdkCustomerPayMethod? = null
    private var fmPosPay: Boolean = false
    private var commInputDialog: CommInputDialog? = null

    private var payExt: String? = ""


    private var isTicketUp = false
    private var hasNetWarning = false

    private lateinit var payData: PayData2

    private lateinit var extData: ExtData

    private lateinit var customerData: CustomerData

    private lateinit var statusData: StatusData

    private var guiders: List<SdkGuider>? = null
    private var remark: String? = null
    private var orderNo: String? = null
    private var invoiceSequence = 0
    private var invoiceRandomNumber: String? = null
    private var invoiceCarrier: String? = null
    private var invoiceDate: String? = null
    private var invoiceEncryptData: String? = null
    private var invoiceBuyer: String? = null
    private var isFaceRunning: Boolean = false
    private var cashier: SdkCashier? = null
    private var payMethods: List<SdkCustomerPayMethod>? = null
    private var multiCodeCustomer: MutiCodeToCustomer? = null
    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var lastPayMethod: SdkCustomerPayMethod? = null
    private val fragments: MutableList<Fragment> = ArrayList()
    private var payInfoDataList: List<PayInfoData>? = null

    private var payMode: Int = 0

    private  var cashierHelper: CashierHelper? = null
    private var cacheUseFaceCard = false

    companion object {
        private var openTime: Long = 0

        // 重复打开收银页面时提示并记录
        private fun showRepeatOpenWarning() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=$openTime")
        }
    }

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
        listener: PayListener
    ) {
        // The presenter is rebuilt on every pre-save, and on a formal submit only if none exists
        // yet. A formal submit that follows a pre-save reuses the presenter built then, so ticket
        // data changed in between is not picked up.
        if (preSave || checkoutPresenter == null) {
            // The change amount is read from the text currently shown in change_tv, not recomputed
            // from the payments.
            val changeAmount = NumberUtil.toDecimal(findViewById<TextView>(R.id.change_tv).text.toString())
            MarkNoManager.attach(this)
            checkoutPresenter = CheckoutPresenter(
                checkoutState!!.ticketUid, totalAmount,
                payAmount, originalAmount,
                changeAmount, ticketPayments
            )
            checkoutPresenter!!.setCashier(cashier)
            checkoutPresenter!!.setTicketType(extData.ticketType)
            checkoutPresenter!!.setCashAmount(cashAmount)
            checkoutPresenter!!.setDirectPrint(false)
            checkoutPresenter!!.setTicketRemark(ticketRemark)

            checkoutPresenter!!.setBillInfo(billInfo)
            checkoutPresenter!!.setCheckoutStartTime(checkoutStartTime)

            checkoutPresenter!!.setUseCustomRewardPoint(extData.isCustomRewardPoint)
            checkoutPresenter!!.setSourceType(extData.sourceType)
            checkoutPresenter!!.setBusinessDate(extData.businessDate)

            // Only the first hang receipt's time is used.
            if (!checkoutState!!.hangReceipts.isNullOrEmpty()) {
                checkoutPresenter!!.setHangReceiptTime(checkoutState!!.hangReceipts[0].datetime)
            }
            // 只有一笔支付时，记录第三方支付的金额
            if (ListUtil.isNotEmpty(ticketPayments) && ticketPayments.size == 1) {
                // A null payMethodCode throws here.
                if (PayLogReporter.isThirdPartyPay(ticketPayments[0].payMethodCode!!)) {
                    checkoutPresenter!!.setThirdPartyPayAmount(ticketPayments[0].getAmount())
                }
            }
            // The presenter gets a clone rather than the shared selling customer.
            if (sellingData!!.customer != null) {
                var customer: SdkCustomer? = null
                try {
                    // 克隆一个会员对象
                    customer = sellingData!!.customer.clone() as SdkCustomer
                } catch (e: CloneNotSupportedException) {
                    // If cloning fails, customer stays null and setCustomer is skipped, so the
                    // ticket is built without customer deductions.
                    e.printStackTrace()
                }
                if (customer != null) {
                    checkoutPresenter!!.setCustomer(
                        customer,
                        BigDecimal.ZERO,
                        sellingData!!.balanceDeduction.add(BigDecimal.ZERO),
                        BigDecimal.ZERO,
                        sellingData!!.pointDeduction.add(BigDecimal.ZERO)
                    )
                }
            }
            checkoutPresenter!!.setContactInfo(extData.contactInfo)
            checkoutPresenter!!.setGuiders(guiders)
            checkoutPresenter!!.setPreCheckoutTag(extData.preCheckoutTag)

            checkoutPresenter!!.setMarkNo(markNO)
            checkoutPresenter!!.setAccountId(AppConfig.accountId)
            checkoutPresenter!!.setEntireDiscount(checkoutState!!.entireDiscount)
            checkoutPresenter!!.setEntireDiscountAmount(checkoutState!!.entireDiscountAmount)
            checkoutPresenter!!.setEntireDiscountType(checkoutState!!.entireDiscountType)

            buildTicketTagNames()
            // Remark example: extData.remark "A" and this.remark "B" give "A  B". If
            // extData.remark is empty, the result is just this.remark, which may be null.
            var remark: String?
            if (!TextUtils.isEmpty(extData.remark)) {
                remark = extData.remark + if (this.remark == null) "" else "  " + this.remark
            } else {
                remark = this.remark
            }

            val outerCustomer = customerData.outerCustomer
            // The outer customer's mobile is appended in brackets, for example "A  B[mobile]", or
            // just "[mobile]" when there is no remark.
            if (outerCustomer != null) {
                remark = if (remark != null) remark + "[" + outerCustomer.mobile + "]" else "[" + outerCustomer.mobile + "]"
            }

            checkoutPresenter!!.setRemark(remark)
            checkoutPresenter!!.setTicketExtra(checkoutState!!.ticketExtra)

            if (sellingData!!.discountResult != null) {
                checkoutPresenter!!.setTaxFee(sellingData!!.discountResult.taxFee)
                checkoutPresenter!!.setServiceFee(sellingData!!.discountResult.serviceFee)
                checkoutPresenter!!.setRounding(sellingData!!.discountResult.rounding)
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
            if (sellingData!!.usePointExchange) {
                // When point exchange is used, a missing pointExchangeRule throws here.
                checkoutPresenter!!.setPointExchangeUserId(extData.pointExchangeRule?.userId!!)
                checkoutPresenter!!.setPointExchangeRuleUid(extData.pointExchangeRule?.uid!!)
                checkoutPresenter!!.setPointExchangeType(1)
            }

            // A custom reward point takes precedence. Otherwise the point comes from
            // discountResult and is null when there is no discount result, which the logs below
            // record.
            if (extData.isCustomRewardPoint) {
                checkoutPresenter!!.setCustomerRewardPoint(sellingData!!.customRewardPoint)
            } else {
                //获取积分
                val point = sellingData!!.discountResult?.customerRewardPoint
                checkoutPresenter!!.setCustomerRewardPoint(point)
                AppLogger.getInstance().log(
                    tag,
                    "sellingData!!.discountResult != null >> " + (sellingData!!.discountResult != null)
                )
                AppLogger.getInstance()
                    .log(tag, "获得积分customerRewardPoint=$point")
            }

            checkoutPresenter!!.setConsumeCouponData(ConsumeCouponCache.data)
            checkoutPresenter!!.setCouponListData(CouponList.data)
            checkoutPresenter!!.setBatchNo(sellingData!!.batchNo)
            checkoutPresenter!!.setMarkNoType(MarkNoManager.current())
            checkoutPresenter!!.setServiceFeeInfo(serviceFeeInfo)
            checkoutPresenter!!.setTicketSource(ticketSource)
            // The confirm state is reset to 0 every time the presenter is rebuilt.
            statusData.setConfirmState(0)
            if (!sellingData!!.pendingOrders.isNullOrEmpty()) {
                checkoutPresenter!!.setPendingOrderUids(sellingData!!.pendingOrders.map { it.uid })
            }
            // 多码合一
            checkoutPresenter!!.setMultiCodeToCustomer(multiCodeCustomer)

            checkoutPresenter!!.setOnline(!extData.isOffline)

            checkoutPresenter!!.setPendingOrderInfo(PendingOrderCache.pendingOrderInfo())
            checkoutPresenter!!.setTableId(PendingOrderCache.tableId())
            checkoutPresenter!!.setTable(PendingOrderCache.table())
        }

        // Only the pre-save path uses the listener. The formal submit path ignores it and reports
        // through the loading events below.
        if (preSave) {
            checkoutPresenter!!.preSave(listener)
        } else {
            checkoutPresenter!!.submit()

            reportSessionData()
            // Customer payments finish asynchronously. The result is posted as a LoadingEvent
            // tagged with tag + "waitPay", with status 1 for success and 2 for failure, and only
            // while the paying dialog is showing.
            if (checkoutPresenter!!.isCustomerPay()) {
                AppLogger.getInstance().log(tag, "会员支付中")
                runOnUiThread {
                    showPayingDialog(this)
                }
                checkoutPresenter!!.customerPay(object : PayCallback {
                    override fun error(errorMsg: String) {
                        runOnUiThread {
                            // The pay binding is cleared before the failure is reported, so a
                            // retry starts without the failed payment's binding.
                            setPayBinding(null)
                            if (payLoading?.dialog != null) {
                                val event = LoadingEvent()
                                event.setTag(tag + "waitPay")
                                event.setStatus(2)
                                // The failure text depends on whether the network is available
                                // when the error arrives.
                                event.setMsg(DisplayUtil.getString(if (NetUtils.isNetAvailable()) R.string.pay_fail else R.string.net_error_warning))
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }

                    override fun success() {
                        runOnUiThread{
                            if (payLoading?.dialog != null) {
                                val event = LoadingEvent()
                                event.setTag(tag + "waitPay")
                                event.setStatus(1)
                                event.setMsg(DisplayUtil.getString(R.string.pay_success))
                                BusProvider.getInstance().post(event)
                            }
                        }
                    }
                })
            } else {
                // The mark number flow starts here only for payments that are not customer
                // payments.
                startMarkNoFlow()

            }
        }
    }


}
