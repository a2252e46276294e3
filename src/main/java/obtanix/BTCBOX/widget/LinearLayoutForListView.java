/*
 * A vertical LinearLayout for short lists that scroll with their parent instead of on their own.
 */
package obtanix.BTCBOX.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 不滚动的竖直列表：行由调用方 addView 加入，removeAllViews 清空。
 */
public class LinearLayoutForListView extends LinearLayout {

    /**
     * Both constructors set vertical orientation after super, which overrides any orientation
     * given in XML.
     */
    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
