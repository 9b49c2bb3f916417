package loading;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * The loading dialog of a screen's payment request and what ends it: success (1), failure (2) or
 * a piece of news, reported as a LoadingEvent of the request's tag that its dialog answers; the
 * screen says what retry and query do.
 */
public abstract class LoadingHolder {
    protected final BaseActivity activity;
    public LoadingDialog dialog;

    public LoadingHolder(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(String respondTag);

    public abstract void onRetry(String respondTag);

    public abstract void onQuery(String respondTag);

    private void post(String tag, int callBackCode, String msg) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(callBackCode);
        event.setMsg(msg);
        BusProvider.getInstance().post(event);
    }

    public void showSuccess(String tag, int msgRes) {
        post(tag, 1, activity.getString(msgRes));
        onSuccess(tag);
    }

    public void showFailure(String tag, String msg) {
        post(tag, 2, msg);
    }

    public void showInfo(String tag, String msg) {
        post(tag, 1, msg);
    }

    /** A delegated payment's answer: 0 paid, 1 cancelled. */
    public void onResult(ApiRespondData<?> data, String tag, int action) {
        if (data.isSuccess()) {
            post(tag, 1, null);
        } else {
            showFailure(tag, data.getAllErrorMessage());
        }
    }
}
