/*
 * Gives each item after the first a leading gap the size of the drawable. The drawable is only
 * measured, never drawn.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Spaces a list's items apart by the drawable's size (its width across, its height down). */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;

    public LinearItemDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item gets no offset, so gaps fall only between items. For example, three
        // vertical items with a 2px-high drawable get 0, 2 and 2 on top.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        // Any orientation other than HORIZONTAL is treated as vertical.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = divider.getIntrinsicWidth();
        } else {
            outRect.top = divider.getIntrinsicHeight();
        }
    }
}
