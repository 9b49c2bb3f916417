package cn.valririo.www.hardware.printer.oject;

import app.printer.rfid.PrintStatusTracker;
import cn.valririo.www.app.ManagerApp;

/** A label to print: its texts come from the app's resources and are laid out by the tracker. */
public abstract class LabelPrintBase extends PrintJob {
    protected PrintStatusTracker printUtil;

    protected String getResourceString(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }
}
