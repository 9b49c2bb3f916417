/*
 * Binds rows of a product cursor to a row layout. For each row it turns the cursor's current
 * position into an SdkProduct through ProductDao and fills in the name, optional barcode and
 * price. It routes taps on the row, the picture and the add button to the ProductClickListener by
 * the product's uid.
 */
package app.main.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/** The products of a category as rows: name, barcode and price, with an add button. */
public class ProductListAdapter extends CursorAdapter {
    private ProductClickListener productClickListener;
    /**
     * The layout inflated for each row. The protected constructor lets a subclass supply its own,
     * which must hold product_name_tv, product_price_tv, product_iv and product_add_iv;
     * product_barcode_tv may be missing.
     */
    private final int layoutId;

    public ProductListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        this(context, cursor, autoRequery, R.layout.adapter_main_product);
    }

    protected ProductListAdapter(Context context, Cursor cursor, boolean autoRequery, int layoutId) {
        super(context, cursor, autoRequery);
        this.layoutId = layoutId;
    }

    public void setProductClickListener(ProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must have the columns that ProductDao.toProduct reads.
        SdkProduct product = ProductDao.getInstance().toProduct(cursor).getSdkProduct();
        long uid = product.getUid();
        ((TextView) view.findViewById(R.id.product_name_tv)).setText(product.getName());
        TextView barcodeTv = view.findViewById(R.id.product_barcode_tv);
        if (barcodeTv != null) {
            barcodeTv.setText(product.getBarcode());
        }
        ((TextView) view.findViewById(R.id.product_price_tv)).setText(NumberUtil.formatPrice(product.getSellPrice()));
        ImageView image = view.findViewById(R.id.product_iv);
        ImageView addButton = view.findViewById(R.id.product_add_iv);
        // Listeners are set again on each bind because the list reuses views. Each lambda captures
        // this row's uid and reads the listener at tap time, so a listener set after binding is
        // still used, and a null one makes the tap do nothing.
        view.setOnClickListener(v -> {
            if (productClickListener != null) {
                productClickListener.onItemSelect(uid);
            }
        });
        image.setOnClickListener(v -> {
            if (productClickListener != null) {
                productClickListener.onItemClick(uid);
            }
        });
        addButton.setOnClickListener(v -> {
            if (productClickListener != null) {
                productClickListener.onAddClick(uid, image, addButton);
            }
        });
    }
}
