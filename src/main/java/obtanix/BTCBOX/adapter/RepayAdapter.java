/*
 * Fills rows of the unpaid-borrowing list from RepayBean items and opens RepayDetail from a row's
 * button. getData replaces or appends the data, and getView formats each bean's fields, several as
 * composite strings. The click handler adds the amount and fee_over into a total and passes it,
 * with other fields, as intent extras.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.RepayBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.RepayDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 未还款页面
 */
public class RepayAdapter extends BaseAdapter {
    private List<RepayBean> listBean = new ArrayList<>();
    private Context context;

    public RepayAdapter(Context context) {
        this.context = context;
    }

    /**
     * Flag 0 replaces the list with the caller's and flag 1 appends. Other flags are ignored, and
     * nothing notifies the adapter.
     */
    public void getData(List<RepayBean> data, int flag) {
        if (flag == 0)
            this.listBean = data;
        else if (flag == 1)
            this.listBean.addAll(data);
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
        // A recycled row carries its ViewHold in the tag, so the views are looked up once per
        // inflation.
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nopay_fragment, null);
            viewHold = new ViewHold();

            viewHold.id = (TextView) convertView.findViewById(R.id.borrowing_id);
            viewHold.created = (TextView) convertView.findViewById(R.id.created);
            viewHold.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHold.payback = (TextView) convertView.findViewById(R.id.payback);

            viewHold.fee_total = (TextView) convertView.findViewById(R.id.fee_total);
            viewHold.amount_over = (TextView) convertView.findViewById(R.id.amount_over);
            viewHold.login_btn = (TextView) convertView.findViewById(R.id.login_btn);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        //setData
        viewHold.id.setText(listBean.get(position).getId().toString() + "]");
        viewHold.created.setText(listBean.get(position).getCreated().toString());
        viewHold.amount.setText(listBean.get(position).getAmount().toString());
        // toPlainString avoids exponent notation after stripping, e.g. "12.5000" gives "12.5" and
        // "100.00" gives "100".
        BigDecimal bigDecimal = new BigDecimal(listBean.get(position).getPayback()).stripTrailingZeros();
        viewHold.payback.setText(bigDecimal.toPlainString());
        // Only the exact string "0.0000" is forced to "0"; other spellings keep the stripped text.
        if (listBean.get(position).getPayback().equals("0.0000")) {
            viewHold.payback.setText("0");
        }
        // Shows "fee_total(fee)", e.g. "30(5)".
        viewHold.fee_total.setText(listBean.get(position).getFee_total().toString() + "(" + listBean.get(position)
                .getFee() + ")");
        // Shows "amount_over(amount+fee_total)", e.g. "1030(1000+30)". The parts are joined as
        // text, not summed.
        viewHold.amount_over.setText(listBean.get(position).getAmount_over().toString() + "(" + listBean.get
                (position).getAmount().toString() + "+" + listBean.get(position).getFee_total().toString() + ")");
        viewHold.login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses BigDecimal for an exact sum, e.g. "1000" plus "30.5" gives "1030.5". A
                // non-numeric string throws NumberFormatException, and only the amount is trimmed.
                BigDecimal amount = new BigDecimal(listBean.get(position).getAmount().toString().trim()).add(new
                        BigDecimal(listBean.get(position).getFee_over().toString()));

                Intent intent = new Intent(context, RepayDetail.class);
                // The id extra is sent with "?" appended.
                intent.putExtra("id", listBean.get(position).getId().toString().trim() + "?");
                intent.putExtra("amount", amount.toString());
                intent.putExtra("amountToall", listBean.get(position)
                        .getAmount_over().toString());
                // The "fee_over" extra carries the fee_total value, while the summed amount above
                // uses getFee_over.
                intent.putExtra("fee_over", listBean.get(position)
                        .getFee_total().toString());
                context.startActivity(intent);
            }
        });


        return convertView;
    }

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


    }
}
