/*
 * A plain RadioGroup with the two standard constructors, so layouts can inflate it; it adds no
 * behavior of its own.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 还款页面的选项卡（RadioGroup），在布局里使用。
 */
public class RepayGroup extends RadioGroup {

    public RepayGroup(Context context) {
        super(context);
    }

    public RepayGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
