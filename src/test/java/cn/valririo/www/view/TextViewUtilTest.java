/*
 * handlerKeyBoardInputListener applies one key event to a text view as keypad input for a price.
 * Top-row and numpad digits are appended, the first decimal point is kept and a second ignored, a
 * key-up does nothing, and DEL removes the last char.
 */
package cn.valririo.www.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextViewUtilTest {

    /**
     * Sends a key-down for the code; selectAll true makes that key replace the whole text.
     */
    private static void press(TextView view, int keyCode, boolean selectAll) {
        TextViewUtilKt.handlerKeyBoardInputListener(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), selectAll);
    }

    @Test
    public void keysTypeAPriceWithOneDecimalPoint() {
        TextView price = new TextView(RuntimeEnvironment.getApplication());
        price.setText("99");
        // With selectAll on, the 99 already there is replaced, leaving 1.
        press(price, KeyEvent.KEYCODE_1, true);
        press(price, KeyEvent.KEYCODE_NUMPAD_2, false);
        press(price, KeyEvent.KEYCODE_PERIOD, false);
        // A second point, this one from the numpad, is dropped, so the text stays 12.
        press(price, KeyEvent.KEYCODE_NUMPAD_DOT, false);
        press(price, KeyEvent.KEYCODE_5, false);
        // Key-up events are ignored, so the 9 never lands.
        TextViewUtilKt.handlerKeyBoardInputListener(price, KeyEvent.KEYCODE_9, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9), false);
        assertEquals("12.5", price.getText().toString());
        press(price, KeyEvent.KEYCODE_DEL, false);
        assertEquals("12.", price.getText().toString());
    }
}
