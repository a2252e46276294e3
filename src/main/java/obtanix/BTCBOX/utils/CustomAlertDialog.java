/*
 * Four normalAlert overloads: one delegates to BoxAlertDialog, two build and show platform
 * AlertDialogs, and the two-button form returns its builder without showing it.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import obtanix.BTCBOX.widget.BoxAlertDialog;

/**
 * 只有一个按钮的提示框，点击按钮关闭。
 */
public class CustomAlertDialog {

    public static void normalAlert(String title, String message, String buttonText, Activity activity) {
        BoxAlertDialog.getAlertDialog(activity, title, message, buttonText);
    }

    /**
     * 以普通 Context 打开的提示框（列表适配器里用）。
     */
    public static void normalAlert(String title, String message, String buttonText, Context context) {
        // Java picks overloads by static type, so an Activity argument goes to the previous
        // overload; this one is reached with a plain Context.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
    }

    /**
     * 没有标题的提示框：cancelable 为返回键能否关闭，outsideCancel 为点击外侧能否关闭。
     */
    public static void normalAlert(String message, String buttonText, Activity activity, boolean cancelable, boolean outsideCancel) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(buttonText, null)
                .setCancelable(cancelable).create();
        // Set on the created dialog, because the builder offers no touch-outside option.
        dialog.setCanceledOnTouchOutside(outsideCancel);
        dialog.show();
    }

    /**
     * 两个按钮的提示框：先放入按钮文字，调用方可再用 setPositiveButton/setNegativeButton 设置监听后 create().show()。
     */
    public static Builder normalAlert(String title, String message, String positiveText, String negativeText, Activity activity, boolean cancelable) {
        Builder builder = new Builder(activity);
        // Null listeners make both buttons simply dismiss until the caller sets its own.
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null).setCancelable(cancelable);
        return builder;
    }

    /**
     * Adds nothing to AlertDialog.Builder; it only gives the fourth overload its own return type.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
