/*
 * Collects an SMS code, a trading password and, when the account has two-step auth enabled, a
 * two-step code, then posts them with the coin name (and a wallet id when editing) to the server
 * and reacts to the JSON reply. onCreate reads the intent extras, binds the views and decides
 * whether the two-step field is shown. submit checks the fields, builds a form-encoded body and
 * sends it with HttpUtil.AsyncPostRequest. Its callback picks a dialog from the reply's status,
 * data and sign values, and that dialog may open another screen.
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

public class OutCoinInfoSubmitActivity extends AppCompatActivity {
    TextView getcode;
    EditText code_et, pwd_et, ga_et;
    /**
     * Comes from the "ename" extra and is used for the title, the request body and the extra
     * passed on to MainActivity after success.
     */
    String coin;
    /**
     * Set only when the "edit" extra is true; otherwise it stays null and is not sent.
     */
    String wid;
    TextView actionbar_title;
    Intent intent;
    /**
     * Chooses whether the request body starts with "id=" and the wallet id.
     */
    boolean is_edit;
    LinearLayout ga_view;
    LinearLayout back;
    ImageView trade_pw_des;
    private MyCountdownTextView get_captcha;
    TimeCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_coin_info_submit);
        intent = getIntent();
        coin = intent.getStringExtra("ename");
        // Defaults to false when the extra is absent, so a plain launch builds the body without an
        // id.
        is_edit = intent.getBooleanExtra("edit", false);
        if (is_edit) {
            // Runs before the views are bound because it only reads the intent, which must already
            // be assigned above.
            setEidt();
        }
        get_captcha = (MyCountdownTextView) this.findViewById(R.id.get_captcha);
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        // Needs the "ename" extra: a null coin would throw here.
        actionbar_title.setText(coin.toUpperCase());
        back = (LinearLayout) this.findViewById(R.id.back);
        ga_view = (LinearLayout) this.findViewById(R.id.ga_view);
        code_et = (EditText) findViewById(R.id.input_captcha);
        pwd_et = (EditText) findViewById(R.id.pwd);
        ga_et = (EditText) findViewById(R.id.ga);

        trade_pw_des = (ImageView) this.findViewById(R.id.trade_pw_des_manage);
        // The dialog explains the trading password. The right button opens ChangeTradePwActivity
        // and finishes this screen, so going back does not return to it.
        trade_pw_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this,
                        "取引パスワードは日本円や暗号資産の出金、定期購入など、資産に関する重要な操作を行う際に必要なパスワードです。ログインパスワードとは異なります。取引パスワードを忘れた場合、「リセット」を押すと取引パスワードのリセットが可能です。",
                        "閉じる", "リセット", new BoxAlertDialog.DialogBothCallBack() {
                            @Override
                            public void setLeftOnClickListener(Dialog dialog, View v) {
                                dialog.dismiss();
                            }

                            @Override
                            public void setROnClickListener(Dialog dialog, View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(OutCoinInfoSubmitActivity.this, ChangeTradePwActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        });

        // Must run after ga_view is found above, since gaCheck sets its visibility.
        gaCheck();
        initCtrl();
    }

    private void setEidt() {
        wid = intent.getStringExtra("wid");
    }

    /**
     * Shows the two-step field only when UserHelper.getGA() returns exactly "1"; any other value
     * hides it.
     */
    protected void gaCheck() {
        String ga = UserHelper.getGA();
        if (ga.equals("1")) {
            ga_view.setVisibility(View.VISIBLE);
        } else {
            ga_view.setVisibility(View.GONE);
        }
    }

    public void back(View v) {
        finish();
    }

    private void initCtrl() {
        // The countdown view is passed to AppUtil.showPhoneDialog, which handles the SMS request
        // from here on.
        get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.showPhoneDialog(OutCoinInfoSubmitActivity.this, get_captcha);
            }
        });
    }

    /**
     * Checks run in order (SMS code, password, then the two-step code only when enabled). The
     * first empty field shows a one-button dialog and returns before any request is sent.
     */
    public void submit(View v) {
        if (code_et.getText().toString().length() == 0) {
            BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this,
                    "携帯SMS認証コードを入力してください",
                    getString(R.string.ok));
            return;
        }
        if (pwd_et.getText().toString().length() == 0) {
            BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this,
                    "取引パスワードを入力してください",
                    getString(R.string.ok));
            return;
        }
        if (UserHelper.getGA().equals("1")) {
            if (ga_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this,
                        "2段階認証コードが正しくありません",
                        getString(R.string.ok));
                return;
            }
        }

        // Only the password goes through Uri.encode; for example "a&b" becomes "a%26b", so it
        // cannot split the form body. When two-step auth is off the body carries an empty "ga=".
        String params;
        if (is_edit) {
            params = "id=" + wid + "&coin=" + coin + "&pwtrade=" + Uri.encode(pwd_et.getText().toString().trim()) + "&ga=" + ga_et.getText().toString().trim()
                    + "&mobilecode=" + code_et.getText().toString().trim();
        } else {
            params = "coin=" + coin + "&pwtrade=" + Uri.encode(pwd_et.getText().toString().trim()) + "&ga=" + ga_et.getText().toString().trim()
                    + "&mobilecode=" + code_et.getText().toString().trim();

        }
        // The reply arrives in the callback below; nothing after this call waits for it.
        HttpUtil.AsyncPostRequest(this, "https://api.exchange.example/ajax/wallet/walletInfoAdd/page/4", params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String data) {
                        Log.d("params", data);
                        if (data != null) {
                            try {
                                JSONObject jsonobj = new JSONObject(data);
                                // Status 1 means success: the message is shown, and its OK button
                                // opens MainActivity with the coin name. This screen is not
                                // finished.
                                if (jsonobj.getInt("status") == 1) {
                                    BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this, jsonobj.getString("msg"),
                                            getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                                @Override
                                                public void setOnClickListener() {
                                                    Intent intent = new Intent(OutCoinInfoSubmitActivity.this, MainActivity.class);
                                                    intent.putExtra("ename", coin);
                                                    startActivity(intent);
                                                }
                                            });
                                } else if (jsonobj.getString("status").equals("0")) {
                                    // An empty data string or the string "ga" gives a plain
                                    // message dialog. Any other data must be a JSON object, or
                                    // getJSONObject throws the JSONException caught at the end.
                                    if (jsonobj.getString("data").length() == 0) {
                                        BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this, jsonobj.getString("msg"),
                                                getString(R.string.ok));
                                    } else {
                                        if (jsonobj.getString("data").equals("ga")) {
                                            BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this, jsonobj.getString("msg"),
                                                    getString(R.string.ok));
                                        } else {
                                            final JSONObject jsondata = jsonobj.getJSONObject("data");
                                            String msg = jsondata.getString("msg");
                                            // sign picks the colour, the right button's label and
                                            // its action. 0 opens TradePwGetSmsActivity, 1 opens
                                            // ChangeTradePwActivity, and 2 opens the reply's url
                                            // with ACTION_VIEW. Any other value keeps the "リセット"
                                            // label and the button only dismisses.
                                            final int sign = jsondata.getInt("sign");
                                            int index=0;
                                            if(sign==1){
                                                // For sign 1 the span starts where num first occurs
                                                // in msg. For example, msg "残り3回" with num "3" gives
                                                // index 2, so only the "3" turns red. Other signs
                                                // keep index 0.
                                                index = msg.indexOf(jsondata.getString("num"));
                                            }

                                            // Colour the first character of the number (sign 1) or of the message
                                            SpannableStringBuilder style = new SpannableStringBuilder(msg);
                                            ForegroundColorSpan color;
                                            if (sign==1){
                                                color = new ForegroundColorSpan(getResources().getColor(R.color.red));
                                            }else{
                                                color = new ForegroundColorSpan(getResources().getColor(R.color.black));
                                            }
                                            String bt = "リセット";
                                            if (sign == 0) {
                                                bt = "設定する";
                                            } else if (sign == 1) {
                                                bt = "リセット";
                                            } else if (sign == 2) {
                                                bt = "確定";
                                            }
                                            // The span covers exactly one character, from index to
                                            // index+1.
                                            style.setSpan(color, index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            BoxAlertDialog.getAlertDialog(OutCoinInfoSubmitActivity.this, style, "閉じる",
                                                    bt, new BoxAlertDialog.DialogBothCallBack() {
                                                        @Override
                                                        public void setROnClickListener(Dialog dialog, View v) {
                                                            dialog.dismiss();
                                                            if (sign == 2) {
                                                                // The url is read only when the confirm button is
                                                                // pressed. A missing key leaves it null after the
                                                                // caught exception.
                                                                String url = null;
                                                                try {
                                                                    url = jsondata.getString("url");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                Uri uri = Uri.parse(url);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                startActivity(intent);
                                                            } else if (sign == 1) {
                                                                Intent intent = new Intent(OutCoinInfoSubmitActivity.this, ChangeTradePwActivity.class);
                                                                startActivity(intent);
                                                            } else if (sign == 0) {
                                                                Intent intent = new Intent(OutCoinInfoSubmitActivity.this, TradePwGetSmsActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        }

                                                        @Override
                                                        public void setLeftOnClickListener(Dialog dialog, View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                // A parse or type error is only printed: the user sees no dialog.
                                e.printStackTrace();
                            }
                        }
                    }
                }


        );
    }


    /**
     * Counts down on getcode. Each tick disables it and shows the whole seconds left plus a suffix
     * string; for example, 59,500 ms left shows "59" followed by that string. onFinish restores
     * the original label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);        }

        @Override
        public void onTick(long millisUntilFinished) {
            getcode.setClickable(false);
            getcode.setText(millisUntilFinished / 1000 + getString(R.string.time_after_get));
        }

        @Override
        public void onFinish() {
            getcode.setText(getString(R.string.get_phone_message));
            getcode.setClickable(true);
        }
    }
}
