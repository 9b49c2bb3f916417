/*
 * A settings screen for appointments. Two checkboxes write straight to PosSettings. Two picker
 * rows, for the KDS bake and the production store, stay hidden until loadData fetches their
 * options, and loadData only does that for bakeries. Both rows open the same select screen through
 * PayNavigator. pendingPickerType records which row opened it, so onActivityResult knows which
 * list the returned position indexes and which setting to save. The production store list is built
 * only after the brother users are cached, because store names are looked up among them.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.isBakery
import cn.valririo.www.vo.BrotherUser
import cn.valririo.www.vo.KdsBakeResult
import cn.valririo.www.vo.ProductionReceiveStoreConfigDTO
import common.DisplayUtil
import common.PayNavigator
import callback.ApiCallback
import callback.ApiRespondCallback
import api.AppointmentApi
import app.printer.config.AppState
import settings.PosSettings
import store.BrotherUserCache

class AppointmentSettingActivity : BaseActivity() {
    /**
     * Index into AppState.kdsBakeResults of the current KDS bake, passed to the picker as its
     * initial choice. Index 0 is the "disable" entry that loadData puts in front of the server
     * results.
     */
    private var selectedIndex = 0
    /**
     * The server's default receive store: defaultReceiveStoreId, replaced by any receive store
     * flagged isDefault. 0 means there is no default.
     */
    private var defaultStoreId = 0L
    // 1: KDS bake picker, 2: production store picker
    private var pendingPickerType = 0
    /**
     * storeIds and storeNames are parallel lists, so the same index names the same store. Index 0
     * of each is a placeholder with id 0.
     */
    private val storeIds = ArrayList<Long>()
    private val storeNames = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_setting)
        initBaseView()

        findViewById<AppCompatTextView>(R.id.title_tv).text = getString(R.string.settings)

        findViewById<CheckBox>(R.id.prepay_amount_cb).isChecked = PosSettings.isPrepayTotalAmount()
        findViewById<CheckBox>(R.id.prepay_amount_cb).setOnCheckedChangeListener { _, b ->
            PosSettings.setPrepayTotalAmount(b)
        }

        findViewById<CheckBox>(R.id.upload_picture_cb).isChecked = PosSettings.isAppointmentUploadPicture()
        findViewById<CheckBox>(R.id.upload_picture_cb).setOnCheckedChangeListener { _, b ->
            PosSettings.setAppointmentUploadPicture(b)
        }

        // The row stays hidden until the KDS bake request returns a non-empty list.
        findViewById<LinearLayout>(R.id.default_kds_bake_ll).visibility = View.GONE
        findViewById<LinearLayout>(R.id.default_kds_bake_ll).setOnClickListener {
            val names = ArrayList<String>()
            // Labels follow the order of kdsBakeResults, so the position the picker returns
            // indexes that list directly in onActivityResult.
            for (v in AppState.kdsBakeResults!!) {
                names.add(v.showClientNo())
            }
            pendingPickerType = 1
            PayNavigator.startSelectActivity(this, getString(R.string.please_select_kds_bake), names.toTypedArray(), selectedIndex, true)
        }
        findViewById<LinearLayout>(R.id.default_produce_store_ll).visibility = View.GONE
        findViewById<LinearLayout>(R.id.default_produce_store_ll).setOnClickListener {
            // The lists are empty until bindProduceStoreConfig has run.
            if (storeNames.isEmpty()) {
                return@setOnClickListener
            }
            pendingPickerType = 2
            val selectedId = PosSettings.getAppointmentProduceStoreId()
            // Preselects the saved store. If its id is not in storeIds, indexOf gives -1 and the
            // picker starts at 0, the placeholder. This local selectedIndex shadows the field.
            val selectedIndex = storeIds.indexOf(selectedId).takeIf { it >= 0 } ?: 0
            PayNavigator.startSelectActivity(this, getString(R.string.default_production_department), getStoreNameArray(), selectedIndex, true)
        }
    }

    /**
     * Fetches the store config for the logged-in user. A failed response shows its errors. A
     * result that is not a ProductionReceiveStoreConfigDTO is silently ignored. Binding waits for
     * ensureBrotherUsers so names can be resolved.
     */
    private fun loadProduceStoreConfig() {
        showLoading()
        AppointmentApi.getProductionReceiveStoreConfig(this, AppState.loginUser.id, object : ApiRespondCallback {
            override fun success(resp: ApiRespondData<*>) {
                hideLoading()
                if (!resp.isSuccess) {
                    showToast(resp.allErrorMessage)
                    return
                }
                val config = resp.result as? ProductionReceiveStoreConfigDTO ?: return
                ensureBrotherUsers {
                    bindProduceStoreConfig(config)
                }
            }

            override fun error(resp: ApiRespondData<*>?) {
                hideLoading()
                showToast(resp?.allErrorMessage)
            }
        })
    }

    // Store names are resolved from the brother users, so those are loaded first when not cached yet.
    private fun ensureBrotherUsers(callback: () -> Unit) {
        // The callback runs even when the query fails, so binding still happens and getStoreName
        // falls back to raw ids.
        if (BrotherUserCache.getBrotherUsers() != null) {
            callback()
            return
        }
        showLoading()
        BrotherUserCache.queryBrotherUsers(TAG + "queryBrotherUsers", object : ApiCallback<Array<BrotherUser>> {
            override fun error(response: ApiRespondData<Array<BrotherUser>>) {
                hideLoading()
                callback()
            }

            override fun success(response: ApiRespondData<Array<BrotherUser>>) {
                hideLoading()
                BrotherUserCache.setBrotherUsers(response.result)
                callback()
            }
        })
    }

    /**
     * Rebuilds both lists from scratch, then picks the selection, saves it and shows it.
     */
    private fun bindProduceStoreConfig(config: ProductionReceiveStoreConfigDTO) {
        storeIds.clear()
        storeNames.clear()
        storeIds.add(0L)
        storeNames.add(getString(R.string.please_select))

        defaultStoreId = config.defaultReceiveStoreId ?: 0L
        config.receiveStores?.forEach {
            // An entry without a storeId is skipped in both lists, which keeps them aligned.
            val storeId = it.storeId ?: return@forEach
            storeIds.add(storeId)
            // If several stores are flagged isDefault, the last one wins over earlier ones and
            // over defaultReceiveStoreId.
            if (it.isDefault == true) {
                defaultStoreId = storeId
            }
            storeNames.add(getStoreName(storeId))
        }

        // A size of 1 means only the placeholder is left, so there is no real store to offer.
        if (storeIds.size <= 1) {
            findViewById<LinearLayout>(R.id.default_produce_store_ll).visibility = View.GONE
            return
        }

        findViewById<LinearLayout>(R.id.default_produce_store_ll).visibility = View.VISIBLE
        // Priority is the saved id if positive, then the default if it is in the list, then the
        // first real store. Example: saved 0, default 42, storeIds [0, 7, 9] gives 7. A saved id
        // that is not in the list still wins; indexOf then gives -1 and the label comes from
        // getStoreName.
        val selectedId = PosSettings.getAppointmentProduceStoreId().takeIf { it > 0 }
            ?: defaultStoreId.takeIf { it > 0 && storeIds.contains(it) }
            ?: storeIds[1]
        val selectedIndex = storeIds.indexOf(selectedId)
        // The chosen id is saved even when the user never opens the picker.
        PosSettings.setAppointmentProduceStoreId(selectedId)
        findViewById<TextView>(R.id.default_produce_store_tv).text = if (selectedIndex >= 0) storeNames[selectedIndex] else getStoreName(selectedId)
    }

    override fun loadData(): Boolean {
        if (isBakery()) {
            showLoading()
            AppointmentApi.getKdsBakes(this, object : ApiRespondCallback {
                override fun success(resp: ApiRespondData<*>) {
                    hideLoading()
                    // Unchecked cast. A null or empty array leaves the KDS row hidden.
                    val array = resp.result as Array<KdsBakeResult>?
                    if (array != null && array.isNotEmpty()) {
                        val resultList = array.toList()
                        // The disable entry goes first, so server item k ends up at index k + 1.
                        AppState.kdsBakeResults = ArrayList()
                        val bakeResult = KdsBakeResult()
                        bakeResult.clientNo = DisplayUtil.getString(R.string.disable_bake_kds)
                        bakeResult.storeCompany = getString(R.string.null_str)
                        AppState.kdsBakeResults!!.add(bakeResult)
                        AppState.kdsBakeResults!!.addAll(resultList)
                        // The first server bake becomes the default when none is saved yet.
                        if (PosSettings.getKdsBake() == null) {
                            PosSettings.setKdsBake(array[0])
                        }
                        findViewById<LinearLayout>(R.id.default_kds_bake_ll).visibility = View.VISIBLE

                        val defaultBakeResult = PosSettings.getKdsBake()
                        if (defaultBakeResult != null) {
                            // Matches by equality. If nothing matches, the label and selectedIndex
                            // keep their earlier values.
                            for ((i, r) in AppState.kdsBakeResults!!.withIndex()) {
                                if (r == defaultBakeResult) {
                                    val clientResult = AppState.kdsBakeResults!![i]
                                    findViewById<TextView>(R.id.default_kds_bake_tv).text = clientResult?.showClientNo()
                                    selectedIndex = i
                                    break
                                }
                            }
                        }
                    }
                }

                override fun error(resp: ApiRespondData<*>?) {
                    hideLoading()
                    if (resp?.volleyError != null) {
                        showToast(R.string.net_error_warning)
                    } else {
                        showToast(resp?.allErrorMessage)
                    }
                }
            })
            // Starts alongside getKdsBakes without waiting for it. Both requests show and hide the
            // loading indicator on their own.
            loadProduceStoreConfig()
        }
        return super.loadData()
    }

    private fun getStoreNameArray(): Array<String> = storeNames.toTypedArray()

    /**
     * Falls back to the id as text when brother users are not cached or none has a matching
     * userId.
     */
    private fun getStoreName(storeId: Long): String {
        return BrotherUserCache.getBrotherUsers()?.firstOrNull { it.userId == storeId }?.company ?: storeId.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 75 && resultCode == RESULT_OK) {
            val defaultPosition = data!!.getIntExtra("defaultPosition", 0)
            if (pendingPickerType == 1) {
                selectedIndex = defaultPosition
                val clientResult = AppState.kdsBakeResults?.get(defaultPosition)
                findViewById<TextView>(R.id.default_kds_bake_tv).text = clientResult?.showClientNo()

                PosSettings.setKdsBake(clientResult)
            } else if (pendingPickerType == 2) {
                // getOrNull guards positions outside the lists. Choosing the placeholder saves id
                // 0.
                val selectedId = storeIds.getOrNull(defaultPosition) ?: 0L
                val selectedName = storeNames.getOrNull(defaultPosition) ?: getString(R.string.please_select)
                PosSettings.setAppointmentProduceStoreId(selectedId)
                findViewById<TextView>(R.id.default_produce_store_tv).text = selectedName
            }
            // Reset so a later result is not credited to the wrong picker.
            pendingPickerType = 0
        }
    }

    companion object
}
