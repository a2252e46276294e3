/*
 * Builds a tappable list of coins from Constant.getCoinOpen(), showing a row only for coins whose
 * StringHelper.getCoinOutInFinanceIsOpen(ename) flag is 1. Each row's click handler first lets
 * RuleTipUtil.showRuleTip intercept with the key ename + "TransferIn". If the tip does not
 * intercept, VirtualCoinDetailActivity opens with the coin's name and ename as extras. The list is
 * built once, in onCreate through initView, and no balance is filled in.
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
import obtanix.BTCBOX.utils.RuleTipUtil;
import obtanix.BTCBOX.utils.StringHelper;

public class VirtualCoinMoneyActivity extends BaseActivity {

    LinearLayout linnearlaout_add;
    LinearLayout linnearlaout_ltc;
    LinearLayout linnearlaout_btc;
    LinearLayout linnearlaout_doge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_cion_money);
        initView();
        initCtrl();
    }

    private void initCtrl() {
    }

    private void initView() {
        setBarTitle(getString(R.string.userfragment_virtual_in));
        setBackVisible(new MainActivity());
        setOption(10);

        LinearLayout coin_in_ll;
        coin_in_ll = (LinearLayout) findViewById(R.id.coin_in_ll);
        // Clearing the container first means it holds only the rows added by this loop.
        coin_in_ll.removeAllViews();
        // Rows appear in the order Constant.getCoinOpen() returns the entries.
        for (final CoinOpen open : Constant.getCoinOpen()) {

            // These are final so each anonymous click listener captures its own coin's values
            // rather than the last one in the loop.
            final String ename=open.getEname();
            final String name=open.getName();

            open.getIn();
            int coin_show_switch_in_finance=StringHelper.getCoinOutInFinanceIsOpen(ename);
            Log.d("coin_show_switch_in----",ename+"-"+coin_show_switch_in_finance);
            // Only a flag of exactly 1 shows the row; any other value skips the coin entirely.
            if(1==coin_show_switch_in_finance) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_coin_choose, null);
                LinearLayout linnearlaout_add = (LinearLayout) v.findViewById(R.id.linnearlaout_coin);
                TextView coin_name = (TextView) v.findViewById(R.id.name);
                TextView balance = (TextView) v.findViewById(R.id.balance);
                // The balance view in the inflated row is left as the layout defines it, because
                // no value is set on it here.
                coin_name.setText(ename.toUpperCase() + getString(R.string.money_in));
                coin_in_ll.addView(v);

                linnearlaout_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // When showRuleTip returns true, navigation stops; the key is built from
                        // the coin, so ename "btc" gives "btcTransferIn".
                        if (RuleTipUtil.showRuleTip(VirtualCoinMoneyActivity.this, ename + "TransferIn", null)) {
                            return;
                        }

                        Intent in = new Intent(VirtualCoinMoneyActivity.this, VirtualCoinDetailActivity.class);
                        in.putExtra("name", name);
                        in.putExtra("ename", ename);
                        startActivity(in);
                    }
                });
            }
        }


    }

}
