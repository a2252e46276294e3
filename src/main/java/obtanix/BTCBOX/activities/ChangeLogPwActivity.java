/*
 * Lets the user change the login password. The save button posts the old password, the new one and
 * its repeat as a Uri-encoded form string through HttpUtil, and the JSON status in the reply picks
 * the dialog: "1" shows the success text, "0" shows the server's msg.
 */
package obtanix.BTCBOX.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLogPwActivity extends BaseActivity {
    private static final String TAG = "CHANGELOGPWACTIVITY";
    private EditText oldPw,newPw,repeatPw;
    private View commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_pw);
        initView();
        initListener();
    }

    private void initView(){
        setBarTitle(getString(R.string.login_pwd));
        setBackVisible(new SettingActivity());
        setOption(10);

        oldPw = (EditText) findViewById(R.id.old_pw_change_login_pw);
        newPw = (EditText) findViewById(R.id.new_pw_change_login_pw);
        repeatPw = (EditText) findViewById(R.id.new_pw_repeate_change_login_pw);
        commit = findViewById(R.id.save_pw_change_login_pw_btn);
    }

    private void initListener(){
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwStr = oldPw.getText().toString();
                String newPwStr = newPw.getText().toString();
                String repeatPwStr = repeatPw.getText().toString();
                // Each value goes through Uri.encode, so characters like & or = in a password
                // cannot split the form fields.
                String param = "oldpw=" + Uri.encode(oldPwStr) + "&pw=" + Uri.encode(newPwStr) + "&repw=" + Uri.encode(repeatPwStr);

                HttpUtil.AsyncPostRequest(ChangeLogPwActivity.this, "https://api.exchange.example/ajax/user/pw", param, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Comparing the toString of status matches both numeric 1 and string
                            // "1".
                            if (object.get("status").toString().equals("1")){
                                BoxAlertDialog.getAlertDialog(ChangeLogPwActivity.this,getString(R.string.pwd_reset_success),getString(R.string.ok));
                            }
                            // Any status other than "1" or "0" shows no dialog.
                            if (object.get("status").toString().equals("0")){
                                BoxAlertDialog.getAlertDialog(ChangeLogPwActivity.this,object.get("msg").toString(),getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only printed; the user sees no dialog.
                            e.printStackTrace();
                        }
                    }
                });

                RequestParams params = new RequestParams();
                params.addBodyParameter("oldpw",oldPwStr);
                params.addBodyParameter("pw",newPwStr);
                params.addBodyParameter("repw",repeatPwStr);

            }
        });
    }
}
