/*
 * Shows the user's DOGE limit-order records, fetched one page at a time, in a pull-to-refresh
 * list. onCreateView reads the coin argument and finds the list. onActivityCreated builds the
 * adapter, loads data when the login value is "1", then installs the refresh handlers.
 * setUserVisibleHint reloads whenever the tab becomes visible after setup. initData parses the
 * response into EbsRecordBean items, updates pagemax, and passes the items and type to the
 * adapter. The page, type and pagemax fields are shared between the pull handlers and that
 * asynchronous callback.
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

public class DOGELimitRecordFragment extends Fragment {
    private static final String TABLAYOUT_FRAGMENT="TABLAYOUT_FRAGMENT";
    private View inflate;
    PullToRefreshListView toRefreshListView;
    /**
     * This default is replaced by the argument in onCreateView when arguments are present.
     */
    String coin="doge";
    EbsLimitRecordAdapter adapter;
    List<EbsRecordBean> listBean;
    /**
     * Last page number reported by the server in data.page.pagemax. It stays 0 until a response
     * has been parsed.
     */
    int pagemax;
    /**
     * Page number sent as the p query parameter.
     */
    int page=1;
    /**
     * Passed to the adapter with each result: 0 for a page-1 reload, 1 for a next page, 3 for a
     * reload of the last page.
     */
    int type=0;

    public static DOGELimitRecordFragment newInstance(String content) {
        DOGELimitRecordFragment fragment=new DOGELimitRecordFragment();
        Bundle bundle=new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT,content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when shown after the view is set up, with the login check used in onActivityCreated.
        if (isVisibleToUser && adapter!=null && UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments()!=null){
           // newInstance stores a String, which is Serializable, so it comes back through
           // getSerializable with a cast.
           coin= (String) getArguments().getSerializable(TABLAYOUT_FRAGMENT);
        }
        inflate=inflater.inflate(R.layout.item_listview,null);
        // Found here so that initView and initCtrl can use it once the activity exists.
        toRefreshListView = (PullToRefreshListView) inflate.findViewById(R.id.pull_refresh_list);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        if(UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    initCtrl();
    }

    private void initView() {
        // DISABLED turns off both pull gestures on this list.
        toRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayout startLabels = toRefreshListView.getLoadingLayoutProxy();
        // 更新显示的label
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String label = sdf.format(new Date(System.currentTimeMillis()));
        startLabels.setPullLabel(getString(R.string.refreshing));
        startLabels.setReleaseLabel(getString(R.string.refresh));
        startLabels.setRefreshingLabel(getString(R.string.refreshing));
        startLabels.setLastUpdatedLabel(label);
        View emptyview = LayoutInflater.from(getActivity()).inflate(R.layout.nodata_emptyview, null);
        toRefreshListView.setEmptyView(emptyview);
        adapter=new EbsLimitRecordAdapter(getActivity());
        toRefreshListView.setAdapter(adapter);
    }

    private void initData() {

        // The coin is fixed to doge in the path; only the page number varies.
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.btcbox.co.jp/ajax/vend/list/limit/true/coin/doge?p="+page, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
            // A null response is ignored: nothing is parsed and the adapter keeps its data.
            if (data!=null){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONObject object = jsonObject1.getJSONObject("page");
                    // Refreshed on every successful response, so paging follows the server's
                    // latest page count.
                    pagemax = object.getInt("pagemax");
                    JSONArray jsonArray = jsonObject1.getJSONArray("datas");
                    listBean=new ArrayList<EbsRecordBean>();
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        EbsRecordBean bean=new EbsRecordBean();
                        bean.setStatus(jsonObject2.getString("status"));
                        bean.setMoney(jsonObject2.getString("money"));
                        bean.setDeal_time(jsonObject2.getString("deal_time"));
                        bean.setNum(jsonObject2.getString("num"));
                        bean.setForm_time(jsonObject2.getString("form_time"));
                        bean.setType(jsonObject2.getString("type"));
                        bean.setPrice(jsonObject2.getString("price"));
                        listBean.add(bean);
                    }
                    // Inside the try, so a parse failure leaves the adapter untouched.
                    adapter.getData(listBean,type,"doge");
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after a parse error alike, so the indicator stops
                    // either way.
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
                page=1;
                type=0;
                initData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pagemax 3 and page 1, this moves to page 2 with type 1. At page 3
                // it reloads page 3 with type 3. Before any response (pagemax 0), Math.max makes
                // the page 1.
                if(page<pagemax){
                    page++;
                    type=1;
                    initData();
                }else{
                    page=Math.max(pagemax, 1);
                    type=3;
                    initData();
                }
            }
        });
    }

}
