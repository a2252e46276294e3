/*
 * Registers a wallet address for one coin by posting the address, label, trade password, SMS code
 * and, when two-factor is on, a GA code to the server. onCreate calls initView, initData, initCtrl
 * and gaCheck in that order. initView binds views and reads the coin from the intent, initCtrl
 * wires the click handlers, and gaCheck then sets the GA row from the stored user flag, overriding
 * the hidden state initView gave it. A status-0 reply whose data is an object drives a two-button
 * dialog that routes by its sign value. The inner TimeCount drives the captcha button's one-minute
 * countdown and is cancelled in onDestroy.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;
import obtanix.BTCBOX.widget.MyCountdownTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加币种/设置交易密码
 *
 */
public class MamageCoinAddCardActivity extends BaseActivity {
	TextView actionbar_title;
	LinearLayout back;
    TextView input_captcha;
    EditTextWithDel trade_pass_word_et;
    TextView ga_et;
    TextView get_captcha;
    EditTextWithDel address;
    EditTextWithDel lable;
	LinearLayout linnearlaout_2google;
	LinearLayout linnearlaout_password;
	LinearLayout linnearlaout_shouji;
	TextView commit;
	/**
	 * Coin code from the "ename" extra; used for the title, the derived jpname and the coin form
	 * parameter.
	 */
	String coin;
	String jpname;
    CheckBox is_agree;
	/**
	 * Countdown for get_captcha, created in initView and started only after a successful captcha
	 * request.
	 */
	TimeCount timer;
	private Intent intent;
    /**交易密码说明*/
    ImageView trade_pw_des;
	private EditTextWithDel input_sms;
	private MyCountdownTextView get_sms;
	TextView coin_record;
	/**
	 * Value of the "VirtualCoin" extra; the back button closes the screen only when this is
	 * non-null.
	 */
	String virtualCoin;
	/**
	 * The annotation is needed because initView calls setAutoSizeTextTypeWithDefaults, which
	 * TextView has only from API 26.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mamagecoin_add);
		// initView must run first, because initCtrl attaches listeners to the views it finds and
		// gaCheck reads linnearlaout_2google.
		initView();
		initData();
		initCtrl();
		// GA判断
		gaCheck();

	}
	/*
	 * GA判断
	 */
	protected void gaCheck() {
			// The GA row shows only when the stored GA flag is exactly "1"; any other value hides
			// it.
			if(UserHelper.getGA() .equals("1")){
				linnearlaout_2google.setVisibility(View.VISIBLE);
			}else{
				linnearlaout_2google.setVisibility(View.GONE);
			}
	}
	private void initCtrl() {
		// Delegates to AppUtil.showPhoneDialog and passes the countdown view so that helper can
		// drive it.
		get_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.showPhoneDialog(MamageCoinAddCardActivity.this, get_sms);
			}
		});

		get_captcha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The body is empty; the endpoint path alone selects the SMS type. On status 1 the
				// countdown starts and a sent notice appears, otherwise the server's msg is logged
				// and shown. Malformed JSON lands in the catch and shows a generic
				// communication-error dialog.
				HttpUtil.AsyncPostRequest(MamageCoinAddCardActivity.this, "https://appapi.coinexchange.example/ajax/user/mobilecode/type/jpsms/", "", new HttpCallBack() {
					@Override
					public void httpCallBack(String jsonResult) {
						try {
							JSONObject jsonobj = new JSONObject(jsonResult);
							// getInt accepts either a numeric or a numeric-string status, while
							// the commit handler compares it as a string.
							if (jsonobj.getInt("status") == 1) {
								timer.start();
								BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, getString(R.string.auther_send_msg), getString(R.string.ok));

							} else {
								LogUtil.e("msg", jsonobj.getString("msg"));
								BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, jsonobj.getString("msg"), getString(R.string.ok));

							}

						} catch (JSONException e) {
							e.printStackTrace();
							BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, "通信エラーが発生しました。", getString(R.string.ok));
						}

					}
				});
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without the "VirtualCoin" extra the back button does nothing; finish is reached
				// for every non-null value.
				if (virtualCoin!=null){

					if (virtualCoin.equals("OutMoneyActivity")){

					}

					MamageCoinAddCardActivity.this.finish();
				}
			}
		});

		/*
		 * 地址记录
		 */
		coin_record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes coin as "name" together with the derived jpname, for example "Btccoin"
				// for coin "btc".
				Intent intent = new Intent(MamageCoinAddCardActivity.this, CoinItemActivity.class);
				intent.putExtra("name", coin);
				intent.putExtra("jpname", jpname);
				startActivity(intent);
			}
		});

		is_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking shows the password row and picks the GA row by the transfer-GA flag,
				// not the GA flag that gaCheck uses. Unchecking hides the password, phone and GA
				// rows together.
				if(is_agree.isChecked()){
					linnearlaout_password.setVisibility(View.VISIBLE);
					if (UserHelper.getTransferGA() .equals("1")) {
						linnearlaout_2google.setVisibility(View.VISIBLE);
					} else {
						linnearlaout_2google.setVisibility(View.GONE);
					}
				}
				else{
					linnearlaout_password.setVisibility(View.GONE);
					linnearlaout_shouji.setVisibility(View.GONE);
					linnearlaout_2google.setVisibility(View.GONE);
				}
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = lable.getText().toString().trim();
				final String addrStr = address.getText().toString().trim();
				String trade_pw = trade_pass_word_et.getText().toString().trim();
				String ga = ga_et.getText().toString().trim();
				String mobilecode = input_sms.getText().toString().trim();
            	String param = "";
				// With GA on, the form adds is_auth=1 and the ga code; otherwise both are left
				// out. User input is URI-encoded, and coin is appended as read from the intent.
				if (UserHelper.getGA().equals("1")) {
					param = "address=" + Uri.encode(addrStr) + "&name=" + Uri.encode(name) + "&pwtrade=" + Uri.encode(trade_pw) + "&is_auth=" + 1 + "&ga=" + Uri.encode(ga) +"&coin="+coin+"&mobilecode="+ Uri.encode(mobilecode);
				} else {
					param = "address=" + Uri.encode(addrStr) + "&name=" + Uri.encode(name) + "&coin=" + coin + "&mobilecode=" + Uri.encode(mobilecode)+ "&pwtrade=" + Uri.encode(trade_pw) ;
				}
            	// The t query value is the current time in milliseconds, which gives each request
            	// a distinct URL.
            	HttpUtil.AsyncPostRequest(MamageCoinAddCardActivity.this, "https://appapi.coinexchange.example/ajax/user/addwallet?t=" + System.currentTimeMillis(), param, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String jsonResult) {

                        try {
                            JSONObject jsonobj = new JSONObject(jsonResult);
                            LogUtil.e("jsonobj-",jsonobj.toString());
                            // Status is read as a string, so both a numeric 1 and "1" match. On
                            // success the server message is shown, and pressing OK closes this
                            // screen.
                            if (jsonobj.getString("status").equals("1") ) {
                            	BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, jsonobj.getString("msg"), getString(R.string.ok), new BoxAlertDialog.CallBack() {
									@Override
									public void setOnClickListener() {
										finish();
									}
								});
                                LogUtil.e("msg", jsonobj.getString("msg"));
                            } else  if (jsonobj.getString("status").equals("0") ) {
                            	// For status 0, data is either empty text (plain error), the text
                            	// "ga" (same plain dialog), or an object with msg, sign and
                            	// optionally num and url. Any other status falls through with no
                            	// dialog.
                            	if(jsonobj.getString("data").length() == 0 ){
                            		BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, jsonobj.getString("msg"), getString(R.string.ok));
                            	}else if(jsonobj.getString("data").equals("ga")){
                            		BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, jsonobj.getString("msg"), getString(R.string.ok));
                            	}else{
                            		final JSONObject jsondata =jsonobj.getJSONObject("data");
									String msg = jsondata.getString("msg");
									final int sign = jsondata.getInt("sign");

                                	// index stays 0 unless sign is 1, in which case it is the
                                	// first position of num in msg. Example: msg "2 attempts left"
                                	// with num "2" gives index 0 and a red span over [0,1); for
                                	// other signs the first character is colored black.
                                	int index = 0;
                                	if (sign == 1) {
										index = msg.indexOf(jsondata.getString("num"));
									}
                                	SpannableStringBuilder spannable = new SpannableStringBuilder(msg);
									ForegroundColorSpan colorSpan = null;
									if (sign == 1) {
										colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
									} else {
										colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
									}
									spannable.setSpan(colorSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									// The default label is the sign-1 reset text, so a sign
									// outside 0 to 2 shows it while the right button then only
									// dismisses.
									String buttonTxt = "リセット";
									if (sign == 0) {
										buttonTxt = "設定する";
									} else if (sign == 1) {
										buttonTxt = "リセット";
									} else if (sign == 2) {
										buttonTxt = "確定";
									}
									BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, spannable, "閉じる", buttonTxt, new BoxAlertDialog.DialogBothCallBack() {
										@Override
										public void setLeftOnClickListener(Dialog dialog, View v) {
											dialog.dismiss();
										}

										@Override
										public void setROnClickListener(Dialog dialog, View v) {
											dialog.dismiss();
											// Sign 2 opens the url from data with a VIEW intent,
											// sign 1 opens ChangeTradePwActivity and sign 0 opens
											// TradePwGetSmsActivity; this screen stays open under
											// each.
											if (sign == 2) {
												String str = null;
												try {
													str = jsondata.getString("url");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												Uri uri = Uri.parse(str);
												Intent intent = new Intent("android.intent.action.VIEW", uri);
												startActivity(intent);
											} else if (sign == 1) {
												Intent intent = new Intent(MamageCoinAddCardActivity.this, ChangeTradePwActivity.class);
												startActivity(intent);
											} else if (sign == 0){
												Intent intent = new Intent(MamageCoinAddCardActivity.this, TradePwGetSmsActivity.class);
												startActivity(intent);
											}
										}
									});
								}
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, "通信エラーが発生しました。", getString(R.string.ok));
                        }
                    }
				});
			}
		});

	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void initView() {
		// Created before any listener is set, so that the captcha callback's timer.start and
		// onDestroy's cancel both find it.
		timer = new TimeCount(60000, 1000);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		back = (LinearLayout) findViewById(R.id.back);
		linnearlaout_password = (LinearLayout) findViewById(R.id.linnearlaout_password);
		linnearlaout_shouji = (LinearLayout) findViewById(R.id.linnearlaout_shouji);
		get_captcha = (TextView) findViewById(R.id.get_captcha);
		input_captcha = (TextView) findViewById(R.id.input_captcha);
		linnearlaout_2google = (LinearLayout) findViewById(R.id.linnearlaout_2google);
		ga_et = (TextView) findViewById(R.id.ga_et);
		findViewById(R.id.linnearlaout_sms);
		input_sms = (EditTextWithDel) findViewById(R.id.input_sms);

		get_sms = (MyCountdownTextView) findViewById(R.id.get_sms) ;
		get_sms.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

		// All three rows start hidden; the password row is made visible again further down, and
		// gaCheck decides the GA row later.
		linnearlaout_password.setVisibility(View.GONE);
		linnearlaout_shouji.setVisibility(View.GONE);
		linnearlaout_2google.setVisibility(View.GONE);

		coin_record = (TextView) findViewById(R.id.coin_record);
		intent = getIntent();
		intent.getStringExtra("name");
		coin = intent.getStringExtra("ename");
		virtualCoin = intent.getStringExtra("VirtualCoin");//交易币种传值
		// Derived display name: coin "btc" becomes "btccoin" and then "Btccoin". A null ename
		// extra gives "Nullcoin" here, but the title line below then throws on toUpperCase.
		jpname = coin + "coin";
		jpname = jpname.substring(0, 1).toUpperCase() + jpname.substring(1);
		actionbar_title.setText(coin.toUpperCase());
		coin_record.setText(getString(R.string.address_a));
		address = (EditTextWithDel) findViewById(R.id.address);
		lable = (EditTextWithDel) findViewById(R.id.lable);
		trade_pass_word_et = (EditTextWithDel)findViewById(R.id.trade_pass_word_et);
		// 设置交易密码界面是不显示复选框
		findViewById(R.id.add_is_agree).setVisibility(View.GONE);
		//同意复选框
		is_agree = (CheckBox)findViewById(R.id.is_agree);
		is_agree.setChecked(false);

		//添加按钮
		commit = (TextView) findViewById(R.id.commit) ;

		// Overrides the GONE set above, so the password row is visible from the start even though
		// is_agree begins unchecked.
		linnearlaout_password.setVisibility(View.VISIBLE);
        //取引パスワード说明
        trade_pw_des = (ImageView) findViewById(R.id.trade_pw_des_manage);
        trade_pw_des.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The right button opens ChangeTradePwActivity and finishes this screen, unlike
                // the sign-1 path in the commit handler, which leaves it open.
                BoxAlertDialog.getAlertDialog(MamageCoinAddCardActivity.this, "取引パスワードは日本円や暗号資産の出金、定期購入など、資産に関する重要な操作を行う際に必要なパスワードです。ログインパスワードとは異なります。取引パスワードを忘れた場合、「リセット」を押すと取引パスワードのリセットが可能です。", "閉じる", "リセット", new BoxAlertDialog.DialogBothCallBack() {
                    @Override
                    public void setLeftOnClickListener(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void setROnClickListener(Dialog dialog, View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(MamageCoinAddCardActivity.this, ChangeTradePwActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating get_captcha after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// 初始化页面数据
	private void initData() {
	}

	/**
	 * 倒计时
	 *
	 *
	 */
class TimeCount extends CountDownTimer {
		/**
		 * Both values are in milliseconds; initView passes 60000 and 1000, giving a one-minute
		 * countdown with one tick per second.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and shows the whole seconds left: 45300 ms
			// remaining shows 45 followed by the time_after_get text.
			get_captcha.setClickable(false);
			get_captcha.setText(millisUntilFinished / 1000 + getString(R.string.time_after_get));
		}
		@Override
		public void onFinish() {
			// Restores the original prompt and makes the button clickable again once the minute
			// runs out.
			get_captcha.setText(getString(R.string.get_phone_message));
			get_captcha.setClickable(true);
		}
	}
}
