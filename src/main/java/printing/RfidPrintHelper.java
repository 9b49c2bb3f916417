package printing;

import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;

/** The sale's RFID labels, printed on the store's RFID label printer. */
public class RfidPrintHelper {

    /** Prints nothing: this code holds no RFID label printer (its Bluetooth printer waits outside the build, made by no one). */
    public static void print(Ticket ticket, List<Product> products, int type, int index, Object callback) {
    }
}
