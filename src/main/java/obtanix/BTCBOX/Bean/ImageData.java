package obtanix.BTCBOX.Bean;

import android.graphics.Bitmap;

/**
*   图片实体对象
*
*/
public class ImageData {


    private Bitmap imageBitmap;

    public ImageData(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    /**
     * Despite the name, this returns the stored Bitmap, not an id.
     */
    public Bitmap getImageId() {
        return imageBitmap;
    }

    public void setImageId(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

}
