/*
 * Builds the print lines for a delivery label: a line end, the delivery's display name, another
 * line end, a #QRC{...} tag holding the delivery number, and a closing "finish" marker line.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import cn.valririo.www.mo.sorting.StockFlowCheckDelivery;

import java.util.ArrayList;

public class DeliveryQrPrinter extends LabelPrintBase {
    private StockFlowCheckDelivery delivery;

    public DeliveryQrPrinter(StockFlowCheckDelivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(EscPrinter escPrinter) {
        // The printer and a fresh status tracker are stored on the base class first, so base
        // helpers work against this printer.
        this.printer = escPrinter;
        printUtil = new PrintStatusTracker(escPrinter);
        ArrayList<String> sl = new ArrayList<String>();
        sl.add(escPrinter.lineEnd);
        sl.add(delivery.getShowName());
        sl.add(escPrinter.lineEnd);
        sl.add("#QRC{" + delivery.getDeliveryNo() + "}");
        sl.add("finish");

        return sl;
    }
}
