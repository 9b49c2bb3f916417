/*
 * Turns key codes into printable characters: letters by offset from 29, digits from two code
 * ranges, and a fixed punctuation table, with shiftPress choosing upper case or the shifted
 * symbol.
 */
package cn.valririo.www.util

// 将键码按 Shift 状态换算为字符，无法识别时返回 0
fun keyCodeToChar(keyCode: Int, shiftPress: Boolean): Char {
    if (keyCode in 29..54) {
        // 29 maps to 'a' (29+97-29=97); with shift, 32 more is taken off, giving 'A' (65).
        return if (shiftPress) (keyCode + 97 - 29 - 32).toChar() else (keyCode + 97 - 29).toChar()
    }
    if (keyCode >= 144 && keyCode <= 153) {
        // Shift is ignored in this range: 144 gives '0', 153 gives '9'.
        return (keyCode + 48 - 144).toChar()
    }
    if (keyCode >= 7 && keyCode <= 16) {
        if (shiftPress) {
            // With shift, 8 gives '!' rather than '1'.
            return when (keyCode) {
                7 -> ')'; 8 -> '!'; 9 -> '@'; 10 -> '#'; 11 -> '$'
                12 -> '%'; 13 -> '^'; 14 -> '&'; 15 -> '*'; 16 -> '('
                else -> (keyCode + 48 - 7).toChar()
            }
        }
        return (keyCode + 48 - 7).toChar()
    }
    return when (keyCode) {
        55 -> if (shiftPress) '<' else ','
        56 -> if (shiftPress) '>' else '.'
        76 -> if (shiftPress) '?' else '/'
        // Codes 156 and 157 ignore shift.
        156 -> '-'
        157 -> '+'
        69 -> if (shiftPress) '_' else '-'
        70 -> if (shiftPress) '+' else '='
        71 -> if (shiftPress) '{' else '['
        72 -> if (shiftPress) '}' else ']'
        73 -> if (shiftPress) '|' else '\\'
        74 -> if (shiftPress) ':' else ';'
        else -> 0.toChar()
    }
}
