/*
 * Caches the KDS bake stations returned by the server, then switches MainActivity into appointment
 * mode. On a non-empty result, AppState.kdsBakeResults is rebuilt as a placeholder entry followed
 * by the server's entries. The first server entry becomes the saved station if none has been saved
 * yet. An empty or failed result leaves the cache untouched.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.KdsBakeResult;

import common.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ApiRespondCallback;

import app.printer.config.AppState;
import settings.PosSettings;

/**
 * Handles the KDS bake list response. Success or failure, the activity then leaves its current
 * state and enters appointment mode, unless the current state refuses to be left.
 */
class KdsBakeCallback implements ApiRespondCallback {
    final MainActivity mainActivity;

    @Override
    public void success(ApiRespondData apiRespondData) {
        mainActivity.hideLoading();
        if (apiRespondData.isSuccess() && apiRespondData.getResult() != null) {
            KdsBakeResult[] kdsBakeResultArr = (KdsBakeResult[]) apiRespondData.getResult();
            if (kdsBakeResultArr != null && kdsBakeResultArr.length > 0) {
                List asList = Arrays.asList(kdsBakeResultArr);
                // A new list replaces the old one, so repeated calls don't pile up entries.
                AppState.kdsBakeResults = new ArrayList();
                // The placeholder sits at index 0 with the disable label, so server entries start
                // at index 1. For example, two stations from the server give a list of three.
                KdsBakeResult kdsBakeResult = new KdsBakeResult();
                kdsBakeResult.setClientNo(DisplayUtil.getString(R.string.disable_bake_kds));
                kdsBakeResult.setStoreCompany(mainActivity.getString(R.string.null_str));
                AppState.kdsBakeResults.add(kdsBakeResult);
                AppState.kdsBakeResults.addAll(asList);
                // Only a missing setting is filled in, so a station chosen earlier is kept.
                if (PosSettings.getKdsBake() == null) {
                    PosSettings.setKdsBake(kdsBakeResultArr[0]);
                }
            }
        }
        if (mainActivity.currentState.exit()) {
            mainActivity.currentState = mainActivity.appointmentMode;
            mainActivity.currentState.enter();
        }
    }

    /**
     * A failed request leaves the cached list as it was and still attempts the switch to
     * appointment mode.
     */
    @Override
    public void error(ApiRespondData apiRespondData) {
        mainActivity.hideLoading();
        if (mainActivity.currentState.exit()) {
            mainActivity.currentState = mainActivity.appointmentMode;
            mainActivity.currentState.enter();
        }
    }

    KdsBakeCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
