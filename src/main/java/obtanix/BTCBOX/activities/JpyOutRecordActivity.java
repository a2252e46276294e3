/*
 * Shows the user's outgoing withdrawal records as a pull-to-refresh list with paging. initView
 * sets up the list, its labels and an OutJPYRecordAdapter. initCtrl then installs the pull
 * listeners, fetches the first page and attaches the adapter. Each fetch requests the current
 * page, updates pagemax from the response, and hands the parsed RechargeRecordBean list to the
 * adapter along with type, which records the action that produced the page. An
 * "OUTJPYRecordCancle" broadcast resets to page 1 and runs initCtrl again; the receiver is
 * registered in onCreate and released in onDestroy.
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

import obtanix.BTCBOX.Bean.RechargeRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.OutJPYRecordAdapter;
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

/**
 * 转出JPY提现记录的类
 */
public class JpyOutRecordActivity extends BaseActivity {

    JpyOutRecordBroadcastReceiver myBroadcastReceiver;
    PullToRefreshListView refreshListView;
    OutJPYRecordAdapter adapter;
    List<RechargeRecordBean> listBean;
    /**
     * Last page number reported by the server. It stays 0 until the first response arrives.
     */
    int pagemax;
    /**
     * Page to request next. initData reads it when building the request path.
     */
    int page = 1;
    /**
     * Sent to the adapter with each page. It is 0 after a pull-down, 1 after loading a further
     * page, and 2 when pulling up at or past the last page.
     */
    int type = 0;

    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpy_recharge_record);
        initView();
        // On first creation page is 1 and pagemax is 0, so 1 <= 0 is false and no request is sent
        // here. The first load comes from initCtrl below.
        if (page <= pagemax) {
            initData();
        }

        myBroadcastReceiver = new JpyOutRecordBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OUTJPYRecordCancle");
        registerReceiver(myBroadcastReceiver, intentFilter);

        initCtrl();
    }

    private void initView() {

        setBarTitle(getString(R.string.out_money_record));
        setBackVisible(new OutJPYActivity());
        setOption(10);

        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy();

        // 设置下拉刷新时显示刷新时间
        String label = new SimpleDateFormat("HH:mm:ss").format(new Date(System
                .currentTimeMillis()));
        endLabels.setPullLabel(getString(R.string.refreshing));
        endLabels.setReleaseLabel(getString(R.string.refresh));
        endLabels.setRefreshingLabel(getString(R.string.refreshing));
        // The time is formatted once, in initView, so this label shows when the screen was built.
        endLabels.setLastUpdatedLabel(label);
        adapter = new OutJPYRecordAdapter(JpyOutRecordActivity.this);
        View emptyView = LayoutInflater.from(this)
                .inflate(R.layout.nodata_emptyview, null);
        // The list shows this view whenever the adapter has no rows.
        refreshListView.setEmptyView(emptyView);
    }

    private void initCtrl() {
        // 刷新、加载更多控制
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down always restarts from the first page with type 0.
                        page = 1;
                        type = 0;
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Example: with pagemax 3 and page 2, page becomes 3 with type 1. At page
                        // 3 the else branch keeps page at 3, sets type 2 and refetches the last
                        // page. With pagemax 0, page becomes 1.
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
        refreshListView.setAdapter(adapter);
    }

    private void initData() {
        // The page number is appended as the "p" query parameter when this call is made, so
        // changing page afterwards does not affect a request already sent.
        HttpUtil.AsyncGetRequest(
                this,
                "https://appapi.coinshop.example/ajax/transfer/cny/type/out/status/undefined?p="
                        + page, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // This local named page shadows the int field inside the callback, and
                            // the field is not changed here.
                            JSONObject page = data.getJSONObject("page");
                            // Every response refreshes pagemax, so onPullUpToRefresh compares
                            // against the latest count.
                            pagemax = page.getInt("pagemax");
                            JSONArray datas = data.getJSONArray("datas");
                            // A new list is built for each response and handed to the adapter with
                            // the current type. A missing field in any record throws, which skips
                            // both getData and notifyDataSetChanged.
                            listBean = new ArrayList<RechargeRecordBean>();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject jsonObject1 = datas.getJSONObject(i);
                                RechargeRecordBean rechargeRecordBean = new RechargeRecordBean();
                                rechargeRecordBean.setId(jsonObject1.getString("id").toString());
                                rechargeRecordBean.setMoney(jsonObject1.getString("money").toString());
                                rechargeRecordBean.setCreated(jsonObject1.getString("created").toString());
                                rechargeRecordBean.setMsg(jsonObject1.getString("msg").toString());
                                rechargeRecordBean.setStatus(jsonObject1.getString("status").toString());
                                rechargeRecordBean.setPay(jsonObject1.getString("pay").toString());
                                rechargeRecordBean.setBank(jsonObject1.getString("bank").toString());
                                listBean.add(rechargeRecordBean);
                            }
                            adapter.getData(listBean, type);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs even after a parse failure, so the refresh indicator always
                        // stops. The adapter then keeps its current rows.
                        refreshListView.onRefreshComplete();

                    }
                });
    }

    class JpyOutRecordBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Called on "OUTJPYRecordCancle". Reloads from page 1: initCtrl requests it, reinstalls
            // the listener and re-attaches the adapter.
            page = 1;
            type = 0;
            initCtrl();
        }

    }
}
