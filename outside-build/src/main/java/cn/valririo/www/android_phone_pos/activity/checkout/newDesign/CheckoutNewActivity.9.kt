package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.leapad.valririo.checkout.vo.Paymethod
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.android_phone_pos.view.AppFragmentPageAdapter
import cn.valririo.www.mo.pay_data.PayInfoData
import cn.valririo.www.util.ListUtil
import cn.valririo.www.view.ScrollControlViewPager
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import j2.DisplayUtil
import java.math.BigDecimal
import k4.ConsumeCouponCache
import k4.CouponList
import o.ViewIds
import app.printer.config.AppConfig
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import u.CheckoutData
import u.ExtData
import u.MarkNoManager
import u.PayData2
import app.dao.PaymethodMergeSettingHolder

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var isCustomerPaying = false

    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var payInfoList: MutableList<PayInfoData> = mutableListOf()
    private var remark: String? = null
    private var contentView: View? = null

    private var payData: PayData2? = null

    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()
    private val fragments = mutableListOf<Fragment>()

    private lateinit var netWarningDialog: NetWarningDialogFragment
    private lateinit var extData: ExtData

    private var firstPayMethod: SdkCustomerPayMethod? = null

    private var secondPayMethod: SdkCustomerPayMethod? = null

    private var autoFinish = false

    private lateinit var payMethods2: MutableList<SdkCustomerPayMethod>

    private fun setupSelectedPayMethods() {
        // Both lists are cleared first, so calling this again does not stack methods from earlier
        // choices.
        CheckoutData.getSellingData().paymethods.clear()
        CheckoutData.getSellingData().pendingPaymethods.clear()

        selectedPayMethod?.apply {
            if (code == null || code != -999999999) {
                val payway = Paymethod()
                payway.code = code.toInt()
                // The chosen method takes the whole selling amount, in both paymethods and
                // pendingPaymethods.
                payway.amount = CheckoutData.getSellingData().amount
                CheckoutData.getSellingData().paymethods.add(payway)
                CheckoutData.getSellingData().pendingPaymethods.add(payway)
            } else {
                // With no merge setting, no method is added at all.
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
        // With a null root the header's own layout_ attributes are not applied. The lint warning
        // is suppressed for this reason.
        contentView = inflater.inflate(R.layout.adapter_pay_data_header, null)
    }

    private fun updateRealTakeText() {
        // Prepay wins over appointment, and appointment wins over the sale or refund text.
        if (extData.isPrepay()) {
            (getViewById(ViewIds.real_take_str_tv) as TextView).text = getString(
                R.string.prepay_total_amount,
                CurrencyConfig.symbol + AppState.checkoutSession.prepayData.totalAmount
            )
        } else {
            if (CheckoutData.getCheckoutState().appointment) {
                (getViewById(ViewIds.real_take_str_tv) as TextView).text = getString(
                    R.string.appointment_rest_amount3
                )
            } else if (!CheckoutData.isRefund()) {
                (getViewById(ViewIds.real_take_str_tv) as TextView).text =
                    getString(R.string.need_take_amount_ph, CurrencyConfig.symbol)
                (getViewById(ViewIds.real_take_tv) as TextView).isActivated = false
            } else {
                (getViewById(ViewIds.real_take_str_tv) as TextView).text =
                    getString(R.string.need_refund_amount_ph, CurrencyConfig.symbol)
                (getViewById(ViewIds.real_take_tv) as TextView).isActivated = true
            }
        }
    }

    private fun setupPayMethodPages(rowNum: Int) {
        val svp = getViewById(ViewIds.svp) as ScrollControlViewPager
        svp.pageMargin = resources.getDimensionPixelOffset(
                R.dimen.pay_method_rv_space)
        // The first page holds 9 methods when the merged mobile payment is shown, leaving one row
        // free; every later page holds 12, because pageSize is reset to 12 after each page.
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
            // Strict "<" sends a run of exactly pageSize remaining methods to the last-page
            // branch, so that page is padded and sized like any other last page.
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

                    // With only one page, the list is padded to fill its rows. For example, 7
                    // methods with the merged payment give rowNum 4, vacancyRowNum 3 and 9 - 7 = 2
                    // placeholders. If the list is already full, the range is empty and nothing is
                    // added.
                    for (j in 1..(vacancyRowNum * 3 - tmpList.size)) {
                        tmpList.add(vacancyMethod)
                    }
                } else {
                    // A later last page is always padded to the full 12 cells. For example, 14
                    // methods give one page of 12, then 2 methods plus 10 placeholders.
                    for (j in 1..(12 - tmpList.size)) {
                        tmpList.add(vacancyMethod)
                    }
                }
                frag = PayMethodFragment.newInstance(ArrayList(tmpList), CheckoutData.getCheckoutMode())
                // Adding the padded size moves i to the end of the list, which ends the loop.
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
        (getViewById(ViewIds.dots_indicator) as DotsIndicator).setViewPager(svp)

        // The flag is set only when the posted block runs, which is after the adapter and the
        // indicator have been attached.
        svp.post {
            isCustomerPaying = true
        }
    }

    private fun updateRemarkView() {
        val remarkTv = getViewById(ViewIds.remark_tv) as TextView
        val remarkStickRl = getViewById(ViewIds.remark_stick_rl) as RelativeLayout
        // A null remark is treated the same as an empty one.
        if (remark.isNullOrEmpty()) {
            remarkTv.isActivated = false
            remarkTv.setPadding(DisplayUtil.dp2px(12), 0, DisplayUtil.dp2px(12), 0)
            remarkStickRl.visibility = View.GONE
        } else {
            remarkTv.isActivated = true
            // The smaller start padding leaves room for the stick view shown next to the remark.
            remarkTv.setPadding(DisplayUtil.dp2px(4), 0, DisplayUtil.dp2px(12), 0)
            remarkStickRl.visibility = View.VISIBLE
        }
    }


    private fun updatePagerHeight(): Int {
        val svp = getViewById(ViewIds.svp) as ScrollControlViewPager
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
        // The pager shows at most 4 rows and scrolls beyond that. A count of 0 also falls to the
        // scrollable 4-row height.
        if (rowNum in 1..4) {
            // itemHeight already includes one margin, and the extra margin adds the last gap.
            svp.layoutParams.height = itemHeight * rowNum + margin
            svp.setScrollable(false)
        } else {
            svp.layoutParams.height = itemHeight * 4 + margin
            svp.setScrollable(true)
        }
        return rowNum
    }

    private fun addCouponPayInfos() {
        // 之前团购券收费
        if (ConsumeCouponCache.usePrepareCoupons.isNotEmpty()) {
            var amount = BigDecimal.valueOf(0)
            for (usePrepareCoupon in ConsumeCouponCache.usePrepareCoupons) {
                amount = amount.add(usePrepareCoupon.prepareCoupon.dealValue)
            }
            payInfoList.add(PayInfoData().apply {
                name = getString(R.string.tuangou_coupon)
                info = getString(R.string.use_tuangou_coupon_ph, ConsumeCouponCache.usePrepareCoupons.sumOf { it.qty })
                // The deduction never exceeds the amount still payable after points. It is stored
                // as a negative result.
                if (amount >= CheckoutData.getPayAfterPointEx()) {
                    amount = CheckoutData.getPayAfterPointEx()
                }
                result = amount.negate()
                // coupon pay type
                type = 8
            })
        }

        // 团购券(New)收费
        if (CouponList.usePrepareCoupons.isNotEmpty()) {
            var amount = BigDecimal.valueOf(0)
            for (usePrepareCoupon in CouponList.usePrepareCoupons) {
                amount = amount.add(
                    if (AppConfig.couponBookAmountOnly) {
                        // For example, a bookAmount of 30, a discountAmount of 5 and a qty of 2
                        // give 60 when only the book amount counts, and 70 otherwise.
                        usePrepareCoupon.prepareCoupon.bookAmount.multiply(BigDecimal.valueOf(usePrepareCoupon.qty.toLong()))
                    } else {
                        usePrepareCoupon.prepareCoupon.bookAmount.add(usePrepareCoupon.prepareCoupon.discountAmount).multiply(BigDecimal.valueOf(usePrepareCoupon.qty.toLong()))
                    }
                )
            }
            payInfoList.add(PayInfoData().apply {
                name = getString(R.string.tuangou_coupon)
                info = getString(R.string.use_tuangou_coupon_ph, CouponList.usePrepareCoupons.sumOf { it.qty })
                if (amount >= CheckoutData.getPayAfterPointEx()) {
                    amount = CheckoutData.getPayAfterPointEx()
                }
                result = amount.negate()
                // coupon pay type
                type = 8
            })
        }
    }

    private fun startRemarkActivity(requestCode: Int, type: Int) {
        // The current remark and mark number are passed along so the editor opens with them filled
        // in.
        startActivityForResult(Intent(this, PopRemarkAndMarkNoActivity::class.java).apply {
            putExtra("intent_type", type)
            putExtra("intent_remark", remark)
            putExtra("intent_markno", extData.getMarkNo())
        }, requestCode)
    }

    private fun loadPayMethods() {
        payMethods.clear()
        // With a mark number active, overpayment (received above receivable) selects the same
        // method set as a refund.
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

            val firstPayMethod1 = this.secondPayMethod
            val secondPayMethod2 = this.firstPayMethod
            // The merged entry is used only when both the Alipay and the WeChat method are
            // present. Otherwise both fields are reset to null and the list is left unchanged.
            if (firstPayMethod != null && firstPayMethod1 != null) {
                autoFinish = true

                tmpPayMethods.remove(secondPayMethod2)
                tmpPayMethods.remove(firstPayMethod1)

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
            // The combined entry goes second, after the merged mobile payment or the first method.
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
                    // Points exchange is offered only for sales that are not recharges, with
                    // exchange enabled, type 1 or 3, and either a positive exchange amount or at
                    // least one exchange item.
                    if (enablePointExchange == 1) {
                        if (pointExchangeType == 1 || pointExchangeType == 3) {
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

    private fun refreshPayViews() {
        CheckoutData.setCheckoutOptionEnabled(!AppConfig.checkoutOptionDisabled)
        (getViewById(ViewIds.guider_ll) as LinearLayout).visibility = if (AppConfig.showGuider) View.VISIBLE else View.GONE
        if (AppConfig.showGuider) {
            refreshGuiderView()
        }
        (getViewById(ViewIds.remark_ll) as LinearLayout).visibility = if (AppConfig.showRemark) View.VISIBLE else View.GONE
        if (AppConfig.showRemark) {
            updateRemarkView()
        }
        // Labels are shown only when there is at least one tag group and at least one tag.
        val hasLabels = AppState.userTicketTagGroups.isNotEmpty() && AppState.userTicketTags.isNotEmpty()
        (getViewById(ViewIds.label_ll) as LinearLayout).visibility = if (hasLabels) View.VISIBLE else View.GONE
        if (hasLabels) {
            refreshLabelView()
        }
    }


}
