package http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Calls of services other than the POS API (the cloud ERP): a JSON body posted as it is. An
 * answer {"status":"success",...} goes to onSuccess as its text; any other answer to onError with
 * its messages and its text, a network failure with the failure and no text.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void postJson(String url, JSONArray body, HttpCallback<String> callback) {
        StringRequest request = new StringRequest(Request.Method.POST, url, raw -> answer(raw, callback),
                error -> callback.onError(ApiRespondData.getVolleyErrorString(error), "")) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        request.setShouldCache(false);
        ManagerApp.getRequestQueue().add(request);
    }

    private static void answer(String raw, HttpCallback<String> callback) {
        String message = raw;
        boolean success = false;
        try {
            JSONObject json = new JSONObject(raw);
            if ("success".equals(json.optString("status"))) {
                success = true;
            }
            JSONArray messages = json.optJSONArray("messages");
            if (messages != null && messages.length() > 0) {
                message = messages.join(" ").replace("\"", "");
            }
        } catch (Exception notJson) {
            // a plain text answer is its own message
        }
        if (success) {
            callback.onSuccess(raw);
            return;
        }
        callback.onError(message, raw);
    }
}
