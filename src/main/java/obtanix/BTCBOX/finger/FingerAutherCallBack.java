/*
 * Adapts fingerprint callbacks. Subclasses implement success and one error sink, and error, help
 * and mismatch events all become onError calls with display text.
 */
package obtanix.BTCBOX.finger;

import android.app.Activity;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import obtanix.BTCBOX.R;

/**
 * 指纹识别结果回调。识别成功交给onAuthenticationSucceeded（返回true表示已处理），
 * 错误、提示和不匹配都转给onError显示。
 */
public abstract class FingerAutherCallBack {

    public abstract boolean onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);

    public abstract void onError(CharSequence errString);

    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        onError(errString);
    }

    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        onError(helpString);
    }

    public void onAuthenticationFailed(Activity activity) {
        // The Activity is needed only to load the failure message from string resources.
        onError(activity.getString(R.string.finger_helper_toast_auther_failed));
    }
}
