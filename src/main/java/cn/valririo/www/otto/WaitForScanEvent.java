package cn.valririo.www.otto;

/** The cashier's answer while a scan payment waits: CANCEL stops it. */
public class WaitForScanEvent {
    public static final WaitForScanEvent CANCEL = new WaitForScanEvent();
}
