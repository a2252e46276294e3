/*
 * A pull-to-refresh container whose inner view is a RecyclerView. Refresh from the start is
 * allowed at the top and loading from the end at the bottom. A scroll listener also triggers the
 * end load when scrolling stops at the bottom, without a pull.
 */
package obtanix.BTCBOX.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的 RecyclerView；recyclerView 为里面的列表，由调用方设置 LayoutManager 和 Adapter。
 */
public class PullRecyclerView extends PullToRefreshBase<RecyclerView> {

    /**
     * Assigned from getRefreshableView after the super constructor returns; it is the same
     * RecyclerView that createRefreshableView built.
     */
    public RecyclerView recyclerView;

    public PullRecyclerView(Context context) {
        super(context);
        recyclerView = getRefreshableView();
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = getRefreshableView();
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Called by the base class while it builds the view, so this method uses only its
        // arguments, not fields of this class.
        RecyclerView list = new RecyclerView(context);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // 滑到最后一行停下时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && view.getChildCount() > 0 && isReadyForPullEnd()) {
                    refreshFromEnd();
                }
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false only when the list is already at its top.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }
}
