package net.norvonex.protobuf;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.protobuf.ByteString;

import org.junit.Test;

/** Sizes checked against the protobuf encoding spec (varints, fixed32/64, length-delimited). */
public class a_2Test {

    @Test
    public void fieldSizesMatchTheWireFormat() {
        assertEquals(2, a_2.a(1, true));
        assertEquals(12, a_2.b(1, ByteString.copyFrom(new byte[10])));
        assertEquals(9, a_2.c(1, 1.5));
        assertEquals(5, a_2.d(1, 1.5f));
        assertEquals(3, a_2.e(1, 150));            // 08 96 01
        assertEquals(11, a_2.f(1, -1));            // negative int32 takes a 10-byte varint
        assertEquals(7, a_2.g(1, 1L << 35));
        assertEquals(8, a_2.i(1, "h\u00e9llo"));   // 6 UTF-8 bytes
    }

    @Test
    public void lengthDelimitedSizeCountsTagPrefixAndPayload() {
        assertEquals(12, a_2.h(1, 10));
        assertEquals(204, a_2.h(16, 200));         // 2-byte tag, 2-byte length
    }
}
