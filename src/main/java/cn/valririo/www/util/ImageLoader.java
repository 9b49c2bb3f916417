package cn.valririo.www.util;

import android.content.Context;
import android.widget.ImageView;

import cn.valririo.www.app.ManagerApp;

/**
 * Loads a picture of the image host into a view, ImageLoader.with(context).load(url).into(view),
 * through the app's Volley image loader (ManagerApp.getImageLoader, which keeps recent ones).
 */
public final class ImageLoader {
    private String url;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        ManagerApp.getImageLoader().get(url, com.android.volley.toolbox.ImageLoader.getImageListener(view, 0, 0));
    }
}
