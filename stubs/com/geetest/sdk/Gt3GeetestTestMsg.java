// Plain stand-in for the Geetest captcha SDK (com.geetest.sdk), which can't be had here: every check passes.
package com.geetest.sdk;

/** Whether the verify button may be tapped again. */
public class Gt3GeetestTestMsg {
    static boolean candotouch = true;

    public static void setCandotouch(boolean candotouch) {
        Gt3GeetestTestMsg.candotouch = candotouch;
    }
}
