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
}
