/*
 * Shows a paged list of withdrawal records for one coin, fetched from the exchange API one page at
 * a time. initView reads the coin from the launching intent and builds the list view and adapter,
 * initCtrl wires the two pull gestures and starts the first load, and initData requests the page
 * held in page and hands the parsed rows to the adapter. page, pagemax and type are shared between
 * the refresh listener and the response callback; type records what caused a fetch: 0 pull-down, 1
 * pull-up to a new page, 2 pull-up past the last page. A VirtaulCoinOutCancel broadcast rebuilds
 * the screen and reloads from page one.
 */
package obtanix.BTCBOX.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import obtanix.BTCBOX.Bean.VirtualCoinOutBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.VirtualCoinOutAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *@Read 虚拟币提现记录
 */
public class VirtualCoinOutRecordActivity extends BaseActivity {

    PullToRefreshListView refreshListView;
    List<VirtualCoinOutBean> listBean = new ArrayList<VirtualCoinOutBean>();
    /**
     * Page to request next, 1-based and sent as the p query parameter.
     */
    int page = 1;
    /**
     * Last page number reported by the server; it stays 0 until a response has been parsed.
     */
    int pagemax;
    VirtualCoinOutAdapter adapter;
    int type = 0;
    VirtualCORBroadcastReceiver receiver;
    String coin; String jPname;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpy_recharge_record);
        receiver = new VirtualCORBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("VirtaulCoinOutCancel");
        // Whenever VirtualCoinOutCancel is broadcast, VirtualCORBroadcastReceiver rebuilds and
        // reloads the list.
        registerReceiver(receiver, filter);
        initView();
        if (page <= pagemax) {
            initData();
        }
        initCtrl();
    }

    private void initView() {
        Intent intent = getIntent();
        coin = intent.getStringExtra("coin");
        jPname=intent.getStringExtra("jpname");
        // The intent must carry a coin extra, since it is upper-cased directly; e.g. coin btc
        // gives a title starting with BTC.
        setBarTitle(coin.toUpperCase() + getString(R.string.out_money_record));
        setBackVisible(new OutCoinMoneyActivity());
        setOption(10);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which moves to the next page;
        // both are handled in initCtrl.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The last-updated label is the time this view was set up, as hours:minutes:seconds;
        // nothing here changes it after a refresh.
        String label = sdf.format(new Date(System.currentTimeMillis()));
        loadingLayoutProxy.setPullLabel(getString(R.string.refreshing));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.refresh));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.refreshing));
        loadingLayoutProxy.setLastUpdatedLabel(label);
        View emptyView = LayoutInflater.from(VirtualCoinOutRecordActivity.this).inflate(R.layout.nodata_emptyview, null);
        // The list shows this view whenever the adapter has no rows.
        refreshListView.setEmptyView(emptyView);
        //添加适配器
        adapter = new VirtualCoinOutAdapter(this,coin);
    }

    private void initCtrl() {
        // OnRefreshListener2 gives a separate callback for each pull direction.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                type = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example with pagemax 3: pulls up from pages 1 and 2 fetch pages 2 and 3 with
                // type 1; at page 3 the else branch fetches page 3 again with type 2 rather than
                // asking for page 4.
                if (page < pagemax) {
                    page++;
                    type = 1;
                    initData();
                } else {
                    // Math.max keeps page at least 1 while pagemax is still 0, before any response
                    // has parsed.
                    page = Math.max(pagemax, 1);
                    type = 2;
                    initData();
                }

            }
        });

        //初始化数据

        initData();
        // Runs on every initCtrl call, so after a broadcast the list is bound to the adapter that
        // initView has just made.
        refreshListView.setAdapter(adapter);
    }

    private void initData() {
        // e.g. coin btc and page 2 end the URL with /coin/btc/type/out?p=2.
        String url = "https://appapi.exchange.example/ajax/transfer/coin/coin/" + coin + "/type/out?p=" + page;
        HttpUtil.AsyncGetRequest(VirtualCoinOutRecordActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The response must hold data.page.pagemax and data.datas; a missing key
                    // throws JSONException and lands in the catch.
                    JSONObject data1 = jsonObject.getJSONObject("data");
                    JSONObject page1 = data1.getJSONObject("page");
                    // Read before the list is replaced, so the paging bound updates even if a later
                    // field fails to parse.
                    pagemax = page1.getInt("pagemax");
                    JSONArray datas = data1.getJSONArray("datas");
                    // listBean only ever holds the page just fetched. A new list is made, because
                    // the adapter keeps the one it was given on a reload.
                    listBean = new ArrayList<VirtualCoinOutBean>();
                    for (int i=0;i<datas.length();i++){
                        JSONObject jsonObj= datas.getJSONObject(i);
                        VirtualCoinOutBean bean=new VirtualCoinOutBean();
                        // Each field is read with getString, so one record missing a key aborts
                        // the whole page rather than just that record.
                        bean.setId(jsonObj.getString("id").toString());
                        bean.setTxid(jsonObj.getString("txid").toString());
                        bean.setNumber(jsonObj.getString("number").toString());
                        bean.setWallet(jsonObj.getString("wallet").toString());
                        bean.setPay(jsonObj.getString("pay").toString());
                        bean.setConfirm(jsonObj.getString("confirm").toString());
                        bean.setCreated(jsonObj.getString("created").toString());
                        bean.setStatus(jsonObj.getString("status").toString());
                        bean.setCoin(jsonObj.getString("coin").toString());
                        bean.setFee(jsonObj.getString("fee"));
                        listBean.add(bean);
                    }
                    //设置显示的数据item
                    adapter.getData(listBean, type);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A parse failure leaves the adapter with its current rows and steps back a
                    // page advanced by pull-up.
                    e.printStackTrace();
                    if (type == 1) {
                        page--;
                    }
                }
                // Reached after both a successful parse and a JSONException, so the pull indicator
                // stops either way.
                refreshListView.onRefreshComplete();
            }
        });

    }


    /**
     * Behaves like a pull-down: re-runs initView, which makes a new adapter and re-reads the
     * extras, resets to page 1 with type 0, then re-runs initCtrl, which loads and binds that
     * adapter.
     */
    class VirtualCORBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            initView();
            page = 1;
            type = 0;
            initCtrl();
        }
    }
}
