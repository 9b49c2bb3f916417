package config;

import java.util.ArrayDeque;
import java.util.Deque;

import job.OrderPushJob;

/** The printers' running state: the order pushes waiting for the kitchen printer. */
public class PrinterRuntimeConfig {
    public static final PrinterRuntimeConfig instance = new PrinterRuntimeConfig();
    private final Deque<OrderPushJob> pushJobs = new ArrayDeque<>();

    public synchronized void enqueue(OrderPushJob job) {
        pushJobs.add(job);
    }

    /** The next push to print, or null. */
    public synchronized OrderPushJob poll() {
        return pushJobs.poll();
    }
}
