/*
 * Encodes a string as a QR code with ZXing and shows it on an ImageView as a black-on-white bitmap
 * of the requested pixel size.
 */
package obtanix.BTCBOX.zxing.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public class ZxingHelp {

    /**
     * 把 url 编成 width x height 的二维码，显示在 imageView 上
     */
    public static void createQRImage(String url, ImageView imageView, int width, int height) {
        // For a null or empty string nothing is set, and the ImageView keeps whatever it showed.
        if (url == null || url.length() < 1) {
            return;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // The UTF-8 hint lets characters outside Latin-1 be encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The matrix has exactly width × height modules, one per pixel of the bitmap built
            // below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major. With width 200, the module at x 5, y 2 lands at index
                    // 2 × 200 + 5 = 405. Set modules become opaque black and unset ones opaque
                    // white.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width because each row in the array is exactly one bitmap row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure is only logged, and the ImageView is left unchanged.
            e.printStackTrace();
        }
    }
}
