/*
 * Caches rule tips fetched from the server in a static map keyed by tip key, and decides from a
 * tip's show type and stored flags whether to open a RuleTipDialog for it. showRuleTip reads the
 * cache through getBeanElseRequest. Until a fetch has succeeded or setBeans has been called, it
 * starts a fetch and shows nothing, so calls made then return false. Two more requests store
 * server text in SharedPreferences: the transfer-in message and the statute data. Responses arrive
 * through HttpCallBack, and parse failures are dropped without reaching the caller.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import obtanix.BTCBOX.Bean.RuleTipBean;
import obtanix.BTCBOX.base.BoxApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class RuleTipUtil {
    public static final String TIP_LOGIN = "login";
    public static final String TIP_COIN_IN = "TransferIn";
    public static final String TIP_COIN_OUT = "TransferOut";

    /**
     * Shared by every caller; setBeans replaces its contents, while requestTipInfo merges into
     * them.
     */
    private static HashMap<String, RuleTipBean> beans = new HashMap<>();
    /**
     * Set to true by setBeans or by a fetch that parses to a non-null map; nothing in this class
     * sets it back to false.
     */
    private static boolean isRequestSuccessData = false;

    /**
     * Marks the cache as loaded even when bs is null, which leaves it empty, so later lookups
     * return null without fetching.
     */
    public static void setBeans(HashMap<String, RuleTipBean> bs) {
        isRequestSuccessData = true;
        beans.clear();
        if (bs != null) {
            beans.putAll(bs);
        }
    }

    public static RuleTipBean getBean(String key) {

        return beans.get(key);
    }

    /**
     * Starts a fetch and returns null while nothing is loaded. The response arrives
     * asynchronously, so only a later call can find the bean.
     */
    public static RuleTipBean getBeanElseRequest(Activity activity, String key) {
        if (!isRequestSuccessData) {
            requestTipInfo(activity);
            return null;
        }
        return getBean(key);
    }

    /**
     * @param key
     * @return 是否显示提示
     */
    public static boolean showRuleTip(FragmentActivity activity, String key, RuleTipDialog.RuleTipCallBack runCallBack) {
        // Returns false and shows nothing when no bean is cached yet, the show type is "0", a
        // show-only-once tip was already shown, or the message ID was already dismissed for this login.
        RuleTipBean ruleTipBean = getBeanElseRequest(activity, key);

        if (ruleTipBean == null) {
            return false;
        }
        // 类型为不提示
        if (TextUtils.equals(ruleTipBean.getShowType(), SHOW_TYPE_COIN_TRANSFER)) {
            return false;
        }
        // 只提示一次
        if (TextUtils.equals(ruleTipBean.getShowType(), SHOW_TYPE_SHOW_NEVER)) {
            // The flag key joins the tip key and the message ID; key login with ID 7 gives
            // RULE_TIP_SHOWN_login_7, so a new message ID for the same key is shown once again.
            String shownKey = "RULE_TIP_SHOWN_" + key + "_" + ruleTipBean.getMsgID();
            if (ShareUtil.getBoolean(shownKey, false)) {
                return false;
            }
            // Stored before the dialog opens, so the tip counts as shown even if the user never
            // confirms it.
            ShareUtil.putBoolean(shownKey, true);
        }
        if (!TextUtils.isEmpty(ruleTipBean.getMsgID())
                && ShareUtil.isContainsUnshowThisLogin(ruleTipBean.getMsgID())) {
            return false;
        }
        showRuleTip(activity, ruleTipBean, runCallBack);
        return true;

    }

    /**
     * 显示提示
     *
     * @param ruleTipBean
     * @param runCallBack
     */
    private static void showRuleTip(FragmentActivity activity, RuleTipBean ruleTipBean, RuleTipDialog.RuleTipCallBack runCallBack) {

        RuleTipDialog dialog = new RuleTipDialog();
        // The tag is FRAGMENT_TAG plus the message ID, so tips with different IDs get different
        // tags.
        dialog.setRuleTipBean(ruleTipBean, runCallBack).show(activity.getSupportFragmentManager(), FRAGMENT_TAG + ruleTipBean.getMsgID());

    }


    public static void requestTipInfo(Activity activity) {
        // The data field is parsed by Gson as a map from tip key to RuleTipBean. A missing data
        // field or malformed JSON throws inside the try and is ignored, which leaves the loaded
        // flag false, so the next lookup fetches again.
        HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/api/app/onfirm", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {

                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    String data = jo.getString("data");


                    Gson gson = new Gson();
                    HashMap<String, RuleTipBean> beans = gson.fromJson(data,
                            new TypeToken<HashMap<String, RuleTipBean>>() {
                            }.getType());

                    if (beans != null) {
                        // Merged rather than replaced: keys missing from this response keep their
                        // earlier beans.
                        RuleTipUtil.beans.putAll(beans);
                        isRequestSuccessData = true;
                    }
                } catch (Exception ex) {

                }

            }
        });
    }

    public static void requestTransfernfo(Activity activity) {
        HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/api/app/msg", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                if (result == null) return;
                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    // getJSONObject throws JSONException rather than returning null when a key is
                    // missing. A response without data.transferInMsg.content therefore falls to
                    // the catch, and nothing is stored.
                    if (jo.getJSONObject("data") != null && jo.getJSONObject("data").getJSONObject("transferInMsg") != null && jo.getJSONObject("data").getJSONObject("transferInMsg").getString("content") != null) {
                        String data = jo.getJSONObject("data").getJSONObject("transferInMsg").getString("content");
                        //缓存的里所信息
                        SharedPreferences.Editor mInfo = BoxApplication.getInstance().getSharedPreferences("TRANSFER_IN_TEXT", Context.MODE_PRIVATE).edit();
                        mInfo.putString("TRANSFER_IN_TEXT_MSG", data);
                        // commit writes synchronously, and the new content replaces any earlier
                        // text under the same key.
                        mInfo.commit();
                    }
                } catch (Exception ex) {

                }

            }
        });

    }

    //获取法律规定的内容
    public static void requestRuleInfo(Activity activity) {
        HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/api/app/statuteList", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {

                if (TextUtils.isEmpty(result)) {
                    return;
                }
                if (result == null) return;
                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    // Only status 1 stores the data object, written back out as a JSON string; any
                    // other status leaves the earlier cached text in place.
                    int statu = Integer.valueOf(jo.getInt("status"));
                    if (statu == 1) {
                        String data = jo.getJSONObject("data").toString();
                        //缓存的里所信息
                        SharedPreferences.Editor mInfo = BoxApplication.getInstance().getSharedPreferences("RULE_TEXT", Context.MODE_PRIVATE).edit();
                        mInfo.putString("RULE_TEXT", data);
                        mInfo.commit();
                    }
                } catch (Exception ex) {
                    Log.d("exception", ex.toString());
                }

            }
        });
    }


    /**
     * Show-type codes compared with RuleTipBean.getShowType(). Type 1 has no branch of its own: it
     * reaches the shared message-ID check and is otherwise shown on every call.
     */
    public static final String SHOW_TYPE_COIN_TRANSFER = "0";// 0：不提示
    public static final String SHOW_TYPE_SHOW_PER = "1";//1：每次登陆都提示
    public static final String SHOW_TYPE_UNSHOW_THIS_LOGIN = "2";//2：当次登陆不再提示
    public static final String SHOW_TYPE_SHOW_NEVER = "3";//只提示一次

    public static final String FRAGMENT_TAG = "rule_tip_fragment_dialog";
    public static final int ACTIVITY_RESULT_REQUESTCODE = 191;

    public static final String SHOW_TRANSFER_TEXT = "10";
}
