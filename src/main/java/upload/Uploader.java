package upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppState;
import cn.valririo.www.app.ManagerApp;

/** Sends the sales not yet on the server (AppState.sellTickets) under the caller's tag. */
public class Uploader {

    public static void upload(Object tickets, Object callback, String tag) {
        if (AppState.sellTickets.isEmpty()) {
            return;
        }
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("tickets", new ArrayList<>(AppState.sellTickets));
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/ticket/upload"), body, Object.class, tag + "upload"));
    }
}
