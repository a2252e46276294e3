/*
 * Sends the code typed into the ga_number field to the user/ga endpoint with opt=remove, then
 * returns to SettingActivity. unbindGa builds the form body from the field, and its callback
 * parses the JSON reply: a status of "1" goes back to settings, and any other status shows the
 * server's msg in an alert. confirm goes back the same way without sending a request.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GAUnBindActivity extends BaseActivity {
    private TextView gaInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ga_unbind);
        setBarTitle("セキュリティ");
        setBackVisible(new SettingActivity());
        setOption(10);
        initView();
    }

    private void initView(){
        gaInput = (TextView)findViewById(R.id.ga_number);
    }

    public void confirm(View v){
        Intent intent = new Intent(GAUnBindActivity.this, SettingActivity.class);
        // CLEAR_TOP finishes every activity above an existing SettingActivity, this one included,
        // so Back does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void unbindGa(View v){
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/user/ga", "opt=remove&ga="+gaInput.getText().toString(), new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                // A null reply is dropped and the user stays on this screen with no message.
                if (json == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(json);
                    // Comparing the status as a string means a numeric 1 and a string "1" both
                    // count as success.
                    if(response.get("status").toString().equals("1")){
                        Intent intent = new Intent(GAUnBindActivity.this, SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        CustomAlertDialog.normalAlert("", response.get("msg").toString(), "確認", GAUnBindActivity.this);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so nothing changes on screen.
                    e.printStackTrace();
                }

            }
        });
    }

}
