/*
 * Lists the user's registered bank accounts for a JPY withdrawal and passes the chosen one on.
 * initData fetches the accounts, fills listBean and binds a new CardAdapter, which draws each
 * account as bank plus account number and marks the row whose index is stored under id in this
 * activity's private preferences. Tapping a row saves its index, moves the mark, then opens
 * OutJPYActivity with that account's name, bank-and-number text and id and closes this screen. The
 * commit view opens MamageJPYOptionActivty instead and also closes this screen.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *@Read 提现银行选择页面
 */
public class WithdrawDepositJPYActivity extends BaseActivity {
    ListView listView;
    TextView commit;
    CardAdapter adapter;
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Shared by initData, which fills it, and CardAdapter, which reads it by position.
     */
    List<CardBean> listBean = new ArrayList<CardBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        initView();
        initData();
        initCtrl();
    }

    private void initCtrl() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getPreferences uses a file private to this activity, and commit persists it, so
                // the same row is marked the next time this screen opens.
                SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
                edit.putInt("id", position);
                edit.commit();
                // Clears the mark on every visible row first; rows scrolled out of view are
                // redrawn later by getView from the saved index.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View childAt = parent.getChildAt(i);
                    ImageView imageView = (ImageView) childAt.findViewById(R.id.select_btn);
                    imageView.setVisibility(View.GONE);

                }
                // the clicked row itself; child indexes only cover the visible rows
                ImageView imageView = (ImageView) view.findViewById(R.id.select_btn);
                imageView.setVisibility(View.VISIBLE);


                // getItem returns listBean at the same position, so these three reads all describe
                // the clicked account.
                String name = ((CardBean)adapter.getItem(position)).getName();
                // e.g. bank A and number 123 give the text A 123, the same text the row displays.
                String acnumber=((CardBean)adapter.getItem(position)).getBank()+" "+((CardBean)adapter.getItem(position)).getAcnumber();
                String acid = ((CardBean)adapter.getItem(position)).getId();
                Intent intent=new Intent(WithdrawDepositJPYActivity.this,OutJPYActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("acnumber",acnumber);
                    intent.putExtra("abid",acid);
                    startActivity(intent);
                    // Closing this screen means Back from OutJPYActivity does not return to the
                    // account list.
                    finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WithdrawDepositJPYActivity.this,MamageJPYOptionActivty.class);
                intent.putExtra("Activity","JPYActivity");
                startActivity(intent);
                // As with a row tap, this screen closes after launching the next one.
                finish();
            }
        });
    }


    private void initView() {
        setBarTitle(getString(R.string.account_list));
        setBackVisible(new MainActivity());
        setOption(10);
        listView = (ListView) findViewById(R.id.withdraw_deposit_listView);
        commit = (TextView) findViewById(R.id.recharge_commit);
    }

    protected void initData() {
        String url = "https://appapi.exchange.example/ajax/user/acbank";
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    // Emptied before parsing so a repeated load does not stack rows; after a
                    // non-success status the list stays empty.
                    listBean.clear();
                    JSONObject jsonObject = new JSONObject(data);
                    // Only status "0" counts as success; any other value shows msg as a toast, and
                    // no adapter is set.
                    boolean status = jsonObject.getString("status").equals("0");
                    if (status) {
                        // On success msg holds the array of accounts; on failure the same key
                        // holds a text message.
                        JSONArray jsonArray = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            CardBean cardBean = new CardBean();
                            cardBean.setId(jsonObject1.getString("id").toString());
                            cardBean.setBank(jsonObject1.getString("bank").toString());
                            cardBean.setSubbank(jsonObject1.getString("subbank").toString());
                            cardBean.setName(jsonObject1.getString("name").toString());
                            cardBean.setAcnumber(jsonObject1.getString("acnumber").toString());
                            listBean.add(cardBean);
                        }
                        // Each successful load binds a new adapter instead of notifying the old
                        // one; the item click handler reads rows through this field.
                        adapter = new CardAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(WithdrawDepositJPYActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 银行卡实体类
     */
    class CardBean {

        private String id;// 银行id
        private String bank;// 银行名称
        private String subbank;// 支行名称
        private String name;// 姓名
        private String acnumber;// 账号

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

        public String getSubbank() {
            return subbank;
        }

        public void setSubbank(String subbank) {
            this.subbank = subbank;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAcnumber() {
            return acnumber;
        }

        public void setAcnumber(String acnumber) {
            this.acnumber = acnumber;
        }
    }

    /**
     * Reads the outer listBean directly, and uses each row's position as its item id.
     */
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
            // A new row is inflated on every call, so only the selected case needs setting;
            // unselected rows keep whatever select_btn state the layout gives.
            convertView = LayoutInflater.from(WithdrawDepositJPYActivity.this).inflate(R.layout.item_withdraw_bank, null);
            TextView textView = (TextView) convertView.findViewById(R.id.mb_withdraw_bank);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.select_btn);
            // The default 0 marks the first account when no index has been saved; the mark follows
            // the index, so it lands on another account if the server returns them in a different
            // order.
            int position1 = getPreferences(MODE_PRIVATE).getInt("id", 0);
            if (position1 == position) {
                imageView.setVisibility(View.VISIBLE);
            }
            textView.setText(listBean.get(position).getBank() + " " + listBean.get(position).getAcnumber());
            return convertView;
        }
    }

}
