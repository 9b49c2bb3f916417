/*
 * Each bind and count read AppState.categoryOptions directly, so the tabs follow that list
 * whenever the adapter is notified. A tab tap forwards its position as both position and id to the
 * category ListView, so tab i acts on list item i.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.printer.config.AppState;

/**
 * The categories as a row of tabs (the self-checkout title bar); a tab clicks the same category
 * in the category list, which loads its products.
 */
public class TitleCategoryAdapter extends RecyclerView.Adapter<TitleCategoryAdapter.Holder> {
    private final Context context;
    private final ListView categoryList;

    public TitleCategoryAdapter(Context context, ListView categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        Holder(TextView nameTv) {
            super(nameTv);
            this.nameTv = nameTv;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tab = new TextView(context);
        // This converts 12 dp to pixels, rounded; at a density of 2.0 it gives 24 px on each side.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad, pad, pad);
        return new Holder(tab);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.nameTv.setText(AppState.categoryOptions.get(position).getName());
        holder.nameTv.setOnClickListener(v -> {
            // The position is read at tap time so it stays correct after the list shifts.
            int at = holder.getAdapterPosition();
            // No item view is passed; the list's item click listener gets null for it, with the
            // position doubling as the id.
            categoryList.performItemClick(null, at, at);
        });
    }

    @Override
    public int getItemCount() {
        return AppState.categoryOptions.size();
    }
}
