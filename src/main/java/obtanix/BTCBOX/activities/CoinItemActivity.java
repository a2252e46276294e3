/*
 * Lists the user's saved wallet addresses for one coin and lets each be edited or deleted.
 * initView reads the coin code from the "name" extra. initData fetches the address list for that
 * code, builds CoinItemBean objects and sets a fresh CoinItemAdapter on the list. A row's edit
 * button opens OutCoinInfoBaseActivity for that address id. Its delete button calls the delete
 * endpoint and, when the reply status is "1", sends a "card_delete" broadcast.
 * JPYCardBroadcastReceiver, registered in onCreate and unregistered in onDestroy, answers that
 * broadcast by running initView and initData again, which reloads the list.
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

public class CoinItemActivity extends BaseActivity {
    ListView mamage_listview;
    List<CoinItemBean> coinItemBeanList;
    String id;
    String coin;
    String name;
    /**
     * These row view fields are reassigned on every getView call, so they refer to the row built
     * last. The click handlers use their captured position instead.
     */
    TextView delete_card,edit_card,certification,coin_name_tv,address, coin_name;
    JPYCardBroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mamage_item);
        initView();
        // The receiver is registered before the first load, so a card_delete broadcast at any time
        // while the activity exists triggers a reload.
        receiver = new JPYCardBroadcastReceiver();//广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("card_delete");//删除地址后刷新列表
        registerReceiver(receiver,filter);
        initData();
    }

    private void initData() {
        // The coin code from the intent is appended to the list URL, so initView must have run
        // first to set coin.
        String url = "https://appapi.exchange.example/ajax/user/walletlist/coin/" +coin;
        HttpUtil.AsyncGetRequest(CoinItemActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String text) {
                try {
                    // Expected shape: data.datas, an array of objects each with id, name, coin,
                    // status and address strings. status is stored but the adapter does not read
                    // it.
                    JSONObject jsonObject = new JSONObject(text);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject1.getJSONArray("datas");
                    // A new list replaces the old one on every load. A missing key in any entry
                    // throws before the list field or the adapter is replaced.
                    List<CoinItemBean> newList=new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2= jsonArray.getJSONObject(i);
                        CoinItemBean coinItemBean=new CoinItemBean();
                        coinItemBean.setId(jsonObject2.getString("id"));
                        coinItemBean.setName(jsonObject2.getString("name"));
                        coinItemBean.setCoin(jsonObject2.getString("coin"));
                        coinItemBean.setStatus(jsonObject2.getString("status"));
                        coinItemBean.setAddress(jsonObject2.getString("address"));
                        newList.add(coinItemBean);
                    }
                    //adapter是自定义的ListView适配器
                    coinItemBeanList=newList;
                    // A new adapter is set on every load instead of notifying the old one. It
                    // reads coinItemBeanList, which is assigned just before, so getCount never
                    // sees a null list.
                    CoinItemAdapter racadapter = new CoinItemAdapter();
                    mamage_listview.setAdapter(racadapter);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        } );
    }


    private void initView() {
        Intent intent=getIntent();
        // The "name" extra is the coin code, used in the list URL and passed as "ename" when
        // editing; "jpname" goes to the name field.
        coin = intent.getStringExtra("name");
        name = intent.getStringExtra("jpname");
        setBarTitle(getString(R.string.address_a));
        setBackVisible(new MamageCoinAddCardActivity());
        setOption(10);
        mamage_listview=(ListView)findViewById(R.id.mamage_listview);
    }
    private void initCtrl(){
    }


    /**
     * Holds one address entry as the list reply gives it, every field a string.
     */
    class CoinItemBean{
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
    class CoinItemAdapter extends BaseAdapter{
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

        @Override //每一行显示时调用
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is not reused. Each row's
            // listeners capture its own final position.
            View view = LayoutInflater.from(CoinItemActivity.this).inflate(R.layout.item_coin_mamage_mb,null);
            delete_card = (TextView) view.findViewById(R.id.delete_card);
            edit_card = (TextView) view.findViewById(R.id.edit_card);
            certification = (TextView)view.findViewById(R.id.certification);
            coin_name_tv = (TextView)view.findViewById(R.id.coin_name_tv);
            address = (TextView)view.findViewById(R.id.address);
            coin_name_tv.setText(coinItemBeanList.get(position).getName());
            address.setText(getString(R.string.virtual_add_address_a) +": "+coinItemBeanList.get(position).getAddress());
            // The certification label is hidden on every row.
            certification.setVisibility(View.GONE);

            edit_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address id is looked up at click time. The edit screen receives the coin
                    // code, that id and edit=true.
                    String wid = coinItemBeanList.get(position).getId();
                    Intent intent=new Intent(CoinItemActivity.this,OutCoinInfoBaseActivity.class);
                    intent.putExtra("ename", coin);
                    intent.putExtra("wid", wid);
                    intent.putExtra("edit",true);
                    startActivity(intent);
                }
            });
            //删除卡
            delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is requested by address id alone. The reply's status decides the
                    // outcome: "1" broadcasts card_delete and shows a success dialog, "0" shows a
                    // failure dialog, and any other value shows nothing. In both dialogs the
                    // message is the reply's msg text.
                    final String wid = coinItemBeanList.get(position).getId();
                    String url = "https://appapi.exchange.example/ajax/user/walletdel/id/" +wid;
                    HttpUtil.AsyncGetRequest(CoinItemActivity.this, url, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String text) {
                            try {
                                JSONObject jsonObject = new JSONObject(text);
                                String status2 = jsonObject.getString("status");
                                    if(status2.equals("1")){
                                        Intent intent = new Intent();   //Itent就是我们要发送的内容
                                        // The broadcast is sent before the dialog opens, and this
                                        // activity's own receiver picks it up and starts the
                                        // reload.
                                        intent.setAction("card_delete");
                                        sendBroadcast(intent);//删除卡成功  刷新页面
                                        CustomAlertDialog.normalAlert(getString(R.string.operate_success),jsonObject.getString("msg"),getString(R.string.know),CoinItemActivity.this);
                                    }else if(status2.equals("0")) {
                                        CustomAlertDialog.normalAlert(getString(R.string.operate_fail),jsonObject.getString("msg"),getString(R.string.know),CoinItemActivity.this);
                                    }


                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    } );

                }
            });

            return view;
        }
    }
    //接受广播执行方法
    class JPYCardBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // initView reads the intent again and resets the title, the back target and the list
            // view reference. initData then fetches the list and replaces the adapter.
            initView();
            initData();
        }
    }

}
