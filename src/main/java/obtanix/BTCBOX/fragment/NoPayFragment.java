/*
 * Lists the user's loan records in a pull-to-refresh list that can be pulled both ways, loading
 * them page by page from the server. page and type are shared state: pull-down and every full
 * reload set page 1 and type 0, while pull-up sets type 1 and advances page. initData sends page
 * in its request and hands type, with the parsed rows, to RepayAdapter. Loads happen when the view
 * is set up, on each onResume, on each pull and on each "repay" broadcast.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import obtanix.BTCBOX.Bean.RepayBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.RepayAdapter;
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

public class NoPayFragment extends Fragment {
    Activity activity;
    PullToRefreshListView ListView;
    RepayAdapter adapter;
    View view;
    /**
     * Page number sent as p; it starts at 1 and only a pull-up raises it.
     */
    int page = 1;
    /**
     * 0 for a first-page load, 1 for a pull-up; it goes to the adapter only, never into the
     * request.
     */
    int type;
    MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_repay_listview, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        // initView must run before initCtrl, because initCtrl uses the list view and the adapter
        // that initView creates.
        initView();
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("repay");
        // Each "repay" broadcast reruns initCtrl. That sets the listener again, reloads page 1
        // in place of the list and sets the adapter again.
        activity.registerReceiver(myBroadcastReceiver, intentFilter);
        initCtrl();

    }

    private void initCtrl() {
        ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {     //listview下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                type = 0;
                initData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                type = 1;
                // page is raised before the request and the failure path in initData lowers it
                // again, so a failed page 3 leaves page at 2 and the next pull-up retries page 3.
                page++;
                initData();

            }
        });
        page = 1;
        type = 0;
        initData();
        ListView.setAdapter(adapter);     //将adapter设置给listview

    }

    List<RepayBean> listBean = null;

    private void initData() {
        // The query always carries type=0; page 2, for example, gives "p=2&type=0".
        String a = "p=" + page + "&type=0";
        HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/product/loan/loanrecord/coin/btc?" + a, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject page1 = data.getJSONObject("page");
                    // A response lacking page.total throws here and takes the failure path.
                    page1.getString("total");
                    JSONArray datas = data.getJSONArray("datas");
                    // If parsing fails, the catch below ends the refresh and returns, so
                    // adapter.getData runs only with a fully parsed list.
                    listBean = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jo = datas.getJSONObject(i);
                        RepayBean bean = new RepayBean();
                        // Each of the ten keys must exist in every record, or the whole page fails
                        // and none of its rows are shown.
                        String id = jo.getString("id").toString();
                        String created = jo.getString("created").toString();
                        String amount = jo.getString("amount").toString();
                        String payback = jo.getString("payback").toString();
                        String fee = jo.getString("fee").toString();
                        String fee_total = jo.getString("fee_total").toString();
                        String amount_over = jo.getString("amount_over").toString();
                        String fee_over = jo.getString("fee_over").toString();
                        String uid = jo.getString("uid").toString();
                        String status = jo.getString("status").toString();
                        bean.setId(id);
                        bean.setCreated(created);
                        bean.setAmount(amount);
                        bean.setPayback(payback);
                        bean.setFee(fee);
                        bean.setFee_total(fee_total);
                        bean.setAmount_over(amount_over);
                        bean.setFee_over(fee_over);
                        bean.setUid(uid);
                        bean.setStatus(status);
                        listBean.add(bean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a pull-up moved page, so only a pull-up is undone.
                    if (type == 1) {
                        page--;
                    }
                    ListView.onRefreshComplete();
                    return;
                }

                adapter.getData(listBean, type);
                adapter.notifyDataSetChanged();
                // Reached only after a good parse; a failed parse closes the refresh indicator in
                // the catch above.
                ListView.onRefreshComplete();            //将listviewadapter刷新完关闭刷新

            }
        });

    }    //获取后台数据

    private void initView() {
        ListView = (PullToRefreshListView) this.view.findViewById(R.id.pull_refresh_list);    //获取到listview

        ListView.setMode(PullToRefreshBase.Mode.BOTH);    //列表刷新模式 比如上拉下拉的方式等

        ILoadingLayout startLabels = ListView.getLoadingLayoutProxy();  //刷新提示布局

        // Formatted once at setup, so the last-updated label shows when the view was built, not
        // the time of the latest refresh.
        String label = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())); //获取当前系统时间
        startLabels.setPullLabel(getString(R.string.refreshing));// 刚下拉时，显示的提示
        startLabels.setReleaseLabel(getString(R.string.refresh));// 下来达到一定距离时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.refreshing));// 刷新时显示的提示
        startLabels.setLastUpdatedLabel(label); //刷新后的时间

        // 使列表为空的时候显示提示
        View emptyView= LayoutInflater.from(activity).inflate(R.layout.nodata_emptyview,null);
        ListView.setEmptyView(emptyView);
        // Created here but attached to the list in initCtrl.
        adapter=new RepayAdapter(activity);

    }    //下拉刷新
    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns the whole setup on the main thread, where a receiver registered without a
            // handler gets its onReceive calls.
            initCtrl();
        }
    }

    @Override /*监听页面的覆盖与显示*/
    public void onResume() {
        super.onResume();
        // Reloads page 1 in place of the list, whatever a pull-up loaded before.
        page = 1;
        type = 0;
        // On first display this request follows the one initCtrl already made from
        // onActivityCreated.
        initData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override   /*页面消失时*/
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The null check and reset stop a second onDestroyView from unregistering the same
        // receiver twice.
        if (myBroadcastReceiver != null) {
            activity.unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        super.onDestroyView();
    }

}
