package app.main.ui;

import android.widget.ImageView;

import java.math.BigDecimal;

/** Taps on a product row or tile, by product uid. */
public interface ProductClickListener {
    /** The add button: the product goes into the current mode's list. */
    void onAddClick(long productUid, ImageView image, ImageView addButton);

    void onQuantityChanged(long productUid, BigDecimal qty);

    /** The row itself. */
    void onItemSelect(long productUid);

    /** The product's picture: its details. */
    void onItemClick(long productUid);

    void onMinusClick(long productUid);
}
