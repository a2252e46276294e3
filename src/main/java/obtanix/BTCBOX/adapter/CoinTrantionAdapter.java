/*
 * Binds order records to item_cancellation_person rows and lets the user cancel an order from its
 * row. setData loads records into listBean together with the coin name ename. getView fills a row
 * only when the record's status is "2", and that row's cancel text sends an asynchronous GET to a
 * cancel endpoint built from ename and the order id. When the JSON reply reports status 1, a
 * broadcast with the action given to the constructor is sent so a registered receiver can react;
 * any other reply is only logged.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinTrantionBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows for a list of orders. Only rows whose status is "2" are filled in and get a working cancel
 * button; any other row is returned with its texts cleared and no cancel action.
 */
public class CoinTrantionAdapter extends BaseAdapter{

    private Context context;
    private List<CoinTrantionBean> listBean = new ArrayList<>();
    DecimalFormat df = new DecimalFormat("#####0.00");
    /**
     * Holds the id of the last status-"2" row bound, so it changes on every such bind; each click
     * handler keeps its own final copy instead.
     */
    private String id;
    /**
     * Action of the broadcast sent after a successful cancel; it is fixed at construction.
     */
    private String broadcastAction;
    private String ename;

    public CoinTrantionAdapter(Context context, String broadcastAction) {
        this.context = context;
        this.broadcastAction=broadcastAction;
    }

    /**
     * hand 0 takes over the caller's list object itself, so a later hand 1 call appends into that
     * same object. hand 1 appends after the current rows. A hand value other than 0, 1 or 2 leaves
     * both the rows and ename unchanged. No notifyDataSetChanged is called here, so the caller
     * must trigger the refresh.
     */
    public void setData(List<CoinTrantionBean> listBean, int hand, String ename){
        if(hand==0){
            this.listBean = listBean;
            this.ename = ename;
        }
        else if(hand==1){
            this.listBean.addAll(listBean);
            this.ename = ename;
        }
        else if (hand==2){
            int temp_size =this.listBean.size();
            this.listBean.addAll(listBean);
            this.listBean.subList(temp_size, this.listBean.size()).clear();
            this.ename = ename;
        }
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int i) {
        return listBean.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHold viewHold;
        // A row is inflated only when no recycled view is offered; its TextViews are looked up
        // once and kept in the tag, so later binds skip findViewById.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cancellation_person, null);
            viewHold = new ViewHold();
            viewHold.type = (TextView)convertView.findViewById(R.id.buy_or_sell_icon);
            viewHold.orderType = (TextView)convertView.findViewById(R.id.orderType);
            viewHold.price = (TextView)convertView.findViewById(R.id.cancellation_price);
            viewHold.num_total = (TextView)convertView.findViewById(R.id.amount_tv);
            viewHold.num_over = (TextView)convertView.findViewById(R.id.undone_amount);
            viewHold.canceelation_tv = (TextView)convertView.findViewById(R.id.canceelation_tv);
            convertView.setTag(viewHold);
        }else{
            viewHold = (ViewHold)convertView.getTag();
        }
        // getStatus() must not be null here, or equals throws a NullPointerException.
        if(listBean.get(i).getStatus().equals("2")){
            id = listBean.get(i).getId();
            // the order cancelled by this row's button
            final String orderId = id;
            // A type other than "buy" or "sell" leaves the label's text and color as they were on
            // this view.
            if (listBean.get(i).getType().toString().equals("buy")){
                viewHold.type.setTextColor(context.getResources().getColor(R.color.red));
                viewHold.type.setText(context.getString(R.string.buy_buy));
            }else if (listBean.get(i).getType().toString().equals("sell")){
                viewHold.type.setTextColor(context.getResources().getColor(R.color.green));
                viewHold.type.setText(context.getString(R.string.sell_sell));
            }
            // Flags 1, 2 and 3 each map to a fixed label. Any other flag leaves the label as it
            // was on this view, and a null flag makes the String switch throw a
            // NullPointerException.
            switch (listBean.get(i).getFlag()) {
                case "1":
                    viewHold.orderType.setText("指値");
                    break;
                case "2":
                    viewHold.orderType.setText("成行");
                    break;
                case "3":
                    viewHold.orderType.setText("一括");
                    break;
            }
            // The price is parsed as a BigDecimal first, so a non-numeric value throws
            // NumberFormatException before the price text is set. StringHelper.getPoint is passed
            // 0 here and 4 for the two amounts below.
            String temp = new BigDecimal(listBean.get(i).getPrice().toString()).toString();
            viewHold.price.setText(context.getString(R.string.weituo_price)+":"+ StringHelper.getPoint(temp, 0));

            String type = listBean.get(i).getName();

            String temp1 = new BigDecimal(listBean.get(i).getNum_total().toString()).toString();
            String temp2 = new BigDecimal(listBean.get(i).getNum_over()).toString();
            viewHold.num_total.setText(StringHelper.getPoint(temp1, 4));
            viewHold.num_over.setText(StringHelper.getPoint(temp2, 4));
            viewHold.canceelation_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ename is read from the field when the click happens, so a setData call
                    // between bind and click changes the coin in the request, while orderId stays
                    // fixed from bind time.
                    HttpUtil.AsyncGetRequest(context, "https://api.tradeapp.example/ajax/trade/cancel/coin/"+ename+"/id/" + orderId, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // get returns the parsed value, so only a numeric 1 passes and a
                                // string "1" falls to the else branch. A reply with no status key
                                // throws JSONException, which the catch only prints.
                                if (jsonObject.get("status").equals(1)) {
                                    Intent intent = new Intent();
                                    intent.setAction(broadcastAction);
                                    context.sendBroadcast(intent);
                                } else {
                                    LogUtil.e("---撤单失败","fail");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            // Rows of any other status are blanked and lose their click handler, because a
            // recycled view would otherwise keep the previous order's text and cancel action.
            viewHold.type.setText("");
            viewHold.orderType.setText("");
            viewHold.price.setText("");
            viewHold.num_total.setText("");
            viewHold.num_over.setText("");
            viewHold.canceelation_tv.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Cache of one row's TextViews, stored as the row view's tag.
     */
    class ViewHold{
        private TextView type,status_tv,num_total,price,created,operation,canceelation_tv,num_over,orderType;
    }
}
