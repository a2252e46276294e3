/*
 * Reads and writes strings in the app's default SharedPreferences, looked up from the given
 * Context on each call.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读写与ShareUtil相同的默认SharedPreferences，读不到时返回""。
 */
public class PreferencesHelper {

    public static String rPreferences(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void wPreferences(String key, String value, Context context) {
        // apply writes to disk in the background, but reads in this process see the value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
