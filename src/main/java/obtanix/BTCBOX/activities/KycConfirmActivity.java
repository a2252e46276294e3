/*
 * Shows the user's KYC data for confirmation and lets them continue by one of two verification
 * routes. onCreate sets up the title bar and the two buttons, then calls getUserCache. That
 * response fills the name, gender, birthday, postal code and address fields, while several other
 * fields are echoed from extras of the launching Intent. A click on either confirm button goes to
 * continuePostConfirm, which queries comshowinfo and, only on status "1", calls turnEKyc or
 * turnKyc. Each of those opens its next screen only when its own request also returns status "1",
 * and every response handler catches any exception and only logs it.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.test.KycqrActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;

import org.json.JSONObject;

public class KycConfirmActivity extends BaseActivity {
    /**
     * Both buttons are disabled together from a confirm click until the comshowinfo callback runs,
     * so a second tap cannot start a parallel check.
     */
    private Button speadConfirm;
    private Button zipConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_confirm);
        setBarTitle(getString(R.string.real_name_renzheng_confirm));
        setBackVisible(new SettingActivity());
        setOption(10);
        speadConfirm = (Button) findViewById(R.id.speadConfirm);
        zipConfirm = (Button) findViewById(R.id.zipConfirm);
        // The request is asynchronous, so the fields stay at their layout defaults until the
        // callback fills them.
        getUserCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String authStatus = UserHelper.getInstance().getAuthStatus();
        // This runs on every resume, including a return from the next KYC screen, and any status
        // other than "0" closes this activity.
        if (!authStatus.equals("0")) {
            finish();
        }
    }

    /**
     * Receives the clicked button, whose id is kept for the callback to pick the route. For
     * example, tapping speadConfirm with a status "1" reply leads to turnEKyc.
     */
    public void continuePostConfirm(final View idView) {
        speadConfirm.setEnabled(false);
        zipConfirm.setEnabled(false);
        progressDialogShow();
        String url = "https://api.tradingapp.example/ajax/user/comshowinfo";
        HttpUtil.AsyncGetRequest(KycConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                // The dialog and buttons are restored before parsing, so a malformed reply or a
                // missing key still leaves the screen usable.
                progressDialogDismiss();
                speadConfirm.setEnabled(true);
                zipConfirm.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("status").toString().equals("1")) {
                        int id = idView.getId();
                        if (id == R.id.speadConfirm) {
                            turnEKyc();
                        } else {
                            turnKyc();
                        }
                    }else{
                       // On a non-"1" status, the server's msg text is shown in an alert and no
                       // route is taken.
                       CustomAlertDialog.normalAlert("", jsonObject.get("msg").toString(), "確認", KycConfirmActivity.this);
                    }
                } catch (Exception e) {
                    // Parse errors and missing keys are only logged, and the user sees no dialog.
                    Log.d("exception", e.toString());
                }
            }
        });
    }

    /**
     * Requests turnekyc. A status "1" reply opens KycqrActivity, and any other status shows the
     * server's msg in an alert.
     */
    private  void turnEKyc(){
        String url = "https://api.tradingapp.example/ajax/user/turnekyc";
        HttpUtil.AsyncGetRequest(KycConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.get("status").toString();
                    if (status.equals("1")) {
                        Intent intent = new Intent(KycConfirmActivity.this, KycqrActivity.class);
                        startActivity(intent);
                        return;
                    }else{
                        CustomAlertDialog.normalAlert("", jsonObject.get("msg").toString(), "確認", KycConfirmActivity.this);
                    }
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        });
    }

    /**
     * Same pattern as turnEKyc, but it calls turnupload and opens KycUploadActivity on success.
     */
    private void turnKyc() {
        String url = "https://api.tradingapp.example/ajax/user/turnupload";
        HttpUtil.AsyncGetRequest(KycConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.get("status").toString();
                    if (status.equals("1")) {
                        Intent intent = new Intent(KycConfirmActivity.this, KycUploadActivity.class);
                        startActivity(intent);
                        return;
                    }else{
                        CustomAlertDialog.normalAlert("", jsonObject.get("msg").toString(), "確認", KycConfirmActivity.this);
                    }
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        });
    }


    /**
     * Fills the confirmation fields from data.redInfo of getUserCache. The fields are set in
     * order, so any exception part way through leaves the remaining ones unfilled.
     */
    private void getUserCache() {
        String url = "https://api.tradingapp.example/api/user/getUserCache";
        HttpUtil.AsyncGetRequest(KycConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.get("status").toString();
                    if (status.equals("1")) {
                        //成功
                        JSONObject data = new JSONObject(jsonObject.get("data").toString());
                        JSONObject dataJsonObject = new JSONObject(data.get("redInfo").toString());
                        ((TextView) findViewById(R.id.faminyName)).setText(dataJsonObject.getString("efirstname"));
                        ((TextView) findViewById(R.id.lastName)).setText(dataJsonObject.getString("elastname"));
                        ((TextView) findViewById(R.id.faminyNameKata)).setText(dataJsonObject.getString("jfirstname"));
                        ((TextView) findViewById(R.id.lastNameKata)).setText(dataJsonObject.getString("jlastname"));
                        ((TextView) findViewById(R.id.romefirstname)).setText(dataJsonObject.getString("romefirstname"));
                        ((TextView) findViewById(R.id.romelastname)).setText(dataJsonObject.getString("romelastname"));
                        //性別 1: 男, 其他: 女
                        ImageButton imageButton = findViewById(R.id.man);
                        // getInt throws when sex is missing or not numeric, which stops the fill
                        // here.
                        Integer sex = dataJsonObject.getInt("sex");
                        // Exactly one of the two gender buttons is lit: 1 selects man and every
                        // other value selects women.
                        imageButton.setImageResource(sex == 1 ? R.drawable.radio : R.drawable.radio_white);
                        ImageButton imageButton2 = findViewById(R.id.women);
                        imageButton2.setImageResource(sex != 1 ? R.drawable.radio : R.drawable.radio_white);
                        ((TextView) findViewById(R.id.birthday_text)).setText(dataJsonObject.getString("birthday"));
                        ImageButton imageButton3 = findViewById(R.id.foreigner);
                        // The foreigner option is always shown as selected, whatever the data
                        // says.
                        imageButton3.setImageResource(R.drawable.radio);
                        // The postal code is split on its hyphen, so "100-0001" gives "100" and
                        // "0001". A code with no hyphen yields one element, split[1] throws, and
                        // the address fields below stay unfilled.
                        String[] split = dataJsonObject.getString("zipcode").split("-");
                        ((TextView) findViewById(R.id.zip_code1)).setText(split[0]);
                        ((TextView) findViewById(R.id.zip_code2)).setText(split[1]);
                        ((TextView) findViewById(R.id.address1)).setText(dataJsonObject.getString("city"));
                        ((TextView) findViewById(R.id.address2)).setText(dataJsonObject.getString("county"));
                        ((TextView) findViewById(R.id.address3)).setText(dataJsonObject.getString("address"));
                        ((TextView) findViewById(R.id.address4)).setText(dataJsonObject.getString("housenumber"));
                        // 上一页面传入内容的回显
                        Intent intent = getIntent();

                        // income_text
                        ((TextView) findViewById(R.id.income_text)).setText(dataJsonObject.getString("income"));
                        //  profession_text
                        ((TextView) findViewById(R.id.profession_text)).setText(intent.getStringExtra("professional"));
                        //  purpose_text
                        ((TextView) findViewById(R.id.purpose_text)).setText(intent.getStringExtra("purposes"));
                        //country_text
                        ((TextView) findViewById(R.id.country_text)).setText(intent.getStringExtra("countries"));
                        // fancials_text
                        ((TextView) findViewById(R.id.fancials_text)).setText(intent.getStringExtra("fancials"));
                        // experience_text
                        ((TextView) findViewById(R.id.experience_text)).setText(intent.getStringExtra("experience"));
                        //channel_text
                        ((TextView) findViewById(R.id.channel_text)).setText(intent.getStringExtra("channel"));
                        // card_text
                        ((TextView) findViewById(R.id.card_text)).setText(intent.getStringExtra("staycardtime"));
                        //  doc1
                        ImageButton doc1 = (ImageButton) findViewById(R.id.doc1);
                        //  doc2
                        ImageButton doc2 = (ImageButton) findViewById(R.id.doc2);
                        //doc3
                        ImageButton doc3 = (ImageButton) findViewById(R.id.doc3);


                        // All three document options are shown as selected regardless of the
                        // response.
                        doc1.setImageResource(R.drawable.radio);
                        doc2.setImageResource(R.drawable.radio);
                        doc3.setImageResource(R.drawable.radio);
                        // The country is read back from the view just set from the "countries"
                        // extra.
                        CharSequence country = ((TextView) findViewById(R.id.country_text)).getText();
                        // The card row and its gap are visible whenever the country text differs
                        // from this literal. A missing extra leaves the text empty, which also
                        // shows them.
                        if (!country.equals("日本")) {
                            findViewById(R.id.card).setVisibility(View.VISIBLE);
                            findViewById(R.id.card_gap).setVisibility(View.VISIBLE);

                        } else {
                            findViewById(R.id.card).setVisibility(View.GONE);
                            findViewById(R.id.card_gap).setVisibility(View.GONE);

                        }


                    } else {
                        // On a non-"1" status only a log entry is written, and every field keeps
                        // its layout default.
                        Log.d("exception", "获取用户信息失败");
                    }
                } catch (Exception e) {
                    Log.d("exception", e.toString());
                }
            }
        });
    }


}
