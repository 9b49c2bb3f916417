package appointment;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import callback.ApiCallback;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;

/** The appointment a sale was the deposit or pick-up of, when the sale is reversed. */
public class AppointmentHelper {

    /**
     * Whether the appointment's state holds the reverse back: a completed appointment (status 1)
     * is, and the cashier is told (the listener hears the warning's answer); any other may be
     * cancelled.
     */
    public static boolean checkStatus(BaseDialogFragment.DialogResultListener listener, Activity activity, Appointment appointment) {
        if (appointment.getStatus() != 1) {
            return false;
        }
        WarningDialogFragment dialog = WarningDialogFragment.newWithMessageRes(R.string.history_appointment_completed);
        dialog.setSingleButtonMode(true);
        dialog.setResultListener(listener);
        dialog.show((FragmentActivity) activity);
        return true;
    }

    /** Hands a cloud answer about the appointment to the callback: a success, or its error. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void handleResponse(Activity activity, ApiRespondData data, Appointment appointment, ApiCallback callback) {
        if (data.isSuccess()) {
            callback.success(data);
        } else {
            callback.error(data);
        }
    }
}
