/*
 * Computes the encoded byte size of a single protobuf field for several value types; each method
 * passes the field number and value to ProtoSizeCalc, and h adds up the parts of a
 * length-delimited field itself.
 */
package net.norvonex.protobuf;

import com.tencent.mm.protobuf.ByteString;
import proto.ProtoSizeCalc;

public class a_2 {

    public static int a(int fieldNumber, boolean value) {
        return ProtoSizeCalc.computeBoolSize(fieldNumber, value);
    }

    public static int b(int fieldNumber, ByteString value) {
        return ProtoSizeCalc.computeBytesSize(fieldNumber, value);
    }

    public static int c(int fieldNumber, double value) {
        return ProtoSizeCalc.computeDoubleSize(fieldNumber, value);
    }

    public static int d(int fieldNumber, float value) {
        return ProtoSizeCalc.computeFloatSize(fieldNumber, value);
    }

    public static int e(int fieldNumber, int value) {
        return ProtoSizeCalc.computeInt32Size(fieldNumber, value);
    }

    /** Same as e(int, int). */
    public static int f(int fieldNumber, int value) {
        return e(fieldNumber, value);
    }

    public static int g(int fieldNumber, long value) {
        return ProtoSizeCalc.computeInt64Size(fieldNumber, value);
    }

    /** Size of a length-delimited field whose payload is {@code value} bytes long. */
    public static int h(int fieldNumber, int value) {
        // Tag size, plus the varint size of the length, plus the payload length itself; e.g. a
        // 300-byte payload needs a 2-byte length varint, since 300 spans two 7-bit groups.
        return ProtoSizeCalc.computeTagSize(fieldNumber)  + ProtoSizeCalc.computeRawVarint32Size(value) + value;// length of byte array
    }

    public static int i(int fieldNumber, String value) {
        return ProtoSizeCalc.computeStringSize(fieldNumber, value);
    }
}
