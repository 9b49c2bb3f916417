/*
 * In this stub, connect opens no port and no USB device. It only checks that the serial path
 * exists as a file, or that setUsbDevice was called, and then starts a terminal thread in this
 * process. The real link opens the device itself.
 */
package com.pax.gl.commhelper.impl;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the serial port and USB host links of PAX GLComm (vendor SDK, not published):
 * the bytes go to and come from a {@link StandInTerminal} thread.
 */
class TerminalComm implements ICommUsbHost {

    private final Context context;
    private final String portPath; // serial port; null for the USB host
    private UsbDevice usbDevice;
    private final BlockingQueue<Byte> toHost = new LinkedBlockingQueue<>();
    private StandInTerminal terminal;
    private volatile int recvTimeout = 1000;
    private volatile boolean recvCancelled;

    TerminalComm(Context context, String portPath) {
        this.context = context;
        this.portPath = portPath;
    }

    @Override
    public synchronized void connect() throws CommException {
        boolean present = portPath != null ? new File(portPath).exists() : usbDevice != null;
        if (!present) {
            throw new CommException(CommException.ERR_CONNECT, "no device at " + (portPath != null ? portPath : "USB"));
        }
        if (terminal == null) {
            terminal = new StandInTerminal(toHost);
            terminal.start();
        }
    }

    @Override
    public synchronized void disconnect() {
        if (terminal != null) {
            terminal.interrupt();
            terminal = null;
        }
        toHost.clear();
    }

    @Override
    public void send(byte[] data) throws CommException {
        StandInTerminal peer = terminal;
        if (peer == null) {
            throw new CommException(CommException.ERR_DISCONNECTED, "not connected");
        }
        peer.receive(data);
    }

    @Override
    public byte[] recv(int len) throws CommException {
        if (terminal == null) {
            throw new CommException(CommException.ERR_DISCONNECTED, "not connected");
        }
        recvCancelled = false;
        long deadline = System.currentTimeMillis() + recvTimeout;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (out.size() < len && !recvCancelled && System.currentTimeMillis() < deadline) {
                Byte b = toHost.poll(Math.min(100, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (b != null) {
                    out.write(b);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return out.toByteArray();
    }

    @Override
    public void reset() {
        toHost.clear();
    }

    @Override
    public void cancelRecv() {
        recvCancelled = true;
    }

    @Override
    public void setConnectTimeout(int timeoutMs) {
        // an in-process link connects at once
    }

    @Override
    public void setSendTimeout(int timeoutMs) {
        // sends never block: the terminal's queue has no bound
    }

    @Override
    public void setRecvTimeout(int timeoutMs) {
        recvTimeout = timeoutMs;
    }

    @Override
    public EConnectStatus getConnectStatus() {
        return terminal != null ? EConnectStatus.CONNECTED : EConnectStatus.DISCONNECTED;
    }

    @Override
    public List<IUsbDeviceInfo> getPeerDevice() {
        List<IUsbDeviceInfo> list = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for (final UsbDevice device : manager.getDeviceList().values()) {
                list.add(new IUsbDeviceInfo() {
                    @Override
                    public boolean isPaxDevice() {
                        String maker = device.getManufacturerName();
                        return maker != null && maker.toUpperCase().startsWith("PAX");
                    }

                    @Override
                    public UsbDevice getDevice() {
                        return device;
                    }
                });
            }
        }
        return list;
    }

    @Override
    public void setUsbDevice(UsbDevice device, Object filter, int flags) {
        this.usbDevice = device;
    }
}
