/*
 * Shows a non-cancelable dialog that lists the individual orders a batch order would place for one
 * coin. The caller sets the values with setText before showing the dialog, because setText
 * upper-cases coinName and stores the param string that the requests reuse. When the view is
 * built, initView attaches an adapter to a pull-to-refresh list whose pulling is disabled.
 * getServerTime then chains two asynchronous posts: the server-time reply feeds initData, and
 * initData's reply fills the adapter with one price/number row per returned entry. The close icon
 * and the positive button dismiss the dialog.
 */
package obtanix.BTCBOX.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.BatchRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.BatchOrderRecordAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchListOrderRemindDialog extends DialogFragment implements View.OnClickListener {
    Button          positiveButton;
    ImageView       tradeDialogClose;
    CheckBox        isDisplay;
    /**
     * Created in initView and filled in the initData callback; initView runs before getServerTime
     * in onCreateView, so the adapter exists when the reply arrives.
     */
    BatchOrderRecordAdapter adapter;
    PullToRefreshListView   toRefreshListView;
    /**
     * Replaced by a new list on each successful batch list reply, so a repeated reply replaces the
     * rows instead of adding to them.
     */
    List<BatchRecordBean>             listBean;

    /**
     * Display strings composed by setText; initData reads coinName and param to build the request
     * path and body.
     */
    private String type;
    private String price;
    private String num;
    private String money;
    private String fee;
    private String amout;
    private float  size;
    private String coinName;
    private String param;

    /**
     * Must be set before a negativeButton click reaches onClick, which calls it directly.
     */
    private DialogListener dialogListener;

    public DialogListener getDialogListener() {
        return dialogListener;
    }
    public void setDialogListener(DialogListener l){
        dialogListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside the dialog do not dismiss it; it closes through the
        // dismiss calls in onClick.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the content is attached, and the
        // transparent background lets the inflated layout's own edges show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.batch_list_dialog_fragment_trade, container, false);
        toRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // initView must run before getServerTime, because the request callback writes into the
        // adapter that initView creates.
        initView();
        getServerTime();
        return view;
    }

    private void initView() {
        // Pulling is disabled, so the labels set below show only if the mode is changed; the
        // last-updated label is the local time, as HH:mm:ss, at the moment the view was built.
        toRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayout proxy = toRefreshListView.getLoadingLayoutProxy();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String str = sdf.format(new Date(System.currentTimeMillis()));
        proxy.setPullLabel(getString(R.string.refreshing));
        proxy.setReleaseLabel(getString(R.string.refresh));
        proxy.setRefreshingLabel(getString(R.string.refreshing));
        proxy.setLastUpdatedLabel(str);
        // The list shows this view whenever the adapter has no rows, both before the reply arrives
        // and when the reply has no entries.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.nodata_emptyview, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.nodata);
        tv.setText("注文できません");
        toRefreshListView.setEmptyView(emptyView);
        adapter = new BatchOrderRecordAdapter(getActivity());
        toRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is 91.5% of the screen width, truncated: on a 1080 px screen, 1080 × 0.915 =
            // 988.2, which becomes 988 px. Height follows the content.
            int width = (int) (metrics.widthPixels * 0.915);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tradeDialogClose = (ImageView) view.findViewById(R.id.cancle);
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        isDisplay = (CheckBox) view.findViewById(R.id.is_display);

        positiveButton.setOnClickListener(this);
        tradeDialogClose.setOnClickListener(this);

        //避免用户出现空指针
        if (TextUtils.isEmpty(type)){
            type = "";
        }
        // setText already replaces an empty price, num, money or amout, so these defaults matter
        // for type and fee, and for every field when setText was never called.
        if (TextUtils.isEmpty(price)){
            price = "";
        }
        if (TextUtils.isEmpty(num)){
            num = "";
        }
        if (TextUtils.isEmpty(money)){
            money = "";
        }
        if (TextUtils.isEmpty(fee)){
            fee = "";
        }
        if (TextUtils.isEmpty(amout)){
            amout = "";
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Must be called before show: coinName is upper-cased unconditionally, and initData later uses
     * coinName and param. An empty price, num, money or amout becomes "0" before the units are
     * added. For example, ("一括買い", "", "btc", "3", "", ...) stores price "0 JPY/BTC", num "3 BTC"
     * and money "0 JPY". type and fee are stored as given.
     */
    public void setText(String type, String price, String coinName,String num, String money, String fee, String amout,String param) {
        if (TextUtils.isEmpty(price)){
            price = "0";
        }
        if (TextUtils.isEmpty(num)){
            num = "0";
        }
        if (TextUtils.isEmpty(money)){
            money = "0";
        }
        if (TextUtils.isEmpty(amout)){
            amout = "0";
        }
        this.type = type;
        this.price = price + " JPY/" + coinName.toUpperCase();
        this.coinName = coinName;
        this.num = num + " " + coinName.toUpperCase();
        this.money = money + " JPY";
        this.fee = fee;
        this.amout = amout;
        this.param = param;
    }

    public void setTextSize(float size) {
        this.size = size;
    }

    @Override
    public void onClick(View v) {
        // The close icon and the positive button both dismiss the dialog; only the negativeButton
        // case reports to the listener, and it passes the checkbox state.
        switch (v.getId()) {
            case R.id.cancle:
                dismiss();
                break;
            case R.id.positiveButton:
                dismiss();
                break;
            case R.id.negativeButton:
                // 交易
                dialogListener.onConfirm(this,isDisplay.isChecked());
                break;
        }
    }

    /**
     * 取回服务器时间，用其获取批量订单列表
     */
    private void getServerTime() {
        // The reply's data field holds the time that is passed on to initData; a reply that is not
        // JSON or has no data field is printed, and no list request is made.
        HttpUtil.AsyncPostRequest((BaseActivity) getActivity(), "https://appapi.exchange.example/ajax/trade/servertime", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String httpResult) {
                try {
                    JSONObject object = new JSONObject(httpResult);
                    String time = object.getString("data");
                    initData(time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData(String time) {

        // The coin name forms the last path segment; the body is the caller's param string
        // followed by &form_time= and the server time.
        HttpUtil.AsyncPostRequest(getActivity(), "https://appapi.exchange.example/ajax/trade/batchList/coin/" + coinName,
                param + "&form_time=" + time, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String httpResult) {
                        // A dialog closed before the reply is no longer attached to show it.
                        if (httpResult != null && isAdded()) {
                            try {
                                JSONObject obj = new JSONObject(httpResult);
                                int status = obj.getInt("status");
                                // Status 0 shows the server's msg in an alert and leaves the list
                                // as it was. Any other status reads the nested data.data object
                                // and iterates its keys in whatever order JSONObject yields them,
                                // so row order need not follow the server's order. Each value must
                                // carry price and number.
                                if(status == 0){
                                    BoxAlertDialog.getAlertDialog(getActivity(),obj.getString("msg"),getString(R.string.ok));
                                }else {
                                    JSONObject object = obj.getJSONObject("data");
                                    JSONObject listOrder = object.getJSONObject("data");
                                    listBean = new ArrayList<BatchRecordBean>();
                                    Iterator<String> iterator = listOrder.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        JSONObject keyValue = listOrder.getJSONObject(key);

                                        String orderPrice = keyValue.getString("price");
                                        String orderNumber = keyValue.getString("number");
                                        // The amount is passed through StringHelper.getPoint with
                                        // 5 before it is stored for display.
                                        orderNumber = StringHelper.getPoint(orderNumber,5);
                                        BatchRecordBean bean = new BatchRecordBean();
                                        bean.setPrice(orderPrice);
                                        bean.setNumber(orderNumber);
                                        listBean.add(bean);
                                    }
                                    // The adapter receives the whole new list, and
                                    // notifyDataSetChanged redraws it; an empty list brings up the
                                    // empty view.
                                    adapter.getData(listBean, 0);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A missing key or malformed reply stops processing, and rows
                                // gathered up to that point are never handed to the adapter.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Callbacks for the dialog's actions; onConfirm receives the dialog and whether the checkbox
     * is checked. This class calls only onConfirm.
     */
    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isSelected);
        void onCancel(DialogFragment dialog);
    }
}
