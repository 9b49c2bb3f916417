/*
 * Each page is a full-size NetworkImageView fitted to centre. Binding loads the image path,
 * prefixed with the API image URL, through the app's shared image loader. The image list is built
 * once in the constructor and never refreshed after that. Because the item count never drops below
 * one, a product with no images still shows one blank page, and that page still reports taps.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.dao.ProductImageCache;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductImage;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The pages of a product's images (its own, else those the catalogue keeps for it; one empty page
 * when it has none); a tap hands on the page's index.
 */
public class ProductImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<SdkProductImage> images = new ArrayList<>();
    private final Function1<Integer, Unit> onImageClick;

    public ProductImageAdapter(Context context, Product product, Function1<Integer, Unit> onImageClick) {
        this.context = context;
        this.onImageClick = onImageClick;
        // The cache lookup by product uid runs only when the product's own list is null or empty.
        // A product with its own images never consults the cache.
        if (product.getSdkProduct().getSdkProductImages() != null) {
            images.addAll(product.getSdkProduct().getSdkProductImages());
        }
        if (images.isEmpty()) {
            images.addAll(ProductImageCache.getInstance().queryImages("productUid=?",
                    new String[]{String.valueOf(product.getSdkProduct().getUid())}));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NetworkImageView imageView = new NetworkImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the image view.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NetworkImageView imageView = (NetworkImageView) holder.itemView;
        // getItemCount reports 1 for an empty list, so without this guard position 0 would call
        // get on an empty list and throw.
        if (!images.isEmpty()) {
            imageView.setImageUrl(ApiConfig.imageUrlPrefix + images.get(position).getPath(), ManagerApp.getImageLoader());
        }
        // The position is read at tap time rather than captured at bind, so it stays correct if
        // items move. RecyclerView gives -1 while the holder has no position.
        imageView.setOnClickListener(v -> onImageClick.invoke(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Zero images gives 1 (the blank page), and 3 images give 3.
        return Math.max(1, images.size());
    }
}
