/*
 * Shows order records in item_ebs_record_activity rows with creation time, money, price, amount,
 * type and status. getData loads records into listBean together with coinName. getView formats
 * each row: the time through StringHelper.timeSpanToDateTime1, the money with a trailing ".00"
 * removed, and the price to the decimal count looked up for coinName. Type "1" gets the red label
 * and any other type the green one, and only the type text is colored.
 */
package obtanix.BTCBOX.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.EbsRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class EbsRecordAdapter extends BaseAdapter {
    private Activity context;
    private List<EbsRecordBean> listBean = new ArrayList<>();
    private String coinName;

    public EbsRecordAdapter(Activity context) {
        this.context = context;
    }

    /**
     * hand 0 uses the caller's list object itself and hand 1 appends to the current list, while
     * coinName is updated for every hand value. The caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void getData(List<EbsRecordBean> listBean, int hand, String coinName) {
        this.coinName = coinName;
        if (hand == 0) {
            this.listBean = listBean;
        } else if (hand == 1) {
            this.listBean.addAll(listBean);
        } else if (hand == 3) {
            int temp_size = this.listBean.size();
            this.listBean.addAll(listBean);
            this.listBean.subList(temp_size, this.listBean.size()).clear();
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ebs_record_activity, null);

            viewHold = new ViewHold();
            viewHold.type = (TextView) convertView.findViewById(R.id.typeText);
            viewHold.orderMoney = (TextView) convertView.findViewById(R.id.orderMoney);
            viewHold.status = (TextView) convertView.findViewById(R.id.orderStatus);
            viewHold.price = (TextView) convertView.findViewById(R.id.orderPrice);
            viewHold.createTime = (TextView) convertView.findViewById(R.id.createTime);
            viewHold.orderNum = (TextView) convertView.findViewById(R.id.orderNum);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // form_time is trimmed before conversion, so surrounding spaces in the record never reach
        // the converter.
        String createTime = listBean.get(position).getForm_time().toString().trim();
        String temp1 = StringHelper.timeSpanToDateTime1(createTime);
        viewHold.createTime.setText(temp1);
        // The regex strips only a final ".00": "12.00" becomes "12", while "12.50" and "12.0" stay
        // as they are.
        String temp2 = listBean.get(position).getMoney().toString().replaceAll("\\.00$", "");
        viewHold.orderMoney.setText(temp2);
        // Integer.parseInt throws NumberFormatException if the looked-up count is null or not an
        // integer.
        String decimalCount = StringHelper.getCoinDecimalCount(coinName, "vend");
        Log.d("decimalCount3------",coinName);
        int decima = Integer.parseInt(decimalCount);
        String price = StringHelper.getPoint(listBean.get(position).getPrice(), decima);
        viewHold.price.setText(price);
        viewHold.orderNum.setText(listBean.get(position).getNum());

        // Only "1" gives the red label, other values fall to green, and a null type throws
        // NullPointerException. Unlike the limit-record rows, amount and status keep their layout
        // color here.
        if (listBean.get(position).getType().equals("1")) {
            viewHold.type.setText("買");
            viewHold.type.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHold.type.setText("売");
            viewHold.type.setTextColor(context.getResources().getColor(R.color.green));
        }

        viewHold.status.setText(listBean.get(position).getStatus());
        return convertView;
    }

    class ViewHold{
        private TextView type,status,createTime,price,orderMoney,orderNum;
    }
}
