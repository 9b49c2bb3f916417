package cn.valririo.www.android_phone_pos.activity.comm

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.valririo.www.android_phone_pos.elc.R

/**
 * The number pad of the quantity editors: its keys (and a hardware keyboard's) type into the
 * input view. An activated input view is replaced by the first key typed (its shown value is
 * "selected"). Each change goes to the input listener; OK hands "CONFIRM" and the reset key
 * "RECOVERY" to the action listener. A disabled pad types nothing but still confirms.
 */
class GenNumberKeyboardFragment : Fragment() {

    /** A change typed; returning true refuses it (the text goes back to what it was). */
    interface OnInputListener {
        fun onInput(result: String): Boolean
    }

    /** OK ("CONFIRM") or reset ("RECOVERY") was pressed. */
    interface OnKeyboardActionListener {
        fun onAction(result: String)
    }

    private var inputView: TextView? = null
    private var inputType = 0
    private var inputMode = 0
    private var decimalType = 0
    private var disabled = false
    private var onInputListener: OnInputListener? = null
    private var onActionListener: OnKeyboardActionListener? = null

    fun setInputView(view: TextView?) {
        inputView = view
    }

    fun getInputView(): TextView? = inputView

    /** The kind of value typed (the caller's code: 9 a quantity, 2 a stock-check count). */
    fun setInputType(type: Int) {
        inputType = type
    }

    /** 1: a price is typed (outbound). */
    fun setInputMode(mode: Int) {
        inputMode = mode
    }

    /** The kind of decimals typed (the caller's code: 1 an outbound quantity). */
    fun setDecimalType(type: Int) {
        decimalType = type
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    fun setOnInputListener(listener: OnInputListener?) {
        onInputListener = listener
    }

    fun setOnActionListener(listener: OnKeyboardActionListener?) {
        onActionListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pad = inflater.inflate(R.layout.fragment_gen_number_keyboard, container, false)
        for (id in NumberKeyboardFragment.KEY_IDS) {
            val key = pad.findViewById<Button>(id)
            key.setOnClickListener { type(key.text.toString()) }
        }
        pad.findViewById<View>(R.id.key_recovery).setOnClickListener { action(RECOVERY) }
        pad.findViewById<View>(R.id.key_ok).setOnClickListener { action(CONFIRM) }
        return pad
    }

    /** OK pressed from the screen's own button. */
    fun confirm() {
        action(CONFIRM)
    }

    private fun action(result: String) {
        onActionListener?.onAction(result)
    }

    /** Types one key: a digit, the decimal point (once) or DELETE. */
    private fun type(key: String) {
        val view = inputView ?: return
        if (disabled) {
            return
        }
        val before = view.text.toString()
        val text = if (view.isActivated) "" else before
        val after = when {
            key == DELETE -> if (text.isEmpty()) text else text.substring(0, text.length - 1)
            key == "." && text.contains(".") -> text
            else -> text + key
        }
        val selected = view.isActivated
        view.isActivated = false
        view.text = after
        if (onInputListener?.onInput(after) == true) {
            view.text = before
            view.isActivated = selected
        }
    }

    /** A hardware key: digits, the point and delete type, Enter confirms. True when taken. */
    fun onKeyDown(keyCode: Int): Boolean {
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> type((keyCode - KeyEvent.KEYCODE_0).toString())
            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> type((keyCode - KeyEvent.KEYCODE_NUMPAD_0).toString())
            KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_NUMPAD_DOT -> type(".")
            KeyEvent.KEYCODE_DEL -> type(DELETE)
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> action(CONFIRM)
            else -> return false
        }
        return true
    }

    companion object {
        const val CONFIRM = "CONFIRM"
        const val RECOVERY = "RECOVERY"
        private const val DELETE = "⌫"

        @JvmStatic
        fun newInstance(): GenNumberKeyboardFragment = GenNumberKeyboardFragment()
    }
}
