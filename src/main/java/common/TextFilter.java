package common;

/** Drops control characters that scanners send along with a code. */
public class TextFilter {

    public static String filter(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
