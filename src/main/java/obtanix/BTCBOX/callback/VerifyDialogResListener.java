/*
 * Receives the result string of a verification dialog through a single callback.
 */
package obtanix.BTCBOX.callback;

public interface VerifyDialogResListener {
    void onVerifyCodeCallback(String result);
}
