/*
 * Downloads images from URLs and rescales bitmaps and drawables through one shared instance from
 * getInstance. The ImageView loaders try the shared ImageFileCache first. On a miss they download
 * on a new thread, decode, optionally cache, and post the result to a Handler, which applies it on
 * that handler's thread. downLoadImg does the same work synchronously on the caller's thread, and
 * the zoom helpers scale images already in memory.
 */
package obtanix.BTCBOX.widget;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class RemoteImageHelper {
	/**
	 * Created lazily on the first getInstance call and reused afterwards, so every caller shares
	 * one imgFileCache.
	 */
	private static RemoteImageHelper uniqueInstance;
	
	ImageFileCache imgFileCache=new ImageFileCache();

	private RemoteImageHelper() {

	}

	public static RemoteImageHelper getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new RemoteImageHelper();
		}
		return uniqueInstance;
	}

	/**
	 * Never reads the cache. It sends hand a message with what 1 and a HashMap holding the URL
	 * under "urlString" and the bitmap under "bitmap", so one handler can tell several requests
	 * apart. After any exception the message is still sent, with a null bitmap.
	 */
	public void loadImage(final Handler hand, final String urlString, final boolean useCache) {
	
		final Runnable run = new Runnable() {
			public void run() {
				Bitmap bitmap=null;
				try {
					InputStream in = download(urlString);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if(useCache){
						imgFileCache.saveBitmap(bitmap, urlString);
					}
				} catch (Exception ex) {
					LogUtils.d("下载图片失败"+ex.getMessage());
				}
				HashMap<String, Object> map=new HashMap<String,Object>();
				map.put("urlString", urlString);
				map.put("bitmap", bitmap);
				Message msg = hand.obtainMessage(1, map);
				hand.sendMessage(msg);
			}
		};
		new Thread(run).start();
	}
	
	/**
	 * A cache hit sets the bitmap at once. Otherwise the Handler built here binds to the calling
	 * thread's Looper, which must exist, and setImageBitmap runs there when the worker posts what
	 * 1 with the bitmap as obj.
	 */
	public void loadImage(final ImageView imageView, final String urlString, final boolean useCache) {
		Bitmap bitmap =imgFileCache.getImage(urlString);
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.what == 1) {
					Bitmap img = (Bitmap) message.obj;
					imageView.setImageBitmap(img);
				}
			}
		};
		final Runnable run = new Runnable() {
			public void run() {
				Bitmap bitmap=null;
				try {
					InputStream in = download(urlString);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if(useCache){
						imgFileCache.saveBitmap(bitmap, urlString);
					}
				} catch (Exception ex) {
					Log.e(getClass().getSimpleName(), "Image download failed", ex);
					handler.sendEmptyMessage(0);
				}
				Message msg = handler.obtainMessage(1, bitmap);
				handler.sendMessage(msg);
			}

		};
		new Thread(run).start();
	}
	
	/**
	 * Works like the ImageView loadImage, but resizes the view to width dw with the image's aspect
	 * ratio kept. It posts only a non-null bitmap, so the handler never divides by a missing
	 * width. A cache hit leaves the layout params unchanged.
	 */
	public void loadFallImage(final ImageView imageView, final String urlString, final boolean useCache, int dw) {
		Bitmap bitmap =imgFileCache.getImage(urlString);
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
			return;
		}
		Log.d(getClass().getSimpleName(), "Image url:" + urlString);
		final int width=dw;
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				
				Bitmap img = (Bitmap) message.obj;
				ViewGroup.LayoutParams lp= imageView.getLayoutParams();
		        lp.width = width; 
		        // Multiplying before dividing keeps integer precision: dw 1080 with a 540x270
		        // image gives 1080*270/540 = 540.
		        lp.height = width*img.getHeight()/img.getWidth();  // 图片适配屏幕宽度.高度根据缩放比缩放
		        imageView.setLayoutParams(lp); 
		        
				imageView.setImageBitmap(img);

			}
		};
		final Runnable run = new Runnable() {
			public void run() {
				Bitmap bitmap=null;
				try {
					InputStream in = download(urlString);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if(useCache){
						imgFileCache.saveBitmap(bitmap, urlString);
					}
				} catch (Exception ex) {
				}
				if(bitmap!=null){
					Message msg = handler.obtainMessage(1, bitmap);
					handler.sendMessage(msg);
				}
			}

		};
		new Thread(run).start();
	}


	/**
	 * The cast assumes getContent yields an InputStream; otherwise a ClassCastException reaches
	 * the callers, each of which catches Exception.
	 */
	private InputStream download(String urlString) throws MalformedURLException, IOException {
		URL url = new URL(urlString);
		Object localObject = url.getContent();

		return (InputStream) localObject;
	}
	
	public Bitmap getBitmap(String url){
		
		return imgFileCache.getImage(url);
	}

	/**
	 * Blocking variant for use off the main thread; returns null when downloading, decoding or
	 * caching throws.
	 */
	public Bitmap downLoadImg(String url,boolean useCache){
		 try {
			 InputStream in = download(url);
			 Bitmap bitmap=BitmapFactory.decodeStream(in);
			 in.close();
			 if(useCache){
				 imgFileCache.saveBitmap(bitmap, url);
			 }
			return bitmap;
		} catch (Exception e) {
			LogUtils.d("》》》》》》下载图片失败《《《《《《");
			return null;
		}
	}
	/**
	 * Scales uniformly to ww pixels wide: a 400x300 image with ww 200 gives scale 0.5 and a
	 * 200x150 bitmap.
	 */
	public Bitmap downLoadImg(String url,boolean useCache,int ww){
		Bitmap bitmap=downLoadImg(url, useCache);
		if(bitmap!=null){
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scale = (float)ww/width;
			
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale); //长和宽放大缩小的比例
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			return bitmap;
		}
	
		return null;
	}

	public Bitmap zoomBitmap(Bitmap bitmap,float scale){
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); //长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
		
		return resizeBmp;

	}
	/**
	 * drawable缩放
	 * @param selectorDrawable  需要缩放的drawable
	 * @param w2  标准宽
	 * @param h2  标准高
	 * @return  缩放后的drawable
	 */
	public Drawable zoomDrawable(Drawable selectorDrawable,int w2,int h2 ){

		
		Bitmap bitmap=drawableToBitmap(selectorDrawable);
		int w1=bitmap.getWidth();
		int h1=bitmap.getHeight();
		LogUtils.d(  "zoomDrawable---w1:"+w1 );
		LogUtils.d(  "zoomDrawable---h1:"+h1 );
		LogUtils.d(  "zoomDrawable---w2:"+w2 );
		LogUtils.d(  "zoomDrawable---h2:"+h2 );

		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio is not kept: 100x50 into 200x200 uses
		// factors 2 and 4.
		matrix.postScale((float)w2/w1, (float)h2/h1); //长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,w1,h1,matrix,true);
		
		Drawable  d=new BitmapDrawable(null, resizeBmp);

		return d;

	}
	/**
	 * Draws at intrinsic size, choosing RGB_565 only when getOpacity reports OPAQUE. A drawable
	 * with no intrinsic size reports -1, which Bitmap.createBitmap rejects.
	 */
	private  Bitmap drawableToBitmap(Drawable drawable) 
	{     
	    int width = drawable.getIntrinsicWidth();   
	    int height = drawable.getIntrinsicHeight();      
	    Bitmap bitmap = Bitmap.createBitmap(width, height,   
	            drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888   
	                    : Config.RGB_565);      
	    Canvas canvas = new Canvas(bitmap);    
	    drawable.setBounds(0, 0, width, height);   
	    drawable.draw(canvas);      
	    return bitmap;  
	}   
	
	
}
