/*
 * Shows the coins whose trade history can be opened and routes a tap to the shared record screen.
 * initData asks the server for all coins and reads the keys of the first element of the "data"
 * array. It keeps each key for which StringHelper.getCoinIsOpen(lowercased key, "vend") returns 1
 * in coinList, then copies that list into the adapter. Each row shows the coin's icon and label,
 * and tapping it starts EbsCommonRecordActivity with the coin under "COIN_NAME".
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.GlideImageUtils;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// ebs 各币种的交易记录入口列表
public class EbsCoinTypeRcordList extends BaseActivity {
    private ListView listView;

    /**
     * Coin keys kept by the last successful response, in iterator order; the adapter holds a copy
     * in the same order, so a list position indexes both.
     */
    private List<String> coinList = new ArrayList<>();

    /**
     * The field has the same name as its type; in the expression at the adapter's creation the
     * name resolves to the class.
     */
    private ebsCoinRecordListAdapter ebsCoinRecordListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebs_cointype_rcord_list);
        setBackVisible(new MainActivity());
        setOption(10);
        // Only starts an asynchronous request; its callback fills coinList and refreshes the
        // adapter assigned a few lines below.
        initData();

        setBarTitle("かんたん売買履歴");
        listView = (ListView) findViewById(R.id.cointypeRecordListview);
        ebsCoinRecordListAdapter =new ebsCoinRecordListAdapter();
        listView.setAdapter(ebsCoinRecordListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EbsCoinTypeRcordList.this, EbsCommonRecordActivity.class);
                // The key is passed with the server's casing; EbsCommonRecordActivity reads the
                // same "COIN_NAME" key and lowercases it for its URL.
                intent.putExtra("COIN_NAME", coinList.get(position));
                startActivity(intent);
            }
        });



    }

    /**
     * Builds a new fixed list on each call of five maps, for BTC, ETH, DOGE, DOT and TRX in that
     * order, each with a drawable id under "img" and a label under "text".
     */
    public List<Map<String, Object>> putData() {
        List<Map<String, Object>> list = new ArrayList<>();

        Map<String, Object> item = new HashMap<>();
        item.put("img", R.drawable.btc);
        item.put("text", "BTC取引履歴");

        Map<String, Object> item1 = new HashMap<>();
        item1.put("img", R.drawable.eth);
        item1.put("text", "ETH取引履歴");

        Map<String, Object> item2 = new HashMap<>();
        item2.put("img", R.drawable.dogecoin);
        item2.put("text", "DOGE取引履歴");
        Map<String, Object> item3 = new HashMap<>();
        item3.put("img", R.drawable.dot);
        item3.put("text", "DOT取引履歴");
        Map<String, Object> item4 = new HashMap<>();
        item4.put("img", R.drawable.trx);
        item4.put("text", "TRX取引履歴");

        list.add(item);
        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);

        return list;
    }

    private void initData() {
        // The t value is (r*9+1)*100000000 for r in [0,1), so it lies in 100000000..999999999 and
        // fits an int; for example r=0.5 gives 5.5*10^8 = 550000000.
        String RequestURL = "https://api.exchange.example/ajax/coin/allcoin?t=" + (int)((Math.random() * 9 + 1) * 100000000) ;
        HttpUtil.AsyncGetRequest(EbsCoinTypeRcordList.this, RequestURL, true, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                // A null or empty response leaves coinList and the shown rows as they were.
                if(!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject data = new JSONObject(response);
                        JSONArray dataArray = data.getJSONArray("data");

                        // Only the first array element is read and only its keys are used; an
                        // empty array makes get(0) throw, which is caught below.
                        JSONObject item = new JSONObject(dataArray.get(0).toString());
                        Iterator<String> it = item.keys();
                        coinList.clear();

                        while( it.hasNext()) {
                            String key = it.next();

                            // The check uses the lowercased key but the original key is stored;
                            // for example "BTC" is checked as "btc" and added as "BTC".
                            if ( 1 == StringHelper.getCoinIsOpen(key.toLowerCase(), "vend"))
                            {
                                coinList.add(key);
                            }

                            // Logs every key, including those filtered out.
                            Log.d("allcoin",key);
                        }

                        // The adapter takes a copy, so the rows change only after this call and
                        // the following notifyDataSetChanged.
                        ebsCoinRecordListAdapter.updateList(coinList);
                        ebsCoinRecordListAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        // Any parse failure, such as a missing "data" key, leaves the previous
                        // rows in place.
                        Log.e("allcoin", "failed to read coin list response", e);
                    }
                }

            }
        });
    }



    /**
     * Row for "btc": text "BTC取引履歴", icon from .../images/exchange/btc.png, with the name used
     * unchanged in the URL.
     */
    public class ebsCoinRecordListAdapter extends BaseAdapter {
        /**
         * Kept separate from coinList so that clearing coinList in the callback does not empty the
         * rows before updateList runs.
         */
        private List<String> listAll = new ArrayList<String>();

        public ebsCoinRecordListAdapter() {
        }

        /**
         * Replaces the contents rather than the reference; the caller still has to call
         * notifyDataSetChanged for the ListView to redraw.
         */
        public void updateList(List<String> updateAll ) {
            this.listAll.clear();
            Log.d("trade-update-","" + updateAll.size());
            this.listAll.addAll(updateAll);
        }

        @Override
        public int getCount() {
           return this.listAll.size();
        }

        @Override
        public Object getItem(int position) {
            return this.listAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they do not stay with a coin when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused as they are; the text and image are both set below on every
            // call so that an old coin never shows through.
            if (view == null) {
                // 使用自定义的item_coin_asset作为Layout
                view = getLayoutInflater().inflate(
                        R.layout.item_coin_asset, parent, false);
            }
            String data = this.listAll.get(position);
            TextView tv = (TextView) view.findViewById(R.id.coin_name);
            ImageView iv = (ImageView) view.findViewById(R.id.coin_iv);

            tv.setText(data.toUpperCase() + "取引履歴");
            GlideImageUtils.getInstance().bindImageUrl(iv, "https://api.exchange.example/images/exchange/" + data + ".png");

            return view;
        }
    }

}
