package net;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

import api.ApiRequest;
import callback.ApiCallback;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.ManagerApp;

/**
 * A cloud call made for a screen: the parameters as they are (no common ones), signed by the
 * caller's signature in the "sign" header when one is given; the request is the screen's, so it
 * is cancelled with the screen's other requests. The answer goes to the callback.
 */
public final class ApiRequester {

    private ApiRequester() {
    }

    public static <T> ApiRequest<T> request(String url, Activity activity, Map<String, ?> params, Class<T> resultClass,
                                            Integer requestType, String sign, ApiCallback<T> callback) {
        String tag = activity.getClass().getSimpleName() + "-" + url;
        ApiRequest<T> request = new ApiRequest<T>(url, params, resultClass, tag) {
            @Override
            public Map<String, String> getHeaders() {
                return sign == null ? Collections.emptyMap() : Collections.singletonMap("sign", sign);
            }
        };
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addRequestTag(tag);
        }
        request.setRequestType(requestType).setCallback(callback);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
