package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.mo.MutiCodeToCustomer
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkProductProperty
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import cn.valririo.www.vo.pay.PaymentPayResponse
import i5.CheckoutPresenter
import i5.PayMethodHelper
import j4.CashierHelper
import java.math.BigDecimal
import java.util.ArrayList
import jp.wasabeef.blurry.Blurry
import k4.ConsumeCouponCache
import k4.CouponList
import n3.MutiCodeApi
import o.ViewIds
import app.printer.config.AppConfig
import app.printer.config.AppState
import settings.PosSettings
import u.CheckoutData
import u.CustomerData
import u.ExtData
import u.PayData2
import u.StatusData
import c3.Logger
import e5.AppLogger

/**
 * Checkout screen. [onActivityResult] handles the results of the screens it starts for a result.
 */
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var customerPayEnabled: Boolean = false

    private var checkoutPresenter: CheckoutPresenter? = null

    private var payStarted: Boolean = false

    private var retryCount: Int = 0

    private var netWarningDialog: NetWarningDialogFragment? = null

    private var dialogShowing: Boolean = false

    private var defaultPayMethod: SdkCustomerPayMethod? = null

    private var remark: String? = null

    private var remarkLoaded: Boolean = false

    private var paused: Boolean = false

    private lateinit var payData: PayData2

    private lateinit var extData: ExtData

    private lateinit var customerData: CustomerData

    private lateinit var statusData: StatusData

    private var invoiceCarrier: String? = null

    private var invoiceEncryptData: String? = null

    private var invoiceTitle: String? = null

    private var invoiceNumber: String? = null

    private var autoPayApplied: Boolean = false

    private var cardCostApplied: Boolean = false

    private var multiCodeCustomer: MutiCodeToCustomer? = null

    private var customerSelected: Boolean = false

    private var isAdyenPay: Boolean = false

    private var cashierHelper: CashierHelper? = null

    private var selectedPayMethod: SdkCustomerPayMethod? = null

    private var couponApplied: Boolean = false

    private var pendingPayMethod: SdkCustomerPayMethod? = null

    private var miniPayCode: Int = 0

    private var miniPayMethod: String? = null

    private var payMethods: MutableList<SdkCustomerPayMethod> = arrayListOf()

    private var payMethods2: MutableList<SdkCustomerPayMethod>? = null

    private var payMethodsLoaded: Boolean = false

    private var guiders: MutableList<SdkGuider>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.getInstance().log(tag, "onActivityResult requestCode =" + requestCode + ";resultCode =" + resultCode)

        // Result of the online pay screen. This branch returns early, so super.onActivityResult
        // never sees code 378.
        if (requestCode == 378) {
            // 线上支付返回
            if (resultCode == Activity.RESULT_OK) {
                // data and the extra are force-unwrapped, so an OK result without a
                // PaymentPayResponse throws here.
                val paymentPayResponse = data!!.getSerializableExtra("paymentPayResponse") as PaymentPayResponse
                val sdkOnlinePayResult = paymentPayResponse.sdkOnlinePayResult
                if (sdkOnlinePayResult != null) {
                    extData.setCouponFee(sdkOnlinePayResult.couponFee)
                    payData.setLocalOrderNo(sdkOnlinePayResult.localOrderNo)
                    payData.setExternalOrderNo(sdkOnlinePayResult.externalOrderNo)
                    if (checkoutPresenter != null && CheckoutData.onlinePayMethod != null) {
                        checkoutPresenter!!.onOnlinePayResult(sdkOnlinePayResult, CheckoutData.onlinePayMethod!!.code.toInt())
                    }
                }
                if (!TextUtils.isEmpty(paymentPayResponse.remark)) {
                    // A returned remark is appended to any existing one rather than replacing it,
                    // e.g. "A" plus "B" gives "AB".
                    remark = if (TextUtils.isEmpty(remark)) paymentPayResponse.remark else remark + paymentPayResponse.remark
                    if (checkoutPresenter != null) {
                        checkoutPresenter!!.setRemark(remark)
                        checkoutPresenter!!.setForceComplete(paymentPayResponse.isForceComplete)
                    }
                }

                // The pay is marked completed before the timeout handler runs on the UI thread, so
                // that handler sees the completed state.
                CheckoutData.setPayCompleted(true)
                runOnUiThread { onOnlinePayTimeout(this@CheckoutNewActivity) }
            } else {
                // On cancel the local pre-order is cleared unless the response explicitly says
                // otherwise. Any result other than OK or CANCELED, or a cancel without data, also
                // clears it.
                var clearLocalPreOrder = true
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    val paymentPayResponse = data.getSerializableExtra("paymentPayResponse") as? PaymentPayResponse
                    clearLocalPreOrder = paymentPayResponse?.clearLocalPreOrder ?: true
                }
                // The saved pay state is restored first, then the pay state is cleared, so
                // clearPayState works on the restored values.
                CheckoutData.restorePayState(extData.getSavedState())
                clearPayState(clearLocalPreOrder)
            }
            return
        } else if (requestCode == 2022) {
            // no return here: this result also reaches super.onActivityResult below
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setPayCompleted(true)
                // A missing surcharge extra makes this cast throw, because the cast is to a
                // non-null BigDecimal.
                CheckoutData.addSurcharge(data!!.getSerializableExtra("surcharge") as BigDecimal)
                payData.setLocalOrderNo(data.getStringExtra("localOrderNo"))
                checkAndFinish()
            } else {
                CheckoutData.restorePayState(extData.getSavedState())
            }
        }

        // Handled by the if chain below even after the 2022 branch above.
        if (requestCode == 275 && resultCode == Activity.RESULT_OK) {
            CheckoutData.setPreData(data?.getSerializableExtra("intent_pre_data") as? MutableList<SdkTicketPayment>)
            CheckoutData.setUseAmount(data?.getSerializableExtra("useAmount") as? BigDecimal)
            val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
            // Throws if the result carries no payMethod or CheckoutData holds no use amount.
            CheckoutData.getPayMethodAmounts()[method!!] = CheckoutData.getUseAmount()!!
            PayMethodHelper.setAmount(method, CheckoutData.getUseAmount())
            refreshPayData()
            // If an amount is still left to take in single pay mode, this switches to combined pay
            // and re-enters with the same data. The re-entry sees isCombinePay() true, so it
            // recurses at most once.
            if (NumberUtil.toDecimal((findCachedViewById(ViewIds.real_take_tv) as TextView).text.toString()).compareTo(BigDecimal.ZERO) > 0 && !CheckoutData.isCombinePay()) {
                // switch to combined pay and apply the same result again
                CheckoutData.setCombinePay(true)
                (findCachedViewById(ViewIds.single_pay_tv) as TextView).isSelected = false
                (findCachedViewById(ViewIds.combine_pay_tv) as TextView).isSelected = true
                customerData.setSinglePay(!CheckoutData.isCombinePay())
                onActivityResult(275, Activity.RESULT_OK, data)
            }
        } else if (requestCode == 41) {
            if (resultCode == Activity.RESULT_OK) {
                val list = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                guiders = list
                // list and guiders are the same object, so removing nulls here also cleans
                // guiders.
                list?.removeAll { it == null }
                refreshGuiderView()
                // target 1 means the picker was opened mid-payment, so paying resumes with the
                // method already selected.
                if (data != null && data.getIntExtra("target", 0) == 1) {
                    if (selectedPayMethod != null) {
                        startPayWithMethod(selectedPayMethod!!)
                    }
                }
            }
        } else if (requestCode == 42 || requestCode == 282) {
            if (resultCode == Activity.RESULT_OK) {
                // OK sets the remark and resultCode 1 clears it. Any other result keeps the
                // current remark, though the view is still refreshed.
                remark = data?.getStringExtra("remark")
                AppState.instance.sale.remark = remark
            } else if (resultCode == 1) {
                remark = null
                AppState.instance.sale.remark = null
            }
            updateRemarkView()
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setRemarkChanged(true)
                // Only request 282 carries a pending pay method. It resumes only on OK and is
                // dropped in every case. Request 42 leaves pendingPayMethod untouched.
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
                AppState.instance.sale.remark = remark
                CheckoutData.setMarkNoChanged(true)
                CheckoutData.setRemarkChanged(true)
                if (pendingPayMethod != null) {
                    onPayMethodSelected(pendingPayMethod!!)
                }
            }
            // The pending method is dropped whatever the result, so a cancelled edit does not
            // resume payment later.
            pendingPayMethod = null
        } else if (requestCode == 225) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned tags replace the current ones rather than merging. resultCode 1
                // clears them all.
                extData.getTicketTags().clear()
                val tags = data?.getSerializableExtra("userTicketTagList") as? ArrayList<SdkProductProperty>
                if (tags != null) {
                    extData.getTicketTags().addAll(tags)
                }
                checkRequiredTicketTags()
                if (data != null && data.getIntExtra("target", 0) == 1) {
                    if (selectedPayMethod != null) {
                        startPayWithMethod(selectedPayMethod!!)
                    }
                }
            } else if (resultCode == 1) {
                extData.getTicketTags().clear()
                checkRequiredTicketTags()
            }
            refreshLabelView()
        } else if (requestCode == 27) {
            // The customer view is refreshed and totals recomputed whatever the result code.
            refreshCustomerView()
            customerData.setCustomerChanged(true)
            finishPayment()
        } else if (requestCode == CustomerDetailActivityNew.getRequestCode()) {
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
            // resultCode 1 turns the new checkout off both in the stored setting and in the
            // in-memory config.
            if (resultCode == 1) {
                PosSettings.setCheckoutNewVersion(false)
                AppConfig.checkoutNewVersion = false
                customerPayEnabled = true
                resetDiscount()
            } else {
                refreshPayViews()
                // The payment is reset only when the coupon state changed while the other screen
                // was open.
                if (couponApplied != AppConfig.couponApplied) {
                    resetPayment()
                }
            }
        } else if (requestCode == 217) {
            val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    // For pay method code 19 the shopping card cost is kept in step with the
                    // entered amount. It throws if no shopping card cost is set.
                    if (payMethod!!.code?.toInt() == 19) {
                        customerData.getShoppingCardCost()!!.setAmount(amount!!)
                    }
                    CheckoutData.getPayMethodAmounts()[payMethod] = amount!!
                    refreshPayData()
                    if (CheckoutData.isCombinePay()) {
                        PayMethodHelper.setAmount(payMethod, amount)
                    }
                }

                Activity.RESULT_CANCELED -> {
                    if (payMethod!!.code?.toInt() == 19) {
                        // A cancel drops the shopping card cost only if no amount was ever
                        // recorded for this method. An earlier accepted amount survives the
                        // cancel.
                        if (!CheckoutData.getPayMethodAmounts().containsKey(payMethod)) {
                            customerData.setShoppingCardCost(null)
                            CheckoutData.getSellingData()!!.shoppingCardCost = null
                            finishPayment()
                        }
                    }
                }
            }
        } else if (requestCode == 16841) {
            Logger.info("resultCode = $resultCode")
            val payResultData = data?.getSerializableExtra("payResultData") as? PayResultData
            AppLogger.getInstance().log(tag, "支付完成 Intent resultCode :" + resultCode)
            if (resultCode == Activity.RESULT_OK) {
                statusData.setResultCode(payResultData!!.resultCode)
                // A resultCode of 0 is success. Any other value only changes the message shown,
                // and the flow below still marks the pay completed.
                if (statusData.getResultCode() == 0) {
                    showToast(R.string.pay_success)
                } else {
                    if (payResultData.errorMsg != null) {
                        showMessage(payResultData.errorMsg)
                    } else {
                        showWarningDialog(getString(R.string.order_pay_unconfirm_warning))
                    }
                }
                payData.setTicketPayment(data!!.getSerializableExtra("pay_type") as? SdkTicketPayment)
                Log.e("chl", "payData.mSdkTicketPayment == " + payData.getTicketPayment()?.payMethodCode + "; " + payData.getTicketPayment()?.payMethod)
                CheckoutData.setPaying(false)
                CheckoutData.setThirdPartyPayments(payResultData.sdkThirdPartyPayments)
                if (ListUtil.isNotEmpty(CheckoutData.getThirdPartyPayments())) {
                    // Only on this device model is the first third-party payment's code and name
                    // kept.
                    if (Build.MODEL == "WPOS-MINI") {
                        miniPayCode = CheckoutData.getThirdPartyPayments()!![0].payCode
                        miniPayMethod = CheckoutData.getThirdPartyPayments()!![0].payName
                    }
                    val thirdPaySn = CheckoutData.getThirdPartyPayments()!![0].sn
                    Logger.debug("chl", "thirdPaySn >>> $thirdPaySn")
                    // The first third-party serial number is appended in parentheses, e.g. remark
                    // "A" and sn "123" give "A(123)". With no remark, the sn alone becomes the
                    // remark.
                    remark = if (remark != null) remark + "(" + thirdPaySn + ")" else thirdPaySn
                }
                CheckoutData.setPayCompleted(true)
                AppLogger.getInstance().log(tag, "第三方支付完成了")
                checkAndFinish()
            } else {
                showMessage(payResultData!!.errorMsg)
                // A failed pay gets a fresh uid, so the next attempt is not sent under the failed
                // one's id.
                CheckoutData.getCheckoutState()!!.uid = NumberUtil.createUid()
            }
        } else if (requestCode == 220 || requestCode == 221 || requestCode == 222) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The guard is released only on OK. resultCode 1 leaves it as it is.
                    ActionGuard.release()
                    payData.setOnlinePayCode(data?.getStringExtra("data"))
                    val payMethod = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    AppLogger.getInstance().log(tag, "扫码支付返回：onlinePayCode  = " + payData.getOnlinePayCode() + ", payMethod = " + payMethod + ", amount = " + AmountFormatter.format(amount))
                    backOnlinePayMethod(payMethod, amount!!)
                    refreshPayData()
                    checkAndFinish()
                }

                // resultCode 1 backs out the method without an online pay code. amount is
                // force-unwrapped, so a missing amount throws.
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
            if (resultCode == Activity.RESULT_OK) {
                // The coupons are copied, so later changes to the selling data's list do not alter
                // the used coupons.
                val coupons: ArrayList<CustomerPromotionCoupon> = if (CheckoutData.getSellingData()!!.promotionCoupons != null) {
                    ArrayList(CheckoutData.getSellingData()!!.promotionCoupons!!)
                } else {
                    ArrayList(4)
                }
                CheckoutData.setUsedCoupons(coupons)
                if (ListUtil.isNotEmpty(CheckoutData.getUsedCoupons())) {
                    // Using coupons zeroes the point deduction.
                    CheckoutData.getSellingData()!!.deductPoint = BigDecimal.ZERO
                    CheckoutData.setCouponUsed(true)
                } else {
                    CheckoutData.setCouponUsed(false)
                }
            }
            // Totals are recomputed whatever the result code.
            finishPayment()
        } else if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                // Points reset to zero first, so an OK result without usePoint means no points are
                // used.
                customerData.setUsePoint(BigDecimal.ZERO)
                if (data != null && data.hasExtra("usePoint")) {
                    customerData.setUsePoint(data.getSerializableExtra("usePoint") as BigDecimal)
                }
                CheckoutData.getSellingData()!!.usePoint = customerData.getUsePoint()
                CheckoutData.getSellingData()!!.deductPoint = customerData.getUsePoint()
                // The flag is 1 only for a positive point amount. Zero or negative gives 0.
                CheckoutData.getSellingData()!!.usePointFlag = if (customerData.getUsePoint().signum() > 0) 1 else 0
                finishPayment()
            }
        } else if (requestCode == 226) {
            // The guide screen's blur is removed and its shown count is raised before paying
            // starts, whatever the result code.
            Blurry.delete(findCachedViewById(ViewIds.root_rl) as RelativeLayout)
            PosSettings.setCheckoutGuideCnt(PosSettings.getCheckoutGuideCnt() + 1)
            startPay()
        } else if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK) {
                customerData.setShoppingCardCost((if (data != null) data.getSerializableExtra("shoppingCardSelect") else null) as ShoppingCardCost?)
                selectCardPayMethod()
            }
        } else if (requestCode == 292) {
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setGroupBuyPayMethod(data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod)
                var tuanGouCoupon: Any? = null
                if (data != null) {
                    tuanGouCoupon = data.getSerializableExtra("data")
                }
                if (tuanGouCoupon != null) {
                    // contains relies on equals, so the same coupon added twice is stored once.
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
                val button = findCachedViewById(ViewIds.prepay_amount_tv) as TextView
                button.setText(NumberUtil.formatAmount(extData.getPrepayAmount()))
            }

        } else if (requestCode == 389) {
            if (resultCode == Activity.RESULT_OK) {
                CheckoutData.setPayCompleted(true)
                // A completed pay goes straight to finishing. Anything else restores the saved pay
                // state.
                tryFinish()
            } else {
                CheckoutData.restorePayState(extData.getSavedState())
            }
        } else if (requestCode == 405) {
            // With a customer returned, the multi-code customer is dropped and totals are
            // recomputed. Without one, paying continues by method and MutiCodeApi is reset.
            customerSelected = false
            val customer = data?.getSerializableExtra("data") as? SdkCustomer
            if (customer != null) {
                multiCodeCustomer = null
                AppState.instance.sale.customer = customer
                refreshCustomerView()
                customerData.setCustomerChanged(true)
                isAdyenPay = true
                finishPayment()
            } else {
                startPayByMethod()
                MutiCodeApi.reset(false, true)
            }
            // Unlike most handled codes, 405 also reaches super.
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            // Only unhandled codes reach super here. Handled ones return without it, apart from
            // 2022 and 405.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Called when a second checkout screen is opened while one is already shown. It warns the
         * user and logs when the open happened.
         */
        private fun logDuplicateCheckout() {
            ManagerApp.getInstance().showToast("已经打开一个收银页面")
            AppLogger.getInstance().log("CheckoutNewActivity", "同时打开了两个付款界面，时间=" + openTime)
        }
    }
}
