/*
 * Adds only constructors and an empty listener interface to ViewPager, so paging and preloading
 * behave exactly as in ViewPager.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 懒加载 ViewPager：只在 setOffscreenPageLimit 给出的范围内预加载页面。
 * 页面切换监听用本类的 OnPageChangeListener。
 */
public class LazyViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from XML layouts.
     */
    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
