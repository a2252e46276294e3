/*
 * Shows the paged DOGE trade records in a pull-to-refresh list using a fixed "doge" coin.
 * Pull-down resets to page 1 with type 0. Pull-up moves to the next page with type 1, or reloads
 * the last page with type 2 when page has reached pagemax. Each response updates pagemax, turns
 * "datas" into EbsRecordBean objects and hands them with the current type to
 * EbsRecordAdapter.getData.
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

import obtanix.BTCBOX.Bean.EbsRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.EbsRecordAdapter;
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

public class EbsDogeRecordActivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    EbsRecordAdapter adapter;
    /**
     * Set from data.page.pagemax on each response and 0 before the first one; a pull-up at 0
     * requests page max(0, 1) = 1 with type 2.
     */
    int pagemax;
    /**
     * One-based page sent as the p parameter.
     */
    int page = 1;
    /**
     * The callback reads this field when the response arrives and forwards it to the adapter: 0
     * reload, 1 next page, 2 last page again.
     */
    int type = 0;
    /**
     * Rebuilt from scratch on each response.
     */
    List<EbsRecordBean> listBean;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpy_recharge_record);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RechagerRecordCancle");
        initData();
        initCtrl();

    }

    private void initView() {
        setBarTitle("DOGE" + this.getString(R.string.ebs_in_record));
        setBackVisible(new JpyRecharge());
        setOption(10);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH lets the list fire both the pull-down and pull-up callbacks.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy();
        // Formatted once, as 24-hour HH:mm:ss, when the view is built.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        endLabels.setPullLabel(getString(R.string.refreshing));//刚下拉时，显示
        endLabels.setReleaseLabel(getString(R.string.refresh));//释放是显示
        endLabels.setRefreshingLabel(getString(R.string.refreshing));//刷新中
        endLabels.setLastUpdatedLabel(time); //时间
        // Attached to the list later, at the end of initCtrl.
        adapter = new EbsRecordAdapter(this);


        // Displayed by the list while the adapter has no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.nodata_emptyview, null);
        refreshListView.setEmptyView(view);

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
                // With pagemax 4, page 3 moves to 4 with type 1, while page 4 stays at 4 with type
                // 2.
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

        // The coin segment is fixed to doge; only p varies.
        HttpUtil.AsyncGetRequest(EbsDogeRecordActivity.this, "https://api.exchange.example/ajax/vend/list/limit/true/coin/doge?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONObject datas = jsonObject.getJSONObject("data");
                        JSONObject jsonPage = datas.getJSONObject("page");
                        // Stored before the rows are parsed, so a failure later in the page still
                        // changes pagemax.
                        pagemax = jsonPage.getInt("pagemax");
                        JSONArray jsonArray = datas.getJSONArray("datas");
                        listBean = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            EbsRecordBean recordBean = new EbsRecordBean();


                            // Each of the seven keys is required; getString throws on a missing
                            // one, and the adapter is not updated for that page.
                            recordBean.setStatus(object.getString("status"));
                            recordBean.setMoney(object.getString("money"));
                            recordBean.setDeal_time(object.getString("deal_time"));
                            recordBean.setNum(object.getString("num"));
                            recordBean.setForm_time(object.getString("form_time"));
                            recordBean.setType(object.getString("type"));
                            recordBean.setPrice(object.getString("price"));

                            listBean.add(recordBean);
                        }
                        // Passes this page's beans, the type read now and the fixed coin name.
                        adapter.getData(listBean, type, "doge");
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called on both the success and the parse-failure path, stopping the pull
                    // indicator.
                    refreshListView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Each broadcast reloads the first page and reinstalls the listener and adapter.
     */
    class BowrrowingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            type = 0;
            initCtrl();
        }
    }
}
