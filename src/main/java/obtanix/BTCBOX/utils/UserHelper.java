/*
 * Keeps the signed-in user's session flags, profile fields, security settings and display
 * preferences as string or boolean entries written and read through ShareUtil. One lazily created
 * instance serves the instance methods, while some accessors are static and need no instance; both
 * kinds work on the same stored keys. Two methods query the server asynchronously and act in their
 * callbacks. getGaStatus writes its answer into the "ga" entry that getGA reads.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import obtanix.BTCBOX.nets.APIS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作保存用户登录的一些信息
 */

public class UserHelper {
    /**
     * Created on the first getInstance call; the private constructor leaves that as the only way
     * to obtain one.
     */
    private static UserHelper instance = null;

    private UserHelper() {
    }

    public static UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
        }
        return instance;
    }

    /**
     * Login state lives only in the "login" entry, which setLogin writes as "1" and logout as "0".
     */
    public boolean isLogin() {
        return ShareUtil.isUnNromalEmpty(getLogin());
    }

    /**
     * Writes "0" instead of removing keys, and drops the rule tips hidden for this login. Cookies,
     * account and every other key are left as they are.
     */
    public void logout() {
        ShareUtil.putString("uid", "0");
        ShareUtil.putString("mobile", "0");
        ShareUtil.putString("login", "0");
        ShareUtil.putBoolean("isLogin_display", false);
        ShareUtil.removeShare("unshowThisLogin");

    }

    public void setLogin() {
        ShareUtil.putString("login", "1");
    }

    /**
     * Stored under "cookies", while getCookieNum reads "cookienum", a key that no method in this
     * class writes.
     */
    public void setCookie(String cookie) {
        ShareUtil.putString("cookies", cookie);
    }

    public String getLogin() {
        return ShareUtil.getString("login");
    }

    public String getCookieNum() {
        return ShareUtil.getString("cookienum");
    }

    public void setUid(String uid) {
        ShareUtil.putString("uid", uid);
    }

    public void setAuthType(String authType) {
        ShareUtil.putString("authtype", authType);
    }

    public String getUid() {
        return ShareUtil.getString("uid", "");
    }


    public String getAuthType() {
        return ShareUtil.getString("authtype", "");
    }


    public void setEmail(String email){
        ShareUtil.putString("email",email);
    }

    public void setRealName(String realName){
        ShareUtil.putString("realName",realName);
    }

    public void setMobile(String mobile) {
        ShareUtil.putString("mobile", mobile);
    }

    public void setAuthStatus(String status) {
        ShareUtil.putString("auth_status", status);
    }

    public String getAuthStatus() {
        return ShareUtil.getString("auth_status");
    }


    /**
     * Static, which lets the static getGaStatus callback call it without an instance.
     */
    public static void setGA(String status) {
        ShareUtil.putString("ga", status);
    }

    public void setTransferGA(String status) {
        ShareUtil.putString("TransferGA", status);
    }


    public void setVIP(String status) {
        ShareUtil.putString("vip", status);
    }

    public static String getGA() {
        return ShareUtil.getString("ga");
    }

    public static String getTransferGA() {
        return ShareUtil.getString("TransferGA");
    }

    public static String getRealName() {
        return ShareUtil.getString("realName");
    }

    public static String getMobile() {
        return ShareUtil.getString("mobile");
    }

    public static void setCertification(String status) {
        ShareUtil.putString("Certification", status);
    }


    public static void setEbsDurationRate(String status) {
        ShareUtil.putString("EBSDURATIONRATE", status);
    }

    public static void setEbsDuration(String status) {
        ShareUtil.putString("EBSDURATION", status);
    }

    public static void setEbsRate(String status) {
        ShareUtil.putString("EBSRATE", status);
    }

    public String getEbsDuration() {
        return ShareUtil.getString("EBSDURATION");
    }

    public String getEbsRate() {
        return ShareUtil.getString("EBSRATE");
    }


    public static String getEbsDurationRate() {
        return ShareUtil.getString("EBSDURATIONRATE");
    }

    public static String getCertification() {
        return ShareUtil.getString("Certification");
    }


    public void setIsBindMobile(String str) {
        ShareUtil.putString("isBindMobile", str);
    }

    /**
     * Whether a value is present is judged by ShareUtil.isUnNromalEmptyByKey, not by comparing
     * against a fixed string.
     */
    public boolean getIsBindMobile() {
        return ShareUtil.isUnNromalEmptyByKey("isBindMobile");
    }


    public void setFollowSystemLang(Boolean b) {
        // Stored as the text "true" or "false"; a null Boolean fails when it is unboxed in the if.
        String str = "";
        if (b) {
            str = "true";
        } else {
            str = "false";
        }
        ShareUtil.putString("isSystemLang", str);
    }

    public boolean getFollowSystemLang() {
        // Compared as text against "true", matching what setFollowSystemLang writes.
        return ShareUtil.equals("isSystemLang", "true", "true");
    }

    public void setLastSystemLang(String lang) {
        ShareUtil.putString("systemLang",lang);
    }

    public String getLastSystemLang() {
        return ShareUtil.getString("systemLang");
    }

    public void setAppLanguage(String lang) {
        ShareUtil.putString("appLang",lang);
    }

    public String getAppLanguage(Context context) {
        return ShareUtil.getString("appLang", AppUtil.localeLanguage(context));
    }

    public static void setBankUser(String bankUser) {
        ShareUtil.putString("bankuser", bankUser);
    }

    public static String getBankUser() {
        return ShareUtil.getString("bankuser");
    }

    public static void setMarkerNameLs(String mark) {
        ShareUtil.putString("MarkerNameLs", mark);
    }

    public static String getMarkerNameLs() {
        return ShareUtil.getString("MarkerNameLs", APIS.market);
    }

    public void setAccount(String account) {
        // Compares with the stored account before overwriting it; in the reverse order the two
        // values would always be equal and btcbox_is_zhiwen would never be cleared.
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(account, getAccount())) {
            setIsZhiWen("");
        }
        ShareUtil.putString("btcbox_account", account);
    }

    public String getAccount() {
        return ShareUtil.getString("btcbox_account");
    }

    public void setIsZhiWen(String type) {
        ShareUtil.putString("btcbox_is_zhiwen", type);
    }

    public String getIsZhiWen() {
        return ShareUtil.getString("btcbox_is_zhiwen");
    }

    public String getNeedGa() {
        return ShareUtil.getString("btcbox_need_ga");
    }

    public void setNeedGa(String type) {
        ShareUtil.putString("btcbox_need_ga", type);
    }

    public boolean getFirstLogin() {
        // True while the stored value is "", which setFirstLogin(true) writes;
        // setFirstLogin(false) stores "false" and makes this return false.
        return ShareUtil.equals("isFirst_login", "");
    }

    public void setFirstLogin(boolean b) {
        String str = b ? "" : "false";
        ShareUtil.putString("isFirst_login", str);
    }

    public void setLoginDisplay(boolean b) {
        ShareUtil.putBoolean("isLogin_display", b);
    }

    public boolean getLoginDisplay() {
        return ShareUtil.getBoolean("isLogin_display", false);
    }

    public void setOutCoinDisplay(boolean b) {
        ShareUtil.putBoolean("is_out_coin_display", b);
    }

    public boolean getOutCoinDisplay() {
        return ShareUtil.getBoolean("is_out_coin_display", false);
    }


    private void getAuthStatus(String cookie, Context context) {
        // Posts the cookie to the auth-status endpoint and, when the status is "1", only logs the
        // response. Nothing is stored, and the result arrives later on the callback.
        HttpUtil.AsyncPostRequest(context, "https://appapi.tradeapp.example/api/user/getAuthStatus", cookie, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        LogUtil.e(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void getGaStatus(final Context context) {
        // The request returns at once and "ga" changes only when the response arrives, so a getGA
        // call right after may still see the old value.
        HttpUtil.AsyncGetRequest(context, "https://appapi.tradeapp.example/api/user/getGaBind", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // get(...).toString() accepts a status sent as either a number or a string.
                    // Any status other than 1 or 0 leaves "ga" as it was, and parse errors are
                    // only logged.
                    if (jsonObject.get("status").toString().equals("1")) {
                        UserHelper.setGA("1");
                    } else if (jsonObject.get("status").toString().equals("0")) {
                        UserHelper.setGA("0");
                    }
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        });
    }

    public void setStopPop(String value) {
        ShareUtil.putString("POP_STATUS", value);
    }

    public String getStopPop() {
        return ShareUtil.getString("POP_STATUS");
    }

    public static void setGaPop(String value) {
        ShareUtil.putString("GA_STATUS", value);
    }

    public static String getGaPop() {
        return ShareUtil.getString("GA_STATUS");
    }

    public String getUDID(){
        return ShareUtil.getString("UDID");
    }

    public void setUDID(String udid){
        ShareUtil.putString("UDID",udid);
    }

    public String getSLMsg(){
        // A plain string slot; nothing in this class interprets the SLMsg text.
        return ShareUtil.getString("SLMsg");
    }

    public void setSLMsg(String slMsg){
        ShareUtil.putString("SLMsg",slMsg);
    }

}
