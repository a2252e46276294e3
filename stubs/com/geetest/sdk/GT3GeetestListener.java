// Plain stand-in for the Geetest captcha SDK (com.geetest.sdk), which can't be had here: every check passes.
package com.geetest.sdk;

/** What a captcha session tells the app. */
public abstract class GT3GeetestListener {

    /** true: the app itself fetches the first server answer (API1) after gtOnClick. */
    public boolean gt3SetIsCustom() {
        return false;
    }

    /** The verify button was tapped. */
    public void gtOnClick(boolean isClick) {
    }

    /** The check passed; result is the JSON of the geetest_* fields. */
    public void gt3DialogSuccessResult(String result) {
    }

    /** The check ended: passed (status true, result the JSON of the geetest_* fields) or not. */
    public void gt3GetDialogResult(boolean status, String result) {
    }
}
