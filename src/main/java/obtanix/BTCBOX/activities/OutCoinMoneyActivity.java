/*
 * Runs the screen for withdrawing a coin. It loads the fee, the user's balances, a country list
 * and a list of withdrawal purposes over HTTP, lets the user pick a purpose and countries from a
 * picker, and validates the form before asking the server to check the withdrawal. onCreate
 * creates selectMap before the country and purpose requests whose callbacks fill it. initView must
 * run before initData and initCtrl, because it reads coin from the intent and binds the views they
 * use. The fee shown in rate is shared state that the amount watcher, getFianlCoin and the submit
 * body all read back as text.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.Bean.ProvinceBean;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutCoinMoneyActivity extends BaseActivity{
	LinearLayout back;
	LinearLayout linnearlaout_shouji;
	TextView actionbar_title,text,text1,text4,name_and_addrass;
	TextView recharge_record,name_usable,num_usable,name_freeze,num_freeze,get_captcha,input_captcha,rate,rate_unit,final_coin,charge_password_et,commit;
	EditText outcoin_num_et,purpose_other,purpose_city1,purpose_city2,purpose_city3,goods_name;
	TextView countryTv1,countryTv2,countryTv3;
	LinearLayout purpose_view,purpose_other_view,purpose_specia_view,purpose_country_view1,purpose_country_view2,purpose_country_view3;
	EditTextWithDel ga_et;
	ImageView trade_pw_des_imgv;
	String coin,address,name,wid;
	/**
	 * Selected purpose id as text; the empty default means no purpose has been picked yet, which
	 * the submit handler rejects.
	 */
	String purposeId = "";
	/**
	 * Country ids for the trade-payment purpose, one per picker. Each stays empty until picked,
	 * and the submit handler requires all three when that purpose is chosen.
	 */
	String purpose_countryId = "";
	String import_countryId = "";
	String export_countryId = "";
	/**
	 * Set from the user request in initData and forwarded to the confirm screen; it is still null
	 * if that response has not arrived before submit.
	 */
	String authType;
	String JPname;
	/**
	 * Countdown that locks the SMS-code button for 60 seconds after a code is sent.
	 */
	TimeCount timer;
	/**
	 * Picker lists keyed by "purpose", "country", "purpose_country", "import_country" and
	 * "export_country"; the keys stay absent until the matching request answers.
	 */
	private Map<String, ArrayList<ProvinceBean>> selectMap;//选择器列表
	/**
	 * Last country array received by getCoutryList.
	 */
	JSONArray countriesArr;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating get_captcha after the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	@Override
	protected void onResume() {
		// Reloads the balances each time the screen returns to the front, so amounts changed
		// elsewhere show up.
		getPersonMonney();
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outcoin_money);
		// The map must exist before the two requests below, because their callbacks write into it.
		selectMap = new HashMap<>();
		getCoutryList();//获取国家列表
		getOutCoinPurpose();//获取出金目的列表
		// initView reads coin from the intent, so it has to run before initData, which builds its
		// fee URL from coin.
		initView();
		initData();
		initCtrl();
	}

	/**
	 * Issues two requests: one for the coin's withdrawal fee, shown in rate, and one for the
	 * user's auth type, kept in authType.
	 */
	private void initData() {

		//获取手续费
		HttpUtil.AsyncGetRequest(this,String.format("https://appapi.exchange.example/api/app/coins/coin/%s",coin.toLowerCase()), new HttpCallBack() {

			@Override
			public void httpCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					// Only status 1 updates the fee; otherwise rate keeps its layout text, which
					// the amount watcher then fails to parse and leaves final_coin blank.
					if (status == 1) {
						JSONObject data = json.optJSONObject("data");
						// The fee sits under data, keyed by the lowercase coin; for example, coin
						// "BTC" reads data.btc.outFee.
						JSONObject utc = data.getJSONObject(coin.toLowerCase());
						double outFee = utc.getDouble("outFee");
						String str2 = String.valueOf(outFee);
						// The text is formatted with StringHelper.getPointCopy to 5 places and
						// then StringHelper.subZeroAndDot; later steps parse this text back as the
						// fee.
						rate.setText(StringHelper.subZeroAndDot(StringHelper.getPointCopy(str2, 5)));
					}

				}catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});



		HttpUtil.AsyncGetRequest(this,"https://appapi.exchange.example/ajax/user/user", new HttpCallBack() {

			@Override
			public void httpCallBack(String result) {
				Log.d("authType-", result);
				Gson gson = new Gson();
				// The whole response is mapped onto UserBean, and only the auth type is kept.
				UserBean user = gson.fromJson(result, UserBean.class);
				authType = user.getData().getAuthtype();
			}
		});
	}

	/**
	 * Opens a single-column picker for the tapped row. The view id chooses both the selectMap key
	 * and the TextView that shows the choice; for example, R.id.import_goods_area_view reads
	 * "import_country" and writes R.id.import_goods_area.
	 */
	public void selectValue(View view) {
		AppUtil.hideSoftInput(this, view);
		String key = "";
		int ViewId = 0;
		switch (view.getId()) {
		case R.id.purpose_view:
			key = "purpose";
			ViewId = R.id.purpose;
			break;
		case R.id.purpose_country_view:
			key = "purpose_country";
			ViewId = R.id.purpose_country;
			break;
		case R.id.import_goods_area_view:
			key = "import_country";
			ViewId = R.id.import_goods_area;
			break;
		case R.id.export_goods_area_view:
			key = "export_country";
			ViewId = R.id.export_goods_area;
			break;
		}
		// Final copies so the anonymous listener can read the chosen key and label id.
		final String finalKey = key;
		final int finalId = ViewId;
		OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				ArrayList<ProvinceBean> list = selectMap.get(finalKey);
				// The list is missing or empty if its request has not answered yet or returned a
				// status other than 1, so a pick is ignored.
				if (list == null || list.isEmpty()) {
					return;
				}
				String selectedName = list.get(options1).getName();
				// Choosing a purpose also switches the extra form sections. The trade-payment
				// purpose shows country, city and goods fields, the "other" purpose shows a
				// free-text field, and any other purpose hides both.
				if (finalKey.equals("purpose")) {
					purposeId = "" + list.get(options1).getId();
					//贸易付款需填写国家和城市，其他目的需填写说明
					if (selectedName.contains("貿易に係る物品購入代金の支払")) {
						purpose_specia_view.setVisibility(View.VISIBLE);
						purpose_other_view.setVisibility(View.GONE);
					} else if (selectedName.equals("その他")) {
						purpose_specia_view.setVisibility(View.GONE);
						purpose_other_view.setVisibility(View.VISIBLE);
					} else {
						purpose_specia_view.setVisibility(View.GONE);
						purpose_other_view.setVisibility(View.GONE);
					}
				}
				((TextView) findViewById(finalId)).setText(selectedName);
				// Stores the id of the picked entry in the field that belongs to this picker. Only
				// options1 is used, because a single list is supplied.
				if (finalKey.equals("purpose_country")) {
					purpose_countryId = "" + list.get(options1).getId();
				} else if (finalKey.equals("import_country")) {
					import_countryId = "" + list.get(options1).getId();
				} else if (finalKey.equals("export_country")) {
					export_countryId = "" + list.get(options1).getId();
				}
			}
		}).setTitleText("城市选择").setSubmitText("Ok").setContentTextSize(20).setDividerColor(Color.LTGRAY)
				.setSelectOptions(0, 0).setBgColor(Color.WHITE).setTitleBgColor(Color.LTGRAY).setTitleColor(Color.LTGRAY)
				.setCancelColor(Color.BLACK).setSubmitColor(Color.BLACK).setTextColorCenter(Color.LTGRAY).isRestoreItem(true)
				.isCenterLabel(false).setOutSideColor(0x00000000)
				.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
					@Override
					public void onOptionsSelectChanged(int options1, int options2, int options3) {
					}
				}).build();
		pvOptions.setSelectOptions(0, 0);
		// Passes whatever list is present for the key at the moment of the tap.
		pvOptions.setPicker(selectMap.get(key));
		pvOptions.show();
		
	}
	private void initCtrl() {
		// Requests an SMS code with an empty body. On status 1 it starts the 60 second countdown
		// and confirms the send; otherwise it shows the server's msg.
		get_captcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpUtil.AsyncPostRequest(OutCoinMoneyActivity.this, "https://appapi.exchange.example/ajax/user/mobilecode/type/jpsms/", "", new HttpCallBack() {
					@Override
					public void httpCallBack(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("status") == 1) {
								timer.start();
								BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, getString(R.string.auther_send_msg),getString(R.string.ok));
							} else {
								LogUtil.e("msg", jsonObject.getString("msg"));
								BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, jsonObject.getString("msg"),getString(R.string.ok));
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

				finish();
			}
		});
		recharge_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutCoinMoneyActivity.this,VirtualCoinOutRecordActivity.class);
				intent.putExtra("coin", coin);
				intent.putExtra("jpname", JPname);
				startActivity(intent);
			}
		});
		// Validates the form in order (amount, purpose, then purpose-specific fields) and stops at
		// the first gap with a dialog. It then posts the form to the check endpoint and routes on
		// the returned status.
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The purpose label decides which extra fields are required and sent, so it is
				// read once and captured by the callback.
				final TextView purposeTv = (TextView) findViewById(R.id.purpose);

				//验证出金数量
				if (outcoin_num_et.getText().toString().trim().length() == 0) {
					BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金数量を入力下さい",getString(R.string.ok));
					return;
				}
				//验证出金目的
				if(purposeId.length()==0){
					BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
					return;
				}
				//验证目的类型，贸易付款需填写国家、城市和物品名
				if (purposeTv.getText().toString().contains("貿易に係る物品購入代金の支払")) {
					// For the trade-payment purpose, all three country ids, all three cities and
					// the goods name must be filled.
					if(purpose_countryId.length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
					if(import_countryId.length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
					if(export_countryId.length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
					if(purpose_city1.getText().toString().length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
					if(purpose_city2.getText().toString().length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
					if(purpose_city3.getText().toString().length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
					if(goods_name.getText().length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}

				} else if (purposeTv.getText().toString().equals("その他")) {
					if(purpose_other.getText().toString().length()==0){
						BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, "出金目的を選択してください",getString(R.string.ok));
						return;
					}
				} 

				// Final so the response callback can forward the same extra parameters to the
				// confirm screen.
				final String specialPurposeParam;
				// Form-encoded body. The amount and the free-text fields are URI-encoded, while
				// the ids, coin and the fee text from rate are appended as they are.
				String postUrl = "wid="+wid+"&number="+Uri.encode(outcoin_num_et.getText().toString())+"&coin="+coin+
						"&transfee="+rate.getText().toString()+"&purpose="+purposeId;
				if (purposeTv.getText().toString().contains("貿易に係る物品購入代金の支払")) {
					// Trade-payment adds seven fields: the purpose country, the import and export
					// countries with a city each, and the goods name.
					specialPurposeParam = "&company_purpose="+purpose_countryId+"&goods_address="+import_countryId+
					"&goods_address_deliver="+export_countryId+"&company_purpose_city="+Uri.encode(purpose_city1.getText().toString())+
					"&goods_address_city="+Uri.encode(purpose_city2.getText().toString())+"&goods_address_deliver_city="+Uri.encode(purpose_city3.getText().toString())+
					"&goods_name="+Uri.encode(goods_name.getText().toString());
					postUrl = postUrl + specialPurposeParam;
				} else if (purposeTv.getText().toString().contains("その他")) {
					specialPurposeParam =  "&purpose_other="+Uri.encode(purpose_other.getText().toString());
					postUrl = postUrl + specialPurposeParam;
				}else {
					specialPurposeParam = "";
				}

				// The body is only a check; the confirm screen receives every value the user
				// entered, including the trade password and GA code, and no withdrawal is made
				// here.
				HttpUtil.AsyncPostRequest(OutCoinMoneyActivity.this, "https://appapi.exchange.example/ajax/transfer/checkCoinOut", postUrl, new HttpCallBack() {

					@Override
					public void httpCallBack(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.d("msg0-", jsonObject.toString());
							// Status is read as a string, so "1" means the check passed and "0"
							// means refused; any other value does nothing.
							String msg = jsonObject.getString("status");
							if (msg.equals("1")){
								Log.d("msg0-", "999");
								// Passes the amount, fee, password, net amount, GA code, wallet
								// id, auth type, coin and purpose, plus the purpose-specific
								// fields below.
								Intent intent = new Intent(OutCoinMoneyActivity.this,OutCoinInfoConfirmActivity.class);
								intent.putExtra("number", outcoin_num_et.getText().toString());
								intent.putExtra("fee", rate.getText().toString());
								intent.putExtra("pwd", charge_password_et.getText().toString().trim());
								intent.putExtra("final", final_coin.getText().toString().trim());
								intent.putExtra("ga", ga_et.getText().toString().trim());
								intent.putExtra("id",wid);
								intent.putExtra("authType",authType);
								intent.putExtra("coin",coin);
								intent.putExtra("purpose",purposeTv.getText().toString());
								intent.putExtra("purposeId",purposeId);
								intent.putExtra("specialPurposeParam",specialPurposeParam);
								if (purposeTv.getText().toString().contains("貿易に係る物品購入代金の支払")) {
									intent.putExtra("coutryId1",purpose_countryId);
									intent.putExtra("coutryId2",import_countryId);
									intent.putExtra("coutryId3",export_countryId);
									intent.putExtra("countryName1",countryTv1.getText().toString());
									intent.putExtra("countryName2",countryTv2.getText().toString());
									intent.putExtra("countryName3",countryTv3.getText().toString());
									intent.putExtra("city1",purpose_city1.getText().toString().trim());
									intent.putExtra("city2",purpose_city2.getText().toString().trim());
									intent.putExtra("city3",purpose_city3.getText().toString().trim());
									intent.putExtra("goods_name",goods_name.getText().toString());
								} else if (purposeTv.getText().toString().equals("その他")) {
									intent.putExtra("purpose_other",purpose_other.getText().toString());
								}
								startActivity(intent);
							} else if (msg.equals("0")) {
								Log.d("msg9-",jsonObject.getString("data").toString());
								// With status 0, data is either an empty string or "ga", both
								// shown as the plain msg, or an object describing a trade-password
								// problem.
								if (jsonObject.getString("data").length()== 0) {//无需验证
									BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this,jsonObject.getString("msg"),getString(R.string.ok));

								}
								else if(jsonObject.getString("data").equals("ga")){
									BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this,jsonObject.getString("msg"),getString(R.string.ok));
								}
								else{
									// The object carries msg to display, sign to pick the action,
									// and num when sign is 1.
									final JSONObject jsondata = jsonObject.getJSONObject("data");
									String msgString = jsondata.getString("msg");
									final int sign = jsondata.getInt("sign");
									String reset ="リセット";
									int x = 0;
									// With sign 1, x is where num first appears in msg; for
									// example, msg "あと2回" with num "2" gives x = 2.
									if (sign == 1) {
										String num = jsondata.getString("num");
										x = msgString.indexOf(num);

									}

									SpannableStringBuilder style=new SpannableStringBuilder(msgString);
									if (sign == 0) {
										// The sign picks the right-hand button label: 0 means set,
										// 1 means reset, and 2 means confirm.
										reset = "設定する";
									}else if (sign == 1) {
										reset = "リセット";
									} else if (sign == 2) {
										reset = "確定";
									}
									// Colours one character starting at x: red at num's position
									// when sign is 1, otherwise black at the first character.
									style.setSpan(sign != 1 ? new ForegroundColorSpan(getResources().getColor(R.color.black)) : new ForegroundColorSpan(getResources().getColor(R.color.red) )
											,x,x+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this, style, "閉じる", reset, new BoxAlertDialog.DialogBothCallBack() {

										@Override
										public void setLeftOnClickListener(Dialog dialog, View v) {
											dialog.dismiss();
										}

										@Override
										public void setROnClickListener(Dialog dialog, View v) {

											dialog.dismiss();
											// The right button's action follows the same sign. 2
											// opens the returned url with ACTION_VIEW, 1 goes to
											// ChangeTradePwActivity, and 0 goes to
											// TradePwGetSmsActivity.
											if (sign == 2) {
												String url = null;
												try {
													url = jsondata.getString("url");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												Uri uri = Uri.parse(url);
												Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
												startActivity(intent1);
											}else if (sign == 1) {

												Intent intent2 = new Intent(OutCoinMoneyActivity.this,ChangeTradePwActivity.class);
												startActivity(intent2);
											} else if (sign == 0) {
												Intent intent2 = new Intent(OutCoinMoneyActivity.this,TradePwGetSmsActivity.class);
												startActivity(intent2);
											}
										}
									});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		});
		// Recomputes the net amount on each keystroke by comparing the typed amount with the fee.
		outcoin_num_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String numString = outcoin_num_et.getText().toString();
				// An empty amount clears the result at once.
				if (numString.length() == 0) {
					final_coin.setText("");
					return;
				}
				String xfl = rate.getText().toString();
				double xiangfu;
				double num;
				try {
					// Parsing fails while the fee still shows placeholder text or the input is
					// partial, such as ".", and the result is cleared.
					xiangfu = Double.parseDouble(xfl);
					num = Double.parseDouble(numString);
				} catch (NumberFormatException e) {
					//手续费未加载或输入不完整
					final_coin.setText("");
					return;
				}
				// The amount must exceed the fee for a positive net amount. For example, amount
				// 0.01 and fee 0.0005 go on to getFianlCoin, while equal values show "0" plus the
				// coin.
				if (xiangfu < num) {
					getFianlCoin();
                    String num2 = outcoin_num_et.getText().toString();
                    if (!TextUtils.isEmpty(num2)) {
                        // For btc, amounts under 0.001 raise a toast but are not blocked. For
                        // example, 0.0009 minus 0.001 gives -0.0001, which is below zero.
                        if (coin.equals("btc")){
                            try {
                                BigDecimal out = new BigDecimal(num2);
                                // BigDecimal avoids binary rounding when comparing against the
                                // limit.
                                BigDecimal Limit = new BigDecimal("0.001");
                                double zz = out.subtract(Limit).doubleValue();
                                if (zz < 0){
                                    Toast.makeText(OutCoinMoneyActivity.this, getString(R.string.out_money_limit), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
				} else if (xiangfu == num) {
					// An amount equal to the fee nets to zero, shown with the uppercase coin.
					final_coin.setText("0"+" "+coin.toUpperCase());
				}
				else {
					final_coin.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});

		outcoin_num_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field repeats the net calculation and the btc minimum check, so the
				// result is refreshed even if the last keystroke took another branch.
				if (!hasFocus) {
					getFianlCoin();
                    String num2 = outcoin_num_et.getText().toString();
                    if (!TextUtils.isEmpty(num2)) {
                        if (coin.equals("btc")){
                            try {
                                BigDecimal out = new BigDecimal(num2);
                                BigDecimal Limit = new BigDecimal("0.001");
                                double zz = out.subtract(Limit).doubleValue();
                                if (zz < 0){
                                    Toast.makeText(OutCoinMoneyActivity.this, getString(R.string.out_money_limit), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
				}
			}
		});
	}

	/**
	 * Reads the intent extras, binds every view used elsewhere and fills the coin labels. coin
	 * must be present, because it is upper-cased here and used by every request.
	 */
	private void initView() {
		// 60,000 ms total with a tick each 1,000 ms, so the button counts down 60 seconds.
		timer = new TimeCount(60 * 1000, 1000);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		address = intent.getStringExtra("address");
		coin = intent.getStringExtra("coin");
		JPname = intent.getStringExtra("jpname");
		wid = intent.getStringExtra("id");
		intent.getStringExtra("status");
		
		back = (LinearLayout) findViewById(R.id.back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		recharge_record = (TextView) findViewById(R.id.recharge_record);
		// Title is the uppercase coin followed by the out_jpy string.
		actionbar_title.setText(coin.toUpperCase() + getString(R.string.out_jpy));

		purpose_view = (LinearLayout) findViewById(R.id.purpose_view);
		purpose_other = (EditText) findViewById(R.id.purpose_other);
		purpose_other_view = (LinearLayout) findViewById(R.id.purpose_other_view);
		purpose_specia_view = (LinearLayout) findViewById(R.id.purpose_specia_view);
		purpose_country_view1 = (LinearLayout) findViewById(R.id.purpose_country_view);
		purpose_country_view2 = (LinearLayout) findViewById(R.id.import_goods_area_view);
		purpose_country_view3 = (LinearLayout) findViewById(R.id.export_goods_area_view);
		purpose_city1 = (EditText) findViewById(R.id.purpose_city);
		purpose_city2 = (EditText) findViewById(R.id.import_goods_city);
		purpose_city3 = (EditText) findViewById(R.id.export_goods_city);
		goods_name = (EditText) findViewById(R.id.import_goods_name);
		countryTv1 = (TextView) findViewById(R.id.purpose_country);
		countryTv2 = (TextView) findViewById(R.id.import_goods_area);
		countryTv3 = (TextView) findViewById(R.id.export_goods_area);

		trade_pw_des_imgv = (ImageView) findViewById(R.id.trade_pw_des);
		// The help icon explains the trade password. Its right button opens ChangeTradePwActivity
		// and closes this screen.
		trade_pw_des_imgv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				BoxAlertDialog.getAlertDialog(OutCoinMoneyActivity.this,
						"取引パスワードは日本円や暗号資産の出金、定期購入など、資産に関する重要な操作を行う際に必要なパスワードです。ログインパスワードとは異なります。取引パスワードを忘れた場合、「リセット」を押すと取引パスワードのリセットが可能です。",
					"閉じる","リセット", new BoxAlertDialog.DialogBothCallBack() {
						
						@Override
						public void setROnClickListener(Dialog dialog, View v) {
							dialog.dismiss();
							Intent intent = new Intent(OutCoinMoneyActivity.this,ChangeTradePwActivity.class);
							startActivity(intent);
							finish();
						}
						
						@Override
						public void setLeftOnClickListener(Dialog dialog, View v) {
							dialog.dismiss();
						}
					});
			}
		});
		name_usable = (TextView) findViewById(R.id.name_usable);
		num_usable = (TextView) findViewById(R.id.num_usable);
		name_freeze = (TextView) findViewById(R.id.name_freeze);
		num_freeze = (TextView) findViewById(R.id.num_freeze);
		name_and_addrass = (TextView) findViewById(R.id.name_and_addrass);
		ga_et = (EditTextWithDel) findViewById(R.id.ga_et);
		linnearlaout_shouji = (LinearLayout) findViewById(R.id.linnearlaout_shouji);
		get_captcha = (TextView) findViewById(R.id.get_captcha);
		input_captcha = (TextView) findViewById(R.id.input_captcha);
		rate = (TextView) findViewById(R.id.rate);
		rate_unit = (TextView) findViewById(R.id.rate_unit);


		final_coin = (TextView) findViewById(R.id.final_coin);
		// 初始态
		linnearlaout_shouji.setVisibility(View.GONE);

		name_usable.setText(coin.toUpperCase()+": ");
		name_freeze.setText(coin.toUpperCase()+": ");
		name_and_addrass.setText(name+" "+address);
		rate_unit.setText(coin.toUpperCase());

		text = (TextView) findViewById(R.id.text);
		text1 = (TextView) findViewById(R.id.text1);
		text4 = (TextView) findViewById(R.id.text4);

		outcoin_num_et = (EditText) findViewById(R.id.outcoin_num_et);
		charge_password_et = (TextView) findViewById(R.id.charge_password_et);
		commit = (TextView) findViewById(R.id.commit);
		
		// Local coin settings supply an optional description, and text keeps its layout value when
		// none exists.
		CoinOpen bean = Constant.getOpenBean(coin);
		if (bean != null) {
			String description = bean.getDescription();
			text.setText(description);
		}
		// Fetches the balances once the balance views are bound.
		getPersonMonney();
	}

	/**
	 * Countdown for the SMS button. Each tick disables it and shows the whole seconds left, for
	 * example 45,000 ms showing "45" plus the suffix, and finishing restores the label and
	 * clickability.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_captcha.setClickable(false);
			get_captcha.setText(millisUntilFinished / 1000 + getString(R.string.time_after_get));
		}

		@Override
		public void onFinish() {
			get_captcha.setText(getString(R.string.get_phone_message));
			get_captcha.setClickable(true);
		}
	}


	/**
	 * Loads countries and builds picker entries from each item's numeric "key" and Japanese name.
	 */
	private void getCoutryList() {
		HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/api/user/getCountries/lang?db=1", new HttpCallBack() {
		@Override
		public void httpCallBack(String result) {
			try{
				JSONObject jsonObject = new JSONObject(result);
				Log.d("selectmap", jsonObject.toString());
				ArrayList<ProvinceBean> proList = new ArrayList<>();
				// On a status other than 1, the empty list is still stored below, so the pickers
				// open with nothing and selections are ignored.
				if(jsonObject.get("status").toString().equals("1")) {
					JSONObject jsdata     = new JSONObject(jsonObject.get("data").toString());
					JSONArray  countries  = new JSONArray(jsdata.get("countries").toString());
					countriesArr = countries;
					JSONObject cCc = new JSONObject();
					for (int i=0; i< countries.length(); i++){
						cCc = new JSONObject(countries.get(i).toString());
						// "key" must parse as an int, because a non-numeric key throws
						// NumberFormatException, which the JSONException handler does not catch.
						ProvinceBean proBean = new ProvinceBean(Integer.parseInt(cCc.getString("key")),(String) cCc.get("ja_JP_name"), cCc.get("key").toString(),"");
						proList.add(proBean);
					}
				}
				// The same list object backs all four country keys, so every country picker shows
				// identical entries.
				selectMap.put("country",proList);
				selectMap.put("purpose_country",proList);
				selectMap.put("import_country",proList);
				selectMap.put("export_country",proList);
				Log.d("selectmap", selectMap.toString());
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();

			}

		}
	});
	}

	/**
	 * Loads withdrawal purposes: sort gives the display order of ids, and values maps each id to
	 * its name.
	 */
	private void getOutCoinPurpose() {
		HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/Wallet/purpose", new HttpCallBack() {
			@Override
			public void httpCallBack(String result) {
				try{
					JSONObject jsonObject = new JSONObject(result);
					ArrayList<ProvinceBean> proList = new ArrayList<>();
					if(jsonObject.get("status").toString().equals("1")) {
						JSONObject jsdata     = new JSONObject(jsonObject.get("data").toString());
						JSONObject values  = jsdata.getJSONObject("values");
						JSONArray  sort  = jsdata.getJSONArray("sort");
						int count = sort.length();
						// Entries follow sort, not values; for example, sort ["3","1"] lists
						// purpose 3 before purpose 1.
						for (int i=0; i< count; i++){
							String num = sort.getString(i);
							String purposeName = values.get(num).toString();
							// The id must parse as an int; it later becomes purposeId and is sent
							// as the purpose parameter.
							ProvinceBean proBean = new ProvinceBean(Integer.parseInt(num),purposeName, "","");
							proList.add(proBean);
						}
						Log.d("dddd", values.toString());
					}

					selectMap.put("purpose",proList);

				} catch (JSONException jsonException) {
					jsonException.printStackTrace();

				}

			}
		});
	}

	/**
	 * Writes the net amount, meaning the typed amount minus the fee, into final_coin using exact
	 * decimal arithmetic.
	 */
	private void getFianlCoin() {
		String fl = rate.getText().toString();
		// A fee still showing "--" or "-" leaves the current result untouched.
		if (TextUtils.equals(fl, "--")
				|| (TextUtils.equals(fl, "-"))) {
			return;
		}

		String num = outcoin_num_et.getText().toString();
		try {
			if (TextUtils.isEmpty(num)||TextUtils.isEmpty(fl)) {
				final_coin.setText("-");
			}else {
				// A zero amount shows "0" without a coin suffix.
				if (new BigDecimal(num).compareTo(new BigDecimal("0"))==0) {
					final_coin.setText("0");
				} else {
					// For example, 1.5 minus 0.0005 gives 1.4995, shown as "1.4995 BTC" for coin
					// "btc"; a negative difference blanks the field.
					BigDecimal diff = new BigDecimal(num).subtract(new BigDecimal(fl));
					String result = diff.toPlainString();
					final_coin.setText(diff.signum() < 0 ? "" : StringHelper.subZeroAndDot(result)+" "+coin.toUpperCase());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fetches the user's finances and shows the available and locked amounts for this coin.
	 */
	private void getPersonMonney() {
		HttpUtil.AsyncGetRequest(this,"https://appapi.exchange.example/ajax/user/finance/", new HttpCallBack() {

			@Override
			public void httpCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.getJSONObject("data");

					// Keys are the coin plus a suffix; coin "btc" reads "btc_balance" and
					// "btc_lock".
					String coin_keyong = data.getString(coin + "_balance");
					String coin_forzen = data.getString(coin + "_lock");

					// The number of decimal places comes from StringHelper.getNumberWei for this
					// coin.
					num_usable.setText(StringHelper.getPoint(coin_keyong, StringHelper.getNumberWei(coin)));
					num_freeze.setText(StringHelper.getPoint(coin_forzen, StringHelper.getNumberWei(coin)));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
