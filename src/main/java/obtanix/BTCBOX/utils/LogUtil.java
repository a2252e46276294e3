/*
 * Sends log calls to android.util.Log. An empty tag becomes a fixed default, and a null or empty
 * message becomes a fixed notice. i, d and e(String) print only after setDebug(true); the other e
 * overloads always print.
 */
package obtanix.BTCBOX.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    private static final String LOG_TAG = "BOX日志";
    private static final String LOG_NULL = "欲输出的日志为null";
    private static final String LOG_EMPTY = "欲输出的日志为空";

    /**
     * False until setDebug(true), so i, d and e(String) are silent by default.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public static void i(String tag, String msg) {
        if (!isDebug) return;

        if (msg == null) {
            Log.i(LOG_TAG, LOG_NULL);
        } else {
            Log.i((TextUtils.isEmpty(tag) ? LOG_TAG : tag)
                    , (TextUtils.isEmpty(msg) ? LOG_EMPTY : msg));
        }
    }

    public static void d(String tag, String msg) {
        if (!isDebug) return;

        if (msg == null) {
            Log.d(LOG_TAG, LOG_NULL);
        } else {
            Log.d((TextUtils.isEmpty(tag) ? LOG_TAG : tag)
                    , (TextUtils.isEmpty(msg) ? LOG_EMPTY : msg));
        }
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            Log.e(LOG_TAG, LOG_NULL);
        } else {
            Log.e((TextUtils.isEmpty(tag) ? LOG_TAG : tag)
                    , (TextUtils.isEmpty(msg) ? LOG_EMPTY : msg));
        }
    }

    /**
     * Because of this check, e("x") is dropped when not in debug mode, while e(null, "x") still
     * logs under the default tag.
     */
    public static void e(String msg) {
        if (!isDebug) return;
        e(LOG_TAG, msg);
    }

    public static void e(Throwable tr) {
        if (tr == null) {
            Log.e(LOG_TAG, LOG_NULL);
        } else {
            e(LOG_TAG, tr.toString());
        }
    }

    public static void e(String msg, Throwable tr) {
        e(LOG_TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // A null throwable is logged as the message followed by "---" and the null notice, with no
        // stack trace.
        tag = TextUtils.isEmpty(tag) ? LOG_TAG : tag;
        if (msg == null) {
            msg = LOG_NULL;
        }
        if (tr == null) {
            Log.e(tag, msg + "---" + LOG_NULL);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}
