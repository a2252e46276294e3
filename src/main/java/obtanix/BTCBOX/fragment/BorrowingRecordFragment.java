/*
 * Shows the user's BTC loan records from a paged server endpoint in a pull-to-refresh list.
 * Pulling down reloads page 1 and pulling up requests the next page. onActivityCreated finds the
 * list and builds the adapter, registers a receiver for "repay" broadcasts, then calls initCtrl,
 * which installs the refresh handlers and loads page 1. onResume and each received broadcast run
 * initCtrl again. The page and type fields are shared between the pull handlers and the
 * asynchronous callback in initData, which parses the response into RepayBean items and passes
 * them to the adapter together with type.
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
import obtanix.BTCBOX.adapter.BorrowingRecordAdapter;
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

public class BorrowingRecordFragment extends Fragment {
    PullToRefreshListView ListView;
    View view;
    /**
     * Page number sent as the p query parameter. Pull-up increments it and pull-down resets it to
     * 1. It is rolled back by one when a pull-up response fails to parse.
     */
    int page=1;
    List<RepayBean> listBean=null;
    BorrowingRecordAdapter adapter;
    /**
     * 0 marks a reload from page 1 and 1 marks a next-page load. The adapter receives it with each
     * result, and the parse-failure path checks it.
     */
    int type=0;
    Activity activity;
    /**
     * Created once; the null check in onActivityCreated stops a second registration if that method
     * runs again.
     */
    BowrrowingBroadcastReceiver myBroadcastReceiver;
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up the list inside it.
        view=inflater.inflate(R.layout.fragment_repay_listview,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached before initView, which needs it to inflate the empty view and build the adapter;
        // the callback and onDestroy also use it.
        activity=getActivity();
        initView();
        //注册广播
        if (myBroadcastReceiver == null) {
        myBroadcastReceiver = new BowrrowingBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("repay");
        activity.registerReceiver(myBroadcastReceiver,myIntentFilter);
        }

      // Must follow initView, because it uses the list and the adapter that initView creates.
      initCtrl();

    }
    private void initCtrl() {
        ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                type=0;
                initData();

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with page 1 shown, a pull-up sets page 2 and type 1. If the response
                // cannot be parsed, page returns to 1.
                page++;
                type=1;
                    initData();
            }
        });
        // Each call re-installs the listener and reloads page 1 in place of the list.
        page=1;
        type=0;
        initData();
        ListView.setAdapter(adapter);
    }

    private void initData() {

        // The type query parameter is fixed at 1 in the URL and does not follow the type field.
        HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/product/loan/loanrecord/coin/btc?p=" + page+"&type=1", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {

                try {
                    // Expects data.page and data.datas. Any missing key throws JSONException,
                    // which abandons the whole response.
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonObject1=jsonObject.getJSONObject("data");
                    JSONObject jsonObject2=jsonObject1.getJSONObject("page");
                    String total=jsonObject2.getString("total");
                    JSONArray jsonArray=jsonObject1.getJSONArray("datas");
                    // A fresh list is built for every response; the adapter receives only this
                    // page's items.
                    listBean =new ArrayList<RepayBean>();
                    for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject jsonObject3=jsonArray.getJSONObject(i);
                        RepayBean bean=new RepayBean();
                        // Every field is read with getString, so one record lacking any key fails
                        // the entire page.
                        bean.setId(jsonObject3.getString("id").toString());
                        bean.setCreated(jsonObject3.getString("created").toString());
                        bean.setAmount(jsonObject3.getString("amount").toString());
                        bean.setPayback(jsonObject3.getString("payback").toString());
                        bean.setFee(jsonObject3.getString("fee").toString());
                        bean.setFee_total(jsonObject3.getString("fee_total").toString());
                        bean.setAmount_over(jsonObject3.getString("amount_over").toString());
                        bean.setFee_over(jsonObject3.getString("fee_over").toString());
                        bean.setUid(jsonObject3.getString("uid").toString());
                        bean.setStatus(jsonObject3.getString("status").toString());
                        listBean.add(bean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the increment made by onPullUpToRefresh, so the next pull-up asks for
                    // the same page again.
                    if (type==1) {
                        page--;
                    }
                    // Stops the refresh indicator even though no data was delivered.
                    ListView.onRefreshComplete();
                    return;
                }
                // Runs only when parsing succeeded; a failed parse stops the refresh indicator
                // in the catch above.
                adapter.getData(listBean,type);
                adapter.notifyDataSetChanged();
                ListView.onRefreshComplete();
            }
        });

    }


    private void initView() {
        ListView=(PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up, so both handlers in initCtrl can fire.
        ListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = ListView.getLoadingLayoutProxy();
        // 更新显示的label
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The time is formatted once, at setup, as HH:mm:ss.
        String label = sdf.format(new Date(System.currentTimeMillis()));
        startLabels.setPullLabel(getString(R.string.refreshing));
        startLabels.setReleaseLabel(getString(R.string.refresh));
        startLabels.setRefreshingLabel(getString(R.string.refreshing));
        startLabels.setLastUpdatedLabel(label);
        View emptyview = LayoutInflater.from(activity).inflate(R.layout.nodata_emptyview, null);
        ListView.setEmptyView(emptyview);
     // Attached to the list in initCtrl, after the refresh handlers are installed.
     adapter=new BorrowingRecordAdapter(activity);
    }

    class BowrrowingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "repay" broadcast reloads page 1 through initCtrl.
            initCtrl();
        }
    } @Override
    public void onResume() {
        super.onResume();
        // This runs after onActivityCreated on first display, so page 1 is requested from both
        // places.
        initCtrl();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Any Throwable from unregistering is swallowed so super.onDestroy is still reached.
            activity.unregisterReceiver(myBroadcastReceiver);
        } catch (Throwable e) {
        }

        super.onDestroy();
    }
}
