/*
 * Wraps the Geetest SDK for two flows. The singleton drives a GT3GeetestUtils widget: init links
 * one GTVerityListenr to the SDK object, and on each tap the listener fetches setup JSON from the
 * server and passes it on. A successful check stores a query string that getResultString returns.
 * cancelUtils drops both objects, after which onResume rebuilds them by inflating a fresh layout
 * and calling reset. The static bind helpers create a new GT3GeetestUtilsBind per use, fetch the
 * same setup JSON, and hand results to a GtBindListener subclass.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import obtanix.BTCBOX.base.BoxApplication;

import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.geetest.sdk.GT3GeetestListener;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.Gt3GeetestTestMsg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极验验证工具
 *
 */
public class GTVerityUtil2 {

    /**
     * Created lazily by getInstance and shared by every caller, so reset and cancelUtils affect
     * every screen using it.
     */
    private static GTVerityUtil2 mGTVerityUtil2;

    /**
     * Null after cancelUtils; onResume treats null as the signal to rebuild.
     */
    public GT3GeetestUtils gt3GeetestUtils;

    private GTVerityListenr mGtListener;
    /**
     * Told by the inner listener when the setup reply cannot be parsed.
     */
    private MixVerityViewUtil.VerityListener verityListener;

    /**
     * Double-checked creation; the first call also runs init with the application context.
     */
    public static GTVerityUtil2 getInstance() {
        if (mGTVerityUtil2 == null) {
            synchronized (GTVerityUtil2.class) {
                if (mGTVerityUtil2 == null) {
                    mGTVerityUtil2 = new GTVerityUtil2();
                }
            }
        }
        return mGTVerityUtil2;
    }

    private GTVerityUtil2() {
        init(null);
    }

    /**
     * 初始化极验，context 为空时使用应用的 context
     * @param context context
     */
    private void init(Context context){
        // Reuses the existing listener and SDK object when present, so repeated calls only refresh
        // the context and clear the stored result. Both objects are recreated only after
        // cancelUtils has nulled them.
        if (context == null){
            context = BoxApplication.myApp.appContext;
        }

        /* 极验的自定义监听*/
        if (mGtListener == null) {
            mGtListener = new GTVerityListenr();
        }
        mGtListener.setContext(context);
        mGtListener.clearData();

        if (gt3GeetestUtils == null) {
            gt3GeetestUtils = GT3GeetestUtils.getInstance(context);
        }

        gt3GeetestUtils.getISonto();


        // The listener needs the SDK object to pass setup JSON to it and to finish or close the
        // check in its callbacks.
        mGtListener.setGt3GeetestUtils(gt3GeetestUtils);

        // 设置gtlistener
        gt3GeetestUtils.getGeetest("","","ja",mGtListener);
    }

    /**
     * @return 返回验证结果字符串。
     */
    public String getResultString(){
        // Returns "" until a check succeeds, and again after each reset. After a success it
        // returns the "geetest_challenge=...&geetest_validate=...&geetest_seccode=..." string. It
        // returns null once cancelUtils has run.
        if (mGtListener != null){
            return mGtListener.getmResultString();
        }
        return null;
    }

    /**
     * 重置验证
     */
    public void reset(Context context) {
        if (mGtListener != null){
            mGtListener.clearData();
        }
        // A null context falls back to the application context inside init.
        init(context);
    }

    public void onResume(Context context, ViewGroup gtViewParent, int layoutId){
        onResume(context,gtViewParent,layoutId,false);
    }

    /**
     * 未初始化或强制时，重新添加验证view并重置
     *
     * @param gtViewParent 用来添加gtview的parent，ViewGroup
     * @param layoutId     需要addView的layoutId
     */
    public void onResume(Context context, ViewGroup gtViewParent, int layoutId,boolean isForce) {
        // With isForce false this does nothing while an SDK object exists, so calling it on every
        // resume rebuilds only after cancelUtils. All of the parent's children are removed before
        // the new layout is added.
        if (gt3GeetestUtils == null || isForce) {
            gtViewParent.removeAllViews();
            gtViewParent.addView(View.inflate(context, layoutId, null));
            reset(context);
        }
    }


    /**
     * 根据type 决定验证界面的展示
     * @param type
     */
    public void onType(String type, View vvMixViewParent, View gtViewParent){
        // 设置验证view，判断是geetest还是mixverity
        if (TextUtils.equals(type,"1")) {
            // Only the exact string "1" selects the Geetest view; null, "0" or any other value
            // shows the mixed-verification view.
            gtViewParent.setVisibility(View.VISIBLE);
            vvMixViewParent.setVisibility(View.GONE);
        } else {
            gtViewParent.setVisibility(View.GONE);
            vvMixViewParent.setVisibility(View.VISIBLE);
        }
    }

    public void showError(){
        // Needs a live SDK object; the field is null after cancelUtils.
        gt3GeetestUtils.gt3CloseButton();
    }

    /**
     * 释放极验实例和监听
     */
    public void cancelUtils() {
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.cancelUtils();
        }
        if (mGtListener != null){
            mGtListener.clearAll();
        }
        // Nulling both fields is what makes the next onResume rebuild the widget.
        mGtListener = null;
        gt3GeetestUtils = null;
    }

    public MixVerityViewUtil.VerityListener getVerityListener() {
        return verityListener;
    }

    public void setVerityListener(MixVerityViewUtil.VerityListener verityListener) {
        this.verityListener = verityListener;
    }

    //获取api1
    public static void requestApi1(final Activity context, final OnCheckTypeListener onCheckTypeListener){
        // The callback does nothing once the activity is finishing, so onCheckType is then never
        // called.
        String url = "https://appapi.exchange.example/index/geetestCaptcha";
        HttpUtil.AsyncPostRequest(context, url, "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                if (context.isFinishing()){
                    return;
                }
                JSONObject api1_json;
                String verityType;
                try {
                    api1_json = new JSONObject(result);
                    verityType = api1_json.getString("success");
                    // An empty "success" becomes "0". A missing key or an unreadable reply throws,
                    // and the listener is then called with "0".
                    verityType = TextUtils.isEmpty(verityType) ? "0" : verityType;
                    onCheckTypeListener.onCheckType(verityType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onCheckTypeListener.onCheckType("0");
                }
            }
        });
    }

    //-----------------------------------绑定的极验部分，----------------------------------------//

    /**
     * 绑定极验的实例。
     * @param context
     * @return
     */
    public static GT3GeetestUtilsBind getBindGT(Context context){
        // Unlike the singleton, each call builds a separate bind object, which the caller then
        // passes to clickBindView and cancelBind.
        GT3GeetestUtilsBind gt3GeetestUtils = new GT3GeetestUtilsBind(context);
        gt3GeetestUtils.getISonto();
        return gt3GeetestUtils;
    }

    /**
     * 绑定极验的 UI。
     * @param context 带有网络请求的上下文
     * @param gtBindListener 本次请求需要的监听
     */
    public static void clickBindView(final Activity context, final GT3GeetestUtilsBind gt3GeetestUtils, final GtBindListener gtBindListener){
        // Set before the request so the listener's result callback can finish or close this same
        // object.
        gtBindListener.gt3GeetestUtils = gt3GeetestUtils;
        HttpUtil.AsyncPostRequest(context, "https://appapi.exchange.example/index/geetestCaptcha", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                if (context.isFinishing()){
                    return;
                }
                JSONObject api1_json;
                try {
                    // The SDK receives the listener before the setup JSON. A reply that is not
                    // JSON is only logged, and neither getGeetest nor gtSetApi1Json is called for
                    // that click.
                    api1_json = new JSONObject(result);
                    gt3GeetestUtils.getGeetest(context,"","","ja",gtBindListener);
                    gt3GeetestUtils.gtSetApi1Json(api1_json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消GTBIND的实例和绑定的监听
     * @param gt3GeetestUtils
     * @param gtBindListener
     */
    public static void cancelBind(GT3GeetestUtilsBind gt3GeetestUtils,GtBindListener gtBindListener){
        // Either argument may be null. Clearing the listener's reference makes later result
        // callbacks skip their gt3TestFinish and gt3TestClose calls.
        if (gt3GeetestUtils != null){
            gt3GeetestUtils.cancelUtils();
        }
        if (gtBindListener != null){
            gtBindListener.gt3GeetestUtils = null;
        }
    }

    /**
     * A subclass overrides one onSuccess overload, and isNeedStringResult picks which one
     * gt3GetDialogResult calls.
     */
    abstract public static class GtBindListener extends GT3GeetestBindListener{

        public GT3GeetestUtilsBind gt3GeetestUtils;

        public boolean isNeedStringResult = true;

        @Override
        public boolean gt3SetIsCustom() {
            return true;
        }

        @Override
        public void gt3GetDialogResult(boolean status, String result) {
            super.gt3GetDialogResult(status, result);
            // On success the three geetest_* fields are read from the result JSON. If any is
            // missing, the method returns before onSuccess and before the second gt3TestFinish.
            // With values a, b and c, the string form is
            // "geetest_challenge=a&geetest_validate=b&geetest_seccode=c", and the map holds the
            // same three keys.
            if (status) {
                if (gt3GeetestUtils != null){
                    gt3GeetestUtils.gt3TestFinish();
                }
                Map<String, String> params = new HashMap<>();
                StringBuilder resultString = new StringBuilder();
                String geetest_challenge,geetest_validate,geetest_seccode;
                try {

                    JSONObject obj_res = new JSONObject(result);

                    geetest_challenge = obj_res.getString("geetest_challenge");
                    geetest_validate = obj_res.getString("geetest_validate");
                    geetest_seccode = obj_res.getString("geetest_seccode");

                    // 处理验证成功的结果
                    params.put("geetest_challenge",geetest_challenge);
                    params.put("geetest_validate",geetest_validate);
                    params.put("geetest_seccode",geetest_seccode);
                    resultString.append("geetest_challenge=").append(geetest_challenge).append("&geetest_validate=").append(geetest_validate).append("&geetest_seccode=").append(geetest_seccode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (isNeedStringResult){
                    onSuccess(resultString.toString());
                } else {
                    onSuccess(params);
                }

                if (gt3GeetestUtils != null){
                    gt3GeetestUtils.gt3TestFinish();
                }
            } else {
                // A failed check closes the bind widget instead of finishing it.
                if (gt3GeetestUtils != null){
                    gt3GeetestUtils.gt3TestClose();
                }
            }
        }

        /**
         * Default handlers do nothing, so a subclass that overrides neither overload receives no
         * result.
         */
        public void onSuccess(Map<String, String> params) {

        }

        public void onSuccess(String params){

        }
    }

    public interface OnCheckTypeListener {
        void onCheckType(String verityType);
    }

    /**
     * Inner rather than static, so its parse-error path can reach the outer verityListener.
     */
    class GTVerityListenr extends GT3GeetestListener {

        private String mResultString;

        public GT3GeetestUtils gt3GeetestUtils;
        public Context context;
        public JSONObject api1_json;
        /**
         * Holds the last non-empty check type seen. clearData does not reset it, so
         * verityType(...) fires only when a reply's type differs from the previous one, even
         * across resets.
         */
        public String verityType = "";

        public void clearData(){
            api1_json = null;
            mResultString = "";
        }

        public void clearAll(){
            clearData();
            context = null;
        }

        public String getmResultString(){
            return mResultString;
        }

        /**
         * A non-Activity context, such as the application context init may pass, never stops the
         * callback; only a finishing Activity does.
         */
        public void requestApi1(final Context context, final boolean isSetData) {
            String url = "https://appapi.exchange.example/index/geetestCaptcha";
            HttpUtil.AsyncPostRequest(context, url, "", new HttpCallBack() {
                @Override
                public void httpCallBack(String result) {
                    if (context instanceof Activity){
                        if (((Activity) context).isFinishing()){
                            return;
                        }
                    }
                    JSONObject api1_json;
                    try {
                        api1_json = new JSONObject(result);
                        setApi1_json(api1_json,isSetData);
                    } catch (JSONException e) {
                        if (verityListener != null){
                            verityListener.onGeeTestApi1Error();
                        }
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public boolean gt3SetIsCustom() {
            return true;
        }


        public void setContext(Context context){
            this.context = context;
        }

        public void setGt3GeetestUtils(GT3GeetestUtils gt3GeetestUtils) {
            this.gt3GeetestUtils = gt3GeetestUtils;
        }

        /**
         * Example: the stored type is "" and a reply has success "1". The type becomes "1",
         * verityType("1") runs, and with isSetData true the JSON goes to the SDK. A second "1"
         * reply skips the hook but still passes the JSON. A "0" reply runs the hook and passes
         * nothing. An empty or missing success stores the JSON and stops.
         */
        public void setApi1_json(JSONObject api1_json, boolean isSetData) {
            this.api1_json = api1_json;
            if (api1_json != null){
                String verityType = api1_json.optString("success");
                if (TextUtils.isEmpty(verityType) ) {
                    return;
                }
                if (!TextUtils.equals(this.verityType,verityType)){
                    this.verityType = verityType;
                    verityType(verityType);
                }

                if (TextUtils.equals("1",this.verityType)){
                    if (isSetData) {
                        if (gt3GeetestUtils != null){
                            gt3GeetestUtils.gtSetApi1Json(api1_json);
                        }
                    }
                }
            }
        }

        /**
         * Hook called on each change of check type; it does nothing here.
         */
        public void verityType(String verityType){

        }

        /**
         * Stores the query string that getResultString returns; params is not used here.
         */
        public void onVeritySuccess(Map<String, String> params, String result){
            mResultString = result;
        }

        @Override
        public void gtOnClick(boolean isClick) {
            // Each tap fetches fresh setup JSON with isSetData true, so a type "1" reply is handed
            // to the SDK, and dialog touch is turned off. gt3DialogSuccessResult later sets
            // Gt3GeetestTestMsg's touch flag to true.
            if (isClick) {
                requestApi1(context,true);
                gt3GeetestUtils.setDialogTouch(false);
            }
        }

        @Override
        public void gt3DialogSuccessResult(String result) {
            super.gt3DialogSuccessResult(result);
            //设置可以点击
            Gt3GeetestTestMsg.setCandotouch(true);
        }

        @Override
        public void gt3GetDialogResult(boolean status, String result) {
            if (status) {
                if (gt3GeetestUtils != null){
                    gt3GeetestUtils.gt3TestFinish();
                }
                Map<String, String> params = new HashMap<>();
                StringBuilder resultString = new StringBuilder();
                String geetest_challenge,geetest_validate,geetest_seccode;
                // Unlike the bind listener, a parse error still falls through to onVeritySuccess.
                // The puts follow all three reads, so a missing key leaves params empty and the
                // stored result "", the same as before any check.
                try {
                    // 将结果转为 Map 和参数字符串
                    JSONObject obj_res = new JSONObject(result);

                    geetest_challenge = obj_res.getString("geetest_challenge");
                    geetest_validate = obj_res.getString("geetest_validate");
                    geetest_seccode = obj_res.getString("geetest_seccode");

                    // 处理验证成功的结果
                    params.put("geetest_challenge",geetest_challenge);
                    params.put("geetest_validate",geetest_validate);
                    params.put("geetest_seccode",geetest_seccode);
                    resultString.append("geetest_challenge=").append(geetest_challenge).append("&geetest_validate=").append(geetest_validate).append("&geetest_seccode=").append(geetest_seccode);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                onVeritySuccess(params, resultString.toString());

            } else {
                // A failed check calls gt3CloseButton, the same call showError makes.
                if (gt3GeetestUtils != null){
                    gt3GeetestUtils.gt3CloseButton();
                }
            }
        }

    }

}
