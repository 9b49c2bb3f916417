package http;

/** The answer of an HttpClient call: its result, or why it failed with the text the server sent (if any). */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(String errorMsg, String rawData);
}
