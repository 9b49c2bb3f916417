package order;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.TableStatus;
import settings.PosSettings;

/**
 * The table orders on the LAN host (the host till of the restaurant, at the settings'
 * "hostServerUrl"): a table is locked to this till ("tillNo") while its checkout runs, and its
 * status (the pre-bill printed...) is kept there for the other tills. Answers come on the main
 * thread.
 */
public class PendingOrderService {
    private final Context context;

    public interface LockCallback {
        void onResult(int errorCode, String errorMsg);
    }

    public PendingOrderService(Context context) {
        this.context = context;
    }

    private static Map<String, Object> body(TableStatus tableStatus) {
        Map<String, Object> body = new HashMap<>();
        body.put("till", PosSettings.getString("tillNo", "1"));
        body.put("tableUid", tableStatus.getUid());
        body.put("groupUid", tableStatus.getGroupUid());
        return body;
    }

    private static void send(String path, Map<String, Object> body, String tag, LockCallback callback) {
        ApiRequest<Object> request = new ApiRequest<>(PosSettings.getString("hostServerUrl", "") + path, body, Object.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        request.setResponseListener(data -> {
            if (data.isSuccess()) {
                callback.onResult(0, null);
            } else {
                callback.onResult(data.getErrorCode() == null ? -1 : data.getErrorCode(), data.getAllErrorMessage());
            }
        }).setErrorListener(error -> callback.onResult(-1, ManagerApp.getInstance().getString(R.string.net_error_warning)));
        ManagerApp.getRequestQueue().add(request);
    }

    /** Locks the table to this till at the host; a table another till holds is refused (its error code and why). */
    public void lockTable(TableStatus tableStatus, LockCallback callback) {
        send("tables/lock", body(tableStatus), "PendingOrderService-lock", callback);
    }

    /** The table's status (its additional info) goes to the host. */
    public void updateTableStatus(String tag, TableStatus tableStatus, LockCallback callback) {
        Map<String, Object> body = body(tableStatus);
        body.put("additionalInfo", tableStatus.getAdditionalInfo());
        send("tables/status", body, tag, callback);
    }
}
