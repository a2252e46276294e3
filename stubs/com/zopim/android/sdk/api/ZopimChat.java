// Plain stand-in for the Zopim chat SDK (com.zopim.android.sdk), which can't be had here.
package com.zopim.android.sdk.api;

import android.util.Log;

import com.zopim.android.sdk.model.VisitorInfo;

/** Holds the visitor that the chat would announce. */
public class ZopimChat {
    private static VisitorInfo visitorInfo;

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
        Log.d("ZopimChat", "visitor: " + info);
    }
}
