/*
 * Static helpers that turn strings into URL-encoded, hashed, masked, parsed or formatted forms for
 * display and requests. Number formatting runs through getPoint and the get*Result and
 * formatResult helpers, which truncate toward zero and then pass the text to subZeroAndDot to drop
 * trailing zeros and a bare point. Per-coin decimal places and open flags come from one JSON
 * document cached in SharedPreferences under "COIN_DECIMAL_info". That cache is read fresh on
 * every call through BoxApplication.getInstance(), so it must be filled before these methods
 * return anything but their defaults. Most parse failures collapse to a default such as "", "0", 0
 * or null rather than throwing.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.base.BoxApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper {


    /**
     * 将字符串进行URL编码（UTF-8），空值或空串返回""
     *
     * @param value 需要进行URL编码的字符串
     * @return 返回URL编码的字符串
     */
    public static String URLEncode(String value) {

        // Null and empty both short-circuit to "", the same value returned when encoding fails, so
        // callers cannot tell the two apart.
        if (value == null || value.equals(""))
            return "";

        try {
            // The default-charset bytes are re-decoded as UTF-8 before encoding. URLEncoder turns
            // spaces into '+' and every character other than letters, digits and . - * _ into %XX,
            // so "a b&c" becomes "a+b%26c".
            String encodeValue = URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
            return encodeValue;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 将现在进行URL编码的字符串转变成正常字符
     *
     * @param value 经过URL编码之后的字符串
     * @return 解码后的字符串，失败时返回""
     */
    public static String URLDecode(String value) {
        if (value == null || value.equals(""))
            return "";
        try {
            // '+' decodes to a space; a malformed escape such as a lone "%" throws
            // IllegalArgumentException, which the catch below turns into "".
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 进行MD5 单向加密
     *
     * @param input 要进行加密的字符串，UTF-8编码模式
     * @return MD5之后的字符串
     */
    public static String MD5(String input) {
        byte[] resultMd5 = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of input, which must be non-null since only the two checked
            // exceptions below are caught.
            resultMd5 = messageDigest.digest(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Both failure paths return null, so callers must handle a null digest.
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Two hex characters per byte, so the 16-byte MD5 digest yields a 32-character lowercase
        // string.
        StringBuilder stringBuilder = new StringBuilder(resultMd5.length * 2);
        for (byte b : resultMd5) {
            // Masking with 0xff maps signed bytes onto 0-255, e.g. (byte)-1 becomes 255 and prints
            // as "ff" rather than "ffffffff".
            int py = b & 0xff;
            // toHexString drops leading zeros, so values below 16 get a '0' prepended: 10 prints
            // as "0a", not "a".
            if (py < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(py));
        }
        return stringBuilder.toString();
    }

    /**
     * 转换为Float，失败时返回0
     */
    public static float string2Float(String value) {
        float ret = 0;
        try {
            // Null throws NullPointerException and bad text throws NumberFormatException; both are
            // swallowed, so "abc" and "0" both give 0.
            ret = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Keeps the first three characters and those at indexes 7 to 10 of an 11-digit number, so
     * "13812345678" becomes "138****5678". Characters past index 10 are dropped, and null or a
     * value shorter than 11 characters gives "0".
     */
    public static String mobileFormat(String value) {
        try {
            return value.substring(0, 3) + "****" + value.substring(7, 11);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String emailFormat(String value) {
        String[] array = value.split("@");
        if (array[0].length() < 3) {
            return value;
        } else {
            return array[0].substring(0, 3) + "****@" + array[1];
        }
    }

    /**
     * Joins the first two '-'-separated pieces and appends eight asterisks, so "1234-5678-9012"
     * becomes "12345678********"; the value needs at least one '-'.
     */
    public static String chargeCardFormat(String value) {
        String[] array = value.split("-");
        return array[0] + array[1] + "********";
    }

    public static int string2Int(String value) {
        int ret = 0;
        try {
            // parseInt rejects decimals, so "12.5" gives 0, as do null and values outside int
            // range.
            ret = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 转换为Long，失败时返回0
     */
    public static long string2Long(String value) {
        // The timestamp formatters below rely on this, so an unparsable timestamp becomes 0
        // seconds.
        long ret = 0;
        try {
            ret = Long.parseLong(value);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 格式化数字，不足指定位数时在前面补0
     *
     * @param value        输入数字
     * @param digitCount   指定几位
     * @return 格式化后的字符串
     */
    public static String intFormat(int value, int digitCount) {
        String ret = value + "";
        // lackCount is zero or negative when the number already has enough digits, and then the
        // loop does nothing: (7, 3) gives "007" and (1234, 3) gives "1234".
        int lackCount = digitCount - ret.length();
        for (int i = 0; i < lackCount; i++) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * 时间戳（秒）转换为日期
     *
     * @return 日期字符串格式 yyyy-MM-dd
     */
    public static String timeSpanToDate(String value) {
        // Unparsable input becomes 0, which formats as the epoch day in the device's default time
        // zone.
        long ts = StringHelper.string2Long(value);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        Date pubDate = new Date(ts * 1000);
        return sdf.format(pubDate);
    }


    /**
     * Same conversion as timeSpanToDate but adds a 24-hour time of day after the date.
     */
    public static String timeSpanToDateTime(String value) {
        long ts = StringHelper.string2Long(value);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date pubDate = new Date(ts * 1000);
        return sdf.format(pubDate);
    }

    /**
     * 时间戳（秒）转换为日期时间
     *
     * @return 日期字符串格式 yyyy/MM/dd HH:mm
     */
    public static String timeSpanToDateTime1(String value) {
        long ts = StringHelper.string2Long(value);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date pubDate = new Date(ts * 1000);
        return sdf.format(pubDate);
    }

    /**
     * Formats month and day, strips a leading zero from each part and adds the Chinese month and
     * day suffixes, so "03-05" becomes "3月5日". "12-10" keeps its zero because only parts that
     * start with '0' are touched.
     */
    public static String timeSpanToDate2(String value) {
        long ts = StringHelper.string2Long(value);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Date pubDate = new Date(ts * 1000);
        String ret = sdf.format(pubDate);
        String[] array = ret.split("-");
        for (int i = 0; i < array.length; i++) {
            if (array[i].startsWith("0")) {
                array[i] = array[i].replace("0", "");
            }
        }
        ret = array[0] + "月" + array[1] + "日";
        return ret;
    }


    /**
     * Hmac sha256算法
     *
     * @param val    待签名的数据
     * @param keyStr 密钥
     * @return 十六进制签名字符串
     */
    public static String hmac_sha256(String val, String keyStr) {
        try {
            // Both key and message are turned into bytes with the platform default charset through
            // getBytes().
            byte[] keyHmac = keyStr.getBytes();
            SecretKeySpec secretKey = new SecretKeySpec(keyHmac, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] encoded = mac.doFinal(val.getBytes());
            // The 32-byte HMAC-SHA256 result becomes a 64-character lowercase hex string.
            return byte2hex(encoded);
        } catch (Exception e) {
            // Failures are rethrown unchecked, unlike MD5, which returns null.
            throw new RuntimeException(e);
        }
    }

    private static String byte2hex(byte[] b) { // 二进制转十六进制字符串

        String hs = "";
        String stmp = "";

        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            // Same zero padding as MD5: the byte 0x0a gives "0a".
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }

        return hs;
    }

    /**
     * 将链接当中 /id/ 后面的id取出
     *
     * @return id，链接中没有 /id/ 时返回null
     */
    public static String getIdFromUrl(String url) {
        String id = null;
        // Only the first "/id/" counts, and 4 is its length, so the text right after it is kept.
        if (!url.contains("/id/"))
            return id;
        url = url.substring(url.indexOf("/id/") + 4);
        // The id ends at the next '/' or at the end of the string, so "/news/id/42/page" and
        // "/news/id/42" both give "42".
        int pos = url.indexOf("/");
        if (pos == -1) {
            id = url;
        } else {
            id = url.substring(0, pos);
        }
        return id;
    }

    /**
     * [邮政编码]
     *
     * @param postCode 邮政编码字符串
     * @return accurate 如果符合返回true 否则false
     */
    public static boolean checkPost(String postCode) {
        boolean accurate = false;
        // matches() must cover the whole string, so only exactly six digits with a non-zero first
        // digit pass: "100000" is true, while "012345" and "1234567" are false.
        accurate = postCode.matches("[1-9]\\d{5}(?!\\d)");
        return accurate;
    }

    /**
     * [邮箱]
     *
     * @param email 电子邮件字符串
     * @return accurate 如果符合返回true 否则false
     */
    public static boolean checkEmail(String email) {
        boolean accurate = false;
        accurate = email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        return accurate;
    }

    // 使用java正则表达式去掉多余的.与0
    public static String subZeroAndDot(String s) {
        // Only text with a '.' after its first character is trimmed, so "100" keeps its zeros.
        if (s.indexOf(".") > 0) {
            // The lazy quantifier still removes every trailing zero because the match is anchored
            // at the end: "1.500" becomes "1.5", and "2.000" becomes "2." before the next step
            // drops the point.
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static String decimalAdd(String... d1) {
        try {
            // Sums exactly with BigDecimal. No arguments gives "0", and any null or non-numeric
            // element turns the whole result into "0".
            BigDecimal result = new BigDecimal("0");
            for (int i = 0; i < d1.length; i++) {
                result = result.add(new BigDecimal(d1[i]));
            }
            // toString can use exponent notation for small values, so adding "0.0000001" returns
            // "1E-7".
            return result.toString();
        } catch (Exception e) {
            return "0";
        }
    }

    public static BigDecimal bigDecimalAdd(String... d1) {
        try {
            BigDecimal result = new BigDecimal("0");
            for (int i = 0; i < d1.length; i++) {
                result = result.add(new BigDecimal(d1[i]));
            }
            return result;
        } catch (Exception e) {
            // Returns null on failure, where decimalAdd returns "0".
            return null;
        }
    }

    private static String get0Result(double value) {
        // Uses the device locale's symbols and truncates toward zero to whole units, so 12.9 gives
        // "12".
        DecimalFormat formatter = new DecimalFormat("###0");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(value));
    }

    private static String get1Result(double value) {
        DecimalFormat formatter = new DecimalFormat("###0.0");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(value));
    }

    private static String get2Result(double value) {
        // Truncates to two places: with a '.' separator, 1.239 gives "1.23", and 1.2 gives "1.20",
        // which is trimmed to "1.2".
        DecimalFormat formatter = new DecimalFormat("###0.00");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(value));
    }

    private static String get3Result(double value) {
        DecimalFormat formatter = new DecimalFormat("###0.000");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(value));
    }

    private static String get4Result(double value) {
        DecimalFormat formatter = new DecimalFormat("###0.0000");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(value));
    }

    private static String get6Result(double value) {
        DecimalFormat formatter = new DecimalFormat("###0.000000");
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(value));
    }

    private static String formatResult(Double pinput, String formatStr) {
        // Pins Locale.US symbols so the separator is '.', which subZeroAndDot needs in order to
        // find the fraction.
        DecimalFormat formatter = new DecimalFormat(formatStr, DecimalFormatSymbols.getInstance(Locale.US));
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(pinput));
    }

    private static String formatResult(BigDecimal pinput, String formatStr) {
        DecimalFormat formatter = new DecimalFormat(formatStr, DecimalFormatSymbols.getInstance(Locale.US));
        formatter.setRoundingMode(RoundingMode.DOWN);
        return subZeroAndDot(formatter.format(pinput));
    }

    /**
     * Rounds half up and keeps trailing zeros, unlike getPoint: ("1.005", 2) gives "1.01" and
     * ("1.2", 3) gives "1.200". Non-numeric input throws NumberFormatException.
     */
    public static String getPointCopy(String input, int pointCount) {
        BigDecimal bd = new BigDecimal(input);
        bd = bd.setScale(pointCount, BigDecimal.ROUND_HALF_UP);
        return bd.toString();
    }

    public static String getPoint(String input, int pointCount) {
        String formatStr;
        // A negative pointCount falls back to two places and 0 gives an integer pattern, while 3
        // builds "#########0.000".
        if (pointCount > -1) {
            if (pointCount == 0) {
                formatStr = "#########0";
            } else {
                StringBuilder sb = new StringBuilder("#########0.");
                for (int i = 0; i < pointCount; i++) {
                    sb.append("0");
                }
                formatStr = sb.toString();
            }
        } else {
            formatStr = "#########0.00";
        }
        // String input keeps its exact decimal value before it is truncated and trimmed:
        // ("1.23456", 3) gives "1.234" and ("1.5", 3) gives "1.5".
        BigDecimal bd = new BigDecimal(input);
        return formatResult(bd, formatStr);
    }

    /**
     * Pads an amount using the coin's "vend" price decimals. Without a point, "5" with 3 decimals
     * becomes "5.000"; with a point and a shorter fraction a single '0' is appended, so "1.2" with
     * 4 decimals becomes "1.20". With no cached setting the count is 0 and the input comes back
     * unchanged.
     */
    public static String buling(String input, String coinName) {
        int pointCount = Integer.parseInt(getCoinDecimalCount(coinName, "vend"));
        if (input.contains(".")) {
            String[] array = input.split("\\.");
            if (array.length == 2 && array[1].length() < pointCount) {
                return input + "0";
            } else {
                return input;
            }
        } else {
            if (pointCount > 0) {
                String s = "";
                for (int i = 0; i < pointCount; i++) {
                    s = s + "0";
                }
                return input + "." + s;
            }
            return input;
        }
    }

    public static String getPoint(double input, int pointCount) {
        String formatStr;
        if (pointCount > -1) {
            if (pointCount == 0) {
                formatStr = "#########0";
            } else {
                StringBuilder sb = new StringBuilder("#########0.");
                for (int i = 0; i < pointCount; i++) {
                    sb.append("0");
                }
                formatStr = sb.toString();
            }
        } else {
            formatStr = "#########0.00";
        }
        // BigDecimal.valueOf(double) takes the double's printed form, not its exact binary value.
        BigDecimal bd = BigDecimal.valueOf(input);
        return formatResult(bd, formatStr);
    }

    public static int getNumberWei(String coinName) {
        // Scans the coin list in iteration order and returns the first entry whose ename or name
        // equals coinName exactly, case-sensitively. No match gives 2.
        for (CoinOpen coinOpen : Constant.getCoinOpen()) {
            if (coinName.equals(coinOpen.getEname()) || coinName.equals(coinOpen.getName())) {
                return Integer.parseInt(coinOpen.getDecimal());
            }
        }
        return 2;
    }

    public static String getCoinDecimalCount(String coinName, String type) {
        // Reads the cached coin settings JSON. An unparsable cache, a status other than "1", or
        // any missing level all end in the "0" return below.
        SharedPreferences sp = BoxApplication.getInstance().getSharedPreferences("COIN_DECIMAL_info", Context.MODE_PRIVATE);
        String str = sp.getString("COIN_DECIMAL_info", "");
        try {
            JSONObject jsonobject = new JSONObject(str);
            // Throws when "status" is absent, which sends control to the catch before the
            // comparison below.
            jsonobject.getString("status");
            if (jsonobject.getString("status").equals("1")) {
                // The path is data, then lowercased coinName, then type, then "pricedecimal", so
                // "BTC" and "btc" read the same entry.
                JSONObject jo = jsonobject.getJSONObject("data").getJSONObject(coinName.toLowerCase()).getJSONObject(type);
                return jo.getString("pricedecimal");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Uses the same lookup path as getCoinDecimalCount but returns that type's int "enable" flag,
     * or 0 when the status is not "1" or any key is missing.
     */
    public static int getCoinIsOpen(String coinName, String type) {
        SharedPreferences sp = BoxApplication.getInstance().getSharedPreferences("COIN_DECIMAL_info", Context.MODE_PRIVATE);
        String str = sp.getString("COIN_DECIMAL_info", "");
        try {
            JSONObject jsonobject = new JSONObject(str);
            jsonobject.getString("status");
            Log.d("coinIsOpen", jsonobject.toString());
            if (jsonobject.getString("status").equals("1")) {
                JSONObject jo = jsonobject.getJSONObject("data").getJSONObject(coinName.toLowerCase()).getJSONObject(type);
                int enable = jo.getInt("enable");
                return enable;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads "enable" directly under the coin entry rather than under a type, with the same 0
     * fallback.
     */
    public static int getCoinOutInFinanceIsOpen(String coinName) {
        SharedPreferences sp = BoxApplication.getInstance().getSharedPreferences("COIN_DECIMAL_info", Context.MODE_PRIVATE);
        String str = sp.getString("COIN_DECIMAL_info", "");
        try {
            JSONObject jsonobject = new JSONObject(str);
            jsonobject.getString("status");
            Log.d("CoinOutInFinanceOpen-", jsonobject.toString());
            if (jsonobject.getString("status").equals("1")) {
                JSONObject jo = jsonobject.getJSONObject("data").getJSONObject(coinName.toLowerCase());
                int enable = jo.getInt("enable");
                return enable;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Values strictly above 10000 are shown in units of ten thousand with two decimals, so "25000"
     * gives "2.50万". 10000 and below are returned as whole numbers, and non-integer text comes
     * back unchanged.
     */
    public static String numberToWan(String str) {
        String result = "";
        try {
            int resultNum = Integer.parseInt(str);
            if (resultNum > 10000) {
                result = TwoAfterPoint(String.valueOf(resultNum)) + "万";
            } else {
                result = resultNum + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = str;
        }
        return result;
    }

    public static String TwoAfterPoint(String str) {
        try {
            // Divides by 10000 and adds 0.005 so the truncation below rounds half up to two
            // places; 25000 becomes about 2.505 before the cut.
            String myFloat = String.valueOf(Float.valueOf(Float.parseFloat(str)).floatValue() / 10000 + 0.005f);
            // Keeps two characters after the last '.', so "2.505" becomes "2.50".
            int n = myFloat.lastIndexOf(".") + 3;
            myFloat = myFloat.substring(0, n);

            return myFloat;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String alipayAccountFormat(String value) {
        String[] array = new String[2];
        if (value.contains("@")) {
            int index = value.lastIndexOf("@");
            array[1] = value.substring(index);
            // A leading '@' leaves no local part, so it is replaced by a single space and the
            // substring calls below still have one character to take.
            if (index == 0) {
                array[0] = " ";
            } else {
                array[0] = value.substring(0, index);
            }
            int length = array[0].length();
            return array[0].substring(0, 1) + "********" + array[0].substring(length - 1, length) + array[1];
        } else {
            return mobileFormat(value);
        }
    }

}
