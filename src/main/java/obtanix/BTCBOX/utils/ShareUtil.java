/*
 * Reads and writes the app's default SharedPreferences through static helpers; each call looks the
 * preferences up again from the application instance. Writes use apply, so readers in this process
 * see the new value at once while the disk write happens later. The string reads feed the
 * comparison and "is set" checks. One key holds a comma-delimited list of message IDs hidden for
 * the current login.
 */
package obtanix.BTCBOX.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import obtanix.BTCBOX.base.BoxApplication;

/**
 * 应用的默认SharedPreferences。getString不会返回null。
 */
public class ShareUtil {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(BoxApplication.getInstance());
    }

    public static void putString(String key, String value) {
        // apply returns before the value reaches disk, so a crash right after this call can lose
        // the write.
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        String value = sp().getString(key, defValue);
        // Guards a null default: getString(key, null) on a missing key returns "" rather than
        // null.
        return value == null ? "" : value;
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void removeShare(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * A missing key is compared as "", so equals(key, "") is true both when the key is absent and
     * when it is stored empty.
     */
    public static boolean equals(String key, String expected) {
        return equals(key, "", expected);
    }

    public static boolean equals(String key, String defValue, String expected) {
        return TextUtils.equals(getString(key, defValue), expected);
    }

    /** 非空，且不是退出登录时写入的"0"或"null" */
    public static boolean isUnNromalEmpty(String value) {
        // Examples: "abc" gives true; "", null, "0" and "null" give false. The check is
        // case-sensitive, so "NULL" counts as a real value.
        return !TextUtils.isEmpty(value) && !"0".equals(value) && !"null".equals(value);
    }

    public static boolean isUnNromalEmptyByKey(String key) {
        return isUnNromalEmpty(getString(key));
    }

    /** 本次登录期间不再显示的提示ID，退出登录时清空（UserHelper.logout） */
    public static void addUnshowThisLoginID(String msgID) {
        // Each ID is wrapped in commas and appended. Starting empty, adding 7 then 9 stores
        // ",7,,9,". Duplicates are appended again rather than skipped.
        putString("unshowThisLogin", getString("unshowThisLogin") + "," + msgID + ",");
    }

    public static boolean isContainsUnshowThisLogin(String msgID) {
        // The surrounding commas stop ID 1 from matching inside ",12,", because the search is for
        // ",1,".
        return getString("unshowThisLogin").contains("," + msgID + ",");
    }
}
