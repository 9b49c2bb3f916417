package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;

import app.printer.rfid.EscPrinter;

/**
 * One thing to print (a receipt, a label): its lines for a printer, where it stands in the print
 * queue and how its printing went.
 */
public abstract class PrintJob {
    /** The product the job is about, and how many copies. */
    protected long uid;
    protected int cnt = 1;
    /** The printer the lines are laid out for, and its line width in characters. */
    protected EscPrinter printer;
    protected int maxLineLen = 32;
    private int index;
    private int status;
    private boolean retryPrint;
    private boolean haveToTrace;

    /** The job's lines, laid out for the printer. */
    public abstract ArrayList<String> toPrintStrings(EscPrinter escPrinter);

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** 0 waiting, 1 printed, 2 failed. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRetryPrint() {
        return retryPrint;
    }

    public void setRetryPrint(boolean retryPrint) {
        this.retryPrint = retryPrint;
    }

    /** The outcome is reported (as a PrintEvent) so a failure can be retried. */
    public boolean isHaveToTrace() {
        return haveToTrace;
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }
}
