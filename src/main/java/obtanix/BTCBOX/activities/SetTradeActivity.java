/*
 * Final registration step that collects a trade password twice and submits the whole registration.
 * initView reads email, login password, repeat password, captcha and gt_verity from the launching
 * intent and binds the views. initCtrl attaches the commit handler, which checks the two
 * trade-password fields locally and posts every value to the reg endpoint. On success a dialog is
 * shown; tapping OK broadcasts ACTION_REGISTER and closes the screen.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTradeActivity extends BaseActivity {
    private EditTextWithDel set_trade_pw;
    private EditTextWithDel repeate_set_trade_pw;
    private TextView commit;
    private TextView errorTipTV;
    /**
     * email, pw, repw, gt_verity and captcha are filled only from intent extras in initView, and
     * are read when the commit body is built.
     */
    String email;
    String pw;
    String repw;
    String gt_verity;
    String captcha;
    private static final String TAG = "SetTradeActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trade_pw);
        initView();
        initCtrl();
    }

    private void initCtrl() {
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks use the untrimmed text, while the values sent later are trimmed.
                if (TextUtils.isEmpty(set_trade_pw.getText().toString()) || TextUtils.isEmpty(repeate_set_trade_pw.getText().toString())) {
                    BoxAlertDialog.getAlertDialog(SetTradeActivity.this, getString(R.string.trade_pwd_null), getString(R.string.ok));
                    return;
                }

                // Only the first field's length is checked, and the second must equal it below.
                // Example: "abc" (3 chars) is rejected and "abcdef" (6) passes.
                if (set_trade_pw.getText().toString().length() < 6 && set_trade_pw.getText().toString().length() >=1) {
                    BoxAlertDialog.getAlertDialog(SetTradeActivity.this, getString(R.string.password_lenth_error), getString(R.string.ok));
                    return;
                }

                // Exact, case-sensitive comparison of the untrimmed texts; a mismatch shows a
                // dialog and nothing is sent.
                if (!repeate_set_trade_pw.getText().toString().equals(set_trade_pw.getText().toString())) {
                    BoxAlertDialog.getAlertDialog(SetTradeActivity.this, getString(R.string.password_no_consistency), getString(R.string.ok));
                } else {
                    // The body is built by concatenating URL-encoded values. gt_verity is
                    // appended only when it is non-empty, and it must already be in key=value
                    // form.
                    String params = "email=" + Uri.encode(email) + "&pw=" + Uri.encode(pw) + "&captcha=" + Uri.encode(captcha) + "&repw=" + Uri.encode(repw);
                    params += "&pwtrade=" + Uri.encode(set_trade_pw.getText().toString().trim()) + "&repwtrade=" + Uri.encode(repeate_set_trade_pw.getText().toString().trim());
                    if (!TextUtils.isEmpty(gt_verity)) {
                        params += "&" + gt_verity;
                    }
                    String url = "https://appapi.exchange.example/ajax/user/reg";
                    HttpUtil.AsyncPostRequest(SetTradeActivity.this,url,params, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String response) {
                            // A null response is ignored and no dialog appears.
                            if (response != null) {
                                try {
                                    Log.e("msg", response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Comparing via toString lets both a numeric 1 and a string
                                    // "1" count as success.
                                    if (jsonObject.get("status").toString().equals("1")) {
                                        // The broadcast and finish happen only when the user taps
                                        // OK in the success dialog.
                                        BoxAlertDialog.getAlertDialog(SetTradeActivity.this, getString(R.string.login_success_msg), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                            @Override
                                            public void setOnClickListener() {
                                                // Receivers listening for "ACTION_REGISTER" get msg
                                                // "REGISTER"; this screen then closes itself.
                                                Intent intent = new Intent().setAction("ACTION_REGISTER");
                                                intent.putExtra("msg", "REGISTER");
                                                SetTradeActivity.this.sendBroadcast(intent);
                                                SetTradeActivity.this.finish();
                                            }
                                        });
                                    } else {
                                        Log.e("msg", jsonObject.getString("msg"));
                                        BoxAlertDialog.getAlertDialog(SetTradeActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        // The back control returns to RegisterActivity.
        setBackVisible(new RegisterActivity());
        setOption(10);
        setBarTitle(getString(R.string.trade_pwd_set));
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        pw = intent.getStringExtra("pw");
        repw = intent.getStringExtra("repw");
        gt_verity = intent.getStringExtra("gt_verity");
        captcha = intent.getStringExtra("captcha");
        set_trade_pw = (EditTextWithDel)findViewById(R.id.set_trade_pw);
        repeate_set_trade_pw = (EditTextWithDel) findViewById(R.id.repeate_set_trade_pw);
        commit = (TextView) findViewById(R.id.set_trade_pw_btn);
        errorTipTV = (TextView) findViewById(R.id.warning_register_tv);
        // The inline warning view is hidden, and all validation errors go through BoxAlertDialog
        // instead.
        errorTipTV.setVisibility(View.GONE);
    }
}
