// Plain stand-in for the Geetest captcha SDK (com.geetest.sdk), which can't be had here: every check passes.
package com.geetest.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

/** The "verify" button of a captcha session; a tap starts the check. */
public class GT3GeetestButton extends Button {

    public GT3GeetestButton(Context context) {
        this(context, null);
    }

    public GT3GeetestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showReady();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GT3GeetestUtils utils = GT3GeetestUtils.current();
                if (utils != null && Gt3GeetestTestMsg.candotouch) {
                    setText("Verifying...");
                    utils.onButtonClick();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GT3GeetestUtils.button = new WeakReference<>(this);
    }

    void showReady() {
        setText("Tap to verify (captcha stand-in)");
    }

    void showPassed() {
        setText("\u2713 Verified");
    }
}
