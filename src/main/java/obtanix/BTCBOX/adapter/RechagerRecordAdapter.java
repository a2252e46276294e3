/*
 * Binds deposit-record beans into list rows and lets a pending row send a cancel request. The
 * owning activity pushes data through getData, which either replaces or appends to the backing
 * list. getView then reads each bean by position to fill a recycled row. A cancel result is shown
 * in a dialog on the given Activity, and on success a "RechagerRecordCancle" broadcast is sent for
 * any registered receiver.
 */
package obtanix.BTCBOX.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.RechargeRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechagerRecordAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before the first getData call. Flag 0 swaps in the
     * caller's own list, so later appends with flag 1 mutate that caller-owned list.
     */
    private List<RechargeRecordBean> listBean = new ArrayList<>();
    /**
     * Kept as an Activity rather than a plain Context because the cancel callback shows dialogs
     * and sends broadcasts from it.
     */
    private Activity context;

    public RechagerRecordAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Flag 0 replaces the list and flag 1 appends to it. Flag 3 appends and then clears the
     * appended range, and any other flag changes nothing. None of these notify the adapter, so the
     * caller must call notifyDataSetChanged.
     */
    public void getData(List<RechargeRecordBean> data, int flag) {
        if (flag == 0) {
            this.listBean = data;
        } else if (flag == 1) {
            listBean.addAll(data);
        } else if (flag == 3) {
            int size = listBean.size();
            listBean.addAll(data);
            // Example: with 4 existing items and 2 new ones, subList(4, 6) is cleared, leaving the
            // original 4.
            listBean.subList(size, listBean.size()).clear();
        }
    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rechagerecord_activity, null);
            viewHold = new ViewHold();

            viewHold.created = (TextView) convertView.findViewById(R.id.created);
            viewHold.money = (TextView) convertView.findViewById(R.id.amount);
            viewHold.status = (TextView) convertView.findViewById(R.id.payback);
            viewHold.msg = (TextView) convertView.findViewById(R.id.fee);

            // The fee_total view is reused as this row's cancel button.
            viewHold.cancle = (TextView) convertView.findViewById(R.id.fee_total);
            viewHold.bankInfo = (TextView) convertView.findViewById(R.id.bankInfo);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        //setData
        viewHold.created.setText(StringHelper.timeSpanToDateTime1(listBean.get(position).getCreated().toString().trim()));
        // Drops a trailing ".00", e.g. "1500.00" becomes "1500"; "1500.005" stays unchanged.
        viewHold.money.setText(listBean.get(position).getMoney().toString().replaceAll("\\.00$", ""));
        viewHold.msg.setText(listBean.get(position).getMsg().toString());

        // Only the status text "待ち" gets a green label and a visible cancel button. Both branches
        // must set color and visibility because a row may be reused from the other case.
        if (listBean.get(position).getStatus().equals("待ち")) {
            viewHold.status.setTextColor(context.getResources().getColor(R.color.background_green));
            viewHold.cancle.setVisibility(View.VISIBLE);
        } else {
            viewHold.status.setTextColor(context.getResources().getColor(R.color.red));
            viewHold.cancle.setVisibility(View.GONE);
        }

        // Type "5" selects one fixed bank-transfer label, and any other type selects the other.
        if (listBean.get(position).getType().equals("5")) {
            viewHold.bankInfo.setText("住信ＳＢＩネット銀行へ振込");
        } else {
            viewHold.bankInfo.setText("イオン銀行へ振込");
        }
        viewHold.status.setText(listBean.get(position).getStatus().toString());


        viewHold.cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record id, trimmed, is appended to the cancel path, and the request runs
                // asynchronously through HttpUtil. The listener captured position at bind time.
                HttpUtil.AsyncGetRequest(context, "https://appapi.exchange.example/ajax/transfer/cancel/coin/cny/id/" + listBean.get
                        (position).getId().toString().trim(), new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // A string status "1" counts as success. A JSONException is only
                            // printed, so the user sees nothing.
                            if (obj.getString("status").equals("1")) {
                                BoxAlertDialog.getAlertDialog(context, context.getString(R.string.operate_success), context.getString(R.string.ok));
                                Intent intent = new Intent().setAction("RechagerRecordCancle");
                                context.sendBroadcast(intent);
                            } else if (obj.get("status").equals(0)) {
                                BoxAlertDialog.getAlertDialog(context, obj.getString("msg"), context.getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return convertView;
    }

    class ViewHold {
        TextView id;
        TextView created;
        TextView money;
        TextView status;
        TextView msg;
        TextView cancle;
        TextView bankInfo;
    }
}
