// Small working replacement of FlycoTabLayout (com.flyco.tablayout) for this build.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * A row of tab titles over a ViewPager, taken from the adapter's page titles. Tapping a tab turns
 * the pager; turning the pager moves the selection. The selected title gets the selected colour and
 * a bar is drawn under it.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_TEXT = 0xFF222222, UNSELECTED_TEXT = 0xFF999999;

    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private OnTabSelectListener listener;
    private boolean tabSpaceEqual = true, indicatorWidthEqualTitle;
    private float tabWidthDp = -1;
    private int indicatorPosition;
    private float indicatorOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFF3F7FBF);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        pager = viewPager;
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        buildTabs();
    }

    /** Builds the tabs from the pager adapter's titles. */
    private void buildTabs() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() != position) {
                        pager.setCurrentItem(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabs.addView(tab);
        }
        updateTabLayout();
        indicatorPosition = pager.getCurrentItem();
        indicatorOffset = 0;
        updateSelection(pager.getCurrentItem());
    }

    public TextView getTitleView(int position) {
        return (TextView) tabs.getChildAt(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** true: the tabs share the width equally; false: each tab is as wide as setTabWidth or its title. */
    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        this.tabSpaceEqual = tabSpaceEqual;
        updateTabLayout();
    }

    /** Width of each tab in dp, used when the space is not shared equally. */
    public void setTabWidth(float tabWidthDp) {
        this.tabWidthDp = tabWidthDp;
        updateTabLayout();
    }

    public void setIndicatorWidthEqualTitle(boolean indicatorWidthEqualTitle) {
        this.indicatorWidthEqualTitle = indicatorWidthEqualTitle;
        invalidate();
    }

    private void updateTabLayout() {
        int pad = dp(16);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            LinearLayout.LayoutParams lp;
            if (tabSpaceEqual) {
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else if (tabWidthDp > 0) {
                lp = new LinearLayout.LayoutParams(dp(tabWidthDp), LayoutParams.MATCH_PARENT);
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            tab.setPadding(pad, 0, pad, 0);
            tab.setLayoutParams(lp);
        }
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED_TEXT : UNSELECTED_TEXT);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicatorPosition = position;
        indicatorOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateSelection(position);
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (indicatorOffset == 0) {
            indicatorPosition = position;
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TextView tab = getTitleView(indicatorPosition);
        if (tab == null) {
            return;
        }
        float[] edges = indicatorEdges(tab);
        TextView next = getTitleView(indicatorPosition + 1);
        if (next != null && indicatorOffset > 0) {
            float[] nextEdges = indicatorEdges(next);
            edges[0] += (nextEdges[0] - edges[0]) * indicatorOffset;
            edges[1] += (nextEdges[1] - edges[1]) * indicatorOffset;
        }
        canvas.drawRect(edges[0], getHeight() - dp(2), edges[1], getHeight(), indicatorPaint);
    }

    private float[] indicatorEdges(TextView tab) {
        float left = tab.getLeft(), right = tab.getRight();
        if (indicatorWidthEqualTitle) {
            float text = tab.getPaint().measureText(String.valueOf(tab.getText()));
            float center = (left + right) / 2;
            left = center - text / 2;
            right = center + text / 2;
        }
        return new float[]{left, right};
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
