/*
 * Collects the sender's romanized first and last name for a wallet entry and posts them as step
 * two of the wallet-info form. On success it opens OutCoinInfoReciverActivity flagged as overseas
 * with authtype 3. onCreate reads the coin and edit mode from the launching intent, binds the
 * views and starts an asynchronous profile fetch that prefills the fields and stores the country
 * code. nextPage builds the form body from the fields; in edit mode it carries the wallet id and
 * the JSON passed in on to the next screen. Both server replies arrive through HttpCallBack
 * callbacks that change only this activity's fields and views.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OutCoinInfoApplicantOActivity extends AppCompatActivity {
    /**
     * Launching intent, kept so setEidt can read the edit extras after onCreate has stored it.
     */
    Intent intent;
    TextView actionbar_title;
    String coin;
    TextView commit;
    EditText zipcodeEt, firstNameEt, lastNameEt;
    /**
     * Parsed "outcoininfo" extra; set only in edit mode, and only forwarded to the next screen,
     * never shown in the fields here.
     */
    JSONObject outCoinInfo;
    boolean is_edit;
    String wid;
    /**
     * Filled asynchronously from the profile's "countries" value; it stays null if nextPage
     * succeeds before getUserInfo's response has arrived, and that null is what goes into the
     * "Country" extra.
     */
    String countryCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_coin_info_applicant3);
        intent = getIntent();
        coin = intent.getStringExtra("ename");
        is_edit = intent.getBooleanExtra("edit", false);
        // setEidt only reads intent extras, so it can run before any view is bound.
        if(is_edit){
            setEidt();
        }
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        commit = (TextView) findViewById(R.id.commit);
        // coin comes from the "ename" extra; without that extra, toUpperCase throws and the screen
        // does not open.
        actionbar_title.setText(coin.toUpperCase());
        zipcodeEt = (EditText) findViewById(R.id.zip_code1);
        firstNameEt = (EditText) findViewById(R.id.firstName);
        lastNameEt = (EditText) findViewById(R.id.lastName);
        // The request returns at once; the fields are filled later in its callback.
        getUserInfo();
    }

    private void setEidt(){
        wid = intent.getStringExtra("wid");
        String outCoinInfoStr = intent.getStringExtra("outcoininfo");
        try {
            outCoinInfo = new JSONObject(outCoinInfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void back(View view){
        finish();
    }

    public void nextPage(View view) {
        String parmas="";
        // In edit mode the wallet id is sent as "id" and the empty-name check below is skipped, so
        // blank names can be posted.
        if(is_edit){
            parmas = "id="+wid+"&coin="+coin+
                    "&firstname_en="+Uri.encode(firstNameEt.getText().toString().trim())
                    +"&lastname_en="+Uri.encode(lastNameEt.getText().toString().trim());;
        }else{
            // The length check counts untrimmed text, so a name made only of spaces passes here
            // and is then sent as an empty value after trim.
            if(firstNameEt.getText().length() == 0 ||lastNameEt.getText().length() == 0){
                    BoxAlertDialog.getAlertDialog(this,
                            "送付依頼人の氏名を入力してください",
                            getString(R.string.ok));
                return;
            }
            // Uri.encode escapes reserved characters, e.g. "Smith&Co" becomes "Smith%26Co", so the
            // ampersand does not start a new form field.
            parmas = "coin="+coin+
                    "&firstname_en="+Uri.encode(firstNameEt.getText().toString().trim())
                    +"&lastname_en="+Uri.encode(lastNameEt.getText().toString().trim());
        }
        Log.d("params", parmas);

        HttpUtil.AsyncPostRequest(this, "https://appapi.coinshop.example/ajax/wallet/walletInfoAdd/page/2", parmas, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                if(response!=null) {
                    Log.d("params", response);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Status 1 advances and status 0 shows the server's "msg"; any other
                        // status, or a missing key that raises JSONException, leaves the user on
                        // this screen with nothing shown.
                        if (responseJson.getInt("status") == 1) {
                            Intent intent = new Intent(OutCoinInfoApplicantOActivity.this, OutCoinInfoReciverActivity.class);
                            intent.putExtra("ename", coin);
                            // This path is marked with authtype 3, IS_OVERSEA and Country, where
                            // the sibling activity sends authtype 1 and neither extra.
                            intent.putExtra("authtype", 3);
                            intent.putExtra("IS_OVERSEA", true);
                            intent.putExtra("Country", countryCode);
                            // The edit extras are re-sent so the next step keeps editing the same
                            // wallet id.
                            if (is_edit) {
                                intent.putExtra("outcoininfo", outCoinInfo.toString());
                                intent.putExtra("edit", true);
                                intent.putExtra("wid", wid);
                            }
                            startActivity(intent);
                        } else if (responseJson.getInt("status") == 0) {
                            BoxAlertDialog.getAlertDialog(OutCoinInfoApplicantOActivity.this,
                                    responseJson.getString("msg"),
                                    OutCoinInfoApplicantOActivity.this.getString(R.string.ok));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getUserInfo(){
        HttpUtil.AsyncGetRequest(this, "https://appapi.coinshop.example/api/user/getUserAuth", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try
                {
                    JSONObject responseJson = new JSONObject(response);
                    // The status is compared as text, so both a numeric 1 and the string "1" are
                    // accepted.
                    if(responseJson.get("status").toString().equals("1")){
                        JSONObject data = new JSONObject(responseJson.get("data").toString());
                        // Assigned before the name checks, so the country code is kept even when
                        // the dialog below is shown.
                        countryCode = data.getString("countries");
                        // When either romanized name is empty, the callback handed to the dialog
                        // greys out and disables the commit view and both name fields.
                        if(data.getString("romefirstname").length()==0 || data.getString("romelastname").length()==0){
                            BoxAlertDialog.getAlertDialog(OutCoinInfoApplicantOActivity.this,
                                    "アルファベットの氏名が登録されていないため 、登録情報の更新をお願いします",
                                    "確定",
                                    new BoxAlertDialog.CallBack() {
                                        @Override
                                        public void setOnClickListener() {
                                            commit.setBackgroundColor(0xffcccccc);
                                            commit.setTextColor(0xffffffff);
                                            commit.setEnabled(false);
                                            firstNameEt.setEnabled(false);
                                            lastNameEt.setEnabled(false);
                                            firstNameEt.setBackgroundColor(0xffcccccc);
                                            lastNameEt.setBackgroundColor(0xffcccccc);
                                        }
                                    }
                            );
                        }else{
                            // The fields are crossed: the first-name field gets "romelastname" and
                            // the last-name field gets "romefirstname".
                            firstNameEt.setText(data.getString("romelastname"));
                            lastNameEt.setText(data.getString("romefirstname"));
                        }
                        zipcodeEt.setText(data.getString("zipcode"));
                        // These run after either branch, so the fields are filled from the profile
                        // even when the dialog was shown, in that case with whatever the profile
                        // holds.
                        firstNameEt.setText(data.getString("romelastname"));
                        lastNameEt.setText(data.getString("romefirstname"));
                    }else{
                        Log.d("exception", "获取用户信息失败");
                    }
                }
                catch (Exception e)
                {
                    // Any exception thrown while parsing the reply or filling the fields is only
                    // logged, and the fields keep their current text.
                    Log.d("exception", e.toString());
                }
            }
        });
    }



}
