/*
 * Shows the signed-in user's identity verification details. The name comes from the UserHelper
 * cache, and the ID number, ID type and verification time come from a user info request whose
 * response fills the views.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.UserHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameCertifiedActivity extends BaseActivity {
    /** 真实姓名 */
    TextView realNametv;
    TextView name;
    TextView idNumber;
    /** 证件类型 */
    TextView idType;
    /** 认证时间 */
    TextView notifyTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are looked up before BaseActivity's onCreate runs, which
        // is called last.
        setContentView(R.layout.activity_real_name_certified);
        setBarTitle(getString(R.string.real_name_renzheng));
        setBackVisible(new SettingActivity());
        setOption(10);

        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // The name is filled at once from the cache, while the other fields stay blank until the
        // response arrives.
        String realName = UserHelper.getInstance().getRealName();
        name = (TextView) findViewById(R.id.name);
        name.setText(realName);
        idNumber = (TextView) findViewById(R.id.id_number);
        idType = (TextView) findViewById(R.id.id_type);
        notifyTime = (TextView) findViewById(R.id.notify_time);

    }

    private void initData() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/user/userinfo", new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // status is read as an int. 0 only logs msg, 1 fills the fields and any other
                    // value changes nothing.
                    if (json.getInt("status") == 0) {
                        LogUtil.e("RealNameCertifiedActy",json.getString("msg").toString());
                        return;
                    } else if (json.getInt("status") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        // A missing key throws JSONException partway through, so fields set before
                        // it keep their new text.
                        idNumber.setText(data.getString("id_number"));
                        idType.setText(data.getString("id_type"));
                        notifyTime.setText(data.getString("id_authtime"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
