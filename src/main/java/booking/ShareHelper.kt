package booking

import android.app.Activity
import android.content.Intent
import api.ApiConfig

/** Sends an appointment to the customer: its page on the store's cloud, shared as a text message. */
object ShareHelper {

    /** The appointment's page for the customer (where the deposit is paid). */
    fun getShareUrl(appointmentUid: Long): String = ApiConfig.buildUrl(ApiConfig.host, "appointment/share/$appointmentUid")

    /** Hands the text to the app the cashier picks to send it (WeChat among them). */
    fun shareToWechat(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
