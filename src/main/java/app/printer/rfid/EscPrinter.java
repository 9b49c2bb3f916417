package app.printer.rfid;

/**
 * A printer taking ESC/POS text: its line width, in half-width characters, and the commands the
 * jobs put in their lines (line end, the printer's reset ahead of a slip, large and medium type).
 */
public class EscPrinter {
    /** Ends a line (LF). */
    public final String lineEnd = "\n";
    /** ESC @: the printer starts the slip from its defaults. */
    public final String headerCmd = "\u001b@";
    /** GS ! 0x11 / GS ! 0: double width and height, and back. */
    public final String largeStart = "\u001d!\u0011";
    public final String largeEnd = "\u001d!\u0000";
    /** GS ! 0x01 / GS ! 0: double height, and back. */
    public final String mediumStart = "\u001d!\u0001";
    public final String mediumEnd = "\u001d!\u0000";
    private final int lineWidth;
    private final boolean labelPrinter;

    public EscPrinter(int lineWidth) {
        this(lineWidth, false);
    }

    public EscPrinter(int lineWidth, boolean labelPrinter) {
        this.lineWidth = lineWidth;
        this.labelPrinter = labelPrinter;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /** A label printer prints each job's labels ("finish" ends one) rather than a slip. */
    public boolean isLabelPrinter() {
        return labelPrinter;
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
