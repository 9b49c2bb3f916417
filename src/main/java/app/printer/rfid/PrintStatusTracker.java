package app.printer.rfid;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out for a printer: cuts it into lines no wider than the width given, and builds the
 * slips' lines (titles, separators, columns), each ending with the printer's line end.
 */
public class PrintStatusTracker {
    private final EscPrinter printer;
    /** A cloud template lays its own lines out, so its texts are not wrapped to the paper. */
    private boolean advancedMode;

    public PrintStatusTracker(EscPrinter printer) {
        this.printer = printer;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    public List<String> splitLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            if (printer.widthOf(line + c) > maxWidth && line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /** The text's lines (its own line breaks kept), in double-width type when wide: half as many places. */
    public ArrayList<String> splitLines(String text, int maxWidth, boolean wide) {
        ArrayList<String> lines = new ArrayList<>();
        for (String part : strip(text).split("\n", -1)) {
            if (advancedMode || part.isEmpty()) {
                lines.add(part);
            } else {
                lines.addAll(splitLines(part, wide ? Math.max(1, maxWidth / 2) : maxWidth));
            }
        }
        return lines;
    }

    /** A line of dashes across the paper. */
    public String getSeparatorLine() {
        return repeat('-', width()) + printer.lineEnd;
    }

    public String blankLine() {
        return printer.lineEnd;
    }

    /** Centred, in large type. */
    public List<String> getTitleLines(String text) {
        return styled(text, printer.largeStart, printer.largeEnd, true, true);
    }

    /** Centred, in medium (double-height) type. */
    public List<String> subtitleLines(String text) {
        return styled(text, printer.mediumStart, printer.mediumEnd, false, true);
    }

    public List<String> centerLines(String text) {
        return styled(text, "", "", false, true);
    }

    public List<String> textLines(String text) {
        return styled(text, "", "", false, false);
    }

    public List<String> mediumLines(String text) {
        return styled(text, printer.mediumStart, printer.mediumEnd, false, false);
    }

    public List<String> largeLines(String text) {
        return styled(text, printer.largeStart, printer.largeEnd, true, false);
    }

    /** The left text at the start and the right one at the end of the line; the right one on a line of its own when both don't fit. */
    public List<String> formatTwoColumns(String left, String right) {
        List<String> lines = new ArrayList<>();
        left = strip(left);
        right = strip(right);
        int rightWidth = printer.widthOf(right);
        List<String> leftLines = splitLines(left, width());
        if (leftLines.isEmpty()) {
            leftLines.add("");
        }
        String last = leftLines.remove(leftLines.size() - 1);
        for (String line : leftLines) {
            lines.add(line + printer.lineEnd);
        }
        int gap = width() - printer.widthOf(last) - rightWidth;
        if (gap < 1 && !last.isEmpty()) {
            lines.add(last + printer.lineEnd);
            last = "";
            gap = width() - rightWidth;
        }
        lines.add(last + repeat(' ', Math.max(gap, 0)) + right + printer.lineEnd);
        return lines;
    }

    /**
     * Three columns: the first text at the start, the second ending at firstWidth and the third at
     * firstWidth + secondWidth (the paper's width). A first text too wide takes a line of its own.
     */
    public String threeColumnLine(String first, String second, String third, int firstWidth, int secondWidth) {
        return columns(strip(first), firstWidth, strip(second), padLeft(strip(third), secondWidth));
    }

    /** Four columns: the first takes what the three others (a fifth of the paper each) leave. */
    public String formatFourColumns(String first, String second, String third, String fourth) {
        int column = width() / 5;
        return columns(strip(first), width() - 2 * column, strip(second),
                padLeft(strip(third), column) + padLeft(strip(fourth), column));
    }

    /** first at the start, second ending at secondEnd, then the rest; first on a line of its own when it doesn't fit. */
    private String columns(String first, int secondEnd, String second, String rest) {
        if (!first.isEmpty() && printer.widthOf(first) + printer.widthOf(second) >= secondEnd) {
            return first + printer.lineEnd + padLeft(second, secondEnd) + rest + printer.lineEnd;
        }
        return first + padLeft(second, secondEnd - printer.widthOf(first)) + rest + printer.lineEnd;
    }

    private List<String> styled(String text, String start, String end, boolean doubleWidth, boolean centre) {
        List<String> lines = new ArrayList<>();
        int lineWidth = doubleWidth ? Math.max(1, width() / 2) : width();
        for (String line : splitLines(text == null ? "" : text, width(), doubleWidth)) {
            String padding = centre ? repeat(' ', Math.max(0, (lineWidth - printer.widthOf(line)) / 2)) : "";
            lines.add(start + padding + line + end + printer.lineEnd);
        }
        return lines;
    }

    private int width() {
        return printer.getLineWidth();
    }

    private String padLeft(String text, int width) {
        return repeat(' ', Math.max(0, width - printer.widthOf(text))) + text;
    }

    /** The text without the line ends the caller already put on it. */
    private String strip(String text) {
        if (text == null) {
            return "";
        }
        text = text.replace("\r", "");
        while (text.endsWith(printer.lineEnd)) {
            text = text.substring(0, text.length() - printer.lineEnd.length());
        }
        return text;
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
