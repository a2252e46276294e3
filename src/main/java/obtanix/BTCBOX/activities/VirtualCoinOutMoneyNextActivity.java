/*
 * Lists the user's saved withdrawal addresses for one coin and routes the choice onward. initView
 * reads the "name" and "ename" extras, and onResume calls initData on every return so the list
 * reloads from the walletlist request for that coin. Tapping a row stores its position under
 * "virtualid" in this activity's private preferences, which CardAdapter.getView reads to mark the
 * chosen row. The tap then either shows a dialog leading to CoinItemActivity (wiid "0") or runs an
 * outCheck request that decides between showing the server's message and opening
 * OutCoinMoneyActivity. The commit button requires a bound mobile number before it opens
 * OutCoinInfoBaseActivity.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCoinOutMoneyNextActivity extends BaseActivity {

    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Holds the "ename" extra, which is used in the title, the walletlist path, and the extras
     * passed on to later screens.
     */
    String coin;
    /**
     * Holds the "name" extra, which is forwarded as "jpname" or "name" rather than taken from a
     * wallet row.
     */
    String name;
    int type;
    TextView commit;
    ListView listView;
    CardAdapter adapter;
    /**
     * initData replaces this list as a whole, and the adapter reads this field on every call, so
     * the adapter always sees the latest list.
     */
    List<WalletBean> listBean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_coin_moneyout_next);
        initView();
        initCtrl();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the addresses after the user comes back from the screens
        // opened below.
        initData();
    }

    private void initCtrl() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The stored value is the row index, not the wallet id, so after a reload it marks
                // whatever row sits at that index.
                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("virtualid", position);
                editor.commit();
                // getChildCount covers only the row views currently attached, so this clears the
                // mark on the visible rows before the tapped one is marked.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    ImageView imageView = (ImageView) parent.getChildAt(i).findViewById(R.id.select_btn);
                    imageView.setVisibility(View.GONE);
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.select_btn);
                imageView.setVisibility(View.VISIBLE);

                // The item comes from listBean through the adapter, at the same index that was
                // just stored in preferences.
                final WalletBean cardBean = (WalletBean) adapter.getItem(position);
                String wiid = cardBean.getWiid();
                // wiid "0": no withdrawal destination info registered for this address yet
                if (wiid.equals("0")) {
                    BoxAlertDialog.getAlertDialog(VirtualCoinOutMoneyNextActivity.this,
                            "2022\u5e744\u67081\u65e5\u3088\u308a\u6697\u53f7\u8cc7\u7523\u306e\u51fa\u91d1\u5148\u60c5\u5831\u767b\u9332\u304c\u5fc5\u8981\u3068\u306a\u308a\u307e\u3059\u3002\u51fa\u91d1\u5148\u60c5\u5831\u306e\u767b\u9332\u3092\u304a\u9858\u3044\u3044\u305f\u3057\u307e\u3059\u3002\u3059\u3067\u306b\u767b\u9332\u6e08\u306e\u51fa\u91d1\u5148\u30a2\u30c9\u30ec\u30b9\u60c5\u5831\u3092\u4fee\u6b63\u3059\u308b\u5834\u5408\u306f\u30a2\u30c9\u30ec\u30b9\u7ba1\u7406\u753b\u9762\u3088\u308a\u4fee\u6b63\u3092\u304a\u9858\u3044\u3044\u305f\u3057\u307e\u3059\u3002"
                           , getString(R.string.cancle), getString(R.string.ok), new BoxAlertDialog.DialogBothCallBack() {
                        @Override
                        public void setLeftOnClickListener(Dialog dialog, View view) {
                            dialog.dismiss();
                            // Cancel hides every visible mark, but the stored "virtualid" keeps
                            // the position, so the mark returns on the next reload.
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                ImageView imageView = (ImageView) parent.getChildAt(i).findViewById(R.id.select_btn);
                                imageView.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void setROnClickListener(Dialog dialog, View view) {
                            dialog.dismiss();

                            Intent intent = new Intent(VirtualCoinOutMoneyNextActivity.this, CoinItemActivity.class);
                            // The name is derived from the coin, for example coin "btc" gives
                            // "btccoin" and then "Btccoin"; appending "coin" keeps the substring
                            // calls from failing even when coin is empty.
                            String cname = coin + "coin";
                            String jpname = cname.substring(0, 1).toUpperCase() + cname.substring(1);
                            intent.putExtra("name", coin);
                            intent.putExtra("jpname", jpname);
                            startActivity(intent);

                        }
                    });
                } else {
                    // The chosen wallet's wiid is appended to the check path; the reply decides
                    // whether the withdrawal can continue.
                    HttpUtil.AsyncGetRequest(VirtualCoinOutMoneyNextActivity.this, "https://appapi.tradehub.example/ajax/wallet/outCheck/id/" + wiid, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String content) {
                            Log.d("params", content);
                            try {
                                JSONObject jo = new JSONObject(content);
                                int status = jo.getInt("status");
                                // A status of 0 shows the server's "msg" with a single button that
                                // clears the marks, and any other status continues to the
                                // withdrawal form.
                                if (status == 0) {

                                    BoxAlertDialog.getAlertDialog(VirtualCoinOutMoneyNextActivity.this, jo.getString("msg"), "確定", new BoxAlertDialog.CallBack() {
                                        @Override
                                        public void setOnClickListener() {
                                            for (int i = 0; i < parent.getChildCount(); i++) {
                                                ImageView imageView = (ImageView) parent.getChildAt(i).findViewById(R.id.select_btn);
                                                imageView.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                } else {
                                    Intent intent = new Intent(VirtualCoinOutMoneyNextActivity.this, OutCoinMoneyActivity.class);
                                    intent.putExtra("name", cardBean.getName());
                                    intent.putExtra("address", cardBean.getAddress());
                                    intent.putExtra("coin", cardBean.getCoin());
                                    intent.putExtra("id", cardBean.getId());
                                    // "jpname" carries this screen's name extra, while the other
                                    // extras come from the selected wallet row.
                                    intent.putExtra("jpname", name);
                                    intent.putExtra("status", cardBean.getStatus());
                                    startActivity(intent);
                                    // Finishing here means going back from OutCoinMoneyActivity
                                    // skips this list.
                                    VirtualCoinOutMoneyNextActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                // A malformed reply only logs, so the row stays marked and no
                                // screen opens.
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs at click time, so binding a number in MobileJpActivity and
                // returning makes the next tap go through.
                if (!UserHelper.getInstance().getIsBindMobile()) {
                    BoxAlertDialog.getAlertDialog(VirtualCoinOutMoneyNextActivity.this, getString(R.string.sms_auther), getString(R.string.ok),
                            new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {
                                    Intent intent = new Intent(VirtualCoinOutMoneyNextActivity.this, MobileJpActivity.class);
                                    startActivity(intent);
                                }
                            });
                    // Returning here keeps the form from opening until a mobile number is bound.
                    return;
                }

                Intent intent = new Intent(VirtualCoinOutMoneyNextActivity.this, OutCoinInfoBaseActivity.class);
                // The "VirtualCoin" extra tells OutCoinInfoBaseActivity which screen opened it,
                // alongside the coin's name and ename.
                intent.putExtra("VirtualCoin", "OutMoneyActivity");
                intent.putExtra("name",name);
                intent.putExtra("ename", coin);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        coin = intent.getStringExtra("ename");
        // The "ename" extra must be present, because calling toUpperCase on a missing extra throws
        // NullPointerException before the list loads.
        setBarTitle(coin.toUpperCase() + getString(R.string.out_jpy));
        setBackVisible(new VirtualCoinOutMoneyActivity());
        setOption(10);

        listView = (ListView) findViewById(R.id.withdraw_deposit_listView);
        commit = (TextView) findViewById(R.id.recharge_commit);

    }

    protected void initData() {

        HttpUtil.AsyncGetRequest(this, "https://appapi.tradehub.example/ajax/user/walletlist/coin/" + coin, new HttpCallBack() {
            @Override
            public void httpCallBack(String content) {
                Log.d("params", content);
                JSONObject jo = null;

                try {
                    // Read into a new list, which replaces the shown one only after the whole
                    // array parses; a failure keeps the rows and the adapter as they were.
                    List<WalletBean> parsed = new ArrayList<>();
                    jo = new JSONObject(content);
                    // The expected shape is {"data":{"datas":[{id, wiid, name, coin, status,
                    // address}, ...]}}, and a single missing key throws and drops the whole
                    // response.
                    JSONObject jData = jo.getJSONObject("data");
                    JSONArray jDatas = jData.getJSONArray("datas");
                    for (int i = 0; i < jDatas.length(); i++) {
                        JSONObject jaData = jDatas.getJSONObject(i);
                        WalletBean wall = new WalletBean();
                        Log.d("params1", jaData.toString());
                        wall.setId(jaData.getString("id"));
                        wall.setWiid(jaData.getString("wiid"));
                        wall.setName(jaData.getString("name"));
                        wall.setCoin(jaData.getString("coin"));
                        wall.setStatus(jaData.getString("status"));
                        wall.setAddress(jaData.getString("address"));
                        parsed.add(wall);
                    }
                    listBean = parsed;
                    Log.d("params2", listBean.toString());
                    // A new adapter is set on each load, and its getView rereads "virtualid", so
                    // the stored selection is marked again after every refresh.
                    adapter = new CardAdapter();
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class CardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listBean.size();
        }

        @Override
        public Object getItem(int position) {
            return listBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, without using convertView, and the mark is
            // shown only when this position equals the stored index.
            View v = LayoutInflater.from(VirtualCoinOutMoneyNextActivity.this).inflate(R.layout.item_withdraw_bank, null);
            TextView name = (TextView) v.findViewById(R.id.mb_withdraw_bank);
            ImageView select_btn = (ImageView) v.findViewById(R.id.select_btn);
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            // The default 0 marks the first row when nothing is stored yet; a stored value of 2
            // marks the third row.
            int position1 = sharedPreferences.getInt("virtualid", 0);
            if (position1 == position) {
                select_btn.setVisibility(View.VISIBLE);
            }

            // The row text is the wallet name and address joined by one space.
            name.setText(listBean.get(position).getName().toString() + " " + listBean.get(position).getAddress().toString());
            return v;
        }
    }

    /**
     * Each field is kept as the string read from JSON, including id and status, and is passed on
     * unchanged to OutCoinMoneyActivity.
     */
    class WalletBean {
        private String id;
        private String wiid;
        private String name;
        private String coin;
        private String status;
        private String address;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getWiid() {
            return wiid;
        }

        public void setWiid(String wiid) {
            this.wiid = wiid;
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
