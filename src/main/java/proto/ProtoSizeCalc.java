/*
 * Works out how many bytes protobuf fields take once encoded, by handing each call to
 * protobuf-java's CodedOutputStream static size methods. Every method is stateless, and all but
 * the last two count the field's tag as well as its value.
 */
package proto;

import com.google.protobuf.CodedOutputStream;
import com.tencent.mm.protobuf.ByteString;

/**
 * Encoded sizes of protobuf fields, worked out by protobuf-java's {@link CodedOutputStream}.
 */
public final class ProtoSizeCalc {

    /**
     * The class only holds static methods and is never instantiated.
     */
    private ProtoSizeCalc() {
    }

    public static int computeBoolSize(int fieldNumber, boolean value) {
        return CodedOutputStream.computeBoolSize(fieldNumber, value);
    }

    /**
     * The value is copied from the other library's ByteString into a protobuf-java ByteString
     * first, since CodedOutputStream only takes its own type.
     */
    public static int computeBytesSize(int fieldNumber, ByteString value) {
        return CodedOutputStream.computeBytesSize(fieldNumber,
                com.google.protobuf.ByteString.copyFrom(value.toByteArray()));
    }

    public static int computeDoubleSize(int fieldNumber, double value) {
        return CodedOutputStream.computeDoubleSize(fieldNumber, value);
    }

    public static int computeFloatSize(int fieldNumber, float value) {
        return CodedOutputStream.computeFloatSize(fieldNumber, value);
    }

    /**
     * A negative int32 is sign-extended, so its value takes ten bytes plus the tag.
     */
    public static int computeInt32Size(int fieldNumber, int value) {
        return CodedOutputStream.computeInt32Size(fieldNumber, value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return CodedOutputStream.computeInt64Size(fieldNumber, value);
    }

    public static int computeStringSize(int fieldNumber, String value) {
        return CodedOutputStream.computeStringSize(fieldNumber, value);
    }

    /**
     * Only the tag's bytes, with no value.
     */
    public static int computeTagSize(int fieldNumber) {
        return CodedOutputStream.computeTagSize(fieldNumber);
    }

    /**
     * The value is read as unsigned and has no tag: 300 takes two bytes, and any negative value
     * takes five.
     */
    public static int computeRawVarint32Size(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }
}
