/*
 * Positions split into an optional leading style row, followed by one row per package. Position
 * minus styleRows() indexes packages. Each row is a title over a PredicateLayout of inflated oval
 * tags, rebuilt on every bind. A tag tap edits the caller's selectedTags in place, matching by
 * uid, then notifies the listener. A product tap only notifies, with a new Product that keeps the
 * current quantity. checkInvalid checks that same selected list against packages.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.leapad.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

/**
 * The product detail's choices, one row each: first the other products of its style (when it has
 * any), then each tag package with its tags. A tap picks a product, or picks/unpicks a tag in the
 * selected list it was given.
 */
public class TagPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onProductChanged receives a new Product to switch to. onTagChanged fires after selectedTags
     * has already been changed.
     */
    public interface OnChangeListener {
        void onProductChanged(Product mainProduct);

        void onTagChanged();
    }

    private final Context context;
    private final Product product;
    private final List<SyncProductAttributePackage> packages;
    private final List<SdkProductAttribute> attributes;
    /**
     * This is the caller's list, kept by reference, so each toggle is seen directly by whoever
     * passed it in.
     */
    private final List<SdkProductAttribute> selectedTags;
    private final List<SdkProduct> styleProducts;
    /**
     * This may stay null; taps then still toggle tags, but nobody is told.
     */
    private OnChangeListener onChangeListener;

    public TagPackageAdapter(Context context, Product product, List<SyncProductAttributePackage> packages,
                             List<SdkProductAttribute> attributes, List<SdkProductAttribute> selectedTags, List<SdkProduct> styleProducts) {
        this.context = context;
        this.product = product;
        this.packages = packages;
        this.attributes = attributes;
        this.selectedTags = selectedTags;
        this.styleProducts = styleProducts;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private int styleRows() {
        // The style row appears only with more than one style product. A list of just this product
        // (size 1), an empty list or null gives no row.
        return styleProducts != null && styleProducts.size() > 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, 3 style products and 2 packages give 3 rows: position 0 is the style row,
        // and positions 1 and 2 map to packages 0 and 1.
        return styleRows() + packages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(new TextView(context));
        row.addView(new PredicateLayout(context));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        TextView titleTv = (TextView) row.getChildAt(0);
        PredicateLayout tagsPl = (PredicateLayout) row.getChildAt(1);
        // Holders are reused, so without clearing, the tags of a previously bound row would pile
        // up.
        tagsPl.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position < styleRows()) {
            titleTv.setText(product.getSdkProduct().getName());
            for (SdkProduct sdkProduct : styleProducts) {
                // The current product is marked selected by comparing uids.
                TextView tagTv = addTag(inflater, tagsPl, sdkProduct.getName(), sdkProduct.getUid() == product.getSdkProduct().getUid());
                tagTv.setOnClickListener(v -> {
                    // Tapping the product that is already current does nothing.
                    if (onChangeListener != null && sdkProduct.getUid() != product.getSdkProduct().getUid()) {
                        onChangeListener.onProductChanged(new Product(sdkProduct, product.getQty()));
                    }
                });
            }
            return;
        }
        SyncProductAttributePackage attributePackage = packages.get(position - styleRows());
        titleTv.setText(attributePackage.getPackageName());
        // All attributes are scanned for each package, and only those whose packageUid matches
        // this package get a tag.
        for (SdkProductAttribute attribute : attributes) {
            if (attribute.getPackageUid() != attributePackage.getUid()) {
                continue;
            }
            // Selection is judged by uid rather than by object identity, so an equal attribute
            // object in selectedTags still counts.
            TextView tagTv = addTag(inflater, tagsPl, attribute.getAttributeName(), indexOf(attribute) >= 0);
            tagTv.setOnClickListener(v -> {
                // The index is looked up again at tap time because the selection may have changed
                // since this row was bound.
                int index = indexOf(attribute);
                if (index >= 0) {
                    selectedTags.remove(index);
                } else {
                    // A newly picked tag starts at selectedQty 1 before it is added.
                    attribute.setSelectedQty(1);
                    selectedTags.add(attribute);
                }
                // Only this tag view is flipped. Nothing is rebound, so other rows keep their
                // current look until they bind again.
                tagTv.setSelected(index < 0);
                if (onChangeListener != null) {
                    onChangeListener.onTagChanged();
                }
            });
        }
    }

    /**
     * The tag is inflated without attaching and then added, so the PredicateLayout's layout params
     * apply. The returned inner TextView carries both the selected state and the click.
     */
    private TextView addTag(LayoutInflater inflater, PredicateLayout tagsPl, String name, boolean selected) {
        View tagView = inflater.inflate(R.layout.adapter__oval_tag, tagsPl, false);
        TextView tagTv = tagView.findViewById(R.id.tag_tv);
        tagTv.setText(name);
        tagTv.setSelected(selected);
        tagsPl.addView(tagView);
        return tagTv;
    }

    /**
     * This is a linear search by uid that returns the first match, or -1 when the attribute is not
     * selected.
     */
    private int indexOf(SdkProductAttribute attribute) {
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).getUid() == attribute.getUid()) {
                return i;
            }
        }
        return -1;
    }

    /** True (and says so) when a chosen tag belongs to no package this product offers. */
    public boolean checkInvalid() {
        // The scan stops at the first tag whose packageUid matches no package. For example, with
        // packages 1 and 2, a tag in package 3 toasts and returns true. An empty selection returns
        // false.
        for (SdkProductAttribute tag : selectedTags) {
            boolean offered = false;
            for (SyncProductAttributePackage attributePackage : packages) {
                offered |= attributePackage.getUid() == tag.getPackageUid();
            }
            if (!offered) {
                Toast.makeText(context, R.string.select_tag_hint, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }
}
