/*
 * A single lazily created instance that hands URL or resource loads to Glide.
 */
package obtanix.BTCBOX.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用Glide把图片加载到ImageView。
 */
public class GlideImageUtils {

    private static GlideImageUtils instance;

    public static GlideImageUtils getInstance() {
        if (instance == null) {
            instance = new GlideImageUtils();
        }
        return instance;
    }

    public void bindImageUrl(ImageView imageView, String url) {
        // Glide.with on the view's context ties the request to that context's lifecycle, and the
        // image arrives asynchronously.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public void bindImageResId(ImageView imageView, int resId) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }
}
