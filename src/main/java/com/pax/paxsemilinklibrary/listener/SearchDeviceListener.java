package com.pax.paxsemilinklibrary.listener;

import com.pax.paxsemilinklibrary.model.DeviceInfo;

/**
 * Hears the outcome of {@code SemiLinkApi.getDevices}: each device found, then the end of the
 * search, or an error code from {@code ResponseCode}.
 */
public interface SearchDeviceListener {

    void onDiscovered(DeviceInfo deviceInfo);

    void onFinished();

    void onError(int errCode);
}
