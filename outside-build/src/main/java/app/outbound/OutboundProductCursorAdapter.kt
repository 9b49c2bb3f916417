/*
 * Fills outbound list rows from a product cursor with barcode, name, quantity and supplier taken
 * from the current selling data, plus a price chosen by priceType. newView inflates each row once
 * and stores a ViewHolder in its tag. bindView reads the product from the cursor, may swap it for
 * a sibling row that shares attribute5, then hands its SdkProduct to the holder. The buy-price
 * flag is read once per adapter, so a change to it only shows up in a new adapter.
 */
package app.outbound

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.dao.ProductDao
import dao.SyncProductPriceDao
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import logging.Logger
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductUnit
import java.math.BigDecimal

/**
 * priceType is compared against PriceType ordinals; the third superclass argument turns on
 * autoRequery for the cursor.
 */
class OutboundProductCursorAdapter(
    context: Context?,
    cursor: Cursor?,
    private val priceType: Int
) :
    CursorAdapter(context, cursor, true) {
    private val productManager: ProductDao
    /**
     * Read once at construction; when false, both buy-price modes leave the price as "***".
     */
    private val buyPriceEnabled = AppState.isEnabled(1376879633495704861L)

    init {
        productManager = ProductDao.getInstance()
    }

    /**
     * Expects the ViewHolder that newView stored in the view's tag.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        var product = productManager.readProductWithPrice(cursor, BigDecimal.ONE)
        // When the row has more variants and a non-empty attribute5, every product sharing that
        // attribute5 is queried, and the one whose attribute7 is "1" replaces this row, keeping
        // its min/max price and barcode display flags; if several match, the last one in the list
        // wins.
        if (product.isHasMore && !TextUtils.isEmpty(product.sdkProduct.attribute5)) {
            val productList = productManager.queryProducts("attribute5=?", arrayOf<String>(product.sdkProduct.attribute5))
            if (productList.size > 0) {
                for (tmpSdkProduct in productList) {
                    if ("1" == tmpSdkProduct.attribute7) {
                        val lowestUnitProduct = Product(tmpSdkProduct, BigDecimal.ONE)
                        lowestUnitProduct.showMinPrice = product.showMinPrice
                        lowestUnitProduct.showMaxPrice = product.showMaxPrice
                        lowestUnitProduct.showBarcode = product.showBarcode
                        product = lowestUnitProduct
                    }
                }
            }
        }
        val sdkProduct = product.sdkProduct
        Logger.debug("holder.img click = " + sdkProduct.name + ", hasMore = " + product.isHasMore())

        val holder = view.tag as ViewHolder?
        holder!!.bind(sdkProduct)
    }

    /**
     * Runs once per recycled row; caching the child views in the tag spares bindView from repeated
     * findViewById calls.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val view = inflater!!.inflate(R.layout.item_outbound, parent, false)

        val holder = ViewHolder()
        holder.bindViews(view)
        view.setTag(holder)

        return view
    }

    /**
     * Holds one row's views; bindViews must run before bind, because the lateinit fields stay
     * unset until then.
     */
    private inner class ViewHolder {
        private lateinit var barcodeTv: TextView
        private lateinit var nameTv: TextView
        private lateinit var supplierTv: TextView
        private lateinit var cntTv: TextView
        private lateinit var priceTv: TextView
        private lateinit var batchLl: LinearLayout

        fun bindViews(rootView: View) {
            barcodeTv = rootView.findViewById(R.id.barcode_tv)
            nameTv = rootView.findViewById(R.id.name_tv)
            supplierTv = rootView.findViewById(R.id.supplier_tv)
            cntTv = rootView.findViewById(R.id.cnt_tv)
            priceTv = rootView.findViewById(R.id.price_tv)
            batchLl = rootView.findViewById(R.id.batch_ll)
        }

        /**
         * batchLl is hidden on every bind because rows are recycled. Quantity and supplier appear
         * only when a product with the same uid is in salingPlus; otherwise both views are hidden.
         */
        fun bind(sdkProduct: SdkProduct?) {
            batchLl.visibility = View.GONE
            barcodeTv.text = sdkProduct!!.barcode

            nameTv.text = sdkProduct.name

            val saling: MutableList<Product> =
                AppState.sellingManager.sellingData.salingPlus
            // Matches by uid and takes the first match, so the count shown is that entry's qty.
            val product: Product? = saling.firstOrNull { p -> p.sdkProduct.uid == sdkProduct.uid }
            // 显示商品数量
            if (product != null) {
                supplierTv.visibility = View.VISIBLE
                cntTv.visibility = View.VISIBLE
                cntTv.setText("× " + NumberUtil.formatNumber(product.qty))
                if (product.sdkProduct.sdkSupplier != null) {
                    supplierTv.text = product.sdkProduct.sdkSupplier.name
                } else {
                    supplierTv.text = ""
                }
            } else {
                supplierTv.visibility = View.GONE
                cntTv.visibility = View.GONE
            }
            if (product != null && product.sdkProduct.sdkSupplier != null) {
                supplierTv.text = product.sdkProduct.sdkSupplier.name
            } else {
                supplierTv.text = ""
            }
            // 商品价格
            var displayPrice = "***"
            // Ordinal 0 uses the first synced last-buy price for this uid, converted through the
            // base unit when one exists; with no synced price it falls back to the sell price.
            if (priceType == PriceType.LAST_BUY_PRICE.ordinal) {
                if (buyPriceEnabled) {
                    val priceList =
                        SyncProductPriceDao.getInstance().queryList("productUid=?", arrayOf<String?>(sdkProduct.getUid().toString()))
                    if (ListUtil.isNotEmpty(priceList)) {
                        val buyPrice = priceList.get(0).getLastBuyPrice()
                        val sdkProductUnits: MutableList<SdkProductUnit?>? = sdkProduct.getSdkProductUnits()
                        // Stays 0 when no unit is marked base, which sends the code below down the
                        // raw buyPrice branch; e.g. a product with no units shows its stored last
                        // buy price unchanged.
                        var unitUid: Long = 0
                        if (!ListUtil.isEmpty(sdkProductUnits)) {
                            for (i in sdkProductUnits!!.indices) {
                                val sdkProductUnit = sdkProductUnits.get(i)
                                if (sdkProductUnit!!.isBase()) {
                                    val syncProductUnit = sdkProductUnit.getSyncProductUnit()
                                    unitUid = syncProductUnit.getUid()
                                    break
                                }
                            }
                        }
                        var convertBuyPrice: BigDecimal?
                        if (unitUid != 0L) {
                            convertBuyPrice = sdkProduct.getConvertUnitBuyPrice(0, unitUid, buyPrice)
                        } else {
                            convertBuyPrice = buyPrice
                        }
                        displayPrice = CurrencyConfig.symbol + NumberUtil.formatNumber(convertBuyPrice)
                    } else {
                        displayPrice = CurrencyConfig.symbol + NumberUtil.formatNumber(sdkProduct.getSellPrice())
                    }
                }
            } else if (priceType == PriceType.PURCHASE_PRICE.ordinal) {
                if (buyPriceEnabled) {
                    displayPrice = CurrencyConfig.symbol + NumberUtil.formatNumber(sdkProduct.getBuyPrice())
                }
            } else if (priceType == PriceType.SELL_PRICE.ordinal) {
                displayPrice = CurrencyConfig.symbol + NumberUtil.formatNumber(sdkProduct.getSellPrice())
            } else {
                // Any ordinal outside 0 to 2, such as 3 for WHOLESALE_PRICE, lands here and shows
                // getSellPrice2.
                displayPrice = CurrencyConfig.symbol + NumberUtil.formatNumber(sdkProduct.getSellPrice2())
            }
            priceTv.text = displayPrice
        }
    }
}
