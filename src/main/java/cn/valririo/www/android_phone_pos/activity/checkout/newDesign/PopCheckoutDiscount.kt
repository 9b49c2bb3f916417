/*
 * Runs a popup where the cashier sets the order discount either as a percentage or as the amount
 * after discount, and writes each edit straight into the shared CheckoutData. Tapping one of the
 * two rows picks the mode: the number keyboard is pointed at that field, and only that field keeps
 * its TextWatcher, so only the active field feeds CheckoutData. The keyboard's action checks the
 * result against the minimum amount, the lowest discount and the lowest price, and opens an
 * AuthDialogFragment when a limit is passed. A RefreshEvent of type 19 updates the field that is
 * not being edited from recalculated results. applyDiscount puts back the values that loadData
 * captured.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.leapad.valririo.checkout.discount.DiscountResult
import cn.leapad.valririo.checkout.vo.DiscountComposite
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkCashier
import checkout.CheckoutData
import mark.MarkNoManager
import com.squareup.otto.Subscribe
import common.DisplayUtil
import java.math.BigDecimal

/**
 * loadData uses the views and the keyboardFragment that onCreate sets up, so it depends on
 * onCreate having run first.
 */
class PopCheckoutDiscount : PopBaseActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate. selectDiscountPercent, selectAmountAfterDiscount and onKeyDown all use
     * it.
     */
    lateinit var keyboardFragment: GenNumberKeyboardFragment
    /**
     * 100 means no percentage discount. loadData and applyDiscount treat 100 and null
     * alike.
     */
    private var originalDiscount: BigDecimal? = NumberUtil.DEFAULT_DISCOUNT
    /**
     * Manual amount at the moment the popup opened, so applyDiscount can put it back (leaving without OK).
     */
    private var savedManualDiscount: BigDecimal? = null
    /**
     * One instance of each watcher is kept so that removeTextChangedListener in the select methods
     * removes the same object that was added.
     */
    private val discountPercentWatcher = DiscountPercentWatcher()
    private val amountAfterDiscountWatcher = AmountAfterDiscountWatcher()
    /**
     * Filled lazily by findCachedView and keyed by view id.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Active only in percentage mode. Each edit of the percentage text is parsed and stored as the
     * order discount, but only while the current discount is above zero. Otherwise a toast refuses
     * the change and CheckoutData is left alone.
     */
    private inner class DiscountPercentWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            if (CheckoutData.getDiscount().compareTo(BigDecimal.ZERO) > 0) {
                val s: BigDecimal = NumberUtil.parseBigDecimal(s.toString())
                CheckoutData.setDiscount(s)
                val sellingData = CheckoutData.getSellingData()
                // After the change, the temp-return flag in MarkNoManager is set to whether
                // tempReturnList has any items, so an empty list clears it.
                val list: List<Product> = sellingData!!.tempReturnList
                MarkNoManager.setHasTempReturn(!list.isEmpty())
            } else {
                showToast(R.string.order_can_not_change_amount)
            }
        }
    }

    /**
     * Active only in amount mode. An edited amount replaces any percentage: the discount goes back
     * to the default, the typed amount becomes the manual discount and discountAmount is zeroed.
     */
    private inner class AmountAfterDiscountWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            if (CheckoutData.getDiscount().signum() != 0) {
                // The percentage field is refreshed below while DiscountPercentWatcher is
                // detached, because amount mode removes it. That setText therefore does not write
                // a percentage back into CheckoutData.
                val newAmountAfterDiscount: BigDecimal = NumberUtil.parseBigDecimal(s.toString())
                (findCachedView(R.id.discount_percent_tv) as TextView).setText(
                    NumberUtil.format(
                        CheckoutData.getDiscount()
                    ))
                val sellingData = CheckoutData.getSellingData()
                sellingData!!.discount = NumberUtil.DEFAULT_DISCOUNT
                // Typing exactly the total means no discount, so manualDiscount is cleared instead
                // of set. For example, with a total of 200, input 200 gives null and input 180
                // gives 180.
                if (newAmountAfterDiscount.compareTo(CheckoutData.getTotalAmount()) != 0) {
                    sellingData.manualDiscount = newAmountAfterDiscount
                } else {
                    sellingData.manualDiscount = null
                }
                sellingData.discountAmount = BigDecimal.ZERO
                val list: List<Product> = sellingData!!.tempReturnList
                MarkNoManager.setHasTempReturn(!list.isEmpty())
            } else {
                showToast(R.string.order_can_not_change_amount)
            }
        }
    }

    /**
     * Used when the entered percentage is below the lowest discount. Once authorized, the
     * authorizing cashier's lowestDiscount replaces the stored one and the popup closes with
     * RESULT_OK. Cancel leaves the popup open for another value.
     */
    private class LowestDiscountAuthCallback(private val discount: PopCheckoutDiscount) :
        AuthDialogFragment.AuthCallback {
        override fun onAuthorized(authCashier: SdkCashier) {
            CheckoutData.setLowestDiscount(authCashier.lowestDiscount)
            discount.setResult(RESULT_OK)
            discount.finish()
        }

        override fun onCancel() {}
    }

    /**
     * Same as LowestDiscountAuthCallback, but for the lowest price check, storing the authorizing
     * cashier's lowestPrice.
     */
    private class LowestPriceAuthCallback(private val discount: PopCheckoutDiscount) :
        AuthDialogFragment.AuthCallback {
        override fun onAuthorized(authCashier: SdkCashier) {
            CheckoutData.setLowestPrice(authCashier.lowestPrice)
            discount.setResult(RESULT_OK)
            discount.finish()
        }

        override fun onCancel() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_checkout_discount)
        setupPopWindow()
        (findCachedView(R.id.title_tv) as TextView).setText(R.string.pay_order_discount)
        (findCachedView(R.id.amount_after_discount_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.discount_percent_ll) as LinearLayout).setOnClickListener(this)
        // The keyboard is a fragment in the layout, and its action is the confirm path for the
        // popup.
        keyboardFragment = (supportFragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment)!!
        keyboardFragment.setOnActionListener(object : GenNumberKeyboardFragment.OnKeyboardActionListener {
            // Checks run in a fixed order and the first failing one stops the flow: minimum
            // amount, then lowest discount, then lowest price. The popup finishes with RESULT_OK
            // only when all of them pass.
            override fun onAction(actionData: String) {
                val minimumAmount: BigDecimal = CheckoutData.getMinimumAmount()
                val amountAfterDiscount: BigDecimal =
                    AmountFormatter.parseAmount(
                        (findCachedView(R.id.amount_after_discount_tv) as TextView).text.toString()
                    )
                // Passes when the amount after discount is at least the minimum amount. For
                // example, a minimum of 50 with an amount of 40 shows the order_can_not_less_than
                // toast and keeps the popup open.
                if (minimumAmount.compareTo(amountAfterDiscount) <= 0) {
                    val lowestDiscount = CheckoutData.getLowestDiscount()
                    // A null lowest discount, or one of 100 or more, skips the percentage check.
                    if (lowestDiscount != null && lowestDiscount < 100) {
                        val newDiscount: BigDecimal =
                            NumberUtil.parseBigDecimal(
                                (findCachedView(R.id.discount_percent_tv) as TextView).text.toString()
                            )
                        // The entered percentage must not be below the limit. With a limit of 85,
                        // input 80 needs authorization and input 90 passes.
                        if (BigDecimal(lowestDiscount).compareTo(newDiscount) > 0) {
                            showToast(
                                getString(
                                    R.string.lowest_discount_warning, CheckoutData.getLowestDiscount()
                                        .toString(),
                                    NumberUtil.format(ActionGuard.normalizeDiscount(newDiscount))
                                )
                            )
                            // The authorization carries the entered percentage as its value.
                            // Returning here keeps the popup open until the callback finishes it.
                            val authDialog = AuthDialogFragment.newInstance(222222)
                            authDialog.setAuthValue(newDiscount)
                            authDialog.setAuthCallback(LowestDiscountAuthCallback(this@PopCheckoutDiscount))
                            authDialog.show(this@PopCheckoutDiscount)
                            return
                        }
                    }
                    val lowestPrice: BigDecimal? = CheckoutData.getLowestPrice()
                    // A null or non-positive lowest price skips this check.
                    if (lowestPrice != null && lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
                        val newAmountAfterDiscount: BigDecimal =
                            NumberUtil.parseBigDecimal(
                                (findCachedView(R.id.amount_after_discount_tv) as TextView).text.toString()
                            )
                        val total: BigDecimal = CheckoutData.getTotalAmount()
                        // The check is on the reduction, not the final amount. A total of 200 and
                        // an amount of 150 give 50, which needs authorization when lowestPrice is
                        // 30 and passes when it is 60.
                        val discountAmount: BigDecimal = total.subtract(newAmountAfterDiscount)
                        if (lowestPrice.compareTo(discountAmount) < 0) {
                            showToast(
                                getString(
                                    R.string.lowest_price_warning, lowestPrice.toString(),
                                    NumberUtil.format(discountAmount)
                                )
                            )
                            // As above, but with the reduction as the authorization value.
                            val authDialog = AuthDialogFragment.newInstance(222223)
                            authDialog.setAuthValue(discountAmount)
                            authDialog.setAuthCallback(LowestPriceAuthCallback(this@PopCheckoutDiscount))
                            authDialog.show(this@PopCheckoutDiscount)
                            return
                        }
                    }
                    setResult(RESULT_OK)
                    finish()
                } else {
                    showToast(
                        StringBuilder()
                            .append(DisplayUtil.getString(R.string.order_can_not_less_than))
                            .append(NumberUtil.format(CheckoutData.getMinimumAmount()))
                            .toString()
                    )
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amount_after_discount_ll -> selectAmountAfterDiscount()
            R.id.discount_percent_ll -> selectDiscountPercent()
        }
    }

    /**
     * Makes the percentage field the keyboard target and the only field with a watcher. Removing
     * before adding keeps DiscountPercentWatcher from being registered twice when this runs more
     * than once, since TextView calls every listener that was added.
     */
    private fun selectDiscountPercent() {
        (findCachedView(R.id.amount_after_discount_header) as TextView).setActivated(false)
        (findCachedView(R.id.discount_percent_header) as TextView).setActivated(true)
        keyboardFragment.setInputView(findCachedView(R.id.discount_percent_tv) as TextView)
        (findCachedView(R.id.amount_after_discount_tv) as TextView).removeTextChangedListener(amountAfterDiscountWatcher)
        (findCachedView(R.id.discount_percent_tv) as TextView).removeTextChangedListener(discountPercentWatcher)
        (findCachedView(R.id.discount_percent_tv) as TextView).addTextChangedListener(discountPercentWatcher)
    }

    /**
     * Mirror of selectDiscountPercent for the amount field: its header is activated and
     * AmountAfterDiscountWatcher is the only watcher attached.
     */
    private fun selectAmountAfterDiscount() {
        (findCachedView(R.id.discount_percent_header) as TextView).setActivated(false)
        (findCachedView(R.id.amount_after_discount_header) as TextView).setActivated(true)
        keyboardFragment.setInputView(findCachedView(R.id.amount_after_discount_tv) as TextView)
        (findCachedView(R.id.discount_percent_tv) as TextView).removeTextChangedListener(discountPercentWatcher)
        (findCachedView(R.id.amount_after_discount_tv) as TextView).removeTextChangedListener(amountAfterDiscountWatcher)
        (findCachedView(R.id.amount_after_discount_tv) as TextView).addTextChangedListener(
            amountAfterDiscountWatcher
        )
    }

    /**
     * Handler for the preset percentage buttons. An id not listed falls back to 100.
     */
    fun onDiscountClick(v: View?) {
        var sDiscount: String
        when (v?.id) {
            R.id.d98 -> sDiscount = "98"
            R.id.d95 -> sDiscount = "95"
            R.id.d90 -> sDiscount = "90"
            R.id.d88 -> sDiscount = "88"
            R.id.d85 -> sDiscount = "85"
            R.id.d80 -> sDiscount = "80"
            R.id.d70 -> sDiscount = "70"
            R.id.d60 -> sDiscount = "60"
            else -> sDiscount = "100"
        }

        // Switching to percentage mode first attaches DiscountPercentWatcher, so the setText below
        // flows through it into CheckoutData.
        selectDiscountPercent()
        val discountPercent: BigDecimal =
            NumberUtil.parseBigDecimal(sDiscount)
        val amountAfter: BigDecimal = ActionGuard.normalizeDiscount(
            discountPercent
        )
        (findCachedView(R.id.discount_percent_tv) as TextView).setText(
            NumberUtil.format(
                amountAfter
            )
        )
    }

    /**
     * Picks the starting mode from the "discount" intent extra and the order's manual discount,
     * and records the manual discount for applyDiscount.
     */
    override fun loadData(): Boolean {
        originalDiscount = getIntent().getSerializableExtra("discount") as BigDecimal
        val sellingData = CheckoutData.getSellingData()
        savedManualDiscount = sellingData!!.manualDiscount
        // A percentage other than the default opens in percentage mode with both current values
        // shown. Because the mode is selected first, setting the percentage text also runs
        // DiscountPercentWatcher.
        if (originalDiscount != null && originalDiscount != NumberUtil.DEFAULT_DISCOUNT) {
            selectDiscountPercent()
            (findCachedView(R.id.amount_after_discount_tv) as TextView).setText(
                NumberUtil.format(
                    CheckoutData.getSellingData()!!.amountAfterDiscount
                ))
            (findCachedView(R.id.discount_percent_tv) as TextView).setText(
                NumberUtil.format(
                    ActionGuard.normalizeDiscount(
                        originalDiscount
                    )
                ))
            (findCachedView(R.id.discount_percent_tv) as TextView).setSelected(true)
        } else if (CheckoutData.getSellingData()!!.manualDiscount != null) {
            // A manual amount with no percentage opens in amount mode. originalDiscount is reset
            // to the default so that applyDiscount restores savedManualDiscount.
            selectAmountAfterDiscount()
            originalDiscount = NumberUtil.DEFAULT_DISCOUNT
            (findCachedView(R.id.discount_percent_tv) as TextView).setText(
                NumberUtil.format(
                    ActionGuard.normalizeDiscount(
                        originalDiscount
                    )
                ))
            (findCachedView(R.id.amount_after_discount_tv) as TextView).setText(
                NumberUtil.format(
                    CheckoutData.getSellingData()!!.manualDiscount
                ))
            (findCachedView(R.id.amount_after_discount_tv) as TextView).setSelected(true)
        } else {
            // With neither, the fields show the default percentage and the full total. Amount mode
            // is selected only after the texts are set, so these setText calls happen before this
            // method attaches AmountAfterDiscountWatcher.
            originalDiscount = NumberUtil.DEFAULT_DISCOUNT
            (findCachedView(R.id.discount_percent_tv) as TextView).setText(
                NumberUtil.format(
                    ActionGuard.normalizeDiscount(
                        originalDiscount
                    )
                ))
            (findCachedView(R.id.amount_after_discount_tv) as TextView).setText(
                NumberUtil.format(
                    CheckoutData.getTotalAmount()
                )
            )
            selectAmountAfterDiscount()
            (findCachedView(R.id.amount_after_discount_tv) as TextView).setSelected(true)
        }
        return super.loadData()
    }

    /**
     * Shows the absolute value, so an amount after discount of -30 appears as 30.
     */
    private fun refreshAmountAfterDiscount(activity: PopCheckoutDiscount) {
        val tvAmountAfterDiscount = activity.findCachedView(R.id.amount_after_discount_tv) as TextView
        val sellingData = CheckoutData.getSellingData()
        tvAmountAfterDiscount.text = NumberUtil.format(sellingData!!.amountAfterDiscount.abs())
    }

    /**
     * Searches basket items in order and shows the first ENTIRE_DISCOUNT composite whose discount
     * differs from the default. A null result, no items or no match shows 100.
     */
    private fun refreshDiscountPercent(discountResult: DiscountResult?, activity: PopCheckoutDiscount) {
        if (discountResult?.getDiscountBasketItems().isNullOrEmpty().not()) {
            for (basketItem in discountResult!!.discountBasketItems!!) {
                val compositeList: List<DiscountComposite?>? = basketItem.groupDiscountComposites()
                if ((!compositeList.isNullOrEmpty())) {
                    for (composite in compositeList) {
                        if (composite != null && composite.discount.compareTo(NumberUtil.DEFAULT_DISCOUNT) != 0 && composite.discountType == DiscountType.ENTIRE_DISCOUNT) {
                            val tvDiscountPercent = activity.findCachedView(R.id.discount_percent_tv) as TextView
                            tvDiscountPercent.text = NumberUtil.format(ActionGuard.normalizeDiscount(composite.discount))
                            // Returning at the first match keeps the fallback 100 below from being
                            // written.
                            return
                        }
                    }
                }
            }
        }
        (activity.findCachedView(R.id.discount_percent_tv) as TextView).text = "100"
    }

    /**
     * Otto subscriber; only events of type 19 act. The field that is not being edited is the one
     * refreshed, and its watcher is detached, so the refresh does not write back into
     * CheckoutData.
     */
    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        if (event.type == 19) {
            if ((findCachedView(R.id.discount_percent_header) as TextView).isActivated) {
                val popCheckoutDiscount: PopCheckoutDiscount = this
                // runOnUiThread is used because the event can arrive off the main thread; on the
                // main thread it runs at once.
                runOnUiThread { refreshAmountAfterDiscount(popCheckoutDiscount) }
            } else {
                var discountResult =
                    CheckoutData.getSellingData()!!.basicDiscountResult
                // The basic result is used unless the sale has pending temp returns (in return
                // mode) or temp exchanges (otherwise). In those cases the full discountResult is
                // shown instead.
                val checkoutState = CheckoutData.getCheckoutState()
                if (checkoutState!!.isReturnMode) {
                    if (!CheckoutData.getSellingData()!!.tempReturnList.isEmpty()) {
                        discountResult = CheckoutData.getSellingData()!!.discountResult
                    }
                } else {
                    if (!CheckoutData.getSellingData()!!.tempExchangeList.isEmpty()) {
                        discountResult = CheckoutData.getSellingData()!!.discountResult
                    }
                }
                val popCheckoutDiscount: PopCheckoutDiscount = this
                runOnUiThread { refreshDiscountPercent(discountResult, popCheckoutDiscount) }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the keyboard is visible, hardware keys go to it first, and keys it consumes stop
        // here.
        if (keyboardFragment.isVisible && keyboardFragment.onKeyDown(keyCode)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Puts back the discount captured in loadData, then recalculates before the base
     * class runs. With no original percentage, the manual amount saved at open is restored.
     */
    override fun applyDiscount() {
        // Same test as loadData: only a non-default percentage is restored as a percentage. For
        // example, 90 is set back as normalizeDiscount(90).
        if (originalDiscount != null && originalDiscount != NumberUtil.DEFAULT_DISCOUNT) {
            CheckoutData.setDiscount(ActionGuard.normalizeDiscount(originalDiscount))
        } else {
            CheckoutData.setDiscount(ActionGuard.normalizeDiscount(NumberUtil.DEFAULT_DISCOUNT))
            // Undoes any manualDiscount written by AmountAfterDiscountWatcher. If there was none
            // at open, this sets it back to null.
            CheckoutData.getSellingData()!!.manualDiscount = savedManualDiscount
        }
        CheckoutData.getCheckoutState()!!.recalculate()
        super.applyDiscount()
    }

    // Looks up a view by id once and keeps it for later calls.
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // Ids with no view are not cached, so they are looked up again on the next call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object
}
