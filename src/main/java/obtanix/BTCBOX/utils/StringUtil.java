/*
 * Null-or-empty checks, plus cutting decimal text at the '.' without any rounding.
 */
package obtanix.BTCBOX.utils;

import android.util.Log;

public class StringUtil {

	public static boolean isBlank(String str) {
		if (str == null || str.equals("") || str.length() == 0) {
			return true;
		}
		return false;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
	public static String keepInt(String str) {
		try {
			if (str.length() == 0) {
				return "0";
			}
			// Only a single '.' splits the text: "12.34" gives "12", while "1.2.3" is returned
			// whole.
			if (str.split("\\.").length == 2) {
				return str.split("\\.")[0];
			} else {
				return str;
			}
		} catch (Exception e) {
			return str;
		}
	}

	public static String keep4Float(String str){
		try {
			String[] array = str.split("\\.");
			// Truncates without rounding, so "1.234567" becomes "1.2345".
			if (array.length == 2 && array[1].length() > 4) {
				Log.d("tag", array[1]);
				return array[0] + "." + array[1].substring(0, 4);
			} else {
				return str;
			}
		} catch (Exception e) {
			return str;
		}
	}
}
