/*
 * Unbinds the user's phone number in two server steps. initView masks the stored mobile for
 * display and creates a 60-second countdown. The get-code button requests an SMS code and, when
 * the status is 1, starts that countdown, which keeps the button unclickable until it ends. The
 * submit button posts the typed code, and on success clears the mobile held by UserHelper.
 * onDestroy cancels the timer, so ticks stop touching the views of a closed screen.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindMobileActivity extends BaseActivity {
    TextView email_bind, get_captcha, input_captcha, mobile_btn;


    TimeCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_mobile);
        initView();
        initCtrl();
    }

    private void initCtrl() {
        get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent with an empty body, so the request itself carries no phone number.
                HttpUtil.AsyncPostRequest(UnbindMobileActivity.this, "https://appapi.exchange.example/ajax/user/mobilecode/type/jpsms/",
                        "", new HttpCallBack() {
                            @Override
                            public void httpCallBack(String res) {
                                try {
                                    JSONObject json = new JSONObject(res);
                                    // Status is read as an int here, so both a numeric 1 and a
                                    // string "1" pass.
                                    if (json.getInt("status") == 1) {
                                        // The countdown starts only after the server accepts the
                                        // request, so a failed request leaves the button usable
                                        // for a retry.
                                        timer.start();
                                        BoxAlertDialog.getAlertDialog(UnbindMobileActivity.this,
                                                getString(R.string.auther_send_msg), getString(R.string.ok)
                                        );
                                    } else {
                                        BoxAlertDialog.getAlertDialog(UnbindMobileActivity.this,
                                                json.getString("msg"), getString(R.string.ok)
                                        );
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                );
            }
        });
        mobile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is just the code parameter with a leading &, using the text exactly as
                // typed.
                String params = "&code=" + input_captcha.getText().toString();
                HttpUtil.AsyncPostRequest(UnbindMobileActivity.this, "https://appapi.exchange.example/ajax/user/mobileunbind",
                        params, new HttpCallBack() {
                            @Override
                            public void httpCallBack(String res) {
                                try {
                                    JSONObject json = new JSONObject(res);
                                    if (json.getInt("status") == 1) {
                                        BoxAlertDialog.getAlertDialog(UnbindMobileActivity.this, getString(R.string.unbind_mobile_success), getString(R.string.ok));
                                        // The locally stored mobile becomes an empty string after
                                        // success. The screen stays open, showing the success
                                        // dialog.
                                        UserHelper.getInstance().setMobile("");
                                    } else {
                                        BoxAlertDialog.getAlertDialog(UnbindMobileActivity.this, json.getString("msg"), getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                );
            }
        });
    }

    private void initView() {
        setOption(10);
        setBackVisible(new SettingActivity());
        setBarTitle(getString(R.string.forget_verification_code));
        email_bind = (TextView) findViewById(R.id.email_bind);
        get_captcha = (TextView) findViewById(R.id.get_captcha);
        input_captcha = (TextView) findViewById(R.id.input_captcha);
        mobile_btn = (TextView) findViewById(R.id.mobile_btn);
        // 60000 ms in steps of 1000 ms, so the label counts down about once per second for a
        // minute.
        timer = new TimeCount(60000, 1000);

        // Shows the first two characters, five asterisks, then everything from the first "."
        // onward. For example, "ab123.45" is shown as "ab*****.45".
        String mobile = UserHelper.getInstance().getMobile();
        int index = mobile.indexOf(".");
        email_bind.setText(getString(R.string.forget_verification_code) + ": " +
                mobile.substring(0, 2)
                + "*****" +
                mobile.substring(index)
        );


    }


    @Override
    protected void onDestroy() {
        // The timer is cancelled first, so no onTick or onFinish runs against this activity after
        // it is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is set again on every tick, which keeps the button disabled for the
            // whole countdown.
            get_captcha.setClickable(false);
            // Integer division truncates, so 45999 ms remaining shows as 45 followed by the suffix
            // string.
            get_captcha.setText(millisUntilFinished / 1000 + getString(R.string.time_after_get));
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button, so the user can request
            // another code.
            get_captcha.setText(getString(R.string.get_phone_message));
            get_captcha.setClickable(true);
        }
    }
}
