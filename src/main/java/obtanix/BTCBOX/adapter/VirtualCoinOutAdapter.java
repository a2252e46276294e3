/*
 * Binds outgoing coin transfer records to list rows, showing the time, wallet, amount, the amount
 * actually paid out and the status, plus a cancel button on pending rows. The owner fills the list
 * through getData and then refreshes the list view, because getData does not notify it. getView
 * reuses row views through a ViewHold kept as the view tag. Pressing cancel sends an async GET
 * with the adapter's coin and the row id. On success it broadcasts the "VirtaulCoinOutCancel"
 * action and shows the server message in a dialog.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.VirtualCoinOutBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 虚拟币转出适配器
 ************************************************/

public class VirtualCoinOutAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before any data arrives; type 0 in getData replaces it
     * with the caller's own list object.
     */
    private List<VirtualCoinOutBean>    listBean = new ArrayList<>();
    private Context                     context;
    /**
     * Coin given at construction; only the cancel request URL uses it, while amounts are formatted
     * with each row's own coin.
     */
    private String                      coin;
    DecimalFormat                       df       = new DecimalFormat("#####0.00");
    DecimalFormat                       df1      = new DecimalFormat("#####0");


    public VirtualCoinOutAdapter(Context context, String coin) {
        this.context = context;
        this.coin = coin;
    }

    /**
     * Type 0 keeps a reference to the caller's list, so later changes the caller makes show up
     * here; type 1 appends to the current list; any type other than 0, 1 or 3 leaves the list as
     * it is.
     */
    public void getData(List<VirtualCoinOutBean> listBean, int type) {
        if (type == 0) {
            this.listBean = listBean;
        } else if (type == 1) {
            this.listBean.addAll(listBean);
        } else if (type == 3) {
            int size = this.listBean.size();
            this.listBean.addAll(listBean);
            this.listBean.subList(size, this.listBean.size()).clear();
        }

    }

    @Override public int getCount() {
        return listBean.size();
    }

    @Override public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and caches the child views only when there is no recycled row; every field is
     * rebound on each call, since a recycled row still shows another record's values and cancel
     * visibility.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_virtual_coinrecord_out_mb, null);
            viewHold = new ViewHold();
            viewHold.created = (TextView) convertView.findViewById(R.id.created);
            viewHold.wallet = (TextView) convertView.findViewById(R.id.wallet);
            viewHold.number = (TextView) convertView.findViewById(R.id.number);
            viewHold.pay = (TextView) convertView.findViewById(R.id.pay);
            viewHold.status = (TextView) convertView.findViewById(R.id.status);
            viewHold.cancle = (TextView) convertView.findViewById(R.id.cancle);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.created.setText(StringHelper.timeSpanToDateTime1(listBean.get(position).getCreated().toString().trim()));
        viewHold.wallet.setText(listBean.get(position).getWallet().toString());
        // The number must be a numeric string; the BigDecimal constructor throws
        // NumberFormatException otherwise, and getPoint then cuts it to the coin's decimal count.
        String number = new BigDecimal(listBean.get(position).getNumber()).toString();
        String coin = listBean.get(position).getCoin();
        viewHold.number.setText(StringHelper.getPoint(number, StringHelper.getNumberWei(coin)));

        new BigDecimal(listBean.get(position).getPay()).toString();

        VirtualCoinOutBean virtualCoinOutBean = listBean.get(position);
        // BTC/BCC 实际转出金额 = 转出数量 - 手续费（无手续费时按0.001计）

        if ("btc".equals(virtualCoinOutBean.getCoin().toLowerCase()) || "bcc"
            .equals(virtualCoinOutBean.getCoin().toLowerCase())) {

            // For BTC and BCC the paid amount is chosen in this order: cancelled rows show 0, then
            // a positive pay value is shown as given, otherwise number minus fee. For example,
            // number "1.2" with fee "0.0005" gives 1.1995.
            String val;
            if ("取消済み".equals(virtualCoinOutBean.getStatus())) {
                val = "0";
            } else if (Double.parseDouble(virtualCoinOutBean.getPay()) > 0) {
                val = virtualCoinOutBean.getPay();
            } else {
                if (Double.parseDouble(virtualCoinOutBean.getFee()) > 0) {
                    val = new BigDecimal(virtualCoinOutBean.getNumber())
                        .subtract(new BigDecimal(virtualCoinOutBean.getFee())).toString();
                } else {
                    // BigDecimal("0.001") keeps the exact decimal value. For example,
                    // "0.5" gives 0.499 here, and getPoint trims it to the
                    // coin's decimal count.
                    val = new BigDecimal(virtualCoinOutBean.getNumber()).subtract(new BigDecimal("0.001")).toString();
                }
            }
            viewHold.pay.setText(StringHelper.getPoint(val, StringHelper.getNumberWei(coin)));

        } else {// 其他币种
            // Other coins always show number minus fee; number "10" with fee "0.5" gives 9.5.
            String st0 = new BigDecimal(listBean.get(position).getNumber()).subtract(new BigDecimal
                (listBean.get(position).getFee())).toString();
            viewHold.pay.setText(StringHelper.getPoint(st0, StringHelper.getNumberWei(coin)));
        }

        // Only the "待ち" status counts as pending: green text and a visible cancel button. Every
        // other status gets red text and no button.
        if (listBean.get(position).getStatus().toString().equals("待ち")) {
            viewHold.status.setTextColor(context.getResources().getColor(R.color.green));
            viewHold.cancle.setVisibility(View.VISIBLE);
        } else {
            viewHold.status.setTextColor(context.getResources().getColor(R.color.red));
            viewHold.cancle.setVisibility(View.GONE);
        }
        viewHold.status.setText(listBean.get(position).getStatus().toString());

        // A listener is set on every bind, replacing the one from the row's earlier record, so the
        // click cancels the record now shown at this position.
        viewHold.cancle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {


                HttpUtil.AsyncGetRequest(context, "https://appapi.trade.example/ajax/transfer/cancel/coin/"
                    + VirtualCoinOutAdapter.this.coin + "/id/" + listBean
                    .get(position).getId().toString().trim(), new HttpCallBack() {
                    @Override public void httpCallBack(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A status other than 1 or 0 produces no dialog and no broadcast.
                            if (jsonObject.getInt("status") == 1) {
                                Intent intent = new Intent();
                                intent.setAction("VirtaulCoinOutCancel");
                                context.sendBroadcast(intent);
                                CustomAlertDialog.normalAlert(
                                    context.getString(R.string.operate_success), jsonObject.getString("msg"),
                                    context.getString(R.string.ok), context);

                            } else if (jsonObject.getInt("status") == 0) {
                                CustomAlertDialog.normalAlert(
                                    context.getString(R.string.operate_fail), jsonObject.getString("msg"),
                                    context.getString(R.string.ok), context);
                            }

                        } catch (JSONException e) {
                            // A response that is not JSON, or lacks status or msg, is only logged,
                            // and the user sees nothing.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    class ViewHold {
        TextView id;
        TextView created;
        TextView wallet;
        TextView number;
        TextView pay;
        TextView status;
        TextView cancle;
        TextView confirm;

    }

}
