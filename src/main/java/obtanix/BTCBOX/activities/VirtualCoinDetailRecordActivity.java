/*
 * Lists deposit records, page by page in a pull-to-refresh list, for the coin passed under the
 * "name" extra. page, pagemax and type are shared between the refresh listener and initData. The
 * listener sets them, initData requests that page, and its callback stores the new pagemax and
 * passes the parsed rows with type to the adapter. Pull-down goes back to page 1 with type 0, and
 * pull-up moves toward pagemax.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import obtanix.BTCBOX.Bean.VirualCoinRecord;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.VirtualCoinRecordAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.RepayGroup;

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

public class VirtualCoinDetailRecordActivity extends BaseActivity {

    RepayGroup oin_radio_group;
    RadioButton btc_rb;
    RadioButton ltc_rb;
    RadioButton doge_rb;
    /**
     * Coin code from the launching intent; it is used in both the title and the request path.
     */
    String coin = "";
    VirtualCoinRecordAdapter adapter;
    List<VirualCoinRecord> listBean;
    PullToRefreshListView toRefreshListView;
    /**
     * page is 1-based and sent as the p query parameter. pagemax is replaced by each parsed
     * response. type goes to adapter.setData as 0 for the first or pull-down load, 1 for a next
     * page, and 3 when the last page is requested again.
     */
    int page = 1;
    int pagemax;
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_coin_record);
        initView();
        initData();
        initCtrl();
    }

    private void initView() {
        coin = getIntent().getStringExtra("name");
        setBackVisible(new VirtualCoinDetailActivity());
        setOption(10);
        setBarTitle(coin.toUpperCase() + getString(R.string.money_in_record));
        toRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, matching the two callbacks set in initCtrl.
        toRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = toRefreshListView.getLoadingLayoutProxy();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        endLabels.setPullLabel(getString(R.string.refreshing));
        endLabels.setReleaseLabel(getString(R.string.refresh));
        endLabels.setRefreshingLabel(getString(R.string.refreshing));
        // The last-updated label is the time this view was built, formatted HH:mm:ss; nothing here
        // updates it after later refreshes.
        endLabels.setLastUpdatedLabel(date);
        View empty = LayoutInflater.from(this).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(empty);
        adapter = new VirtualCoinRecordAdapter(this);
    }

    private void initCtrl() {
        toRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting page back to 1 before the request makes every pull-down reload the first
                // page.
                page = 1;
                type = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pagemax is 0 until the first response arrives, so a pull-up before then keeps
                // page at 1. Example: with pagemax 3 and page 2, pull-up gives page 3 and type 1;
                // pulling again re-requests page 3 with type 3.
                if (page < pagemax) {
                    page = page + 1;
                    type = 1;
                    initData();
                } else {
                    page = Math.max(pagemax, 1);
                    type = 3;
                    initData();
                }
            }
        });
        // initData reads page and type, so this request uses their initial values of 1 and 0.
        initData();
        toRefreshListView.setAdapter(adapter);
    }

    private void initData() {
        // Example: coin "ltc" and page 2 give a path ending in coin/ltc/type/in?p=2.
        String url = "https://appapi.exchange.example/ajax/transfer/coin/coin/" + coin + "/type/in?p=" + page;
        HttpUtil.AsyncGetRequest(this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.d("params--1--", jsonObject.toString());
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject page1 = data.getJSONObject("page");
                    pagemax = page1.getInt("pagemax");
                    JSONArray datas = data.getJSONArray("datas");
                    // Each response builds a new list. If parsing fails, the adapter keeps its
                    // current rows.
                    listBean = new ArrayList<VirualCoinRecord>();
                    // Every field is read with getString, so one row missing any key throws and
                    // the whole page is dropped.
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject o = datas.getJSONObject(i);
                        VirualCoinRecord bean = new VirualCoinRecord();
                        bean.setId(o.getString("id"));
                        bean.setTxid(o.getString("txid"));
                        bean.setNumber(o.getString("number"));
                        bean.setWallet(o.getString("wallet"));
                        bean.setPay(o.getString("pay"));
                        bean.setConfirm(o.getString("confirm"));
                        bean.setCreated(o.getString("created"));
                        bean.setStatus(o.getString("status"));
                        bean.setCoin(o.getString("coin"));
                        bean.setOperate_type(o.getString("operate_type"));
                        listBean.add(bean);
                    }
                    adapter.setData(listBean, type);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the refresh indicator stops whether or not the
                // response parsed.
                toRefreshListView.onRefreshComplete();
            }
        });
    }
}
