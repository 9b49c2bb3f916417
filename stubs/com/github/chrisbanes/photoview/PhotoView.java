// Stands in for PhotoView (com.github.chrisbanes.photoview), a zoomable ImageView that Maven
// Central does not serve: a plain ImageView that shows its image, without pinch-zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
