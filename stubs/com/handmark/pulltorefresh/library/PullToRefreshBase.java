// Small working replacement of PullToRefresh (com.handmark.pulltorefresh.library) for this build.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A frame around a scrolling view T. Dragging down while T is at its top (or up while at its end)
 * by more than a threshold and letting go starts a refresh: a small label shows the refreshing
 * text and the listener is called, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only these two modes exist in this stub. The library also has PULL_FROM_START, PULL_FROM_END
     * and MANUAL_REFRESH_ONLY.
     */
    public enum Mode { DISABLED, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;

    private final T refreshableView;
    private final TextView header, footer;
    private final int touchSlop, threshold;
    private CharSequence pullLabel = "Pull to refresh", releaseLabel = "Release to refresh",
            refreshingLabel = "Loading...", lastUpdatedLabel;
    /**
     * The stub starts in BOTH, so pulls at either end work until setMode is called; the library's
     * default mode is PULL_FROM_START.
     */
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> listener;
    private int state = IDLE;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header and footer are plain TextViews that show only text, where the library uses
        // loading layouts that also have an image or spinner.
        header = addLabel(Gravity.TOP);
        footer = addLabel(Gravity.BOTTOM);
    }

    /** Makes the scrolling view that this frame wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row in full, so a drag down means "refresh". */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row in full, so a drag up means "load more". */
    protected abstract boolean isReadyForPullEnd();

    private TextView addLabel(int gravity) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setBackgroundColor(0xEEF2F2F2);
        int pad = threshold / 5;
        label.setPadding(pad, pad, pad, pad);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.DISABLED && state != REFRESHING) {
            reset();
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Hides the refreshing label; the next pull can start. */
    public void onRefreshComplete() {
        // The stub hides the label and drops the offset at once, whereas the library scrolls the
        // header back with an animation.
        reset();
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                pullLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                releaseLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                refreshingLabel = label;
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
            }
        };
    }

    /** Starts loading more from the end (used when the view is scrolled to its last row). */
    protected final void refreshFromEnd() {
        // The library has no such call: it never starts a refresh without a drag.
        if (mode != Mode.DISABLED && state == IDLE) {
            startRefresh(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mode != Mode.DISABLED && state != REFRESHING && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || state == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        return true;
    }

    /** Follows one gesture; returns true while it is a pull. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = IDLE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && dy > touchSlop && isReadyForPullStart()) {
                    state = PULL_DOWN;
                } else if (state == IDLE && dy < -touchSlop && isReadyForPullEnd()) {
                    state = PULL_UP;
                }
                if (state == IDLE) {
                    return false;
                }
                float shown = state == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy);
                showLabel(state == PULL_DOWN ? header : footer,
                        Math.abs(shown) >= threshold ? releaseLabel : pullLabel);
                refreshableView.setTranslationY(shown / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != PULL_DOWN && state != PULL_UP) {
                    return false;
                }
                boolean down = state == PULL_DOWN;
                refreshableView.setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold) {
                    startRefresh(down);
                } else {
                    reset();
                }
                return true;
            default:
                return state == PULL_DOWN || state == PULL_UP;
        }
    }

    private void startRefresh(boolean down) {
        state = REFRESHING;
        showLabel(down ? header : footer, refreshingLabel);
        if (listener != null) {
            if (down) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private void showLabel(TextView label, CharSequence text) {
        label.setText(TextUtils.isEmpty(lastUpdatedLabel) ? text
                : TextUtils.concat(text, "\n", lastUpdatedLabel));
        label.setVisibility(VISIBLE);
        label.bringToFront();
    }

    private void reset() {
        state = IDLE;
        refreshableView.setTranslationY(0);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }
}
