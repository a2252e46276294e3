/*
 * Shows one row for each coin from Constant.getCoinOpen whose out flag is 1, and opens the
 * withdrawal or deposit screen for a tapped coin depending on the FROM_TYPE extra. A tap reaches
 * setIntent only if UserHelper reports a bound mobile number; otherwise a dialog sends the user to
 * MobileJpActivity. The add row leads to the account-type settings screen.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the coins for deposit or withdrawal. If from_type is "out" the withdrawal screen is opened, otherwise the deposit screen.
 * 
 */
public class ManageBankActivity extends BaseActivity implements View.OnClickListener {

	String from_type;
	LinearLayout linnearlaout_add; // 添加银行卡
	LinearLayout linnearlaout_btc;
	LinearLayout linnearlaout_ltc;
	LinearLayout linnearlaout_doge;
	private LinearLayout coin_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mamagebank);
		// from_type must be set, because initView and setIntent call equals on it, which throws on
		// null.
		from_type = getIntent().getStringExtra("FROM_TYPE");
		initView();
		initCtrl();
	}

	private void initCtrl() {
		linnearlaout_add.setOnClickListener(this);
	}

	private void initView() {
		if (from_type.equals("out")) {

			setBarTitle("暗号資産の出金");
		}
		else{
			setBarTitle("暗号資産の入金");
		}
		setBackVisible(new MainActivity());
		setOption(10);
		linnearlaout_add = (LinearLayout) findViewById(R.id.linnearlaout_add);
		coin_ll = (LinearLayout) findViewById(R.id.coin_ll);
		// Clears any children from the layout before one inflated view is added per coin.
		coin_ll.removeAllViews();
		for (CoinOpen coinOpen : Constant.getCoinOpen()){
			final String ename = coinOpen.getEname();
			final String name  = coinOpen.getName();

			// Coins are filtered by their out flag for both deposit and withdrawal.
			if ("1".equals(coinOpen.getOut())){
				View coinView = LayoutInflater.from(this).inflate(R.layout.item_coin_choose,null);
				LinearLayout ll = (LinearLayout) coinView.findViewById(R.id.linnearlaout_coin);
				TextView coinName = (TextView) coinView.findViewById(R.id.name);
				TextView balance = (TextView) coinView.findViewById(R.id.balance);
				coinName.setText(ename.toUpperCase());
				coin_ll.addView(coinView);
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The mobile-binding check runs on every tap, so binding a number takes
						// effect without rebuilding the list.
						if (UserHelper.getInstance().getIsBindMobile()){
							setIntent(name, ename);
						}else{
							BoxAlertDialog.getAlertDialog(ManageBankActivity.this, getString(R.string.sms_auther), getString(R.string.ok), new BoxAlertDialog.CallBack() {
								@Override
								public void setOnClickListener() {
									Intent i = new Intent(ManageBankActivity.this, MobileJpActivity.class);
									startActivity(i);
								}
							});
						}
					}
				});

			}
		}

	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linnearlaout_add:
			Intent intent = new Intent(this, MamageJPYOptionActivty.class);
			// Any value other than JPYActivity makes the settings screen use this activity as its
			// back target.
			intent.putExtra("Activity", "ManageBankActivity");
			startActivity(intent);
			break;

		}
	}


	private void setIntent(String name, String ename) {

		// The request runs asynchronously, so the screen switch below starts without waiting for
		// its response.
		HttpUtil.AsyncPostRequest(ManageBankActivity.this,"https://orders.partner.example/api/WlAmazon/GetAmazon2", "ORDERNUM=FBA15DCG0NRWU",new HttpCallBack() {
			@Override
			public void httpCallBack(String result) {

				try {
					Log.d("romefist", result);
					JSONObject j = new JSONObject(result);

				} catch (JSONException e) {
					Log.d("romefist", e.toString());
					e.printStackTrace();
				}


			}

		});


		Log.d("romefist", from_type);
		Intent intent;
		// Both destinations get the same name, ename and VirtualCoin extras; only the target
		// activity differs.
		if (from_type.equals("out")) {
			intent = new Intent(this, OutCoinInfoBaseActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("ename", ename);
			intent.putExtra("VirtualCoin", "ManageBankActivity");
			startActivity(intent);
		} else {
			intent = new Intent(this, IntoCoinAddressActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("ename", ename);
			intent.putExtra("VirtualCoin", "ManageBankActivity");
			startActivity(intent);
		}
	}
}
