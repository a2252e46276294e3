/*
 * Collects the sender's romanized name for a wallet entry, posts it as step two of the wallet-info
 * form, and on success opens OutCoinInfoReciverActivity with authtype 1. onCreate binds the
 * romanized fields first so setEidt can prefill them in edit mode. It then starts an asynchronous
 * profile fetch that shows the Japanese name and postal code and may overwrite the romanized
 * fields. Two TextWatchers strip, as the user types, each character that iSMatches rejects, so
 * only that character set reaches the unencoded form body built by nextPage. Both server replies
 * are handled in HttpCallBack callbacks that touch only this activity's views and fields.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OutCoinInfoApplicantPActivity extends AppCompatActivity {

    Intent intent;
    TextView actionbar_title;
    String coin;
    TextView commit;
    EditText firstNameJpEt,lastNameJpEt,firstNameEnEt, lastNameEnEt, zipcodeEt1, zipcodeEt2;
    JSONObject outCoinInfo;
    boolean is_edit;
    String wid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_coin_info_applicant);
        intent = getIntent();
        coin = intent.getStringExtra("ename");
        is_edit = intent.getBooleanExtra("edit", false);
        // These two must be bound before setEidt, which writes into them.
        firstNameEnEt = (EditText) findViewById(R.id.firstNameEN);
        lastNameEnEt = (EditText) findViewById(R.id.lastNameEN);
        if(is_edit){
            setEidt();
        }
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText(coin.toUpperCase());
        firstNameJpEt = (EditText) findViewById(R.id.firstName);
        lastNameJpEt = (EditText) findViewById(R.id.lastName);
        commit = (TextView) findViewById(R.id.commit);
        zipcodeEt1 = (EditText) findViewById(R.id.zip_code1);
        zipcodeEt2 = (EditText) findViewById(R.id.zip_code2);
        // The profile reply arrives after onCreate; if it carries romanized names, they replace
        // any values setEidt filled in from the edit extras.
        getUserInfo();
        lastNameEnEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Scans the whole text and, at a rejected character, deletes it and calls setText,
            // which fires this watcher again on the shortened text; e.g. typing "Tarō" ends as
            // "Tar".
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                StringBuffer sb;
                for (int i = 0; i < lastNameEnEt.getText().toString().length(); i++) {
                    if (!iSMatches("" + lastNameEnEt.getText().toString().charAt(i)))// drop characters that are not allowed
                    {
                        sb = new StringBuffer(lastNameEnEt.getText().toString());
                        sb.deleteCharAt(i);
                        lastNameEnEt.setText(sb.toString());
                        // Puts the cursor where the removed character stood, e.g. index 3 after
                        // "Tarō" becomes "Tar".
                        lastNameEnEt.setSelection(i);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        firstNameEnEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                StringBuffer sb;
                for (int i = 0; i < firstNameEnEt.getText().toString().length(); i++) {
                    if (!iSMatches("" + firstNameEnEt.getText().toString().charAt(i)))// drop characters that are not allowed
                    {
                        sb = new StringBuffer(firstNameEnEt.getText().toString());
                        sb.deleteCharAt(i);
                        firstNameEnEt.setText(sb.toString());
                        firstNameEnEt.setSelection(i);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * The pattern is one character class between ^ and $, so only single-character strings can
     * match: "a", "7", "-", a space or '"' pass, while "é", "&" or "ab" fail.
     */
    public static boolean iSMatches(String string) {
        String pattern = "^[a-zA-Z0-9',.\\-()_\\s\"]$";
        return Pattern.compile(pattern).matcher(string).matches();
    }

    /**
     * Only the romanized fields are prefilled, and only when "firstname_en" is non-empty; if a key
     * is missing, JSONException is printed and the fields stay blank, although outCoinInfo is
     * already set.
     */
    private void setEidt(){
        wid = intent.getStringExtra("wid");
        String outCoinInfoStr = intent.getStringExtra("outcoininfo");
        try {
            outCoinInfo = new JSONObject(outCoinInfoStr);
            Log.d("outCoinInfoStr", outCoinInfoStr);
            if(outCoinInfo.getString("firstname_en").length()>0){
                firstNameEnEt.setText(outCoinInfo.getString("firstname_en"));
                lastNameEnEt.setText(outCoinInfo.getString("lastname_en"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void back(View view){
        finish();
    }

    public void nextPage(View view) {
        String parmas="";
        if(is_edit){
            // Names are appended without URL encoding; the watchers limit them to letters, digits,
            // whitespace and a few punctuation marks, and neither '&' nor '=' is among them.
            parmas = "id="+wid+"&coin="+coin+
                    "&firstname_en="+firstNameEnEt.getText().toString().trim()
                    +"&lastname_en="+lastNameEnEt.getText().toString().trim();
        }else{
            // Applies only to new entries; edit mode posts whatever the fields hold, even empty
            // text.
            if (firstNameEnEt.getText().length() == 0 ||lastNameEnEt.getText().length() == 0){
                BoxAlertDialog.getAlertDialog(this,
                        "送付依頼人の氏名（アルファベット）を入力してください\n" ,
                        getString(R.string.ok));
                return;
            }
            parmas = "coin="+coin+
                    "&firstname_en="+firstNameEnEt.getText().toString().trim()
                    +"&lastname_en="+lastNameEnEt.getText().toString().trim();
        }
        Log.d("params", parmas);
        HttpUtil.AsyncPostRequest(this, "https://appapi.coinshop.example/ajax/wallet/walletInfoAdd/page/2", parmas, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                if(response!=null){
                    Log.d("params", response);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // Status 1 moves on and status 0 shows the server's "msg"; any other value
                        // does nothing.
                        if(responseJson.getInt("status") == 1){
                            Intent intent = new Intent(OutCoinInfoApplicantPActivity.this, OutCoinInfoReciverActivity.class);
                            intent.putExtra("ename", coin);
                            // authtype 1 without Country or IS_OVERSEA extras separates this path
                            // from the sibling activity's authtype 3.
                            intent.putExtra("authtype", 1);
                            if(is_edit){
                                intent.putExtra("outcoininfo", outCoinInfo.toString());
                                intent.putExtra("edit", true);
                                intent.putExtra("wid", wid);
                            }
                            startActivity(intent);
                        }else if(responseJson.getInt("status") == 0){
                            BoxAlertDialog.getAlertDialog(OutCoinInfoApplicantPActivity.this,
                                    responseJson.getString("msg"),
                                    OutCoinInfoApplicantPActivity.this.getString(R.string.ok));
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
                    Log.d("response555-",responseJson.toString());
                    if(responseJson.get("status").toString().equals("1")){
                        JSONObject data = new JSONObject(responseJson.get("data").toString());
                        // The Japanese name is shown only when "jfirstname" passes checkIsKa, and
                        // "jlastname" is not checked on its own; otherwise both fields show "-".
                        if(checkIsKa(data.getString("jfirstname"))){
                            firstNameJpEt.setText(data.getString("jfirstname"));
                            lastNameJpEt.setText(data.getString("jlastname"));
                        }else{
                            firstNameJpEt.setText("-");
                            lastNameJpEt.setText("-");
                        }
                        // When a romanized name is missing, the dialog callback greys out and
                        // disables commit and both romanized fields, and unlike the sibling
                        // activity these fields are not filled afterwards.
                        if(data.getString("romefirstname").length()==0 || data.getString("romelastname").length()==0){
                            BoxAlertDialog.getAlertDialog(OutCoinInfoApplicantPActivity.this,
                                    "アルファベットの氏名が登録されていないため 、登録情報の更新をお願いします",
                                    "確定",
                                    new BoxAlertDialog.CallBack() {
                                        @Override
                                        public void setOnClickListener() {
                                            commit.setBackgroundColor(0xffcccccc);
                                            commit.setTextColor(0xffffffff);
                                            commit.setEnabled(false);
                                            firstNameEnEt.setEnabled(false);
                                            lastNameEnEt.setEnabled(false);
                                            firstNameEnEt.setBackgroundColor(0xffcccccc);
                                            lastNameEnEt.setBackgroundColor(0xffcccccc);
                                        }
                                    }
                            );
                        }else{
                            // Crossed as written: the first-name field gets "romelastname" and the
                            // last-name field gets "romefirstname".
                            firstNameEnEt.setText(data.getString("romelastname"));
                            lastNameEnEt.setText(data.getString("romefirstname"));
                        }
                        // "123-4567" splits into "123" and "4567"; a value such as "123-" yields
                        // one part, so index 1 throws after zipcodeEt1 is set, and the outer catch
                        // only logs it.
                        if(data.getString("zipcode").contains("-")){
                            zipcodeEt1.setText(data.getString("zipcode").split("-")[0]);
                            zipcodeEt2.setText(data.getString("zipcode").split("-")[1]);
                        }else{
                            zipcodeEt1.setText(data.getString("zipcode"));
                        }
                    }else{
                        Log.d("exception", "获取用户信息失败");
                    }
                }
                catch (Exception e)
                {
                    Log.d("exception", e.toString());
                }
            }
        });
    }

    /**
     * Matches a whole string of at least one character drawn from full-width katakana ァ to ヾ, the
     * prolonged mark, full-width digits, the ideographic space and a few ASCII marks; "ヤマダ"
     * passes, while "山田" and "" fail.
     */
    public static boolean checkIsKa(String str){
        String rep = "^[ァ-ヾー\\uFF10-\\uFF19　\\-',.()_\"]+$";
        return Pattern.matches(rep, str);
    }
}
