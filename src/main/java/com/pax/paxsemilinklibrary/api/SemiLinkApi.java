/*
 * A process-wide singleton that holds one device link and the device it belongs to. connect opens
 * a USB or serial comm and releases any earlier one first. doTransaction turns a request into
 * JSON, sends it through a CommProtocol and hands the reply or an error code to a listener. The
 * protocol reaches the link through a Channel that reads the comm field on each call, so it
 * follows every reconnect. "Connected" means a device is recorded and its comm reports CONNECTED;
 * getDevices reports attached USB devices to a listener.
 */
package com.pax.paxsemilinklibrary.api;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.paxsemilinklibrary.listener.ITransListener;
import com.pax.paxsemilinklibrary.listener.SearchDeviceListener;
import com.pax.paxsemilinklibrary.model.BaseSemiRequest;
import com.pax.paxsemilinklibrary.model.DeviceInfo;
import com.pax.paxsemilinklibrary.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import comm.frame.CommProtocol;

import channel.Channel;

import org.json.JSONException;

/**
 * Connects to a device over USB or serial port and exchanges transaction data with it.
 *
 */
public class SemiLinkApi {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SemiLinkApi instance;

    private Context appContext;
    private DeviceInfo connectedDevice;

    private IComm comm;
    private CommProtocol protocol;
    /**
     * Holds the listener from the most recent getDevices call; searchUsbDevices reports to it.
     */
    private SearchDeviceListener searchListener;

    private SemiLinkApi(Context context) {
        // The singleton keeps the application context, not the context the caller passed in.
        appContext = context.getApplicationContext();
        initProtocol();
    }

    private void initProtocol() {
        // With no comm, recv returns an empty array and send does nothing. CommException is
        // printed and swallowed, so a failed receive reaches the protocol as empty data.
        Channel channel = new Channel() {
            @Override
            public byte[] recv(int timeoutMills) {
                if (comm != null) {
                    try {
                        return comm.recv(timeoutMills);
                    } catch (CommException e) {
                        e.printStackTrace();
                    }
                }
                return new byte[0];
            }

            @Override
            public void reset() {
                if (comm != null) {
                    comm.reset();
                }
            }

            @Override
            public void send(byte[] data) {
                if (comm != null) {
                    try {
                        comm.send(data);
                    } catch (CommException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isConnected() {
                return isDeviceConnected();
            }
        };
        protocol = new CommProtocol(channel);
    }

    /**
     * Reports each list entry that is non-null, passes isPaxDevice and has a UsbDevice. Its
     * identifier is the device id as a string, which connectUsb later matches. onFinished fires
     * once at the last index, even if that entry was skipped; an empty or null list gets only
     * onFinished.
     */
    private void searchUsbDevices() {
        PaxGLComm paxGLComm = PaxGLComm.getInstance(appContext);
        ICommUsbHost usbHost = paxGLComm.createUsbHost();
        List<ICommUsbHost.IUsbDeviceInfo> usbDeviceInfoList = usbHost.getPeerDevice();
        LogUtils.d("SemiLinkApi", "processSearchUsbDevice, usbDeviceInfoList=" + usbDeviceInfoList);
        if (usbDeviceInfoList != null && !usbDeviceInfoList.isEmpty()) {
            LogUtils.d("SemiLinkApi", "processSearchUsbDevice, size=" + usbDeviceInfoList.size());
            for (int i = 0; i < usbDeviceInfoList.size(); i++) {
                ICommUsbHost.IUsbDeviceInfo bean = usbDeviceInfoList.get(i);
                if (bean != null && bean.isPaxDevice()) {
                    UsbDevice device = bean.getDevice();
                    if (device != null) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setCommType(DeviceInfo.CommType.USB);
                        deviceInfo.setProductId(device.getProductId());
                        deviceInfo.setVendorId(device.getVendorId());
                        // Uses the product name when it is not empty, and otherwise the system
                        // device name.
                        if (!TextUtils.isEmpty(device.getProductName())) {
                            deviceInfo.setDeviceName(device.getProductName());
                            LogUtils.d("SemiLinkApi", "productName:" + device.getProductName()
                                    + ", SN:" + device.getSerialNumber());
                        } else {
                            deviceInfo.setDeviceName(device.getDeviceName());
                        }
                        deviceInfo.setIdentifier(String.valueOf(device.getDeviceId()));
                        if (searchListener != null) {
                            searchListener.onDiscovered(deviceInfo);
                        }
                    }
                }
                if (i == usbDeviceInfoList.size() - 1) {
                    if (searchListener != null) {
                        searchListener.onFinished();
                    }
                }
            }
        } else {
            if (searchListener != null) {
                searchListener.onFinished();
            }
        }
    }

    /**
     * Both a recorded device and a comm of that type in CONNECTED state are needed.
     */
    private boolean isDeviceConnected() {
        if (connectedDevice == null) {
            return false;
        }
        DeviceInfo.CommType commType = connectedDevice.getCommType();
        return isCommConnected(commType);
    }

    /**
     * A failed disconnect is only logged, and the comm is dropped either way.
     */
    private void releaseComm() {
        if (comm != null) {
            try {
                comm.disconnect();
            } catch (CommException e) {
                LogUtils.e("SemiLinkApi", e);
            }
            comm = null;
        }
    }

    /**
     * Synchronized, so only one instance is ever created. The context matters only on the first
     * call.
     */
    public static synchronized SemiLinkApi getInstance(Context context) {
        if (instance == null) {
            instance = new SemiLinkApi(context);
        }
        return instance;
    }

    /**
     * Connects to the given device.
     *
     * @param deviceInfo device to connect to
     */
    public int connect(DeviceInfo deviceInfo) {
        // A comm type that neither case handles keeps the default CONNECT_ERR.
        int connectRet = ResponseCode.SM_COMM_RET_CONNECT_ERR;
        switch (deviceInfo.getCommType()) {
            case USB:
                connectRet = connectUsb(deviceInfo);
                break;
            case SERIAL_PORT:
                connectRet = connectSerialPort(deviceInfo);
                break;
            default:
                break;
        }
        return connectRet;
    }

    /**
     * Disconnects the connected device.
     */
    public int disconnect() {
        // A comm that does not report CONNECTED is still released, but the call returns NOT_CONNECT.
        if (!isDeviceConnected()) {
            LogUtils.d("disconnect, not connect");
            releaseComm();
            connectedDevice = null;
            return ResponseCode.SM_COMM_RET_NOT_CONNECT;
        }
        if (comm != null) {
            try {
                // Any pending receive is cancelled before the link is closed. If either step
                // throws, both fields are still cleared and DISCONNECT_ERR is returned.
                comm.cancelRecv();
                comm.disconnect();
                comm = null;
                connectedDevice = null;
            } catch (CommException e) {
                LogUtils.d("SemiLinkApi", "reset failed:" + e.getErrCode());
                comm = null;
                connectedDevice = null;
                return ResponseCode.SM_COMM_RET_DISCONNECT_ERR;
            }
        }
        return ResponseCode.SM_RET_OK;
    }

    /**
     * process send data to device
     *
     * @param requestBean    request to send
     * @param timeOut        timeout in seconds
     * @param iTransListener receives the response or the error code
     * @throws JSONException
     */
    public synchronized <T> void doTransaction(BaseSemiRequest<T> requestBean, int timeOut, ITransListener iTransListener) throws JSONException {

        // A null request or a zero timeout is rejected. The listener gets every outcome, including
        // these early failures.
        if (requestBean == null || timeOut == 0) {
            iTransListener.onResponseFailure(ResponseCode.SM_COMM_RET_INVALID_PARAM);
            return;
        }
        if (!isDeviceConnected()) {
            iTransListener.onResponseFailure(ResponseCode.SM_COMM_RET_NOT_CONNECT);
            return;
        }
        String strJsonData = null;
        byte[] sendData = null;
        try {
            // Enums are written using toString. If serialization fails, strJsonData stays null,
            // and the check below reports INVALID_PARAM.
            strJsonData = JSON.toJSONString(requestBean, SerializerFeature.WriteEnumUsingToString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("SemiLinkApi", "processSendTransData,javeBeanToJSONString = " + strJsonData);
        if (strJsonData != null) {
            // The JSON text is encoded with the platform default charset.
            sendData = strJsonData.getBytes();
        }
        if (sendData == null || sendData.length == 0) {
            iTransListener.onResponseFailure(ResponseCode.SM_COMM_RET_INVALID_PARAM);
            return;
        }
        // Converts seconds to milliseconds and adds a 5-second margin; for example, 10 becomes
        // 15000.
        timeOut = (timeOut + 5) * 1000;
        // The method is synchronized, so this instance runs only one send and receive at a time.
        sendAndReceive(sendData, timeOut, iTransListener);
    }

    public void getDevices(DeviceInfo.CommType commType, @NonNull SearchDeviceListener listener) {
        if (listener == null) {
            return;
        }
        // The listener is stored before the type check, so later search callbacks go to it.
        searchListener = listener;
        if (commType == null) {
            listener.onError(ResponseCode.SM_COMM_RET_INVALID_PARAM);
            return;
        }
        if (commType == DeviceInfo.CommType.USB) {
            searchUsbDevices();
        } else {
            listener.onError(ResponseCode.SM_COMM_RET_INVALID_PARAM);
        }
    }

    /**
     * The identifier must equal String.valueOf(getDeviceId()), the same form searchUsbDevices
     * reports.
     */
    private int connectUsb(DeviceInfo deviceInfo) {
        if (deviceInfo == null
                || deviceInfo.getIdentifier() == null || TextUtils.isEmpty(deviceInfo.getIdentifier())) {
            return ResponseCode.SM_COMM_RET_INVALID_PARAM;
        }
        LogUtils.d("target device:" + deviceInfo.getDeviceName() + ",id:" + deviceInfo.getIdentifier());

        PaxGLComm paxGLComm = PaxGLComm.getInstance(appContext.getApplicationContext());
        ICommUsbHost usbHost = paxGLComm.createUsbHost();
        List<ICommUsbHost.IUsbDeviceInfo> usbDeviceInfoList = usbHost.getPeerDevice();
        if (usbDeviceInfoList == null || usbDeviceInfoList.isEmpty()) {
            return ResponseCode.SM_COMM_RET_DEVICE_NOT_AVAILABLE;
        }
        UsbDevice paxDevice = null;
        Iterator<ICommUsbHost.IUsbDeviceInfo> iterator = usbDeviceInfoList.iterator();
        while (iterator.hasNext()) {
            ICommUsbHost.IUsbDeviceInfo usbDeviceInfo = iterator.next();
            UsbDevice usbDevice = usbDeviceInfo.getDevice();
            if (usbDevice != null) {
                // 检查是否pax device，且标识与目标设备一致
                if (usbDeviceInfo.isPaxDevice()) {
                    if (TextUtils.equals(deviceInfo.getIdentifier(), String.valueOf(usbDevice.getDeviceId()))) {
                        paxDevice = usbDevice;
                        break;
                    }
                }
            }
        }
        if (paxDevice == null) {
            return ResponseCode.SM_COMM_RET_DEVICE_NOT_AVAILABLE;
        }

        usbHost.setUsbDevice(paxDevice, null, 0);
        LogUtils.d("connectUSB: start paxDevice = " + paxDevice);
        // Any earlier link is closed before the new USB host takes its place.
        releaseComm();
        comm = usbHost;
        comm.setConnectTimeout(20 * 1000);
        // connectedDevice is set before connect. If connect fails, the device stays recorded but
        // the comm is not CONNECTED, so isDeviceConnected returns false.
        connectedDevice = deviceInfo;
        try {
            LogUtils.d("SemiLinkApi", "connectUSB: connect start, " + paxDevice.getDeviceId());
            comm.connect();
            LogUtils.d("SemiLinkApi", "connectUSB: connect success!");
        } catch (CommException e) {
            LogUtils.e("SemiLinkApi", e);
            return ResponseCode.SM_COMM_RET_CONNECT_ERR;
        }
        return ResponseCode.SM_RET_OK;
    }

    private boolean isCommConnected(DeviceInfo.CommType commType) {
        boolean isOpen = false;
        if (commType == null) {
            return false;
        }
        // Returns false unless the recorded device uses this comm type. USB and serial then share
        // the same status check.
        if (connectedDevice == null || connectedDevice.getCommType() != commType) {
            return false;
        }
        switch (commType) {
            case USB:
            case SERIAL_PORT:
                isOpen = comm != null
                        && comm.getConnectStatus() == IComm.EConnectStatus.CONNECTED;
                break;
            default:
                break;
        }
        return isOpen;
    }

    /**
     * 发送指令并取回返回值
     */
    private void sendAndReceive(final byte[] send, final int outTime, ITransListener rListener) throws JSONException {
        // The send step uses a fixed 30000 ms timeout, while outTime bounds only the receive loop.
        // A nonzero code from either step goes straight to the listener.
        int ret = com.pax.paxsemilinklibrary.transmit.SemiTransmitManager.sendRequest(comm, protocol, send, 30000);
        LogUtils.d("SemiLinkApi", "processSendTransData,ret = " + ret);
        String jsonData = null;
        if (ret == 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ret = com.pax.paxsemilinklibrary.transmit.SemiTransmitManager.recvResponse(comm, protocol, outTime, baos);
            if (ret == 0) {
                // The received bytes are decoded with the platform default charset.
                jsonData = new String(baos.toByteArray());
                rListener.onResponseSuccess(jsonData);
            } else {
                rListener.onResponseFailure(ret);
            }
        } else {
            rListener.onResponseFailure(ret);
        }
    }

    /**
     * Both attr and fileDescriptor are required. fileDescriptor is used as a file path, and the
     * file must exist before a serial port is created on it.
     */
    private int connectSerialPort(DeviceInfo deviceInfo) {
        if (deviceInfo == null
                || TextUtils.isEmpty(deviceInfo.getAttr()) || TextUtils.isEmpty(deviceInfo.getFileDescriptor())) {
            return ResponseCode.SM_COMM_RET_INVALID_PARAM;
        }
        String fileDescriptor = deviceInfo.getFileDescriptor();
        String attr = deviceInfo.getAttr();
        LogUtils.d("connectSerialPort, fileDescriptor:" + fileDescriptor + ",attr:" + attr);

        File file = null;
        file = new File(fileDescriptor);
        boolean isExist = file.exists();
        if (!isExist) {
            return ResponseCode.SM_COMM_RET_DEVICE_NOT_AVAILABLE;
        }
        PaxGLComm paxcomm = PaxGLComm.getInstance(appContext.getApplicationContext());
        IComm serialPort = paxcomm.createSerialPort(fileDescriptor, attr);
        releaseComm();
        comm = serialPort;
        comm.setConnectTimeout(20 * 1000);
        try {
            LogUtils.d("connect serial port: connect = ");
            comm.connect();
            // connectedDevice is recorded only after connect succeeds. A failed port remains the
            // current comm but does not count as connected.
            connectedDevice = deviceInfo;
        } catch (CommException e) {
            LogUtils.e("connect serial port error:" + e.getErrMsg());
            return ResponseCode.SM_COMM_RET_CONNECT_ERR;
        }
        return ResponseCode.SM_RET_OK;
    }
}
