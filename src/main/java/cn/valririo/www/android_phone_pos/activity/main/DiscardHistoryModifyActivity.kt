/*
 * Shows one discard record passed in through the intent, lists its items, and lets the user revoke
 * it or change item quantities before sending the changes to the server. For status 100 the record
 * detail is fetched first, and reverse-entry quantities are added onto each item; for any other
 * status the list is drawn straight from the intent data. Tapping an item opens
 * PopProductDiscardActivity, and its result updates the matching DiscardItem, after which
 * refreshView rebuilds the rows, the modified-item map and pendingUpdateDto. Submitting sends
 * either an update of the modified items (status 1) or a new discard entry built from quantity
 * differences, which needs a permission or an authorization dialog. originalQuantities keeps each
 * item's first-seen quantity, so every later difference is measured from that value.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.databinding.ActivityDiscardHistoryModifyBinding
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.util.DateUtil2
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.DiscardHistory
import cn.valririo.www.vo.DiscardInventoryGroupDto
import cn.valririo.www.vo.DiscardInventoryItem
import cn.valririo.www.vo.DiscardItem
import cn.valririo.www.vo.DiscardPriceDisplayCalculator
import cn.valririo.www.vo.DiscardUnitDisplayResolver
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.UpdateDiscardInventoryDto
import cn.valririo.www.vo.UpdateDiscardInventoryItem
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import discard.DiscardModifyHelper
import com.android.volley.toolbox.NetworkImageView
import common.DisplayUtil
import log.AppLogger
import java.math.BigDecimal
import java.util.HashMap

class DiscardHistoryModifyActivity : BaseActivity() {
    companion object {
        /**
         * Request code for PopProductDiscardActivity; onActivityResult only acts on results that
         * carry this code together with RESULT_OK.
         */
        private const val REQUEST_CODE_DISCARDED = 108
    }

    private lateinit var binding: ActivityDiscardHistoryModifyBinding

    /**
     * The record on screen, read from the "DiscardHistory" extra. Its items are changed in place
     * as edits arrive, and methods return early or treat it as absent when it is null.
     */
    private var history: DiscardHistory? = null

    /**
     * Id of the item whose editor is open. onProductClick sets it, onActivityResult uses it to
     * match the returned product and then resets it to null.
     */
    private var selectedItemId: Long? = null

    /**
     * Update payload entries keyed by item id. refreshView rebuilds the map from scratch out of
     * the items flagged modified, so its order follows the item list.
     */
    private val modifiedItems = linkedMapOf<Long, UpdateDiscardInventoryItem>()
    /**
     * Quantity each item had the first time refreshView saw it, after any reverse quantities were
     * added. putIfAbsent never overwrites an entry, so the baseline survives later refreshes.
     * Example: first seen at 5 and edited to 3, the diff comes from calcDiffQty(3, 5).
     */
    private val originalQuantities = linkedMapOf<Long, BigDecimal>()

    /**
     * False when the record has an original discard inventory link. In that case the submit button
     * is hidden and tapping an item only shows a notice.
     */
    private var editable = true

    /**
     * Built at the end of each refreshView; onSubmitClick does nothing while it is still null.
     */
    private var pendingUpdateDto: UpdateDiscardInventoryDto? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiscardHistoryModifyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra is cast as nullable, so a missing extra leaves history null and refreshView
        // draws nothing.
        history = intent.getSerializableExtra("DiscardHistory") as DiscardHistory?
        editable = history?.hasOriginalDiscardInventoryLink() != true

        // Status 100 needs the server detail before anything is drawn; refreshView then runs from
        // onQueryResponse instead of from here.
        if (history?.status == 100) {
            loadDiscardInventory()
        } else {
            refreshView()
        }

        binding.btnRevoke.setOnClickListener { v ->
            showRevokeWarning(v)
        }
        // Records with status 2 get a hidden, disabled revoke button; every other status,
        // including a null history, shows it.
        binding.btnRevoke.isEnabled = history?.status != 2
        binding.btnRevoke.visibility = if (history?.status == 2) View.GONE else View.VISIBLE

        binding.btnSubmit.visibility = if (history?.status == 2 || !editable) View.GONE else View.VISIBLE
        // Submit stays disabled until an edit comes back in onActivityResult, which enables it
        // only when editable is true.
        binding.btnSubmit.isEnabled = false
        binding.btnSubmit.setOnClickListener { v -> onSubmitClick(v) }
    }

    /**
     * Fetches the record detail. A successful reply continues in onQueryResponse, while a network
     * error shows a toast, logs the message and closes the activity.
     */
    private fun loadDiscardInventory() {
        showLoading()

        val url = ApiConfig.buildUrl(ApiConfig.host, "pos/v1/discardInventory/queryDiscardInventoryById")
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        // When history is null, the id sent is 0.
        body["discardInventoryId"] = history?.id ?: 0L

        val request = ApiRequest(url, body, DiscardInventoryGroupDto::class.java, "pos/v1/discardInventory/queryDiscardInventoryById")
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
        request.setResponseListener { data ->
            onQueryResponse(data)
        }.setErrorListener { volleyError ->
            hideLoading()
            val msg = ApiRespondData.getVolleyErrorString(volleyError)
            showToast("获取报损单详情失败: $msg")
            AppLogger.getInstance().error("queryDiscardInventoryById request error: $msg")
            finish()
        }
    }

    /**
     * A reply that is not successful or has no result is fatal: the raw reply is logged, the
     * server message or a default text is shown, and the activity finishes.
     */
    private fun onQueryResponse(data: ApiRespondData<*>) {
        hideLoading()
        if (!data.isSuccess || data.result == null) {
            val respError = data.getAllErrorMessage()
            AppLogger.getInstance().error("queryDiscardInventoryById request error: ${data.getRaw()}")
            showToast(if (StringUtil.isEmpty(respError)) "获取报损单详情失败，请重试" else respError)
            finish()
            return
        }

        val detail = data.result as DiscardInventoryGroupDto
        // Reverse quantities must be applied before refreshView runs, so that originalQuantities
        // records the adjusted values as baselines.
        applyReverseQuantities(detail)
        refreshView()
    }

    /**
     * Flattens every reverse entry into (productUid, quantity) pairs and adds each item's sum from
     * sumReverseQuantity onto its quantity. Example: an item of 10 with a returned sum of -3 ends
     * at 7.
     */
    private fun applyReverseQuantities(detail: DiscardInventoryGroupDto) {
        // A null reverse list produces no pairs, so each item gets whatever sumReverseQuantity
        // returns for an empty list.
        val reverseItems = (detail.reverseDiscardInventories ?: emptyList()).flatMap { reverse ->
            reverse.items.map { it.productUid to it.quantity }
        }

        history?.items?.forEach { item ->
            val reverseQty = DiscardModifyHelper.sumReverseQuantity(item.productUid, reverseItems)
            item.quantity = item.quantity.add(reverseQty)
            // runCatching swallows any exception raised while reaching the product, so an item
            // without a product keeps only its updated quantity.
            item.runCatching {
                this.product.qty = this.quantity
            }
        }
    }

    /**
     * For each item it stores the baseline, recomputes diffQty, appends a row and collects
     * modified items, then updates the totals and pendingUpdateDto. Rows are appended without
     * clearing the container first, so a re-render must empty productContainer beforehand, as
     * onActivityResult does.
     */
    fun refreshView() {
        val history = history ?: return
        // Cleared so that items no longer flagged modified drop out; the loop below refills the
        // map.
        modifiedItems.clear()
        history.items.forEach { item ->
            originalQuantities.putIfAbsent(item.id, item.quantity)
            // The fallback to the current quantity only matters if the map holds no entry for this
            // id after putIfAbsent.
            val baseQty = originalQuantities[item.id] ?: item.quantity
            item.diffQty = DiscardModifyHelper.calcDiffQty(item.quantity, baseQty)
            addProductView(item, binding.productContainer)
            if (item.modified) {
                // Holds the item's values as they are right now; later changes to the item reach
                // the payload only through another refreshView.
                modifiedItems[item.id] = UpdateDiscardInventoryItem(
                    item.id,
                    item.quantity,
                    item.diffQty,
                    item.productUnitUid,
                    item.baseUnitQuantity,
                    item.reasonUid,
                    null,
                    item.discardCaseProductUid,
                    item.discardCaseProductUnitUid,
                    item.discardCaseProductQuantity,
                    item.discardCaseItemProductUnitUid,
                    item.discardCaseItemProductQuantity,
                )
            }
        }

        // Adds up raw quantities across all items whatever their unit. Example: items of 2 and 3.5
        // show a count of 5.5.
        val totalAmount = history.items.fold(BigDecimal.valueOf(0L)) { acc, item -> acc.add(item.quantity) }
        // Uses the same permission check as the row prices; a null result shows the total masked.
        val displayTotal = DiscardPriceDisplayCalculator.resolveDisplayTotalAmount(
            history.items,
            AppState.hasAuth(1376879633495704861L),
        )
        binding.tvReportTotal.text = "共 ${history.items.size} 款 ${NumberUtil.format(totalAmount)} 件"
        binding.tvAmount.text = if (displayTotal != null) "总价 ¥${NumberUtil.format(displayTotal)}" else "总价 ***"

        // Gets a fresh uid on every refresh. submitUpdate replaces updateItems with the current
        // modifiedItems values before sending.
        pendingUpdateDto = UpdateDiscardInventoryDto(
            NumberUtil.generateUid(),
            history.id,
            AppState.getCashierUid(),
            modifiedItems.values.toList(),
        )
    }

    /**
     * Asks for confirmation, then posts a cancel request carrying a new uid, the record id as a
     * string and the current cashier. Success sets RESULT_OK and closes the screen; any failure
     * keeps the screen open with a toast.
     */
    private fun showRevokeWarning(v: View) {
        val dialog = WarningDialogFragment.newWithMessageRes(R.string.check_zero_revoke_notice)
        dialog.setResultListener(object : BaseDialogFragment.DialogResultListener {
            override fun onConfirm(data: Intent?) {
                showLoading()

                val url = ApiConfig.buildUrl(ApiConfig.host, "pos/v1/discardInventory/cancelDiscardInventory")
                val body = HashMap<String, Any?>(ApiConfig.commonParams)
                body["uid"] = NumberUtil.generateUid()
                body["discardInventoryId"] = history?.id.toString()
                body["cashierUid"] = AppState.getCashierUid()
                val request = ApiRequest(url, body, String::class.java, "pos/v1/discardInventory/cancelDiscardInventory")
                request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
                ManagerApp.getRequestQueue().add(request)
                request.setResponseListener { data ->
                    hideLoading()
                    if (data.isSuccess) {
                        showToast("撤销成功")
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        AppLogger.getInstance().error("cancelDiscardInventory request error: ${data.getRaw()}")
                        val respError = data.getAllErrorMessage()
                        showToast(if (StringUtil.isEmpty(respError)) "撤销失败，请重试" else respError)
                    }
                }.setErrorListener { volleyError ->
                    hideLoading()
                    val msg = ApiRespondData.getVolleyErrorString(volleyError)
                    showToast("撤销失败: $msg")
                    AppLogger.getInstance().error("cancelDiscardInventory request error: $msg")
                }
            }

            // Closing or cancelling the warning dialog does nothing.
            override fun onClose() {}
            override fun onCancel() {}
        })
        dialog.show(this)
    }

    /**
     * Inflates one row, fills in text, prices and images, appends the row plus a divider to the
     * container and wires the click handler.
     */
    private fun addProductView(item: DiscardItem, productContainer: LinearLayout): View {
        val inflater = LayoutInflater.from(productContainer.context)
        val itemView = inflater.inflate(R.layout.item_product_mobile, productContainer, false)

        val tvProductName = itemView.findViewById<TextView>(R.id.productName)
        val tvProductBarcode = itemView.findViewById<TextView>(R.id.productId)
        val tvQty = itemView.findViewById<TextView>(R.id.productQuantity)
        val tvPrice = itemView.findViewById<TextView>(R.id.priceText)
        val tvSubtotal = itemView.findViewById<TextView>(R.id.subtotalText)
        val tvCategory = itemView.findViewById<TextView>(R.id.categoryText)
        val hsLl = itemView.findViewById<LinearLayout>(R.id.hs_ll)

        tvProductName.text = if (!TextUtils.isEmpty(item.name)) item.name else ""
        tvProductBarcode.text = if (!TextUtils.isEmpty(item.barcode)) item.barcode else ""
        val unitName = DiscardUnitDisplayResolver.resolveUnitName(item)
        // Shows the reason followed by the quantity and the unit name in red; Html.fromHtml turns
        // the font tag into styled text.
        tvQty.text = Html.fromHtml(item.reason + " <font color=\"#FF3B30\">" + NumberUtil.format(item.quantity) + unitName + "</font>")
        tvCategory.text = if (!TextUtils.isEmpty(item.category)) item.category else ""

        val showPrice = AppState.hasAuth(1376879633495704861L)
        val unitPrice = DiscardPriceDisplayCalculator.resolveDisplayUnitPrice(item, showPrice)
        val subtotal = DiscardPriceDisplayCalculator.resolveDisplaySubtotal(item, showPrice)

        // Prices are shown only when both the unit price and the subtotal are non-null; otherwise
        // both fields are masked.
        if (unitPrice != null && subtotal != null) {
            tvPrice.text = CurrencyConfig.symbol + NumberUtil.format(unitPrice)
            tvSubtotal.text = CurrencyConfig.symbol + NumberUtil.format(subtotal)
        } else {
            tvPrice.text = "***"
            tvSubtotal.text = "***"
        }
        val images = item.images
        var noImage = true
        if (images != null) {
            for (image in images) {
                // Entries with an empty URL are skipped, and the image strip stays hidden if none
                // are left.
                if (TextUtils.isEmpty(image.imageUrl)) continue
                noImage = false

                val newImageView = NetworkImageView(hsLl.context)
                val marginPx = DisplayUtil.dpToPx(4f).toInt()
                // 56dp square thumbnails with a 4dp start margin, converted to pixels.
                val imageSizePx = DisplayUtil.dpToPx(56f).toInt()
                val params = LinearLayout.LayoutParams(imageSizePx, imageSizePx)
                params.marginStart = marginPx
                newImageView.layoutParams = params
                hsLl.addView(newImageView)

                newImageView.setDefaultImageResId(R.drawable.product_bg_small_default)
                // The full URL is ApiConfig.imageUrlPrefix followed by the stored path;
                // NetworkImageView shows the default drawable until the image loads.
                newImageView.setImageUrl(ApiConfig.imageUrlPrefix + image.imageUrl, ManagerApp.getImageLoader())
            }
        }
        hsLl.visibility = if (noImage) View.GONE else View.VISIBLE

        // The cast works because the row was inflated with the container as parent, which gives it
        // LinearLayout params.
        val defaultParams = itemView.layoutParams as LinearLayout.LayoutParams
        defaultParams.marginStart = DisplayUtil.dpToPx(12f).toInt()
        defaultParams.marginEnd = DisplayUtil.dpToPx(12f).toInt()
        defaultParams.topMargin = DisplayUtil.dpToPx(12f).toInt()
        defaultParams.bottomMargin = DisplayUtil.dpToPx(12f).toInt()

        productContainer.addView(itemView)

        val divider = View(itemView.context)
        // The divider height is one pixel, not dp.
        val dividerHeight = 1
        divider.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dividerHeight
        )
        divider.setBackgroundColor(itemView.context.resources.getColor(R.color.gray03))
        productContainer.addView(divider)

        itemView.setOnClickListener { v ->
            onProductClick(item, v)
        }
        // Rows of status 2 records, or of records that are not editable, are disabled, so their
        // click listener does not fire.
        itemView.isEnabled = history?.status != 2 && editable
        return itemView
    }

    /**
     * Opens the quantity editor for one item with type 2 and a flag that locks unit changes. An
     * item whose product cannot be read shows a not-found toast instead.
     */
    private fun onProductClick(item: DiscardItem, v: View) {
        if (!editable) {
            showToast(getString(R.string.discard_modify_not_allowed_with_original_link))
            return
        }
        // runCatching covers both a null product and a product access that throws.
        val product = item.runCatching { this.product }.getOrNull() ?: run {
            showToast(getString(R.string.product_not_found))
            return
        }
        selectedItemId = item.id
        val intent = Intent(this, PopProductDiscardActivity::class.java)
        intent.putExtra("product", product)
        intent.putExtra("type", 2)
        intent.putExtra("disable_unit_change", isUnitChangeDisabled(item))
        startActivityForResult(intent, REQUEST_CODE_DISCARDED)
    }

    /**
     * Unit changes are locked only for status 100 records whose product has more than one unit.
     */
    private fun isUnitChangeDisabled(item: DiscardItem): Boolean {
        return history?.status == 100 && hasMultipleUnits(item)
    }

    /**
     * Any failure while reaching the unit list counts as a single unit.
     */
    private fun hasMultipleUnits(item: DiscardItem): Boolean {
        return item.runCatching {
            product.sdkProduct.sdkProductUnits.size > 1
        }.getOrDefault(false)
    }

    /**
     * Uses the same conditions as isUnitChangeDisabled and also requires that the returned product
     * carry a different unit uid than the item.
     */
    private fun isUnitChangeRestricted(item: DiscardItem, editedProduct: Product): Boolean {
        if (history?.status != 100 || !hasMultipleUnits(item)) return false
        return item.productUnitUid != editedProduct.productUnitUid
    }

    /**
     * The first pass matches the selected item id; with no selection, it matches every item that
     * shares the product's uid. If a selection was set but no id matched, a second pass matches by
     * product uid. In every case the selection is then cleared, submit is enabled when editable,
     * and the list is redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_DISCARDED && resultCode == RESULT_OK) {
            val product = data?.getSerializableExtra("product") as? Product
            if (product != null) {
                val productUid = product.runCatching { this.sdkProduct.uid }.getOrNull()
                var matched = false
                history?.items?.forEach { item ->
                    val byItemId = selectedItemId == item.id
                    // matched is set even when the unit check below rejects the item, so that case
                    // skips the fallback pass.
                    if (byItemId) matched = true
                    if (byItemId || (selectedItemId == null && productUid != null && item.productUid == productUid)) {
                        if (isUnitChangeRestricted(item, product)) {
                            showToast(getString(R.string.approved_discard_multi_unit_not_support_change_unit_hint))
                            // return@forEach only skips this item; the loop goes on with the rest.
                            return@forEach
                        }
                        // The baseline falls back to the current quantity for an item that
                        // refreshView never recorded.
                        val baseQty = originalQuantities[item.id] ?: item.quantity
                        item.modified = true
                        item.quantity = product.qty
                        // Example: baseline 10 and new quantity 6 gives diffQty = calcDiffQty(6,
                        // 10).
                        item.diffQty = DiscardModifyHelper.calcDiffQty(product.qty, baseQty)
                        // The reason is overwritten only when the editor sent one back.
                        product.syncDiscardReason?.let {
                            item.reason = it.detail
                            item.reasonUid = it.uid
                        }
                        item.baseUnitQuantity = product.baseUnitQty
                        item.productUnitUid = product.productUnitUid
                        // The item now holds the returned product, so later edits and
                        // hasMultipleUnits read from it.
                        item.product = product
                    }
                }

                // Selected item not found: fall back to matching by product uid
                if (!matched && selectedItemId != null) {
                    history?.items?.forEach { item ->
                        if (productUid != null && item.productUid == productUid) {
                            if (isUnitChangeRestricted(item, product)) {
                                showToast(getString(R.string.approved_discard_multi_unit_not_support_change_unit_hint))
                                return@forEach
                            }
                            val baseQty = originalQuantities[item.id] ?: item.quantity
                            item.modified = true
                            item.quantity = product.qty
                            item.diffQty = DiscardModifyHelper.calcDiffQty(product.qty, baseQty)
                            product.syncDiscardReason?.let {
                                item.reason = it.detail
                                item.reasonUid = it.uid
                            }
                            item.baseUnitQuantity = product.baseUnitQty
                            item.productUnitUid = product.productUnitUid
                            item.product = product
                        }
                    }
                }
            }

            selectedItemId = null
            binding.btnSubmit.isEnabled = editable
            // Old rows are removed first because refreshView only appends.
            binding.productContainer.removeAllViews()
            refreshView()
        }
        // super runs for every result, including other request codes.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Status 1 sends the pending update. Any other status builds inventory items from the
     * differences against originalQuantities and submits them as a new entry after authorization;
     * if no items come back, a hint is shown instead.
     */
    private fun onSubmitClick(view: View) {
        if (!editable) {
            showToast(getString(R.string.discard_modify_not_allowed_with_original_link))
            return
        }
        // Stays null until the first refreshView has run.
        val updateDto = pendingUpdateDto ?: return
        if (history?.status == 1) {
            submitUpdate(updateDto)
        } else {
            val approvedItems = DiscardModifyHelper.buildInventoryItems(history?.items ?: emptyList(), originalQuantities)
            if (approvedItems.isEmpty()) {
                showToast(getString(R.string.approved_discard_modify_qty_only_hint))
            } else {
                // The remarks carry the original record's creation time.
                val remarks = "已审核报损修改，原审核单的报损时间为：${history?.createdDateTime}"
                submitAfterAuth(remarks, approvedItems)
            }
        }
    }

    /**
     * If the permission is held locally, the current cashier confirms the submission; otherwise
     * the authorization dialog supplies the confirming cashier, and cancelling it does nothing.
     */
    private fun submitAfterAuth(remarks: String, approvedItems: List<DiscardInventoryItem>) {
        if (AppState.hasAuth(1618890091548638272L)) {
            submitDiscardInventory(remarks, approvedItems, AppState.getCashierUid())
            return
        }
        val authDialog = AuthDialogFragment.newInstance(1618890091548638272L)
        authDialog.setAuthCallback(object :
            AuthDialogFragment.AuthCallback {
            override fun onAuthorized(authCashier: SdkCashier) {
                submitDiscardInventory(remarks, approvedItems, authCashier.uid)
            }

            override fun onCancel() {}
        })
        authDialog.show(this)
    }

    /**
     * Sends the update; success closes the screen with RESULT_OK, and any failure keeps it open
     * with a toast.
     */
    private fun submitUpdate(dto: UpdateDiscardInventoryDto) {
        showLoading()
        val url = ApiConfig.buildUrl(ApiConfig.host, "pos/v1/discardInventory/update")
        val body = HashMap<String, Any?>(ApiConfig.commonParams)
        // updateItems is read again from modifiedItems at send time.
        dto.updateItems = modifiedItems.values.toList()
        body["updateDto"] = dto
        val request = ApiRequest(url, body, String::class.java, "pos/v1/discardInventory/update")
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
        request.setResponseListener { data ->
            hideLoading()
            if (data.isSuccess) {
                showToast("修改成功")
                setResult(RESULT_OK)
                finish()
            } else {
                AppLogger.getInstance().error("discardInventoryUpdate request error: ${data.getRaw()}")
                val respError = data.getAllErrorMessage()
                showToast(if (StringUtil.isEmpty(respError)) "修改失败，请重试" else respError)
            }
        }.setErrorListener { volleyError ->
            hideLoading()
            val msg = ApiRespondData.getVolleyErrorString(volleyError)
            showToast("修改失败: $msg")
            AppLogger.getInstance().error("discardInventoryUpdate request error: $msg")
        }
    }

    /**
     * Posts a new discard entry with submitType 2 and links status 100 records through
     * originalDiscardInventoryId. Success returns RESULT_OK with the
     * extra_approved_modify_submitted flag set.
     */
    fun submitDiscardInventory(remarks: String, items: List<DiscardInventoryItem>, confirmCashierUid: Long) {
        showLoading()

        val url = ApiConfig.buildUrl(ApiConfig.host, "pos/v1/discardInventory/add")
        val body = HashMap<String, Any?>(ApiConfig.commonParams)

        body["cashierUid"] = AppState.getCashierUid()
        // A confirming cashier uid of zero or less falls back to the current cashier.
        body["confirmCashierUid"] = confirmCashierUid.takeIf { it > 0 } ?: AppState.getCashierUid()
        body["remarks"] = remarks
        // The entry's time is the moment of submission; the original record's time is kept only in
        // the remarks.
        body["createdDateTime"] = DateUtil2.getCurrentDateTime()
        body["items"] = items
        body["submitType"] = 2
        if (history?.status == 100) {
            body["originalDiscardInventoryId"] = history?.id ?: 0L
        }

        val requestTag = "${TAG}upload-discard"
        // Built with a null response class and queued without a setRetryPolicy call.
        val request = ApiRequest<Any>(url, body, null, requestTag)
        ManagerApp.getRequestQueue().add(request)
        request.setResponseListener { data ->
            hideLoading()
            if (data.isSuccess) {
                showToast(getString(R.string.checked_commit))
                val intent = Intent().apply {
                    putExtra("extra_approved_modify_submitted", true)
                }
                setResult(RESULT_OK, intent)
                finish()
            } else {
                AppLogger.getInstance().error("discardInventory/add request error: ${data.getRaw()}")
                val respError = data.getAllErrorMessage()
                showToast(if (StringUtil.isEmpty(respError)) "提交失败，请重试" else respError)
            }
        }.setErrorListener { volleyError ->
            hideLoading()
            val msg = ApiRespondData.getVolleyErrorString(volleyError)
            showToast("提交失败: $msg")
            AppLogger.getInstance().error("discardInventory/add request error: $msg")
        }
    }
}
