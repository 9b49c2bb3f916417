package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import cn.valririo.www.vo.SdkTicketPayment
import invoice.DeviceFeatures

/** The invoice reached the platform (or not, as the ticket records): the payment is saved as a ticket. */
class TicketUploadCallback(private val activity: CheckoutNewActivity, private val payment: SdkTicketPayment?) : DeviceFeatures.InvoiceCallback {
    override fun onResult(success: Boolean, message: String?) {
        activity.runOnUiThread {
            activity.hideLoading()
            CheckoutNewActivity.setRefreshing(activity, success)
            CheckoutNewActivity.callSetTicketPayments(activity, CheckoutNewActivity.collectTicketPayments(activity, payment))
        }
    }
}
