/*
 * Shows a deposit screen for one coin: its available and locked balances, a deposit address as
 * text and QR code, and the coin's deposit rules. onCreate runs initView, initData and initCtrl in
 * that order, and initView reads the coin code from the launching intent's "ename" extra, which
 * both server requests and every label depend on. The finance callback fills the balance rows.
 * getAddress fills the address, the QR image and the rule text, and keeps both the current and the
 * old address in fields. The toggle, shown only for BCH and TRX, switches the shown address
 * between those two fields, and the copy link copies whatever address text is shown.
 */
package obtanix.BTCBOX.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.zxing.utils.ZxingHelp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class VirtualCoinDetailActivity extends BaseActivity {
    TextView actionbar_title;
    LinearLayout back;
    TextView coin_record;
    TextView effective_coin;
    TextView effective_coin_num;
    TextView freeze_coin;
    TextView freeze_coin_num;
    TextView qrcord_tv;
    TextView content_rule_tv;
    ImageView qrcord_iv;
    TextView copy_text;
    /**
     * Hidden in initView and shown by initData only for BCH or TRX; its listener checks this
     * visibility before acting.
     */
    private CheckBox wallet_button;

    /**
     * name comes from the "name" extra and coin from "ename"; coin is used as received in request
     * URLs and JSON keys, and is upper-cased only for display and comparisons.
     */
    String name, coin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_coin_detail);
        // initView must run first because it sets coin and finds the views that initData and
        // initCtrl use; a launch without an "ename" extra throws in initView at
        // coin.toUpperCase().
        initView();
        initData();
        initCtrl();
    }

    private void initData() {
        // Balances are read from the response's data object by keys built from the coin code: for
        // coin "ltc" the keys are "ltc_balance" and "ltc_lock". A missing key or non-object data
        // throws JSONException, which is only printed, leaving both amount views unchanged.
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                    String balance = jsonObject.getString(coin + "_balance");
                    String d_lock = jsonObject.getString(coin + "_lock");
                    // Both amounts go through StringHelper.getPoint with the same per-coin value
                    // from getNumberWei, so the available and locked figures share one format.
                    effective_coin_num.setText(StringHelper.getPoint(balance, StringHelper.getNumberWei(coin)));
                    freeze_coin_num.setText(StringHelper.getPoint(d_lock, StringHelper.getNumberWei(coin)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 按币种显示入金注意事项
        if (coin != null) {
            // Codes are matched after upper-casing, so "btc" and "BTC" get the same notice; a coin
            // not listed here gets the generic ltc_out_notice string.
            if (coin.toUpperCase().equals("BTC")) {
                CustomAlertDialog.normalAlert("・こちらはBTC専用の入金アドレスとなります。\n" +
                                "暗号資産入金の際にはアドレスに間違いがないかご確認をお願いいたします。\n" +
                                "・当社ではBTC、BCHの入金アドレスはそれぞれ異なります。\n" +
                                "・BTCアドレス以外の入金に関しては当社では対応致しかねます。\n" +
                                "・万が一入金された場合、弊社では責任を負いかねますので、予めご了承下さい。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else if (coin.toUpperCase().equals("BCH")) {
                CustomAlertDialog.normalAlert("当社ではBCHN（Bitcoin Cash Node）をサポートしております。\n" +
                                "BCH ABCの入金はできかねますので、予めご了承ください。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else if (coin.toUpperCase().equals("LTC")) {
                CustomAlertDialog.normalAlert("・こちらはLTC専用の入金アドレスとなります。\n" +
                                "暗号資産入金の際にはアドレスに間違いがないかご確認をお願いいたします。\n" +
                                "・LTCアドレス以外の入金に関しては当社では対応致しかねます。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else if (coin.toUpperCase().equals("DOGE")) {
                CustomAlertDialog.normalAlert("・こちらはDOGE専用の入金アドレスとなります。\n" +
                                "暗号資産入金の際にはアドレスに間違いがないかご確認をお願いいたします。\n" +
                                "・DOGEアドレス以外の入金に関しては当社では対応致しかねます。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else if (coin.toUpperCase().equals("ETH")) {
                CustomAlertDialog.normalAlert("・こちらはETH専用の入金アドレスとなります。\n" +
                                "暗号資産入金の際にはアドレスに間違いがないかご確認をお願いいたします。\n" +
                                "・ETHアドレス以外の入金に関しては当社では対応致しかねます。\n" +
                                "・バイナンスチェーンの入金に関して当社では対応致しかねます。\n" +
                                "・ERC20トークン（スマートコントラクト）は入金出来かねます。\n" +
                                "・万が一入金された場合、弊社では責任を負いかねますので、予めご了承下さい。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else if (coin.toUpperCase().equals("DOT")) {
                CustomAlertDialog.normalAlert("・こちらはDOT専用の入金アドレスとなります。\n" +
                                "暗号資産入金の際にはアドレスに間違いがないかご確認をお願いいたします。\n" +
                                "・DOTアドレス以外の入金に関しては当社では対応致しかねます。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else if (coin.toUpperCase().equals("TRX")) {
                CustomAlertDialog.normalAlert("・こちらはTRX専用の入金アドレスとなります。\n" +
                                "暗号資産入金の際にはアドレスに間違いがないかご確認をお願いいたします。\n" +
                                "・TRXアドレス以外の入金に関しては当社では対応致しかねます。",
                        getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            } else {
                CustomAlertDialog.normalAlert(getString(R.string.ltc_out_notice), getString(R.string.box_alert_positive_name), VirtualCoinDetailActivity.this, false, false);
            }
            // For every coin other than BCH and TRX the toggle stays hidden, so its listener does
            // nothing for those coins.
            if (coin.toUpperCase().equals("BCH") || coin.toUpperCase().equals("TRX")) {
                wallet_button.setVisibility(View.VISIBLE);
            } else {
                wallet_button.setVisibility(View.GONE);
            }
        }
        // The address is fetched by its own request, separate from the balance request started
        // above.
        getAddress();
    }

    /**
     * Both are set only by the getAddress callback and read by the toggle listener; an empty
     * string means the response had no such address.
     */
    private String wallet;
    private String oldWallet;

    /**
     * Fetches this coin's deposit address; for example, coin "btc" puts coin/btc/type/app in the
     * request path.
     */
    private void getAddress() {
        String url = String.format("https://appapi.exchange.example/ajax/user/wallet/coin/%s/type/app", coin);
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                LogUtil.e(json);
                Log.d("jsonObj", json.toString());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.d("jsonObject", jsonObject.toString());
                    // data is read as a string and parsed again here and below. The description is
                    // read before the status check. A response without data.description, or whose
                    // data is not an object, gives an empty description here, and the status check
                    // still runs.
                    String description = jsonObject.optString("data").startsWith("{") ? new JSONObject(jsonObject.getString("data")).optString("description") : "";
                    content_rule_tv.setText(description);
                    Log.d("coin_open2", description);
                    // On status 1 the current address is preferred and the old one is the
                    // fallback; if both are empty, the address text and QR keep their earlier
                    // contents.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        wallet = data.optString("wallet");
                        oldWallet = data.optString("oldwallet");
                        if (!TextUtils.isEmpty(wallet)) {
                            setWallet(wallet);
                        } else if (!TextUtils.isEmpty(oldWallet)) {
                            setWallet(oldWallet);
                        }
                        // getString throws when description is missing, which skips this line, so
                        // the text set earlier by the optString step stays shown.
                        String walletDescription = data.getString("description");
                        content_rule_tv.setText(walletDescription);
                    } else {
                        // The failure dialog is skipped once the activity is finishing, because a
                        // dialog cannot be attached to a closing window.
                        if (!isFinishing()) {
                            CustomAlertDialog.normalAlert("操作が失敗しました", jsonObject.getString("msg"), getString(R.string.know), VirtualCoinDetailActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every address switch goes through here, so the text that the copy link reads and the 300 by
     * 300 QR image show the same address.
     */
    private void setWallet(String wallet) {
        qrcord_tv.setText(wallet);
        ZxingHelp.createQRImage(wallet, qrcord_iv, 300, 300);
    }

    /**
     * 单位转换：像素转换成dp
     *
     * @param pixel 像素
     * @return 取整后的结果
     */
    private int convertPixelToDp(int pixel) {
        // Example: 300 px at density 2.0 gives 150, and 301 px gives 150.5, which the int cast
        // cuts to 150.
        float density = getResources().getDisplayMetrics().density;
        return (int) (pixel / density);
    }

    private void initCtrl() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coin_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coin code is passed under the "name" key, which is the extra the record
                // screen reads, not this screen's own name field.
                Intent intent = new Intent(VirtualCoinDetailActivity.this, VirtualCoinDetailRecordActivity.class);
                intent.putExtra("name", coin);
                Log.d("coinname-", coin);
                startActivity(intent);
            }
        });
        copy_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) VirtualCoinDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The toast appears before the copy; the copied text is the trimmed address now in
                // qrcord_tv, so it follows the toggle.
                Toast.makeText(VirtualCoinDetailActivity.this, VirtualCoinDetailActivity.this.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                // 将文本内容放到系统剪贴板里。
                clip.setText(qrcord_tv.getText().toString().trim());
            }
        });

        wallet_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change is ignored unless the toggle is visible and both addresses exist; with
                // only one address, setWallet has already shown it.
                if (wallet_button.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(wallet) && !TextUtils.isEmpty(oldWallet)) {
                    if (isChecked) {
                        wallet_button.setText(getString(R.string.button_wallet));
                        setWallet(wallet);
                    } else {
                        wallet_button.setText(getString(R.string.button_oldwallet));
                        setWallet(oldWallet);
                    }
                }
            }
        });
    }

    private void initView() {
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        back = (LinearLayout) findViewById(R.id.back);
        coin_record = (TextView) findViewById(R.id.coin_record);
        content_rule_tv = (TextView) findViewById(R.id.content_rule_tv);
        copy_text = (TextView) findViewById(R.id.copy_text);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        coin = intent.getStringExtra("ename");
        // The title and labels use the upper-cased code, while coin keeps its received case for
        // requests.
        actionbar_title.setText(coin.toUpperCase() + getString(R.string.money_in));
        effective_coin = (TextView) findViewById(R.id.effective_coin);
        effective_coin_num = (TextView) findViewById(R.id.effective_coin_num);
        freeze_coin = (TextView) findViewById(R.id.freeze_coin);
        freeze_coin_num = (TextView) findViewById(R.id.freeze_coin_num);
        qrcord_tv = (TextView) findViewById(R.id.qrcord_tv);
        qrcord_iv = (ImageView) findViewById(R.id.qrcord_iv);
        effective_coin.setText(coin.toUpperCase() + ":");
        freeze_coin.setText(coin.toUpperCase() + ":");
        wallet_button = (CheckBox) findViewById(R.id.wallet_button);
        wallet_button.setVisibility(View.GONE);
    }
}
