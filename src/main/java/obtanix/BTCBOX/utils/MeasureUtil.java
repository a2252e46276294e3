/*
 * Returns the pixel width or height of the default display, read from its DisplayMetrics through
 * the WindowManager of the given context.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MeasureUtil {

	public static int getWidth(Context context){
	      WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	      DisplayMetrics outMetrics = new DisplayMetrics();
	      manager.getDefaultDisplay().getMetrics(outMetrics);
	      return outMetrics.widthPixels;
	}
	public static int getHeight(Context context){
	      WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	      DisplayMetrics outMetrics = new DisplayMetrics();
	      manager.getDefaultDisplay().getMetrics(outMetrics);
	      return outMetrics.heightPixels;
	}
}
