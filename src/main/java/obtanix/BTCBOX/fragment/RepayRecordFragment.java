/*
 * Lists BTC loan repayment records from the exchange API in a pull-to-refresh list, one page per
 * request. onActivityCreated runs initView, which finds the list and builds the adapter, and then
 * initCtrl, which attaches the pull listeners, requests page one and sets the adapter on the list.
 * Pull-down and pull-up change the shared page and type fields and call initData. Its callback
 * parses the response into RepayRecordBean objects and hands them, with type, to the adapter.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import obtanix.BTCBOX.Bean.RepayRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.RepayRecordAdapter;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayRecordFragment extends Fragment {

    View view;
    Activity activity;
    /**
     * Named ListView like the widget class. Java keeps type and variable names apart, so ListView
     * in the generic listener type below still means the widget class.
     */
    PullToRefreshListView ListView;
    RepayRecordAdapter adapter;
    List<RepayRecordBean> listBean = null;
    int page = 1;
    /**
     * 0 for a reload from page one and 1 for a next-page load; it is passed to adapter.getData
     * with the parsed list.
     */
    int type = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_repay_listview, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        initView();
        initCtrl();
    }

    private void initCtrl() {
        ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                type = 0;
                initData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page only grows here; only a pull-down returns it to 1.
                page++;
                type = 1;
                initData();
            }
        });
        // Sets up the first load the same way a pull-down does, before the adapter is attached on
        // the next lines.
        page = 1;
        type = 0;
        initData();
        // The adapter is null until initView runs, so initCtrl must be called after it.
        ListView.setAdapter(adapter);
    }

    private void initData() {

        // The coin is fixed to btc and type to 2 in the query; only p changes.
        String url = "https://appapi.coinexchange.example/product/loan/loanrecord/coin/btc?p=" + page + "&type=2";
        HttpUtil.AsyncGetRequest(activity, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String HttpResult) {

                // The refresh indicator is stopped at once, so it also stops when parsing fails
                // and the method returns early.
                ListView.onRefreshComplete();

                try {
                    JSONObject json = new JSONObject(HttpResult);
                    JSONObject data = json.getJSONObject("data");
                    JSONObject page = data.getJSONObject("page");
                    // The value is not kept, but getString throws JSONException when total is
                    // missing, which ends the callback before the adapter is touched.
                    page.getString("total");

                    JSONArray datas = data.getJSONArray("datas");
                    // If parsing fails before this line, listBean still holds the previous
                    // request's list, or null before the first one, so getData is skipped then.
                    listBean = new ArrayList<RepayRecordBean>();

                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject data2 = datas.getJSONObject(i);
                        RepayRecordBean repayRecordBean = new RepayRecordBean();
                        repayRecordBean.setId(data2.getString("id").toString());
                        repayRecordBean.setCreated(data2.getString("created").toString());
                        repayRecordBean.setOid(data2.getString("oid").toString());
                        repayRecordBean.setCapital(data2.getString("capital").toString());
                        // The fee is parsed as a decimal and trailing zeros are removed, e.g.
                        // "0.00100000" becomes 0.001.
                        BigDecimal fee = new BigDecimal(data2.getString("fee"));
                        repayRecordBean.setFee(fee.stripTrailingZeros());
                        repayRecordBean.setRepayment(data2.getString("repayment").toString());
                        repayRecordBean.setUid(data2.getString("uid").toString());
                        repayRecordBean.setStatus(data2.getString("status").toString());
                        repayRecordBean.setCoin(data2.getString("coin").toString());
                        listBean.add(repayRecordBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                adapter.getData(listBean, type);
                adapter.notifyDataSetChanged();
                ListView.onRefreshComplete();
            }
        });
    }

    /**
     * Must run before initCtrl, because it assigns the list field and the adapter that initCtrl
     * uses.
     */
    private void initView() {
        ListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        ListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout proxy = ListView.getLoadingLayoutProxy();
        String timeStamp = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
        proxy.setPullLabel(getString(R.string.refreshing));
        proxy.setReleaseLabel(getString(R.string.refresh));
        proxy.setRefreshingLabel(getString(R.string.refreshing));
        proxy.setLastUpdatedLabel(timeStamp);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.nodata_emptyview, null);
        ListView.setEmptyView(emptyView);
        adapter = new RepayRecordAdapter(activity);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
