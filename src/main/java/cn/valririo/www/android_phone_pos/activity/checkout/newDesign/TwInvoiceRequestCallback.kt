package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import cn.valririo.www.vo.SdkTicketPayment
import invoice.DeviceFeatures

/** The invoice numbers came: the checkout uploads the invoice of its payment; else it says why. */
class TwInvoiceRequestCallback(private val activity: CheckoutNewActivity, private val payment: SdkTicketPayment) : DeviceFeatures.InvoiceCallback {
    override fun onResult(success: Boolean, message: String?) {
        activity.runOnUiThread {
            activity.hideLoading()
            if (success) {
                CheckoutNewActivity.callUploadTicket(activity, payment)
            } else {
                activity.showToast(message)
                activity.enableCheckoutControls()
            }
        }
    }
}
