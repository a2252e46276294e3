// Small working replacement of the old xUtils 2 (com.lidroid.xutils) for this build.
package com.lidroid.xutils.util;

import android.util.Log;

/** Writes to the Android log under one tag. */
public class LogUtils {
    private static final String TAG = "xUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
