/*
 * Shows a paged list of ETH limit-order records in a pull-to-refresh list, requesting the endpoint
 * path that carries the coin/eth segment. ETHEasyBuySellFragment creates it as its third page with
 * the argument "ETH". onActivityCreated builds the adapter, fetches the first page when the user
 * helper reports login "1", and then installs the refresh listener. The refresh callbacks set page
 * and type before each request. The HTTP callback updates pagemax and passes the parsed rows, the
 * type and "eth" to the adapter.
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

public class ETHEBSLimitRecordFargment extends Fragment {

    /**
     * Configured in initView; it must be set by onCreateView before onActivityCreated runs.
     */
    PullToRefreshListView toRefreshListView;
    EbsLimitRecordAdapter adapter;
    /**
     * Replaced by a new list on each parsed response.
     */
    List<EbsRecordBean> listBean;
    /**
     * Starts as "btc" and is overwritten from the arguments in onCreateView.
     */
    String coin = "btc";
    private View inflate;
    /**
     * Page number sent as p, starting at 1; the pull-down and pull-up handlers move it.
     */
    int page = 1;
    /**
     * Page count from data.page.pagemax in the last parsed response; 0 before any response.
     */
    int pagemax;
    /**
     * Handed to the adapter with every result: 0 after pull-down, 1 after advancing a page, and 3
     * when pull-up is already at the last page.
     */
    int type = 0;
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";

    /**
     * Stores s under TABLAYOUT_FRAGMENT. getSerializable in onCreateView gets the same String back
     * because String is Serializable.
     */
    public static ETHEBSLimitRecordFargment newInstance(String s) {
        ETHEBSLimitRecordFargment fragment = new ETHEBSLimitRecordFargment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, s);
        fragment.setArguments(bundle);
        return fragment;
    }




    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Without arguments, coin stays at its default.
        if (getArguments() != null) {
            coin = (String) getArguments().getSerializable(TABLAYOUT_FRAGMENT);
        }

        // The list view is found here and set up later in initView, after the host activity has
        // been created.
        inflate = inflater.inflate(R.layout.item_listview, null);
        toRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.pull_refresh_list);


        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView creates the adapter that initData's callback writes to, and
        // setUserVisibleHint uses that adapter as its readiness check.
        initView();
        // The first fetch happens only for login value "1"; otherwise the list stays on its empty
        // view.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
        initCtrl();
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This fetches the current page when shown after the view is set up, with the login check
        // used in onActivityCreated.
        if (isVisibleToUser && adapter != null && UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }

    }

    private void initView() {
        toRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayout startLabels = toRefreshListView.getLoadingLayoutProxy();
        // The last-updated label is the time of day when the view was set up, formatted HH:mm:ss,
        // and it is not updated after later fetches.
        String label = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
        startLabels.setPullLabel(getString(R.string.refreshing));// 刚下拉时，显示的提示
        startLabels.setReleaseLabel(getString(R.string.refresh));// 开始释放准备开始刷新时显示
        startLabels.setRefreshingLabel(getString(R.string.refreshing));// 正在刷新
        startLabels.setLastUpdatedLabel(label);
        // Shown in place of the rows while the adapter is empty.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(view);
        adapter = new EbsLimitRecordAdapter(getActivity());


        toRefreshListView.setAdapter(adapter);
    }

    private void initData() {
        // The current page field becomes the p parameter; the response is handled asynchronously
        // by the callback below.
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/vend/list/limit/true/coin/eth?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                // On a null response or a JSON error nothing is updated. A JSON error still ends
                // the refresh.
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // This local shadows the page field inside the callback, so only pagemax
                        // changes here and the requested page number stays as set.
                        JSONObject page = data.getJSONObject("page");
                        // Set before the rows are parsed, so a bad datas array after a valid page
                        // block still changes the pull-up limit.
                        pagemax = page.getInt("pagemax");
                        JSONArray datas = data.getJSONArray("datas");
                        listBean = new ArrayList<EbsRecordBean>();
                        // Builds one bean per array element; zero elements give an empty list,
                        // which the adapter still receives.
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject jsonObject1 = datas.getJSONObject(i);
                            EbsRecordBean ebsRecordBean = new EbsRecordBean();
                            // All seven fields go through getString, so one row missing a key
                            // throws and the whole page is dropped.
                            ebsRecordBean.setStatus(jsonObject1.getString("status"));
                            ebsRecordBean.setMoney(jsonObject1.getString("money"));
                            ebsRecordBean.setDeal_time(jsonObject1.getString("deal_time"));
                            ebsRecordBean.setNum(jsonObject1.getString("num"));
                            ebsRecordBean.setForm_time(jsonObject1.getString("form_time"));
                            ebsRecordBean.setType(jsonObject1.getString("type"));
                            ebsRecordBean.setPrice(jsonObject1.getString("price"));
                            listBean.add(ebsRecordBean);
                        }
                        // The rows reach the adapter with the type chosen by the most recent
                        // refresh callback and the fixed label "eth".
                        adapter.getData(listBean, type, "eth");
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        toRefreshListView.onRefreshComplete();
                    }

                }


            }


        });
    }

    private void initCtrl() {

        // Pull-down and pull-up are handled separately, each setting page and type before calling
        // initData.
        toRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                // Pull-down always restarts from page 1 with type 0.
                page = 1;
                type = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//加载更多
                // The limit comes from the last response. With pagemax 3, page 2 becomes 3 and
                // type 1. At page 3 it stays 3, type becomes 3, and the last page is fetched
                // again. Before any response pagemax is 0, so page stays at 1 and p=1 is
                // requested.
                if (page < pagemax) {
                    page = page + 1;
                    type = 1;
                    initData();
                } else {
                    page = Math.max(pagemax, 1);
                    type = 3;
                    initData();

                }

            }
        });


    }
}
