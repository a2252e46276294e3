/*
 * Holds a form field name and the bitmap to upload under it, both in public mutable fields.
 */
package obtanix.BTCBOX.utils;

import android.graphics.Bitmap;

/**
 * 表单上传的图片：表单字段名和图片。
 */
public class FormBitmap {
    public String inputName;
    public Bitmap inputBmp;

    public FormBitmap(String inputName, Bitmap inputBmp) {
        this.inputName = inputName;
        this.inputBmp = inputBmp;
    }
}
