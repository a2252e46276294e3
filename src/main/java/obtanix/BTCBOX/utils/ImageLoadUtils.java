/*
 * Loads images into ImageViews: coin icons through Universal Image Loader with memory and disk
 * caching, and captcha images through HttpUtil. The enum's single constant serves as the instance
 * for setCoinImage, while showImageCode is static.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载工具
 */
public enum ImageLoadUtils {
    INSTANCE;

    /**
     * 显示币种图片
     *
     * @param context  上下文
     * @param coinName 币种名称
     */
    public void setCoinImage(Context context, String coinName, final ImageView imageView) {
        ImageLoaderConfiguration.createDefault(context);
        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // The URL is the coin name plus ".png", used as given including its case, so "btc" loads
        // .../images/coins/btc.png. onLoadingComplete sets the bitmap on the view itself. Failures
        // and cancellations leave the view unchanged.
        imageLoader.displayImage("https://appapi.exchange.example/images/coins/" + coinName + ".png", imageView, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                //加载成功后的回调方法
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public static void showImageCode(Context context, final ImageView imageView) {
        // Appending a random number, e.g. "?t0.42...", gives every call a distinct URL, so each
        // call requests a new image.
        String url = "https://appapi.exchange.example/index/captcha/?t" + Math.random();
        HttpUtil.AsyncGetImageRequest(context, url, new HttpUtil.HttpImageCallBack() {
            @Override
            public void imageCallback(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
