/*
 * Draws the list centred on the selected item and tracks drags in a pixel offset, mMoveLen. Each
 * half-row of drag moves the selection by one and shifts the offset back by one row. Releasing
 * snaps the offset to zero and reports the selection. Each row is 40 dp tall.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：居中一行为选中项，上下拖动切换；选中项变化时回调 onSelect(index)。
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(int index);
    }

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected = 0;
    private onSelectListener mSelectListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastDownY;
    /**
     * Vertical drag offset in pixels that has not yet become a selection change; a positive value
     * means dragged down.
     */
    private float mMoveLen = 0;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        // The selection resets to the first item for every new list.
        mCurrentSelected = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private float itemHeight() {
        return getResources().getDisplayMetrics().density * 40;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f + mMoveLen;
        for (int i = 0; i < mDataList.size(); i++) {
            float y = cy + (i - mCurrentSelected) * h;
            // Skips rows lying more than one row outside the view, since they need no drawing.
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            boolean selected = i == mCurrentSelected;
            mPaint.setTextSize(h * (selected ? 0.5f : 0.4f));
            mPaint.setColor(selected ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent + descent centres the text vertically on y, because
            // ascent is negative.
            canvas.drawText(mDataList.get(i), cx, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float h = itemHeight();
                // At density 2 a row is 80 px: dragging down 50 px goes past 40, so the selection
                // moves up one and the offset becomes -30. At the first or last item the loop
                // stops and the offset keeps growing until release.
                while (mMoveLen > h / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= h;
                }
                while (mMoveLen < -h / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += h;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                // No callback for an empty list, where index 0 would not exist.
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mCurrentSelected);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later move and up events coming
        // to this view.
        return true;
    }
}
