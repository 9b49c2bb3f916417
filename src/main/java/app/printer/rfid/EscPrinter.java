package app.printer.rfid;

/** A printer taking ESC/POS text: its line width, in half-width characters. */
public class EscPrinter {
    private final int lineWidth;

    public EscPrinter(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /** How wide the text prints: a full-width (CJK) character takes two places. */
    public int widthOf(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) < 0x2E80 ? 1 : 2;
        }
        return width;
    }
}
