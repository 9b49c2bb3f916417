/*
 * Shows a list of pay methods in a GridView whose tiles come from an inner BaseAdapter.
 * newInstance hands the list over both directly and in the arguments Bundle, and onCreateView
 * reads it back from the Bundle so the list survives the fragment being recreated. Each tile reads
 * its amount from CheckoutData's shared pay items when drawn, so updateView only has to ask the
 * grid to redraw.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import checkout.CheckoutData;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * One page of the checkout's pay-method grid (three a row): each tile is its method's name and,
 * once chosen, its amount. A tile's id is its place on the page, which the checkout's
 * onPayMethodClick reads; empty places (code -999999998) are blank.
 */
public class PayMethodFragment extends Fragment {
    /**
     * Starts as an empty list, and onCreateView only replaces it with a non-null one, so the
     * adapter's size call never sees null.
     */
    private ArrayList<SdkCustomerPayMethod> payMethods = new ArrayList<>();
    private int rowNum = 4;
    private GridView gridView;
    private final TileAdapter adapter = new TileAdapter();

    public static PayMethodFragment newInstance(ArrayList<SdkCustomerPayMethod> payMethods, int checkoutMode) {
        PayMethodFragment fragment = new PayMethodFragment();
        Bundle args = new Bundle();
        args.putSerializable("payMethods", payMethods);
        args.putInt("checkoutMode", checkoutMode);
        fragment.setArguments(args);
        // Also set directly so the list is there before onCreateView runs; a recreated fragment
        // starts with the empty list and takes the Bundle copy instead.
        fragment.payMethods = payMethods;
        return fragment;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both checks are needed: with no arguments, or none stored under that key, the list set
        // by newInstance is kept.
        if (getArguments() != null && getArguments().getSerializable("payMethods") != null) {
            payMethods = (ArrayList<SdkCustomerPayMethod>) getArguments().getSerializable("payMethods");
        }
        gridView = (GridView) inflater.inflate(R.layout.fragment_pay_method, container, false);
        gridView.setAdapter(adapter);
        return gridView;
    }

    /** Shows each method's amount as the checkout has it now. */
    public void updateView() {
        adapter.notifyDataSetChanged();
    }

    private class TileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payMethods.size();
        }

        @Override
        public SdkCustomerPayMethod getItem(int position) {
            return payMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled tile when the grid passes one; every property set below is set on
            // both paths, so no state from an earlier position lingers.
            View tile = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pay_method, parent, false);
            SdkCustomerPayMethod method = payMethods.get(position);
            // The code is an Integer, so it is checked for null before the == compare unboxes it;
            // a method with a null code is shown as a normal tile.
            boolean vacancy = method.getCode() != null && method.getCode() == -999999998;
            tile.setId(position);
            tile.setVisibility(vacancy ? View.INVISIBLE : View.VISIBLE);
            tile.setEnabled(!vacancy);
            ((TextView) tile.findViewById(R.id.pay_method_name_tv)).setText(vacancy ? "" : method.getDisplayName());
            BigDecimal amount = CheckoutData.getPayItems().get(method);
            ((TextView) tile.findViewById(R.id.pay_method_amount_tv)).setText(vacancy || amount == null ? "" : NumberUtil.formatAmount(amount));
            // A tile shows as selected exactly when the checkout holds an amount for its method,
            // even a zero one.
            tile.setSelected(amount != null);
            return tile;
        }
    }
}
