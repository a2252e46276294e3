/*
 * Connects RecyclerView touch gestures to an adapter through ItemTouchHelperAdapter:
 * ItemTouchHelper calls this callback, which forwards each drag step, each swipe and the end of
 * each gesture to the adapter that changes the list.
 */
package obtanix.BTCBOX.callback;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 列表拖动排序和侧滑删除：拖动时回调onItemMove，松手后moveEnd，侧滑后onItemDismiss。
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);

        void moveEnd();
    }

    private ItemTouchHelperAdapter adapter;

    public ItemDragHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items drag only vertically and swipe in either horizontal direction; START and END
        // follow the layout direction.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move took effect, so the adapter must
        // really move the item in its data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once a gesture and its animation finish, after swipes as well as drags,
        // so moveEnd fires after both.
        adapter.moveEnd();
    }
}
