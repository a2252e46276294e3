/*
 * A ProgressDialog with the given theme that a touch outside its window does not close; the back
 * key still cancels it.
 */
package obtanix.BTCBOX.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的等待框。
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }
}
