package cn.valririo.www.android_phone_pos.activity.history;

import invoice.DeviceFeatures;
import cn.valririo.www.mo.TicketExt;

/**
 * Voids the Taiwan e-invoice of the sale being reversed (off the main thread); once it is void
 * the reverse goes on (force: the forced reverse), else the cashier is told why not.
 */
public class InvoiceVoidTask implements Runnable {
    private final HistoryOrderDetailActivity activity;
    private final boolean force;

    public InvoiceVoidTask(HistoryOrderDetailActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    public void run() {
        TicketExt ticketExt = activity.ticket.getTicketExt();
        DeviceFeatures.voidInvoice(ticketExt.getTwInvoiceNo(), activity.ticket.getSdkTicket().getSn(), (success, message) -> activity.runOnUiThread(() -> {
            activity.hideLoading();
            if (success) {
                ticketExt.setTwInvoiceUploadSuccess(0);
                activity.forceReverse = force;
                activity.resumeReverse();
            } else {
                activity.showToast(message);
            }
        }));
    }
}
