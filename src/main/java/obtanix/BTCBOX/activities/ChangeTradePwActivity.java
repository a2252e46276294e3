/*
 * Lets the user change the trading password, or jump to TradePwGetSmsActivity through the forget
 * link. The save button posts the old, new and repeated trade passwords as a Uri-encoded form
 * string. The JSON status in the reply picks the dialog: "1" shows the success text, "0" shows the
 * server's msg.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTradePwActivity extends BaseActivity {
    private static final String TAG = "CHANGETRADEPWACTIVITY";
    private EditText oldPw,newPw,newPwRepeate,loginPw;
    private TextView forgetPwTv;
    private View commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_trade_pw);
        initView();
    }

    private void initView(){
        setBackVisible(new SettingActivity());
        setOption(10);
        setBarTitle(getString(R.string.trade_pwd_reset));

        oldPw = (EditText) findViewById(R.id.old_pw_change_trade_pw);
        newPw = (EditText) findViewById(R.id.new_pw_change_trade_pw);
        newPwRepeate = (EditText) findViewById(R.id.new_pw_repeate_change_trade_pw);
        forgetPwTv = (TextView) findViewById(R.id.forget_trade_pw_tv);
        forgetPwTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts TradePwGetSmsActivity on top of this screen, which stays in the back
                // stack.
                Intent intent = new Intent(ChangeTradePwActivity.this, TradePwGetSmsActivity.class);
                startActivity(intent);
            }
        });
        commit = findViewById(R.id.save_pw_change_trade_pw_btn);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the keys oldpwtrade, pwtrade and repwtrade, each value Uri-encoded so & or
                // = cannot break the form string.
                String param = "oldpwtrade=" + Uri.encode(oldPw.getText().toString()) + "&pwtrade=" + Uri.encode(newPw.getText().toString()) +
                        "&repwtrade=" + Uri.encode(newPwRepeate.getText().toString());

                HttpUtil.AsyncPostRequest(ChangeTradePwActivity.this, "https://api.exchange.example/ajax/user/pwtrade", param, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // The toString comparison accepts both numeric 1 and string "1"; any
                            // status other than "1" or "0" shows nothing.
                            if (object.get("status").toString().equals("1")){
                                BoxAlertDialog.getAlertDialog(ChangeTradePwActivity.this,getString(R.string.pwd_reset_success),getString(R.string.ok));
                            }
                            if (object.get("status").toString().equals("0")){
                                BoxAlertDialog.getAlertDialog(ChangeTradePwActivity.this,object.get("msg").toString(),getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only printed, and no dialog appears.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });


    }
}
