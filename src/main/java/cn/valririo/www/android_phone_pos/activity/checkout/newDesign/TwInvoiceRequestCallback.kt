package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import cn.valririo.www.util.JsonUtils
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.TaiwanReplyResult
import invoice.DeviceFeatures
import invoice.TwInvoiceStore

/**
 * The invoice numbers are at hand: the checkout's invoice takes the next booked number (its
 * sequence, random number and encrypted data) and is uploaded with its payment; else it says why.
 */
class TwInvoiceRequestCallback(private val activity: CheckoutNewActivity, private val payment: SdkTicketPayment?) : DeviceFeatures.InvoiceCallback {
    override fun onResult(success: Boolean, message: String?) {
        activity.runOnUiThread {
            activity.hideLoading()
            if (success) {
                val booked = JsonUtils.getGson().fromJson(TwInvoiceStore.getBookedInvNumbers(), TaiwanReplyResult.BookeInvNumberResult::class.java)
                val number = booked.BookingDetails.eInvNumber[TwInvoiceStore.getTwInvoiceSequenceNumber().toInt()]
                CheckoutNewActivity.setTradeUid(activity, number.invoicenumber)
                CheckoutNewActivity.setPayCode(activity, number.sequence)
                CheckoutNewActivity.setLastRequestTag(activity, number.randomnumber)
                CheckoutNewActivity.setSerialNo(activity, number.encryptdata)
                CheckoutNewActivity.callUploadTicket(activity, payment)
            } else {
                activity.showToast(message)
                activity.enableCheckoutControls()
            }
        }
    }
}
