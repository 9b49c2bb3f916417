package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * A loading dialog for the request with this tag. When a LoadingEvent of the tag reports the
 * step done (status 1) or failed (status 2), it closes and posts the tag's LoadingEvent with that
 * callBackCode, which the waiting code goes on from.
 */
public class LoadingDialog extends BaseDialogFragment {
    private String tag;
    private boolean finished;

    public static LoadingDialog newInstance(String tag, String msg) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("msg", msg);
        dialog.setArguments(args);
        dialog.tag = tag;
        // listens from now on, so a step that ends before the dialog is on screen is not missed
        BusProvider.getInstance().register(dialog);
        dialog.busRegistered = true;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("msg"));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (finished) {
            dismissAllowingStateLoss();
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (finished || !tag.equals(event.getTag()) || (event.getStatus() != 1 && event.getStatus() != 2)) {
            return;
        }
        finished = true;
        LoadingEvent done = new LoadingEvent();
        done.setTag(tag);
        done.setMsg(event.getMsg());
        done.setCallBackCode(event.getStatus());
        BusProvider.getInstance().post(done);
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
