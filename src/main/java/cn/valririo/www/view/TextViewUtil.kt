/*
 * Edits a TextView from hardware key presses for price entry. Digits and '.' are appended, or
 * replace the whole text when selectAll is true, and delete removes the last character.
 */
package cn.valririo.www.view

import android.view.KeyEvent
import android.widget.TextView
import log.Logger

fun appendPriceInput(v: TextView, c: Char, selectAll: Boolean) {
    if (selectAll) {
        v.text = c.toString()
    } else {
        // A second '.' is refused only when appending; with selectAll, a '.' replaces everything.
        if (v.text.toString().indexOf(".") > -1 && c == '.') {
            return
        }
        v.append(c.toString())
    }
}

fun deleteInput(v: TextView) {
    if (v.length() > 0) {
        val str: String = v.text.toString()
        v.text = str.substring(0, str.length - 1)
    }
}

fun TextView.handlerKeyBoardInputListener(keyCode: Int,event: KeyEvent, selectAll: Boolean){
    Logger.log("chlllll setKeyBoardInputListener")
    // Only key-down events act, so each press is handled once and not again on release.
    if (event.action == KeyEvent.ACTION_DOWN) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The digit key codes are consecutive, so the offset from KEYCODE_0 gives the digit;
            // KEYCODE_7 gives '7'.
            appendPriceInput(this, ('0'.code + keyCode - KeyEvent.KEYCODE_0).toChar(), selectAll)
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            appendPriceInput(this, ('0'.code + keyCode - KeyEvent.KEYCODE_NUMPAD_0).toChar(), selectAll)
        }
        if (keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
            appendPriceInput(this, '.', selectAll)
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteInput(this)
        }

    }
}
