/*
 * Displays the KYC completion screen, with a title bar, back navigation and two text views looked
 * up in initView. The confirm handler receives the clicked view and returns to SettingActivity.
 * getUserAuthStatus requests the auth status, reads authsta from data on status "1", and in every
 * case only writes a log entry without touching the views.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import org.json.JSONObject;

public class KycSuccessActivity extends BaseActivity {
    private TextView benren;
    private TextView faren;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_success);
        setBarTitle(getString(R.string.real_name_renzheng));
        setBackVisible(new SettingActivity());
        setOption(10);
        initView();

    }
    private  void  initView(){
        benren = (TextView) findViewById(R.id.benren);
        faren = (TextView) findViewById(R.id.faren);
    }

    public void confirm(View view){
        Intent intent = new Intent(this, SettingActivity.class);
        // Any activities above an existing SettingActivity in the task, this one included, are
        // cleared instead of stacking a new screen on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 获取用户认证状态
     */
    private void getUserAuthStatus(){
        // Failures at each stage are logged under the same "exception" tag: a non-"1" status or a
        // thrown parse error.
        String url = "https://api.tradingapp.example/api/user/getAuthStatus";
        HttpUtil.AsyncGetRequest(KycSuccessActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.get("status").toString();
                    if (status.equals("1")){
                        //成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        String authsta = data.getString("authsta");
                        Log.d("exception", "获取用户信息失败");
                    }else{
                        Log.d("exception", "获取用户认证状态失败");
                    }
                }catch (Exception e){
                    Log.d("exception",e.toString());
                }
            }
        });
    }
}
