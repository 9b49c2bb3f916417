package cn.valririo.www.util;

/** Scanned and typed texts. */
public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** The text without surrounding blanks and line ends. */
    public static String clean(String text) {
        return text == null ? "" : text.replace("\r", "").replace("\n", "").trim();
    }

    /** Whether the text holds anything besides blanks. */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Whether the text holds anything besides white space. */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** How wide the text prints on the printer (a full-width character takes two places). */
    public static int printWidth(String text, app.printer.rfid.EscPrinter printer) {
        return printer.widthOf(text);
    }

    /** The text without what a printer cannot print: control characters and characters beyond the basic plane (emoji). */
    public static String filterText(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c) && !Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
