package store;

import java.util.HashMap;

import api.ApiConfig;
import api.ApiRequest;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.BrotherUser;

/** The stores of the chain, fetched from the cloud once and kept for naming store ids. */
public final class BrotherUserCache {

    private static BrotherUser[] brotherUsers;

    private BrotherUserCache() {
    }

    public static BrotherUser[] getBrotherUsers() {
        return brotherUsers;
    }

    public static void setBrotherUsers(BrotherUser[] users) {
        brotherUsers = users;
    }

    /** Asks the cloud for the chain's stores; the answer goes to the callback. */
    public static void queryBrotherUsers(String tag, ApiCallback<BrotherUser[]> callback) {
        String url = ApiConfig.buildUrl(ApiConfig.host, "pos/v1/user/queryBrotherUsers");
        ApiRequest<BrotherUser[]> request = new ApiRequest<>(url, new HashMap<>(ApiConfig.commonParams), BrotherUser[].class, tag);
        ManagerApp.getRequestQueue().add(request.setCallback(callback));
    }

    /** Whether the shopping card rule belongs to a chain store's (brother) account other than this store. */
    public static boolean isBound(long shoppingCardRuleUid, long shoppingCardRuleUserId, long userId) {
        return shoppingCardRuleUserId != 0 && shoppingCardRuleUserId != userId;
    }
}
