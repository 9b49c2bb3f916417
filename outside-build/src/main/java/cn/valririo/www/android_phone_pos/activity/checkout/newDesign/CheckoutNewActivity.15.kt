package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.KeyEvent
import android.view.View
import c3.Logger
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkOnlinePayResult
import com.android.volley.TimeoutError
import e5.AppLogger
import e5.DisplayEventSender
import fc.Subscribe
import i5.CheckoutState
import j2.DisplayUtil
import p.LoadingHolder
import app.printer.config.AppSessionState
import settings.HangOrderRepo
import u.CheckoutData
import u.CustomerData
import u.ExtData
import u.PayData2
import u.StatusData
import u2.PayLogReporter

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var loadingHolder: LoadingHolder? = null
    private var isDelegatedPay = false
    private var couponApplied = false
    private var isCustomerPaying = false
    private var customerPayEnabled = false
    private var commInputDialog: CommInputDialog? = null
    private var orderNo: String? = null
    private lateinit var payData: PayData2
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData
    private lateinit var statusData: StatusData

    /**
     * Routes every HTTP response from the bus. Failures split into transport errors (volleyError
     * set) and server-side errors (volleyError null); successes branch by request tag.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // only responses to requests sent from this screen are handled
        if (!pendingTags.contains(tag)) {
            return
        }
        AppLogger.getInstance().log(TAG, "onHttpRespond: ${data.raw}")
        dismissLoading()
        if (!data.isSuccess) {
            statusData.setStatus(0)
            val volleyError = data.volleyError
            Logger.debug("volleyError = $volleyError")
            // Transport failure. The pending tag is not removed on this path.
            if (volleyError != null) {
                if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                    AppLogger.getInstance().log(TAG, "在线支付返回失败：", "ticketUid: ${AppSessionState.session.ticketUid}", ", VolleyError")
                    CheckoutData.setOnlinePayPending(false)
                }
                if (tag == "${TAG}onlinePayScanCancel") {
                    AppLogger.getInstance().log(TAG, "在线退货返回失败：", "ticketUid: ${AppSessionState.session.ticketUid}", ", VolleyError")
                    CheckoutData.setOnlinePayPending(false)
                }
                // A status poll that timed out is reported and its pending result restored instead
                // of being shown as a failure. Any other transport error tells the customer
                // display (event 6) through both the bus and the display sender. Both cases return
                // before the generic network warning.
                if (tag == "${TAG}waitOnlinePayStatus") {
                    loadingHolder?.dialog?.dismissAllowingStateLoss()
                    // Exact class comparison, so a subclass of TimeoutError takes the else branch.
                    if (volleyError.javaClass == TimeoutError::class.java) {
                        val requestTag = "${TAG}waitOnlinePayStatus"
                        val orderUid = payData.getOrderUid()
                        PayLogReporter.report(orderUid, requestTag)
                        restorePendingResult(requestTag)
                    } else {
                        val event = ClientDisplayEvent(6)
                        BusProvider.getInstance().post(event)
                        DisplayEventSender.send(event)
                    }
                    return
                }
                Logger.debug("loadingDialog dismiss")
                dismissLoading()
                loadingHolder?.dialog?.dismissAllowingStateLoss()
                // If the coupon is still valid, all coupons are dropped and checkout continues
                // without them. Otherwise only the coupon UI is reset and the controls re-enabled.
                if (tag == "${TAG}use-coupon") {
                    if (CheckoutData.isCouponValid()) {
                        CheckoutData.setCouponApplied(false)
                        CheckoutData.setCouponFlag(false)
                        CheckoutData.coupons().clear()
                        CheckoutData.sellingData()!!.coupon = null
                        tryFinish()
                        return
                    } else {
                        enableCheckoutControls()
                        resetCoupon()
                    }
                }
                // With the network warning on, online-pay requests get their own error dialog and
                // other requests get the generic one.
                if (isNetWarningOn) {
                    if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                        showNetErrorDialog()
                    } else {
                        NetWarningDialogFragment.newInstance().show(this)
                    }
                } else {
                    showMessage(R.string.net_error_warning)
                }
                // Reached by every transport failure that did not return early above.
                updateWxFacePayResult(false)
            } else {
                // Server-side error. The request finished, so its tag is no longer pending.
                pendingTags.remove(tag)
                if (tag == "${TAG}onlinePay" || tag == "${TAG}onlinePayCancel" || tag == "${TAG}generalCodeCheckRequest") {
                    if (tag == "${TAG}onlinePay" || tag == "${TAG}generalCodeCheckRequest") {
                        AppLogger.getInstance().log(TAG, "在线支付返回失败：", "ticketUid: ", AppSessionState.session.ticketUid, ", ${data.allErrorMessage}")
                    }
                    if (tag == "${TAG}onlinePayCancel") {
                        AppLogger.getInstance().log(TAG, "在线支付取消失败：", "ticketUid: ", AppSessionState.session.ticketUid, ", ${data.allErrorMessage}")
                    }
                    // Restores the ext discount before showing the failure, so a rejected payment
                    // or cancel does not leave the discount changed.
                    CheckoutData.setExtDiscount(extData.getDiscount())
                    loadingHolder?.showFailure(tag, data.allErrorMessage)
                    return
                }
                if (tag == "${TAG}onlinePayScanCancel") {
                    AppLogger.getInstance().log(tag, "在线退款返回失败：", JsonUtils.getGson().toJson(data.raw))
                    loadingHolder?.showFailure(tag, data.allErrorMessage)
                    return
                }
                showError(data.allErrorMessage)
                if (tag == "${TAG}use-coupon") {
                    if (CheckoutData.isCouponValid()) {
                        CheckoutData.setCouponApplied(false)
                        CheckoutData.setCouponFlag(false)
                        CheckoutData.coupons().clear()
                        CheckoutData.sellingData()!!.coupon = null
                        tryFinish()
                    } else {
                        resetCoupon()
                    }
                } else if (tag == "${TAG}waitOnlinePayStatus") {
                    val event = ClientDisplayEvent(6)
                    BusProvider.getInstance().post(event)
                    DisplayEventSender.send(event)
                } else if (tag == "${TAG}searchCustomers") {
                    dismissLoading()
                }
            }
        } else {
            // Coupons are redeemed one request at a time. The head is removed when its response
            // succeeds, and the next one is sent with the same tag. With 3 coupons this takes
            // three round trips; when the list is empty the flag is set to true and checkout
            // proceeds.
            if (tag == "${TAG}use-coupon") {
                if (CheckoutData.coupons().size > 0) {
                    CheckoutData.coupons().removeAt(0)
                }
                if (CheckoutData.coupons().size > 0) {
                    val coupon = CheckoutData.coupons()[0]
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
                            // Cleared first so a detail or voucher list from an earlier result
                            // does not survive when this result lacks one.
                            payData.setDiscountDetail(null)
                            payData.setVoucherInfos(null)
                            if (result.thirdPartReceiptAmount != null && result.receiptAmount != null && result.discountDetail != null) {
                                val discountDetail: SdkDiscountDetail = result.discountDetail
                                // The third party collected less than the receipt amount; the gap
                                // is the discount. For example, 100.00 - 95.50 = 4.50.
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
                // In delegated pay the loading holder handles the result itself: 0 for pay here, 1
                // for cancel below.
                if (isDelegatedPay) {
                    loadingHolder?.onResult(data, tag, 0)
                    return
                }
                // If the input dialog is showing, the payment is treated as confirmed and checkout
                // finishes without the success screen.
                if (commInputDialog?.isAdded == true) {
                    AppLogger.getInstance().log(TAG, "respondTag.equals(tag + TAG_ONLINE_PAY) && forceCheckoutDialog != null ...")
                    commInputDialog?.dismissAllowingStateLoss()
                    CheckoutData.setPayConfirmed(true)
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
                dismissLoading()
                // A result that is not a customer is treated as no match.
                val customer = data.result as? SdkCustomer
                if (customer == null) {
                    dismissLoading()
                    showMessage(R.string.search_no_customers)
                    return
                }
                CheckoutData.sellingData()!!.loginMember = customer
                customerData.setSearching(false)
                customerData.setCustomer(CheckoutData.sellingData()!!.loginMember)
                tryFinish()
            } else if (tag == "${TAG}onlinePayCancel") {
                pendingTags.remove(tag)
                if (isDelegatedPay) {
                    loadingHolder?.onResult(data, tag, 1)
                    // Order numbers and pay type are cleared after a delegated cancel so the next
                    // payment does not reuse them.
                    payData.setLocalOrderNo(null)
                    payData.setExternalOrderNo(null)
                    payData.setPayType(null)
                } else {
                    val cancelResult = data.result as? SdkOnlinePayCancelResult
                    Logger.debug("cancelResult = $cancelResult")
                    if (cancelResult != null) {
                        AppLogger.getInstance().log(TAG, "取消支付的结果：", JsonUtils.getGson().toJson(cancelResult))
                        // The cancel arrived after the payment had already gone through, so this
                        // is shown as info rather than as a cancel success.
                        if (cancelResult.isPayed) {
                            loadingHolder?.showInfo(tag, DisplayUtil.getString(R.string.pay_success_already))
                        } else {
                            loadingHolder?.showSuccess(tag, R.string.pay_cancel_already)
                        }
                    } else {
                        // With no cancel result body, the cancel is reported as done.
                        AppLogger.getInstance().log(TAG, "取消支付的结果：", getString(R.string.pay_cancel_already))
                        loadingHolder?.showSuccess(tag, R.string.pay_cancel_already)
                    }
                }
            } else if (tag == "${TAG}delHangOrderTemp") {
                // Hang orders are deleted one per request, the same way as coupons: the head is
                // removed on success and the next id is sent with the same tag. The list must be
                // non-null here, or the !! throws.
                if (extData.getHangOrderIds()!!.size > 0) {
                    extData.getHangOrderIds()?.removeAt(0)
                }
                if (extData.getHangOrderIds()!!.size > 0) {
                    showLoading("删除挂单中...")
                    HangOrderRepo.remove(extData.getHangOrderIds()!![0], "${TAG}delHangOrderTemp")
                    restorePendingResult("${TAG}delHangOrderTemp")
                } else {
                    tryFinish()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AppLogger.getInstance().log(TAG, "onKeyDown, isLoading=$isLoading, hasUILoad=$isCustomerPaying, SellingMrg.isCalculating = ${CheckoutState.isCalculating}, keyCode=$keyCode, isPaying=${CheckoutData.isPaying()}")
        // Every key, including back, is swallowed while loading, calculating or paying, or when
        // isCustomerPaying is false.
        if (isLoading || !isCustomerPaying || CheckoutState.isCalculating || CheckoutData.isPaying()) {
            return true
        }
        // Back goes through the checkout exit logic instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackCheckout()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
