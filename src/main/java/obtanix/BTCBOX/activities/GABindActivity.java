/*
 * Screen for setting up a TOTP authenticator as a second login factor. On create it fetches the
 * shared secret, shows it, and loads a QR image built from an otpauth URI that includes the stored
 * email. It also records the current bind status in ShareUtil under GA_BIND_STATUS. The public
 * methods that take a View are click handlers: they open the authenticator's store page, copy the
 * secret, or post the secret with the typed code. A successful bind returns to SettingActivity; on
 * failure the server's msg is shown in a dialog.
 */
package obtanix.BTCBOX.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.ToastUtil;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class GABindActivity extends BaseActivity {
    private TextView gaSecret;
    private EditText gaCodeInput;
    private ImageView gaImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ga_bind);
        setBarTitle("セキュリティ");
        setBackVisible(new SettingActivity());
        setOption(10);

        initView();
        getGaSecret();
        getGaStatus();
    }

    private void initView() {
        this.gaSecret = (TextView) findViewById(R.id.gaSecret);
        this.gaCodeInput = (EditText) findViewById(R.id.ga_number);
        this.gaImageView = (ImageView) findViewById(R.id.qrCode);
    }

    /**
     * Tries the store app's market URI first and falls back to the web store page when no app can
     * handle it.
     */
    public void googlePlay(View v){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.authenticator2")));
        }catch (ActivityNotFoundException anfe){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")));
        }
    }

    /**
     * Copies the secret exactly as currently shown, under the clip label "ga".
     */
    public void copyToBoard(View v){
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("ga", gaSecret.getText().toString());
        cmb.setPrimaryClip(myClip);
        ToastUtil.updateUI(this, "コピーが完了しました");
    }

    /**
     * The authsta value is read but not kept; every outcome, including success, only writes a
     * debug log.
     */
    private void getUserAuthStatus(){
        String url = "https://appapi.btcbox.co.jp/api/user/getAuthStatus";
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.get("status").toString().equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        data.getString("authsta");
                        Log.d("exception", "获取用户信息失败");
                    }else{
                        Log.d("exception", "获取用户认证状态失败");
                    }
                }catch (Exception ex){
                    Log.d("exception", ex.toString());
                }

            }
        });
    }

    private void getGaSecret(){
        String url = "https://appapi.btcbox.co.jp/ajax/user/getsecret";
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.get("status").toString().equals("1")) {
                        String secret = jsonObject.getJSONObject("data").getString("secret");
                        gaSecret.setText(secret);
                        String qrCode = "https://chart.googleapis.com/chart?chs=300x300&chld=L|0&cht=qr&chl=otpauth://totp/"
                                + ShareUtil.getString("email") + "-btcbox.co.jp?secret=" + secret;
                        Glide.with(GABindActivity.this).load(qrCode).into(gaImageView);

                    }else{
                        Log.d("exception", "获取GA SEC 失败");
                    }
                }catch (Exception ex){
                    Log.d("exception", ex.toString());
                }

            }
        });
    }

    private void getGaStatus(){
        String url = "https://appapi.btcbox.co.jp/api/user/getGaBind";
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.get("status").toString().equals("1")) {
                        // Only statuses "1" and "0" update the stored flag; any other value leaves
                        // the previous value in place.
                        ShareUtil.putString("GA_BIND_STATUS","1");
                    }else if (jsonObject.get("status").toString().equals("0")) {
                        ShareUtil.putString("GA_BIND_STATUS","0");
                    }
                }catch (Exception ex){
                    Log.d("exception", ex.toString());
                }

            }
        });
    }

    public void bindGa(View v){
        String url = "https://appapi.btcbox.co.jp/ajax/user/ga";
        // The secret is taken from the displayed text, so binding depends on getGaSecret having
        // filled it; both values are joined into the form as they are.
        String form = "secret=" + gaSecret.getText().toString() + "&ga=" + gaCodeInput.getText().toString();
        HttpUtil.AsyncPostRequest(this, url, form, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.get("status").toString().equals("1")) {
                        Intent intent = new Intent(GABindActivity.this, SettingActivity.class);
                        // CLEAR_TOP removes any activities above an existing SettingActivity in
                        // the task; this activity is not finished explicitly here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }else{
                        // Failure shows the server's msg with an empty title and a single confirm
                        // button.
                        CustomAlertDialog.normalAlert("",jsonObject.get("msg").toString(),"確認", GABindActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    public void confirmGa(View v){

    }
}
