/*
 * Shows a verification link from the server and polls the user's authentication status until it is
 * no longer "0". onCreate runs getUrl once to fill qrCode and the url view, then starts the
 * repeating poll. A poll reply of "0" keeps waiting. Any other status is stored and opens
 * KycSuccessActivity, and an error reply shows the server message. The poll callbacks and
 * onDestroy share one timer and each may cancel it.
 */
package obtanix.BTCBOX.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.KycSuccessActivity;
import obtanix.BTCBOX.activities.SettingActivity;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class KycqrActivity extends BaseActivity {

    /**
     * A cancelled Timer takes no new tasks, so timer() must run only once, as it does from
     * onCreate.
     */
    Timer timer = new Timer();

    /**
     * Stays null until getUrl succeeds.
     */
    String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kycqr);
        setBarTitle("スピーディー本人確認");
        setBackVisible(new SettingActivity());
        setOption(10);
        getUrl();
        timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a poll stores a nonzero status and opens the success screen, coming back here
        // closes this screen instead of showing the link again.
        if(!UserHelper.getInstance().getAuthStatus().equals("0")){
            finish();
        }
    }

    private void timer(){
        TimerTask timerTask = new TimerTask(){
            @Override
            public void run() {
                try {
                    // The catch keeps an exception inside run, because an exception that escapes
                    // run ends the Timer's thread and every later poll.
                    getUserAuthStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first poll runs at once, then every 2000 ms on the Timer thread, until the timer is
        // cancelled on a nonzero status, an error status or in onDestroy.
        timer.schedule(timerTask,0,2*1000);
    }

    public void browser(View view){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If qrCode is still null or no app can open it, the exception is caught and only
            // logged.
            intent.setData (Uri.parse (qrCode));
            startActivity (intent);
        }catch (Exception e){
            Log.d("exctption",e.toString());
        }
    }

    private void getUserAuthStatus(){

        // Runs on the Timer thread every two seconds, and each call sends a new request whether or
        // not the previous one has answered.
        HttpUtil.AsyncGetRequest(this, "https://api.exchange.example/api/user/getAuthStatus", new HttpCallBack() {
            @Override
            public void httpCallBack(String s)  {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.get("status").toString().equals("1")) {
                        //成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("authsta");
                        // With "authsta" equal to "0" nothing changes and the next tick polls
                        // again. Any other value, for example "2", is saved, stops the timer and
                        // opens the success screen.
                        if (!status.equals("0")) {
                            UserHelper.getInstance().setAuthStatus(status);
                            timer.cancel();
                            Intent intent = new Intent(KycqrActivity.this,KycSuccessActivity.class);
                            startActivity(intent);
                        }
                    }else {
                        //エラー
                        timer.cancel();
                        // By this point polling has stopped for good, and the server's msg is
                        // shown with an empty title.
                        CustomAlertDialog.normalAlert("",jsonObject.get("msg").toString(), "確認",KycqrActivity.this);
                        Log.d("exception","获取用户信息失败");
                    }
                }catch (Exception e){
                    // A malformed reply or a missing field is only logged, and polling goes on.
                    Log.d("exception",e.toString());
                }
            }
        });

    }

    private void getUrl(){
        HttpUtil.AsyncGetRequest(this, "https://api.exchange.example/api/user/getQrcode", true, new HttpCallBack() {
            @Override
            public void httpCallBack(String s)  {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.get("status").toString().equals("1")) {
                        //成功
                        JSONObject data = new JSONObject(jsonObject.get("data").toString());
                        qrCode = data.get("qrcode").toString();
                        ((TextView)findViewById(R.id.url)).setText(qrCode);
                    }else {
                        //エラー
                        CustomAlertDialog.normalAlert("",jsonObject.get("msg").toString(), "確認",KycqrActivity.this);
                    }

                }catch (Exception e){

                }

            }
        });
    }


}
