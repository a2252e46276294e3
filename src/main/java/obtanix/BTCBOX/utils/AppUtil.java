/*
 * Static helpers for version and screen lookups, one shared OkHttp client, captcha dialogs that
 * lead to SMS code requests, popup and keyboard helpers, a stored language-change check and link
 * openers. The SMS flow runs in a fixed order. A show dialog method does nothing while the
 * countdown button still reports time. The CaptchaDialog result then picks a request method by its
 * datatype, and a reply with status 1 starts a countdown on that button that restores its text at
 * the end. Class loading needs BoxApplication.myApp set, because the static block reads its cache
 * directory.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.PDFViewerActivity;
import obtanix.BTCBOX.activities.WebViewActivity;
import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.callback.VerifyDialogResListener;
import obtanix.BTCBOX.utils.interceptor.AddCookiesInterceptor;
import obtanix.BTCBOX.utils.interceptor.CommonQueryParamsInterceptor;
import obtanix.BTCBOX.utils.interceptor.HttpCacheInterceptor;
import obtanix.BTCBOX.utils.interceptor.HttpHeaderInterceptor;
import obtanix.BTCBOX.utils.interceptor.SaveCookiesInterceptor;
import obtanix.BTCBOX.widget.MyCountdownTextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    private static VerifyDialogResListener verifyDialogResListener;

    public static void setLister(VerifyDialogResListener listener) {
        verifyDialogResListener = listener;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Falls back to 0 when the package manager cannot find this app's own package.
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取版本名称
     *
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        // Uses the same lookup as getVersionCode, but returns an empty string on failure.
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机分辨率
     *
     * @param context
     * @return 返回手机分辨率
     */
    public static int[] getScreenDispaly(Context context) {
        // The result is {width, height} in pixels of the default display, for example {1080,
        // 1920}.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int[] disPlays = new int[2];
        disPlays[0] = width;
        disPlays[1] = height;
        return disPlays;
    }

    /**
     * The static block below builds this client once and getInstance hands it out, so every caller
     * shares its connection pool, cache and interceptors.
     */
    private static OkHttpClient okHttpClient;

    //连接超时
    private static final long DEFAULT_CONNECT_TIMEOUT = 30;
    //读取超时
    private static final long DEFAULT_READ_TIMEOUT = 30;
    //写入超时
    private static final long DEFAULT_WRITE_TIMEOUT = 30;
    //缓存文件最大限制
    private static final long DEFAULT_CACHE_SIZE = 1024 * 1024 * 10;

    static {
        // All three timeouts are 30 seconds. The connection specs accept both plain http and
        // modern TLS, and a failed connection is retried.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) // 错误重连
                .connectionSpecs(Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS));

        // The literal contains the host name, so this test always passes and the pinner is always
        // installed. Calls to api.exchange.example then fail unless the server's chain matches the
        // listed SHA-256 pin.
        if ("https://api.exchange.example".contains("api.exchange.example")) {
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("api.exchange.example", "sha256/Txxcx+15uRCTWa4kGK+y8aLQfg5SIXezAKTLfbSWbDo=")
                    .build();
            builder.certificatePinner(certificatePinner);
        }
        // Interceptors run in the order they are added: header, cache, cookie add, cookie save,
        // then common query params.
        builder.addInterceptor(new HttpHeaderInterceptor());

        //设置缓存目录
        File cacheDirectory = BoxApplication.myApp.getExternalCacheDir();
        // getExternalCacheDir can return null, for example when external storage is unavailable,
        // and then the client has no HTTP cache. The size is 1024 * 1024 * 10 = 10,485,760 bytes.
        if (cacheDirectory != null) {
            builder.cache(new Cache(cacheDirectory, DEFAULT_CACHE_SIZE));
        }
        builder.addInterceptor(new HttpCacheInterceptor());
        builder.addInterceptor(new AddCookiesInterceptor());
        builder.addInterceptor(new SaveCookiesInterceptor());
        builder.addInterceptor(new CommonQueryParamsInterceptor());
        // This runs during class initialization, so a failure anywhere above, such as myApp not
        // yet set, surfaces as an ExceptionInInitializerError on the first use of AppUtil.
        okHttpClient = builder.build();
    }

    /**
     * 返回OKHttpClientBuilder（不含证书固定）
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        // Returns a fresh, unbuilt builder with the same timeouts, specs, cache and interceptors
        // as the shared client but with no certificate pinner, so callers can add settings before
        // build().
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) // 错误重连
                .connectionSpecs(Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS));

        builder.addInterceptor(new HttpHeaderInterceptor());
        //设置缓存目录
        File cacheDirectory = BoxApplication.myApp.getExternalCacheDir();
        if (cacheDirectory != null) {
            builder.cache(new Cache(cacheDirectory, DEFAULT_CACHE_SIZE));
        }
        builder.addInterceptor(new HttpCacheInterceptor());
        builder.addInterceptor(new AddCookiesInterceptor());
        builder.addInterceptor(new SaveCookiesInterceptor());
        builder.addInterceptor(new CommonQueryParamsInterceptor());
        return builder;
    }

    /**
     * Returns the shared pinned client from the static block, which is never rebuilt.
     */
    public static OkHttpClient getInstance() {
        return okHttpClient;
    }

    /**
     * 图形验证dialog  需要返回验证码的
     *
     * @param activity
     */
    public static void showResetTradePwDialog(Activity activity, final VerifyDialogResListener verifyListener) {
        // The listener hears back only when the positive button is pressed, and the dialog is
        // dismissed before that.
        CaptchaDialog.Builder builder = new CaptchaDialog.Builder(activity);
        builder.positiveButtonClickListener(new CaptchaDialog.CaptchaDialogInterface() {
            @Override
            public void OnClickListener(Dialog dialog, String datatype, String captcha) {
                dialog.dismiss();
                Log.d("999", captcha);
                // A datatype of "1" passes captcha through untouched, as text already in parameter
                // form. Anything else is wrapped, so captcha "ab12" becomes "captcha=ab12".
                if (TextUtils.equals(datatype, "1")) {
                    String param = captcha;
                    verifyListener.onVerifyCodeCallback(param);
                } else {
                    String param = "captcha=" + captcha;
                    verifyListener.onVerifyCodeCallback(param);
                }
            }
        });

        builder.create().show();
    }

    /**
     * 图形验证dialog，验证后发送短信验证码
     *
     * @param activity
     */
    public static void showVarifyDialog(Activity activity, MyCountdownTextView get_captcha, final String mobile, final String prefix, final VerifyDialogResListener verifyListener) {
        // While the button's countdown still reports time, no dialog opens, so a second request
        // cannot start during the wait.
        if (get_captcha.getTime() > 0)
            return;
        CaptchaDialog.Builder builder = new CaptchaDialog.Builder(activity);
        builder.positiveButtonClickListener(new CaptchaDialog.CaptchaDialogInterface() {
            @Override
            public void OnClickListener(Dialog dialog, String datatype, String captcha) {
                dialog.dismiss();
                Log.d("999", captcha);
                // The listener is told first and the SMS request goes out second. The "1" branch
                // forwards the text as is, while the other branch passes the bare captcha, which
                // getPhoneCodeReset prefixes itself.
                if (TextUtils.equals(datatype, "1")) {
                    String param = captcha;
                    verifyListener.onVerifyCodeCallback(param);
                    getPhoneCodeByGTReset(activity, get_captcha, param, mobile, prefix);
                } else {
                    String param = "captcha=" + captcha;
                    verifyListener.onVerifyCodeCallback(param);
                    getPhoneCodeReset(activity, get_captcha, captcha, mobile, prefix);
                }
            }
        });

        builder.create().show();
    }

    public static void getPhoneCodeByGTReset(Context context, MyCountdownTextView get_captcha, String captchaParams, String mobile, String prefix) {
        // captchaParams is appended after "&" with no key, so mobile "m", prefix "p" and "a=1&b=2"
        // give "mobile=m&prefix=p&a=1&b=2".
        String params = "mobile=" + mobile + "&prefix=" + prefix + "&" + captchaParams;
        Log.d("param", params);
        HttpUtil.AsyncPostRequest(context, "https://api.exchange.example/ajax/user/mobilesms/opt/verify/type/sms", params,
                new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        Log.d("phontcode", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The server msg is toasted whatever the status. If msg is missing,
                            // getString throws JSONException and neither the toast nor the
                            // countdown happens.
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                // The button's text is captured before the countdown changes it,
                                // so onFinish can put that text back and enable the button again.
                                final String msg = get_captcha.getText().toString().trim();
                                //倒计时
                                get_captcha.setEnabled(false);
                                get_captcha.setTime(60);
                                get_captcha.setAffterMessage(context.getString(R.string.time_after_get));
                                get_captcha.setOnFinishListener(new MyCountdownTextView.Callback() {
                                    @Override
                                    public void onFinish() {
                                        get_captcha.setEnabled(true);
                                        get_captcha.setText(msg);
                                    }
                                });
                                // The finish callback is set before start(), so it is in place
                                // when the countdown ends.
                                get_captcha.start();
                            } else {
                                // With a status other than 1 the button stays enabled, so the user
                                // can ask again at once.
                                LogUtil.e("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Handles the reply the same way as getPhoneCodeByGTReset, but sends the bare captcha under
     * the "captcha" key, as in "mobile=m&prefix=p&captcha=ab12".
     */
    private static void getPhoneCodeReset(Context context, MyCountdownTextView get_captcha, String captchaParams, String mobile, String prefix) {
        HttpUtil.AsyncPostRequest(context, "https://api.exchange.example/ajax/user/mobilesms/opt/verify/type/sms",
                "mobile=" + mobile + "&prefix=" + prefix + "&captcha=" + captchaParams, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                final String msg = get_captcha.getText().toString().trim();
                                //倒计时
                                get_captcha.setEnabled(false);
                                get_captcha.setTime(60);
                                get_captcha.setAffterMessage(context.getString(R.string.time_after_get));
                                get_captcha.setOnFinishListener(new MyCountdownTextView.Callback() {
                                    @Override
                                    public void onFinish() {
                                        get_captcha.setEnabled(true);
                                        get_captcha.setText(msg);
                                    }
                                });
                                get_captcha.start();
                            } else {
                                LogUtil.e("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 绑定手机 dialog
     *
     * @param activity
     */
    public static void showPhoneDialog(Activity activity, MyCountdownTextView get_captcha, final String mobile, final String prefix) {
        // Both branches post mobile and prefix to the bind endpoint. Unlike showVarifyDialog, no
        // listener is told of the captcha.
        if (get_captcha.getTime() > 0)
            return;
        CaptchaDialog.Builder builder = new CaptchaDialog.Builder(activity);
        builder.positiveButtonClickListener(new CaptchaDialog.CaptchaDialogInterface() {
            @Override
            public void OnClickListener(Dialog dialog, String datatype, String captcha) {
                dialog.dismiss();
                Log.d("999", captcha);
                if (TextUtils.equals(datatype, "1")) {
                    Log.d("get", datatype);
                    getPhoneCodeByGT(activity, get_captcha, captcha, mobile, prefix);
                } else {
                    Log.d("img", datatype);
                    getPhoneCode(activity, get_captcha, captcha, mobile, prefix);
                }
            }
        });

        builder.create().show();
    }

    /**
     * 向当前用户手机发送验证码 dialog
     *
     * @param activity
     */
    public static void showPhoneDialog(Activity activity, MyCountdownTextView get_captcha) {
        // This overload sends no mobile or prefix, and both branches post only the captcha data to
        // the user endpoint.
        if (get_captcha.getTime() > 0)
            return;
        CaptchaDialog.Builder builder = new CaptchaDialog.Builder(activity);
        builder.positiveButtonClickListener(new CaptchaDialog.CaptchaDialogInterface() {
            @Override
            public void OnClickListener(Dialog dialog, String datatype, String captcha) {
                dialog.dismiss();
                if (TextUtils.equals(datatype, "1")) {
                    getPhoneCodeByGT(activity, get_captcha, captcha);
                } else {
                    getPhoneCode(activity, get_captcha, captcha);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Posts "captcha=" plus the raw captcha, for example "captcha=ab12", and handles the reply
     * like the other SMS requests.
     */
    private static void getPhoneCode(Context context, MyCountdownTextView get_captcha, String captcha) {
        HttpUtil.AsyncPostRequest(context, "https://api.exchange.example/ajax/user/mobilesms/opt/user",
                "captcha=" + captcha, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                final String msg = get_captcha.getText().toString().trim();
                                //倒计时
                                get_captcha.setEnabled(false);
                                get_captcha.setTime(60);
                                get_captcha.setAffterMessage(context.getString(R.string.time_after_get));
                                get_captcha.setOnFinishListener(new MyCountdownTextView.Callback() {
                                    @Override
                                    public void onFinish() {
                                        get_captcha.setEnabled(true);
                                        get_captcha.setText(msg);
                                    }
                                });
                                get_captcha.start();
                            } else {
                                LogUtil.e("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * This method is public, so it can be called without the dialog. captcha must already be
     * parameter text, since it is appended after "&", as in "mobile=m&prefix=p&a=1".
     */
    public static void getPhoneCodeByGT(Context context, MyCountdownTextView get_captcha, final String captcha, String mobile, String prefix) {
        HttpUtil.AsyncPostRequest(context, "https://api.exchange.example/ajax/user/mobilesms/opt/bind",
                "mobile=" + mobile + "&prefix=" + prefix + "&" + captcha, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        Log.d("phontcode", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                final String msg = get_captcha.getText().toString().trim();
                                //倒计时
                                get_captcha.setEnabled(false);
                                get_captcha.setTime(60);
                                get_captcha.setAffterMessage(context.getString(R.string.time_after_get));
                                get_captcha.setOnFinishListener(new MyCountdownTextView.Callback() {
                                    @Override
                                    public void onFinish() {
                                        get_captcha.setEnabled(true);
                                        get_captcha.setText(msg);
                                    }
                                });
                                get_captcha.start();
                            } else {
                                LogUtil.e("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * This five-argument overload sends the bare captcha under the "captcha" key to the bind
     * endpoint.
     */
    private static void getPhoneCode(Context context, MyCountdownTextView get_captcha, String captcha, String mobile, String prefix) {
        HttpUtil.AsyncPostRequest(context, "https://api.exchange.example/ajax/user/mobilesms/opt/bind",
                "mobile=" + mobile + "&prefix=" + prefix + "&captcha=" + captcha, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                final String msg = get_captcha.getText().toString().trim();
                                //倒计时
                                get_captcha.setEnabled(false);
                                get_captcha.setTime(60);
                                get_captcha.setAffterMessage(context.getString(R.string.time_after_get));
                                get_captcha.setOnFinishListener(new MyCountdownTextView.Callback() {
                                    @Override
                                    public void onFinish() {
                                        get_captcha.setEnabled(true);
                                        get_captcha.setText(msg);
                                    }
                                });
                                get_captcha.start();
                            } else {
                                LogUtil.e("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * params is posted as the whole body with nothing added, so it must already be in key=value
     * form.
     */
    private static void getPhoneCodeByGT(Context context, MyCountdownTextView get_captcha, String params) {
        HttpUtil.AsyncPostRequest(context, "https://api.exchange.example/ajax/user/mobilesms/opt/user",
                params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                final String msg = get_captcha.getText().toString().trim();
                                //倒计时
                                get_captcha.setEnabled(false);
                                get_captcha.setTime(60);
                                get_captcha.setAffterMessage(context.getString(R.string.time_after_get));
                                get_captcha.setOnFinishListener(new MyCountdownTextView.Callback() {
                                    @Override
                                    public void onFinish() {
                                        get_captcha.setEnabled(true);
                                        get_captcha.setText(msg);
                                    }
                                });
                                get_captcha.start();
                            } else {
                                LogUtil.e("msg", jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 兼容旧版本弹出框
     *
     * @param popWindow
     * @param anchor
     */
    public static void showAsDropDown(PopupWindow popWindow, View anchor) {
        // On API 24 and later the popup is placed at absolute screen coordinates: x 0 is the
        // screen's left edge, not the anchor's. y is just below the anchor, so an anchor whose top
        // is at 300 with height 120 gives y 420.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] a = new int[2];
            anchor.getLocationOnScreen(a);
            popWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, a[1] + anchor.getHeight());
        } else {
            // Older versions use the platform's drop-down, which is positioned relative to the
            // anchor.
            popWindow.showAsDropDown(anchor);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //软键盘已弹出
        if (imm.isActive()) {
            // The view only supplies the window token, so any view in the same window works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    /***
     * 键盘弹起
     */
    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view is focused first, because the input method shows only for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }

    }

    /**
     * 系统语言是否切换了
     *
     * @param context
     * @return
     */
    public static boolean systemLangIsChange(Context context) {
        boolean isChange = false;
        String lastSystemLang = UserHelper.getInstance().getLastSystemLang();
        String currentSystemLang = AppUtil.systemLanguage();

        // On first use nothing is stored yet, so the current value is saved and no change is
        // reported.
        if (TextUtils.isEmpty(lastSystemLang)) {
            UserHelper.getInstance().setLastSystemLang(currentSystemLang);
            return isChange;
        }

        // A change is reported only once, because the new value is stored here. The next call with
        // the same language returns false.
        if (currentSystemLang.equals(lastSystemLang)) {
            isChange = false;
        } else {
            isChange = true;
            UserHelper.getInstance().setLastSystemLang(currentSystemLang);
        }

        return isChange;
    }

    /**
     * 获取语系，系统语言
     *
     * @return String
     */
    public static String systemLanguage() {
        // Returns Gson's JSON form of the default Locale rather than a bare language code, and
        // systemLangIsChange compares these strings whole.
        Gson gson = new Gson();
        String json = gson.toJson(Locale.getDefault());
        return json;
    }

    public static String localeLanguage(Context context) {
        Gson gson = new Gson();
        // Uses the same JSON form as systemLanguage, but reads the locale from the context's
        // resource configuration instead of the default Locale.
        String json = gson.toJson(context.getResources().getConfiguration().locale);
        return json;
    }

    public static void goBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // No handler check is made here, so if no app can view the uri, startActivity throws
        // ActivityNotFoundException. startBrowser checks first.
        activity.startActivity(intent);
    }

    public static void toViewUrl(Activity activity, String url) {
        // A null or empty url does nothing.
        if (TextUtils.isEmpty(url)) return;
        if (!url.contains("/index/index/pdf")) { // 跳转 网页
            WebViewActivity.start(activity, url);
        } else {//跳转pdf
            PDFViewerActivity.start(activity, url, "ExampleExchange");
        }
    }

    /**
     * 浏览器打开网页
     *
     * @param context
     * @param url
     */
    public static void startBrowser(Activity context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no app can view the uri, and then nothing happens.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
    }
}
