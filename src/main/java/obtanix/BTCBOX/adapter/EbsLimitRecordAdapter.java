/*
 * Shows limit-order records in item_ebs_limit_record_activity rows. getData loads records into
 * listBean and records coinName, which getView uses on each bind to look up how many decimals the
 * price gets. Each row shows price, amount and status. A type of "1" colors the row red with one
 * label, and any other type colors it green with the other; the color covers the type, amount and
 * status texts.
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

public class EbsLimitRecordAdapter extends BaseAdapter {
    private Activity context;
    private List<EbsRecordBean> listBean = new ArrayList<>();
    private String coinName;

    public EbsLimitRecordAdapter(Activity context) {
        this.context = context;
    }

    /**
     * coinName is stored before the hand check, so it is updated for any hand value. hand 0 takes
     * over the caller's list object and hand 1 appends to the current list. No
     * notifyDataSetChanged is called here, so the caller must trigger the refresh.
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
        // TextViews are looked up only when a row is first inflated and come back from the tag on
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ebs_limit_record_activity, null);

            viewHold = new ViewHold();
            viewHold.type = (TextView) convertView.findViewById(R.id.typeText);
            viewHold.status = (TextView) convertView.findViewById(R.id.orderStatus);
            viewHold.price = (TextView) convertView.findViewById(R.id.orderPrice);
            viewHold.orderNum = (TextView) convertView.findViewById(R.id.orderNum);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // The decimal count comes back as a string and goes through Integer.parseInt, which throws
        // NumberFormatException for a null or non-integer value.
        String decimalCount = StringHelper.getCoinDecimalCount(coinName, "vend");
        Log.d("decimalCount2------",coinName);
        int decima = Integer.parseInt(decimalCount);
        String price = StringHelper.getPoint(listBean.get(position).getPrice(), decima);
        viewHold.price.setText(price);
        // The amount is shown as the raw record string with no decimal formatting, unlike the
        // price above.
        viewHold.orderNum.setText(listBean.get(position).getNum());

        // Only the exact string "1" selects the red branch; every other type, an empty one
        // included, gets the green label, and a null type throws NullPointerException.
        if (listBean.get(position).getType().equals("1")) {
            viewHold.type.setText("買");
            viewHold.type.setTextColor(context.getResources().getColor(R.color.red));
            viewHold.orderNum.setTextColor(context.getResources().getColor(R.color.red));
            viewHold.status.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHold.type.setText("売");
            viewHold.type.setTextColor(context.getResources().getColor(R.color.green));
            viewHold.orderNum.setTextColor(context.getResources().getColor(R.color.green));
            viewHold.status.setTextColor(context.getResources().getColor(R.color.green));
        }

        // The status color was already set in the branch above, so both the status text and its
        // color are refreshed on every bind.
        viewHold.status.setText(listBean.get(position).getStatus());
        return convertView;
    }

    class ViewHold{
        private TextView type,status,price,orderNum;
    }
}
