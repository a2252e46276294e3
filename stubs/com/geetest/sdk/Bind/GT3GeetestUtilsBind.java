// Plain stand-in for the Geetest captcha SDK (com.geetest.sdk), which can't be had here: every check passes.
package com.geetest.sdk.Bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A captcha session bound to the app's own button: once the app hands in the server's first
 * answer (gtSetApi1Json) the check passes and the listener gets the geetest_* fields.
 */
public class GT3GeetestUtilsBind {
    private GT3GeetestBindListener listener;

    public GT3GeetestUtilsBind(Context context) {
    }

    /** Prepares the session; nothing to prepare here. */
    public void getISonto() {
    }

    public void getGeetest(Context context, String api1Url, String api2Url, String lang,
                           GT3GeetestBindListener listener) {
        this.listener = listener;
    }

    public void gtSetApi1Json(JSONObject api1Json) {
        String validate = UUID.randomUUID().toString().replace("-", "");
        String challenge = api1Json == null ? "" : api1Json.optString("challenge");
        final String result;
        try {
            result = new JSONObject()
                    .put("geetest_challenge", challenge.isEmpty() ? validate : challenge)
                    .put("geetest_validate", validate)
                    .put("geetest_seccode", validate + "|standin")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.gt3GetDialogResult(true, result);
                }
            }
        });
    }

    /** The check is over and passed. */
    public void gt3TestFinish() {
    }

    /** The check is over and failed or was closed. */
    public void gt3TestClose() {
    }

    public void cancelUtils() {
        listener = null;
    }
}
