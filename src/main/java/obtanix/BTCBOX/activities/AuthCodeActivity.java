/*
 * Runs a login-code screen: the user enters an account code, a captcha or mixed verification and
 * optionally a GA code, and the login button posts them to a commit endpoint. On success it chains
 * a user request and then an authentication status request, storing the status and closing the
 * screen when that status reads "2". Leaving a non-empty email field triggers a lookup whose bit
 * flags decide whether an alert appears and whether the GA field shows. Unless the caller turns
 * the check off, a non-empty getIsZhiWen value sends the user to FingerLoginActivity first. The
 * verification helper is shared by the click handler and the network callbacks, and finish()
 * releases and nulls it so late responses are ignored.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.finger.FingerLoginActivity;
import obtanix.BTCBOX.finger.FingerPariKeyHelperImpl;
import obtanix.BTCBOX.finger.FingerSettingActivity;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.MixVerityViewUtil;
import obtanix.BTCBOX.utils.PreferencesHelper;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LOGINACTIVITY";
    LinearLayout back;
    TextView register;
    TextView registerTV;
    TextView forgetPassWordTV;
    View loginBtn;
    EditText emailET;
    EditText passwordET;
    TextView gaTV;
    String email;
    String password;
    String ga;
    private MixVerityViewUtil mixVerityViewUtil;
    private LinearLayout code_image_ll;
    private BroadcastReceiver dynamicReceiver;
    BoxApplication jubiApplication;

    /**
     * Intent extra key a caller sets to false to skip the redirect to FingerLoginActivity in
     * onCreate.
     */
    public static final String LOGIN_SHOULD_CHECK_ZHIWEN="LOGIN_SHOULD_CHECK_ZHIWEN";
    /**
     * Defaults to true, so the redirect check runs when the starting intent lacks the extra.
     */
    private boolean mShouldCheckZhiwen=true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets result code 0, the value of Activity.RESULT_CANCELED, with an empty intent as the
        // screen is torn down.
        setResult(0, new Intent());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jubiApplication=(BoxApplication) getApplication();
        setContentView(R.layout.activity_auth_code);
        IntentFilter dynamicFilter=new IntentFilter();
        dynamicFilter.addAction("LOG");

        Intent intent=getIntent();
        if(intent!=null){
            mShouldCheckZhiwen=intent.getBooleanExtra(LOGIN_SHOULD_CHECK_ZHIWEN,true);
        }

        if(mShouldCheckZhiwen){
            // Any non-empty value counts, so the redirect happens unless getIsZhiWen returns
            // exactly the empty string.
            if(!"".equals(UserHelper.getInstance().getIsZhiWen())){
                Intent fintent=new Intent(this,FingerLoginActivity.class);
                startActivity(fintent);
                // finish() does not return early, so the rest of onCreate still runs and builds
                // the views and the verification helper.
                finish();
            }
        }

        // On any broadcast it receives, this receiver closes the screen.
        dynamicReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("OK");
                finish();
            }
        };
        initView();
        initListener();
        initVerityUtil();
    }

    /**
     * The helper must exist before onResume runs, because onResume calls into it without a null
     * check.
     */
    private void initVerityUtil(){
        ViewGroup rootView = ((ViewGroup) this.findViewById(R.id.ll_gt));
        mixVerityViewUtil = new MixVerityViewUtil(this);
        // The helper draws its verification widget inside the ll_gt container.
        mixVerityViewUtil.prepare(rootView);
    }

    @Override
    protected void onResume() {
        mixVerityViewUtil.onResume();
        super.onResume();
    }

    void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        register = (TextView) findViewById(R.id.login_textView);

        emailET = (EditText) findViewById(R.id.mail_login_et);
        SharedPreferences sp = getSharedPreferences("emailET", 0);
        passwordET = (EditText) findViewById(R.id.password_login_et);
        loginBtn = findViewById(R.id.login_btn);
        gaTV = (TextView) findViewById(R.id.ga_login_et);
        // Starts hidden; verifEmail shows it only when the server's flags have the 0x04 bit set.
        gaTV.setVisibility(View.GONE);
        forgetPassWordTV = (TextView) findViewById(R.id.forget_password_tv);

        forgetPassWordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthCodeActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN");

    }

    void initListener() {
        loginBtn.setOnClickListener(this);
        emailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires only when the email field loses focus while holding text, so gaining focus
                // or leaving it empty sends no lookup.
                if (!emailET.getText().toString().equals("") && !hasFocus) {
                    // Both values are stored in fields because verifEmail reads email from the
                    // field rather than taking a parameter.
                    email = emailET.getText().toString();
                    password = passwordET.getText().toString();
                    verifEmail();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        // 设置 注册按钮点击的监听器
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AuthCodeActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back press event, not to key repeats, by closing the screen
        // before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent local = new Intent().setAction("LOG")
                    .putExtra("msg", "LOGOUT");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.login_btn) {
            ga = gaTV.getText().toString();

            String strParam = "&usercode=" + Uri.encode(emailET.getText().toString())
                    + "&captcha="
                    + Uri.encode(mixVerityViewUtil.getImageCode().toString().trim()) + "&ga=" + Uri.encode(ga)
                    + "&versioncode=" + AppUtil.getVersionCode(AuthCodeActivity.this);

            // type "1" is the geetest verification
            if (TextUtils.equals(mixVerityViewUtil.getType(), "1")) {
                String gtVerityStr = mixVerityViewUtil.getGeetestString();
                if (TextUtils.isEmpty(gtVerityStr)) {
                    ToastUtil.updateUI(AuthCodeActivity.this, getString(R.string.t_complete_verity));
                    return;
                }
                // The helper's string is appended after a new "&" because it is expected to
                // already be a key=value form.
                strParam = strParam + "&" + gtVerityStr;
            }

            // The session this request opens is what the following user and status requests rely
            // on, so they run only inside its success branch.
            HttpUtil.AsyncPostRequest(AuthCodeActivity.this, "https://appapi.coinexchange.example/ajax/user/commitcode", strParam, new HttpCallBack() {
                @Override
                public void httpCallBack(String response) {
                    // The verification view is refreshed for every response, including a null one,
                    // unless the screen has already finished.
                    if (mixVerityViewUtil == null) {
                        return;
                    }
                    mixVerityViewUtil.refreshView();
                    Log.e("confirm", String.valueOf(response));
                    if (response == null) {
                        mixVerityViewUtil.refreshView();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt accepts a numeric 1 or the string "1"; any other status shows the
                        // server's msg in an alert.
                        if (jsonObject.getInt("status") == 1) {

                            HttpUtil.AsyncGetRequest(AuthCodeActivity.this, "https://appapi.coinexchange.example/ajax/user/user", new HttpCallBack() {
                                @Override
                                public void httpCallBack(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The status is compared as text, so both 1 and "1" pass.
                                        if (jsonObject.get("status").toString().equals("1")) {
                                            getUserAuthStatus();
                                        } else {
                                            // A failure here shows the server's msg; a parse error
                                            // in the catch below shows the exception text instead.
                                            CustomAlertDialog.normalAlert("", jsonObject.get("msg").toString(), "確認", AuthCodeActivity.this);
                                        }
                                    } catch (Exception e) {
                                        Log.d("exception", e.toString());
                                        CustomAlertDialog.normalAlert("", e.toString(), "確認", AuthCodeActivity.this);
                                    }
                                }
                            });
                        } else {
                            BoxAlertDialog.getAlertDialog(AuthCodeActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or has no status, is only logged, leaving the
                        // user on the screen.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void getUserAuthStatus() {
        // Called only after the user request succeeds, this request decides whether the login
        // screen closes.
        HttpUtil.AsyncGetRequest(AuthCodeActivity.this, "https://appapi.coinexchange.example/api/user/getAuthStatus", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("status").toString().equals("1")) {
                        String authsta = jsonObject.getJSONObject("data").getString("authsta");
                        // Only "2" is stored and closes the screen; other values leave the user
                        // here with nothing shown.
                        if (authsta.equals("2")) {
                            UserHelper.getInstance().setAuthStatus(authsta);
                            finish();
                        }
                    } else {
                        // Non-success responses and exceptions are only logged, so the user sees
                        // no message.
                        Log.d("exception", "获取用户信息失败");
                    }
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        });
    }

    /**
     * Reached only from onActivityResult after the 191 request returns the confirmation extra.
     */
    private void setFirstLogin() {

        boolean isFirstLogin = UserHelper.getInstance().getFirstLogin();
        String hasFingerPrintApi = PreferencesHelper.rPreferences("hasFingerPrintApi", AuthCodeActivity.this);
        FingerPariKeyHelperImpl mFingerKeyHelper = new FingerPariKeyHelperImpl(this);
        // All three must hold: the stored first-login flag, the "hasFingerPrintApi" preference
        // equal to "1", and fingerprint hardware the helper detects.
        if (isFirstLogin && hasFingerPrintApi.equals("1") && mFingerKeyHelper.isHardwareDetected()) {
            // Cleared before the dialog opens, so the prompt appears at most once even if the user
            // dismisses it.
            UserHelper.getInstance().setFirstLogin(false);
            BoxAlertDialog.getAlertDialog(AuthCodeActivity.this, getString(R.string.zhiwen), getString(R.string.cancle), getString(R.string.ok), new BoxAlertDialog.DialogBothCallBack() {
                @Override
                public void setLeftOnClickListener(Dialog dialog, View v) {
                    dialog.dismiss();
                    // Choosing cancel still reports RESULT_OK with a MainActivity intent, matching
                    // the path where no prompt is shown.
                    Intent intent = new Intent(AuthCodeActivity.this, MainActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void setROnClickListener(Dialog dialog, View v) {
                    dialog.dismiss();
                    // Choosing OK opens FingerSettingActivity and closes this screen without
                    // setting a result.
                    Intent intent = new Intent(AuthCodeActivity.this, FingerSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            setResult(RESULT_OK, new Intent(AuthCodeActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra must carry the literal text "RuleTip_Ensure" under the key of the same name; a
        // missing extra or any other value does nothing.
        if (requestCode == 191 && data != null && TextUtils.equals("RuleTip_Ensure", data.getStringExtra("RuleTip_Ensure"))) {
            setFirstLogin();
        }
    }

    private void verifEmail() {
        // Only the email is sent, posted as form data; the password copied beside it is not used
        // here.
        HttpUtil.AsyncPostRequest(AuthCodeActivity.this, "https://appapi.coinexchange.example/ajax/user/regemail/symbol/1", "email=" + Uri.encode(email), new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                if (response == null) {
                    LogUtil.e(TAG, "获得GA失败");
                } else {
                    try {
                        LogUtil.e(TAG, response);
                        JSONObject jsonObject = new JSONObject(response);
                        // The data field is a bit set; for example, 5 gives a register bit of 1
                        // and a GA bit of 4, so no alert is shown and the GA field becomes
                        // visible.
                        int status = jsonObject.getInt("data");
                        int register = status & 0x01;
                        LogUtil.e(TAG, String.valueOf(register));
                        LogUtil.e(TAG, String.valueOf(status & 0x02));
                        int ga = (status & 0x04);
                        LogUtil.e(TAG, String.valueOf(ga));
                        // With the low bit clear, such as data 4, the server's msg is shown, but
                        // the GA visibility still updates below.
                        if (register == 0) {
                            BoxAlertDialog.getAlertDialog(AuthCodeActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                        }
                        if (ga == 0) {
                            gaTV.setVisibility(View.GONE);
                        } else {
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
        // The helper is released and then nulled, so the commit callback's null check drops any
        // response that arrives after the screen closes.
        if (mixVerityViewUtil != null) {
            mixVerityViewUtil.clearQuote();
        }
        mixVerityViewUtil = null;
        super.finish();
    }
}
