/*
 * Shows the user's deposit records one server page at a time in a pull-to-refresh list. Pulling
 * down requests page 1, and pulling up requests the next page until pagemax is reached. Each
 * response builds a fresh RechargeRecordBean list, which goes to the adapter together with the
 * current type mode. page, pagemax and type are shared by the pull listener, the request and its
 * callback, so they must be set before initData runs. A broadcast with the action
 * RechagerRecordCancle reloads from page 1; its receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import obtanix.BTCBOX.adapter.RechagerRecordAdapter;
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

public class JpyRechargeRecordActivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    RechagerRecordAdapter adapter;
    List<RechargeRecordBean> listBean;
    BowrrowingBroadcastReceiver myBroadcastReceiver;
    /**
     * Page number sent as p; it stays at 1 until a pull-up moves it.
     */
    int page = 1;
    /**
     * Zero until the first response, so a pull-up before then takes the last-page branch with page
     * 1.
     */
    int pagemax;
    int type = 0;//0:下拉刷新,1:上拉加载下一页,2:已是最后一页

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(myBroadcastReceiver); //在销毁之前注销
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpy_recharge_record);
        initView();
        //注册广播，收到后刷新记录
        myBroadcastReceiver = new BowrrowingBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RechagerRecordCancle");
        // Registered on this activity's context, so the refresh broadcast is only handled while
        // the activity exists.
        registerReceiver(myBroadcastReceiver, intentFilter);
        initData();
        initCtrl();
    }

    private void initView() {
        setBarTitle(getString(R.string.money_in_record));
        setBackVisible(new JpyRecharge());
        setOption(10);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy();
        // 设置下拉时显示
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String label = format.format(new Date(System.currentTimeMillis()));
        startLabels.setPullLabel(getString(R.string.refreshing));// 刚下拉时，显示的提示
        // 设置释放时显示
        startLabels.setReleaseLabel(getString(R.string.refresh));// 下来达到一定距离时，显示的提示
        // 设置正在刷新时显示
        startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时
        // 设置最近更新
        startLabels.setLastUpdatedLabel(label);
        adapter = new RechagerRecordAdapter(JpyRechargeRecordActivity.this);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View empty = mInflater.inflate(R.layout.nodata_emptyview, null);
        // The list shows this view in place of rows while the adapter is empty.
        refreshListView.setEmptyView(empty);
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
                // Example: with pagemax 3, pulls starting from page 1 load pages 2 and 3, and a
                // further pull reloads page 3 with type 2. With pagemax 0, page becomes 1.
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
        // The page is appended as the p query value, so page 2 ends the URL with ?p=2.
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/transfer/cny/type/in" + "/status/" + "?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonData = json.getJSONObject("data");
                        JSONObject jsonPage = jsonData.getJSONObject("page");
                        // pagemax is stored before datas is read, so a response with a bad datas
                        // array still updates it.
                        pagemax = jsonPage.getInt("pagemax");
                        JSONArray array = jsonData.getJSONArray("datas");
                        // A new list is built each time, so the adapter receives only this page's
                        // rows. Whatever it keeps across pages is decided by the type mode passed
                        // with them.
                        listBean = new ArrayList<RechargeRecordBean>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RechargeRecordBean bean = new RechargeRecordBean();
                            bean.setId(object.getString("id").toString());
                            bean.setMoney(object.getString("money").toString());
                            bean.setCreated(object.getString("created").toString());
                            bean.setMsg(object.getString("msg").toString());
                            bean.setStatus(object.getString("status").toString());
                            bean.setPay(object.getString("pay").toString());
                            bean.setType(object.getString("type").toString());
                            listBean.add(bean);
                        }
                        adapter.getData(listBean, type);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {

                        // If parsing fails, the adapter is not updated and keeps its current
                        // rows.
                        e.printStackTrace();
                    }
                }
                // Runs even when result is null or parsing failed, so the pull indicator always
                // stops.
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 收到"RechagerRecordCancle"广播后刷新记录
     */
    class BowrrowingBroadcastReceiver extends BroadcastReceiver {

        /**
         * The intent's extras are not read; any broadcast carrying the registered action triggers
         * the reload.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1: initCtrl requests it and reattaches the
            // listener and adapter.
            page = 1;
            type = 0;
            initCtrl();
        }
    }

}
