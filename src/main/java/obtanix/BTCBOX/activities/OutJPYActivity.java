/*
 * Lets the user withdraw yen to the account given by the launching intent's abid extra. initView
 * binds the views and creates the timer, initData fetches the balance, and initCtrl wires the
 * listeners, always in that order. As the amount is typed, a fee is picked by a 150000 threshold
 * and the net amount is shown. Commit posts the amount, trade password and GA code with abid, and
 * the reply leads either to a plain alert or to a dialog that goes on to password setup, password
 * reset or a URL. A receiver registered in onCreate and removed in onDestroy reruns all three init
 * methods to reload the form.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.Constants;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.StringUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日元提现页面
 */
public class OutJPYActivity extends BaseActivity {

    LinearLayout back;
    /**
     * outjpy_et holds the typed amount, fee and final_jpy show the fee and net amount the watcher
     * derives from it, and charge_password_et holds the trade password sent on commit.
     */
    TextView recharge_record, total_amount_tv, name_jpyCard, fee, outjpy_et, final_jpy, charge_password_et, commit, get_captcha, input_captcha;
    ImageView trade_pw_des_imgv;
    /**
     * Counts down the resend wait on get_captcha after an SMS code has been sent.
     */
    TimeCount timer;
    /**
     * Account id taken from the launching intent's "abid" extra and sent with each withdrawal
     * request.
     */
    String abid;
    /**
     * ga_et is read on every commit, while ga_login_lin, the row holding it, is shown only when
     * the transfer GA setting is "1".
     */
    EditTextWithDel ga_et;
    LinearLayout ga_login_lin;
    /**
     * Row for the SMS code; initView hides it, so get_captcha and input_captcha stay out of sight.
     */
    LinearLayout linnearlaout_shouji;

    /**
     * Reloads the page on the OUTJPY action and lives only between onCreate and onDestroy.
     */
    OutJPYBroadcastReceiver receiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(receiver);//unregisterReceiver
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outjpy);

        // The receiver is registered before the views are set up, so a broadcast is caught for the
        // whole life of the page.
        receiver = new OutJPYBroadcastReceiver();
        IntentFilter outjpy = new IntentFilter();
        outjpy.addAction("OUTJPY");
        registerReceiver(receiver, outjpy);
        // initView must run first: initData and initCtrl use the views it binds, and initCtrl
        // needs the timer it creates.
        initView();
        initData();
        initCtrl();
    }

    /**
     * Fetches the finance summary and shows data.cny_balance as the balance; a malformed reply is
     * only printed, and the text stays as it was.
     */
    private void initData() {
        //总资产
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsondata = json.getJSONObject("data");
                    total_amount_tv.setText(jsondata.getString("cny_balance"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Wires all listeners: the amount watcher fills fee and final_jpy, and the commit button posts
     * the form and routes the reply.
     */
    private void initCtrl() {
        //发送短信
        get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server to send an SMS code; only status 1 starts the timer, and any
                // other status shows the server's msg.
                HttpUtil.AsyncPostRequest(OutJPYActivity.this, "https://appapi.exchange.example/ajax/user/mobilecode/type/jpsms/", "", new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int str = json.getInt("status");
                            if(str == 1){
                                // Disables get_captcha until the count ends, which blocks repeat
                                // requests for 60 seconds.
                                timer.start();
                                String tishi=getString(R.string.auther_send_msg);
                                BoxAlertDialog.getAlertDialog(OutJPYActivity.this,tishi,getString(R.string.ok));
                            }else{
                                LogUtil.e("msg",json.getString("msg"));
                                BoxAlertDialog.getAlertDialog(OutJPYActivity.this,json.getString("msg"),getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to WithdrawDepositJPYActivity and finishes this one, so this page is not
                // left on the stack.
                Intent intent = new Intent(OutJPYActivity.this, WithdrawDepositJPYActivity.class);
                startActivity(intent);
                finish();
            }
        });

        recharge_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the withdrawal history; this page stays underneath.
                Intent intent = new Intent(OutJPYActivity.this, JpyOutRecordActivity.class);
                startActivity(intent);
            }
        });
        //防止输入框以“.”开头
           outjpy_et.setFilters(new InputFilter[]{new InputFilter(){

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                return null;
            }
        }});

        outjpy_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change: a fee is chosen from the amount first, then the net amount
                // is derived from both.
                Pattern p = Pattern.compile("[0-9]*(\\.[0-9]*)?");
                Matcher m = p.matcher(outjpy_et.getText().toString());
                if (!TextUtils.isEmpty(outjpy_et.getText().toString())) {

                    BigDecimal inputnum = new BigDecimal(outjpy_et.getText().toString());
                    BigDecimal highFeedalapamvalue = new BigDecimal("150000");
                    // Amounts above 150000 pay 750 and others pay 400: 150000 gives fee 400 and
                    // net 149600, while 150001 gives fee 750 and net 149251.
                    if (inputnum.compareTo(highFeedalapamvalue) > 0) {
                        fee.setText("750");
                    } else {
                        fee.setText("400");
                    }

                }else {
                    // An empty field clears the net amount but leaves the last fee in place.
                    final_jpy.setText("");
                }

                // The net amount is recomputed when the input is digits with an optional decimal
                // point.
                if (m.matches()) {
                    if (StringUtil.isNotBlank(outjpy_et.getText().toString()) && StringUtil.isNotBlank(fee.getText().toString())){

                        BigDecimal first = new BigDecimal(outjpy_et.getText().toString());
                        BigDecimal second = new BigDecimal(fee.getText().toString());
                        BigDecimal result = first.subtract(second);
                        // A negative net, such as 300 minus the 400 fee, clears the field instead
                        // of showing a negative sum.
                        if (result.compareTo(new BigDecimal(0)) >= 0) {
                            // The result is truncated and prints as whole yen.
                            final_jpy.setText(result.setScale(0, RoundingMode.DOWN).toString());
                        } else {
                            final_jpy.setText("");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //下单
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are trimmed and URL-encoded into a form body, so characters such as & or
                // = in the password cannot split the parameters.
                String money = outjpy_et.getText().toString().trim();
                String pwtrade = charge_password_et.getText().toString().trim();
                String gastr=ga_et.getText().toString().trim();
                String params = "abid=" + Uri.encode(abid) +
                        "&money=" + Uri.encode(money) +
                        "&pwtrade=" + Uri.encode(pwtrade) +
                        "&ga=" + Uri.encode(gastr);
                Map<String,String> params1 = new HashMap<>();
                params1.put("money", outjpy_et.getText().toString().trim());
                HttpUtil.AsyncPostRequest(OutJPYActivity.this, "https://appapi.exchange.example/ajax/transfer/jpyout?", params, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        JSONObject js = null;
                        try {
                            js = new JSONObject(result);
                            String status = js.getString("status");
                            Log.d("res-", result.toString());
                            // A status of "1" means the request was accepted: msg is shown and
                            // the OUTJPY broadcast reloads the form. A status of "0" with empty data
                            // or data "ga" just shows msg. Otherwise data is an object carrying its
                            // own msg and a sign that selects the follow-up action.
                            if (status.equals("1")) {
                                BoxAlertDialog.getAlertDialog(OutJPYActivity.this, js.getString("msg"), getString(R.string.ok));
                                sendBroadcast(new Intent(Constants.OUT_JPY));
                                return;
                            } else if (status.equals("0")) {
                                if (js.getString("data").length() == 0) {
                                    BoxAlertDialog.getAlertDialog(OutJPYActivity.this, js.getString("msg"), getString(R.string.ok));
                                    return;
                                } else if (js.getString("data").equals("ga")) {
                                    BoxAlertDialog.getAlertDialog(OutJPYActivity.this,js.getString("msg"), getString(R.string.ok));
                                    return;
                                }else{
                                    // Here data is an object: msg is the text, sign picks the
                                    // right button's label and action, and num marks the character
                                    // to highlight when sign is 1.
                                    final JSONObject jsondata=js.getJSONObject("data");
                                    String notic = jsondata.getString("msg");
                                    final int sign = jsondata.getInt("sign");
                                    int index=0;
                                    if(sign==1){
                                        // For sign 1 the first occurrence of num in msg is found;
                                        // the span then colours only the one character at that
                                        // index, and for other signs it colours the first
                                        // character of msg black.
                                        index = notic.indexOf(jsondata.getString("num"));
                                    }
                                    SpannableStringBuilder ssb = new SpannableStringBuilder(notic);
                                    ForegroundColorSpan colorSpan = null;
                                    if (sign == 1) {
                                        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
                                    } else {
                                        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
                                    }
                                    // The right button reads 設定する for sign 0, リセット for 1 and 確定
                                    // for 2; any other sign keeps リセット.
                                    String RightName="リセット";;
                                    if(sign==0){
                                        RightName ="設定する";
                                    }else if(sign==1){
                                        RightName ="リセット";
                                    }else if(sign==2){
                                        RightName ="確定";
                                    }
                                    ssb.setSpan(colorSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    BoxAlertDialog.getAlertDialog(OutJPYActivity.this,ssb,"閉じる", RightName, new BoxAlertDialog.DialogBothCallBack() {
                                        @Override
                                        public void setLeftOnClickListener(Dialog dialog, View v) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void setROnClickListener(Dialog dialog, View v) {
                                            dialog.dismiss();
                                            // Sign 2 opens data.url in a viewer, sign 1 goes to
                                            // trade password reset, and sign 0 goes to the SMS
                                            // step of setting one; other signs just close the
                                            // dialog.
                                            if(sign==2){
                                                String url=null;
                                                try {
                                                    url = jsondata.getString("url");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Uri uri = Uri.parse(url);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                OutJPYActivity.this.startActivity(intent);
                                            }else if(sign==1){
                                                //去重设取引PW
                                                Intent intent=new Intent(OutJPYActivity.this, ChangeTradePwActivity.class);
                                                OutJPYActivity.this.startActivity(intent);
                                            }else if(sign==0){
                                                //去设定PW
                                                Intent intent=new Intent(OutJPYActivity.this,TradePwGetSmsActivity.class);
                                                OutJPYActivity.this.startActivity(intent);
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the views, reads acnumber and abid from the launching intent and creates a 60-second
     * timer that ticks each second; the receiver calls it again on reload.
     */
    private void initView() {
        /*************************验证码计时器***************************/
        timer = new TimeCount(60000, 1000);
        Intent intent = getIntent();
        String str = intent.getStringExtra("acnumber");
        abid = intent.getStringExtra("abid");
        back = (LinearLayout) findViewById(R.id.back);
        recharge_record = (TextView) findViewById(R.id.recharge_record);
        total_amount_tv = (TextView) findViewById(R.id.total_amount_tv);
        name_jpyCard = (TextView) findViewById(R.id.name_jpyCard);
        fee = (TextView) findViewById(R.id.fee);
        outjpy_et = (TextView) findViewById(R.id.outjpy_et);
        final_jpy = (TextView) findViewById(R.id.final_jpy);
        charge_password_et = (TextView) findViewById(R.id.charge_password_et);
        commit = (TextView) findViewById(R.id.commit);
        // Shows the acnumber extra in name_jpyCard.
        name_jpyCard.setText(str);
        ga_et = findViewById(R.id.ga_et);
        ga_login_lin =findViewById(R.id.ga_login_lin);
        linnearlaout_shouji=findViewById(R.id.linnearlaout_shouji);
        get_captcha=findViewById(R.id.get_captcha);
        input_captcha=findViewById(R.id.input_captcha);
        linnearlaout_shouji.setVisibility(View.GONE);//短信隐藏
        // The GA row appears only when the transfer GA flag is "1"; any other value hides it.
        if (UserHelper.getTransferGA().equals("1")) {
            ga_login_lin.setVisibility(View.VISIBLE);
        } else {
            ga_login_lin.setVisibility(View.GONE);
        }

        trade_pw_des_imgv = (ImageView)findViewById(R.id.trade_pw_des);
        // The help icon explains the trade password; its right button opens ChangeTradePwActivity
        // and finishes this page.
        trade_pw_des_imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tishi="取引パスワードは日本円や暗号資産の出金、定期購入など、資産に関する重要な操作を行う際に必要なパスワードです。ログインパスワードとは異なります。取引パスワードを忘れた場合、「リセット」を押すと取引パスワードのリセットが可能です。";
                BoxAlertDialog.getAlertDialog(OutJPYActivity.this,tishi,"閉じる", "リセット", new BoxAlertDialog.DialogBothCallBack() {
                    @Override
                    public void setLeftOnClickListener(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void setROnClickListener(Dialog dialog, View v) {
                        dialog.dismiss();
                        Intent intent=new Intent(OutJPYActivity.this, ChangeTradePwActivity.class);
                        OutJPYActivity.this.startActivity(intent);
                        OutJPYActivity.this.finish();
                    }
                });
            }
        });


    }

    /**
     * Drives the resend countdown on get_captcha: each tick disables it and shows the seconds
     * left, and the finish restores the label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_captcha.setText(R.string.get_phone_message);
            get_captcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_captcha.setClickable(false);
            // millisUntilFinished is cut to whole seconds, so 59400 ms shows 59.
            get_captcha.setText(millisUntilFinished / 1000 + OutJPYActivity.this.getString(R.string.time_after_get));
        }
    }

    /**
     * 接收OUTJPY广播后刷新页面
     */
    class OutJPYBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns the same init order as onCreate, which rebinds the views, refetches the
            // balance and rewires the listeners.
            initView();
            initData();
            initCtrl();
        }
    }

}
