// Plain stand-in for the Geetest captcha SDK (com.geetest.sdk), which can't be had here: every check passes.
package com.geetest.sdk.Bind;

/** What a bound captcha session tells the app. */
public abstract class GT3GeetestBindListener {

    /** true: the app itself fetches the first server answer (API1). */
    public boolean gt3SetIsCustom() {
        return false;
    }

    /** The check ended: passed (status true, result the JSON of the geetest_* fields) or not. */
    public void gt3GetDialogResult(boolean status, String result) {
    }
}
