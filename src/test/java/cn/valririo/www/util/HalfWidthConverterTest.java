/*
 * toHalfWidth maps ASCII letters and digits to their full-width forms and leaves the space and the
 * CJK character as they were.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HalfWidthConverterTest {

    @Test
    public void movesAsciiIntoTheFullWidthBlockAndKeepsSpacesAndOtherChars() {
        assertEquals("\uFF21\uFF42\uFF11 \u4E2D", HalfWidthConverter.toHalfWidth("Ab1 \u4E2D"));
    }
}
