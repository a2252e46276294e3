/*
 * onCreate reads the key and wires the commit button. Each tap sends one asynchronous POST with
 * the key and the typed password, and shows a progress dialog until the reply arrives. On status 1
 * the page closes with a result. Any other status, or a reply that cannot be parsed, shows a
 * message dialog and leaves the page open for another try.
 */
package obtanix.BTCBOX.finger;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.nets.URLS;
import obtanix.BTCBOX.utils.Constants;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启指纹登录的最后一步：输入登录密码，把指纹公钥（extra "publicKey"）登记到服务器。
 * 服务器返回的 data 保存为 finger_open_data，指纹登录时一起签名。成功时返回 RESULT_OK。
 */
public class FingerAuthenticationActivity extends BaseActivity {
    private EditText passwordET;
    private View commit;
    /**
     * Read once in onCreate from the "publicKey" extra and reused for every submit.
     */
    private String publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_authentication);
        publicKey = getIntent().getStringExtra("publicKey");
        initView();
        initListener();
    }

    private void initView() {
        setBarTitle(getString(R.string.finger_setting_title));
        setBackVisible();
        setOption(10);
        passwordET = (EditText) findViewById(R.id.finger_auth_pw);
        commit = findViewById(R.id.finger_auth_commit);
    }

    private void initListener() {
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Base64 的公钥含有 '='，所以用 Map 提交
                Map<String, String> params = new HashMap<>();
                params.put("publicKey", publicKey);
                params.put("pw", passwordET.getText().toString());
                progressDialogShow();
                HttpUtil.AsyncPostRequest(FingerAuthenticationActivity.this, URLS.URL_FINGER_FPSET, params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        // The progress dialog is dismissed first in the callback, before parsing,
                        // so it also closes when parsing fails.
                        progressDialogDismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws JSONException when status is missing, and that case
                            // lands in the catch block below.
                            if (jsonObject.getInt("status") == 1) {
                                ShareUtil.putString(Constants.FINGER_OPEN_DATA, jsonObject.getString("data"));
                                // setResult must come before finish so the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                BoxAlertDialog.getAlertDialog(FingerAuthenticationActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // String.valueOf turns a null exception message into the text "null"
                            // instead of passing null to the dialog.
                            BoxAlertDialog.getAlertDialog(FingerAuthenticationActivity.this, String.valueOf(e.getMessage()), getString(R.string.ok));
                        }
                    }
                });
            }
        });
    }
}
