/*
 * Batch-edits the color/size product variants held in AppState.colorSizeProducts. The
 * "intentTypeSetting" extra picks the mode: stock only, external barcode only, prices and stock
 * for the variants that match a chosen color and size, or one variant at a given position.
 * onCreate reads the extras and permissions before building views, so initViews can rely on
 * batchType, editPosition and the permission flags. A NumberKeyboardFragment takes the input, and
 * onClick changes which field it writes to. Its listener calls saveBatchEdit, which writes into
 * the shared variants and finishes with a result code, while text watchers keep sell price, gross
 * margin and multiple in step with the buy price.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkProductColorSize

import common.PayNavigator

import java.math.BigDecimal
import java.math.RoundingMode

import me.grantland.widget.AutofitTextView

import cn.valririo.www.android_phone_pos.elc.R.id as ViewIds

import app.printer.config.AppState

/**
 * 服饰颜色尺码商品的批量编辑弹窗：售价、进价、库存与外部条码。
 */
class PopColorSizeBatchEditActivity : PopBaseActivity(), View.OnClickListener {
    /**
     * Edit mode, defaulting to 1 when the extra is absent. 1 edits stock only and 6 edits the
     * external barcode only. 4 edits the single variant at editPosition, and 2 filters by the
     * chosen color and size with permission checks. Any other value updates sell price, buy price
     * and stock on the matching variants without permission checks.
     */
    private var batchType: Int = 1
    /**
     * Index into AppState.colorSizeProducts, read only in mode 4. At -1 the fields are not
     * prefilled, and saving writes nothing but still finishes with RESULT_FIRST_USER.
     */
    private var editPosition: Int = -1
    /**
     * Options for the color picker. They are assigned only in mode 2, where an extra entry with id
     * 10001 is appended to stand for every color.
     */
    private lateinit var selectableColors: ArrayList<SdkProductColorSize>
    private lateinit var selectableSizes: ArrayList<SdkProductColorSize>
    /**
     * Its current input view decides which field receives key presses, and which text watcher is
     * allowed to recompute the other price fields.
     */
    private lateinit var keyboardFragment: NumberKeyboardFragment
    /**
     * Set from the picker result. Null means saveBatchEdit applies no filter on attribute1.
     */
    private var selectedColor: SdkProductColorSize? = null
    /**
     * Set from the picker result. Null means saveBatchEdit applies no filter on attribute2.
     */
    private var selectedSize: SdkProductColorSize? = null
    /**
     * Gates writing stock in mode 2 and enables the stock row in modes other than 1 and 6.
     */
    private var canEditStock = false
    /**
     * Gates writing buy price in modes 2 and 4. When false, the buy price is shown masked and its
     * row is disabled.
     */
    private var canEditBuyPrice = false

    /**
     * Fills the mode fields from the launching intent. With no intent the defaults stay, so the
     * dialog runs as a stock-only edit.
     */
    private fun readIntentExtras() {
        getIntent()?.let {
            batchType = it.getIntExtra("intentTypeSetting", 1)
            // Only mode 2 reads the color and size lists, because only mode 2 shows the color and
            // size pickers.
            if (batchType == 2) {
                selectableColors = it.getSerializableExtra("colorSelected") as ArrayList<SdkProductColorSize>
                selectableSizes = it.getSerializableExtra("sizeSelected") as ArrayList<SdkProductColorSize>
                // Appended sentinel: saveBatchEdit treats id 10001 as matching any attribute1, so
                // choosing it is the same as no color filter.
                selectableColors.add(SdkProductColorSize().apply {
                    name = getString(R.string.all_color)
                    id = 10001L
                })
                // Sentinel for sizes: id 10002 matches any attribute2 in saveBatchEdit.
                selectableSizes.add(SdkProductColorSize().apply {
                    name = getString(R.string.all_size)
                    id = 10002L
                })
            } else if (batchType == 4) {
                // Only mode 4 uses a position. The index is read straight from
                // AppState.colorSizeProducts without a bounds check here.
                editPosition = it.getIntExtra("position", -1)
            }
        }

        // Permissions are looked up in every mode, after the extras, so initViews and
        // saveBatchEdit both see them.
        canEditStock = AppState.hasAuth(1369619075620503731L)
        canEditBuyPrice = AppState.hasAuth(1376879633495704861L)
    }

    /**
     * Hides the rows that do not apply to the mode, chooses the keyboard's first target, prefills
     * the values and wires click listeners. bindPriceWatchers runs before any text is set, so the
     * prefills below already pass through the watchers.
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        (findCachedView(ViewIds.close_ib) as ImageButton).setOnClickListener(this)
        keyboardFragment = NumberKeyboardFragment.newInstance()
        bindPriceWatchers()
        // Mode 1 leaves only the stock row visible and starts it at "0".
        if (batchType == 1) {
            (findCachedView(ViewIds.colorRl) as RelativeLayout).visibility = View.GONE
            findCachedView(ViewIds.colorDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.sizeRl) as RelativeLayout).visibility = View.GONE
            findCachedView(ViewIds.sizeDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.sellPriceRl) as LinearLayout).visibility = View.GONE
            findCachedView(ViewIds.sellPriceDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.buyPriceRl) as RelativeLayout).visibility = View.GONE
            findCachedView(ViewIds.buyPriceDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.extBarcodeRl) as RelativeLayout).visibility = View.GONE
            // Key presses go to the stock field from the start.
            keyboardFragment.setInputView(findCachedView(ViewIds.stockInputTv) as TextView?)
            (findCachedView(ViewIds.stockInputTv) as TextView).text = "0"
        } else if (batchType == 6) {
            (findCachedView(ViewIds.colorRl) as RelativeLayout).visibility = View.GONE
            findCachedView(ViewIds.colorDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.sizeRl) as RelativeLayout).visibility = View.GONE
            findCachedView(ViewIds.sizeDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.sellPriceRl) as LinearLayout).visibility = View.GONE
            findCachedView(ViewIds.sellPriceDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.buyPriceRl) as RelativeLayout).visibility = View.GONE
            findCachedView(ViewIds.buyPriceDv)!!.visibility = View.GONE
            (findCachedView(ViewIds.stockRl) as RelativeLayout).visibility = View.GONE
            // Mode 6 keeps only the barcode row, and the keyboard types into the barcode EditText.
            keyboardFragment.setInputView(findCachedView(ViewIds.extBarcodeInputTv) as EditText?)
        } else {
            (findCachedView(ViewIds.sellPriceTv) as TextView).text =
                getString(R.string.product_sellprice_add)
            (findCachedView(ViewIds.buyPriceTv) as TextView).text =
                getString(R.string.product_buyprice_add)
            // The sell field becomes the input view before it is prefilled, so its watcher counts
            // the prefill as keyboard input. In mode 4, for example, buy 10 and sell 25 fill in
            // the multiple as 2.500.
            keyboardFragment.setInputView(findCachedView(ViewIds.sellprice_et) as TextView?)
            (findCachedView(ViewIds.sellprice_et) as TextView).isActivated = true
            // Mode 4 shows one variant, so the color and size pickers are hidden. Its name row
            // shows attribute1 -- attribute2.
            if (batchType == 4) {
                (findCachedView(ViewIds.colorRl) as RelativeLayout).visibility = View.GONE
                findCachedView(ViewIds.colorDv)!!.visibility = View.GONE
                (findCachedView(ViewIds.sizeRl) as RelativeLayout).visibility = View.GONE
                findCachedView(ViewIds.sizeDv)!!.visibility = View.GONE
                // Setting buy price before sell price matters here. The buy watcher does nothing
                // because buy is not the input view, and the sell watcher then sees the real buy
                // price.
                if (editPosition != -1) {
                    val product = AppState.colorSizeProducts[editPosition]
                    (findCachedView(ViewIds.nameTv) as AutofitTextView).text =
                        "${product.sdkProduct.attribute1} -- ${product.sdkProduct.attribute2}"
                    (findCachedView(ViewIds.buyPriceInputTv) as TextView).text =
                        NumberUtil.formatDecimal(product.sdkProduct.buyPrice)
                    (findCachedView(ViewIds.sellprice_et) as TextView).text =
                        NumberUtil.formatDecimal(product.sdkProduct.sellPrice)
                    (findCachedView(ViewIds.stockInputTv) as TextView).text =
                        NumberUtil.formatDecimal(product.sdkProduct.stock)
                }
            } else {
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).text = "0"
                (findCachedView(ViewIds.sellprice_et) as TextView).text = "0"
                (findCachedView(ViewIds.stockInputTv) as TextView).text = "0"
            }
            // Masking runs after the prefill, so in mode 4 the stored buy price is replaced on
            // screen by "***".
            if (!canEditBuyPrice) {
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).text = "***"
                (findCachedView(ViewIds.buyPriceInputLl) as LinearLayout).isEnabled = false
            }
            // The stock row stays visible but cannot be clicked, so the keyboard can never target
            // it.
            if (!canEditStock) {
                (findCachedView(ViewIds.stockInputLl) as LinearLayout).isEnabled = false
            }
        }
        (findCachedView(ViewIds.buyPriceInputLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.stockInputLl) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.colorRl) as RelativeLayout).setOnClickListener(this)
        (findCachedView(ViewIds.sizeRl) as RelativeLayout).setOnClickListener(this)
        // The keyboard fragment is placed in keyboard_fl. Its listener is set after the fragment
        // is added.
        addFragment(keyboardFragment, R.id.keyboard_fl, false)
        // Whatever the keyboard reports through this listener starts a save. The passed key is
        // ignored, because saveBatchEdit reads every value from the fields.
        keyboardFragment.setInputListener { key -> saveBatchEdit(key) }
    }

    /**
     * Validates the fields for the current mode and writes them into AppState.colorSizeProducts,
     * then finishes with a result code. If a required field is empty, it shows a toast and writes
     * nothing.
     */
    private fun saveBatchEdit(input: String?) {
        when (batchType) {
            1 -> {
                // Only emptiness is checked. The same parsed stock is written to every variant in
                // the list.
                if ((findCachedView(ViewIds.stockInputTv) as TextView).text.toString().isNotEmpty()) {
                    for (product in AppState.colorSizeProducts) {
                        product.sdkProduct.stock = NumberUtil.parseDecimal(
                            (findCachedView(ViewIds.stockInputTv) as TextView).text.toString()
                        )
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToast(R.string.enter_stock_first)
                }
            }

            6 -> {
                // The barcode text is copied as is, with no trimming, onto every variant.
                if ((findCachedView(ViewIds.extBarcodeInputTv) as EditText).text.toString().isEmpty()) {
                    showToast(R.string.enter_extbarcode_first)
                } else {
                    for (product in AppState.colorSizeProducts) {
                        product.sdkProduct.extBarcode = (findCachedView(ViewIds.extBarcodeInputTv) as EditText).text.toString()
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            else -> {
                // Checks run in the order sell, buy, stock. The first empty one shows its toast,
                // and nothing is written.
                if ((findCachedView(ViewIds.sellprice_et) as TextView).text.isNullOrEmpty()) {
                    showToast(R.string.enter_sell_price_first)
                } else if ((findCachedView(ViewIds.buyPriceInputTv) as TextView).text.isNullOrEmpty()) {
                    showToast(R.string.enter_buy_price_first)
                } else if ((findCachedView(ViewIds.stockInputTv) as TextView).text.isNullOrEmpty()) {
                    showToast(R.string.enter_stock_first)
                } else {
                    // Each field is parsed once, and the result is shared by every variant updated
                    // below.
                    val sellPrice =
                        NumberUtil.parseDecimal((findCachedView(ViewIds.sellprice_et) as TextView).text.toString())
                    val buyPrice =
                        NumberUtil.parseDecimal((findCachedView(ViewIds.buyPriceInputTv) as TextView).text.toString())
                    val stock =
                        NumberUtil.parseDecimal((findCachedView(ViewIds.stockInputTv) as TextView).text.toString())
                    // Mode 4 ends with RESULT_FIRST_USER rather than RESULT_OK, so the caller can
                    // tell a single-variant edit from a batch.
                    if (batchType == 4) {
                        if (editPosition != -1) {
                            val product = AppState.colorSizeProducts[editPosition]
                            product.sdkProduct.sellPrice = sellPrice
                            // Without permission the stored buy price is left unchanged, whatever
                            // the field shows.
                            if (canEditBuyPrice) {
                                product.sdkProduct.buyPrice = buyPrice
                            }
                            product.sdkProduct.stock = stock
                        }
                        setResult(Activity.RESULT_FIRST_USER)
                        finish()
                    } else {
                        for (product in AppState.colorSizeProducts) {
                            // With no color and no size chosen, every product is updated.
                            // Otherwise attribute1 and attribute2 must equal the chosen names,
                            // unless the 'all' entry is chosen.
                            if ((selectedColor == null
                                    || (selectedColor!!.id == 10001L
                                        || product.sdkProduct.attribute1 == selectedColor!!.name))
                                && (selectedSize == null
                                    || (selectedSize!!.id == 10002L
                                        || product.sdkProduct.attribute2 == selectedSize!!.name))
                            ) {
                                // Mode 2 writes stock and buy price only with the matching
                                // permission. For example, with color "Red" and the all-size entry
                                // chosen, every variant whose attribute1 is "Red" gets the new
                                // sell price.
                                if (batchType == 2) {
                                    if (canEditStock) {
                                        product.sdkProduct.stock = stock
                                    }
                                    if (canEditBuyPrice) {
                                        product.sdkProduct.buyPrice = buyPrice
                                    }
                                } else {
                                    // Modes other than 2 and 4 write buy price and stock with no
                                    // permission check.
                                    product.sdkProduct.buyPrice = buyPrice
                                    product.sdkProduct.stock = stock
                                }
                                // Sell price is written to every matched variant in both branches.
                                product.sdkProduct.sellPrice = sellPrice
                            }
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Links buy price, sell price, gross margin and multiple. The three derived fields get
     * TYPE_NULL, so the custom keyboard supplies their input. Each watcher acts only when its own
     * field is the keyboard's input view, so the fields it fills in do not recompute in turn.
     */
    private fun bindPriceWatchers() {
        (findCachedView(ViewIds.sellprice_et) as TextView).inputType = InputType.TYPE_NULL
        (findCachedView(ViewIds.gross_margin_et) as TextView).inputType = InputType.TYPE_NULL
        (findCachedView(ViewIds.multiple_et) as TextView).inputType = InputType.TYPE_NULL
        (findCachedView(ViewIds.sell_price_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.gross_margin_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(ViewIds.multiple_ll) as LinearLayout).setOnClickListener(this)

        (findCachedView(ViewIds.buyPriceInputTv) as TextView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // A new buy price is not pushed into the others. All three derived fields are cleared,
            // so stale values cannot stay.
            override fun afterTextChanged(s: Editable) {
                if ((findCachedView(ViewIds.buyPriceInputTv) as TextView?) == keyboardFragment.getInputView()) {
                    (findCachedView(ViewIds.sellprice_et) as TextView).text = ""
                    (findCachedView(ViewIds.gross_margin_et) as TextView).text = ""
                    (findCachedView(ViewIds.multiple_et) as TextView).text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        (findCachedView(ViewIds.sellprice_et) as TextView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Margin is (sell - buy) / sell, rounded to 3 places HALF_UP and then scaled by
            // NumberUtil.DEFAULT_DISCOUNT. Multiple is sell / buy to 3 places. For example, buy 10
            // and sell 25 give a margin ratio of 0.600 before scaling and a multiple of 2.500.
            override fun afterTextChanged(s: Editable) {
                val baseBuyPrice =
                    AmountFormatter.parseAmount((findCachedView(ViewIds.buyPriceInputTv) as TextView).text.toString())
                // A buy price of zero or less skips everything, which avoids dividing by buy for
                // the multiple.
                if (baseBuyPrice.signum() > 0
                    && (findCachedView(ViewIds.sellprice_et) as TextView?) == keyboardFragment.getInputView()
                ) {
                    // Clearing the sell price clears the values derived from it.
                    if (s.isEmpty()) {
                        (findCachedView(ViewIds.gross_margin_et) as TextView).text = ""
                        (findCachedView(ViewIds.multiple_et) as TextView).text = ""
                    } else {
                        val currentSellPrice =
                            AmountFormatter.parseAmount((findCachedView(ViewIds.sellprice_et) as TextView).text.toString())
                        // A sell price of zero or less cannot divide the profit, so both derived
                        // fields are blanked.
                        if (currentSellPrice.signum() > 0) {
                            val profit = currentSellPrice.subtract(baseBuyPrice)
                            val grossMargin =
                                profit.divide(currentSellPrice, 3, RoundingMode.HALF_UP)
                                    .multiply(NumberUtil.DEFAULT_DISCOUNT)
                            (findCachedView(ViewIds.gross_margin_et) as TextView).text =
                                NumberUtil.formatAmount(grossMargin)
                            val multiple =
                                currentSellPrice.divide(baseBuyPrice, 3, RoundingMode.HALF_UP)
                            (findCachedView(ViewIds.multiple_et) as TextView).text =
                                NumberUtil.formatAmount(multiple)
                        } else {
                            (findCachedView(ViewIds.gross_margin_et) as TextView).text = ""
                            (findCachedView(ViewIds.multiple_et) as TextView).text = ""
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        (findCachedView(ViewIds.gross_margin_et) as TextView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Inverse of the sell watcher: sell = buy / (1 - margin / DEFAULT_DISCOUNT) to 9
            // places, then multiple = sell / buy. For example, buy 10 and a margin at 0.6 of
            // DEFAULT_DISCOUNT give sell 10 / 0.4 = 25 and multiple 2.5.
            override fun afterTextChanged(s: Editable) {
                val baseBuyPrice =
                    AmountFormatter.parseAmount((findCachedView(ViewIds.buyPriceInputTv) as TextView).text.toString())
                // It returns early when the buy price is not positive or another field is being
                // typed.
                if (baseBuyPrice.signum() <= 0 || (findCachedView(ViewIds.gross_margin_et) as TextView?) != keyboardFragment.getInputView()) {
                    return
                }
                if (s.isEmpty()) {
                    (findCachedView(ViewIds.sellprice_et) as TextView).text = ""
                    (findCachedView(ViewIds.multiple_et) as TextView).text = ""
                } else {
                    val grossMargin =
                        AmountFormatter.parseAmount((findCachedView(ViewIds.gross_margin_et) as TextView).text.toString())
                    // A margin at or above DEFAULT_DISCOUNT would make the divisor zero or
                    // negative. An error is set on the field, and sell price and multiple keep
                    // their old text.
                    if (grossMargin >= NumberUtil.DEFAULT_DISCOUNT) {
                        (findCachedView(ViewIds.gross_margin_et) as TextView).error =
                            "\u6bdb\u5229\u7387\u4e0d\u80fd\u8d85\u8fc7100"
                    } else {
                        (findCachedView(ViewIds.gross_margin_et) as TextView).error = null
                        val sellPrice = baseBuyPrice.divide(
                            BigDecimal.ONE.subtract(grossMargin.divide(NumberUtil.DEFAULT_DISCOUNT)),
                            9,
                            RoundingMode.HALF_UP
                        )
                        (findCachedView(ViewIds.sellprice_et) as TextView).text =
                            NumberUtil.formatAmount(sellPrice)
                        // The multiple comes from the computed sell price rather than from the
                        // margin.
                        val multiple =
                            sellPrice.divide(baseBuyPrice, 9, RoundingMode.HALF_UP)
                        (findCachedView(ViewIds.multiple_et) as TextView).text =
                            NumberUtil.formatAmount(multiple)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        (findCachedView(ViewIds.multiple_et) as TextView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Sell price is buy × multiple with no rounding, and the margin then follows as in the
            // sell watcher. For example, buy 10 and multiple 2.5 give sell 25.0 and a margin ratio
            // of 0.600 before scaling.
            override fun afterTextChanged(s: Editable) {
                val baseBuyPrice =
                    AmountFormatter.parseAmount((findCachedView(ViewIds.buyPriceInputTv) as TextView).text.toString())
                // The same guard as the sell watcher: a positive buy price, and this field as the
                // keyboard's input view.
                if (baseBuyPrice.signum() > 0
                    && (findCachedView(ViewIds.multiple_et) as TextView?) == keyboardFragment.getInputView()
                ) {
                    if (s.isEmpty()) {
                        (findCachedView(ViewIds.sellprice_et) as TextView).text = ""
                        (findCachedView(ViewIds.gross_margin_et) as TextView).text = ""
                    } else {
                        val sellPrice = baseBuyPrice.multiply(
                            AmountFormatter.parseAmount(
                                (findCachedView(ViewIds.multiple_et) as TextView).text.toString()
                            )
                        )
                        (findCachedView(ViewIds.sellprice_et) as TextView).text =
                            NumberUtil.formatAmount(sellPrice)
                        // 售价为 0 时无法计算毛利率
                        if (sellPrice.signum() > 0) {
                            val profit = sellPrice.subtract(baseBuyPrice)
                            val grossMargin =
                                profit.divide(sellPrice, 3, RoundingMode.HALF_UP)
                                    .multiply(NumberUtil.DEFAULT_DISCOUNT)
                            (findCachedView(ViewIds.gross_margin_et) as TextView).text =
                                NumberUtil.formatAmount(grossMargin)
                        } else {
                            (findCachedView(ViewIds.gross_margin_et) as TextView).text = ""
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Accepts a picked color or size only for request code 181 with RESULT_OK and data. The
     * "intentType" extra 1 means color, and any other value means size. Choosing an "all" entry
     * still stores it and shows its name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 181 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getIntExtra("intentType", 1) == 1) {
                selectedColor = data.getSerializableExtra("intentSelected") as SdkProductColorSize
                (findCachedView(ViewIds.colorTv) as TextView).text = selectedColor?.name
            } else {
                selectedSize = data.getSerializableExtra("intentSelected") as SdkProductColorSize
                (findCachedView(ViewIds.sizeTv) as TextView).text = selectedSize?.name
            }
        }
    }

    /**
     * Moves keyboard input between fields. The selected and activated flags mark the highlighted
     * field, and the soft keyboard for the barcode EditText is hidden. After any click, including
     * close, the barcode field loses focus.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> finish()
            // The 1 and 2 passed to the picker match the "intentType" value that onActivityResult
            // reads back.
            R.id.colorRl -> PayNavigator.startColorSizeSelect(this, 1, selectableColors, selectedColor)
            R.id.sizeRl -> PayNavigator.startColorSizeSelect(this, 2, selectableSizes, selectedSize)
            R.id.sell_price_ll -> {
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isActivated = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isActivated = false
                // After this change the sell watcher is the active one, so editing here updates
                // margin and multiple.
                keyboardFragment.setInputView(findCachedView(ViewIds.sellprice_et) as TextView?)
                (findCachedView(ViewIds.sellprice_et) as TextView).isSelected = true
                (findCachedView(ViewIds.gross_margin_et) as TextView).isSelected = false
                (findCachedView(ViewIds.multiple_et) as TextView).isSelected = false
                (findCachedView(ViewIds.sellprice_et) as TextView).isActivated = true
                (findCachedView(ViewIds.gross_margin_et) as TextView).isActivated = false
                (findCachedView(ViewIds.multiple_et) as TextView).isActivated = false
                ActionGuard.hideKeyboard(findCachedView(ViewIds.extBarcodeInputTv) as EditText)
            }
            // Makes gross margin the active field, so its watcher computes sell price and
            // multiple.
            R.id.gross_margin_ll -> {
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isActivated = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isActivated = false
                keyboardFragment.setInputView(findCachedView(ViewIds.gross_margin_et) as TextView?)
                (findCachedView(ViewIds.sellprice_et) as TextView).isSelected = false
                (findCachedView(ViewIds.gross_margin_et) as TextView).isSelected = true
                (findCachedView(ViewIds.multiple_et) as TextView).isSelected = false
                (findCachedView(ViewIds.sellprice_et) as TextView).isActivated = false
                (findCachedView(ViewIds.gross_margin_et) as TextView).isActivated = true
                (findCachedView(ViewIds.multiple_et) as TextView).isActivated = false
                ActionGuard.hideKeyboard(findCachedView(ViewIds.extBarcodeInputTv) as EditText)
            }
            // Makes multiple the active field, so its watcher computes sell price and margin.
            R.id.multiple_ll -> {
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isActivated = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isActivated = false
                keyboardFragment.setInputView(findCachedView(ViewIds.multiple_et) as TextView?)
                (findCachedView(ViewIds.sellprice_et) as TextView).isSelected = false
                (findCachedView(ViewIds.gross_margin_et) as TextView).isSelected = false
                (findCachedView(ViewIds.multiple_et) as TextView).isSelected = true
                (findCachedView(ViewIds.sellprice_et) as TextView).isActivated = false
                (findCachedView(ViewIds.gross_margin_et) as TextView).isActivated = false
                (findCachedView(ViewIds.multiple_et) as TextView).isActivated = true
                ActionGuard.hideKeyboard(findCachedView(ViewIds.extBarcodeInputTv) as EditText)
            }
            // Typing a buy price triggers the buy watcher, which clears the three derived fields.
            R.id.buyPriceInputLl -> {
                keyboardFragment.setInputView(findCachedView(ViewIds.buyPriceInputTv) as TextView?)
                (findCachedView(ViewIds.sellprice_et) as TextView).isSelected = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isSelected = true
                (findCachedView(ViewIds.stockInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.sellprice_et) as TextView).isActivated = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isActivated = true
                (findCachedView(ViewIds.stockInputTv) as TextView).isActivated = false
                ActionGuard.hideKeyboard(findCachedView(ViewIds.extBarcodeInputTv) as EditText)
            }
            // Only the stock field becomes active, and no watcher is tied to it.
            R.id.stockInputLl -> {
                keyboardFragment.setInputView(findCachedView(ViewIds.stockInputTv) as TextView?)
                (findCachedView(ViewIds.sellprice_et) as TextView).isSelected = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isSelected = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isSelected = true
                (findCachedView(ViewIds.sellprice_et) as TextView).isActivated = false
                (findCachedView(ViewIds.buyPriceInputTv) as TextView).isActivated = false
                (findCachedView(ViewIds.stockInputTv) as TextView).isActivated = true
                ActionGuard.hideKeyboard(findCachedView(ViewIds.extBarcodeInputTv) as EditText)
            }
        }
        (findCachedView(ViewIds.extBarcodeInputTv) as EditText).clearFocus()
    }

    /**
     * The order matters: the layout must exist before the views are looked up, and the extras must
     * be read before initViews checks the mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_price_stock)
        readIntentExtras()
        initViews()
    }

    /**
     * Memoizes findViewById by id. Only non-null results are cached, so an id missing from the
     * layout is looked up again on every call and returns null.
     */
    fun findCachedView(viewId: Int): View? {
        var cached = viewCache[viewId]
        if (cached == null) {
            cached = findViewById(viewId)
            if (cached != null) {
                viewCache[viewId] = cached
            }
        }
        return cached
    }

    /**
     * Initialized during construction, so it is ready before onCreate first calls findCachedView.
     * Entries stay for the life of the activity.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object
}
