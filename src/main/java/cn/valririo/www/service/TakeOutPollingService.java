/*
 * A self-reposting task on the main looper asks the server for takeout orders since the time held
 * in lastPollTime. start drops any pending poll and schedules the first one. Each run sends its
 * request and schedules the next run, whatever the answer. A successful answer moves lastPollTime
 * to that run's send time, saves each order, and posts one event with cancelled orders split from
 * the others. It then hands every queued order push to the print manager.
 */
package cn.valririo.www.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.dao.OrderDao;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import config.PrinterRuntimeConfig;
import job.OrderPushJob;
import print.PrintJobManager;

/**
 * Asks the server every 30 seconds for the takeout orders placed since the last poll; stores them
 * (OrderDao) and tells the screens (TakeOutOrderEvent: new ones, and cancelled ones, state 3); the
 * order pushes the screens then queued go to the printer.
 */
public class TakeOutPollingService {
    public static final String TAG = "TakeOutPollingService-poll";
    private static final long INTERVAL_MS = 30_000L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** When the last answered poll was sent (yyyy-MM-dd HH:mm:ss; empty: none yet). */
    private static String lastPollTime = "";
    private static final Runnable POLL = new Runnable() {
        @Override
        public void run() {
            Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
            // An empty value is sent until a poll has been answered successfully.
            body.put("since", lastPollTime);
            // Read before the request leaves, so the next "since" is never later than the moment
            // this request was sent.
            String pollTime = ActionGuard.getNowDateTimeStr();
            ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/takeout/orders"), body, ProductOrderAndItems[].class, TAG)
                    .setResponseListener(data -> save(data, pollTime)));
            // Rescheduled here rather than in the answer, so a failed or unanswered poll does not
            // end the loop; lastPollTime then stays as it was, and the next poll asks again from
            // the same point.
            HANDLER.postDelayed(this, INTERVAL_MS);
        }
    };

    /** The first poll 30 seconds from now. */
    public static synchronized void start(Context context) {
        // Dropping a pending run first keeps repeated start calls from running two loops at once.
        HANDLER.removeCallbacks(POLL);
        HANDLER.postDelayed(POLL, INTERVAL_MS);
    }

    private static void save(ApiRespondData<ProductOrderAndItems[]> data, String pollTime) {
        if (!data.isSuccess() || data.getResult() == null) {
            return;
        }
        lastPollTime = pollTime;
        List<ProductOrderAndItems> inserted = new ArrayList<>();
        List<ProductOrderAndItems> cancelled = new ArrayList<>();
        for (ProductOrderAndItems order : data.getResult()) {
            OrderDao.getInstance().save(order);
            (order.getState() == 3 ? cancelled : inserted).add(order);
        }
        // An empty result posts no event and prints nothing.
        if (inserted.isEmpty() && cancelled.isEmpty()) {
            return;
        }
        TakeOutOrderEvent event = new TakeOutOrderEvent();
        event.setInsertOrderList(inserted);
        event.setCancelOrderList(cancelled);
        BusProvider.getInstance().post(event);
        // Drains the queue until poll returns null, adding one single-order print job per push.
        for (OrderPushJob push = PrinterRuntimeConfig.instance.poll(); push != null; push = PrinterRuntimeConfig.instance.poll()) {
            PrintJobManager.getInstance().addOrders(Collections.singletonList(push.getOrder()));
        }
    }
}
