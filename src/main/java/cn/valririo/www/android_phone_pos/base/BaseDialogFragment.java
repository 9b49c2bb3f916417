package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.valririo.www.otto.BusProvider;

/**
 * The base of the app's dialogs: one result listener, shown over an activity, and registered on
 * the event bus while it lives so its @Subscribe handlers are called.
 */
public class BaseDialogFragment extends DialogFragment {

    /** What the user chose: confirm (with an optional result), cancel, or close. */
    public interface DialogResultListener {
        void onConfirm(@Nullable Intent data);

        void onCancel();

        void onClose();
    }

    protected DialogResultListener resultListener;
    /** Set once the dialog is on the bus (a dialog may register before it is created). */
    protected boolean busRegistered;

    public void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || isAdded()) {
            return;
        }
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!busRegistered) {
            BusProvider.getInstance().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        super.onDestroy();
    }
}
