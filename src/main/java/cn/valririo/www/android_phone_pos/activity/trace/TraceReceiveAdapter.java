/*
 * Lists received products in a RecyclerView, one row per TraceReceiveDTO in the caller's list. The
 * adapter keeps a reference to that list rather than a copy, and reads it on every count and bind.
 * An optional footer row after the last product shows how many bindings have status 1. Every row,
 * the footer included, is built from the same layout with the same three text views.
 */
package cn.valririo.www.android_phone_pos.activity.trace;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.TraceReceiveDTO;

/**
 * The products received by their tags: the product, the tag read last and what became of it;
 * with the footer (type 2) how many of them were taken.
 */
public class TraceReceiveAdapter extends RecyclerView.Adapter<TraceReceiveAdapter.Holder> {
    private static final int FOOTER = 1;
    private final List<TraceReceiveDTO> receives;
    private boolean showFooter;
    private int footerType;

    public TraceReceiveAdapter(List<TraceReceiveDTO> receives, RecyclerView recyclerView) {
        this.receives = receives;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    /**
     * The footer appears only when it is enabled, its type is 2, and there is at least one
     * product, so an empty list never gets a footer row.
     */
    private boolean hasFooter() {
        return showFooter && footerType == 2 && !receives.isEmpty();
    }

    @Override
    public int getItemCount() {
        return receives.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position size() is the footer slot. With 3 products, positions 0 to 2 are products and 3
        // is the footer, which getItemCount adds only when hasFooter is true.
        return position == receives.size() ? FOOTER : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_trace_receive, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (getItemViewType(position) == FOOTER) {
            // The count is redone on every bind. For example, statuses 1, 0, 1 pass 2 taken and 3
            // in total to the format string.
            int taken = 0;
            for (TraceReceiveDTO receive : receives) {
                if (receive.getBinding().getStatus() == 1) {
                    taken++;
                }
            }
            holder.nameTv.setText(holder.itemView.getContext().getString(R.string.trace_receive_taken, taken, receives.size()));
            // The tag and status texts are cleared because a recycled product row can come back as
            // the footer and would otherwise keep its old text.
            holder.epcTv.setText("");
            holder.statusTv.setText("");
            return;
        }
        TraceReceiveDTO receive = receives.get(position);
        holder.nameTv.setText(receive.getProduct().getName());
        holder.epcTv.setText(receive.getBinding().getRfidCardEpc());
        int status = receive.getBinding().getStatus();
        // Status 1 shows as OK, 0 as waiting, and any other value as abnormal.
        holder.statusTv.setText(status == 1 ? R.string.trace_receive_status_ok
                : status == 0 ? R.string.trace_receive_status_wait : R.string.trace_receive_status_abnormal);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView epcTv;
        final TextView statusTv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            epcTv = itemView.findViewById(R.id.epc_tv);
            statusTv = itemView.findViewById(R.id.status_tv);
        }
    }
}
