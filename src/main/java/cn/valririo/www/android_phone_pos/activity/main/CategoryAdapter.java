package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.printer.config.AppState;
import cn.valririo.www.vo.SdkCategoryOption;

/** The main screen's category list (AppState.categoryOptions), the selected one marked. */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private int selectedPosition = -1;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return AppState.categoryOptions.size();
    }

    @Override
    public SdkCategoryOption getItem(int position) {
        return AppState.categoryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The category's shop name, else its own name. */
    static String nameOf(SdkCategoryOption option) {
        if (option.geteShopDisplayName() != null) {
            return option.geteShopDisplayName();
        }
        return option.getSdkCategory() != null ? option.getSdkCategory().getName() : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(nameOf(getItem(position)));
        view.setActivated(position == selectedPosition);
        return view;
    }
}
