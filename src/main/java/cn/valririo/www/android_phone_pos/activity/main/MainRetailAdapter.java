/*
 * Shows cart products as rows of barcode, unit price, quantity, name and subtotal, with a
 * promotion icon when a discount applies. getView reuses a row view and the ViewHolder stored in
 * its tag, and ViewHolder.bindProduct fills the row from the Product and its SdkProduct. The
 * adapter keeps the caller's list itself rather than a copy. After editing that list, the caller
 * must call notifyDataSetChanged for rows to update.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

import app.printer.config.CurrencyConfig;

public class MainRetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;

    class ViewHolder {
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.multiple_tv)
        TextView multipleTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        Product product;
        @Bind(R.id.price_tv)
        TextView priceTv;
        @Bind(R.id.promotion_iv)
        ImageView promotionIv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.subtotal_tv)
        TextView subtotalTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindProduct(Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();
            List discountTypes = product.getDiscountTypes();
            // The icon is hidden when the product has no discount types or only DiscountType.NONE.
            // For example, [NONE] hides it, while [NONE, any other type] shows it.
            if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                this.promotionIv.setVisibility(View.GONE);
            } else {
                this.promotionIv.setVisibility(View.VISIBLE);
            }
            this.barcodeTv.setText(sdkProduct.getBarcode());
            // Price and subtotal are prefixed with the configured currency symbol. The subtotal is
            // read from getAmount rather than computed here.
            this.priceTv.setText(CurrencyConfig.symbol + NumberUtil.format(sdkProduct.getSellPrice()));
            this.qtyTv.setText(NumberUtil.format(this.product.getQty()));
            this.nameTv.setText(sdkProduct.getName());
            this.subtotalTv.setText(CurrencyConfig.symbol + NumberUtil.format(product.getAmount()));
        }
    }

    public MainRetailAdapter(Context context, List<Product> list) {
        this.context = context;
        this.products = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public Object getItem(int i) {
        return this.products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are
        // removed.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a missing view is inflated, and it is not attached to the parent, as a list adapter
        // requires.
        if (view == null) {
            view = this.inflater.inflate(R.layout.adapter_main_retail, viewGroup, false);
        }
        // The holder is cached in the view's tag, so the ButterKnife lookups run once per view
        // rather than on every scroll.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        Product product = this.products.get(i);
        // The row is bound on every call, so edits made inside a product already shown are redrawn.
        viewHolder.bindProduct(product);
        return view;
    }
}
