/*
 * Result codes for the connection API. Zero means success, communication codes are offset from a
 * base of 1000, and negative codes hold general and protocol errors.
 */
package com.pax.paxsemilinklibrary.api;

public class ResponseCode {

    /**
     * With this base, INVALID_PARAM is 1001, CONNECT_ERR 1003, NOT_CONNECT 1005, DISCONNECT_ERR
     * 1006, ERROR 1008 and DEVICE_NOT_AVAILABLE 1009.
     */
    private static final int SM_COMM_RET_BASE = 1000;

    public static final int SM_RET_OK = 0;

    public static final int SM_COMM_RET_INVALID_PARAM = SM_COMM_RET_BASE + 1;

    public static final int SM_COMM_RET_CONNECT_ERR = SM_COMM_RET_BASE + 3;
    public static final int SM_COMM_RET_NOT_CONNECT = SM_COMM_RET_BASE + 5;
    public static final int SM_COMM_RET_DISCONNECT_ERR = SM_COMM_RET_BASE + 6;
    public static final int SM_COMM_RET_ERROR = SM_COMM_RET_BASE + 8;
    public static final int SM_COMM_RET_DEVICE_NOT_AVAILABLE = SM_COMM_RET_BASE + 9;

    // 非协议的错误码始终是负值，注意不要与协议冲突
    public static final int ERR_GENERAL = -1;
    public static final int ERR_ARG = -2;

    // 以下错误码继承自CommProtocol，int change to negative
    public static final int ERR_PROTO_CONN = -100;
    public static final int ERR_PROTO_SEND = -101;
    public static final int ERR_PROTO_RECV = -102;
    public static final int ERR_PROTO_PACKAGE_TOO_LONG = -103;
    public static final int ERR_PROTO_NO_ENOUGH_DATA = -104;
    public static final int ERR_PROTO_CHECKSUM = -105;
    public static final int ERR_PROTO_DATA_FORMAT = -106;
    public static final int ERR_PROTO_NAKED = -107;
    public static final int ERR_PROTO_SYNC = -108;
    public static final int ERR_PROTO_NOT_CONFIRM = -109;
    public static final int ERR_PROTO_CANCEL = -110;

}
