/*
 * Security settings screen that shows the status of real-name verification, SMS binding, Google
 * Authenticator binding and fingerprint login, and opens the matching screens. These statuses are
 * kept in UserHelper: the network callbacks write them, and the label setters and click handlers
 * read them. onCreate fetches the auth status once, while onResume rebinds the views and
 * listeners, refreshes the labels and refetches the GA status on every return to the screen.
 * Logout clears local state, broadcasts "LOG"/"LOGOUT" and finishes without waiting for the
 * server.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.finger.FingerSettingActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.UserHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    LinearLayout realNameLL;

    LinearLayout autCodeLL;

    LinearLayout ga_liner;

    LinearLayout bindMobileLL;

    LinearLayout changeLoginPwLL;

    LinearLayout changeTradePwLL;

    LinearLayout link_we;

    LinearLayout aboutLL;

    private ImageView settting;

    TextView real_name_tv;
    /** 实名认证状态 */
    TextView authCode;

    TextView bindeStatus;

    TextView gaStatus;

    View exit;

    private View mFingerItem;
    private TextView mFingerStatus;
    private static final long TICKET_FORM_ID = 62599;
    private static final long TICKET_FIELD_DEVICE_FREE_SPACE = 24274009;
    private static final long TICKET_FIELD_APP_VERSION = 24328555;

    private static final String TAG = "SETTINGACTIVITY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Requested once per creation. Its callback calls setLableText, which uses the views that
        // initView binds in onResume.
        getUserAuthStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the views are looked up again and the listeners replaced each
        // time; the labels then reflect UserHelper after returning from a child screen.
        initView();
        initListener();
        setLableText();
        // Refetched on every resume, so a change made in GABindActivity or GAUnBindActivity
        // appears when the user comes back.
        getGaStatus();
    }

    private void initView() {
        setBarTitle(getString(R.string.safety));
        setOption(10);
        // The back control returns to MainActivity.
        setBackVisible(new MainActivity());

        ga_liner = (LinearLayout) findViewById(R.id.ga_liner);
        realNameLL = (LinearLayout) findViewById(R.id.real_name_certify_ll);
        mFingerItem = (LinearLayout) findViewById(R.id.finger_setting);
        mFingerStatus = (TextView) findViewById(R.id.finger_status);
        settting = (ImageView) findViewById(R.id.option_iv);
        real_name_tv = (TextView) findViewById(R.id.real_name_tv);
        authCode = (TextView) findViewById(R.id.auth_code);
        gaStatus = (TextView) findViewById(R.id.ga_status);
        autCodeLL = (LinearLayout) findViewById(R.id.auth_code_ll);

        UserHelper.getInstance().getRealName();
        UserHelper.getInstance().getCertification();
        bindMobileLL = (LinearLayout) findViewById(R.id.bind_mobie_certify_ll);
        changeLoginPwLL = (LinearLayout) findViewById(R.id.change_login_pw_ll);
        changeTradePwLL = (LinearLayout) findViewById(R.id.change_trade_pw_ll);
        link_we = (LinearLayout) findViewById(R.id.link_we);
        aboutLL = (LinearLayout) findViewById(R.id.about_jubi);
        bindeStatus = (TextView) findViewById(R.id.bind_mobie_status);
        TextView titleBind = (TextView) findViewById(R.id.bind_title);
        // The binding label comes from the flag cached in UserHelper; no request is made for it
        // here.
        if (!UserHelper.getInstance().getIsBindMobile()) {
            bindeStatus.setTextColor(getResources().getColor(R.color.red));
            bindeStatus.setText(getString(R.string.un_renzheng));
        } else {
            bindeStatus.setTextColor(getResources().getColor(R.color.green_light));
            bindeStatus.setText(getString(R.string.renzheng));
        }

        exit = findViewById(R.id.exit);
        // The fingerprint row stays visible only when ShareUtil reports "hasFingerPrintApi" as
        // "1".
        if (!ShareUtil.equals("hasFingerPrintApi", "1")) {
            mFingerItem.setVisibility(View.GONE);
        }
        setZhiwenText();
    }

    /**
     * Asks the server whether GA is bound and stores the result in UserHelper for setGaStatus and
     * the GA row's click handler.
     */
    public void getGaStatus(){
       HttpUtil.AsyncGetRequest(SettingActivity.this, "https://appapi.exchange.example/api/user/getGaBind", new HttpCallBack() {
           @Override
           public void httpCallBack(String response) {
               try {
                   JSONObject jsonObject = new JSONObject(response);
                   // Status "1" stores GA as "1" and "0" stores "0"; any other status keeps the
                   // previous value, and setGaStatus still runs. Any exception is logged and the
                   // label is left unchanged.
                   if(jsonObject.get("status").toString().equals("1")) {
                       UserHelper.setGA("1");
                   }else if(jsonObject.get("status").toString().equals("0")){
                       UserHelper.setGA("0");
                   }
                   setGaStatus();

               }catch (Exception e){
                   Log.d("exception", e.toString());
               }
           }
       });

    }
    /**
     * 获取用户认证状况
     */
    private void getUserAuthStatus() {
        HttpUtil.AsyncGetRequest(SettingActivity.this, "https://appapi.exchange.example/api/user/getAuthStatus", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.get("status").toString().equals("1")) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        String authStatus = json.getString("authsta");
                        Log.d("exception", "获取用户信息失败");
                        // Caches data.authsta in UserHelper, then redraws both status rows from
                        // it.
                        UserHelper.getInstance().setAuthStatus(authStatus);
                        setLableText();
                    } else {
                        Log.d("exception", "获取用户信息失败");
                    }
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        });

    }

    void setGaStatus(){
        // Only "1" and "0" change the label; any other value leaves its previous text and colour.
        switch(UserHelper.getGA()){
            case "1":
                gaStatus.setText("認証完了");
                gaStatus.setTextColor(getResources().getColor(R.color.green));
                break;
            case "0":
                gaStatus.setText("未認証");
                gaStatus.setTextColor(getResources().getColor(R.color.red));
                break;
        }
    }
    void setLableText() {
        // Maps codes "0" to "5" to fixed labels, and an unknown code leaves the previous label.
        // Example: "4" shows the postcard-preparing text in gray.
        switch (UserHelper.getInstance().getAuthStatus()) {
            case "0":
                real_name_tv.setText("未認証");
                real_name_tv.setTextColor(getResources().getColor(R.color.red));
                break;
            case "1":
                real_name_tv.setText("個人情報認証中");
                real_name_tv.setTextColor(getResources().getColor(R.color.gray));
                break;
            case "2":
                real_name_tv.setText("認証完了");
                real_name_tv.setTextColor(getResources().getColor(R.color.green));
                break;
            case "3":
                real_name_tv.setText("審査中");
                real_name_tv.setTextColor(getResources().getColor(R.color.gray));
                break;
            case "4":
                real_name_tv.setText("ハガキ準備中");
                real_name_tv.setTextColor(getResources().getColor(R.color.gray));
                break;
            case "5":
                real_name_tv.setText("ハガキ郵送完了");
                real_name_tv.setTextColor(getResources().getColor(R.color.gray));
        }
        // Copies the result to authCode, so both rows show the same status and colour.
        authCode.setText(real_name_tv.getText());
        authCode.setTextColor(real_name_tv.getTextColors());
    }

    private void initListener() {
        ga_liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GA "1" opens the unbind screen, "0" opens the bind screen, and any other value
                // does nothing.
                switch(UserHelper.getGA()){
                    case "1":
                        Intent intent = new Intent(SettingActivity.this, GAUnBindActivity.class);
                        startActivity(intent);
                        break;
                    case"0":
                        Intent intent2 = new Intent(SettingActivity.this, GABindActivity.class);
                        startActivity(intent2);
                        break;
                }
            }
        });
        realNameLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An SMS binding is required first. After that, only status "0" opens
                // KycFormActivity; "2" and every other code show the "use the PC site" message.
                // Example: status "3" shows that message.
                if(!UserHelper.getInstance().getIsBindMobile()) {
                    CustomAlertDialog.normalAlert("", "先にSMS認証を行ってください", "確認", SettingActivity.this);
                    return;
                }
                if (UserHelper.getInstance().getAuthStatus().equals("2")) {
                    CustomAlertDialog.normalAlert("", "登録情報の変更はPCサイトをご利用ください。", "確認", SettingActivity.this);
                    return;
                }
                if (UserHelper.getInstance().getAuthStatus().equals("0")) {
                    Intent intent = new Intent(SettingActivity.this, KycFormActivity.class);
                    startActivity(intent);
                } else {
                    CustomAlertDialog.normalAlert("", "登録情報の変更はPCサイトをご利用ください。", "確認", SettingActivity.this);
                }
            }
        });

        bindMobileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SMS binding screen only while the mobile is unbound; once bound, a tap
                // does nothing.
                if (!UserHelper.getInstance().getIsBindMobile()) {
                    Intent intent = new Intent(SettingActivity.this, MobileJpActivity.class);
                    startActivity(intent);
                }
            }
        });

        autCodeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the mobile bound, status "2" shows a completion notice and any other status
                // opens AuthCodeActivity.
                if(!UserHelper.getInstance().getIsBindMobile()) {
                    CustomAlertDialog.normalAlert("", "先にSMS認証を行ってください", "確認", SettingActivity.this);
                    return;
                }
                if (UserHelper.getInstance().getAuthStatus().equals("2")) {
                    CustomAlertDialog.normalAlert("", "認証完了いたしました。", "確認", SettingActivity.this);
                    return;
                } else {
                    Intent intent = new Intent(SettingActivity.this, AuthCodeActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        });

        changeLoginPwLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ChangeLogPwActivity.class);
                startActivity(intent);
            }
        });

        changeTradePwLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ChangeTradePwActivity.class);
                startActivity(intent);
            }
        });

        link_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, LinkWeActivty.class));
            }
        });

        aboutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout request's response is ignored. Local logout, the broadcast and finish
                // happen at once, without waiting for the response.
                String url = "https://appapi.exchange.example/ajax/user/logout";
                HttpUtil.AsyncGetRequest(SettingActivity.this, url, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String response) {

                    }
                });

                UserHelper.getInstance().logout();
                // Receivers listening for action "LOG" get msg "LOGOUT"; UserHelper is cleared
                // before they run.
                Intent intent = new Intent().setAction("LOG");
                intent.putExtra("msg", "LOGOUT");
                SettingActivity.this.sendBroadcast(intent);

                SettingActivity.this.finish();
            }
        });

        mFingerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FingerSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setZhiwenText() {
        // An empty string means fingerprint login is off; any other value shows it as on.
        if (UserHelper.getInstance().getIsZhiWen().equals("")) {
            mFingerStatus.setText(getString(R.string.zhiwen_off));
            mFingerStatus.setTextColor(getResources().getColor(R.color.gray));
        } else {
            mFingerStatus.setText(getString(R.string.zhiwen_on));
            mFingerStatus.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * POSTs the given params to the getAuthStatus endpoint and, on status "1", only logs the
     * response, without updating UserHelper or the labels.
     */
    private void getAuthStatus(String params) {
        String url = "https://appapi.exchange.example/api/user/getAuthStatus";
        HttpUtil.AsyncPostRequest(SettingActivity.this, url, params, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        LogUtil.e(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
