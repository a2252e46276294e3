/*
 * Runs an endlessly looping image carousel in a ViewPager, fed either by drawable resource ids or
 * by image URL strings, with a row of dots or an "n/size" text label as the page indicator.
 * Callers construct it and then call lunbo(), which runs init() before initData(); init must come
 * first because notifySetChanged hands the pager the adapter that init creates. A 5-second
 * CountDownTimer posts a message to the handler, which advances currentItem by one and restarts
 * the timer, so paging repeats. Touching the pager cancels the timer and lifting the finger
 * restarts it, while isRunning guards each start against double starts. The adapter reports
 * Integer.MAX_VALUE pages and picks each image by position % size.
 */
package obtanix.BTCBOX.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;

import java.util.ArrayList;
import java.util.List;

public class LunBoTuUtils {
	/**
	 * Values of resType that choose whether size and the adapter read the res array or urlList.
	 */
	private int RES_ID = 1;
	private int RES_URL = 2;

	/**
	 * Screen width in pixels, set by initViewpager; pageHeight is this width divided by rate.
	 */
	public int pageWidth;
	private int pageHeight;

	/**
	 * Measured in dp and used for each dot's width, its height and the gap before every dot after
	 * the first.
	 */
	private int dotRadius = 6;

	private Activity activity;
	private ViewPager viewPager;
	/**
	 * Raw pager position, not an image index; the image index is always taken as currentItem %
	 * size.
	 */
	private int currentItem;
	/**
	 * Makes the first onResume return without starting the timer, since lunbo starts it.
	 */
	private boolean isFirstIn = true;
	private int[] res = {};
	private FlagAdapter adapter;
	/**
	 * Image count, set by notifySetChanged and used as the divisor that maps pager positions to
	 * image indexes.
	 */
	private int size;
	private List<ImageView> dots = new ArrayList<ImageView>();
    private LinearLayout dotContainer;
    private boolean isShowText = false;
    private TextView textView;
    private int resType = RES_ID;
    /**
     * Width-to-height ratio of the pager; with a 1080 px wide screen, 1.4 gives a height of 771 px
     * after truncation.
     */
    private double rate = 1.4;

    private List<String> urlList = new ArrayList<String>();
    private String[] urls;
    private LunBoTuCallback callback;

	/**
	 * Only looks up the pager and indicator container inside parent; nothing is shown until
	 * lunbo() runs.
	 */
	public LunBoTuUtils(Activity activity, View parent, int[] res,LunBoTuCallback callback) {
		this.activity = activity;
		viewPager = (ViewPager) parent.findViewById(R.id.lunbotu_vp);
		this.res = res;
		this.callback = callback;
		dotContainer = (LinearLayout) parent.findViewById(R.id.lunbotu_dotContainer);
	}
    /**
     * Same lookups as the id constructor, but switches resType so the URL list becomes the image
     * source.
     */
    public LunBoTuUtils(Activity activity, View parent, List<String> urlList,LunBoTuCallback callback) {
        this.activity = activity;
        viewPager = (ViewPager) parent.findViewById(R.id.lunbotu_vp);
        this.urlList = urlList;
        resType = RES_URL;
        this.callback = callback;
        dotContainer = (LinearLayout) parent.findViewById(R.id.lunbotu_dotContainer);
    }

	/**
	 * Receives the image index (0..size-1) of a tapped page.
	 */
	public interface LunBoTuCallback {
		public void callback(int position);
	}

	private void setCurrentPager(int item) {
		viewPager.setCurrentItem(item);
	}

	public void setShowText(boolean isShowText) {
		this.isShowText = isShowText;
	}

	/**
	 * Rebuilds the label from the raw page; with size 5 and page 1073741822 the index is 2, so it
	 * shows "3" in green and "/5" in white.
	 */
	private void setTex(int currentPage) {
		textView.setText("");
		textView.append(getSpanString(""+((int) ((currentPage) % size) + 1),R.color.green));
		textView.append(getSpanString("/"+size,R.color.white));
	}

	/**
	 * Resets every dot to the normal drawable, then highlights the one at position % dots.size().
	 */
	private void setDot(int position) {
		for (ImageView img : dots) {
			img.setImageResource(R.drawable.dot_normal_shap);
		}
		dots.get((int) (position % dots.size())).setImageResource(R.drawable.dot_foucs_shap);
	}

	/**
	 * Changes only the source; notifySetChanged must run for the pager and indicator to pick it
	 * up.
	 */
	public void setUrls(List<String> urlList) {
		resType = RES_URL;
		this.urlList = urlList;
	}

    public void setResIds(int[] res) {
        resType = RES_ID;
        this.res = res;

    }
    /**
     * Sizes the pager, creates the adapter and attaches the touch and page listeners; it does not
     * set the adapter or start the timer.
     */
    public void init(){

		initViewpager();
        adapter = new FlagAdapter();
		// The listener returns false, so the pager still handles swipes; it only pauses
		// auto-paging and detects taps.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			private float startX;
			private float startY;
			private long startTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
                        // Stopping on press keeps the timer from turning the page while the user
                        // drags.
                        isRunning = false;
                        timer.cancel();

						startX = event.getX();
						startY = event.getY();
						startTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture never sends ACTION_UP, so auto-paging is restarted
                        // here as well.
                        if (!isRunning && size>1) {
                            timer.start();
                            isRunning = true;
                        }
						break;

					case MotionEvent.ACTION_UP:
                        if (!isRunning && size>1) {
                            timer.start();
                            isRunning = true;
                        }
						// A tap is a release within 500 ms that moved under 10 px on each axis;
						// 300 ms with 4 px drift fires the callback, 600 ms does not.
						long timeInterval = System.currentTimeMillis() - startTime;
						if (timeInterval < 500) {
							float interval_x = Math.abs(event.getX() - startX);
							float interval_y = Math.abs(event.getY() - startY);
							if (interval_x < 10 && interval_y < 10) {
                                if (callback != null) {
                                    callback.callback((int) (currentItem % size));
                                }
                            }
						}
						break;
				}
				return false;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				if(isShowText){
					setTex(currentItem);
				}else{
					setDot(currentItem);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Interval and duration are both 5000 ms and onTick does nothing, so the only effect is
	 * onFinish after 5 s; the handler restarts it each time.
	 */
	private CountDownTimer timer = new CountDownTimer(5000, 5000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			Message msg = Message.obtain();
			// The handler acts only on messages whose what is 2.
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Entry point: sets up the pager and listeners, then loads data and jumps to the middle page.
	 */
	public void lunbo() {
        init();
		initData();
	}

    /**
     * Recomputes size from the active source; on zero it returns before touching the adapter,
     * indicator or timer. The timer only starts with more than one image.
     */
    public void notifySetChanged(){
        if(resType == RES_ID){
            size = res.length;
        }
        if(resType == RES_URL){
            size = urlList.size();
        }
        if(size == 0)return;

        // Setting the adapter again makes the pager rebuild its pages from the current source.
        viewPager.setAdapter(adapter);
        if(isShowText){
            initText();
        }else {
            initDot();
        }
        if (!isRunning && size>1) {
            timer.start();
            isRunning = true;
        }
    }
    public void initData() {
        notifySetChanged();
        if(size == 0)return;
		// Picks a page near the middle that maps to image 0; with size 5, 1073741823 - 3 =
		// 1073741820, and 1073741820 % 5 = 0.
		currentItem = Integer.MAX_VALUE/2 - (Integer.MAX_VALUE/2)%size;
		viewPager.setCurrentItem(currentItem);  //初始化数据时跳转到viewpage最中间的位置，防止无限滚动卡住不动
        // notifySetChanged has usually started the timer already, and isRunning then makes this
        // block do nothing.
        if (!isRunning && size>1) {
            timer.start();
            isRunning = true;
        }
    }

    /**
     * Applies the new ratio to the pager height at once.
     */
    public void setRate(float rate){
        this.rate = rate;
        initViewpager();
    }
    private void initViewpager(){
        WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        pageWidth = wm.getDefaultDisplay().getWidth();//获取屏幕的宽
        int screenHeight = wm.getDefaultDisplay().getHeight(); //获取屏幕的高

        // Only the height is set; the width comes from the layout.
        pageHeight = (int) (pageWidth / rate);

        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = pageHeight;
        viewPager.setLayoutParams(layoutParams);
    }
	/**
	 * Replaces the dots with a single label and moves the container to the right edge, centered
	 * vertically, with 10 dp margins on the right and bottom.
	 */
	private void initText() {
        dotContainer.removeAllViews();

		textView = new TextView(activity);
        textView.setTextSize(12);
		textView.setBackgroundResource(R.drawable.blackhalf_round_bg_shap);
		textView.setPadding(DensityUtil.dip2px(activity, 10), 0, DensityUtil.dip2px(activity, 10), 0);
		textView.setGravity(Gravity.CENTER);
		// Only a call with size 0 reaches the "0" branch, and notifySetChanged returns before that
		// happens.
		if (size > 0) {
			textView.append(getSpanString(""+1,R.color.green));
		} else {
			textView.append(getSpanString(""+0,R.color.green));
		}
		textView.append(getSpanString("/"+size,R.color.white));
		dotContainer.addView(textView);

        // The cast requires dotContainer to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        layoutParams.setMargins(0,0, DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 10));

	}
	/**
	 * Colors the whole string with the given color resource.
	 */
	public SpannableString getSpanString(String str,int colorId) {
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorId)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	private void initDot() {
		dotContainer.removeAllViews();
        dots.clear();
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(activity);
			if(i == 0){
				img.setImageResource(R.drawable.dot_foucs_shap);
			}else {
				img.setImageResource(R.drawable.dot_normal_shap);
			}
			dotContainer.addView(img);

            // The LinearLayout params exist only after addView, which is why the view is added
            // before they are read.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
            params.width = DensityUtil.dip2px(activity, dotRadius);
            params.height = DensityUtil.dip2px(activity, dotRadius);
            // Every dot but the first gets a left margin equal to the dot size, so gaps match dot
            // width.
            if(i != 0){
				params.setMargins(DensityUtil.dip2px(activity, dotRadius), 0, 0, 0);
			}
            img.setLayoutParams(params);

			dots.add(img);
		}
	}

	/**
	 * Hands out a fresh ImageView for each page; the image repeats every size pages.
	 */
	private class FlagAdapter extends PagerAdapter {

		@Override
		public int getCount() {
            // Returns 0 when the active source is null or empty, and Integer.MAX_VALUE otherwise,
            // so the pager looks endless.
            if(
                (resType == RES_ID && (res == null || res.length == 0))
                    ||
                (resType == RES_URL && (urlList == null ||  urlList.size() == 0))

                ){
                return 0;
            }
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(activity);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
            // The size check keeps the modulo from running before notifySetChanged sets size; the
            // view is still added either way.
            if(size != 0 ){
                if(resType == RES_ID){
                    GlideImageUtils.getInstance().bindImageResId(img,res[position % size]);
                }
                if(resType == RES_URL){
                    GlideImageUtils.getInstance().bindImageUrl(img,urlList.get(position % size));
                }
            }
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Each what == 2 message moves one page forward and restarts the timer, which keeps the
	 * carousel looping.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				setCurrentPager(++currentItem);
				timer.start();
                isRunning = true;
			}
		};
	};

	/**
	 * True from every timer start until a touch or onPause cancels it.
	 */
	private boolean isRunning;

	/**
	 * Restarts auto-paging after onPause, but only for more than one image.
	 */
	public void onResume() {
		if (isFirstIn) {
			isFirstIn = false;
			return;
		}
        if (size != 0 && !isRunning && size>1) {
            timer.start();
            isRunning = true;
        }
	}

	public void onPause() {
		timer.cancel();
        isRunning = false;
	}

}
