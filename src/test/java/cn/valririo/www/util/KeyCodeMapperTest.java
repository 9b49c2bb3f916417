/*
 * keyCodeToChar turns a key code and the shift state into a char. Shift makes 54 an upper-case
 * letter and turns 7 from '0' into ')', while 151 and 156 give '7' and '-' even with shift on. A
 * code with no char, such as 1, gives char 0.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyCodeMapperTest {

    @Test
    public void lettersDigitsAndSymbolsFollowTheShiftState() {
        assertEquals('a', KeyCodeMapperKt.keyCodeToChar(29, false));
        assertEquals('Z', KeyCodeMapperKt.keyCodeToChar(54, true));
        assertEquals('7', KeyCodeMapperKt.keyCodeToChar(151, true));
        assertEquals('0', KeyCodeMapperKt.keyCodeToChar(7, false));
        assertEquals(')', KeyCodeMapperKt.keyCodeToChar(7, true));
        assertEquals('?', KeyCodeMapperKt.keyCodeToChar(76, true));
        assertEquals('-', KeyCodeMapperKt.keyCodeToChar(156, true));
        assertEquals((char) 0, KeyCodeMapperKt.keyCodeToChar(1, false));
    }
}
