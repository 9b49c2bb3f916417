/*
 * Runs the screen for entering a bake appointment in a POS. It prefills the form from an
 * Appointment draft passed in, or from a reserved order number. The user picks customer, guider,
 * pickup type, pickup and production stores and time. Then the screen either opens checkout to
 * collect a deposit or shows a send-to-customer dialog. Both paths reach startAppointmentCreation,
 * which uploads product photos on a worker thread and then sends addAppointment from the UI
 * thread; the checkout path comes back through a PrepayEvent on the bus. Cart data is shared
 * through AppState.session.sellingData, which this screen copies into products.
 */
package cn.valririo.www.android_phone_pos.activity.appointment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cn.valririo.www.android_phone_pos.activity.comm.ImageUploadHelper
import cn.valririo.www.android_phone_pos.activity.comm.SendToCustomerDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.hardware.printer.oject.AppointmentPrintJob
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.KitchenOrder
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkKitchenProductItem
import cn.valririo.www.mo.TicketUsedCoupon
import cn.valririo.www.mo.appointment.KdsBakePrintInfo
import cn.valririo.www.mo.appointment.SaveAppointmentNoData
import cn.valririo.www.otto.AppointmentEvent
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.otto.PrepayEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.util.DateUtil2
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.AppointmentPayment
import cn.valririo.www.vo.AppointmentProductImage
import cn.valririo.www.vo.BrotherUser
import cn.valririo.www.vo.KdsBakeResult
import cn.valririo.www.vo.PrepaidCardCost
import cn.valririo.www.vo.ProductionReceiveStoreConfigDTO
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerSearch
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import booking.AppointmentNoCache
import booking.ShareHelper
import common.PayNavigator
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import callback.ApiCallback
import api.ApiConfig
import callback.ApiRespondCallback
import api.AppointmentApi
import app.printer.config.AppState
import app.printer.config.CurrencyConfig
import app.printer.config.PrintQueue
import settings.ConfigUpdater
import settings.PosSettings
import app.dao.PaymentDao
import top.zibin.luban.Luban
import store.BrotherUserCache
import app.dao.ProductImageCache
import cn.valririo.www.android_phone_pos.elc.R.id as ViewIds
import log.Logger

/**
 * Serves as the click listener for every field it registers and as the ApiRespondCallback for each
 * call that passes this, so success and error below receive all those responses and tell them
 * apart by requestType.
 */
class BakeAppointmentAddActivity : BaseActivity(), View.OnClickListener, ApiRespondCallback {

    companion object

    /**
     * One value serves as both begin and end time. The date-time click handler slices the date
     * from characters 0 to 9 and HH:mm from 11 to 15, so this layout must hold. The picker result
     * and the 19-character trim in initFormFields keep it.
     */
    private var appointmentDateTime: String? = DateUtil2.getCurrentDateTime()
    private var selectedGuider: SdkGuider? = null
    private var appointment: Appointment? = null
    private var customer: SdkCustomer? = null
    /**
     * Cart total, captured at submit or send time. The add request sends it minus
     * groupBuyDiscountAmount, and the local Appointment's restAmount is this minus prepayAmount.
     */
    private var appointAmount: BigDecimal = BigDecimal.ZERO
    /**
     * Deposit amount. submitToCheckout sets it, the send-to-customer path resets it to zero, and
     * onPrepayEvent recomputes it as the sum of the payments checkout returned.
     */
    private var prepayAmount: BigDecimal = BigDecimal.ZERO
    private var totalDiscount: BigDecimal = NumberUtil.DEFAULT_DISCOUNT
    /**
     * Set only from a PrepayEvent, so it stays zero on the send-to-customer path.
     */
    private var groupBuyDiscountAmount: BigDecimal = BigDecimal.ZERO
    /**
     * Working copy of the cart. It is refilled from sellingData on create, on prepay and on
     * refresh event 19, and it is what gets uploaded, printed and split into kitchen orders.
     */
    private val products = ArrayList<Product>()
    /**
     * Stays null until a prepay event arrives. A failed add request clears it again together with
     * usedCoupons.
     */
    private var prepayPayments: MutableList<SdkTicketPayment>? = null
    private var usedCoupons: ArrayList<TicketUsedCoupon>? = null
    private var prepaidCardCosts: MutableList<PrepaidCardCost>? = null
    /**
     * Order number reserved through AppointmentNoCache when no draft was passed in.
     * noDataCommitted turns true only if the field still holds that number when the add succeeds;
     * otherwise onDestroy releases the reservation.
     */
    private var savedAppointmentNoData: SaveAppointmentNoData? = null
    private var noDataCommitted = false
    /**
     * Set only by the send-to-customer dialog. With it set, a successful add shares the
     * appointment and finishes without storing payments, sending kitchen orders or printing.
     */
    private var sendToCustomerFlow = false
    /**
     * Generated on the worker thread in uploadProductImages and read back when the add response
     * arrives.
     */
    private var sysAppointmentNo: String? = null
    /**
     * Generated at submit or send time and passed to both checkout and addAppointment, so the
     * deposit and the appointment carry the same uid.
     */
    private var appointmentUid: Long = 0
    private var pickupStoreId: Long? = null
    private var produceStoreId: Long? = null
    // 1: picking the pickup store, 2: picking the produce store
    private var pickerMode = 0
    /**
     * Parallel lists behind the production-store picker. Index 0 always holds the placeholder with
     * id 0, and each later index pairs a store id with its display name.
     */
    private val produceStoreIds = ArrayList<Long>()
    private val produceStoreNames = ArrayList<String>()
    /**
     * Default receive store from the config. A receive store flagged isDefault overrides the
     * config value.
     */
    private var defaultReceiveStoreId: Long = 0
    /**
     * Raised when a prepay event starts creation, so onResume shows the loading dialog once this
     * screen is back in front.
     */
    private var showAddingDialog = false

    /**
     * Reads the optional draft before initFormFields, because that method branches on it. The
     * produce-store config is requested last, so its asynchronous result can override the defaults
     * that initFormFields sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bake_appointment_add)
        initBaseView()

        // Present when the caller hands back a draft in the same extra name the add-product click
        // handler writes; absent for a new appointment.
        appointment = intent.getSerializableExtra("APPOINTMENT") as? Appointment
        customer = AppState.session.sellingData.customer

        findViewById<AppCompatTextView>(ViewIds.title_tv).text = getString(R.string.appointment_info)

        products.clear()
        products.addAll(AppState.session.sellingData.products)

        initFormFields()
        updateTotalText()
        fillCustomerFields()
        findViewById<TextView>(ViewIds.datetime_tv).text = formatDateTimeText()

        findViewById<Button>(ViewIds.customer_btn).setOnClickListener(this)
        findViewById<TextView>(ViewIds.pickup_self_tv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.pickup_delivery_tv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.datetime_tv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.guider_tv).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.add_product_ll).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.ok_ll).setOnClickListener(this)
        findViewById<LinearLayout>(ViewIds.send_to_customer_ll).setOnClickListener(this)
        findViewById<TextView>(ViewIds.pickup_store_tv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.produce_store_tv).setOnClickListener(this)

        loadProduceStoreConfig()
    }

    /**
     * Type 0 takes the customer now held in sellingData and type 1 clears it. Any other type only
     * triggers the recalculation at the end. The event is ignored while the screen is not active.
     */
    @Subscribe
    fun onCustomerEvent(event: CustomerEvent) {
        if (!isActive) return
        when (event.type) {
            0 -> {
                customer = AppState.session.sellingData.customer
                fillCustomerFields()
            }
            1 -> {
                customer = null
                fillCustomerFields()
            }
        }
        // Recalculates the session totals for every event that passes the active check, since the
        // customer can change discounts.
        AppState.session.recalculate()
    }

    /**
     * Type 0 is the return from checkout. It stores the paid payments, coupons and card costs,
     * turns each payment into an AppointmentPayment tagged with the ticket uid, and sums the
     * amounts into prepayAmount. It then reloads products and the group-buy discount and starts
     * creation. Type 1 updates the draft's ticket instead, and it needs a draft to be present.
     */
    @Subscribe
    fun onPrepayEvent(event: PrepayEvent) {
        when (event.type) {
            0 -> {
                showAddingDialog = true
                prepayPayments = event.sdkTicketPayments
                // Keeps only TicketUsedCoupon entries; a null list stays null.
                usedCoupons = event.ticketUsedCoupons?.let { ArrayList(it.filterIsInstance<TicketUsedCoupon>()) }
                prepaidCardCosts = event.prepaidCardCosts?.filterIsInstance<PrepaidCardCost>()?.toMutableList()
                val customerUid = event.customerUid

                prepayAmount = BigDecimal.ZERO
                // Requires the event to carry a payment list.
                val tmpPayments = prepayPayments!!.map { p ->
                    AppointmentPayment().apply {
                        this.paymentId = event.ticketUid.toString() + ""
                        this.amount = p.amount
                        this.payMethod = p.payMethodCode
                        this.externalOrderNo = p.externalOrderNo
                        this.localOrderNo = p.localOrderNo
                        payMethodName = p.payMethod
                    }
                }
                // Example: payments of 30 and 20 give a prepayAmount of 50, because the value was
                // reset to zero just above.
                prepayAmount = prepayAmount.add(prepayPayments!!.fold(BigDecimal.ZERO) { acc, p -> acc.add(p.amount) })

                products.clear()
                products.addAll(AppState.session.sellingData.products)
                groupBuyDiscountAmount = event.discountAmount ?: BigDecimal.ZERO

                // No deposit amount is passed on this path; the paid payments are sent instead.
                startAppointmentCreation(customerUid, ArrayList(tmpPayments), null)
            }
            1 -> {
                val ticket = appointment!!
                AppointmentApi.updateAppointmentTicket(this@BakeAppointmentAddActivity, ticket, event.ticketUid, this@BakeAppointmentAddActivity)
            }
        }
    }

    /**
     * Shows the loading dialog only after checkout returns, using the flag raised in
     * onPrepayEvent. hideLoading in success or error closes it.
     */
    override fun onResume() {
        super.onResume()
        if (showAddingDialog) {
            showAddingDialog = false
            showLoading(R.string.adding_appointment_information)
        }
    }

    /**
     * Request type 1 is handled as a saved appointment. On success it commits the reserved number
     * and announces the appointment. It then either shares it (send-to-customer path), or stores
     * the payments, rebuilds a local Appointment from the form, sends kitchen orders and queues a
     * print job; both branches finish with RESULT_OK. Type 7 takes the first enabled customer from
     * a search result. On failure the server message, or a generic JSON error, is shown.
     */
    override fun success(response: ApiRespondData<*>) {
        hideLoading()
        val apiType = response.requestType
        if (response.isSuccess) {
            if (apiType != null && apiType == 1) {
                val cache = savedAppointmentNoData
                // Commits the reservation only when the user kept the reserved number. An edited
                // number leaves the reservation to be released in onDestroy.
                if (cache != null && cache.appointmentNo == findViewById<FormEditText>(ViewIds.order_no_et).text.toString()) {
                    noDataCommitted = true
                    AppointmentNoCache.markUsed()
                }
                showToast(getString(R.string.appointment_success))
                notifyNewAppointment()
                BusProvider.getInstance().post(AppointmentEvent(0))

                if (sendToCustomerFlow) {
                    ConfigUpdater.sendEvent("3101", sysAppointmentNo)
                    shareAppointment(appointmentUid)
                    setResult(Activity.RESULT_OK)
                    finish()
                    return
                }

                // Stores payments locally under the system number only when something was actually
                // paid.
                if (prepayPayments != null && prepayAmount.signum() > 0) {
                    prepayPayments!!.forEach { PaymentDao.getInstance().insertPayment(it, sysAppointmentNo) }
                }

                // Built from the form and this screen's fields, not from the server reply.
                // uploadKitchenOrders fills in its uid.
                val appointment = Appointment()
                appointment.appointAmount = appointAmount
                appointment.sysAppointmentNo = sysAppointmentNo
                appointment.appointmentNo = findViewById<FormEditText>(ViewIds.order_no_et).text.toString()
                appointment.beginDateTime = appointmentDateTime
                appointment.endDateTime = appointmentDateTime
                appointment.createdDatetime = DateUtil2.getCurrentDateTime()
                appointment.customerName = findViewById<FormEditText>(ViewIds.customer_name_et).text.toString()
                appointment.customerTel = findViewById<FormEditText>(ViewIds.customer_tel_et).text.toString()
                // Example: a 120 appointment with 50 prepaid leaves 70 to collect.
                appointment.restAmount = appointAmount.subtract(prepayAmount)
                // 1 means self pickup and 2 means delivery, read from which toggle is activated.
                appointment.pickupType = if (findViewById<TextView>(ViewIds.pickup_self_tv).isActivated) 1 else 2
                appointment.prepayAount = prepayAmount

                appointment.payments = ArrayList()
                prepayPayments?.forEach { p ->
                    val ap = AppointmentPayment()
                    ap.appointmentUid = appointmentUid
                    ap.amount = p.amount
                    ap.payMethod = p.payMethodCode
                    ap.payMethodCode = p.payMethodCode
                    appointment.payments.add(ap)
                }

                appointment.remarks = findViewById<FormEditText>(ViewIds.remark_et).text.toString()
                appointment.customerAddress = findViewById<FormEditText>(ViewIds.address_et).text.toString()
                selectedGuider?.let { appointment.beReservedorUid = it.uid }

                appointment.pickupStoreId = pickupStoreId
                appointment.pickupStoreName = findViewById<TextView>(ViewIds.pickup_store_tv).text.toString()
                appointment.produceStoreId = produceStoreId?.toInt()
                appointment.produceStoreName = findViewById<TextView>(ViewIds.produce_store_tv).text.toString()

                // Kitchen orders for a new appointment are sent with order state 0.
                uploadKitchenOrders(appointment, 0)

                val printJob = AppointmentPrintJob(products, appointment, customer)
                Logger.i("dbg appointment ticketUsedCoupons == ", usedCoupons?.size)
                printJob.setUsedCoupons(usedCoupons)
                printJob.setPrepaidCardCosts(prepaidCardCosts)
                PrintQueue.instance.addJob(printJob)

                ConfigUpdater.sendEvent("3101", appointment.sysAppointmentNo)
                setResult(Activity.RESULT_OK)
                finish()
            } else if (apiType != null && apiType == 7) {
                val result = response.result
                if (result != null) {
                    val searchResult = result as SdkCustomerSearch
                    val matched = searchResult.sdkCustomers
                    if (matched != null && matched.isNotEmpty()) {
                        val found = matched[0]
                        // A customer with enable equal to 0 is ignored, and the current customer
                        // is kept.
                        if (found.enable != 0) {
                            customer = found
                        }
                    }
                }
            }
        } else {
            val errMsg = response.allErrorMessage
            if (StringUtil.isNotEmpty(errMsg)) {
                showToast(errMsg)
            } else {
                showToast(R.string.json_error)
            }
            // Drops the prepay data after a failed add, so a later attempt does not reuse it.
            if (apiType != null && apiType == 1) {
                prepayPayments = null
                usedCoupons = null
            }
        }
    }

    /**
     * Closes the loading dialog and shows the combined error message. Unlike a failed success
     * reply, it leaves the prepay state in place.
     */
    override fun error(response: ApiRespondData<*>?) {
        hideLoading()
        showToast("${response!!.allErrorMessage}")
    }

    /**
     * Event 19 carries recalculated cart totals. The handler takes the amount and discount,
     * reloads products from cartProducts rather than products, and redraws the summary.
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        if (event.type == 19) {
            hideLoading()
            appointAmount = AppState.session.sellingData.amount.add(BigDecimal.ZERO)
            totalDiscount = AppState.session.sellingData.totalDiscount.add(BigDecimal.ZERO)
            products.clear()
            products.addAll(AppState.session.sellingData.cartProducts)
            updateTotalText()
        }
    }

    /**
     * Dispatches on request code. 289 reads a date and a start time, 27 reloads the customer from
     * the session, 41 reads a chosen guider, and 75 is the shared list picker, whose meaning
     * depends on pickerMode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            289 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Example: a defaultDate plus start time 14:30 gives "<date> 14:30:00", which
                    // keeps the 19-character layout the date-time click handler slices.
                    appointmentDateTime = data!!.getStringExtra("defaultDate") + " " + data.getStringExtra("startTime") + ":00"
                    findViewById<TextView>(ViewIds.datetime_tv).text = formatDateTimeText()
                }
            }
            27 -> {
                if (resultCode == Activity.RESULT_OK) {
                    customer = AppState.session.sellingData.customer
                    fillCustomerFields()
                    // Posted to the name field so the keyboard hide and discount refresh run on a
                    // later pass of the UI queue, after fillCustomerFields has set the text.
                    findViewById<FormEditText>(ViewIds.customer_name_et).post { onCustomerSelected() }
                }
            }
            41 -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedGuider = data!!.getSerializableExtra("singleGuider") as SdkGuider
                    // A guider with uid 0 is still kept as the selection, but its label is shown
                    // empty.
                    if (selectedGuider!!.uid != 0L) {
                        findViewById<TextView>(ViewIds.guider_tv).text = selectedGuider!!.name
                    } else {
                        findViewById<TextView>(ViewIds.guider_tv).text = ""
                    }
                }
            }
            75 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data ?: return
                    // -1 means nothing was chosen. pickerMode is cleared either way.
                    val selectedIndex = data.getIntExtra("defaultPosition", -1)
                    if (selectedIndex > -1) {
                        when (pickerMode) {
                            1 -> {
                                // The picker rows were built from this same cache in the
                                // pickup-store click handler, so the returned index maps straight
                                // back to a store.
                                val stores = BrotherUserCache.getBrotherUsers()!!
                                val selected = stores[selectedIndex]
                                pickupStoreId = selected.userId.toLong()
                                findViewById<TextView>(ViewIds.pickup_store_tv).text = selected.company
                                appointment?.pickupStoreName = selected.company
                            }
                            2 -> {
                                // Index 0 is the placeholder with id 0. Choosing it falls back to
                                // the logged-in store as producer.
                                val selectedId = produceStoreIds.getOrNull(selectedIndex) ?: 0L
                                if (selectedId > 0L) {
                                    produceStoreId = selectedId
                                    findViewById<TextView>(ViewIds.produce_store_tv).text = produceStoreNames[selectedIndex]
                                    appointment?.produceStoreName = produceStoreNames[selectedIndex]
                                } else {
                                    selectCurrentProduceStore()
                                    appointment?.produceStoreName = findViewById<TextView>(ViewIds.produce_store_tv).text.toString()
                                }
                                appointment?.produceStoreId = produceStoreId?.toInt()
                            }
                        }
                    }
                    pickerMode = 0
                }
            }
        }
    }

    /**
     * Most handlers drop rapid repeat taps through ActionGuard. The customer, add-product, guider
     * and store pickers do not.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Self pickup disables the address row and renames the store label; the delivery
            // handler below does the reverse. Every later step reads the pickup type from which
            // toggle is activated.
            R.id.pickup_self_tv -> {
                if (ActionGuard.isFastClick()) return
                findViewById<TextView>(ViewIds.pickup_self_tv).isActivated = true
                findViewById<LinearLayout>(ViewIds.address_ll).isEnabled = false
                findViewById<FormEditText>(ViewIds.address_et).isEnabled = false
                findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated = false
                findViewById<TextView>(ViewIds.pickup_store_title_tv).text = getString(R.string.pickup_store)
            }
            R.id.pickup_delivery_tv -> {
                if (ActionGuard.isFastClick()) return
                findViewById<TextView>(ViewIds.pickup_self_tv).isActivated = false
                findViewById<LinearLayout>(ViewIds.address_ll).isEnabled = true
                findViewById<FormEditText>(ViewIds.address_et).isEnabled = true
                findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated = true
                findViewById<TextView>(ViewIds.pickup_store_title_tv).text = getString(R.string.delivery_store)
            }
            R.id.customer_btn -> {
                // With no customer in the session it opens customer search; otherwise it opens the
                // detail screen for the current customer.
                if (AppState.session.sellingData.customer == null) {
                    PayNavigator.goToCustomerSearch(this@BakeAppointmentAddActivity)
                } else {
                    val detailIntent = Intent().setClassName(this@BakeAppointmentAddActivity, "cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew")
                    detailIntent.putExtra("sdkCustomer", AppState.session.sellingData.customer)
                    PayNavigator.goToCustomerDetail(this@BakeAppointmentAddActivity, detailIntent)
                }
            }
            // Finishes with result code 1 and a draft Appointment holding the form so far, under
            // the extra name onCreate reads. Customer and products are not put in the draft, since
            // they live in sellingData.
            R.id.add_product_ll -> {
                val result = Intent()
                val draftAppointment = Appointment()
                draftAppointment.appointmentNo = findViewById<FormEditText>(ViewIds.order_no_et).text.toString()
                draftAppointment.pickupType = if (findViewById<TextView>(ViewIds.pickup_self_tv).isActivated) 1 else 2
                draftAppointment.beginDateTime = appointmentDateTime
                draftAppointment.endDateTime = appointmentDateTime
                draftAppointment.customerAddress = findViewById<FormEditText>(ViewIds.address_et).text.toString()
                selectedGuider?.let { draftAppointment.beReservedorUid = it.uid }
                draftAppointment.remarks = findViewById<FormEditText>(ViewIds.remark_et).text.toString()
                draftAppointment.pickupStoreId = pickupStoreId
                draftAppointment.pickupStoreName = findViewById<TextView>(ViewIds.pickup_store_tv).text.toString()
                draftAppointment.produceStoreId = produceStoreId?.toInt()
                draftAppointment.produceStoreName = findViewById<TextView>(ViewIds.produce_store_tv).text.toString()
                result.putExtra("APPOINTMENT", draftAppointment)
                setResult(1, result)
                finish()
            }
            R.id.datetime_tv -> {
                if (ActionGuard.isFastClick()) return
                // Start and end get the same time because the screen keeps one time for both. The
                // allowed range runs from day offset 0 to offset 1.
                val datePart = appointmentDateTime!!.substring(0, 10)
                val startTime = appointmentDateTime!!.substring(11, 16)
                val endTime = appointmentDateTime!!.substring(11, 16)
                PayNavigator.goDateTimeSelect(this@BakeAppointmentAddActivity, datePart, startTime, endTime, DateUtil2.getDateStrByDayOffset(0), DateUtil2.getDateStrByDayOffset(1))
            }
            R.id.guider_tv -> {
                val guiderIntent = Intent().setClassName(this@BakeAppointmentAddActivity, "cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity")
                guiderIntent.putExtra("singleGuider", selectedGuider)
                guiderIntent.putExtra("singleSelect", true)
                PayNavigator.toGuiderChoose(this@BakeAppointmentAddActivity, guiderIntent)
            }
            R.id.ok_ll -> {
                if (ActionGuard.isFastClick()) return
                submitToCheckout()
            }
            R.id.send_to_customer_ll -> {
                if (ActionGuard.isFastClick()) return
                // Validates first. The dialog's confirm then sets what submitToCheckout would set,
                // but with zero prepay and the dialog's required deposit, and it starts creation
                // directly without checkout.
                if (!validateInput()) return
                val dialog = SendToCustomerDialog.newInstance()
                dialog.show(this@BakeAppointmentAddActivity)
                dialog.setResultListener(object : BaseDialogFragment.DialogResultListener {
                    override fun onConfirm(data: Intent?) {
                        showLoading(R.string.adding_appointment_information)
                        // Requires the dialog to return data holding a requirePrepayAmount extra.
                        val requirePrepayAmount = data!!.getStringExtra("requirePrepayAmount")
                        appointmentUid = NumberUtil.generateUid()
                        appointAmount = AppState.session.sellingData.amount.add(BigDecimal.ZERO)
                        prepayAmount = BigDecimal.ZERO
                        AppState.session.sellingData.customer = customer
                        sendToCustomerFlow = true
                        startAppointmentCreation(customer?.uid ?: 0L, null, NumberUtil.toBigDecimal(requirePrepayAmount))
                    }

                    override fun onCancel() {}

                    override fun onClose() {}
                })
            }
            R.id.pickup_store_tv -> {
                // Does nothing until the store cache has been loaded.
                BrotherUserCache.getBrotherUsers() ?: return
                val storeNames = ArrayList<String>()
                BrotherUserCache.getBrotherUsers()!!.forEach { storeNames.add(it.company) }

                // Preselects the row whose userId matches the current pickup store; -1 means no
                // row is preselected.
                var selectedIndex = -1
                if (pickupStoreId != null) {
                    BrotherUserCache.getBrotherUsers()!!.forEachIndexed { idx, store ->
                        if (store.userId == pickupStoreId) selectedIndex = idx
                    }
                }

                val title = if (findViewById<TextView>(ViewIds.pickup_self_tv).isActivated) {
                    getString(R.string.pickup_store)
                } else {
                    getString(R.string.delivery_store)
                }
                // Set before the picker opens, so onActivityResult knows which field the returned
                // index belongs to.
                pickerMode = 1
                PayNavigator.startSelectActivity(this, title, storeNames.toTypedArray(), selectedIndex, true)
            }
            R.id.produce_store_tv -> {
                // The list stays empty until the production config loads; once loaded it holds at
                // least the placeholder.
                if (produceStoreNames.isEmpty()) return
                pickerMode = 2
                // Preselects the current producer's row, or the placeholder when the id is unset
                // or not in the list.
                val selectedIndex = produceStoreId?.let { produceStoreIds.indexOf(it).coerceAtLeast(0) } ?: 0
                PayNavigator.startSelectActivity(this, getString(R.string.production_department), getProduceStoreNames(), selectedIndex, true)
            }
        }
    }

    /**
     * Validates the form, fixes the uid and amount, and decides the deposit: delivery orders, or
     * the prepay-full setting, require the whole cart amount, otherwise the deposit is zero.
     * Checkout then reports what was paid through a PrepayEvent, and that event continues the
     * creation.
     */
    private fun submitToCheckout() {
        if (!validateInput()) return
        appointmentUid = NumberUtil.generateUid()
        appointAmount = AppState.session.sellingData.amount.add(BigDecimal.ZERO)
        val isPickupDelivery = findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated
        // Example: a 120 cart with self pickup and prepay-full off asks for 0; switching to
        // delivery asks for 120.
        prepayAmount = if (isPickupDelivery || PosSettings.isPrepayFullAmount()) AppState.session.sellingData.amount else BigDecimal.ZERO
        // Writes the form's customer back into the shared session before leaving this screen.
        AppState.session.sellingData.customer = customer

        val checkoutIntent = Intent().setClassName(this@BakeAppointmentAddActivity, "cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity")
        checkoutIntent.putExtra("receiveTheDeposit", true)
        checkoutIntent.putExtra("prepayAmount", prepayAmount)
        checkoutIntent.putExtra("appointmentUid", appointmentUid)
        checkoutIntent.putExtra("isPickupDelivery", isPickupDelivery)
        PayNavigator.openActivity(this@BakeAppointmentAddActivity, checkoutIntent)
    }

    /**
     * Uses a plain background thread because each image upload blocks while waiting on its future.
     */
    private fun startAppointmentCreation(customerUid: Long, payments: ArrayList<AppointmentPayment>?, depositAmount: BigDecimal?) {
        thread {
            uploadProductImages(customerUid, payments, depositAmount)
        }
    }

    /**
     * Reads the form and generates the system number. It compresses each product's photos with
     * Luban and uploads them one at a time, adding each uploaded path to that product's images
     * list. It then switches to the UI thread to send the add request. Failures are counted and
     * reported in one toast, and they do not stop the request.
     */
    private fun uploadProductImages(customerUid: Long, payments: ArrayList<AppointmentPayment>?, depositAmount: BigDecimal?) {
        val customerName = findViewById<FormEditText>(ViewIds.customer_name_et).text.toString()
        val customerTel = findViewById<FormEditText>(ViewIds.customer_tel_et).text.toString()
        val remark = findViewById<FormEditText>(ViewIds.remark_et).text.toString()
        val address = findViewById<FormEditText>(ViewIds.address_et).text.toString()
        val takeTypeInt = if (findViewById<TextView>(ViewIds.pickup_self_tv).isActivated) 1 else 2
        // sysAppointmentNo is "YD", then the current date-time with every non-digit removed, then
        // an unpadded random number from 0 to 9999.
        val tmpId = Random().nextInt(10000)
        this.sysAppointmentNo = "YD" + DateUtil2.getCurrentDateTime().replace(Regex("\\D"), "") + tmpId
        val appointmentNo = findViewById<FormEditText>(ViewIds.order_no_et).text.toString()

        // Counts photos across all products, so the upload loop is skipped when there are none.
        val totalImages = products.fold(0) { acc, p -> acc + (p.photos?.size ?: 0) }

        var failCount = 0
        if (totalImages > 0) {
            for (product in products) {
                if (product.photos.isNullOrEmpty()) continue
                // Each product with photos gets a fresh images list that replaces any earlier one,
                // so repeating the upload does not duplicate paths.
                val productImages = ArrayList<AppointmentProductImage>().also { product.images = it }
                val compressed = try {
                    // ignoreBy(100) leaves files under 100 KB uncompressed; output is written to
                    // the cache directory.
                    Luban.with(this).load(product.photos).ignoreBy(100).setTargetDir(
                        cacheDir.absolutePath).get()
                } catch (e: Exception) {
                    // If compression throws, every photo of that product counts as failed, and the
                    // product keeps an empty images list.
                    failCount += product.photos?.size ?: 0
                    continue
                }
                for (file in compressed) {
                    // Each upload gets a new unique name under the logged-in user's folder, and
                    // that same relative path is what the product stores.
                    val remotePath = "productImages/" + AppState.loginUser.userId + "/" + NumberUtil.generateUid() + ".jpg"
                    val future = ImageUploadHelper.uploadProductImage(remotePath, file.absolutePath)
                    try {
                        // Waits at most 30 seconds per image. A timeout or error counts as one
                        // failure, and the loop moves on to the next image.
                        val response = future.get(30000L, TimeUnit.MILLISECONDS)
                        if (response.isSuccess) {
                            productImages.add(AppointmentProductImage(remotePath))
                        } else {
                            failCount++
                        }
                    } catch (e: Exception) {
                        failCount++
                    }
                }
            }
        }

        runOnUiThread {
            if (failCount > 0) {
                showToast(getString(R.string.upload_bake_picture_fail, failCount))
            }
            // Example: a 120 total with a 20 group-buy discount sends 100 as the amount;
            // prepayAmount is sent unchanged.
            var restAmount = appointAmount
            val groupBuyDiscount = groupBuyDiscountAmount
            restAmount = restAmount.subtract(groupBuyDiscount)

            // Passes this as the callback, so the reply arrives in success or error above.
            AppointmentApi.addAppointment(
                this, appointmentUid, customerUid,
                restAmount, prepayAmount, payments,
                customerName, customerTel, remark,
                selectedGuider, appointmentDateTime, appointmentDateTime,
                products, address, takeTypeInt.toString(),
                appointmentNo, totalDiscount, sysAppointmentNo,
                depositAmount, prepaidCardCosts,
                pickupStoreId, produceStoreId, this
            )
        }
    }

    /**
     * Fetches the production receive-store config for the logged-in store. It makes sure the store
     * cache is present so names can be resolved, then fills the picker lists. A failed response
     * shows its message; a transport error is ignored, and the picker then stays empty.
     */
    private fun loadProduceStoreConfig() {
        AppointmentApi.getProductionReceiveStoreConfig(this, AppState.loginUser.id, object : ApiRespondCallback {
            override fun success(response: ApiRespondData<*>) {
                if (!response.isSuccess) {
                    showToast(response.allErrorMessage)
                    return
                }
                val result = response.result as? ProductionReceiveStoreConfigDTO ?: return
                ensureBrotherUsers { loadReceiveStores(result) }
            }

            override fun error(response: ApiRespondData<*>) {}
        })
    }

    /**
     * Rebuilds the picker lists from scratch, skips stores without an id, and names each store
     * from the cache, falling back to the id as text. Example: stores 5 and 8, with 8 flagged
     * default, give ids [0, 5, 8] and defaultReceiveStoreId 8.
     */
    private fun loadReceiveStores(config: ProductionReceiveStoreConfigDTO) {
        produceStoreIds.clear()
        produceStoreNames.clear()
        // Index 0 is the "please select" placeholder
        produceStoreIds.add(0L)
        produceStoreNames.add(getString(R.string.please_select))
        defaultReceiveStoreId = config.defaultReceiveStoreId ?: 0L
        config.receiveStores?.forEach { store ->
            val storeId = store.storeId ?: return@forEach
            produceStoreIds.add(storeId)
            if (store.isDefault == true) defaultReceiveStoreId = storeId
            produceStoreNames.add(getStoreNameById(storeId))
        }
        applyDefaultProduceStore(config)
    }

    /**
     * Runs nextStep at once when the cache is filled, otherwise after the query returns. It
     * continues on error as well, and store names then fall back to ids.
     */
    private fun ensureBrotherUsers(nextStep: () -> Unit) {
        if (BrotherUserCache.getBrotherUsers() != null) {
            nextStep()
            return
        }
        BrotherUserCache.queryBrotherUsers(TAG + "queryBrotherUsers", object : ApiCallback<Array<BrotherUser>> {
            override fun error(response: ApiRespondData<Array<BrotherUser>>) {
                nextStep()
            }

            override fun success(response: ApiRespondData<Array<BrotherUser>>) {
                BrotherUserCache.setBrotherUsers(response.result)
                nextStep()
            }
        })
    }

    /**
     * With a draft, it restores every field and takes the production store from the draft's name,
     * then its id, then the logged-in store. Without one, it fills in a reserved order number and
     * sets the logged-in store as pickup and producer, unless settings give a producer. It also
     * starts in self-pickup mode. In that branch applyDefaultProduceStore returns at once, because
     * loadReceiveStores fills the picker lists only later.
     */
    private fun initFormFields() {
        val current = appointment
        if (current != null) {
            findViewById<FormEditText>(ViewIds.order_no_et).setText(current.appointmentNo)
            pickupStoreId = current.pickupStoreId
            produceStoreId = current.produceStoreId?.toLong()
            if (current.pickupType == 1) {
                findViewById<TextView>(ViewIds.pickup_self_tv).isActivated = true
                findViewById<LinearLayout>(ViewIds.address_ll).isEnabled = false
                findViewById<FormEditText>(ViewIds.address_et).isEnabled = false
                findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated = false
                findViewById<TextView>(ViewIds.pickup_store_title_tv).text = getString(R.string.pickup_store)
            } else {
                findViewById<TextView>(ViewIds.pickup_self_tv).isActivated = false
                findViewById<LinearLayout>(ViewIds.address_ll).isEnabled = true
                findViewById<FormEditText>(ViewIds.address_et).isEnabled = true
                findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated = true
                findViewById<TextView>(ViewIds.pickup_store_title_tv).text = getString(R.string.delivery_store)
            }
            findViewById<TextView>(ViewIds.pickup_store_tv).text = current.pickupStoreName ?: ""

            if (!current.produceStoreName.isNullOrEmpty()) {
                findViewById<TextView>(ViewIds.produce_store_tv).text = current.produceStoreName
            } else {
                val psId = produceStoreId
                if (psId != null && psId > 0L) {
                    findViewById<TextView>(ViewIds.produce_store_tv).text = getStoreNameById(psId)
                } else {
                    selectCurrentProduceStore()
                }
            }

            // Keeps the first 19 characters, the length the rest of the screen slices; a shorter
            // value would throw here.
            appointmentDateTime = current.beginDateTime.substring(0, 19)
            findViewById<TextView>(ViewIds.datetime_tv).text = formatDateTimeText()
            findViewById<FormEditText>(ViewIds.address_et).setText(current.customerAddress)

            // Looks the guider up in the cached list. When none matches, the label keeps its
            // layout text.
            if (current.beReservedorUid != 0L) {
                AppState.guiders.forEach { guider ->
                    if (guider.uid == current.beReservedorUid) {
                        selectedGuider = guider
                    }
                }
                if (selectedGuider != null) {
                    findViewById<TextView>(ViewIds.guider_tv).text = selectedGuider!!.name
                }
            }
            findViewById<FormEditText>(ViewIds.remark_et).setText(current.remarks)
        } else {
            // The reserved number is only prefilled. The user may still edit it, and success marks
            // it used only if it is unchanged.
            savedAppointmentNoData = AppointmentNoCache.getSaveData()
            savedAppointmentNoData?.let {
                findViewById<FormEditText>(ViewIds.order_no_et).setText(it.appointmentNo)
            }
            pickupStoreId = AppState.loginUser.id
            findViewById<TextView>(ViewIds.pickup_store_tv).text = AppState.loginUser.company
            produceStoreId = null
            selectCurrentProduceStore()

            // A configured producer id overrides the logged-in store chosen just above.
            val defaultStoreId = PosSettings.getAppointmentProduceStoreId()
            if (defaultStoreId > 0L) {
                produceStoreId = defaultStoreId
                findViewById<TextView>(ViewIds.produce_store_tv).text = getStoreNameById(defaultStoreId)
            }

            findViewById<TextView>(ViewIds.pickup_self_tv).isActivated = true
            findViewById<LinearLayout>(ViewIds.address_ll).isEnabled = false
            findViewById<FormEditText>(ViewIds.address_et).isEnabled = false
            findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated = false

            applyDefaultProduceStore(null)
        }
    }

    private fun fillCustomerFields() {
        if (customer != null) {
            findViewById<FormEditText>(ViewIds.customer_name_et).setText(customer!!.name)
            findViewById<FormEditText>(ViewIds.customer_tel_et).setText(customer!!.tel)
        } else {
            findViewById<FormEditText>(ViewIds.customer_name_et).setText("")
            findViewById<FormEditText>(ViewIds.customer_tel_et).setText("")
        }
    }

    /**
     * Shows the item count summed from product quantities (2 and 1.5 show 3.5) together with the
     * session total, or a hint when the cart is empty. The total comes from sellingData, not from
     * products.
     */
    private fun updateTotalText() {
        val total = AppState.session.sellingData.amount.add(BigDecimal.ZERO)
        val quantity = products.fold(BigDecimal.ZERO) { acc, p -> acc.add(p.qty) }
        if (products.size == 0) {
            findViewById<TextView>(ViewIds.total_cnt_tv).text = getString(R.string.has_not_select_product)
        } else {
            findViewById<TextView>(ViewIds.total_cnt_tv).text = getString(
                R.string.appointment_total_amount, NumberUtil.format(quantity), CurrencyConfig.symbol + NumberUtil.format(total))
        }
    }

    /**
     * Checks in order: at least one product, a name, a non-empty phone that passes
     * NumberUtil.isPhone, and an address only when delivery is selected. The first failure shows
     * its toast and returns false.
     */
    private fun validateInput(): Boolean {
        if (products.size <= 0) {
            showToast(R.string.pls_add_product_appointment)
            return false
        }
        if (TextUtils.isEmpty(findViewById<FormEditText>(ViewIds.customer_name_et).text.toString())) {
            showToast(R.string.pls_enter_customer_name)
            return false
        }
        val phone = findViewById<FormEditText>(ViewIds.customer_tel_et).text.toString()
        if (phone.isEmpty()) {
            showToast(R.string.phone_can_not_be_null)
            return false
        }
        if (!NumberUtil.isPhone(phone)) {
            showToast(R.string.phone_not_legal)
            return false
        }
        val address = findViewById<FormEditText>(ViewIds.address_et).text.toString()
        if (findViewById<TextView>(ViewIds.pickup_delivery_tv).isActivated && TextUtils.isEmpty(address)) {
            showToast(R.string.address_is_empty)
            return false
        }
        return true
    }

    private fun getProduceStoreNames(): Array<String> = produceStoreNames.toTypedArray()

    /**
     * Does nothing until the lists hold at least one real store. Priority runs: the current
     * producer, then the draft's producer (or the logged-in store), then the settings id, then the
     * server default, then the first real store. Example: with lists [0, 5, 8] and no setting,
     * default 8 gives 8, and default 0 gives 5.
     */
    private fun applyDefaultProduceStore(config: ProductionReceiveStoreConfigDTO?) {
        if (produceStoreIds.size <= 1) return
        val currentProduceId = produceStoreId
        if (currentProduceId != null && currentProduceId > 0L) {
            setProduceStore(currentProduceId)
            return
        }
        val appt = appointment
        if (appt != null) {
            if (appt.produceStoreId != null) {
                setProduceStore(appt.produceStoreId.toLong())
            } else {
                selectCurrentProduceStore()
            }
            return
        }
        var targetId = PosSettings.getAppointmentProduceStoreId()
        // The server default is used only if it is also one of the listed stores.
        if (targetId <= 0 && defaultReceiveStoreId > 0 && produceStoreIds.contains(defaultReceiveStoreId)) {
            targetId = defaultReceiveStoreId
        }
        if (targetId <= 0 && produceStoreIds.size > 1) {
            targetId = produceStoreIds[1]
        }
        setProduceStore(targetId)
    }

    /**
     * Fallback producer wherever no valid id has been chosen.
     */
    private fun selectCurrentProduceStore() {
        produceStoreId = AppState.loginUser.id.toLong()
        findViewById<TextView>(ViewIds.produce_store_tv).text = AppState.loginUser.company
    }

    /**
     * An id not in the picker lists still gets a name from the store cache. A null or non-positive
     * id falls back to the logged-in store. The result is copied into the draft when there is one.
     */
    private fun setProduceStore(storeId: Long?) {
        if (storeId != null && storeId > 0L) {
            produceStoreId = storeId
            val index = produceStoreIds.indexOf(storeId).takeIf { it >= 0 } ?: -1
            findViewById<TextView>(ViewIds.produce_store_tv).text = if (index >= 0) produceStoreNames[index] else getStoreNameById(storeId)
        } else {
            selectCurrentProduceStore()
        }
        appointment?.produceStoreId = produceStoreId?.toInt()
        appointment?.produceStoreName = findViewById<TextView>(ViewIds.produce_store_tv).text.toString()
    }

    /**
     * Scans the cached stores in order and returns the company name. It returns the id as text
     * when the store is unknown or unnamed, or when the cache is empty.
     */
    private fun getStoreNameById(storeId: Long): String {
        BrotherUserCache.getBrotherUsers()?.forEach { user ->
            if (user.userId == storeId) return user.company ?: storeId.toString()
        }
        return storeId.toString()
    }

    private fun formatDateTimeText(): String = "$appointmentDateTime"

    /**
     * Hides the keyboard, then recomputes the customer discount for the customer just chosen.
     */
    private fun onCustomerSelected() {
        hideKeyboard()
        refreshCustomerDiscount()
    }

    /**
     * Turns on customer discounts. The rate comes from the customer's category when it has one
     * with a nonzero uid, otherwise from the customer itself; with no customer, the default rate
     * is used. The session then recalculates its totals.
     */
    private fun refreshCustomerDiscount() {
        val selling = AppState.session.sellingData
        selling.useCustomerDiscount = true
        val cust = selling.customer
        if (cust != null) {
            val cat = cust.sdkCustomerCategory
            if (cat != null && cat.uid != 0L) {
                AppState.session.sellingData.customerDiscount = cat.discount
            } else {
                AppState.session.sellingData.customerDiscount = AppState.session.sellingData.customer.discount
            }
        } else {
            AppState.session.sellingData.customerDiscount = NumberUtil.DEFAULT_DISCOUNT
        }
        AppState.session.recalculate()
    }

    /**
     * Skipped when no time is set. The message text combines the appointment time with the
     * logged-in store's company name.
     */
    private fun notifyNewAppointment() {
        val dateStr = appointmentDateTime
        if (dateStr.isNullOrEmpty()) return
        val storeName = AppState.loginUser?.company
        val message = "您有一条新的预订单，期望到货时间：" + dateStr + "，下单门店：" + (storeName ?: "")
        AppointmentApi.sendNewAppointmentMessage(this, message)
    }

    /**
     * Skipped when there are no products, no appointment or no known bake KDS clients. Products
     * without a KDS get the default from settings, and products are then grouped by KDS in
     * first-seen order. Each group not marked with the disable label becomes one KitchenOrder,
     * serialized to JSON inside a KdsBakePrintInfo, and all are sent in one request.
     */
    private fun uploadKitchenOrders(appointment: Appointment?, orderState: Int) {
        if (ListUtil.isEmpty(products) || appointment == null) return
        if (AppState.kdsBakeResults.isNullOrEmpty()) return
        // The local Appointment is built without a uid, so the one generated at submit is used
        // here.
        if (appointment.uid <= 0L) appointment.uid = appointmentUid
        val kdsPrintInfos = ArrayList<KdsBakePrintInfo>()
        for (product in products) {
            if (product.bakeKds == null) {
                product.bakeKds = PosSettings.getKdsBake()
            }
        }
        // LinkedHashMap keeps KDS clients in the order their first product appears. Grouping
        // relies on KdsBakeResult equality.
        val groups = LinkedHashMap<KdsBakeResult, ArrayList<Product>>()
        for (p in products) {
            val key = p.bakeKds ?: continue
            groups.getOrPut(key) { ArrayList() }.add(p)
        }
        for ((kds, group) in groups) {
            // A KDS whose clientNo equals the disable-label string is skipped.
            if (ListUtil.isEmpty(group) || kds.clientNo == getString(R.string.disable_bake_kds)) continue
            val items = group.mapTo(ArrayList()) { p ->
                val sdkProduct = p.sdkProduct
                SdkKitchenProductItem().apply {
                    uid = p.uid
                    productUid = sdkProduct.uid
                    name = sdkProduct.name
                    price = p.amount
                    qty = p.qty
                    datetime = DateUtil2.getCurrentDateTime()
                    remarks = p.remarks
                    sdkProductAttributes = ArrayList()
                    // Takes the product's cover image path from the local image cache, or null
                    // when the product has none.
                    productImgPath = ProductImageCache.getInstance().queryImages("productUid=? AND isCover=1", arrayOf(sdkProduct.uid.toString())).firstOrNull()?.path
                    if (ListUtil.isNotEmpty(p.tags)) {
                        sdkProductAttributes = p.tags
                    }
                    customImages = ArrayList()
                    // Uploaded photo paths are relative, so the configured URL prefix is added in
                    // front.
                    p.images?.forEach { img ->
                        customImages.add(ApiConfig.imageUrlPrefix + img.imageUrl)
                    }
                }
            }
            val kitchenOrder = KitchenOrder().apply {
                this.sysAppointmentNo = appointment.sysAppointmentNo
                this.orderState = orderState
                uid = appointment.uid
                storeName = AppState.loginUser.company
                storeTel = AppState.loginUser.tel
                storeAddress = AppState.loginUser.address
                account = AppState.loginUser.account
                cashierName = AppState.cashierData?.loginCashier?.name
                datetime = DateUtil2.getCurrentDateTime()
                remarks = appointment.remarks
                reservationTime = appointment.endDateTime
                pickupStoreName = appointment.pickupStoreName
                pickerTel = appointment.customerTel
                pickerName = appointment.customerName
                this.appointmentUid = appointment.uid
                appointmentOrderNO = appointment.appointmentNo
                // Maps pickupType 1 (self) and 2 (delivery) to 0 and 1.
                takeType = appointment.pickupType - 1
                takeMsg = appointment.customerAddress
                // totalAmount and realAmount are both set to the appointment amount.
                totalAmount = appointment.appointAmount
                discountAmount = appointment.appointDiscount
                realAmount = appointment.appointAmount
                productItems = items
            }
            kdsPrintInfos.add(KdsBakePrintInfo().apply {
                kdsNo = kds.clientNo
                toUserId = kds.userId
                uid = NumberUtil.generateUid()
                printContent = JsonUtils.getGson().toJson(kitchenOrder)
            })
        }
        AppointmentApi.sendBakeKdsPrint(this, kdsPrintInfos, this)
    }

    /**
     * Builds a share link from the appointment uid and sends it, together with the store name,
     * through the share helper.
     */
    private fun shareAppointment(appointmentUid: Long) {
        val helper = ShareHelper
        val orderNo = helper.getShareUrl(appointmentUid)
        val shareText = getString(R.string.wechat_share_text, orderNo, AppState.loginUser.company)
        helper.shareToWechat(this, shareText)
    }

    /**
     * Releases the reserved order number unless the add succeeded with it, so an abandoned screen
     * does not use it up.
     */
    override fun onDestroy() {
        if (savedAppointmentNoData != null && !noDataCommitted) {
            AppointmentNoCache.release()
        }
        super.onDestroy()
    }

    /**
     * The back key is swallowed while allowBack reports false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !allowBack()) return true
        return super.onKeyDown(keyCode, event)
    }
}
