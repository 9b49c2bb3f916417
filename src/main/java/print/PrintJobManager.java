package print;

import java.util.ArrayList;
import java.util.List;

import app.printer.config.PrintQueue;
import app.printer.rfid.EscPrinter;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.vo.web_order.Productorder;

/** Hands the queued jobs to the printer while started, and tells the callback of each printed job. */
public class PrintJobManager {
    private static final PrintJobManager INSTANCE = new PrintJobManager();
    private final EscPrinter printer = new EscPrinter(32);
    private boolean started;
    private Object callback;
    private final List<Productorder> pendingOrders = new ArrayList<>();

    public static PrintJobManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        started = true;
    }

    /** Web orders whose receipts are to print (for the kitchen or the courier), in order. */
    public synchronized void addOrders(List<? extends Productorder> orders) {
        pendingOrders.addAll(orders);
    }

    public synchronized void setCallback(Object callback) {
        this.callback = callback;
    }

    /** The next queued job laid out for the printer (status 1), or null when stopped or none waits. */
    public synchronized PrintJob printNext() {
        if (!started) {
            return null;
        }
        PrintJob job = PrintQueue.instance.take();
        if (job != null) {
            job.toPrintStrings(printer);
            job.setStatus(1);
        }
        return job;
    }
}
