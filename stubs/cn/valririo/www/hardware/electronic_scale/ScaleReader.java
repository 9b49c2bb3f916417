/*
 * Stands in for the electronic scale's reader (the serial/USB scale driver of the real device).
 * Connecting marks the scale connected and reports it on the bus as a connection-state
 * ScaleEvent (type 2); this machine has no scale, so no weight readings follow.
 */
package cn.valririo.www.hardware.electronic_scale;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.ScaleUtil;

public class ScaleReader {
    private final String scaleType;

    public ScaleReader(String scaleType) {
        this.scaleType = scaleType;
    }

    public void connect() {
        ScaleUtil.setScaleConnected(true);
        BusProvider.getInstance().post(new ScaleEvent(ScaleEvent.TYPE_STATUS, ScaleEvent.STATUS_CONNECTED, null));
    }
}
