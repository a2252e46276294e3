/*
 * A View that fills a green rectangle from the left edge across the full height. Its length is set
 * by setNum as a percentage of the view's width.
 */
package obtanix.BTCBOX.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import obtanix.BTCBOX.R;

/**
 * 横向数量条：setNum 设置数值，条长为宽度的 num%（最多 100%）。
 */
public class GraphView extends View {

    private int num;
    private Paint paint = new Paint();

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        this.num = num;
        // invalidate schedules onDraw, so the new value appears on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.green));
        // num is clamped to 0–100, and the width is multiplied before dividing so integer math
        // keeps precision. Width 300 with num 40 gives 300 × 40 / 100 = 120; num 150 gives 300;
        // num −5 gives 0.
        int len = getWidth() * Math.max(0, Math.min(num, 100)) / 100;
        canvas.drawRect(0, 0, len, getHeight(), paint);
    }
}
