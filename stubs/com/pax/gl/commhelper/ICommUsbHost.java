package com.pax.gl.commhelper;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Stand-in for PAX GLComm's ICommUsbHost (vendor SDK, not published): the USB host link.
 */
public interface ICommUsbHost extends IComm {

    interface IUsbDeviceInfo {
        boolean isPaxDevice();

        UsbDevice getDevice();
    }

    /** The USB devices attached to this host. */
    List<IUsbDeviceInfo> getPeerDevice();

    /** Picks the device to connect to; the other two arguments are not used by the stand-in. */
    void setUsbDevice(UsbDevice device, Object filter, int flags);
}
