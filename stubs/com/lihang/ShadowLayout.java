/*
 * Stands in for com.lihang.ShadowLayout (lihangleo2's ShadowLayout, served only from JitPack): a
 * FrameLayout that draws a shadow around its child. Here it holds its child without the shadow.
 */
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
