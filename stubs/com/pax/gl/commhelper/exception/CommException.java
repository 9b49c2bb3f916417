package com.pax.gl.commhelper.exception;

/**
 * Stand-in for PAX GLComm's CommException (vendor SDK, not published): a link failure with a
 * code and a message.
 */
public class CommException extends Exception {

    public static final int ERR_CONNECT = 1;
    public static final int ERR_DISCONNECTED = 2;

    private final int errCode;
    private final String errMsg;

    public CommException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
