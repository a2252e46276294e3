/*
 * Shows the user's saved bank accounts and deletes them on request. onCreate builds the view,
 * registers a receiver for the "card_delete" broadcast and fetches the list. The callback parses a
 * "msg" array into JPYItemBean objects, stores them in jpyItemBeanList and attaches a new
 * JPYItemAdapter. A successful delete sends "card_delete", which this activity's receiver turns
 * into a fresh initView plus initData, so the list reloads. IntoCoinItemActivity registers for the
 * same action name, so a delete in either screen reloads every live instance of both.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPYItemActivity extends BaseActivity {
    List<JPYItemBean> jpyItemBeanList;
    ListView mamage_listview;
    /**
     * getView rebinds these on every row, so after drawing they refer to the last row inflated.
     * The delete listener uses the captured position instead.
     */
    TextView branch_name, card_num, name_jpyCard, name;
    ImageView delete_card;
    String id;
    JPYCardBroadcastReceiver receiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate. Removing one of the two breaks the other.
        unregisterReceiver(receiver);
    }

    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mamage_item);
        initView();
        receiver = new JPYCardBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("card_delete");
        // Registered before the first fetch, so a deletion at any point reloads this list.
        registerReceiver(receiver, filter);
        initData();
    }
    private void initData() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.coinshop.example/ajax/user/acbank/", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject  = new JSONObject(result);
                    // Here the account array sits under "msg" rather than inside "data". A missing
                    // key, or an entry missing any of the five fields, throws and skips to the
                    // catch, leaving the previous list in place.
                    JSONArray data = jsonObject.getJSONArray("msg");
                    List<JPYItemBean> beanList = new ArrayList<JPYItemBean>();
                    for(int i = 0; i < data.length(); i++){
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        JPYItemBean jpyItemBean = new JPYItemBean();
                        jpyItemBean.setId(jsonObject1.getString("id"));
                        jpyItemBean.setBank(jsonObject1.getString("bank"));
                        jpyItemBean.setAcnumber(jsonObject1.getString("acnumber"));
                        jpyItemBean.setName(jsonObject1.getString("name"));
                        jpyItemBean.setSubbank(jsonObject1.getString("subbank"));
                        beanList.add(jpyItemBean);
                    }
                    // Swapped in only after every entry parsed, so the adapter never sees a
                    // partial list.
                    jpyItemBeanList = beanList;
                    JPYItemAdapter adapter = new JPYItemAdapter();
                    // Each load attaches a new adapter instead of notifying the old one.
                    mamage_listview.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        setBarTitle(getString(R.string.bank_management));
        setBackVisible(new MamageJPYAddCardActivity());
        setOption(10);
        mamage_listview = (ListView) findViewById(R.id.mamage_listview);

    }

    private void initCtrl() {

    }

    class JPYCardBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the title and the list view reference, then refetches the whole account
            // list.
            initView();
            initData();
        }
    }
    class JPYItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return jpyItemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return jpyItemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final  int position, View convertView, ViewGroup parent) {
            // Inflates a new row each time; convertView is ignored.
            View view = LayoutInflater.from(JPYItemActivity.this).inflate(R.layout.item_mamage_mb, null);
            name_jpyCard = (TextView) view.findViewById(R.id.name_jpyCard);
            delete_card = (ImageView) view.findViewById(R.id.delete_card);
            card_num = (TextView) view.findViewById(R.id.card_num);
            name = (TextView) view.findViewById(R.id.name);
            branch_name = (TextView) view.findViewById(R.id.branch_name);
            // The bank name arrives URL-encoded and is decoded by StringHelper.URLDecode before
            // display. The account number, holder name and branch are shown as received.
            name_jpyCard.setText(StringHelper.URLDecode(jpyItemBeanList.get(position).getBank()));
            card_num.setText(jpyItemBeanList.get(position).getAcnumber());
            name.setText(jpyItemBeanList.get(position).getName());
            branch_name.setText(jpyItemBeanList.get(position).getSubbank());

            delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account id is appended to the delete path. The request fires on the
                    // first tap with no confirmation.
                    HttpUtil.AsyncGetRequest(JPYItemActivity.this, "https://appapi.coinshop.example/ajax/user/acbankdel/id/" +
                            jpyItemBeanList.get(position).getId(), new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Status "1" broadcasts "card_delete" so the registered receivers
                                // reload, then shows a short Toast. The coin list uses a dialog
                                // for success, but this screen uses a Toast.
                                if(jsonObject.getString("status").equals("1")){
                                    Intent intent = new Intent();
                                    intent.setAction("card_delete");
                                    sendBroadcast(intent);
                                    Toast.makeText(JPYItemActivity.this, getString(R.string.operate_success), Toast.LENGTH_SHORT).show();
                                }else if(jsonObject.getString("status").equals("0")){
                                    // Status "0" shows the server's "msg" in a failure dialog.
                                    // Other status values give no feedback, and JSON errors are
                                    // only logged.
                                    CustomAlertDialog.normalAlert(getString(R.string.operate_fail), jsonObject.getString("msg"), getString(R.string.know), JPYItemActivity.this);
                                }
                            } catch (JSONException e) {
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
     * Holds one bank account from the "msg" array. id feeds the delete request, and bank is stored
     * still URL-encoded.
     */
    class JPYItemBean {
        String id;
        String bank;
        String acnumber;
        String name;
        String subbank;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBank() {
            return bank;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public String getAcnumber() {
            return acnumber;
        }

        public void setAcnumber(String acnumber) {
            this.acnumber = acnumber;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubbank() {
            return subbank;
        }

        public void setSubbank(String subbank) {
            this.subbank = subbank;
        }
    }
}
