/*
 * Clipboard helper that turns a TextView into a copy button.
 */
package obtanix.BTCBOX.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CommonUtils {

    /** 点击textView时把text复制到剪贴板，并提示toast */
    public static void copyValue(final Context context, TextView textView, final String text, final String toast) {
        // Replaces any click listener already on the view; the text is captured now, so later
        // changes to the TextView's content are not what gets copied.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
                ToastUtil.updateUI(context, toast);
            }
        });
    }
}
