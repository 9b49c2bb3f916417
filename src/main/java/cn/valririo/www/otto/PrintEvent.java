/*
 * Reports a print job's outcome as a mutable bean. How equals and hashCode work depends on whether
 * a job is attached: with one, two events match only when they hold the very same job object;
 * without one, they match by uid, class and index.
 */
package cn.valririo.www.otto;

import cn.valririo.www.hardware.printer.oject.PrintJob;

/** The outcome of a print job (type 1: failed). Events of one job are equal. */
public class PrintEvent {
    private int type;
    private PrintJob printJob;
    private String printErrorMsg;
    private long uid;
    private Class<?> clazz;
    private int qty;
    private int index;
    private int status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PrintJob getPrintJob() {
        return printJob;
    }

    public void setPrintJob(PrintJob printJob) {
        this.printJob = printJob;
    }

    public String getPrintErrorMsg() {
        return printErrorMsg;
    }

    public void setPrintErrorMsg(String printErrorMsg) {
        this.printErrorMsg = printErrorMsg;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrintEvent)) {
            return false;
        }
        PrintEvent other = (PrintEvent) o;
        // Jobs compare by reference, not by equals. An event with a job never equals one without a
        // job, and two job-less events need the same uid, the same class object and the same
        // index; type, status, qty and message are ignored.
        return printJob != null ? printJob == other.printJob
                : other.printJob == null && uid == other.uid && clazz == other.clazz && index == other.index;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the job's identity hash when a job is attached, else uid and index.
        // clazz is left out, which still gives equal events equal hashes; e.g. uid 5, index 2
        // gives 5*31+2 = 157.
        return printJob != null ? System.identityHashCode(printJob) : Long.hashCode(uid) * 31 + index;
    }
}
