/*
 * Shows a paged list of TRX records with pull-down to reload page 1 and pull-up to load more. The
 * pull handlers in initCtrl set page and type, and initData sends a GET whose callback parses the
 * JSON, sets pagemax and gives the rows and type to the adapter. Unlike the rollback described for
 * next-page loads elsewhere, this callback never moves page back. A nested receiver resets paging
 * and reloads from the first page.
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

public class EbsTrxRecordQctivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    EbsRecordAdapter adapter;
    /**
     * A fresh list per response, holding only that page's rows.
     */
    List<EbsRecordBean> listBean;
    /**
     * Set from every response. It stays 0 until the first one arrives, so a pull-up before that
     * takes the else branch and keeps page at 1.
     */
    int pagemax;
    /**
     * 1-based page number placed in the p parameter of each request.
     */
    int page = 1;
    /**
     * Adapter mode: 0 reload, 1 next page, 2 re-request of the last page.
     */
    int type = 0;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the recharge-record layout; initView needs its pull_refresh_list view.
        setContentView(R.layout.activity_jpy_recharge_record);
        initView();
        IntentFilter myfilter = new IntentFilter();
        myfilter.addAction("RechagerRecordCancle");
        // Page 1 is requested here and again from initCtrl on the next line.
        initData();
        initCtrl();
    }


    private void initView() {
        setBarTitle("TRX" + getString(R.string.ebs_in_record));
        setBackVisible(new JpyRecharge());
        setOption(10);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Enables pull-down and pull-up so both listener callbacks can fire.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy();
        // Time of view creation as hours:minutes:seconds, set once as the last-updated label.
        String str = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
        startLabels.setPullLabel(getString(R.string.refreshing));
        startLabels.setReleaseLabel(getString(R.string.refresh));
        startLabels.setRefreshingLabel(getString(R.string.refreshing));
        startLabels.setLastUpdatedLabel(str);
        // Built before any request, so every callback has an adapter to fill.
        adapter = new EbsRecordAdapter(this);
        View empView = LayoutInflater.from(this).inflate(R.layout.nodata_emptyview, null);
        refreshListView.setEmptyView(empView);


    }

    private void initCtrl() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                page = 1;
                type = 0;
                initData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
                // Example with pagemax 4: pull-ups go to pages 2, 3 and 4 with type 1, and the one
                // after that takes the else branch.
                if (page < pagemax) {
                    page++;
                    type = 1;
                    initData();
                } else {
                    // Stays on the last page, or on 1 before pagemax is known, and requests it
                    // again with type 2.
                    page = Math.max(pagemax, 1);
                    type = 2;
                    initData();
                }


            }
        });
        initData();
        // The adapter is attached after the first request is already in flight.
        refreshListView.setAdapter(adapter);

    }


    /**
     * The callback reads the page and type fields as they are when the reply arrives, which may
     * differ from when it was requested.
     */
    private void initData() {
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void httpCallBack(String resultBack) {
                // Only a non-null result is handled; a null one leaves page, adapter and the pull
                // indicator as they are.
                if (resultBack != null) {
                    try {
                        JSONObject obj = new JSONObject(resultBack);
                        JSONObject accountobj = obj.getJSONObject("data");
                        //page 对象
                        JSONObject pageobj = accountobj.getJSONObject("page");
                        // Set before the rows are parsed, so it changes even when a row later
                        // fails.
                        pagemax = pageobj.getInt("pagemax");
                        //datas集合
                        JSONArray accountarr = accountobj.getJSONArray("datas");
                        listBean = new ArrayList<EbsRecordBean>();
                        for (int i = 0; i < accountarr.length(); i++) {
                            // getString throws on any missing key, so one incomplete row skips the
                            // adapter update for the whole response.
                            JSONObject obj1 = accountarr.getJSONObject(i);
                            EbsRecordBean mainbean = new EbsRecordBean();
                            mainbean.setStatus(obj1.getString("status"));
                            mainbean.setMoney(obj1.getString("money"));
                            mainbean.setDeal_time(obj1.getString("deal_time"));
                            mainbean.setNum(obj1.getString("num"));
                            mainbean.setForm_time(obj1.getString("form_time"));
                            mainbean.setType(obj1.getString("type"));
                            mainbean.setPrice(obj1.getString("price"));
                            listBean.add(mainbean);
                        }
                        // Rows go to the adapter with the "trx" tag and the current mode, and the
                        // adapter decides how they join the shown list.
                        adapter.getData(listBean, type, "trx");
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // page is left at its advanced value here.
                        e.printStackTrace();
                    }
                    // Stops the pull indicator for both parsed and unparsable replies.
                    refreshListView.onRefreshComplete();
                }
            }
        };

        // The coin/trx path segment selects the TRX list; p is the current page.
        HttpUtil.AsyncGetRequest(EbsTrxRecordQctivity.this, "https://appapi.exchange.example/ajax/vend/list/limit/true/coin/trx?p=" + page, httpCallBack);
    }

    /**
     * On any broadcast, resets paging to page 1.
     */
    class BowrrowingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            type = 0;
            // Re-requests the first page and installs the refresh listener again.
            initCtrl();
        }

    }
}
