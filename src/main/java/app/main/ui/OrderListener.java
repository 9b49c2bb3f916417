package app.main.ui;

import android.widget.ImageView;

/** Taps on a row of a list held in memory (combos, passed products), by position. */
public interface OrderListener {
    void onAddClick(int position, ImageView image, ImageView addButton);

    void onItemSelect(int position);

    void onItemClick(int position);
}
