/*
 * Feeds two parallel lists to an expandable list: each ticket is a group row, and the item list at
 * the same index gives its children. Group rows label the ticket as a sale or refund receipt with
 * its number and time; child rows show one line each. Rows are plain TextViews from built-in
 * Android layouts, reused when the list hands one back, and ids are bare positions.
 */
package view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

/** A sale's tickets (the sale, then its refunds), each with its lines: name, quantity and amount. */
public class TicketGroupAdapter extends BaseExpandableListAdapter {
    private final List<Ticket> tickets;
    /**
     * itemGroups.get(i) holds the lines of tickets.get(i); it needs at least as many entries as
     * tickets, or child lookups throw IndexOutOfBoundsException.
     */
    private final List<List<SdkTicketItem>> itemGroups;

    public TicketGroupAdapter(List<Ticket> tickets, List<List<SdkTicketItem>> itemGroups) {
        this.tickets = tickets;
        this.itemGroups = itemGroups;
    }

    @Override
    public int getGroupCount() {
        return tickets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty inner list gives a ticket row that expands to nothing.
        return itemGroups.get(groupPosition).size();
    }

    @Override
    public Ticket getGroup(int groupPosition) {
        return tickets.get(groupPosition);
    }

    @Override
    public SdkTicketItem getChild(int groupPosition, int childPosition) {
        return itemGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which shift whenever the lists change; hasStableIds returns
        // false to say so.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast holds because both built-in layouts have a TextView as their root; a recycled
        // convertView is rewritten in place.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        SdkTicket sdkTicket = getGroup(groupPosition).getSdkTicket();
        // A refund value of 0 marks the sale itself; any other value labels the row as a refund
        // receipt, e.g. "<refund label> <sn> <datetime>".
        String kind = parent.getContext().getString(sdkTicket.getRefund() == 0 ? R.string.sale_receipt : R.string.back_receipt);
        view.setText(kind + " " + sdkTicket.getSn() + " " + sdkTicket.getDatetime());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        SdkTicketItem item = getChild(groupPosition, childPosition);
        // Text is the name, " x" with the quantity, then the amount, both numbers formatted
        // through NumberUtil.
        view.setText(item.getName() + " x" + NumberUtil.trimZeros(item.getQuantity()) + " " + NumberUtil.formatAmount(item.getTotalAmount()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows ignore taps; they only display the lines.
        return false;
    }
}
