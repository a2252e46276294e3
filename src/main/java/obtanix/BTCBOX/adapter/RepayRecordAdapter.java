/*
 * Shows repayment-history rows from RepayRecordBean items in a list adapter. getData replaces or
 * appends the data. getView prints the repayment with its fee and capital and marks status "1"
 * rows with a green common label. Other rows get the layout's own payback color and text back,
 * captured when the row was first inflated.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.RepayRecordBean;
import obtanix.BTCBOX.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 还款记录的适配器
 */
public class RepayRecordAdapter extends BaseAdapter {
    private Context context;

    /**
     * Type 0 replaces this reference with the caller's list, so a later append mutates that list.
     */
    private List<RepayRecordBean> listBean = new ArrayList<>();


    public RepayRecordAdapter(Context context) {
        this.context = context;
    }

    // 获取数据 type=0           直接赋值
    //          type=1           追加数据
    public void getData(List<RepayRecordBean> data, int type) {
        // Other type values are ignored, and the adapter is not notified.
        if (type == 0)
            this.listBean = data;
        else if (type == 1) {
            listBean.addAll(data);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repayrecord_fragment, null);
            viewHold = new ViewHold();

            viewHold.id = (TextView) convertView.findViewById(R.id.borrowing_id);
            viewHold.created = (TextView) convertView.findViewById(R.id.created);
            viewHold.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHold.payback = (TextView) convertView.findViewById(R.id.payback);
            // Captures the layout's default payback color and text once per inflated row. A
            // recycled row that was turned green can then be restored.
            viewHold.paybackColors = viewHold.payback.getTextColors();
            viewHold.paybackText = viewHold.payback.getText();

            viewHold.amount_over = (TextView) convertView.findViewById(R.id.amount_over);
            viewHold.fee_over = (TextView) convertView.findViewById(R.id.fee_over);
            viewHold.login_btn = (TextView) convertView.findViewById(R.id.login_btn);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        //setData
        viewHold.id.setText(listBean.get(position).getId().toString() + "]");
        viewHold.created.setText(listBean.get(position).getCreated().toString());
        // A null or non-numeric repayment string makes the constructor throw.
        BigDecimal bigDecimal = new BigDecimal(listBean.get(position).getRepayment());
        // Shows "repayment(fee+capital)", e.g. "1200.500" with fee 200 and capital 1000 gives
        // "1200.5(200+1000)". BigDecimal's toString may use an exponent after stripping, so "1000"
        // prints as "1E+3".
        viewHold.amount.setText(bigDecimal.stripTrailingZeros() + "(" + listBean.get(position).getFee() + "+" + listBean.get
                (position).getCapital().toString() + ")");
        // Both branches set the color and text because the view may come from a row with the other
        // status.
        if (listBean.get(position).getStatus().equals("1")) {
            viewHold.payback.setTextColor(context.getResources().getColor(R.color.background_green));
            viewHold.payback.setText(context.getString(R.string.pay_back_common));

        } else {
            viewHold.payback.setTextColor(viewHold.paybackColors);
            viewHold.payback.setText(viewHold.paybackText);
        }

        // The amount_over view shows the record's oid.
        viewHold.amount_over.setText(listBean.get(position).getOid().toString());


        return convertView;
    }

    /**
     * 还款记录中各种数据类型对应ＴｅｘｔＶｉｅｗ
     */
    class ViewHold {
        TextView id;
        TextView created;
        TextView amount;
        TextView payback;

        TextView fee;
        TextView fee_total;
        TextView amount_over;

        TextView fee_over;
        TextView login_btn;

        ColorStateList paybackColors;
        CharSequence paybackText;


    }
}
