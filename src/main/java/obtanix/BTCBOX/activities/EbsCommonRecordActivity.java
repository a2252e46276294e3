/*
 * Shows the paged trade records of the coin named by the "COIN_NAME" extra in a pull-to-refresh
 * list. Pulling down reloads page 1 with type 0. Pulling up loads the next page with type 1, or
 * reloads the last page with type 2 once pagemax is reached. initData sends p=page. Its callback
 * reads pagemax, builds EbsRecordBean objects from "datas" and passes them with the current type
 * and the lowercased coin to EbsRecordAdapter.getData.
 */
package obtanix.BTCBOX.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import obtanix.BTCBOX.Bean.EbsRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.EbsRecordAdapter;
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

public class EbsCommonRecordActivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    EbsRecordAdapter adapter;
    /**
     * Taken from data.page.pagemax of each response; it stays 0 until a response arrives, so an
     * earlier pull-up takes the else branch and sets page to max(0, 1) = 1.
     */
    int pagemax;
    /**
     * One-based page number sent as the p query parameter.
     */
    int page = 1;
    /**
     * Read when the response arrives, not when the request is sent, and passed to the adapter: 0
     * reload, 1 next page, 2 last page again.
     */
    int type = 0;
    List<EbsRecordBean> listBean;

    /**
     * Required: toUpperCase and toLowerCase are called on it, so a missing extra would throw.
     */
    private String coinName = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpy_recharge_record);
        // Read before initView, which builds the title from it.
        coinName = getIntent().getStringExtra("COIN_NAME");
        Log.d("coinname-reco",coinName);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RechagerRecordCancle");

        initData();
        initCtrl();
    }

    private void initView() {
        setBarTitle(coinName.toUpperCase() + this.getString(R.string.ebs_in_record));
        setBackVisible(new JpyRecharge());
        setOption(10);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, which drive the two callbacks of the listener in
        // initCtrl.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy();
        // The time label is formatted once, as a 24-hour HH:mm:ss string, when the view is built.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        endLabels.setPullLabel(getString(R.string.refreshing));//刚下拉时，显示
        endLabels.setReleaseLabel(getString(R.string.refresh));//释放是显示
        endLabels.setRefreshingLabel(getString(R.string.refreshing));//刷新中
        endLabels.setLastUpdatedLabel(time); //时间
        // Created here but attached to the list only at the end of initCtrl.
        adapter = new EbsRecordAdapter(this);


        // Shown by the list whenever the adapter reports no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.nodata_emptyview, null);
        refreshListView.setEmptyView(view);

    }

    private void initCtrl() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                type = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with page 2 and pagemax 3 the request is for page 3 with type 1; at
                // page 3 it requests page 3 again with type 2.
                if (page < pagemax) {
                    page++;
                    type = 1;
                    initData();
                } else {
                    page = Math.max(pagemax, 1);
                    type = 2;
                    initData();
                }
            }
        });
        initData();
        // Set after the listener so both are in place once initCtrl returns.
        refreshListView.setAdapter(adapter);
    }


    private void initData() {

        // The coin is lowercased in the path, and the current page goes in p.
        HttpUtil.AsyncGetRequest(EbsCommonRecordActivity.this, "https://api.exchange.example/ajax/vend/list/limit/true/coin/" + coinName.toLowerCase() + "?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONObject datas = jsonObject.getJSONObject("data");
                        JSONObject jsonPage = datas.getJSONObject("page");
                        // pagemax is updated before the rows are parsed, so it changes even if a
                        // later row fails.
                        pagemax = jsonPage.getInt("pagemax");
                        JSONArray jsonArray = datas.getJSONArray("datas");
                        // A new list for each response; the adapter receives only this page's rows
                        // together with type.
                        listBean = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            EbsRecordBean recordBean = new EbsRecordBean();
                            // All seven fields are read with getString, so any missing key throws
                            // and the whole page is dropped without reaching the adapter.
                            recordBean.setStatus(object.getString("status"));
                            recordBean.setMoney(object.getString("money"));
                            recordBean.setDeal_time(object.getString("deal_time"));
                            recordBean.setNum(object.getString("num"));
                            recordBean.setForm_time(object.getString("form_time"));
                            recordBean.setType(object.getString("type"));
                            recordBean.setPrice(object.getString("price"));
                            listBean.add(recordBean);
                        }
                        adapter.getData(listBean, type, coinName.toLowerCase());
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and JSONException, ending the pull indicator either
                    // way.
                    refreshListView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * On receipt, reloads the first page and installs the refresh listener and adapter again.
     */
    class BowrrowingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            type = 0;
            initCtrl();
        }
    }
}
