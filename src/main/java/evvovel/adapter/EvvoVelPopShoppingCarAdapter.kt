/*
 * Shows the shopping cart's lines in a pop-up list and turns clicks on each row's minus, delete,
 * plus and quantity controls into changes to AppState.session. The list holds single products and
 * set meals: a GroupProduct with no main product is treated as a set meal and shows its items in a
 * nested list. getView builds or reuses a GroupViewHolder, which binds the row for the current
 * mode and stores the row position and an action type as view tags. The shared clickListener reads
 * those tags back in onButtonClick and decides whether to add, subtract, remove or open details.
 * fillTags builds attribute chips for both main rows and set-meal item rows.
 */
package evvovel.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.GroupProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.StaticListView
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.SdkProduct
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import checkout.CheckoutState
import common.DisplayUtil
import common.PayNavigator
import java.io.Serializable
import java.math.BigDecimal

/**
 * mode selects the row layout: 4 shows a tappable "xN" quantity and enables the detail jump, 5
 * shows the amount, and other values show the quantity editor.
 */
class EvvoVelPopShoppingCarAdapter(val activity: Activity, val mode: Int) : BaseAdapter() {
    /**
     * A copy of the session's group list is taken once when the adapter is built. Nothing in this
     * class assigns it again, so the session calls in onButtonClick do not change this list, and
     * click positions index this copy.
     */
    var groupProducts: ArrayList<GroupProduct>? = ArrayList(AppState.session.groupProducts)
        private set

    /**
     * The action codes are stored under R.id.tag_type by bind and compared in onButtonClick: -1
     * for subtract or delete, 1 for add, and 0 for the combined quantity area.
     */
    private val subtractTag = -1
    private val addTag = 1
    private var combinedTag = 0

    val clickListener = View.OnClickListener { v -> onButtonClick(v) }

    /**
     * Every row control shares this handler, so all context comes from the view's tags set in
     * bind.
     */
    private fun onButtonClick(v: View) {
        // Repeated taps within the guard's window are dropped, so one tap cannot apply a step
        // twice.
        if (ActionGuard.isFastClick()) return
        // Edits are ignored during checkout, and on any view that bind has not tagged.
        if (CheckoutState.checkingOut || v.getTag(R.id.tag_position) == null) {
            return
        }

        val position = v.getTag(R.id.tag_position) as Int
        if (v.getTag(R.id.tag_position) == null) {
            return
        }

        val type = v.getTag(R.id.tag_type) as Int

        // The index is the position tag that bind wrote, so it points into groupProducts.
        val groupProduct = groupProducts!![position]
        val checkoutProduct = groupProduct.getMainProduct()

        if (checkoutProduct == null) { // 代表是套餐
            if (type == subtractTag) {
                // For a set meal, subtract hands the whole group at this position to the session.
                AppState.session.subtractGroup(position, true)
            } else if (type == addTag) {
                val products = groupProduct.getGroupProducts()
                val newList = ArrayList<Product>(products.size)
                // One uid is stamped on every copied item, so the session receives the added set
                // meal as one batch.
                val groupBatchUid = NumberUtil.generateUid()
                for (product in products) {
                    // Each item is checked at its own quantity. The first shortfall shows a toast
                    // and returns before addGroupProducts, so nothing from the set meal is added.
                    if (!AppState.session.hasEnoughStock(product.sdkProduct, product.qty)) {
                        ManagerApp.getInstance().showToastRes(R.string.stock_not_enough)
                        return
                    }

                    // The edits below go to the copy returned by deepCopy, which is the object
                    // handed to the session.
                    val temp = product.deepCopy()
                    val packageItem = temp.ticketItemPackage
                    if (packageItem != null) {
                        val qty = packageItem.qty
                        // This scales a multi-portion item back to a single portion. Example:
                        // package qty 3, item qty 6, amount 30 gives item qty 2.000 and amount
                        // 10.000. The package copy gets qty 1 and a price equal to its sellPrice.
                        if (qty > BigDecimal.ONE) {
                            temp.qty = temp.qty.divide(qty, 3, BigDecimal.ROUND_HALF_EVEN) // 套餐份数强制变为1 数量和金额要除以份数
                            temp.amount = temp.amount.divide(qty, 3, BigDecimal.ROUND_HALF_EVEN)
                            val packageItemCopy = packageItem.deepCopy()
                            packageItemCopy.qty = BigDecimal.ONE
                            packageItemCopy.price = packageItem.sellPrice
                            temp.ticketItemPackage = packageItemCopy
                        }
                    }
                    temp.groupBatchUId = groupBatchUid
                    newList.add(temp)
                }
                AppState.session.addGroupProducts(newList)
            }
        } else {
            val sdkProduct = checkoutProduct.sdkProduct
            var baseQty = checkoutProduct.qty
            // The step used by plus and minus comes from AppState for this product, so it need not
            // be 1.
            val stepQty = AppState.getDefaultQty(sdkProduct)

            if (type == subtractTag) {
                // A weighed product cannot be stepped down, so minus clears it to zero and the
                // branch at the end removes the line.
                if (checkoutProduct.sdkProduct.isWeighting) {
                    baseQty = BigDecimal.ZERO
                } else {
                    // Example with step 1: qty 2.5 becomes 1.5. With qty 0.5, the qty is below the
                    // step, so it becomes 0 and the line is removed rather than going negative.
                    if (baseQty >= stepQty) {
                        baseQty -= stepQty
                    } else {
                        baseQty = BigDecimal.ZERO
                    }
                }
            } else if (type == addTag) {
                // A new total that reaches NumberUtil.MAX_QTY is refused with a toast, and the
                // line is left unchanged.
                if (baseQty.add(stepQty) >= NumberUtil.MAX_QTY) {
                    ManagerApp.getInstance().showToastRes(R.string.sale_qty_too_large)
                    return
                }

                // Stock is checked for the new total, not for the step alone. On a shortfall, the
                // helper may start a case request. If it does, its listener later adds stepQty at
                // this position through the session. Either way this path returns here without
                // touching the quantity.
                if (!AppState.session.hasEnoughStock(sdkProduct, baseQty.add(stepQty))) {
                    val baseActivity = activity as BaseActivity
                    val listener =
                        CaseProductStockHelper.OnProductReadyListener { product ->
                            AppState.session.addProductQty(
                                product,
                                position, stepQty
                            )
                        }
                    val helper = CaseProductStockHelper(baseActivity, listener)
                    val caseRequested = helper.tryCaseRequest(checkoutProduct, stepQty)

                    if (!caseRequested) {
                        ManagerApp.getInstance().showToastRes(R.string.stock_not_enough)
                    }
                    return
                }

                baseQty += stepQty
            } else if (type == combinedTag && mode == 4) {
                PayNavigator.openProductDetail(activity, checkoutProduct, position) // 跳转至
            }

            // Any quantity above zero is written to the product and pushed to the session. Zero or
            // less removes the line at this position.
            if (baseQty > BigDecimal.ZERO) {
                checkoutProduct.qty = baseQty
                AppState.session.updateProductQty(checkoutProduct, position)
            } else {
                AppState.session.removeProduct(position)
            }
        }
    }

    override fun getCount(): Int {
        // A null list shows as an empty cart.
        return if (groupProducts != null) groupProducts!!.size else 0
    }

    override fun getItem(position: Int): Any {
        return groupProducts!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * This uses the view-holder pattern: a row is inflated only when no recycled view is given,
     * and the holder rides on the view's tag for reuse.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: GroupViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chinese_food_pop_shopping_car, parent, false)
            holder = GroupViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as GroupViewHolder
        }

        val groupProduct = groupProducts!![position]
        holder.bind(position, groupProduct)

        return convertView
    }

    /**
     * Binds one recycled row view. It must set every visibility it depends on each time, because a
     * view can come back from a row of the other kind or another mode.
     */
    inner class GroupViewHolder(private val itemView: View) {

        /**
         * Shared flags are reset first, then the single-product and set-meal branches set their
         * own. The action tags are written last, so a reused view never keeps an old position.
         */
        fun bind(position: Int, groupProduct: GroupProduct) {
            val checkoutProduct = groupProduct.getMainProduct()
            val sdkProduct: SdkProduct

            itemView.findViewById<View>(R.id.gift_tv).visibility = View.GONE
            itemView.findViewById<View>(R.id.weight_amount_ll).visibility = View.GONE
            itemView.findViewById<View>(R.id.del_iv).visibility = View.VISIBLE
            // This is the single-product branch. The gift label appears only when getManualGift is
            // Boolean.TRUE, so null counts as not a gift.
            if (checkoutProduct != null) {
                sdkProduct = checkoutProduct.sdkProduct

                (itemView.findViewById<View>(R.id.name_tv) as TextView).text = sdkProduct.name
                itemView.findViewById<View>(R.id.gift_tv).visibility =
                    if (java.lang.Boolean.TRUE == checkoutProduct.getManualGift()) View.VISIBLE else View.GONE
                // In mode 4 the editable quantity is swapped for a read-only "xN" area, whose
                // click is tagged as the combined action.
                if (mode == 4) {
                    itemView.findViewById<View>(R.id.qty_ll).visibility = View.GONE
                    itemView.findViewById<View>(R.id.group_qty_ll).visibility = View.GONE
                    itemView.findViewById<View>(R.id.combined_qty_ll).visibility = View.VISIBLE
                    (itemView.findViewById<View>(R.id.combined_qty_tv) as AppCompatTextView).text =
                        "x" + NumberUtil.format(checkoutProduct.qty)

                    // While waiting for weighing, a waiting label takes the quantity area, and the
                    // delete icon is hidden in mode 4.
                    if (checkoutProduct.isWaitWeigh == 1) {
                        itemView.findViewById<View>(R.id.group_qty_ll).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.wait_weigh_tv).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.group_qty_et).visibility = View.GONE
                        itemView.findViewById<View>(R.id.del_iv).visibility = View.GONE
                    }
                } else {
                    (itemView.findViewById<View>(R.id.qty_et) as EditText).setText(
                        NumberUtil.format(checkoutProduct.qty))
                    // A weighed product shows its weight and price instead of the quantity editor.
                    if (sdkProduct.isWeighting && checkoutProduct.isWaitWeigh != 1) {
                        itemView.findViewById<View>(R.id.qty_ll).visibility = View.GONE
                        itemView.findViewById<View>(R.id.group_qty_ll).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.wait_weigh_tv).visibility = View.GONE
                        itemView.findViewById<View>(R.id.group_qty_et).visibility = View.GONE

                        itemView.findViewById<View>(R.id.weight_amount_ll).visibility = View.VISIBLE
                        // A manual discount other than NumberUtil.DEFAULT_DISCOUNT shows the
                        // original amount struck through, and marks the real amount as selected.
                        val disDiscount = checkoutProduct.getManualDiscount() != NumberUtil.DEFAULT_DISCOUNT
                        itemView.findViewById<View>(R.id.weight_amount_tv).visibility = if (disDiscount) {
                            (itemView.findViewById<View>(R.id.weight_amount_tv) as TextView).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        (itemView.findViewById<View>(R.id.weight_real_amount_tv) as TextView).isSelected = disDiscount
                        (itemView.findViewById<View>(R.id.weight_real_amount_tv) as TextView).text =
                            CurrencyConfig.symbol + NumberUtil.format(checkoutProduct.amount)
                        (itemView.findViewById<View>(R.id.weight_amount_tv) as TextView).text =
                            CurrencyConfig.symbol + NumberUtil.format(checkoutProduct.originalAmount)

                        val unit =
                            checkoutProduct.sdkProduct.baseUnitName

                        // The unit name becomes a suffix only when present. For example, with
                        // baseUnitName "kg" the weight text ends in "/kg"; with an empty name
                        // there is no slash.
                        val unitSuffix = if (StringUtil.isNotEmpty(checkoutProduct.sdkProduct.baseUnitName)) {
                            "/$unit"
                        } else {
                            ""
                        }

                        (itemView.findViewById<View>(R.id.weight_qty_tv) as TextView).text =
                            NumberUtil.formatScale(checkoutProduct.qty, "", 3) + unitSuffix
                    } else if (checkoutProduct.isWaitWeigh == 1) {
                        // A product waiting to be weighed shows the waiting label instead of a
                        // quantity.
                        itemView.findViewById<View>(R.id.qty_ll).visibility = View.GONE
                        itemView.findViewById<View>(R.id.group_qty_ll).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.wait_weigh_tv).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.group_qty_et).visibility = View.GONE
                    } else {
                        itemView.findViewById<View>(R.id.qty_ll).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.group_qty_ll).visibility = View.GONE
                    }
                }
                // The amount column is shown only in mode 5.
                if (mode == 5) {
                    itemView.findViewById<View>(R.id.amount_tv).visibility = View.VISIBLE
                    (itemView.findViewById<View>(R.id.amount_tv) as TextView).text =
                        NumberUtil.formatAmount(checkoutProduct.amount)
                } else {
                    itemView.findViewById<View>(R.id.amount_tv).visibility = View.GONE
                }
                // The nested item list and extra area are cleared because this view may be reused
                // from a set-meal row.
                itemView.findViewById<View>(R.id.ext_ll).visibility = View.GONE
                (itemView.findViewById<View>(R.id.group_product_ls) as StaticListView).adapter = null
                (itemView.findViewById<View>(R.id.group_product_ls) as StaticListView).visibility = View.GONE

                val plu_tag_pl = itemView.findViewById<View>(R.id.plu_tag_pl) as PredicateLayout
                fillTags(checkoutProduct, plu_tag_pl)

                // A remark shows only when it is non-null and non-empty, prefixed with the
                // product_remark string.
                if (checkoutProduct.remarks == null || checkoutProduct.remarks!!.isEmpty()) {
                    itemView.findViewById<View>(R.id.plu_remark_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.plu_remark_tv).visibility = View.VISIBLE
                    val tvContent =
                        DisplayUtil.getString(R.string.product_remark) + checkoutProduct.remarks
                    (itemView.findViewById<View>(R.id.plu_remark_tv) as TextView).text = tvContent
                }
            } else {
                // This is the set-meal branch. It shows the group name, the group quantity and the
                // nested item list, and hides the single-product views.
                itemView.findViewById<View>(R.id.combined_qty_ll).visibility = View.GONE
                (itemView.findViewById<View>(R.id.name_tv) as TextView).text = groupProduct.getGroupName()

                (itemView.findViewById<View>(R.id.group_qty_et) as EditText).setText(
                    NumberUtil.format(groupProduct.getGroupQty()))

                itemView.findViewById<View>(R.id.plu_tag_pl).visibility = View.GONE
                itemView.findViewById<View>(R.id.amount_tv).visibility = View.GONE
                itemView.findViewById<View>(R.id.plu_remark_tv).visibility = View.GONE
                itemView.findViewById<View>(R.id.group_qty_ll).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.wait_weigh_tv).visibility = View.GONE
                itemView.findViewById<View>(R.id.group_qty_et).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.qty_ll).visibility = View.GONE
                itemView.findViewById<View>(R.id.ext_ll).visibility = View.VISIBLE

                val products = groupProduct.getGroupProducts()
                // A new item adapter is built on every bind, so the nested list always reflects
                // this group's current items.
                val adapter = ComboProductAdapter(products)
                (itemView.findViewById<View>(R.id.group_product_ls) as StaticListView).adapter = adapter
                (itemView.findViewById<View>(R.id.group_product_ls) as StaticListView).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.group_product_ls) as StaticListView).onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, pos, id ->
                        onGroupItemClick(
                            groupProduct, position, parent,
                            view, pos, id
                        )
                    }
            }

            // The position and type tags are written on every bind so that recycled controls act
            // on the row now shown. Delete shares the subtract type, so it steps down like minus.
            itemView.findViewById<View>(R.id.subtract_iv).setTag(R.id.tag_position, position)
            itemView.findViewById<View>(R.id.subtract_iv).setTag(R.id.tag_type, subtractTag)
            itemView.findViewById<View>(R.id.del_iv).setTag(R.id.tag_position, position)
            itemView.findViewById<View>(R.id.del_iv).setTag(R.id.tag_type, subtractTag)
            itemView.findViewById<View>(R.id.add_iv).setTag(R.id.tag_position, position)
            itemView.findViewById<View>(R.id.add_iv).setTag(R.id.tag_type, addTag)
            itemView.findViewById<View>(R.id.combined_qty_ll).setTag(R.id.tag_position, position)
            itemView.findViewById<View>(R.id.combined_qty_ll).setTag(R.id.tag_type, combinedTag)

            itemView.findViewById<View>(R.id.subtract_iv).setOnClickListener(clickListener)
            itemView.findViewById<View>(R.id.del_iv).setOnClickListener(clickListener)
            itemView.findViewById<View>(R.id.add_iv).setOnClickListener(clickListener)
            itemView.findViewById<View>(R.id.combined_qty_ll).setOnClickListener(clickListener)
        }

        /**
         * The detail screen receives the item index as "position", the item itself as "product",
         * and the row as "groupPosition". The cast to Serializable throws if the item does not
         * implement it.
         */
        private fun onGroupItemClick(
            groupProduct: GroupProduct, position: Int, parent: AdapterView<*>, view: View,
            pos: Int, id: Long
        ) {
            val intent = Intent(activity, ProductDetailActivity::class.java)
            intent.putExtra("position", pos)
            intent.putExtra(
                "product",
                groupProduct.getGroupProducts().get(pos) as Serializable
            )
            intent.putExtra("groupPosition", position)
            PayNavigator.openActivity(activity, intent)
        }
    }

    /**
     * Tags come from two sources: the product's comma-separated attribute text from CheckoutState,
     * then one tag per selected attribute.
     */
    private fun fillTags(checkoutProduct: Product, plu_tag_pl: PredicateLayout) {
        val tags = ArrayList<String>()

        val plainTag = CheckoutState.getProductAttrs(checkoutProduct.sdkProduct)
        // An empty attribute string adds nothing; otherwise each comma-separated piece becomes its
        // own tag.
        if (plainTag.length > 0) {
            val temp = plainTag.split(",")
            for (get in temp) {
                tags.add(get)
            }
        }

        val attributes = checkoutProduct.tags
        if (ListUtil.isNotEmpty(attributes)) {
            // Example: name "Spicy", value "2", selected twice gives "Spicy(" + symbol + "2)X2". A
            // value that parses to zero omits the bracket, and a selected quantity of 1 omits the
            // "X" part.
            for (attribute in attributes) {
                val bigDecimal = NumberUtil.parseBigDecimal(attribute.attributeValue)
                val sb = StringBuilder(32)
                sb.append(attribute.attributeName)
                if (bigDecimal.compareTo(BigDecimal.ZERO) != 0) {
                    sb.append("(")
                        .append(CurrencyConfig.symbol)
                        .append(attribute.attributeValue)
                        .append(")")
                }
                if (attribute.getSelectedQty() > 1) {
                    sb.append("X").append(attribute.getSelectedQty())
                }
                tags.add(sb.toString())
            }
        }

        // Old chips are removed before adding new ones, since the layout may come from a recycled
        // row. With no tags, the layout is hidden.
        if (tags.size > 0) {
            plu_tag_pl.visibility = View.VISIBLE
            plu_tag_pl.removeAllViews()
            for (tag in tags) {
                val tagView = LayoutInflater.from(activity).inflate(R.layout.adapter_chinese_food_pop_shopping_car_tag, null)
                (tagView.findViewById<View>(R.id.tag_tv) as TextView).text = tag
                plu_tag_pl.addView(tagView)
            }
        } else {
            plu_tag_pl.visibility = View.GONE
        }
    }

    /**
     * Lists the items of one set meal inside its cart row, reusing each item view through
     * ProductHolder.
     */
    inner class ComboProductAdapter(private val products: List<Product>) : BaseAdapter() {

        override fun getCount(): Int {
            return products.size
        }

        override fun getItem(position: Int): Any {
            return products[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ProductHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chinese_food_pop_shopping_car_combo_product, parent, false)
                holder = ProductHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ProductHolder
            }

            val product = products[position]
            holder.bind(product)

            return convertView
        }

        inner class ProductHolder(private val itemView: View) {

            /**
             * Shows the item's name, an "xN" quantity, its attribute chips through the outer
             * fillTags, and its remark only when present.
             */
            fun bind(product: Product) {
                (itemView.findViewById<View>(R.id.plu_name_tv) as TextView).text = product.sdkProduct.name

                val tmpString = "x" + NumberUtil.format(product.qty)
                (itemView.findViewById<View>(R.id.plu_num_tv) as TextView).text = tmpString

                val plu_tag_pl = itemView.findViewById<View>(R.id.plu_tag_pl) as PredicateLayout
                fillTags(product, plu_tag_pl)

                if (product.remarks == null || product.remarks!!.isEmpty()) {
                    itemView.findViewById<View>(R.id.plu_remark_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.plu_remark_tv).visibility = View.VISIBLE
                    val temp = DisplayUtil.getString(R.string.product_remark) + product.remarks
                    (itemView.findViewById<View>(R.id.plu_remark_tv) as TextView).text = temp
                }
            }
        }
    }
}
