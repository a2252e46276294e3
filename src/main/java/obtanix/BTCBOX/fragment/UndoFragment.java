/*
 * Lists the user's open orders for one coin in a pull-to-refresh list and lets each one be
 * cancelled from its row. The host must call setEname before the view is created, because both the
 * list request and the decimal formatting in getView use ename, and the host activity must be a
 * BaseActivity. onActivityCreated builds the list and loads page 1 if UserHelper reports login
 * "1"; otherwise it starts LoginActivity with request code 5. It also registers a receiver that
 * reloads page 1 on the "LOG" broadcast. The pull listeners set page and type, initData fetches
 * and parses a page, and CancellationAdapter.setList uses type to replace or append rows.
 */
package obtanix.BTCBOX.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.UserHelper;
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

public class UndoFragment extends BaseFragment {

    private String ename;
    private View inflate;
    private BaseActivity activity;
    PullToRefreshListView listView;
    CancellationAdapter cancellationAdapter;
    private LayoutInflater inflater;
    /**
     * 1-based page number sent as the p query parameter.
     */
    int page = 1;
    int pagemax;
    /**
     * Tells CancellationAdapter.setList what to do with the next parsed page: 0 replaces the rows,
     * 1 appends them, and any other value, such as 3, leaves them as they are.
     */
    int type = 0;
    private String name;
    private static final String TAG = "UNDOFRAGMENT";
    BroadcastReceiver dynamicReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.activity_delegate_management, null);

        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored so that the adapter, the callbacks and onDestroy can reach the activity's
        // progress dialog and its receiver registration. The cast throws ClassCastException if the
        // host is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        initView();
        initCtl();


    }

    private void initView() {
        listView = (PullToRefreshListView) inflate.findViewById(R.id.canceelation_lv);
        // Mode.BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next
        // page, through the listeners set in initCtl.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout loadingLayoutProxy = listView.getLoadingLayoutProxy();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String format = simpleDateFormat.format(date);

        loadingLayoutProxy.setPullLabel(getString(R.string.refreshing));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.refresh));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.refreshing));
        loadingLayoutProxy.setLastUpdatedLabel(format);

        View inflate = LayoutInflater.from(activity).inflate(R.layout.nodata_emptyview, null);
        listView.setEmptyView(inflate);

        cancellationAdapter = new CancellationAdapter();
        listView.setAdapter(cancellationAdapter);


        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            // The login result for request code 5 goes to the activity. This fragment reloads only
            // through the receiver below, when a "LOG" broadcast arrives while the user is logged
            // in.
            activity.startActivityForResult(intent, 5);


        }


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOG");
        // The receiver is created and registered with the activity once; onDestroy unregisters it.
        if (dynamicReceiver == null) {
            dynamicReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores the broadcast unless the login flag is "1". It then reloads from
                    // page 1 with type 0, so the rows are replaced.
                    if (UserHelper.getInstance().getLogin().equals("1")) {
                        page = 1;
                        type = 0;
                        initData();
                    }
                }
            };
            activity.registerReceiver(dynamicReceiver, intentFilter);
        }

    }

    private void initCtl() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                type = 0;
                initData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pagemax 4 and page 4, a pull-up takes the else branch, keeps page
                // 4 and sets type 3. The response then updates pagemax and ends the refresh, while
                // setList leaves the rows unchanged.
                if(page<pagemax){
                    page++;
                    type = 1;
                    initData();
                }else{
                    // Math.max keeps page at least 1 while pagemax is still 0 because no page has
                    // been parsed yet.
                    page = Math.max(pagemax, 1);
                    type = 3;
                    initData();


                }

            }
        });
    }

    private void initData() {
        // Runs asynchronously, and the callback reads type when the response arrives. A later pull
        // that changes type before an earlier response arrives therefore changes how that earlier
        // response is merged.
        HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/ajax/trade/list/coin/" + ename + "/type/undefined/status/1,2?p=" + page, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {

                if (result == null) {
                    listView.onRefreshComplete();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // This local shadows the page field, so the field keeps the requested page
                        // number.
                        JSONObject page=data.getJSONObject("page");
                        // pagemax is read only when status is 1, so an error response still
                        // shows its dialog.
                        pagemax=page.getInt("pagemax");
                        JSONArray datas = data.getJSONArray("datas");
                        List<CancellationItem> list = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            UndoFragment.CancellationItem m = new UndoFragment.CancellationItem();
                            m.setId(datas.getJSONObject(i).getString("id"));
                            m.setPrice(datas.getJSONObject(i).getString("price"));
                            String date = datas.getJSONObject(i).getString("created");
                            // created holds the value returned by StringHelper.timeSpanToDate, not
                            // the raw value from the server.
                            m.setCreated(StringHelper.timeSpanToDate(date));
                            m.setNum_over(datas.getJSONObject(i).getString("num_over"));
                            m.setNum_total(datas.getJSONObject(i).getString("num_total"));
                            m.setPrice(datas.getJSONObject(i).getString("price"));
                            m.setType(datas.getJSONObject(i).getString("type"));
                            m.setFlag(datas.getJSONObject(i).getString("flag"));
                            list.add(m);
                        }
                        cancellationAdapter.setList(list);
                        cancellationAdapter.notifyDataSetChanged();
                    } else {
                        // Shows the server's msg text in a dialog with an OK button; the rows and
                        // pagemax keep their previous values.
                        BoxAlertDialog.getAlertDialog(activity, jsonObject.getString("msg"), getString(R.string.ok));
                    }
                    // Completes the refresh for both status branches. A null result or a
                    // JSONException completes it separately.
                    listView.onRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Must be called before onActivityCreated. Until then ename is null, and string concatenation
     * puts the text "null" into the request URL.
     */
    public void setEname(String ename) {
        this.ename = ename;

    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Holds the rows shown in the list. setList merges each parsed page into it according to the
     * fragment's type, and the cancel callback removes a row once the server confirms the cancel.
     */
    class CancellationAdapter extends BaseAdapter {

        private List<CancellationItem> list = null;

        public CancellationAdapter() {
            this.list = new ArrayList<>();
        }

        /**
         * Example: a first page of 20 rows with type 0 replaces everything, and a next page of 20
         * with type 1 gives 40 rows. A response with type 3 is dropped.
         */
        private void setList(List<CancellationItem> list) {
            if (UndoFragment.this.type == 0) {
                this.list.clear();
                this.list.addAll(list);
            } else if (UndoFragment.this.type == 1) {
                this.list.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so an order's id changes whenever rows above it are
            // removed.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            UndoFragment.ViewHolder holder = null;
            // A new row is inflated and its views are cached in a ViewHolder; a recycled row
            // reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_cancellation, null);
                holder = new UndoFragment.ViewHolder();
                holder.amount = (TextView) view.findViewById(R.id.amount_tv);
                holder.orderTye = (TextView) view.findViewById(R.id.orderType);
                holder.price = (TextView) view.findViewById(R.id.cancellation_price);
                holder.deleteConfirm = view.findViewById(R.id.canceelation_tv);
                holder.undone = (TextView) view.findViewById(R.id.undone_amount);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();

            }
            final String price = list.get(position).getPrice();
            final String num_total = list.get(position).getNum_total();
            final String num_over = list.get(position).getNum_over();
            // The decimal count for the price comes from the coin's trade setting and must parse
            // as an int, or Integer.parseInt throws NumberFormatException. Both amounts are
            // formatted with 4 decimals.
            int dec = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
            holder.price.setText(getString(R.string.weituo_price_a) + StringHelper.getPoint(price, dec));
            Log.d("FFFFF", num_total);
            Log.d("FFFFF", StringHelper.getNumberWei(ename) + "");
            holder.amount.setText(StringHelper.getPoint(num_total, 4));
            holder.orderTye = (TextView) view.findViewById(R.id.orderType);
            holder.undone.setText(StringHelper.getPoint(num_over, 4));
            // cate is not filled when the holder is created, so it is looked up on every bind.
            holder.cate = (TextView) view.findViewById(R.id.buy_or_sell_icon);
            // Flag values "1", "2" and "3" each set their own order-type label; any other value
            // sets no text here.
            switch (list.get(position).getFlag()) {
                case "1":
                    holder.orderTye.setText("指値");
                    break;
                case "2":
                    holder.orderTye.setText("成行");
                    break;
                case "3":
                    holder.orderTye.setText("一括");
                    break;
            }
            // Buy rows get a red label and sell rows a green one; any other type value leaves the
            // label untouched.
            if (list.get(position).getType().equals("buy")) {
                holder.cate.setTextColor(activity.getResources().getColor(R.color.red));
                holder.cate.setText(getString(R.string.buy_buy));
            }
            if (list.get(position).getType().equals("sell")) {
                holder.cate.setTextColor(activity.getResources().getColor(R.color.green));
                holder.cate.setText(getString(R.string.sell_sell));
            }
            holder.deleteConfirm.setOnClickListener
                    (new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            activity.progressDialogShow();
                            // The item is captured at click time, so the success path removes that
                            // same object even if the list has shifted by the time the response
                            // arrives.
                            final CancellationItem item = CancellationAdapter.this.list.get(position);
                            HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/ajax/trade/cancel/coin/" + obtanix.BTCBOX.fragment.UndoFragment.this.ename + "/id/" + CancellationAdapter.this.list.get(position).getId(), new HttpCallBack() {

                                @Override
                                public void httpCallBack(String result) {
                                    // The dialog is dismissed before the null check, so it closes
                                    // for every response. A null response then shows no message.
                                    activity.progressDialogDismiss();
                                    if (result == null) {
                                        return;
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);

                                        // get returns the parsed JSON value, so only an integer 1
                                        // counts as success. Any other status, including the
                                        // string "1", shows the server's msg.
                                        if (jsonObject.get("status").equals(1)) {
                                            // Removing by object rather than by index removes the
                                            // cancelled order even if earlier rows were removed in
                                            // the meantime. notifyDataSetChanged then redraws the
                                            // list.
                                            list.remove(item);
                                            cancellationAdapter.notifyDataSetChanged();
                                            BoxAlertDialog.getAlertDialog(activity, getString(R.string.operate_success), getString(R.string.ok));
                                        } else {
                                            BoxAlertDialog.getAlertDialog(activity, jsonObject.getString("msg"), getString(R.string.ok));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
            return view;

        }
    }


    /**
     * One open order as parsed in initData, with every field kept as a string; created holds the
     * converted time.
     */
    public class CancellationItem {

        private String id;
        private String price;
        private String num_total;
        private String num_over;
        private String type;
        private String status;
        private String created;
        private String flag;

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setNum_total(String num_total) {
            this.num_total = num_total;
        }

        public String getNum_total() {
            return num_total;
        }

        public void setNum_over(String num_over) {
            this.num_over = num_over;
        }

        public String getNum_over() {
            return num_over;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getCreated() {
            return created;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();



    }

    @Override
    public void onDestroy() {
        LogUtil.e("UndoFragment","onDestroy");
        super.onDestroy();
        // activity is the instance saved in onActivityCreated, the same one the receiver was
        // registered on.
        if (dynamicReceiver != null) {
            activity.unregisterReceiver(dynamicReceiver);
        }
    }

    /**
     * Caches a row's views so that getView does not look them up again for recycled rows.
     */
    class ViewHolder {
        TextView price;
        TextView amount;
        TextView undone;
        TextView cate;
        View deleteConfirm;
        TextView orderTye;
        ImageView delete;

    }

}
