/*
 * Shows a paged list of TRX limit-order history records for the logged-in user in a
 * pull-to-refresh list. onActivityCreated sets up the list and adapter, loads page 1 only when
 * UserHelper reports login "1", and then attaches the pull listeners. setUserVisibleHint reloads
 * when the tab becomes visible after that setup. initData fetches the page held in page, turns
 * each entry into an EbsRecordBean and hands the new list to the adapter together with type. The
 * pull listeners set page and type before each request, and each parsed response updates pagemax.
 */
package obtanix.BTCBOX.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class TRXLimitRecordFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab name and onCreateView reads it back into
     * coin.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private View inflate;
    PullToRefreshListView toRefreshListView;
    int page = 1;
    String coin = "trx";
    EbsLimitRecordAdapter adapter;
    List<EbsRecordBean> listBean;
    /**
     * Passed to the adapter with each result: 0 after a pull-down, 1 after loading a further page,
     * 3 when a pull-up happens on the last page.
     */
    int type = 0;
    /**
     * Page count from the last parsed response. It stays 0 until one arrives, so a pull-up before
     * then takes the last-page branch with page 1.
     */
    int pagemax;

    /**
     * Stores tabName in the fragment arguments, which Android keeps across fragment re-creation;
     * onCreateView copies it into coin.
     */
    public static TRXLimitRecordFragment newInstance(String tabName) {
        TRXLimitRecordFragment fragment = new TRXLimitRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, tabName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the tab is shown once the view is set up, with the login check used in
        // onActivityCreated.
        if (!isVisibleToUser || adapter == null || toRefreshListView == null || getActivity() == null
                || !UserHelper.getInstance().getLogin().equals("1")) {
            return;
        }
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null)
            coin = (String) getArguments().getSerializable(TABLAYOUT_FRAGMENT);
        inflate = inflater.inflate(R.layout.item_listview, null);
        toRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.pull_refresh_list);
        return inflate;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
        initCtrl();
    }

    // 初始化view
    private void initView() {

        // Mode.DISABLED turns off both pull gestures, so the user cannot trigger the listeners set
        // in initCtrl while this mode is in place.
        toRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayout loadingLayoutProxy = toRefreshListView.getLoadingLayoutProxy();

        // The last-updated label gets the time of day when the view is set up, in 24-hour form
        // such as 14:05:09; nothing in this class updates it later.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String format = simpleDateFormat.format(date);

        loadingLayoutProxy.setPullLabel(getString(R.string.refreshing));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.refresh));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.refreshing));
        loadingLayoutProxy.setLastUpdatedLabel(format);
        // The list shows this view whenever the adapter is empty. This local shadows the inflate
        // field, which keeps the fragment's root view.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(inflate);
        adapter = new EbsLimitRecordAdapter(getActivity());
        toRefreshListView.setAdapter(adapter);


    }

    //获得trx历史委托记录
    private void initData() {
        // The request is asynchronous, so page and type must be set before this call; the callback
        // reads type when it runs, not when the request was sent.
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.btcbox.co.jp/ajax/vend/list/limit/true/coin/trx?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // A null result returns without calling onRefreshComplete and without touching the
                // adapter.
                if (result == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // This local shadows the page field, so the field keeps the requested page
                    // number while pagemax takes the server's count.
                    JSONObject page = data.getJSONObject("page");
                    pagemax = page.getInt("pagemax");
                    JSONArray datas = data.getJSONArray("datas");
                    listBean = new ArrayList<EbsRecordBean>();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonObject1 = datas.getJSONObject(i);
                        EbsRecordBean bean = new EbsRecordBean();
                        bean.setStatus(jsonObject1.getString("status"));
                        bean.setMoney(jsonObject1.getString("money"));
                        bean.setDeal_time(jsonObject1.getString("deal_time"));
                        bean.setNum(jsonObject1.getString("num"));
                        bean.setForm_time(jsonObject1.getString("form_time"));
                        bean.setType(jsonObject1.getString("type"));
                        bean.setPrice(jsonObject1.getString("price"));
                        listBean.add(bean);
                    }

                    adapter.getData(listBean, type,"trx");
                    adapter.notifyDataSetChanged();
                    // Reached after a full parse. On a JSONException the refresh is completed in
                    // the catch block.
                    toRefreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    //初始化控件事件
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
                // Example: with pagemax 3 and page 2, page becomes 3 with type 1. A further
                // pull-up takes the else branch, keeps page 3, sets type 3 and requests page 3
                // again.
                if (page < pagemax) {
                    page++;
                    type = 1;
                    initData();
                } else {
                    // Math.max keeps page at least 1 while pagemax is still 0.
                    page = Math.max(pagemax, 1);
                    type = 3;
                    initData();
                }
            }
        });
    }


}
