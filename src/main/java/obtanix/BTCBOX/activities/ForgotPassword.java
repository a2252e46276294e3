/*
 * Password reset screen that sends the entered email and a captcha answer to the reset endpoint,
 * then reports the result. onCreate looks up the views, then builds the verification helper inside
 * R.id.ll_gt, then attaches the click handler; the handler reads from that helper, so the helper
 * must exist first. When the helper's type is "1", an extra challenge string is also required
 * before anything is sent. Status "1" shows a success message whose confirm button opens
 * LoginActivity; status "0" shows the server's msg.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.MixVerityViewUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity {
    private static final String TAG = "FORGOTPASSWORD";
    EditTextWithDel email;
    TextView commit;
    // 极验配置
    private MixVerityViewUtil mixVerityViewUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        initVerityUtil();
        inCtrl();
    }

    public void inCtrl() {
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is URL-encoded here; the image code is appended exactly as the
                // helper returns it.
                String content = "email="+Uri.encode(email.getText().toString())+"&captcha="+mixVerityViewUtil.getImageCode();
                String geetestString = mixVerityViewUtil.getGeetestString();
                // With type "1" an empty challenge string stops the request with a toast; other
                // types send just email and captcha.
                if(TextUtils.equals(mixVerityViewUtil.getType(),"1")){
                    if(TextUtils.isEmpty(geetestString)){
                        ToastUtil.updateUI(ForgotPassword.this,getString(R.string.t_complete_verity));
                        return;
                    }
                    content +="&"+geetestString;
                }
                HttpUtil.AsyncPostRequest(ForgotPassword.this, "https://appapi.btcbox.co.jp/ajax/user/forgetpw", content, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        // refreshView is called on every response, including failures, and before
                        // the null check.
                        if (mixVerityViewUtil != null)
                            mixVerityViewUtil.refreshView();
                        // A null result ends the callback silently, and the user sees no message.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Status is compared as a string, so a numeric 0 and the string "0"
                            // both match. Values other than "0" and "1" show nothing.
                            if (jsonObject.get("status").toString().equals("0")) {
                                BoxAlertDialog.getAlertDialog(ForgotPassword.this, jsonObject.getString("msg"), getString(R.string.ok));
                                return;

                            }
                            // 申请成功
                            else if (jsonObject.get("status").toString().equals("1")) {
                                BoxAlertDialog.getAlertDialog(ForgotPassword.this, getString(R.string.forgot_pwd_success), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                    @Override
                                    public void setOnClickListener() {
                                        Intent intent=new Intent(ForgotPassword.this,LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

        });
    }
    public void initView() {
        setBackVisible(new LoginActivity());
        setOption(10);
        setBarTitle(getString(R.string.forgot_pwd_title));
        email = (EditTextWithDel) findViewById(R.id.forget_email);
        commit = (TextView) findViewById(R.id.commit);
    }

    //初始化图形验证类
    private void initVerityUtil() {
        ViewGroup parent = (ViewGroup) findViewById(R.id.ll_gt);
        mixVerityViewUtil = new MixVerityViewUtil(this);
        mixVerityViewUtil.prepare(parent);
    }
    @Override
    protected void onResume() {
        // The helper gets onResume before the base class does.
        mixVerityViewUtil.onResume();
        super.onResume();
    }
    @Override
    public void finish() {
        // The helper's references are cleared and the field is nulled on finish, which is why the
        // response callback checks it for null.
        if(mixVerityViewUtil!=null)
            mixVerityViewUtil.clearQuote();
        mixVerityViewUtil = null;
        super.finish();
    }
}
