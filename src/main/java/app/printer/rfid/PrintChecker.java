package app.printer.rfid;

import java.util.List;

import cn.valririo.www.vo.SdkRestaurantTable;

/** Whether a printer takes a receipt: a label printer takes no receipts. */
public class PrintChecker {

    /** type: 1 an order's receipt, 3 a receipt for taking an order; tables: the order's tables. */
    public static boolean canPrint(EscPrinter printer, List<SdkRestaurantTable> tables, int type) {
        return !printer.isLabelPrinter();
    }
}
