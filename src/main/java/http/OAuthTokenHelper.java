package http;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;

/** Asks the server for a sign-in token of the store's web pages; the answer comes under the tag. */
public class OAuthTokenHelper {

    public static void requestToken(String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/oauth/token"), body, String.class, tag));
    }
}
