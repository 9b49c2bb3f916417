/*
 * Produces at most one print string: the ticket image made from the configured ticket prefix plus
 * this job's suffix. The list is empty when there is no prefix or no image comes back.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.rfid.EscPrinter;
import log.Logger;
import settings.ImageCompressConfig;

import java.util.ArrayList;
import java.util.List;

public class IcbcTicketPrinter extends PrintJob {
    private String suffix;

    @Override
    public List<String> toPrintStrings(EscPrinter escPrinter) {
        List<String> printerStrings3 = new ArrayList<String>(1);

        String basePic = ImageCompressConfig.getTicketPrefix();
        if (basePic != null) {
            // If suffix is null, Java string concatenation appends the text "null" to the prefix.
            String icgbTicketPic = ImageCompressConfig.toTicketImage(basePic + suffix);
            Logger.debug("ticket", "icbc ticket==" + icgbTicketPic);
            if (icgbTicketPic != null) {
                printerStrings3.add(icgbTicketPic);
            }
        }

        return printerStrings3;
    }
}
