/*
 * Shows the coins available on the "out" side together with the user's balance for each. onCreate
 * binds coin_out_ll in initView and then initData starts an asynchronous GET. The callback reads
 * the response's "data" object, clears the container and, for each Constant.getCoinOpen() entry
 * whose StringHelper.getCoinOutInFinanceIsOpen flag is 1, inflates a row whose balance comes from
 * "<ename>_balance". Tapping a row passes a RuleTipUtil check keyed ename + "TransferOut" before
 * VirtualCoinOutMoneyNextActivity opens with name and ename. The rows are loaded once per creation
 * of the activity.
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
import obtanix.BTCBOX.utils.RuleTipUtil;
import obtanix.BTCBOX.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCoinOutMoneyActivity extends BaseActivity {

    LinearLayout linnearlaout_ltc;
    LinearLayout linnearlaout_btc;
    LinearLayout linnearlaout_doge;
    TextView ltc_balance;
    TextView btc_balance;
    TextView doge_balance;
    /**
     * Assigned in initView, which onCreate runs before initData, so the response callback always
     * finds it bound.
     */
    private LinearLayout coin_out_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_cion_money_out);
        initView();
        initCtrl();
        initData();
    }


    private void initData() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.tradehub.example/ajax/user/finance/", new HttpCallBack() {
            // Held on the callback object and set by each parsed response, then read for every
            // coin's balance key in the loop below.
            JSONObject data=null;
            @Override
            public void httpCallBack(String content) {
                JSONObject jo = null;


                try {
                    jo = new JSONObject(content);
                    data=jo.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }


                // Cleared only after parsing succeeded, so a repeated load replaces rows instead
                // of appending duplicates.
                coin_out_ll.removeAllViews();
                for (final CoinOpen open : Constant.getCoinOpen()) {

                    final String ename = open.getEname();
                    final String name = open.getName();

                    open.getOut();
                    // Only a flag of 1 gets a row, the same test the "in" list uses.
                    int coin_show_switch_out_finance = StringHelper.getCoinOutInFinanceIsOpen(ename);
                    Log.d("coin_show_switch_out--", ename + "-" + coin_show_switch_out_finance);
                    if (1 == coin_show_switch_out_finance) {

                        // Starting from "" means a coin missing from the response still gets a
                        // row, with empty balance text.
                        String balance_str = "";
                        try {
                            // The key is built per coin, for example ename "btc" reads
                            // "btc_balance".
                            balance_str = data.getString(ename + "_balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // There are three cases: an empty value stays empty, a JSON null (read
                        // back as the text "null") shows "0", and any other value goes to
                        // StringHelper.getPoint with the coin's decimal count.
                        if (!balance_str.equals("")) {
                            if ("null".equals(balance_str)) {
                                balance_str = "0";
                            } else {
                                // open.getDecimal() must hold an integer string, since
                                // Integer.parseInt throws NumberFormatException otherwise, for
                                // example "8" passes 8 to getPoint.
                                balance_str = StringHelper.getPoint(balance_str, Integer.parseInt(open.getDecimal()));
                            }
                        }

                        // A fresh row is inflated for each shown coin; the activity is the context
                        // because this code runs inside the callback object.
                        View v = LayoutInflater.from(VirtualCoinOutMoneyActivity.this).inflate(R.layout.item_coin_choose, null);
                        LinearLayout add = (LinearLayout) v.findViewById(R.id.linnearlaout_coin);
                        TextView coin_name = (TextView) v.findViewById(R.id.name);
                        TextView balance = (TextView) v.findViewById(R.id.balance);
                        coin_name.setText(ename.toUpperCase() + getString(R.string.out_jpy));
                        balance.setText(balance_str);
                        coin_out_ll.addView(v);

                        add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A true result from showRuleTip stops here; ename "btc" gives the
                                // key "btcTransferOut".
                                if (RuleTipUtil.showRuleTip(VirtualCoinOutMoneyActivity.this, ename + "TransferOut", null)) {
                                    return;
                                }

                                // The next screen needs both extras, since it reads "ename" for
                                // its title and its request path.
                                Intent in = new Intent(VirtualCoinOutMoneyActivity.this, VirtualCoinOutMoneyNextActivity.class);
                                in.putExtra("name", name);
                                in.putExtra("ename", ename);
                                startActivity(in);
                            }

                        });

                    }
                }
            }

        });
    }


    private void initCtrl() {
    }

    private void initView() {
        setBarTitle(getString(R.string.userfragment_virtual_out));
        setBackVisible(new MainActivity());
        setOption(10);

        coin_out_ll = (LinearLayout) findViewById(R.id.coin_out_ll);

    }

}
