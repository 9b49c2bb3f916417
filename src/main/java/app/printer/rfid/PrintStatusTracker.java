package app.printer.rfid;

import java.util.ArrayList;
import java.util.List;

/** Lays text out for a printer: cuts it into lines no wider than the width given. */
public class PrintStatusTracker {
    private final EscPrinter printer;

    public PrintStatusTracker(EscPrinter printer) {
        this.printer = printer;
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
}
