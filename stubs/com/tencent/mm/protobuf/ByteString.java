package com.tencent.mm.protobuf;

/**
 * Stand-in for WeChat's internal protobuf ByteString (not published anywhere): an immutable
 * copy of a byte array, with the members the size helpers use.
 */
public final class ByteString {

    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFrom(byte[] bytes) {
        return new ByteString(bytes.clone());
    }

    public int size() {
        return bytes.length;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
