/*
 * Shows a signed-in user's limit-order records for one coin in a pull-to-refresh list. The coin
 * comes from the newInstance argument, defaulting to "dot", and is lower-cased into the request
 * URL. Data loads from onActivityCreated and again from setUserVisibleHint whenever the page
 * becomes visible, each time only when the login flag is "1". initData shares page, pagemax and
 * type with the refresh listener from initCtrl: the listener picks the page and mode, and each
 * response sets pagemax and hands the parsed rows to EbsLimitRecordAdapter.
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

import obtanix.BTCBOX.Bean.EbsRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.EbsLimitRecordAdapter;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;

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

public class DOTLimitRecordFragment extends Fragment {
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    String coin = "dot";
    List<EbsRecordBean> listBean;
    PullToRefreshListView toRefreshListView;
    EbsLimitRecordAdapter adapter;
    /**
     * page is 1-based and goes into the ?p= query, and pagemax stays 0 until a response arrives;
     * type is passed to the adapter with each result set: 0 for a fresh first page, 1 for a next
     * page, 3 when no further page exists.
     */
    int page = 1;
    int pagemax, type = 0;
    private View inflate;

    public static DOTLimitRecordFragment newInstance(String arg1) {
        DOTLimitRecordFragment fragment = new DOTLimitRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, arg1);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fetches again when the page is shown after the view is set up, with the login check used in
     * onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // adapter is null until initView runs, so a visibility hint that arrives before
        // onActivityCreated is ignored, and the first load then comes from onActivityCreated.
        if (isVisibleToUser && adapter != null && UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Replaces the "dot" default with the caller's value; DOTEasyBuySellFragment passes
            // "DOT" here.
            coin = (String) getArguments().getSerializable("TABLAYOUT_FRAGMENT");
            Log.d("coinname", coin);
        }
        inflate = inflater.inflate(R.layout.item_listview, null);
        toRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.pull_refresh_list);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // A logged-out user sends no request and sees only the empty view.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
        initCtrl();
    }

    private void initView() {
        // DISABLED turns off both pull gestures, so loads here come from the lifecycle and
        // visibility hooks rather than from pulling.
        toRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayout proxy = toRefreshListView.getLoadingLayoutProxy();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // The last-updated label is the setup time as HH:mm:ss, for example 14:05:09, set once
        // here and not changed after later loads.
        String time = format.format(new Date(System.currentTimeMillis()));
        proxy.setPullLabel(getString(R.string.refreshing));
        proxy.setReleaseLabel(getString(R.string.refresh));
        proxy.setRefreshingLabel(getString(R.string.refreshing));
        proxy.setLastUpdatedLabel(time);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(view);
        adapter = new EbsLimitRecordAdapter(getActivity());
        toRefreshListView.setAdapter(adapter);
    }

    private void initData() {
        // With coin "DOT" and page 2, the path ends in /coin/dot?p=2.
        String url = "https://appapi.exchange.example/ajax/vend/list/limit/true/coin/" + coin.toLowerCase() + "?p=" + page;
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                // A null result changes nothing, neither the adapter nor the refresh indicator.
                if (result != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject pag = data.getJSONObject("page");
                        // pagemax is stored before the rows are parsed, so it updates even when a
                        // later field is missing and the catch block runs.
                        pagemax = pag.getInt("pagemax");
                        JSONArray datas = data.getJSONArray("datas");
                        // Each response builds a new list, and only this request's rows are handed
                        // over together with type and coin; any merging with earlier pages is left
                        // to the adapter.
                        listBean = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject ja = datas.getJSONObject(i);
                            EbsRecordBean bean = new EbsRecordBean();
                            // getString throws JSONException when a key is absent, which abandons
                            // the whole page, and the adapter keeps its previous data.
                            bean.setStatus(ja.getString("status"));
                            bean.setMoney(ja.getString("money"));
                            bean.setDeal_time(ja.getString("deal_time"));
                            bean.setNum(ja.getString("num"));
                            bean.setForm_time(ja.getString("form_time"));
                            bean.setType(ja.getString("type"));
                            bean.setPrice(ja.getString("price"));
                            listBean.add(bean);
                        }
                        adapter.getData(listBean, type, coin);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block ends the refresh indicator whether parsing succeeds or
                        // throws.
                        toRefreshListView.onRefreshComplete();
                    }

                }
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
                // page never passes pagemax. With pagemax 3 and page 3, page stays 3 and the last
                // page is fetched again. Before any response pagemax is 0, so page stays at 1.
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
