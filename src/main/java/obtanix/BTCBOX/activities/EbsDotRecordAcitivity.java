/*
 * Shows the paged DOT trade records with pull-down and pull-up paging, with "dot" fixed in the
 * request path. A pull-down sets page 1 and type 0. A pull-up sets page+1 and type 1 while page is
 * below pagemax, and otherwise reloads the last page with type 2. initData requests p=page, and
 * its callback refreshes pagemax and passes the parsed EbsRecordBean list, with type, to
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

public class EbsDotRecordAcitivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    EbsRecordAdapter adapter;
    /**
     * Comes from data.page.pagemax and is 0 until a response arrives, in which case a pull-up asks
     * for page max(0, 1) = 1.
     */
    int pagemax;
    /**
     * One-based page number appended as p.
     */
    int page = 1;
    /**
     * Taken by the callback at response time and handed to the adapter: 0 reload, 1 next page, 2
     * last page again.
     */
    int type = 0;
    /**
     * Replaced by a new list for each response.
     */
    List<EbsRecordBean> listBean;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpy_recharge_record);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RechagerRecordCancle");
        initData();
        initCtrl();

    }

    private void initView() {
        setBarTitle("DOT" + this.getString(R.string.ebs_in_record));
        setBackVisible(new JpyRecharge());
        setOption(10);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH makes both pull directions reach the listener set in initCtrl.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy();
        // The last-updated label is a 24-hour HH:mm:ss time, set once here.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        endLabels.setPullLabel(getString(R.string.refreshing));//刚下拉时，显示
        endLabels.setReleaseLabel(getString(R.string.refresh));//释放是显示
        endLabels.setRefreshingLabel(getString(R.string.refreshing));//刷新中
        endLabels.setLastUpdatedLabel(time); //时间
        // Not yet attached; initCtrl sets it on the list.
        adapter = new EbsRecordAdapter(this);


        // The list shows this view when the adapter is empty.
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
                // For example, with pagemax 2, page 1 becomes 2 with type 1, and page 2 stays 2
                // with type 2.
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

        // Only the page number varies; the coin segment is always dot.
        HttpUtil.AsyncGetRequest(EbsDotRecordAcitivity.this, "https://api.exchange.example/ajax/vend/list/limit/true/coin/dot?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONObject datas = jsonObject.getJSONObject("data");
                        JSONObject jsonPage = datas.getJSONObject("page");
                        // Updated first, so it changes even when a row below fails to parse.
                        pagemax = jsonPage.getInt("pagemax");
                        JSONArray jsonArray = datas.getJSONArray("datas");
                        listBean = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            EbsRecordBean recordBean = new EbsRecordBean();


                            // Every key is read with getString; one missing key throws and skips
                            // the adapter update for the whole page.
                            recordBean.setStatus(object.getString("status"));
                            recordBean.setMoney(object.getString("money"));
                            recordBean.setDeal_time(object.getString("deal_time"));
                            recordBean.setNum(object.getString("num"));
                            recordBean.setForm_time(object.getString("form_time"));
                            recordBean.setType(object.getString("type"));
                            recordBean.setPrice(object.getString("price"));

                            listBean.add(recordBean);
                        }
                        // Hands the adapter this page's rows, the current type and the fixed coin
                        // name.
                        adapter.getData(listBean, type, "dot");
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether parsing succeeded or threw JSONException, so the pull indicator
                    // always stops after a non-null response.
                    refreshListView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * A broadcast reloads the first page and installs the refresh listener and adapter again.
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
