package app.printer.config;

import java.util.ArrayList;
import java.util.List;

import app.printer.rfid.PrintStatusTracker;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.vo.SdkUser;
import settings.PosSettings;

/**
 * The jobs waiting for the printers, in the order they print. A job whose printer failed it
 * (status 2) stays in its place without printing until it is put back (a retry).
 */
public class PrintQueue {
    public static final PrintQueue instance = new PrintQueue();
    /** The store's own printers (kitchen printers beyond the default four). */
    public static List<LocalUserPrinter> userPrinters = new ArrayList<>();
    private final List<PrintJob> jobs = new ArrayList<>();

    public synchronized void addJob(PrintJob job) {
        job.setIndex(jobs.size());
        jobs.add(job);
        notifyAll();
    }

    /** A job put back (e.g. a retry) at its own place in the queue. */
    public synchronized void addJob(PrintJob job, int index) {
        jobs.remove(job);
        jobs.add(Math.max(0, Math.min(index, jobs.size())), job);
        notifyAll();
    }

    /** The next job to print (failed ones wait for their retry), or null. */
    public synchronized PrintJob take() {
        for (int i = 0; i < jobs.size(); i++) {
            if (jobs.get(i).getStatus() != 2) {
                return jobs.remove(i);
            }
        }
        return null;
    }

    /** Waits at most timeoutMillis for a job to print (failed ones wait for their retry). */
    public synchronized void awaitJob(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!hasJobToPrint() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
    }

    private boolean hasJobToPrint() {
        for (PrintJob job : jobs) {
            if (job.getStatus() != 2) {
                return true;
            }
        }
        return false;
    }

    /** The head of the store's slips: its name in large type, its address and phone. */
    public List<String> getHeaderLines(PrintStatusTracker printUtil) {
        List<String> lines = new ArrayList<>();
        SdkUser store = AppState.loginUser;
        if (store != null) {
            if (store.getCompany() != null) {
                lines.addAll(printUtil.getTitleLines(store.getCompany()));
            }
            if (store.getAddress() != null) {
                lines.addAll(printUtil.centerLines(store.getAddress()));
            }
            if (store.getTel() != null) {
                lines.addAll(printUtil.centerLines(store.getTel()));
            }
        }
        return lines;
    }

    /** The foot of the store's slips: the store's footer text (setting "receiptFooter"), then, with feed, paper to tear off. */
    public List<String> getTailLines(PrintStatusTracker printUtil, boolean feed) {
        List<String> lines = new ArrayList<>();
        String footer = PosSettings.getString("receiptFooter", null);
        if (footer != null && !footer.isEmpty()) {
            lines.addAll(printUtil.centerLines(footer));
        }
        if (feed) {
            for (int i = 0; i < 3; i++) {
                lines.add(printUtil.blankLine());
            }
        }
        return lines;
    }
}
