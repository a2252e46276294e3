/*
 * Shows a pull-to-refresh list of one coin's trade orders, fetched page by page from the exchange
 * API, and keeps only rows whose status is "2". The coin comes from the fragment arguments.
 * onActivityCreated builds the list, registers a broadcast receiver for an action derived from the
 * coin, loads page one and then attaches the pull listeners. Pulls and broadcasts all lead into
 * initData, which shares page, pagemax and type with the listeners and hands the parsed rows, with
 * type, to the adapter. The receiver is registered on the activity and unregistered in onDestroy.
 */
package obtanix.BTCBOX.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import obtanix.BTCBOX.Bean.CoinTrantionBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.CoinTrantionAdapter;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.RepayGroup;
import obtanix.BTCBOX.widget.BoxAlertDialog;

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

public class QueryTransactionsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the coin and onCreateView reads it back.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private View inflate;
    private FragmentActivity activity;
    RadioButton btc_rb, ltc_rb, doge_rb;
    PullToRefreshListView toRefreshListView;
    List<CoinTrantionBean> listBean;
    String coin = "btc";
    int page = 1;
    /**
     * Total page count from the last successful response. It stays 0 until one arrives, so an
     * early pull-up takes the last-page branch with page forced to 1.
     */
    int pagemax;
    /**
     * Load kind passed to the adapter with each result: 0 reloads from page one, 1 loads the next
     * page, and 3 means no further page exists. In the catch it decides whether page is rolled
     * back.
     */
    int type = 0;
    CoinTrantionAdapter adapter;
    RepayGroup oin_radio_group;
    CancleDealBroadcastReceiver receiver;
    /**
     * Broadcast action made of "CANCLEDEALPERSON" plus the coin, e.g. "CANCLEDEALPERSONltc". It
     * stays empty until initView sets it, so the receiver must be registered after initView runs.
     */
    private String action="";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; the receiver was registered on the
        // activity, so it is removed from the activity.
        activity.unregisterReceiver(receiver);
    }

    public static QueryTransactionsFragment newInstance(String coin) {
        QueryTransactionsFragment fragment = new QueryTransactionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, coin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The value is read back as a serializable and cast; newInstance stored a String, so
            // the cast holds. Without arguments the default "btc" remains.
            coin = (String) getArguments().getSerializable(TABLAYOUT_FRAGMENT);
        }
        activity = getActivity();
        inflate = inflater.inflate(R.layout.item_listview, null);
        toRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.pull_refresh_list);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The null check stops a second onActivityCreated on the same instance from registering a
        // second receiver.
        if (receiver == null) {
        receiver = new CancleDealBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Filtering on the coin-specific action means only broadcasts for this fragment's coin
        // trigger a reload. The adapter is given the same string.
        intentFilter.addAction(action);
        activity.registerReceiver(receiver, intentFilter);
        }
        // Loads page one with type 0 before the pull listeners are attached.
        initData();
        initCtrl();

    }

    private void initView() {
        toRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout proxy = toRefreshListView.getLoadingLayoutProxy();
        // The last-updated label shows the time the view was built, formatted like 14:05:09. Later
        // refreshes here do not change it.
        String timeStamp = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
        proxy.setPullLabel(getString(R.string.refreshing));
        proxy.setReleaseLabel(getString(R.string.refresh));
        proxy.setRefreshingLabel(getString(R.string.refreshing));
        proxy.setLastUpdatedLabel(timeStamp);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(emptyView);
        action="CANCLEDEALPERSON"+coin;
        adapter = new CoinTrantionAdapter(activity,action);
        toRefreshListView.setAdapter(adapter);
    }

    private void initCtrl() {
        toRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                type = 0;
                initData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example with pagemax 3: pulls from page 1 go to 2 and then 3 with type 1. A pull
                // on page 3 takes the else branch, stays at 3 and reloads it with type 3.
                if (page < pagemax) {
                    page++;
                    type = 1;
                    initData();
                } else {
                    // Math.max keeps page at least 1 when pagemax is still 0.
                    page = Math.max(pagemax, 1);
                    type = 3;
                    initData();
                }
            }


        });

    }


    private void initData() {
        final List<CoinTrantionBean> rows = new ArrayList<>();
        // Each call starts a fresh list, so rows from an earlier request are never mixed in.
        listBean = rows;
        // The p query parameter takes the current page. Statuses 1 and 2 are requested, but only
        // status 2 rows are kept below.
        String url = "https://appapi.coinexchange.example/ajax/trade/list/coin/" + coin + "/type/undefined/status/1,2?p=" + page;
        HttpUtil.AsyncGetRequest(activity, url, new HttpCallBack() {

            @Override
            public void httpCallBack(String HttpResult) {
                try {
                    JSONObject homejson = new JSONObject(HttpResult);
                    int status = homejson.getInt("status");
                    if (status == 1) {
                        JSONObject dataobj = homejson.getJSONObject("data");
                        JSONObject pageobj = dataobj.getJSONObject("page");
                        // pagemax is refreshed from every successful response, so the pull-up
                        // limit follows the server's current count.
                        pagemax = pageobj.getInt("pagemax");
                        JSONArray datas = dataobj.getJSONArray("datas");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject trans = datas.getJSONObject(i);
                            CoinTrantionBean tranBean = new CoinTrantionBean();
                            // Rows with any other status are skipped, so a page can yield fewer
                            // rows than the server sent, or none.
                            if (trans.getString("status").equals("2")) {
                                tranBean.setId(trans.getString("id"));
                                tranBean.setType(trans.getString("type"));
                                tranBean.setPrice(trans.getString("price"));
                                tranBean.setNum_total(trans.getString("num_total"));
                                tranBean.setNum_over(trans.getString("num_over"));
                                tranBean.setStatus(trans.getString("status"));
                                tranBean.setCreated(trans.getString("created"));
                                tranBean.setFlag(trans.getString("flag"));
                                // The coin name comes from this fragment, not from the response.
                                tranBean.setName(coin);
                                rows.add(tranBean);
                            }

                        }
                    } else {
                        // On a status other than 1, the server's msg is shown and rows stays
                        // empty; the adapter still receives that empty list below.
                        BoxAlertDialog.getAlertDialog(activity, homejson.getString("msg"), QueryTransactionsFragment.this.getString(R.string.ok));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (type == 1) {
                        // Undoes the increment made by a next-page pull, so the next pull asks for
                        // the same page again. Loads of type 0 and 3 leave page alone.
                        page--;
                    }
                    toRefreshListView.onRefreshComplete();
                    return;
                }
                // This runs after success or a server error; a JSON failure stops the refresh
                // indicator in the catch above, so no partly parsed list reaches the adapter.
                adapter.setData(rows, type, coin);
                adapter.notifyDataSetChanged();
                toRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Reloads the first page in place of the list and re-attaches the refresh listener.
     */
    class CancleDealBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //如果刷新的页面显示的是发送通知交易的币种那么刷新页面
            page = 1;
            type = 0;
            initData();
            // Runs initCtrl again after the reload, which sets a new listener object on the list.
            initCtrl();
        }
    }

}
