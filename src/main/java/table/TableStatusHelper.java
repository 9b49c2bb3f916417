package table;

import java.util.ArrayList;
import java.util.List;

import app.dao.TicketDao;
import app.dao.TicketItemTable;
import app.pendingorder.CloudSync;
import app.printer.config.PrintQueue;
import api.MarkNoDialogHelper;
import checkout.CheckoutPresenter;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.hardware.printer.oject.TicketItemReceipt;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

/** A finished sale's tables: their status, the sale going back onto them, its kitchen slips, its ticket group. */
public class TableStatusHelper {

    /** The status of the first of the tables that has one (null: the tables are free). */
    public static TableStatus getTableStatus(List<SdkRestaurantTable> tables) {
        if (tables == null) {
            return null;
        }
        for (SdkRestaurantTable table : tables) {
            List<TableStatus> statuses = CloudSync.getInstance().queryTableStatuses("tableUid=?", new String[]{String.valueOf(table.getUid())});
            if (!statuses.isEmpty()) {
                return statuses.get(0);
            }
        }
        return null;
    }

    /**
     * The reversed sale goes back onto its tables as their open order (with reuse, its lines come
     * with it), and the screen closes as a reverse.
     */
    public static void reverseToTable(HistoryOrderDetailActivity activity, Ticket ticket, List<SdkTicketItem> items, boolean reuse) {
        if (reuse) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            HangReceipt receipt = new HangReceipt();
            receipt.setUid(NumberUtil.generateUid());
            receipt.setOrderNo(sdkTicket.getSn());
            receipt.setProducts(CheckoutPresenter.convertTicketItems(items));
            receipt.setSdkRestaurantTables(new ArrayList<>(ticket.getSdkRestaurantTables()));
            receipt.setSdkCustomer(sdkTicket.getSdkCustomer());
            receipt.setAmount(sdkTicket.getTotalAmount());
            receipt.setPeopleNum(sdkTicket.getPeopleNum() == null ? 0 : sdkTicket.getPeopleNum());
            receipt.setRemark(ticket.getRemark());
            receipt.setDatetime(DateUtil2.getCurrentDateTime());
            receipt.setState(2);
            MarkNoDialogHelper.saveHangOrder(receipt);
        }
        activity.finishWithResult(true);
    }

    /** The order's kitchen slips again: one per line. */
    public static void printKitchen(HistoryOrderDetailActivity activity, Ticket ticket) {
        List<SdkTicketItem> items = TicketItemTable.getInstance().queryTicketItemsByWhere("ticketUid=?",
                new String[]{String.valueOf(ticket.getSdkTicket().getUid())});
        PrintQueue.instance.addJob(new TicketItemReceipt(ticket, items, 0L, true));
    }

    /** The other tickets of the ticket's group take its state and remark (they are one order), and the cashier is told. */
    public static void syncTicketGroup(HistoryOrderDetailActivity activity, Ticket ticket) {
        for (Ticket member : TicketDao.getInstance().queryTicketList("ticketGroupUid=?", new String[]{String.valueOf(ticket.getTicketGroupUid())})) {
            if (member.getSdkTicket().getUid() != ticket.getSdkTicket().getUid()) {
                member.setSentState(ticket.getSentState());
                member.setRemark(ticket.getRemark());
                TicketDao.getInstance().updateTicket(member);
            }
        }
        WarningDialogFragment dialog = WarningDialogFragment.newWithMessage(activity.getString(R.string.order_status_modified_successfully));
        dialog.setSingleButtonMode(true);
        dialog.show(activity);
    }
}
