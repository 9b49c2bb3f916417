package app.printer.config;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.oject.PrintJob;

/** The jobs waiting for the printers, in the order they print. */
public class PrintQueue {
    public static final PrintQueue instance = new PrintQueue();
    private final List<PrintJob> jobs = new ArrayList<>();

    public synchronized void addJob(PrintJob job) {
        job.setIndex(jobs.size());
        jobs.add(job);
    }

    /** A job put back (e.g. a retry) at its own place in the queue. */
    public synchronized void addJob(PrintJob job, int index) {
        jobs.add(Math.max(0, Math.min(index, jobs.size())), job);
    }

    /** The next job to print, or null. */
    public synchronized PrintJob take() {
        return jobs.isEmpty() ? null : jobs.remove(0);
    }
}
