/*
 * Static helpers that pair CommProtocol calls with comm timeouts and turn ProtocolException into
 * an int result, with 0 meaning success. sendRequest sends one message; recvResponse retries
 * receiving until a deadline passes.
 */
package com.pax.paxsemilinklibrary.transmit;

import com.pax.gl.commhelper.IComm;
import com.pax.paxsemilinklibrary.api.ResponseCode;
import com.pax.paxsemilinklibrary.util.ConvertUtils;
import com.pax.paxsemilinklibrary.util.LogUtils;

import comm.frame.CommProtocol;

import exception.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SemiTransmitManager {
    /**
     * Receives a response and writes it to baosRead.
     *
     * @param timeout  receive timeout in milliseconds
     * @param baosRead stream the received data is written to
     */
    public static int recvResponse(IComm comm, CommProtocol protocol, int timeout, ByteArrayOutputStream baosRead) {
        if (baosRead == null) {
            return ResponseCode.SM_COMM_RET_INVALID_PARAM;
        }
        int result;
        // The comm's receive timeout is set to 500 ms before the loop starts.
        comm.setRecvTimeout(500);
        // The deadline is absolute; a 15000 ms timeout keeps the loop running until 15 s from now.
        long timeRecvOut = System.currentTimeMillis() + timeout;
        LogUtils.i("recv Timeout:" + timeRecvOut);
        // -102 is ERR_PROTO_RECV, which is returned if the loop never runs.
        result = -102;
        while (System.currentTimeMillis() <= timeRecvOut) {
            try {
                byte[] recvValue = protocol.receive();
                // The first receive that does not throw ends the loop with 0, even if it returned
                // null and nothing was written.
                if (recvValue != null) {
                    LogUtils.i("SemiTransmitManager", "recvValue:" + ConvertUtils.bcd2Str(recvValue));
                    LogUtils.i("SemiTransmitManager", "recvValue,len:" + recvValue.length);
                    try {
                        baosRead.write(recvValue);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // means success receive
                return 0;
            } catch (ProtocolException e) {
                LogUtils.e("code:" + e.getCode() + "\n message:" + e.getMessage());
                // A connection error ends the loop at once. Other codes are retried, and the last
                // one is returned when the deadline passes.
                if (e.getCode() == ResponseCode.ERR_PROTO_CONN) {
                    return ResponseCode.ERR_PROTO_CONN;
                }
                // else: do nothing. continue to loop or report
                
                result = e.getCode();
            }
        }
        return result;
    }

    /**
     * process send data
     */
    public static int sendRequest(IComm comm, CommProtocol protocol, byte[] sendValue, int timeout) {
        if (null != sendValue) {
            LogUtils.i("SemiTransmitManager", "processSend, sendValue:" + new String(sendValue)
                    + ", timeout:" + timeout);
        }
        // The same timeout is applied to both sending and receiving before the protocol sends.
        comm.setSendTimeout(timeout);
        comm.setRecvTimeout(timeout); // 这个所有设备都要设吗？

        try {
            protocol.send(sendValue);
            return 0;
        } catch (ProtocolException e) {
            LogUtils.e("code:" + e.getCode() + "\n message:" + e.getMessage());
            return e.getCode();
        }
    }
}
