package cn.valririo.www.hardware.printer.oject;

import java.util.List;

import app.printer.rfid.EscPrinter;
import app.printer.rfid.PrintStatusTracker;
import cn.valririo.www.app.ManagerApp;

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
    /** Lays the job's text out for the printer (set with the printer in toPrintStrings). */
    protected PrintStatusTracker printUtil;
    private int index;
    private int status;
    private boolean retryPrint;
    private boolean haveToTrace;

    /** The job's lines, laid out for the printer; null when the job has nothing to print there. */
    public abstract List<String> toPrintStrings(EscPrinter escPrinter);

    /** A text of the app's resources, with its format arguments. */
    protected String getResourceString(int resId, Object... args) {
        return args.length == 0 ? ManagerApp.getInstance().getString(resId) : ManagerApp.getInstance().getString(resId, args);
    }

    /** The printer's line width in characters that the job lays its lines out to. */
    public int getMaxLineLen() {
        return maxLineLen;
    }

    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public long getUid() {
        return uid;
    }

    /** How many copies (labels) of the job print. */
    public int getCnt() {
        return cnt;
    }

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
