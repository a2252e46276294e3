// Plain stand-in for the Geetest captcha SDK (com.geetest.sdk), which can't be had here: every check passes.
package com.geetest.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * One captcha session, driven by the GT3GeetestButton on screen: a tap calls the listener's
 * gtOnClick; when the app then hands in the server's first answer (gtSetApi1Json) the check
 * passes at once and the listener gets the geetest_challenge / geetest_validate / geetest_seccode
 * fields, so the app goes on to its own server call.
 */
public class GT3GeetestUtils {
    private static GT3GeetestUtils instance;
    static WeakReference<GT3GeetestButton> button = new WeakReference<>(null);
    private GT3GeetestListener listener;

    private GT3GeetestUtils() {
    }

    public static synchronized GT3GeetestUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GT3GeetestUtils();
        }
        return instance;
    }

    /** Prepares the session; nothing to prepare here. */
    public void getISonto() {
    }

    public void getGeetest(String api1Url, String api2Url, String lang, GT3GeetestListener listener) {
        this.listener = listener;
    }

    public void gtSetApi1Json(JSONObject api1Json) {
        final String result = passedResult(api1Json);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.gt3GetDialogResult(true, result);
                    if (listener != null) {
                        listener.gt3DialogSuccessResult(result);
                    }
                }
            }
        });
    }

    /** The JSON of a passed check; the challenge is the server's when it gave one. */
    static String passedResult(JSONObject api1Json) {
        String validate = UUID.randomUUID().toString().replace("-", "");
        String challenge = api1Json == null ? "" : api1Json.optString("challenge");
        try {
            return new JSONObject()
                    .put("geetest_challenge", challenge.isEmpty() ? validate : challenge)
                    .put("geetest_validate", validate)
                    .put("geetest_seccode", validate + "|standin")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDialogTouch(boolean canTouch) {
    }

    /** The check is over and passed: the button says so. */
    public void gt3TestFinish() {
        GT3GeetestButton b = button.get();
        if (b != null) {
            b.showPassed();
        }
    }

    /** Back to an unchecked button. */
    public void gt3CloseButton() {
        GT3GeetestButton b = button.get();
        if (b != null) {
            b.showReady();
        }
    }

    public void cancelUtils() {
        listener = null;
        synchronized (GT3GeetestUtils.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** A tap on the button starts a check. */
    void onButtonClick() {
        if (listener == null) {
            return;
        }
        listener.gtOnClick(true);
        if (!listener.gt3SetIsCustom()) {
            gtSetApi1Json(null);
        }
    }

    static synchronized GT3GeetestUtils current() {
        return instance;
    }
}
