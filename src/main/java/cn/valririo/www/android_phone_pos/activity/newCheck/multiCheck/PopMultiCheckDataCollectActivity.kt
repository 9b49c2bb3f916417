/*
 * Shows one product passed in through the intent, lets the user type a counted quantity on a
 * numeric keyboard fragment, and returns that product with its updated quantity and unit to the
 * caller. onCreate reads the "product", "position" and "canEditQty" extras and fills the screen
 * through bindProduct: image, barcode, name, unit selector, stock and price totals. Later edits to
 * the input recompute the price totals. A keyboard action runs submitResult, which either adds the
 * typed count to the product's prior qty or replaces it. It also writes the chosen unit into the
 * product and finishes with RESULT_OK. The units, selectedUnit and qty fields are shared between
 * display and submission, so the unit shown in the selector is the unit that gets returned.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.databinding.PopMultiCheckDataCollectBinding
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ImageUrlUtil
import cn.valririo.www.util.isClothingRetailOrBaking
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit

import api.ApiConfig
import app.printer.config.AppConfig
import app.printer.config.AppState
import app.dao.ProductImageCache
import app.dao.ProductDao
import common.DisplayUtil
import log.AppLogger
import settings.PosSettings
import unit.ProductUnitHelper

import java.math.BigDecimal

/**
 * Popup screen for entering one product's count; a cancel from the close button returns
 * RESULT_CANCELED with no data.
 */
class PopMultiCheckDataCollectActivity : PopBaseActivity(), View.OnClickListener {
    private lateinit var binding: PopMultiCheckDataCollectBinding
    /**
     * Null only until onCreate's check passes; submitResult dereferences it with !! and mutates
     * this same object before returning it.
     */
    private var product: Product? = null
    private lateinit var sdkProduct: SdkProduct
    private lateinit var keyboardFragment: GenNumberKeyboardFragment
    private var unitPopup: PopupWindow? = null

    /**
     * Quantity the product carried on entry, not the typed value; shown in checkedQtyTv and used
     * as the base in add mode.
     */
    private var qty: BigDecimal? = null
    private var stockVisible: Boolean = false
    private var buyPriceVisible: Boolean = false

    private var units: List<SdkProductUnit>? = null
    private var selectedUnit: SdkProductUnit? = null

    /**
     * Echoed back unchanged in the result so the caller can match the row; stays -1 when the extra
     * is absent.
     */
    private var position = -1
    private var canEditQty = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before inflating, so binding and the other lateinit fields stay unset and none
        // of the setup below runs.
        if (AppState.isDataLost()) {
            restarting = true
            restartApp()
            return
        }


        binding = PopMultiCheckDataCollectBinding.inflate(layoutInflater, null, false).also { setContentView(it.root) }

        // The safe cast yields null for a missing or non-Product extra, which leads to the
        // toast-and-finish branch.
        product = intent.getSerializableExtra("product") as? Product
        position = intent.getIntExtra("position", -1)
        canEditQty = intent.getBooleanExtra("canEditQty", true)
        val prod = product
        if (prod == null || prod.sdkProduct == null) {
            showToast(R.string.product_not_exist)
            finish()
            return
        }

        // Both flags must be set before bindProduct, because refreshStock and refreshPrices inside
        // it read them.
        stockVisible = AppState.hasAuth(1369619075620456481)
        buyPriceVisible = AppState.hasAuth(1376879633495704861)

        // Runs before the TextWatcher is attached, so its initial setText of zero does not trigger
        // onInputChanged; bindProduct calls refreshPrices directly instead.
        bindProduct(prod)

        // Keyboard
        keyboardFragment = GenNumberKeyboardFragment.newInstance()
        if (PosSettings.isSimpleMode()) {
            keyboardFragment.setInputType(2)
        }
        addFragment(keyboardFragment, R.id.keyboard_fl, false)
        keyboardFragment.setInputView(binding.inputTv)
        // Type 12 applies only when both the setting and isClothingRetailOrBaking() hold;
        // otherwise type 9 is used.
        if (AppConfig.checkKeyboardSetting && isClothingRetailOrBaking()) {
            keyboardFragment.setInputType(12)
        } else {
            keyboardFragment.setInputType(9)
        }
        // Any keyboard action submits, whatever actionData carries.
        keyboardFragment.setOnActionListener(object : GenNumberKeyboardFragment.OnKeyboardActionListener {
            override fun onAction(actionData: String) {
                submitFromKeyboard()
            }
        })

        binding.inputTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onInputChanged()
            }
        })

        setupPopWindow()

        // actions
        binding.titleBar.findViewById<View>(R.id.close_ib).setOnClickListener(this)
        binding.unitTv.setOnClickListener(this)
        binding.unitDv.setOnClickListener(this)
        binding.unitArrow.setOnClickListener(this)

        initModeButtons()
    }

    /**
     * Caller must ensure product.sdkProduct is non-null. A disabled product (enable == 0) only
     * gets a toast and is still bound and can be submitted.
     */
    fun bindProduct(product: Product) {
        sdkProduct = product.sdkProduct!!
        if (sdkProduct.enable == 0) {
            showToast(R.string.product_has_been_disable)
        }

        qty = product.qty

        loadProductImage(product)

        binding.barcodeTv.setText(sdkProduct.barcode)
        binding.nameTv.setText(sdkProduct.name)

        // units
        val (unitList, selected) = ProductUnitHelper.getUnits(product, true)
        units = unitList
        selectedUnit = selected
        // The selector appears only with a non-empty unit list outside simple mode. With exactly
        // one unit the label is disabled, the divider is shown and the arrow is hidden, so
        // showUnitPopup never opens. selectedUnit!! assumes the helper returns a selection
        // whenever the list is non-empty.
        if (!units.isNullOrEmpty() && !PosSettings.isSimpleMode()) {
            binding.unitTv.visibility = View.VISIBLE
            binding.unitTv.text = selectedUnit!!.syncProductUnit.name
            if (units!!.size == 1) {
                binding.unitTv.isEnabled = false
                binding.unitDv.visibility = View.VISIBLE
                binding.unitArrow.visibility = View.GONE
            }

        } else {
            binding.unitTv.visibility = View.GONE
            binding.unitDv.visibility = View.GONE
            binding.unitArrow.visibility = View.GONE
        }

        // check count
        binding.inputTv.setText(NumberUtil.format(BigDecimal.ZERO))
        // the shown count is selected: the first key typed replaces it
        binding.inputTv.isActivated = true

        refreshStock()

        // prices
        refreshPrices()

        // qty
        refreshQtyText()
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space when accumulation is off. Add mode starts
     * active.
     */
    private fun initModeButtons() {
        binding.modeLl.visibility = if (AppConfig.checkQtyAccumulate) View.VISIBLE else View.INVISIBLE
        binding.addModeBtn.isActivated = true
        binding.setModeBtn.isActivated = false
        binding.addModeBtn.setOnClickListener { selectAddMode(it) }
        binding.setModeBtn.setOnClickListener { selectSetMode(it) }
    }

    /**
     * The two buttons are kept mutually exclusive; submitResult reads only addModeBtn.isActivated.
     */
    private fun selectAddMode(view: View) {
        binding.addModeBtn.isActivated = true
        binding.setModeBtn.isActivated = false
    }

    private fun selectSetMode(view: View) {
        binding.addModeBtn.isActivated = false
        binding.setModeBtn.isActivated = true
    }

    /**
     * Queries cover images by barcode. The loop fixes every non-empty path and keeps the last such
     * image. For example, with two covers where only the second has a path, the second is used.
     */
    private fun loadProductImage(product: Product) {
        val result = ProductImageCache.getInstance().queryImages(
            "barcode=? AND isCover=?",
            arrayOf(product.sdkProduct!!.barcode, "1")
        )

        var sdkProductImage: SdkProductImage? = null
        if (result.size > 0) {
            for (image in result) {
                if (image.path != null && image.path != "") {
                    image.path = ImageUrlUtil.fixImagePath(image.path)
                    sdkProductImage = image
                }
            }
        }

        binding.productIv.setDefaultImageResId(DisplayUtil.getDefaultProductImage())
        binding.productIv.setErrorImageResId(DisplayUtil.getDefaultProductImage())
        // No usable path sets a null URL, so only the default and error images configured above
        // apply.
        if (StringUtil.isEmpty(sdkProductImage?.path)) {
            binding.productIv.setImageUrl(null, ManagerApp.getImageLoader())
        } else {
            val url = ApiConfig.imageUrlPrefix + sdkProductImage!!.path
            binding.productIv.setImageUrl(url, ManagerApp.getImageLoader())
        }
    }

    /**
     * Shows stock only with the stock permission. The formatted stock is followed directly, with
     * no space, by the base unit name, or by nothing when there is no base unit.
     */
    private fun refreshStock() {
        if (stockVisible) {
            val unit = sdkProduct.baseUnit
            val stockText = unit?.syncProductUnit?.name ?: ""

            val storedProduct = ProductDao.getInstance().findEnabledByUid(sdkProduct.uid)
            // The stock stored for the product takes precedence over the product's own stock
            // field. Either way, the value is labelled with the base unit name.
            val stockValue = if (storedProduct != null) {
                NumberUtil.format(storedProduct.stock) + stockText
            } else {
                NumberUtil.format(sdkProduct.stock) + stockText
            }
            binding.stockTv.text = stockValue
            binding.stockTv.isEnabled = true
        } else {
            binding.stockTv.text = "--"
            binding.stockTv.isEnabled = false
        }
    }

    /**
     * When the count may not be edited, the keyboard is disabled here. The input is clicked so it
     * starts as the keyboard's target either way.
     */
    override fun loadData(): Boolean {
        if (!canEditQty) {
            keyboardFragment.setDisabled(true)
        }
        binding.inputTv.performClick()

        return super.loadData()
    }

    /**
     * Totals are price times the typed count. An empty input or a parse exception keeps key at
     * zero. Only a null result from parseDecimal shows "0". For example, a sell price of 2.50 with
     * input 4 multiplies to 10.00, which is then passed to formatAmount.
     */
    private fun refreshPrices() {
        var key: BigDecimal? = BigDecimal.ZERO
        try {
            if (binding.inputTv.length() > 0) {
                key = NumberUtil.parseDecimal(binding.inputTv.text.toString())
            }
        } catch (e: Exception) {
        }

        val sellTotal: String
        val buyTotal: String
        if (key != null) {
            val sellPrice = sdkProduct.sellPrice
            val sellAmount = sellPrice.multiply(key)
            sellTotal = NumberUtil.formatAmount(sellAmount)
            binding.sellAmountTv.text = sellTotal

            // Hidden buy totals are overwritten with "--" at the end of this method, so "***" is
            // never what remains displayed.
            buyTotal = if (buyPriceVisible) {
                val buyPrice = sdkProduct.buyPrice
                val buyAmount = buyPrice.multiply(key)
                NumberUtil.formatAmount(buyAmount)
            } else {
                "***"
            }
            binding.buyAmountTv.text = buyTotal
        } else {
            sellTotal = "0"
            binding.sellAmountTv.text = sellTotal

            buyTotal = "0"
            binding.buyAmountTv.text = buyTotal
        }

        binding.buyAmountTv.isEnabled = true
        if (!buyPriceVisible) {
            binding.buyAmountTv.text = "--"
            binding.buyAmountTv.isEnabled = false
        }
    }

    private fun refreshQtyText() {
        // A null qty counts as zero; the label is enabled only for a prior quantity above zero.
        val active = (qty ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0
        binding.checkedQtyTv.isEnabled = active
        val qtyStr = NumberUtil.format(qty)
        // Unit suffix follows the same visibility rule as the selector in bindProduct.
        val unitName = if (!units.isNullOrEmpty() && !PosSettings.isSimpleMode()) {
            selectedUnit!!.syncProductUnit.name
        } else {
            ""
        }
        binding.checkedQtyTv.text = qtyStr + unitName
    }

    private fun submitFromKeyboard() {
        submitResult()
    }

    private fun onInputChanged() {
        refreshPrices()
    }

    /**
     * Does nothing while a popup is already showing or when there are fewer than two units;
     * otherwise builds a new PopupWindow each time.
     */
    private fun showUnitPopup() {
        if (unitPopup != null && unitPopup!!.isShowing) {
            return
        }

        if (ListUtil.isEmpty(units) || units!!.size == 1) {
            return
        }

        unitPopup = PopupWindow(this)
        val contentView = View.inflate(this, R.layout.pop_discard_reason_selector, null)
        val lv = contentView.findViewById<ListView>(R.id.reason_list)

        val adapter = UnitAdapter()
        lv.adapter = adapter

        // Picking a row changes selectedUnit, which submitResult later returns, then refreshes the
        // label, the qty text and the totals.
        lv.setOnItemClickListener { parent, view, position, id ->
            selectedUnit = units!![position]
            binding.unitTv.text = selectedUnit!!.syncProductUnit.name
            refreshQtyText()
            if (unitPopup != null && unitPopup!!.isShowing) {
                unitPopup!!.dismiss()
            }
            // 更新金额
            refreshPrices()
        }

        unitPopup?.apply {
            setContentView(contentView)
            width = DisplayUtil.dpToPx(180)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ContextCompat.getDrawable(this@PopMultiCheckDataCollectActivity, R.drawable.white_rect))
            // Outside touches and focus let the popup close on a tap elsewhere.
            isOutsideTouchable = true
            isFocusable = true
            showAsDropDown(binding.unitTv)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close_ib -> {
                setResult(RESULT_CANCELED)
                finish()
            }

            R.id.unitTv, R.id.unit_dv, R.id.unit_arrow -> showUnitPopup()
        }
    }

    /**
     * Parses the input the same way as refreshPrices, but a failure or null-free empty input
     * becomes zero. Example with prior qty 5 and typed 3: add mode with accumulation enabled
     * stores 8; set mode, or accumulation disabled, stores 3.
     */
    private fun submitResult() {
        val intent = Intent()
        val product = product!!

        val totalCheckQty = try {
            if (binding.inputTv.length() > 0) NumberUtil.parseDecimal(binding.inputTv.text.toString()) else BigDecimal.ZERO
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        AppLogger.debug("inputOK totalCheckQty = $totalCheckQty")
        // addModeBtn is active by default even when the mode row is invisible, so the
        // checkQtyAccumulate check is what gates adding.
        product.qty =
            if (AppConfig.checkQtyAccumulate && binding.addModeBtn.isActivated) {
                (qty ?: BigDecimal.ZERO).add(totalCheckQty)
            } else {
                totalCheckQty
            }
        AppLogger.debug("PopMultiCheckActivityNew qty = $totalCheckQty")

        // The result carries the name and uid of the unit picked in the popup when the selector is
        // shown, otherwise those of the base unit when a base unit exists.
        val baseUnit = if (!units.isNullOrEmpty() && !PosSettings.isSimpleMode()) selectedUnit else sdkProduct.baseUnit
        // With no selector and no base unit, the product's existing unit name and uid are left as
        // they were.
        if (baseUnit != null) {
            AppLogger.debug("baseUnit.name = ${baseUnit.syncProductUnit.name}")
            product.productUnitName = baseUnit.syncProductUnit.name
            product.productUnitUid = baseUnit.syncProductUnit.uid
        }
        // this.product is the same object just mutated above, and position lets the caller put it
        // back in place.
        intent.putExtra("product", this.product)
        intent.putExtra("position", position)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Reads the activity's units list directly, so it reflects that list at the time of each call.
     */
    inner class UnitAdapter : BaseAdapter() {
        override fun getCount() = units!!.size
        override fun getItem(position: Int): Any? = units!![position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, converView: View?, parent: ViewGroup): View {

            val view =
                converView ?: View.inflate(parent.context, R.layout.adapter_text, null)
            val holder = view.tag as? UnitViewHolder ?: UnitViewHolder(view).also { view.tag = it }
            // The holder remembers the last position it bound, so a recycled view already showing
            // this row is not rebound.
            if (holder.position != position) {
                holder.bind(position)
            }
            return view
        }

        inner class UnitViewHolder(rootView: View) {

            private val nameView: TextView = rootView.findViewById(R.id.text_tv)

            var position: Int = -1
                private set

            fun bind(pos: Int) {
                val unit = units!![pos]
                nameView.text = unit.syncProductUnit.name
                position = pos
            }
        }
    }
}
