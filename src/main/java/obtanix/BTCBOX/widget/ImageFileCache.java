/*
 * Stores bitmaps as PNG files under an "imgcache" folder in the app's cache directory, one file
 * per URL. Each method derives the file through getFile, so saving and loading with the same URL
 * reach the same file.
 */
package obtanix.BTCBOX.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import obtanix.BTCBOX.base.BoxApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件缓存：按url存到应用缓存目录下，读不到时返回null。
 */
public class ImageFileCache {

    private File getFile(String url) {
        // mkdirs is called on every lookup; it does nothing when the folder already exists.
        File dir = new File(BoxApplication.getInstance().getCacheDir(), "imgcache");
        dir.mkdirs();
        // The file name is the decimal form of url.hashCode(), which can be negative, for example
        // "-1234567".
        return new File(dir, String.valueOf(url.hashCode()));
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        // A null bitmap or URL is ignored with nothing written.
        if (bitmap == null || url == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(getFile(url));
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getImage(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            // A missing file gives null. decodeFile also returns null when the file cannot be
            // decoded.
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
