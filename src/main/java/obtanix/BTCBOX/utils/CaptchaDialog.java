/*
 * Builds a plain Dialog around a verification view helper. create inflates the layout, mounts the
 * helper into ll_gt and resumes it. The positive button hands the helper's type and result to the
 * listener. Dismissing the dialog calls the helper's clearQuote.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import obtanix.BTCBOX.R;

/**
 * 图形验证码（或极验）对话框：确认时把验证类型和结果交给CaptchaDialogInterface。
 * 类型"1"时结果是极验的参数串，否则是输入的图形验证码。
 */
public class CaptchaDialog {

    public interface CaptchaDialogInterface {
        void OnClickListener(Dialog dialog, String datatype, String captcha);
    }

    public static class Builder {
        private final Activity activity;
        private CaptchaDialogInterface listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Must be set before the positive button is pressed, because the click handler calls the
         * listener directly.
         */
        public Builder positiveButtonClickListener(CaptchaDialogInterface listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create() {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.dialog_captcha);
            final MixVerityViewUtil verityViewUtil = new MixVerityViewUtil(activity);
            verityViewUtil.prepare((ViewGroup) dialog.findViewById(R.id.ll_gt));
            verityViewUtil.onResume();
            dialog.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog does not close itself; the listener receives it so it can dismiss
                    // once the captcha is accepted.
                    listener.OnClickListener(dialog, verityViewUtil.getType(), verityViewUtil.getResult());
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    verityViewUtil.clearQuote();
                }
            });
            return dialog;
        }
    }
}
