/*
 * Collects the last confirmation step of a per-coin wallet form and posts it to the server.
 * onCreate reads the coin, an edit flag and, when editing, a wallet id from the launching Intent.
 * It then binds a shared submit layout and shows the two-factor field only when UserHelper reports
 * it enabled. submit validates the inputs in a fixed order, builds a URL-encoded form body and
 * sends it asynchronously. The callback either shows the server's success message and opens the
 * main screen, or turns a structured failure into a dialog whose right button opens a password
 * setup screen, a reset screen or an external page.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.MyCountdownTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class IntoCoinAddress3Activity extends AppCompatActivity {
    LinearLayout back;
    TextView actionbar_title;
    EditText code_et;
    EditText pwd_et;
    EditText ga_et;
    LinearLayout ga_view;
    ImageView trade_pw_des;
    /**
     * Taken from the "ename" extra and used without a null check, so onCreate needs that extra to
     * be present.
     */
    String coin;
    /**
     * Set only on edit launches; submit then sends it as the id parameter.
     */
    String wid;
    TextView getcode;
    Intent intent;
    boolean is_edit;
    OutCoinInfoSubmitActivity.TimeCount timer;
    private MyCountdownTextView get_captcha;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_coin_info_submit);
        intent=getIntent();
        coin=intent.getStringExtra("ename");
        // is_edit must be read before setEidt is called, so that wid is loaded only when the
        // screen edits an existing entry.
        is_edit=intent.getBooleanExtra("edit",false);
        if(is_edit){
            setEidt();
        }
        get_captcha = (MyCountdownTextView) findViewById(R.id.get_captcha);
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        // The title is the upper-cased coin name; for example, "btc" shows as "BTC".
        actionbar_title.setText(coin.toUpperCase());
        back = (LinearLayout) findViewById(R.id.back);
        ga_view = (LinearLayout) findViewById(R.id.ga_view);
        code_et =  (EditText) findViewById(R.id.input_captcha);
        pwd_et =  (EditText) findViewById(R.id.pwd);
        ga_et =  (EditText) findViewById(R.id.ga);
        trade_pw_des = (ImageView) findViewById(R.id.trade_pw_des_manage);
        trade_pw_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info icon explains the trade password. The right button of this dialog leads
                // to resetting it.
                BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, "取引パスワードは日本円や暗号資産の出金、定期購入など、資産に関する重要な操作を行う際に必要なパスワードです。ログインパスワードとは異なります。" +
                        "取引パスワードを忘れた場合、「リセット」を押すと取引パスワードのリセットが可能です。", "閉じる", "リセット", new BoxAlertDialog.DialogBothCallBack() {
                    @Override
                    public void setLeftOnClickListener(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void setROnClickListener(Dialog dialog, View v) {
                        // Finishes this screen after opening the password change screen, so going
                        // back does not return to this half-filled form.
                        dialog.dismiss();
                        Intent intent = new Intent(IntoCoinAddress3Activity.this, ChangeTradePwActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        // gaCheck touches ga_view, so it has to run after the findViewById calls above.
        gaCheck();
        initCtrl();
    }

    private void setEidt() {
        wid=intent.getStringExtra("wid");
    }

    protected void gaCheck()
    {
        // Only the exact string "1" shows the field. Any other value uses GONE, so the hidden
        // field takes no layout space.
        if (UserHelper.getGA().equals("1")) {
            ga_view.setVisibility(View.VISIBLE);
        }
        else
        {
            ga_view.setVisibility(View.GONE);
        }
    }

    /**
     * Has the public void (View) shape that Android requires for a handler named in a layout's
     * onClick attribute.
     */
    public void back(View v)
    {
        finish();
    }

    private void initCtrl()
    {
        get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown view is passed along so that AppUtil can drive it while requesting
                // the SMS code.
                AppUtil.showPhoneDialog(IntoCoinAddress3Activity.this, get_captcha);
            }
        });
    }

    public void submit(View v)
    {
        // Checks stop at the first failure, in this order: SMS code, trade password, then the
        // two-factor code. Emptiness is tested on the untrimmed text, so input made only of spaces
        // passes here even though the trimmed value is what gets sent.
        if(code_et.getText().toString().length()==0)
        {
            BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, "携帯SMS認証コードを入力してください", getString(R.string.ok));
            return;
        }
        if(pwd_et.getText().toString().length()==0)
        {
            BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, "取引パスワードを入力してください", getString(R.string.ok));
            return;
        }
        if(UserHelper.getGA().equals("1"))
        {
            if(ga_et.getText().toString().length() == 0)
            {
                BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, "2段階認証コードが正しくありません", getString(R.string.ok));
                return;
            }
        }

        String params;
        // Both forms send coin, the trimmed trade password and the trimmed SMS code; the edit form
        // also puts the wallet id first. Uri.encode keeps characters such as & or = from splitting
        // the body. For example, coin "btc", password "a&b" and code "1234" give
        // coin=btc&pwtrade=a%26b&mobilecode=1234.
        if(is_edit){
            params="id="+Uri.encode(wid)+"&coin="+Uri.encode(coin)+"&pwtrade="+Uri.encode(pwd_et.getText().toString().trim())+"&mobilecode="+Uri.encode(code_et.getText().toString().trim());
        }else{
            params="coin="+Uri.encode(coin)+"&pwtrade="+Uri.encode(pwd_et.getText().toString().trim())+"&mobilecode="+Uri.encode(code_et.getText().toString().trim());
        }
        if(UserHelper.getGA().equals("1"))
        {
            // The two-factor code is appended without trimming, unlike the other fields.
            params = params + "&ga=" + Uri.encode(ga_et.getText().toString());
        }
        // The callback receives the raw response body. A null result shows nothing to the user.
        HttpUtil.AsyncPostRequest(IntoCoinAddress3Activity.this, "https://appapi.coinexchange.example/ajax/Walletin/walletInfo/page/3", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                Log.d("params",String.valueOf(result));
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Status 1 means success. The dialog's OK action opens MainActivity and
                        // passes the coin back as "ename".
                        if (json.getInt("status") == 1) {
                            BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, json.getString("msg"), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {
                                    Intent intent = new Intent(IntoCoinAddress3Activity.this, MainActivity.class);
                                    intent.putExtra("ename",coin);
                                    startActivity(intent);
                                }
                            });


                        } else {
                            // The status is read again as a string here, and only "0" is handled,
                            // so any other failure status shows no dialog.
                            if (json.getString("status").equals("0")) {
                                // An empty data string or the string "ga" means a plain message.
                                // Any other value must be an object carrying msg, sign and,
                                // depending on sign, num or url.
                                if(json.getString("data").length() == 0)
                                {
                                    BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, json.getString("msg"), getString(R.string.ok));
                                }
                                else if(json.getString("data").equals("ga"))
                                {
                                    BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, json.getString("msg"), getString(R.string.ok));
                                }
                                else {
                                    final JSONObject jsondata = json.getJSONObject("data");
                                    String data = jsondata.getString("msg");

                                    // sign is declared final because the dialog callback below
                                    // reads it when the button is clicked.
                                    final int sign = jsondata.getInt("sign");
                                    int t = 0;
                                    if(sign == 1)
                                    {
                                        String num = jsondata.getString("num");
                                        // With sign 1, t becomes the position of num inside msg.
                                        // For example, msg "left: 3" with num "3" gives t = 6.
                                        t = data.indexOf(num);
                                    }
                                    SpannableStringBuilder style = new SpannableStringBuilder(data);
                                    ForegroundColorSpan fSpan = null;
                                    // Sign 1 colors the marked character red; every other sign
                                    // colors it black.
                                    if(sign == 1)
                                    {
                                        fSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
                                    }
                                    else
                                    {
                                        fSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
                                    }
                                    // Right-button label by sign: 0 gives the setup label, 1 the
                                    // reset label and 2 the confirm label. Any other value keeps
                                    // the reset label.
                                    String right = "リセット";
                                    if(sign == 0)
                                    {
                                        right = "設定する";
                                    }
                                    else if(sign == 1)
                                    {
                                        right = "リセット";
                                    }
                                    else if(sign == 2)
                                    {
                                        right = "確定";
                                    }
                                    // The span covers one character starting at t. When sign is
                                    // not 1, t stays 0, so the first character of the message gets
                                    // the black span.
                                    style.setSpan(fSpan, t, t+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    BoxAlertDialog.getAlertDialog(IntoCoinAddress3Activity.this, style, "閉じる", right, new BoxAlertDialog.DialogBothCallBack() {
                                                @Override
                                                public void setROnClickListener(Dialog dialog, View v) {
                                                    dialog.dismiss();
                                                    // The action mirrors the label: sign 2 opens the
                                                    // server-supplied link, 1 opens the password change
                                                    // screen and 0 opens the SMS-based password setup
                                                    // screen.
                                                    if(sign == 2)
                                                    {
                                                        String urlText = null;
                                                        try {
                                                            // The url is read only at click time, from the
                                                            // jsondata object captured when the dialog was
                                                            // built.
                                                            urlText = jsondata.getString("url");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        Uri uri = Uri.parse(urlText);
                                                        // ACTION_VIEW lets the system choose which app
                                                        // handles the link.
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                        startActivity(intent);
                                                    }
                                                    else if(sign == 1)
                                                    {
                                                        Intent intent = new Intent(IntoCoinAddress3Activity.this, ChangeTradePwActivity.class);
                                                        startActivity(intent);
                                                    }
                                                    else if(sign == 0)
                                                    {
                                                        Intent intent = new Intent(IntoCoinAddress3Activity.this, TradePwGetSmsActivity.class);
                                                        startActivity(intent);
                                                    }

                                                }

                                                @Override
                                                public void setLeftOnClickListener(Dialog dialog, View v) {
                                                    // The close button only dismisses the dialog and
                                                    // leaves the form as it is.
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is only logged, and the user sees no
                        // dialog.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Locks getcode while the countdown runs, shows the remaining seconds, and restores the label
     * and clickability when it ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getcode.setClickable(false);

            // Integer division drops the fraction; for example, 59500 ms shows 59 followed by the
            // time_after_get text.
            getcode.setText(millisUntilFinished / 1000 + getString(R.string.time_after_get));
        }

        @Override
        public void onFinish() {
            // Restores the prompt text before making the view clickable again, so a new request
            // starts from the original label.
            getcode.setText(getString(R.string.get_phone_message));
            getcode.setClickable(true);

        }
    }
}
