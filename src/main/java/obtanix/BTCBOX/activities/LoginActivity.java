/*
 * Runs the sign-in screen. It restores the last saved email and may hand off straight to
 * FingerLoginActivity. It looks up the typed email to decide whether the ga field is shown. It
 * then posts the credentials together with the value from the verification helper. A status-1
 * reply saves the email, fires two follow-up requests whose results land in the UserHelper
 * singleton, broadcasts a "LOG" intent with msg "LOGIN", and ends in setFirstLogin, which sets the
 * result and may offer fingerprint setup. Network callbacks null-check mixVerityViewUtil because
 * finish() clears it while replies may still arrive.
 */
package obtanix.BTCBOX.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.finger.FingerLoginActivity;
import obtanix.BTCBOX.finger.FingerPariKeyHelperImpl;
import obtanix.BTCBOX.finger.FingerSettingActivity;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.MixVerityViewUtil;
import obtanix.BTCBOX.utils.PreferencesHelper;
import obtanix.BTCBOX.utils.RuleTipDialog;
import obtanix.BTCBOX.utils.RuleTipUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in activity that also handles its own login button clicks; verification, network and
 * session state are delegated to MixVerityViewUtil, HttpUtil and UserHelper.
 */
public class LoginActivity  extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "LOGINACTIVITY";
    /**
     * Boolean intent extra read in onCreate; passing false keeps the user on this screen even when
     * UserHelper reports a stored getIsZhiWen value.
     */
    public static final String LOGIN_SHOULD_CHECK_ZHIWEN ="LOGIN_SHOULD_CHECK_ZHIWEN";
    LinearLayout back;
    TextView register;
    TextView registerTV;
    EditText emailET,passwordET;
    View loginBtn;
    TextView gaTV;
    BoxApplication jubiApplication;
    String email,password,ga;
    TextView forgetPassWordTV;
    private LinearLayout code_image_ll; //验证码
    private BroadcastReceiver dynamicReceiver ;
    /**
     * Defaults to true, so a launch without the extra behaves like a launch that asks for the
     * redirect check.
     */
    private boolean mShouldCheckZhiwen=true;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets a cancelled result with an empty intent whenever the screen is torn down.
        setResult(RESULT_CANCELED,new Intent());
    }
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // A pending SLMsg is shown once in a dialog and then reset to empty, so the next resume
        // does not show it again.
        if(!UserHelper.getInstance().getSLMsg().equals("")) {
            BoxAlertDialog.getAlertDialog(this,UserHelper.getInstance().getSLMsg(),getString(R.string.ok));
            UserHelper.getInstance().setSLMsg("");
        }
    }
    private MixVerityViewUtil mixVerityViewUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jubiApplication = (BoxApplication) getApplication();
        setContentView(R.layout.activity_login);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOG");
        Intent intent=this.getIntent();
        if(intent!=null){
            // getBooleanExtra falls back to true when the extra is absent.
            mShouldCheckZhiwen=intent.getBooleanExtra(LOGIN_SHOULD_CHECK_ZHIWEN,true);
        }
        // Redirects when the flag is on and getIsZhiWen is non-empty. onCreate keeps running after
        // finish(), so the views and mixVerityViewUtil below are still set up.
        if(mShouldCheckZhiwen&&!"".equals(UserHelper.getInstance().getIsZhiWen())){
            Intent intent1=new Intent(this, FingerLoginActivity.class);
            startActivity(intent1);
            this.finish();
        }
        // Finishes this activity for any intent it is handed, whatever its action or extras.
        dynamicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("OK");
                LoginActivity.this.finish();
            }
        };

        // initView must run before initListener because the listeners attach to the views it looks
        // up; initVerityUtil creates mixVerityViewUtil, which onResume dereferences without a null
        // check.
        initView();
        initListener();
        initVerityUtil();
    }

    /**
     * 初始化行为验证码和图片验证码
     */
    private void initVerityUtil(){
        // The verification widgets are prepared inside the ll_gt container of activity_login.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.ll_gt);
        mixVerityViewUtil = new MixVerityViewUtil(this);
        mixVerityViewUtil.prepare(viewGroup);
    }


    @Override
    protected void onResume() {
        // The helper is resumed before the framework's own onResume.
        mixVerityViewUtil.onResume();
        super.onResume();
    }

    void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        register = (TextView) findViewById(R.id.login_textView);
        emailET = (EditText) findViewById(R.id.mail_login_et);
        emailET.requestFocus();
        // The preference file and the key are both named "emailET"; the value is written after a
        // successful login and read back here to prefill the field.
        SharedPreferences sharedPreferences = getSharedPreferences("emailET", Activity.MODE_PRIVATE);
        emailET.setText(sharedPreferences.getString("emailET", ""));
        // Places the cursor after the restored text; with nothing saved the stored string is empty
        // and the cursor sits at 0.
        emailET.setSelection(sharedPreferences.getString("emailET","").length()) ;
        passwordET = (EditText) findViewById(R.id.password_login_et);
        loginBtn = findViewById(R.id.login_btn);
        gaTV = (TextView)findViewById(R.id.ga_login_et);
        // The ga field starts hidden and is shown only when verifEmail finds bit 4 set in the
        // server's data value.
        gaTV.setVisibility(View.GONE);
        forgetPassWordTV = (TextView)findViewById(R.id.forget_password_tv);
        forgetPassWordTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,ForgotPassword.class);
                LoginActivity.this.startActivity(intent);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN");

    }

    void initListener(){
        loginBtn.setOnClickListener(this);
        // Looks up the email only when the field loses focus and is non-empty, so focusing or
        // clearing an empty field sends no request.
        emailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!emailET.getText().toString().equals("")) {
                    if(!hasFocus){
                        // Both values are copied into fields; verifEmail reads only email.
                        email = emailET.getText().toString();
                        password = passwordET.getText().toString();
                        verifEmail();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();

            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held back key act once. The screen finishes and the event
        // is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent addressIntent = new Intent();
            Intent intent = addressIntent.setAction("LOG");
            intent.putExtra("msg","LOGOUT");
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onClick(View v) {
        // Builds a form body. Email and password are URL-encoded, the image code is trimmed, and
        // ga and the app version code are appended unencoded.
        if(v.getId() == R.id.login_btn) {//登录按钮
            ga = gaTV.getText().toString();
            String postStr = "email=" + Uri.encode(emailET.getText().toString()) + "&pw=" + Uri.encode(passwordET.getText().toString())
                    + "&captcha=" + mixVerityViewUtil.getImageCode().toString().trim() + "&ga=" +ga + "&versioncode="+AppUtil.getVersionCode(this);
            // For verification type "1" a non-empty verification string is required. If it is
            // empty, a toast asks the user to complete it and no request is sent; otherwise the
            // string is appended as extra form fields.
            if (TextUtils.equals(mixVerityViewUtil.getType(),"1")) {
                String geetestString = mixVerityViewUtil.getGeetestString();
                if (TextUtils.isEmpty(geetestString)) {
                    ToastUtil.updateUI(this, getString(R.string.t_complete_verity));
                    return;
                }
                postStr += "&" + geetestString;
            }
            HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/user/login", postStr, new HttpCallBack() {
                @Override
                public void httpCallBack(String s) {
                    // The verification view is refreshed on every non-null reply before the reply
                    // is read; the null check covers a reply arriving after finish() cleared the
                    // helper.
                    if (mixVerityViewUtil != null) {
                        mixVerityViewUtil.refreshView();
                    }
                    Log.e("login",String.valueOf(s));
                    if(s!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing "data" reads as empty, so it does not stop the success
                            // branch.
                            if(jsonObject.optString("data").equals("captcha")){
                                //显示图形验证码
                                if (mixVerityViewUtil != null && TextUtils.equals(mixVerityViewUtil.getType(), "2")) {
                                    mixVerityViewUtil.changeViewByType("2");
                                }
                            }
                            // Status 1 means success. Any other status shows the server's msg text
                            // in an alert.
                            if (jsonObject.getInt("status") == 1) {
                                UserHelper.getInstance().setStopPop("1");
                                UserHelper.getInstance().setGaPop("1");
                                Log.e("gaConTip111-UserHelper", UserHelper.getGaPop());
                                // The email is saved for prefilling next time only when the field
                                // is non-empty.
                                if(!emailET.getText().toString().equals("") && emailET.getText().toString() != null) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("emailET", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                    editor.putString("emailET",emailET.getText().toString());
                                    editor.commit();
                                }
                                AppUtil.hideSoftInput(LoginActivity.this,loginBtn);
                                Log.e("login", "success");

                                //获取精度
                                coinDecimalInfo();
                                UserHelper.getGaStatus(LoginActivity.this);
                                UserHelper.getInstance().setOutCoinDisplay(false);
                                UserHelper.getInstance().setAccount(emailET.getText().toString());
                                UserHelper.getGaStatus(LoginActivity.this);

                                // Independent request whose authsta value is stored in UserHelper.
                                // A non-1 status or any parse error is only logged and does not
                                // affect the login flow.
                                HttpUtil.AsyncGetRequest(LoginActivity.this, "https://appapi.exchange.example/api/user/getAuthStatus", new HttpCallBack() {
                                    @Override
                                    public void httpCallBack(String s) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(s);

                                            if (jsonObject.get("status").toString().equals("1")) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                String authSta = data.getString("authsta");
                                                Log.d("exception","获取用户信息失败");
                                                UserHelper.getInstance().setAuthStatus(authSta);
                                            } else {
                                                Log.d("exception","获取用户信息失败");
                                            }
                                        } catch (Exception e) {
                                            Log.d("exception",e.toString());
                                        }

                                    }
                                });

                                // Completes the login. If Gson yields no bean or no data, the
                                // callback returns without calling setLogin, so the screen stays
                                // open.
                                HttpUtil.AsyncGetRequest(LoginActivity.this, "https://appapi.exchange.example/ajax/user/user", new HttpCallBack() {
                                    @Override
                                    public void httpCallBack(String s) {
                                        UserBean userBean = new Gson().fromJson(s,UserBean.class);
                                        if (userBean == null || userBean.getData() == null) {
                                            return;
                                        }
                                        UserHelper.getInstance().setUid(userBean.getData().getUid());
                                        UserHelper.getInstance().setAuthType(userBean.getData().getAuth());
                                        // Auth "1" marks the session logged in and broadcasts
                                        // LOGIN at once. When showRuleTip returns false,
                                        // setFirstLogin runs directly; otherwise it runs from the
                                        // tip's onConfirm callback.
                                        if(userBean.getData().getAuth().equals("1")){
                                            UserHelper.getInstance().setLogin();
                                            Intent intentR = new Intent().setAction("LOG");
                                            intentR.putExtra("msg", "LOGIN");
                                            sendBroadcast(intentR);
                                            if (!RuleTipUtil.showRuleTip(LoginActivity.this, "login", new RuleTipDialog.RuleTipCallBack() {
                                                @Override
                                                public void onConfirm() {
                                                    setFirstLogin();
                                                }
                                            })) {
                                                setFirstLogin();
                                            }
                                        }else{

                                            // Any other auth value shows the login_not_auth
                                            // notice, and the login, broadcast and setFirstLogin
                                            // happen only after the user taps OK.
                                            BoxAlertDialog.getAlertDialog(LoginActivity.this,getString(R.string.login_not_auth),getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                                        @Override
                                                        public void setOnClickListener() {
                                                            UserHelper.getInstance().setLogin();
                                                            Intent intentR = new Intent().setAction("LOG");
                                                            intentR.putExtra("msg", "LOGIN");
                                                            sendBroadcast(intentR);
                                                            setFirstLogin();
                                                        }
                                            });
                                        }
                                    }});
                            }else{
                                BoxAlertDialog.getAlertDialog(LoginActivity.this, jsonObject.getString("msg"),getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, leaving the user on the screen with
                            // no message.
                            e.printStackTrace();
                        }
                    }else if (mixVerityViewUtil != null) {
                        mixVerityViewUtil.refreshView();
                    }
                }
            });
        }
    }

    /**
     * Offers fingerprint setup only when UserHelper reports a first login, the "hasFingerPrintApi"
     * preference equals "1", and the hardware is detected. For example, a first login on a device
     * with the preference set to "0" goes straight to the else branch.
     */
    private void setFirstLogin() {
        boolean first = UserHelper.getInstance().getFirstLogin();
        String rStr = PreferencesHelper.rPreferences("hasFingerPrintApi",this);
        FingerPariKeyHelperImpl fingerHelper  = new FingerPariKeyHelperImpl(this);
        if(first&&rStr.equals("1")&&fingerHelper.isHardwareDetected()) {
            // The first-login flag is cleared before the dialog appears, so the offer is made only
            // once whichever button is pressed.
            UserHelper.getInstance().setFirstLogin(false);
            BoxAlertDialog.getAlertDialog(LoginActivity.this, getString(R.string.zhiwen),
                    getString(R.string.cancle), getString(R.string.ok), new BoxAlertDialog.DialogBothCallBack() {
                @Override
                public void setLeftOnClickListener(Dialog dialog, View v) {

                    // Cancel returns RESULT_OK, with an intent naming MainActivity, to the caller.
                    dialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    setResult(RESULT_OK, intent);
                    LoginActivity.this.finish();
                }

                @Override
                public void setROnClickListener(Dialog dialog, View v) {

                    // Confirm opens FingerSettingActivity and finishes without setting RESULT_OK
                    // on this path.
                    dialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this, FingerSettingActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            });

        }else{
            setResult(RESULT_OK, new Intent(LoginActivity.this, MainActivity.class));
            LoginActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result for request code 191 continues the login flow only when the returned intent
        // carries the RuleTip_Ensure extra with the value "RuleTip_Ensure"; any other result
        // leaves the screen as it is.
        if(requestCode == 191){
            if(data!=null){
                if(TextUtils.equals("RuleTip_Ensure",data.getStringExtra("RuleTip_Ensure"))){
                    setFirstLogin();
                }
            }
        }

    }

    /**
     * Email校验
     */
    private void verifEmail(){
        // Posts the URL-encoded email captured by the focus listener; the reply's integer data
        // field is read as bit flags.
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/user/regemail/symbol/1", "email=" + Uri.encode(email), new HttpCallBack() {
            @Override
            public void httpCallBack(String s) {
                if(s==null){
                    LogUtil.e(TAG, "获得GA失败");
                }else{
                    try {
                        LogUtil.e(TAG,s);
                        JSONObject jsonObject = new JSONObject(s);
                        // Only bit 4 drives the view. For example, data 5 gives 5&4 = 4, so the ga
                        // field is shown, while data 3 gives 3&4 = 0, so it is hidden. A missing
                        // or non-integer data field throws JSONException, which is printed, and
                        // the visibility is left as it was.
                        int data = jsonObject.getInt("data");
                        LogUtil.e(TAG,String.valueOf(data&1));
                        LogUtil.e(TAG,String.valueOf(data&2));
                        LogUtil.e(TAG,String.valueOf(data&4));
                        if((data&4)==0){
                            gaTV.setVisibility(View.GONE);
                        }else{
                            gaTV.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void finish() {
        // Every exit path, including the receiver, back handling and setFirstLogin, goes through
        // this method. It releases the helper's references and nulls the field, which makes the
        // null checks in the login callbacks skip the refresh.
        if(mixVerityViewUtil!=null){
            mixVerityViewUtil.clearQuote();
        }
        mixVerityViewUtil=null;
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs only on ACTION_DOWN, so one tap is checked once rather than on every move event.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            hideKeyboard(ev, v, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the soft keyboard when a touch lands outside the focused EditText. Raw event
     * coordinates and getLocationOnScreen both use screen coordinates, so they can be compared
     * directly. A non-EditText focus or a null view leaves the keyboard alone, and any exception
     * is only printed.
     */
    public void hideKeyboard(MotionEvent ev, View v, Activity activity) {
        try {
            if (v != null && (v instanceof EditText)) {
                // The focused field's bounds are its screen position plus its size. For example,
                // left 40 and width 600 give right 640.
                int[] l = {0, 0};
                v.getLocationOnScreen(l);
                int left = l[0],
                        top = l[1],
                        right = left + v.getWidth(),
                        bottom = top + v.getHeight();
                // The bounds are inclusive, so a touch exactly on an edge counts as inside and
                // keeps the keyboard open.
                if (ev.getRawX() < left || ev.getRawX() > right
                        || ev.getRawY() < top || ev.getRawY() > bottom) {
                    // Click outside the existing edittext.
                    IBinder token = v.getWindowToken();
                    InputMethodManager im = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
   }
}
