package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import callback.ApiCallback;
import callback.ApiRespondCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.JsonUtils;

/**
 * A cloud API call: a POST of the body map as JSON; the answer is read into an
 * {@link ApiRespondData} whose result is of the class asked for, and handed to the response
 * listener, or, when the request has none, posted on the event bus under the request's tag.
 * A network failure goes to the error listener, else it is delivered the same way as an
 * envelope that holds the error.
 */
public class ApiRequest<T> extends Request<ApiRespondData<T>> {

    private static final Gson GSON = JsonUtils.getGson();

    private final Map<String, ?> body;
    private final Class<T> resultClass;
    private final String tag;
    private Integer requestType;
    private Response.Listener<ApiRespondData<T>> responseListener;
    private Response.ErrorListener errorListener;

    public ApiRequest(String url, Map<String, ?> body, Class<T> resultClass, String tag) {
        super(Method.POST, url, null);
        this.body = body;
        this.resultClass = resultClass;
        this.tag = tag;
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(defaultRetryPolicy());
    }

    /** Twenty seconds and no second try: a call that changes data is not sent twice. */
    public static RetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(20000, 0, 1f);
    }

    public ApiRequest<T> setResponseListener(Response.Listener<ApiRespondData<T>> listener) {
        this.responseListener = listener;
        return this;
    }

    public ApiRequest<T> setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    /** An envelope goes to callback.success, a network failure (as an envelope) to callback.error. */
    public ApiRequest<T> setCallback(ApiCallback<T> callback) {
        return setResponseListener(data -> {
            if (data.getVolleyError() == null) {
                callback.success(data);
            } else {
                callback.error(data);
            }
        });
    }

    public ApiRequest<T> setCallback(ApiRespondCallback callback) {
        return setResponseListener(data -> {
            if (data.getVolleyError() == null) {
                callback.success(data);
            } else {
                callback.error(data);
            }
        });
    }

    /** The caller's request type, echoed back in the response. */
    public ApiRequest<T> setRequestType(Integer requestType) {
        this.requestType = requestType;
        return this;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        return Response.success(parse(new String(response.data, StandardCharsets.UTF_8)), null);
    }

    /** Reads the envelope; text that is no envelope gives a failed one that keeps the text. */
    protected ApiRespondData<T> parse(String raw) {
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setRaw(raw);
        JsonObject json;
        try {
            json = JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException e) {
            data.setSuccess(false);
            return data;
        }
        data.setStatus(json.has("status") ? json.get("status").getAsString() : null);
        if (json.has("errorCode") && !json.get("errorCode").isJsonNull()) {
            data.setErrorCode(json.get("errorCode").getAsInt());
        }
        if (json.has("messages") && json.get("messages").isJsonArray()) {
            data.setMessages(GSON.fromJson(json.get("messages"), String[].class));
        }
        JsonElement result = json.get("result");
        if (resultClass != null && result != null && !result.isJsonNull()) {
            data.setResult(resultClass == String.class && !result.isJsonPrimitive()
                    ? resultClass.cast(result.toString()) : GSON.fromJson(result, resultClass));
        }
        return data;
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> data) {
        data.setTag(tag);
        data.setRequestType(requestType);
        if (responseListener != null) {
            responseListener.onResponse(data);
        } else {
            BusProvider.getInstance().post(data);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
            return;
        }
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setSuccess(false);
        data.setVolleyError(error);
        deliverResponse(data);
    }
}
