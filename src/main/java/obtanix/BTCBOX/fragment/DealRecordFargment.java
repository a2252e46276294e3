/*
 * Lists one coin's trade records, fetched page by page from the trade order endpoint and shown in
 * a pull-to-refresh list that can be pulled both ways. The coin comes from the newInstance
 * argument, defaulting to "btc". The first page loads unconditionally in onActivityCreated;
 * pulling down reloads page 1, and pulling up moves on toward pagemax. initData and the refresh
 * listener share page, pagemax and type, and each response passes a fresh row list with the
 * current type to CoinDealRecordAdapter.
 */
package obtanix.BTCBOX.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import obtanix.BTCBOX.Bean.DealRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.CoinDealRecordAdapter;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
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

/**
 * Package:obtanix.BTCBOX.fragment
 * Description: 交易记录页面
 */
public class DealRecordFargment extends Fragment {
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    String coin = "btc";
    List<DealRecordBean> listBean;
    PullToRefreshListView toRefreshListView;
    CoinDealRecordAdapter adapter;
    /**
     * page is 1-based and sent as ?p=, and pagemax stays 0 until a successful response; type goes
     * to the adapter with every row list: 0 after a pull-down, 1 for a next page, 3 at the last
     * page.
     */
    int page = 1;
    int pagemax, type = 0;
    private View inflate;

    public static DealRecordFargment newInstance(String arg1) {
        DealRecordFargment fragment = new DealRecordFargment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, arg1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces the "btc" default with the caller's coin, which goes into the URL as is,
        // without lower-casing.
        if (getArguments() != null)
            coin = (String) getArguments().getSerializable("TABLAYOUT_FRAGMENT");
        inflate = inflater.inflate(R.layout.item_listview, null);
        toRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.pull_refresh_list);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        // This first request is sent without checking the login flag.
        initData();
        initCtrl();
    }

    private void initView() {
        // BOTH enables pull-down and pull-up, so both callbacks in initCtrl can be reached by the
        // user.
        toRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout proxy = toRefreshListView.getLoadingLayoutProxy();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String time = format.format(new Date(System.currentTimeMillis()));
        proxy.setPullLabel(getString(R.string.refreshing));
        proxy.setReleaseLabel(getString(R.string.refresh));
        proxy.setRefreshingLabel(getString(R.string.refreshing));
        proxy.setLastUpdatedLabel(time);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(view);
        adapter = new CoinDealRecordAdapter(getActivity());
        toRefreshListView.setAdapter(adapter);
    }

    private void initData() {
        // rows is final so the callback can fill it, and listBean points at the same list, so
        // listBean reads empty until the response arrives and then holds exactly this request's
        // rows.
        final List<DealRecordBean> rows = new ArrayList<>();
        listBean = rows;
        // For coin "btc" and page 2, the URL ends in /coin/btc/type/3?p=2.
        String url = "https://appapi.exchange.example/ajax/trade/order/coin/" + coin + "/type/3?p=" + page;
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Only status 1 counts as success; any other status shows the server's msg in
                    // a dialog and leaves rows empty.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject pag = data.getJSONObject("page");
                        // pagemax updates before the rows are read, so a failure on a later field
                        // still keeps the new page count.
                        pagemax = pag.getInt("pagemax");
                        JSONArray datas = data.getJSONArray("datas");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject ja = datas.getJSONObject(i);
                            DealRecordBean bean = new DealRecordBean();
                            bean.setId(ja.getString("id"));
                            bean.setP(ja.getString("p"));
                            bean.setN(ja.getString("n"));
                            Log.d("kexue-", ja.getString("n"));
                            bean.setS(ja.getString("s"));
                            bean.setC(ja.getString("c"));
                            bean.setSy(ja.getString("sy"));
                            bean.setF(ja.getString("f"));
                            bean.setT(ja.getString("t"));
                            bean.setTt(ja.getString("tt"));
                            // Each row also records the coin it was fetched for.
                            bean.setName(coin);
                            rows.add(bean);
                        }

                    } else
                        BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
                } catch (JSONException e) {
                    // A parse error partway through the loop keeps the rows already added, and
                    // these are still passed to the adapter below.
                    e.printStackTrace();
                }
                // These steps run after every parsed response, whether it succeeds or not: after a
                // failed status or a parse error the adapter gets an empty or partial list with
                // the current type, and the refresh indicator is cleared.
                adapter.setData(rows, type);
                adapter.notifyDataSetChanged();
                toRefreshListView.onRefreshComplete();
            }
        });
    }


    private void initCtrl() {
        toRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always starts over at page 1 in mode 0.
                page = 1;
                type = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page stops at pagemax: with pagemax 3, page 3 stays 3 and type becomes 3. Before
                // any response pagemax is 0, so page stays at 1.
                if (page < pagemax) {
                    page += 1;
                    type = 1;
                } else {
                    page = Math.max(pagemax, 1);
                    type = 3;
                }
                initData();
            }
        });
    }
}
