package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

/**
 * Stand-in for PAX GLComm's IComm (vendor SDK, not published): one byte link to a terminal.
 * Only the members the PAX link calls.
 */
public interface IComm {

    enum EConnectStatus {
        DISCONNECTED, CONNECTED
    }

    void connect() throws CommException;

    void disconnect() throws CommException;

    void send(byte[] data) throws CommException;

    /** Up to len bytes: returns once len bytes arrived or the receive timeout passed. */
    byte[] recv(int len) throws CommException;

    /** Drops the bytes received and not yet read. */
    void reset();

    void cancelRecv();

    void setConnectTimeout(int timeoutMs);

    void setSendTimeout(int timeoutMs);

    void setRecvTimeout(int timeoutMs);

    EConnectStatus getConnectStatus();
}
