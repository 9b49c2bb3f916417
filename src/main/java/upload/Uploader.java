package upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppState;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;

/**
 * Sends sales to the server: the tickets given, or with none given the sales not yet on the
 * server (AppState.sellTickets). The answer (how many were new) goes to the callback, or with
 * none on the bus under the caller's tag + "upload".
 */
public class Uploader {

    public static void upload(List<?> tickets, ApiCallback<Integer> callback, String tag) {
        List<?> sending = tickets == null ? AppState.sellTickets : tickets;
        if (sending.isEmpty()) {
            return;
        }
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("tickets", new ArrayList<>(sending));
        ApiRequest<Integer> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/ticket/upload"), body, Integer.class, tag + "upload");
        ManagerApp.getRequestQueue().add(callback == null ? request : request.setCallback(callback));
    }
}
