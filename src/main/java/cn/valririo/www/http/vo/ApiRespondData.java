package cn.valririo.www.http.vo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The cloud API's response envelope: {"status":"success"|"error", "result":..., "messages":[...],
 * "errorCode":n}, with the result read into the class the request asked for, the request's tag
 * and type echoed back, the raw text, and the network error when there was no answer.
 */
public class ApiRespondData<T> {

    private Boolean success;
    private String status;
    private T result;
    private String[] messages;
    private Integer errorCode;
    private String tag;
    private Integer requestType;
    private VolleyError volleyError;
    private String raw;

    public boolean isSuccess() {
        return success != null ? success : "success".equals(status);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public void setMessage(String message) {
        this.messages = message == null ? null : new String[]{message};
    }

    /** The messages joined one to a line, or null when there are none. */
    public String getAllErrorMessage() {
        if (messages == null || messages.length == 0) {
            return null;
        }
        return String.join("\n", messages);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public JSONObject getRawJson() throws JSONException {
        return new JSONObject(raw);
    }

    /** What went wrong on the network: the HTTP status and body, else the error's message or kind. */
    public static String getVolleyErrorString(VolleyError error) {
        if (error == null) {
            return null;
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            return "HTTP " + response.statusCode + (body.isEmpty() ? "" : ": " + body);
        }
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }

    /** What went wrong on the network (empty when the answer came). */
    public String getVolleyErrorMessage() {
        return volleyError == null ? "" : getVolleyErrorString(volleyError);
    }
}
