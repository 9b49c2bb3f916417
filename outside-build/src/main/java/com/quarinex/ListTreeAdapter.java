/*
 * Shows a TreeDataSource as a flat RecyclerView list. Each row is indented by its tree level, and
 * each node with children gets a right or down arrow. Tapping the arrow expands or collapses that
 * node and sends matching change, insert or remove notifications. Subclasses supply
 * createItemHolder and onBindItem, and the adapter wraps each holder in row_container_layout,
 * filling in its arrow, indent space and container. The arrow bitmaps and sizes are loaded lazily
 * in onCreateViewHolder, so they are ready before any bind uses them.
 */
package com.quarinex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import tree.TreeDataSource;
import tree.TreeNode;

/**
 * A simple RecyclerView Adapter to display TreeData as expandable list.
 *
 */

public abstract class ListTreeAdapter<VH extends ListTreeAdapter.ListTreeViewHolder, T> extends RecyclerView.Adapter<VH> {
    /**
     * Only its initial false is ever assigned here, so every holder is wrapped in
     * row_container_layout.
     */
    private boolean externalRow = false;
    /**
     * Arrow size in pixels, read from a dimension resource. It stays 0 until the first
     * onCreateViewHolder, and that 0 also marks it as not yet loaded.
     */
    private int arrowSize;
    private int indentOffset;
    protected TreeDataSource<T> tree;
    /**
     * Either bitmap may come from the constructor; if it is null, it is loaded from resources when
     * the first holder is created.
     */
    private Bitmap arrowRightBitmap;
    private Bitmap arrowDownBitmap;
    /**
     * Bitmap resources are decoded directly and vector drawables are drawn into a bitmap. Any
     * other type, including a null drawable, throws IllegalArgumentException.
     */
    private static Bitmap loadArrowBitmap(Context context, int drawableRes) {
        Drawable d = ContextCompat.getDrawable(context, drawableRes);
        if (d instanceof BitmapDrawable) {
            // small pic
            return BitmapFactory.decodeResource(context.getResources(), drawableRes);
        }
        else if (d instanceof VectorDrawable) {
            return vectorToBitmap((VectorDrawable)d);
        }
        else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }
    /**
     * Draws the vector at its intrinsic size into an ARGB_8888 bitmap. The bounds cover the whole
     * canvas, so the image fills it.
     */
    private static Bitmap vectorToBitmap(VectorDrawable vd) {
        // 将Drawable绘制到Bitmap上
        Bitmap bitmap = Bitmap.createBitmap(vd.getIntrinsicWidth(),
                vd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        vd.setBounds(0, 0, c.getWidth(), c.getHeight());
        vd.draw(c);
        return bitmap;
    }
    public ListTreeAdapter(TreeDataSource<T> tree) {
        this(tree, null, null);
    }
    public ListTreeAdapter(TreeDataSource<T> tree, Bitmap arrowRightBitmap, Bitmap arrowDownBitmap) {
        this.tree = tree;
        this.arrowRightBitmap = arrowRightBitmap;
        this.arrowDownBitmap = arrowDownBitmap;
    }

    /**
     * The class is inner, not static, so its click listener can reach the adapter's tree and
     * notify methods. The three view fields are set by onCreateViewHolder when it wraps the row.
     */
    public class ListTreeViewHolder extends RecyclerView.ViewHolder {
        protected ImageView arrowIcon;
        protected Space headSpace;
        protected ViewGroup rowContainer;
        public ListTreeViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Hooks around each arrow click. Both run even when the clicked node has no children.
         */
        protected void onBeforeToggle() {
        }
        protected void onAfterToggle() {
        }
        protected void bindClickListener() {
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the tree is locked, and also when the holder no
                    // longer has an adapter position.
                    if (tree.isLocked()) return;
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onBeforeToggle();
                    // The position is read again after onBeforeToggle, which runs first.
                    final int clickPosition = getAdapterPosition();
                    TreeNode<T> clickNode = tree.getNode(clickPosition);
                    if (clickNode.hasChildren()) {
                        int nodeIndex = tree.indexOf(clickNode);
                        if (clickNode.isExpanded()) {
                            // collapseChildren returns how many rows were hidden. For example, a
                            // node at index 3 that hides 4 rows redraws row 3 and removes rows 4
                            // to 7.
                            int count = tree.collapseChildren(nodeIndex);
                            notifyItemChanged(nodeIndex);
                            notifyItemRangeRemoved(nodeIndex + 1, count);
                        }
                        else {
                            int count = tree.expandChildren(nodeIndex);
                            notifyItemChanged(nodeIndex);
                            notifyItemRangeInserted(nodeIndex + 1, count);
                        }
                    }
                    onAfterToggle();
                }
            });
        }
    }

    /**
     * The count is the number of rows the tree currently shows, so it must change in step with the
     * notify calls made on toggle.
     */
    @Override
    public final int getItemCount() {
        return tree.getSize();
    }
    protected abstract void onBindItem(VH holder, int position);
    @Override
    public final void onBindViewHolder(VH holder, int position) {
        TreeNode<T> node = tree.getNode(position);
        // A leaf gets a null image, which clears any arrow left over in a recycled holder.
        if (node.hasChildren()) {
            if (node.isExpanded()) {
                holder.arrowIcon.setImageBitmap(arrowDownBitmap);
            }
            else {
                holder.arrowIcon.setImageBitmap(arrowRightBitmap);
            }
        }
        else {
            holder.arrowIcon.setImageBitmap(null);
        }
        int level = tree.getLevel(node);
        // The indent is half an arrow plus one arrow per level. With arrowSize 32, level 2 gives
        // 16 + 64 = 80.
        holder.headSpace.getLayoutParams().width = indentOffset + level * (arrowSize);
        // The subclass binds its own content after the arrow and indent are set.
        onBindItem(holder, position);
    }
    protected abstract VH createItemHolder(ViewGroup parent, int viewType);
    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // arrowSize and indentOffset are computed once, whether or not the arrows came through
        // the constructor.
        if (arrowRightBitmap == null) {
            arrowRightBitmap = loadArrowBitmap(parent.getContext(), DrawableIds.ic_arrow_right_f16);
        }
        // getDimension returns a float, which is truncated to an int here. The half-size offset is
        // derived from it at the same time.
        if (arrowSize == 0) {
            arrowSize = (int)parent.getContext().getResources().getDimension(DimenIds.arrow_size);
            indentOffset = arrowSize / 2;
        }
        if (arrowDownBitmap == null) {
            arrowDownBitmap = loadArrowBitmap(parent.getContext(), DrawableIds.ic_arrow_down_f16);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ImageView arrowIcon = null;
        // The inflated container replaces parent, so createItemHolder receives the container as
        // its parent.
        if (externalRow == false) {
            parent = (ViewGroup) inflater.inflate(LayoutIds.row_container_layout, parent, false);
            arrowIcon = parent.findViewById(ViewIds.listtree_arrowIcon);
        }
        VH holder = createItemHolder(parent, viewType);
        // A null holder is returned as it is, before any fields or the click listener are set.
        if (holder == null) {
            return null;
        }
        /**
         * XXX we assume use row_container_layout by default:
         * arrowIcon, headSpace, rowContainer will be set automatically.
         */
        if (externalRow == false) {
            holder.rowContainer = parent;
            holder.arrowIcon = arrowIcon;
            holder.headSpace = parent.findViewById(ViewIds.listtree_head_space);
        }
        // bindClickListener uses arrowIcon, so it must come after the field assignments above.
        holder.bindClickListener(); // common onClick listener for arrowIcon
        return holder;
    }
    @Override
    public final int getItemViewType(int position) {
        // Each node decides its own view type, which is later passed to createItemHolder.
        return tree.getNode(position).getViewType();
    }
}
