package service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.dao.HandoverTable;
import app.printer.config.AppState;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;

/**
 * Hands the till over (shift change): the cashier's takings go to the server under the tag. Once
 * the server took it, the shift is stored as ended (HandoverTable) and the tag's LoadingEvent
 * reports the step done (status 1); a refusal or no answer reports status 2 with its message.
 */
public class HandoverService {

    /** amount: the cash the cashier counted (a blind handover), or null. */
    public static void startHandover(Activity activity, String amount, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("cashierUid", AppState.getCashierUid());
        if (amount != null) {
            body.put("amount", amount);
        }
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/cashier/handover"), body, Object.class, tag)
                .setCallback(new ApiCallback<Object>() {
                    @Override
                    public void success(ApiRespondData<Object> data) {
                        if (data.isSuccess()) {
                            storeHandover(amount);
                            post(tag, 1, null);
                        } else {
                            error(data);
                        }
                    }

                    @Override
                    public void error(ApiRespondData<Object> data) {
                        String message = data.getAllErrorMessage();
                        if (message != null) {
                            ManagerApp.getInstance().showToast(message);
                        }
                        post(tag, 2, message);
                    }
                }));
    }

    /** The shift of the cashier signed in, ended now with its takings (and the cash counted). */
    private static void storeHandover(String amount) {
        CashierData cashierData = AppState.cashierData;
        if (amount != null) {
            cashierData.setBlindHandover(true);
            cashierData.setRealCash(NumberUtil.parseDecimal(amount));
        }
        String now = DateUtil2.getNowDateTimeStr();
        cashierData.setLogoutDatetime(now);
        HandoverTable table = HandoverTable.getInstance();
        table.updateCashierData(table.insertHandover(1, now), cashierData);
    }

    private static void post(String tag, int status, String message) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(status);
        event.setMsg(message);
        BusProvider.getInstance().post(event);
    }
}
