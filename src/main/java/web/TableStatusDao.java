package web;

import android.net.Uri;

import api.ApiConfig;
import http.OAuthTokenHelper;

/** The store's web pages (my shop, the enterprise back office), opened signed in with a token. */
public class TableStatusDao {

    public static void requestMyShopToken(String tag) {
        OAuthTokenHelper.requestToken(tag);
    }

    public static void requestEnterpriseToken(String tag) {
        OAuthTokenHelper.requestToken(tag);
    }

    /** The page at path of the store's web site, signed in with the token. */
    public static String buildUrl(String token, String path) {
        return Uri.parse(ApiConfig.buildUrl(ApiConfig.host, path)).buildUpon()
                .appendQueryParameter("token", token).build().toString();
    }

    /** The store's own page (my shop), signed in with the token. */
    public static String buildMyShopUrl(String token) {
        return buildUrl(token, "/myshop");
    }

    /** The back office's start page, signed in with the token. */
    public static String buildManagerUrl(String token) {
        return buildUrl(token, "/manager");
    }
}
