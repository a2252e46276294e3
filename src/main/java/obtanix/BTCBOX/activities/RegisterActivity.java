/*
 * Collects an email address, a password typed twice, agreement to the registration rules and an
 * image or slider verification, then hands them to SetTradeActivity. Leaving a non-empty email box
 * posts the address to the registration email check, and verifEmail stores the result in flag and
 * msg. The register button runs local checks in a fixed order. It then requires that stored flag
 * and posts the same email check again. Only when that second answer has status "1" does it start
 * the next screen. A "LOG" broadcast, registered for the activity's lifetime, closes this screen.
 */
package obtanix.BTCBOX.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.MixVerityViewUtil;
import obtanix.BTCBOX.utils.RuleAlertDialog;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private final static String TAG = "REGISTERACTIVITY";

    private EditText emailAddressET, passwordET, getPasswordRepeateET;
    private TextView registerBtn;
    private TextView errorTipTV;
    private MixVerityViewUtil mixVerityViewUtil;

    //是否点击同意注册规则
    private boolean isClickAgree = false;

    private View ll_rule;
    private ImageView iv_rule;
    /**
     * Registered in onCreate and unregistered in onDestroy; any broadcast with the "LOG" action
     * finishes this activity.
     */
    private BroadcastReceiver dynamicReceiver;

    /**
     * Set only by verifEmail's response: true after status "1", false after status "0". It starts
     * false, so registration is refused until an email check has succeeded.
     */
    private boolean flag;
    /**
     * Mirrors the email box through the text watcher; both email POSTs send this value, not a
     * fresh read of the view.
     */
    String email;
    /**
     * Server message from the last email check that returned status "0"; shown when the register
     * button finds flag false.
     */
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_register);
        initView();
        initListener();
        // The receiver matches only the "LOG" action string.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("LOG");
        dynamicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("OK");
                RegisterActivity.this.finish();
            }
        };
        registerReceiver(dynamicReceiver, mFilter);
    }


    private void initVerityUtil() {
        ViewGroup ll_gt = (ViewGroup) findViewById(R.id.ll_gt);
        mixVerityViewUtil = new MixVerityViewUtil(this);
        mixVerityViewUtil.prepare(ll_gt);
    }

    @Override
    protected void onResume() {
        // mixVerityViewUtil is created by initView inside onCreate, so it exists here; the image
        // code is refreshed each time the screen returns to the foreground.
        mixVerityViewUtil.onResume();
        mixVerityViewUtil.refreshImageCode();
        super.onResume();
    }

    @Override
    public void finish() {
        // Nulling the helper after clearQuote lets the pending registration callback detect that
        // the screen has been closed and stop before touching it.
        if (mixVerityViewUtil != null) {
            mixVerityViewUtil.clearQuote();
        }
        mixVerityViewUtil = null;
        super.finish();
    }

    void initView() {
        setBackVisible(new LoginActivity());
        setOption(10);
        setBarTitle(getString(R.string.register_title));
        emailAddressET = (EditText) findViewById(R.id.email_address_register_tv);
        passwordET = (EditText) findViewById(R.id.password_register_et);
        getPasswordRepeateET = (EditText) findViewById(R.id.password_repeat_register_tv);
        registerBtn = (TextView) findViewById(R.id.next_register_tvbtn);
        ll_rule = findViewById(R.id.ll_rule);
        iv_rule = (ImageView) findViewById(R.id.iv_rule_check);

        errorTipTV = (TextView) findViewById(R.id.warning_register_tv);
        errorTipTV.setVisibility(View.GONE);

        // Must run inside onCreate so that onResume finds mixVerityViewUtil already built.
        initVerityUtil();

    }

    @Override
    protected void onDestroy() {
        // Wrapped in try so that an unregisterReceiver failure is only printed and super.onDestroy
        // still runs.
        try {
            if (dynamicReceiver != null) {
                unregisterReceiver(dynamicReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    void initListener() {
        emailAddressET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the email field in step with every edit, including deletions down to an
                // empty string.
                email = emailAddressET.getText().toString();
            }
        });

        emailAddressET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String str = emailAddressET.getText().toString();
                // The check runs only when focus leaves the box and it holds text; an empty box
                // never triggers a request, so flag keeps its previous value.
                if (!str.equals("")) {
                    if (!b) {
                        verifEmail();
                    }
                }
            }
        });

        // Starts unchecked to match isClickAgree being false.
        iv_rule.setImageResource(R.drawable.icon_regist_rule_uncheck);
        ll_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RuleAlertDialog dialog = new RuleAlertDialog(RegisterActivity.this);
                dialog.init(getString(R.string.rule_register_title), "https://app.coinexchange.example/riyou.html",
                        new RuleAlertDialog.DialogRuleCallBack() {
                            @Override
                            public void isAgree(boolean isFlag) {
                                // Agreeing also hides the error tip; declining clears the flag and
                                // icon again. Closing the dialog through onCancel leaves both
                                // unchanged.
                                if (isFlag) {
                                    errorTipTV.setVisibility(View.GONE);
                                    isClickAgree = true;
                                    iv_rule.setImageResource(R.drawable.icon_regist_rule_checked);
                                } else {
                                    isClickAgree = false;
                                    iv_rule.setImageResource(R.drawable.icon_regist_rule_uncheck);
                                }
                            }

                            @Override
                            public void onScrollToBottom() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查邮箱
                if (TextUtils.isEmpty(emailAddressET.getText().toString())) {
                    BoxAlertDialog.getAlertDialog(RegisterActivity.this, getString(R.string.register_no_eamil), getString(R.string.ok));
                } else if (!isClickAgree) {
                    BoxAlertDialog.getAlertDialog(RegisterActivity.this, getString(R.string.register_no_rule), getString(R.string.ok));
                } else if (!getPasswordRepeateET.getText().toString().equals(passwordET.getText().toString())) {//检查两次密码是否一致
                    LogUtil.d(TAG, "password mismatch");
                    BoxAlertDialog.getAlertDialog(RegisterActivity.this, getString(R.string.password_no_consistency), getString(R.string.ok));
                } else if (passwordET.getText().toString().equals("") && getPasswordRepeateET.getText().toString().equals("")) {
                    BoxAlertDialog.getAlertDialog(RegisterActivity.this, getString(R.string.password_null), getString(R.string.ok));
                } else if (passwordET.getText().toString().length() < 6 && passwordET.getText().toString().length() >= 1) {
                    BoxAlertDialog.getAlertDialog(RegisterActivity.this, getString(R.string.password_lenth_error), getString(R.string.ok));
                } else if (mixVerityViewUtil.getImageCode().equals("")) {
                    BoxAlertDialog.getAlertDialog(RegisterActivity.this, "キャプチャコードを入力してください", getString(R.string.ok));
                } else {

                    // Captured before the request so the callback sends the value as it was at
                    // click time.
                    final String gt_verity = mixVerityViewUtil.getGeetestString();
                    // For verification type "1", an empty string from getGeetestString blocks
                    // submission and resets the verification view.
                    if (TextUtils.equals(mixVerityViewUtil.getType(), "1")) {
                        if (TextUtils.isEmpty(gt_verity)) {
                            ToastUtil.updateUI(RegisterActivity.this, getString(R.string.t_complete_verity));
                            mixVerityViewUtil.refreshView();
                            return;
                        }
                    }

                    // Depends on an earlier focus-loss check. Tapping register without that check
                    // having returned status "1" shows msg and resets verification.
                    if (!flag) {
                        BoxAlertDialog.getAlertDialog(RegisterActivity.this, msg, getString(R.string.ok));
                        mixVerityViewUtil.refreshView();
                        return;
                    }

                    String params = "email=" + Uri.encode(email);
                    HttpUtil.AsyncPostRequest(RegisterActivity.this, "https://app.coinexchange.example/ajax/user/regemail/symbol/2", params, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            // Returns when finish() has already cleared the helper while the
                            // request was in flight.
                            if (mixVerityViewUtil == null) {
                                return;
                            }
                            //检查图片验证码
                            String captcha = mixVerityViewUtil.getImageCode();
                            if (result != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Status "0" shows the server message and returns without
                                    // refreshing the verification view.
                                    if (jsonObject.get("status").toString().equals("0")) {
                                        BoxAlertDialog.getAlertDialog(RegisterActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                                        return;
                                    } else if (jsonObject.get("status").toString().equals("1")) {
                                        UserHelper.getInstance().setOutCoinDisplay(false);
                                        errorTipTV.setVisibility(View.GONE);
                                        Intent intent = new Intent(RegisterActivity.this, SetTradeActivity.class);
                                        intent.putExtra("email", emailAddressET.getText().toString());
                                        intent.putExtra("pw", passwordET.getText().toString());
                                        intent.putExtra("repw", getPasswordRepeateET.getText().toString());
                                        intent.putExtra("gt_verity", gt_verity);
                                        intent.putExtra("captcha", captcha);
                                        startActivity(intent);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, e.getMessage());
                                }
                            }

                            // Reached on a null result, a status other than "0" or "1", or a JSON
                            // parse error, so the user gets fresh verification in every such case.
                            mixVerityViewUtil.refreshView();
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs asynchronously and only updates flag and msg, without any UI change. A null result or
     * malformed JSON leaves the previous flag in place.
     */
    private void verifEmail() {
        String params = "email=" + Uri.encode(email);
        HttpUtil.AsyncPostRequest(this, "https://app.coinexchange.example/ajax/user/regemail/symbol/2", params, new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {

                if (result == null) {
                    LogUtil.e(TAG, "注册信息获取失败");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.get("status").toString().equals("0")) {
                            msg = jsonObject.get("msg").toString();
                            flag = false;
                        }

                        if (jsonObject.get("status").toString().equals("1")) {
                            flag = true;
                        }


                    } catch (JSONException e) {

                        LogUtil.e(TAG, e.getMessage());

                    }


                }


            }
        });
    }


}
