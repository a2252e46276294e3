/*
 * A LazyViewPager whose touch handling is gated by isEnabled. When disabled, the pager neither
 * intercepts nor consumes touches, so children still get them and pages change only in code.
 */
package obtanix.BTCBOX.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import obtanix.BTCBOX.utils.LazyViewPager;

/**
 * 主页 ViewPager：setEnabled(false) 后不能左右滑动，只能用 setCurrentItem 切换。
 */
public class MyViewPager extends LazyViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves every touch with the child views, so a swipe never
        // starts a page drag.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
