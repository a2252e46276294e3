/*
 * Lists the saved wallet addresses for one coin and lets the user edit or delete each one.
 * onCreate reads the coin from the intent, registers a receiver for the "card_delete" broadcast
 * and then fetches the list. The HTTP callback parses the response into CoinItemBean2 objects,
 * stores them in coinItemBeanList and installs a fresh CoinItemAdapter2. A successful delete from
 * a row sends "card_delete", and this activity's own receiver catches it and re-runs initView and
 * initData, so the list reloads after each removal. The receiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package obtanix.BTCBOX.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntoCoinItemActivity extends BaseActivity{
    /**
     * coin comes from the "name" intent extra. It is used both in the list request path and as the
     * "ename" extra when editing. name holds "jpname".
     */
    String coin, name;
    /**
     * Replaced as a whole only after a response parses completely. The adapter reads it on every
     * call, so it must be set before CoinItemAdapter2 is attached.
     */
    List<CoinItemBean2> coinItemBeanList;
    ListView mamage_listview;
    /**
     * Shared by all rows. getView overwrites these on each call, so after the list is drawn they
     * point at whichever row was inflated last. The click listeners capture position rather than
     * these fields.
     */
    TextView delete_card, edit_card, certification, coin_name_tv, address, coin_name;
    String id;
    JPYCardBroadcastReceiver2 receiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mamage_item);
        initView();
        // The receiver is registered before the first fetch, so a delete broadcast arriving at any
        // point triggers a reload.
        receiver = new JPYCardBroadcastReceiver2();
        IntentFilter filter = new IntentFilter();
        filter.addAction("card_delete");
        registerReceiver(receiver, filter);
        initData();
    }

    private void initData() {
        // The request path carries the coin and a fixed type of 2. The callback expects a JSON
        // object whose "data" object holds a "datas" array.
        HttpUtil.AsyncGetRequest(this, "https://appapi.coinshop.example/ajax/user/walletlist/coin/" + coin + "/type/2", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONObject and getJSONArray throw JSONException when the key is missing.
                    // Control then jumps to the catch, and the current list and adapter stay in
                    // place.
                    JSONArray data = jsonObject.getJSONObject("data").getJSONArray("datas");
                    List<CoinItemBean2> beanList = new ArrayList<CoinItemBean2>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        CoinItemBean2 coinItemBean = new CoinItemBean2();
                        // getString also throws on a missing key, so one incomplete entry abandons
                        // the whole response, not just that row.
                        coinItemBean.setId(jsonObject1.getString("id"));
                        coinItemBean.setName(jsonObject1.getString("name"));
                        coinItemBean.setCoin(jsonObject1.getString("coin"));
                        coinItemBean.setStatus(jsonObject1.getString("status"));
                        coinItemBean.setAddress(jsonObject1.getString("address"));
                        beanList.add(coinItemBean);
                    }
                    // Assigned only after the loop succeeds, so a half-filled list is never shown.
                    // Example: with three entries where the second lacks "address", the exception
                    // fires at i=1 and coinItemBeanList keeps its previous value.
                    coinItemBeanList = beanList;
                    // Each load creates and sets a new adapter instead of notifying the old one,
                    // which rebinds the list to the new data.
                    CoinItemAdapter2 adapter = new CoinItemAdapter2();
                    mamage_listview.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        Intent intent = getIntent();
        // The extra named "name" carries the coin code, while "jpname" goes into the name field.
        coin = intent.getStringExtra("name");
        name = intent.getStringExtra("jpname");
        setBarTitle(getString(R.string.address_a));
        setBackVisible(new MamageCoinAddCardActivity());
        setOption(10);
        mamage_listview = (ListView) findViewById(R.id.mamage_listview);

    }

    private void initCtrl() {

    }

    class JPYCardBroadcastReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the intent extras and looks up the list view again before initData fetches.
            // Both use the same coin as on creation.
            initView();
            initData();
        }
    }

    class CoinItemAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return coinItemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return coinItemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Inflates a fresh row layout on every call; convertView is not reused.
            View view = LayoutInflater.from(IntoCoinItemActivity.this)
                    .inflate(R.layout.item_coin_mamage_mb, null);
            delete_card = (TextView) view.findViewById(R.id.delete_card);
            edit_card = (TextView) view.findViewById(R.id.edit_card);
            certification = (TextView) view.findViewById(R.id.certification);
            coin_name_tv = (TextView) view.findViewById(R.id.coin_name_tv);
            address = (TextView) view.findViewById(R.id.address);
            coin_name_tv.setText(coinItemBeanList.get(position).getName());
            address.setText(getString(R.string.virtual_add_address_a) + ": " + coinItemBeanList.get(position).getAddress());
            // The certification label is hidden for every row in this list.
            certification.setVisibility(View.GONE);
            edit_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time from the current coinItemBeanList, using the position
                    // captured when the row was built.
                    String wid = coinItemBeanList.get(position).getId();
                    // Opens the address screen in edit mode. "ename" carries the coin, "wid" the
                    // wallet id, and "edit" is true.
                    Intent intent = new Intent(IntoCoinItemActivity.this, IntoCoinAddressActivity.class);
                    intent.putExtra("ename", coin);
                    intent.putExtra("wid", wid);
                    intent.putExtra("edit", true);
                    startActivity(intent);

                }
            });
            delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's id goes at the end of the delete path. The request is sent on the
                    // first tap with no confirmation step.
                    HttpUtil.AsyncGetRequest(IntoCoinItemActivity.this,
                            "https://appapi.coinshop.example/ajax/user/walletdel/id/" +
                                    coinItemBeanList.get(position).getId(), new HttpCallBack() {
                                @Override
                                public void httpCallBack(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Status "1" means success. The code broadcasts
                                        // "card_delete", so every receiver registered for that
                                        // action reloads, including this activity's. It then shows
                                        // the server's "msg" in a success dialog.
                                        if (jsonObject.getString("status").equals("1")) {
                                            Intent intent = new Intent();
                                            intent.setAction("card_delete");
                                            sendBroadcast(intent);
                                            CustomAlertDialog.normalAlert(getString(R.string.operate_success), jsonObject.getString("msg"), getString(R.string.know), IntoCoinItemActivity.this);
                                        } else if (jsonObject.getString("status").equals("0")) {
                                            // Status "0" shows the server's "msg" in a failure
                                            // dialog. Any other status value produces no feedback.
                                            CustomAlertDialog.normalAlert(getString(R.string.operate_fail), jsonObject.getString("msg"), getString(R.string.know), IntoCoinItemActivity.this);
                                        }
                                    } catch (JSONException e) {
                                        // An unparsable response is only logged, and the user sees
                                        // no dialog.
                                        e.printStackTrace();
                                    }

                                }
                            });

                }
            });
            return view;
        }

    }


    /**
     * Holds one wallet entry as parsed in initData. status and coin are stored, but the adapter
     * does not display them.
     */
    class CoinItemBean2 {
        String id;
        String name;
        String coin;
        String status;
        String address;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
