/*
 * Shows a two-row menu of trade history screens titled 取引所履歴. initView builds the entries as
 * CoinOpen objects that carry only an ename label, inflates one row per entry into the coin_in_ll
 * container, and wires each row so a tap opens QueryTransactionsActivity for the 取引照会 row or
 * DealRecordActivity for any other.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/*
 *取引所履歴
 */
public class XRecordList extends BaseActivity {
    LinearLayout linnearlaout_btc;
    LinearLayout linnearlaout_ltc, linnearlaout_add, linnearlaout_doge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_cion_money);
        initView();
        initCtrl();
    }

    private void initView() {
        setBarTitle("取引所履歴");
        setBackVisible(new MainActivity());
        setOption(10);
        LinearLayout rl_order_bot = (LinearLayout) findViewById(R.id.coin_in_ll);
        // Emptied first so the container holds only the rows added below.
        rl_order_bot.removeAllViews();
        List<CoinOpen> coinBeans = new ArrayList<>();
        CoinOpen coinOpen4 = new CoinOpen();
        coinOpen4.setEname("取引照会");
        CoinOpen coinOpen = new CoinOpen();
        coinOpen.setEname("取引履歴");

        coinBeans.add(coinOpen4);

        coinBeans.add(coinOpen);

        // The order of coinBeans sets the row order: 取引照会 first, then 取引履歴.
        for (CoinOpen coinOpen1 : coinBeans) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.item_exchange_record_choose, null);
            LinearLayout linnearlaout_coin = (LinearLayout) inflate.findViewById(R.id.linnearlaout_coin);
            TextView name = (TextView) inflate.findViewById(R.id.name);
            ImageView iv = (ImageView) inflate.findViewById(R.id.icon);
            // Final so the click listener can compare it later; this label alone chooses both the
            // icon and the screen a tap opens.
            final String ename = coinOpen1.getEname();
            String coin = coinOpen1.getName();
            String coins = coinOpen1.getIn();
            if (ename.equals("取引照会")) {
                iv.setImageResource(R.drawable.delegate_management);
            } else {
                iv.setImageResource(R.drawable.deal_record);
            }
            name.setText(ename);
            rl_order_bot.addView(inflate);

            linnearlaout_coin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ename.equals("取引照会")){
                        startActivity(new Intent(XRecordList.this, QueryTransactionsActivity.class));
                    }else {
                        startActivity(new Intent(XRecordList.this,DealRecordActivity.class));
                    }
                }
            });

        }


    }

    private void initCtrl() {
    }

}
