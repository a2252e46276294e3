/*
 * Lets the user set or reset the trade password. onCreate reads the "token" extra and starts an
 * asynchronous check of whether a trade password already exists; when it does, that check chains a
 * second request for the reset flag. The commit button opens a verification dialog, and its
 * callback stores the returned string before calling commit(). commit() posts the two password
 * fields, adding the token and reset flag when a password exists. commit() reads isSetTradePw and
 * resetFlag as they stand at tap time, so their values depend on whether the earlier responses
 * have arrived.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.callback.VerifyDialogResListener;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetTradePwdActivity extends BaseActivity{
    private EditText tradePw1;
    private EditText tradePw2;
    private View commit;
    private String token;
    /**
     * Starts true, so commit() uses the token/reset form until the check response arrives; only a
     * non-"1" status from checkUserPwtSet switches it to false.
     */
    private boolean isSetTradePw = true;
    /**
     * Set from data.reset of getResetPwtStatus; it stays null unless that request returns status
     * "1".
     */
    private String resetFlag;
    /**
     * Filled by the verification dialog callback and appended verbatim after "&" in the commit
     * body, without encoding.
     */
    private String verifyContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_trade_pwd);
        token = getIntent().getStringExtra("token");
        setBarTitle("取引パスワードのリセット");
        setBackVisible();
        setOption(10);
        // Fired before the views are bound; its result lands later in isSetTradePw and, through
        // getResetFlag, in resetFlag.
        isSetTradePwd();
        tradePw1 = (EditText) findViewById(R.id.reset_trade_pw_text1);
        tradePw2 = (EditText) findViewById(R.id.reset_trade_pw_text2);
        commit = findViewById(R.id.reset_trade_pw_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does not submit directly; the dialog must return its verification string
                // first, and only then is commit() called.
                AppUtil.showResetTradePwDialog(ResetTradePwdActivity.this, new VerifyDialogResListener() {
                    @Override
                    public void onVerifyCodeCallback(String str) {
                        verifyContent = str;
                        commit();
                    }
                });
            }
        });
    }
    private void isSetTradePwd () {
        String url = "https://appapi.exchange.example/api/user/checkUserPwtSet";
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                Log.d("issetpw----", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Status "1" means a trade password already exists; only then is the reset
                    // flag requested, so users without one never get a resetFlag.
                    if (jobj.getString("status").equals("1")) {
                        isSetTradePw = true;
                        getResetFlag();
                    } else {
                        isSetTradePw = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void getResetFlag() {
        String url = "https://appapi.exchange.example/api/user/getResetPwtStatus";
        // Empty POST body; the server identifies the user without extra parameters.
        HttpUtil.AsyncPostRequest(this, url, "", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                Log.d("submit----", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getString("status").equals("1")) {
                        JSONObject resetObj = jobj.getJSONObject("data");
                        String reset = resetObj.getString("reset");
                        Log.d("reset-", reset);
                        resetFlag = reset;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void commit() {
        // Both inputs are trimmed, and there is no local check that they match; both values are
        // sent as pwtrade and repwtrade.
        String pwtrade1 = tradePw1.getText().toString().trim();
        String pwtrade2 = tradePw2.getText().toString().trim();
        String params = "";
        // Example with an existing password, input "a b", token T and flag R:
        // "pwtrade=a%20b&repwtrade=a%20b&token=T&reset=R&<verify>". Only the passwords go through
        // Uri.encode; token and resetFlag are inserted as they are.
        if(isSetTradePw) {
            params = "pwtrade=" + Uri.encode(pwtrade1) + "&repwtrade=" + Uri.encode(pwtrade2) +"&token="+token +"&reset="+resetFlag +"&" + verifyContent;
        } else {
            params = "pwtrade=" + Uri.encode(pwtrade1) + "&repwtrade=" + Uri.encode(pwtrade2) + "&" + verifyContent;
        }
        String url = "https://appapi.exchange.example/ajax/user/setpwtrade";
        HttpUtil.AsyncPostRequest(this, url, params, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                Log.d("submit----", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // On success the server message is toasted and MainActivity is started, but
                    // this activity is not finished. Any other status shows the server message in
                    // a dialog.
                    if(jobj.getString("status").equals("1")) {
                        Toast.makeText(ResetTradePwdActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResetTradePwdActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        BoxAlertDialog.getAlertDialog(ResetTradePwdActivity.this, jobj.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, so the user sees no feedback.
                    e.printStackTrace();
                }
            }
        });
    }
}
