package cn.valririo.www.request;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkCustomerSearch;

/** Searches of the cloud whose answers come back on the event bus under the caller's tag. */
public class SearchRequestHelper {

    /** The store's customers whose number, phone or name holds the text. */
    public static void searchCustomers(String keyword, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("keyword", keyword);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/searchCustomers"),
                body, SdkCustomerSearch.class, tag));
    }
}
