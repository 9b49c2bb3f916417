package com.pax.gl.commhelper.impl;

import android.content.Context;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommUsbHost;

/**
 * Stand-in for PAX GLComm's PaxGLComm (vendor SDK, not published): makes the links. Both the
 * serial port and the USB host lead to a {@link StandInTerminal} in this process.
 */
public class PaxGLComm {

    private static PaxGLComm instance;

    private final Context context;

    private PaxGLComm(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm(context);
        }
        return instance;
    }

    public ICommUsbHost createUsbHost() {
        return new TerminalComm(context, null);
    }

    /** attr holds the line settings (baud rate...), which an in-process link does not need. */
    public IComm createSerialPort(String path, String attr) {
        return new TerminalComm(context, path);
    }
}
