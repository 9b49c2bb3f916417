/*
 * Runs an RFID receive flow for TraceActivity. onEpcScanned matches a scanned EPC to a local
 * binding and its product, then adds or updates an entry in the shared receiveList.
 * refreshRecommendations gives that entry status 1 (accept), 0 (warn, with recommended
 * alternatives) or -1 (expired). handleNextReceive then sends status 1 to modifyRfidStatus, status
 * 0 with alternatives to the recommendation panel, and everything else to submitAbnormalEpc. The
 * module-level list, adapter, current entry and order number are shared by all of these functions.
 * Each path ends in postRefreshView, which redraws the list on the UI thread.
 */
package receive

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View

import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding
import cn.valririo.www.android_phone_pos.activity.trace.TraceActivity
import cn.valririo.www.android_phone_pos.activity.trace.TraceReceiveAdapter
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.ModifyRFIDStatusDTO
import cn.valririo.www.mo.SubmitRfidAbnormalEpcDTO
import cn.valririo.www.mo.warehose.PickingOrder
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.UiThreadUtil
import cn.valririo.www.util.DateUtil2
import cn.valririo.www.util.SoundUtil
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.ImageUrlUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.TraceReceiveDTO

import com.android.volley.toolbox.NetworkImageView

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import api.ApiConfig
import api.ApiRequest
import settings.PosSettings

import http.HttpCallback
import http.HttpClient

import org.json.JSONArray

import app.printer.config.AppState

import app.dao.ProductDao
import app.dao.ProductImageCache
import dao.SyncUhfRfidProductBindingDao

import android.content.pm.ApplicationInfo
import common.DisplayUtil

/**
 * 追溯收货流程 Controller
 *
 * 封装 TraceActivity 的收货切换、自动扫码、逐条收货、推荐匹配、提交异常等操作
 */

val receiveList = ArrayList<TraceReceiveDTO>()
/**
 * Created by initReceiveView and bound to receiveList; until then it is null and the ?. calls skip
 * refreshes.
 */
private var adapter: TraceReceiveAdapter? = null
/**
 * Set to the last list entry by handleNextReceive, and read later by the panel's submit button and
 * the abnormal-EPC callbacks to continue with modifyRfidStatus.
 */
private var currentReceive: TraceReceiveDTO? = null

/** 调拨计划订单号 */
private var allocationPlanOrderNo: Long = 0

// ═══════ 推荐匹配 ═══════

fun refreshRecommendations(receiveDTO: TraceReceiveDTO) {
    // Counts the entries with the same product uid. When called from onEpcScanned, receiveDTO is
    // already in the list, so the count is at least 1, and it caps how many recommended bindings
    // are fetched.
    val productUid = receiveDTO.product.uid
    val recommendList = ArrayList<TraceReceiveDTO>()
    for (receive in receiveList) {
        if (receive.product.uid == productUid) {
            recommendList.add(receive)
        }
    }

    // The first returned binding's period date becomes the reference date that the scanned binding
    // is compared against below.
    val uhfRfidProductBindings = SyncUhfRfidProductBindingDao.listRecommended(
        receiveDTO.binding.productUid,
        receiveDTO.binding.userId,
        recommendList.size
    )

    val receiveBindings = ArrayList<SyncUhfRfidProductBinding>()
    val now = Date()
    // An empty result or a blank period date falls back to now.
    val firstPeriodDate = if (ListUtil.isEmpty(uhfRfidProductBindings) || TextUtils.isEmpty(uhfRfidProductBindings[0].periodDate)) {
        now
    } else {
        DateUtil2.parseDateTime(uhfRfidProductBindings[0].periodDate)
    }

    val binding = receiveDTO.binding
    // Both blanks reuse the same now instance, so a blank period date never counts as expired and
    // equals a blank reference date.
    val periodDate = if (TextUtils.isEmpty(binding.periodDate)) {
        now
    } else {
        DateUtil2.parseDateTime(binding.periodDate)
    }

    // Example: with no recommendations and a blank period date, both dates are now, so the status
    // is 1. With no recommendations and a future period date, the dates differ and the EPC has
    // nothing to match, so the status is 0 with an empty recommendation list, and
    // handleNextReceive then submits it as abnormal.
    if (periodDate >= now) {
        // The EPC comparison ignores case, matching the lowercase lookup in findUnreceivedBinding.
        val matchedBinding = uhfRfidProductBindings.firstOrNull { it.rfidCardEpc.equals(binding.rfidCardEpc, true) }
        binding.status = if (matchedBinding != null) {
            receiveBindings.add(binding)
            1
        } else if (firstPeriodDate == periodDate) {
            receiveBindings.add(binding)
            1
        } else {
            0
        }
    } else {
        binding.status = -1
    }

    // Rebuilt on every scan. It is filled only for status 0, and in that case receiveBindings is
    // empty, so every recommended binding is added.
    receiveDTO.recommendBindings.clear()
    if (receiveDTO.binding.status == 0) {
        for (newBinding in uhfRfidProductBindings) {
            val matched = receiveBindings.firstOrNull { it.rfidCardEpc.equals(newBinding.rfidCardEpc, true) }
            if (matched == null) {
                receiveDTO.recommendBindings.add(newBinding)
            }
        }
    }
}

// ═══════ 收货流程 Handler ═══════

fun TraceActivity.handleNextReceive() {
    // With nothing to handle, only the refresh runs, which still clears the handling flag.
    if (ListUtil.isEmpty(receiveList)) {
        postRefreshView()
        return
    }

    // A fresh uid for each handled item; submitAbnormalEpc sends it as allocationPlanOrderNo.
    allocationPlanOrderNo = NumberUtil.generateUid()

    // Takes the last entry. That is the scanned one only when onEpcScanned appended a new entry
    // rather than updating an existing one.
    currentReceive = receiveList[receiveList.size - 1]

    if (currentReceive!!.binding.status == 1) {
        modifyRfidStatus(true, currentReceive!!)
    } else if (currentReceive!!.binding.status == 0 && ListUtil.isNotEmpty(currentReceive!!.recommendBindings)) {
        showRecommendation(currentReceive!!)
        playResultSound(currentReceive!!)
    } else {
        submitAbnormalEpc(true, currentReceive!!)
    }
}

// ═══════ 收货控制 ═══════

fun TraceActivity.toggleReading() {
    // readerIv.isSelected holds the reading state; each click flips it.
    postRefreshView()
    if (binding.readerIv.isSelected) {
        binding.readerIv.isSelected = false
        binding.readerIv.setImageResource(R.drawable.ic_trace_receive_reader)
        binding.readingTv.visibility = View.INVISIBLE
        stopReading()
    } else {
        binding.readerIv.isSelected = true
        binding.readerIv.setImageResource(R.drawable.ic_trace_receive_reading)
        binding.readingTv.visibility = View.VISIBLE
        // Starting a new session discards the previous session's entries before the reader starts.
        receiveList.clear()
        adapter?.notifyDataSetChanged()
        binding.tipLl.visibility = View.VISIBLE
        startReading()
    }
}

/**
 * Bolds the receive tab, hides the trace-only panels and sets up the reader button.
 */
fun TraceActivity.initReceiveView() {
    binding.receiveTabTv.typeface = Typeface.DEFAULT_BOLD
    binding.traceTabTv.typeface = Typeface.DEFAULT
    binding.inputTv.text = ""
    binding.operateLl.visibility = View.GONE
    binding.totalLl.visibility = View.GONE
    binding.bottomLl.visibility = View.GONE

    receiveList.clear()
    // The adapter keeps a reference to the shared receiveList, so later notifyDataSetChanged calls
    // show in-place changes to it.
    adapter = TraceReceiveAdapter(receiveList, binding.recyclerView)
    adapter!!.setShowFooter(true)
    adapter!!.setFooterType(2)
    binding.recyclerView.adapter = adapter
    binding.tipLl.visibility = View.VISIBLE
    binding.readerIv.setImageResource(R.drawable.ic_trace_receive_reader)
    binding.readerIv.setOnClickListener { toggleReading() }
}

// ═══════ API: 修改 RFID 状态 ═══════

fun TraceActivity.modifyRfidStatus(auto: Boolean, receive: TraceReceiveDTO) {
    // Sends a one-element list with the binding's product, EPC and user.
    showLoading()
    val dtoList = ArrayList<ModifyRFIDStatusDTO>()
    val modifyRfidStatusDTO = ModifyRFIDStatusDTO()
    modifyRfidStatusDTO.productUid = receive.binding.productUid
    modifyRfidStatusDTO.rfidCardEpc = receive.binding.rfidCardEpc
    modifyRfidStatusDTO.userId = receive.binding.userId
    modifyRfidStatusDTO.sourceUid = modifyRfidStatusDTO.sourceUid
    dtoList.add(modifyRfidStatusDTO)

    // Serialised with Gson and re-parsed because postJson takes a JSONArray.
    val ja = JSONArray(JsonUtils.getGson().toJson(dtoList))

    // Debuggable builds post to the RFID debug server from PosSettings; other builds use the
    // configured API host.
    val debugMode = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    val url = if (debugMode) {
        "${PosSettings.getRfidDebugServerUrl()}/cloud-erp/rfid/modifyRFIDStatus"
    } else {
        ApiConfig.buildUrl(ApiConfig.host, "cloud-erp/rfid/modifyRFIDStatus")
    }

    HttpClient.getInstance().postJson(url, ja, object : HttpCallback<String>() {

        // Marks the entry received and saves rfidCardStatus 2 locally. findUnreceivedBinding
        // returns only rfidCardStatus 1, so a later scan of the same EPC finds no binding.
        override fun onSuccess(result: String) {
            hideLoading()
            receive.binding.status = 1
            receive.binding.rfidCardStatus = 2
            SyncUhfRfidProductBindingDao.save(receive.binding)
            playResultSound(receive)
            postRefreshView()
        }

        override fun onError(errorMsg: String, rawData: String) {
            hideLoading()
            showMessage(0, errorMsg)

            // This raw response drops the entry from the list without playing a sound.
            if (TextUtils.equals(rawData, "SYSTEM ERROR")) {
                receiveList.remove(receive)
                postRefreshView()
                return
            }

            // errorData is a nested JSON string. A non-numeric quantity would make the BigDecimal
            // constructor throw.
            val responseData = JsonUtil.getString(rawData, "errorData")
            if (!TextUtils.isEmpty(responseData)) {
                val quantityLimit = JsonUtil.getString(responseData, "quantityLimit")
                val unregisteredMaterialQuantity = JsonUtil.getString(responseData, "unregisteredMaterialQuantity")

                // Example: a limit of 10 with 12 unregistered removes the entry and plays the
                // limit sound; a limit of 10 with 10 falls through to status -1.
                if (!TextUtils.isEmpty(quantityLimit) && !TextUtils.isEmpty(unregisteredMaterialQuantity)) {
                    val limitVal = BigDecimal(quantityLimit)
                    val actualVal = BigDecimal(unregisteredMaterialQuantity)
                    if (actualVal > limitVal) {
                        receiveList.remove(receive)
                        SoundUtil.play(this@modifyRfidStatus, R.raw.receive_quantity_limit)
                        postRefreshView()
                        return
                    }
                }
            }

            // Any other error keeps the entry but marks it -1 with the error sound.
            receive.binding.status = -1
            playResultSound(receive)
            postRefreshView()
        }
    })
}

// ═══════ RFID 扫码处理 ═══════

fun TraceActivity.postRefreshView() {
    // Posted so that callers on background threads, such as the HTTP callbacks, touch the adapter
    // only on the UI thread.
    UiThreadUtil.post { refreshAdapterAndHideLoading() }
}

/**
 * Resets the handling flag that onEpcScanned sets.
 */
private fun TraceActivity.refreshAdapterAndHideLoading() {
    adapter?.notifyDataSetChanged()
    setHandlingEvent(false)
}

/**
 * currentEpc is the activity's last read EPC. The handling flag stays set until a refresh clears
 * it.
 */
fun TraceActivity.onEpcScanned() {
    setHandlingEvent(true)

    val binding = findUnreceivedBinding(currentEpc)
    if (binding != null) {
        val product = ProductDao.getInstance().findEnabledByUid(binding.productUid)
        if (product != null) {
            ActionGuard.onProductFound()
            var receiveDTO = TraceReceiveDTO(product)
            // If the list already holds an entry equal to the new DTO, that entry gets the new
            // binding instead of a duplicate being added.
            val indexOf = receiveList.indexOf(receiveDTO)
            if (indexOf >= 0) {
                receiveList[indexOf].binding = binding
                receiveDTO = receiveList[indexOf]
            } else {
                receiveDTO.binding = binding
                receiveList.add(receiveDTO)
            }
            refreshRecommendations(receiveDTO)
            // Posted because handleNextReceive updates views and may play sounds.
            UiThreadUtil.post { continueReceive() }
        } else {
            // An unknown or disabled product is treated the same as a missing binding.
            ActionGuard.onProductNotFound()
            postRefreshView()
        }
    } else {
        ActionGuard.onProductNotFound()
        postRefreshView()
    }
}

private fun TraceActivity.continueReceive() {
    handleNextReceive()
}

/**
 * Matches the EPC without regard to case for the logged-in user. Only the first row is checked,
 * and it is returned only while its rfidCardStatus is 1.
 */
private fun findUnreceivedBinding(rfidEpc: String): SyncUhfRfidProductBinding? {
    val bindings = SyncUhfRfidProductBindingDao.query(
        "LOWER(rfidCardEpc)=? AND userId=?",
        arrayOf(rfidEpc.lowercase(Locale.ROOT), AppState.loginUser.userId.toString())
    )

    if (bindings.isNotEmpty()) {
        val binding = bindings[0]
        if (binding.rfidCardStatus == 1) {
            return binding
        }
    }
    return null
}

// ═══════ 产品图片 ═══════

private fun loadProductImage(sdkProduct: SdkProduct, img: NetworkImageView) {
    // Looks up cover images by barcode. The last image with a non-empty path wins.
    val productImages = ProductImageCache.getInstance().queryImages(
        "barcode=? AND isCover=?",
        arrayOf(sdkProduct.barcode, "1")
    )

    var productImage: SdkProductImage? = null
    if (productImages.size > 0) {
        for (productImage2 in productImages) {
            if (productImage2.path != null && productImage2.path != "") {
                productImage2.path = ImageUrlUtil.fixImagePath(productImage2.path)
                productImage = productImage2
            }
        }
    }

    // The same placeholder serves while loading and on failure.
    img.setDefaultImageResId(DisplayUtil.getDefaultProductImage())
    img.setErrorImageResId(DisplayUtil.getDefaultProductImage())

    if (productImage != null && !TextUtils.isEmpty(productImage.path)) {
        img.setImageUrl(
            ApiConfig.imageUrlPrefix + ImageUrlUtil.fixImagePath(productImage.path),
            ManagerApp.getImageLoader()
        )
    } else {
        // A null URL makes the view show the default image.
        img.setImageUrl(null, ManagerApp.getImageLoader())
    }
}

// ═══════ 音效 ═══════

fun TraceActivity.playResultSound(item: TraceReceiveDTO) {
    // Any other status plays no sound, but the tip is hidden in every case.
    when (item.binding.status) {
        1 -> SoundUtil.play(this, R.raw.receive_success)
        0 -> SoundUtil.play(this, R.raw.receive_warning2)
        -1 -> SoundUtil.play(this, R.raw.receive_error)
    }
    binding.tipLl.visibility = View.GONE
}

// ═══════ 推荐面板 ═══════

fun TraceActivity.showRecommendation(item: TraceReceiveDTO) {
    // Expects at least one recommendation, which handleNextReceive checks before calling. The
    // local binding hides the activity's view binding, hence this.binding below.
    binding.resultFl.warnLl.visibility = View.VISIBLE

    val binding = item.recommendBindings[0]
    val product = item.product

    val img = this.binding.resultFl.imgIv
    loadProductImage(product, img)
    this.binding.resultFl.nameTv.text = item.product.name
    this.binding.resultFl.epcTv.text = binding.rfidCardEpc

    // A blank period date is shown as "--".
    val periodDate = if (TextUtils.isEmpty(binding.periodDate)) {
        "--"
    } else {
        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ROOT).format(DateUtil2.parseDateTime(binding.periodDate))
    }
    this.binding.resultFl.periodDateTv.text = periodDate

    // 拦截面板内容区域的点击
    this.binding.resultFl.warnContentLl.setOnClickListener(View.OnClickListener { })

    // Cancel closes the panel and leaves the entry at status 0.
    this.binding.resultFl.cancelBtn.setOnClickListener {
        this.binding.resultFl.warnLl.visibility = View.GONE
        postRefreshView()
    }

    // Submits for currentReceive rather than item, on the manual path (auto = false).
    this.binding.resultFl.submitBtn.setOnClickListener {
        val receive = currentReceive ?: return@setOnClickListener
        submitAbnormalEpc(false, receive)
    }
}

// ═══════ API: 提交异常 EPC ═══════

fun TraceActivity.submitAbnormalEpc(auto: Boolean, receive: TraceReceiveDTO) {
    // Only a binding whose status is not 1 adds an EPC item, so an accepted binding sends nothing.
    showLoading()

    val arrayList = ArrayList<SubmitRfidAbnormalEpcDTO>()
    val dto = SubmitRfidAbnormalEpcDTO()
    dto.barcode = receive.product.barcode
    dto.productEpcItems = ArrayList()

    val binding = receive.binding
    if (binding.status != 1) {
        val productItems = SubmitRfidAbnormalEpcDTO.ProductItems()
        productItems.rfidCardEpc = binding.rfidCardEpc
        productItems.weight = binding.weight
        productItems.productionDate = binding.createDatetime
        productItems.expiryDate = binding.periodDate
        dto.productEpcItems.add(productItems)
    }

    if (ListUtil.isNotEmpty(dto.productEpcItems)) {
        arrayList.add(dto)
    }

    // With nothing to report, the loading indicator is cleared and no request is made.
    if (ListUtil.isEmpty(arrayList)) {
        hideLoading()
        postRefreshView()
        return
    }

    val url = ApiConfig.buildUrl(
        ApiConfig.host,
        "/pos/v1/ChainStoreSupplyWarehouse/SubmitRfidAbnormalEpcData"
    )
    // Copies the common parameters so the shared map is not modified.
    val params = HashMap<String, Any>(ApiConfig.commonParams)
    params["cashierUid"] = AppState.getCashierUid()
    params["allocationPlanOrderNo"] = allocationPlanOrderNo
    params["productItems"] = arrayList
    params["operateType"] = 2

    val request = ApiRequest<PickingOrder>(
        url, params,
        PickingOrder::class.java,
        "/pos/v1/ChainStoreSupplyWarehouse/SubmitRfidAbnormalEpcData"
    )
    ManagerApp.getRequestQueue().add(request)
    request.setResponseListener { result ->
        hideLoading()
        this.binding.resultFl.warnLl.visibility = View.GONE
        // On the automatic path, success plays the sound for the entry's current status; failure
        // only shows the errors.
        if (auto) {
            if (result!!.isSuccess) {
                playResultSound(receive)
                postRefreshView()
            } else {
                showToast(result.getAllErrorMessage())
                postRefreshView()
            }
        } else {
            // On the manual path, the flow goes on to modifyRfidStatus even after a failure, and a
            // successful modify then marks the entry 1.
            if (!result!!.isSuccess) {
                showToast(result.getAllErrorMessage())
            }
            val current = currentReceive
            if (current != null) {
                modifyRfidStatus(false, current)
            } else {
                postRefreshView()
            }
        }
    }
        .setErrorListener { error ->
            hideLoading()
            // On a network error, the manual path also continues to modifyRfidStatus, while the
            // automatic path only refreshes.
            this.binding.resultFl.warnLl.visibility = View.GONE
            showToast(ApiRespondData.getVolleyErrorString(error))
            val current = currentReceive
            if (auto) {
                postRefreshView()
            } else if (current != null) {
                modifyRfidStatus(false, current)
            } else {
                postRefreshView()
            }
        }
}
