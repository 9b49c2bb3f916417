/*
 * Adds a temporary copy of the product picture to the root layout, over the product. It animates
 * the copy onto the cart icon, or onto the cart image when there is no icon, shrinking it on the
 * way, and removes it when the animation ends.
 */
package cn.valririo.www.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** A copy of the product's picture flies from the product to the cart. */
public class CartAnimUtil {

    public static void flyToCart(ImageView cartImage, ImageView productImage, Activity activity, RelativeLayout root, ImageView cartIcon) {
        if (productImage == null || productImage.getDrawable() == null) {
            return;
        }
        ImageView flying = new ImageView(activity);
        // newDrawable gives a separate instance, so the copy does not share drawing state with the
        // product view's drawable.
        flying.setImageDrawable(productImage.getDrawable().getConstantState() == null
                ? productImage.getDrawable() : productImage.getDrawable().getConstantState().newDrawable());
        int[] rootAt = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        root.getLocationInWindow(rootAt);
        productImage.getLocationInWindow(from);
        (cartIcon != null ? cartIcon : cartImage).getLocationInWindow(to);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(productImage.getWidth(), productImage.getHeight());
        // Window positions are made relative to the root: a product at window x 300 and a root at
        // 100 give a left margin of 200.
        params.leftMargin = from[0] - rootAt[0];
        params.topMargin = from[1] - rootAt[1];
        root.addView(flying, params);
        flying.animate().translationX(to[0] - from[0]).translationY(to[1] - from[1]).scaleX(0.2f).scaleY(0.2f)
                .setInterpolator(new AccelerateInterpolator()).setDuration(500)
                .withEndAction(() -> {
                    flying.setVisibility(View.GONE);
                    root.removeView(flying);
                }).start();
    }
}
