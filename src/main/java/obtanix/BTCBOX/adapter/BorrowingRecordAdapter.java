/*
 * Lists borrowing records, each row showing the id, creation time, amount, fees, repayment state
 * and remaining amount, with a repay button that opens RepayDetail. getData fills the single list
 * that getCount, getItem and getView read. getView computes the remaining amount as amount_over
 * plus fee_over for each row, and the status code picks the label, its color and whether the
 * button shows.
 */
package obtanix.BTCBOX.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.RepayBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.RepayDetail;
import obtanix.BTCBOX.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BorrowingRecordAdapter extends BaseAdapter {
    private Context context;
    private List<RepayBean> listBean = new ArrayList<>();

    public BorrowingRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Mode 0 keeps the caller's list by reference, so a later mode 1 append also changes that
     * list; mode 1 appends; any other mode does nothing.
     */
    public void getData(List<RepayBean> data, int isAddOrReset) {
        if (isAddOrReset == 0) {
            this.listBean = data;
        } else if (isAddOrReset == 1) {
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHold hold;
        // Computed for every row before binding, even status 4, which shows 0; a non-numeric
        // amount_over or fee_over makes the BigDecimal constructor throw NumberFormatException and
        // stops the bind.
        BigDecimal amountsOver = new BigDecimal(listBean.get(position).getAmount_over().toString().trim()).add(new BigDecimal(listBean.get(position).getFee_over().toString()));
        // A recycled view brings its cached holder, so every field below must be written on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_borrowing_record, null);
            hold = new ViewHold();

            hold.id = (TextView) convertView.findViewById(R.id.borrowing_id);
            hold.created = (TextView) convertView.findViewById(R.id.created);
            hold.amount = (TextView) convertView.findViewById(R.id.amount);
            hold.payback = (TextView) convertView.findViewById(R.id.payback);
            hold.fee_total = (TextView) convertView.findViewById(R.id.fee_total);
            hold.amount_over = (TextView) convertView.findViewById(R.id.amount_over);
            hold.login_btn = (TextView) convertView.findViewById(R.id.login_btn);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        // The id is shown with a trailing bracket, so id 12 shows "12]".
        hold.id.setText(listBean.get(position).getId().toString() + "]");
        hold.created.setText(listBean.get(position).getCreated().toString());
        hold.amount.setText(listBean.get(position).getAmount().toString());
        // Shows the fee total with the fee in brackets, so a total of 5 and a fee of 0.5 give
        // "5(0.5)".
        hold.fee_total.setText(listBean.get(position).getFee_total().toString() + "(" + listBean.get(position).getFee().toString() + ")");
        // Status "4" means repaid, with a green label, a remaining of 0 and no button; "1" to "3"
        // each get their own red label, the computed remaining and a visible button. Any other
        // code only logs, so a recycled row keeps the label, color, remaining and button state of
        // the row it last showed.
        if (listBean.get(position).getStatus().equals("4")) {
            hold.payback.setTextColor(context.getResources().getColor(R.color.background_green));
            hold.payback.setText(context.getString(R.string.pay_success4));
            hold.amount_over.setText("0");
            hold.login_btn.setVisibility(View.GONE);
        } else if (listBean.get(position).getStatus().equals("1")) {
            hold.payback.setTextColor(Color.RED);
            hold.payback.setText(context.getString(R.string.noPay));
            hold.amount_over.setText("" + amountsOver);
            hold.login_btn.setVisibility(View.VISIBLE);
        } else if (listBean.get(position).getStatus().equals("2")) {
            hold.payback.setTextColor(Color.RED);
            hold.payback.setText(context.getString(R.string.noPay2));
            hold.amount_over.setText("" + amountsOver);
            hold.login_btn.setVisibility(View.VISIBLE);
        } else if (listBean.get(position).getStatus().equals("3")) {
            hold.payback.setTextColor(Color.RED);
            hold.payback.setText(context.getString(R.string.noPay3));
            hold.amount_over.setText("" + amountsOver);
            hold.login_btn.setVisibility(View.VISIBLE);
        } else {
            LogUtil.e("BorrowingAdapter", "BorrowingAdapter__err");
        }
        // The listener is replaced on every bind, so a recycled row's button acts on its current
        // position.
        hold.login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This total uses amount_over plus fee_over, matching the remaining shown on the
                // row. For example, amount 100, amount_over 40 and fee_over 2 show and send 42.
                BigDecimal amountsOver = new BigDecimal(listBean.get(position).getAmount_over().toString().trim()).add(new BigDecimal(listBean.get(position).getFee_over().toString()));
                String amountToall = "amount=" + amountsOver;

                Intent intent = new Intent(context, RepayDetail.class);
                // The id is trimmed and given a trailing "?", so " 12 " becomes "12?".
                intent.putExtra("id", listBean.get(position).getId().toString().trim() + "?");
                intent.putExtra("amountToall", amountsOver.toString());//全部借款
                intent.putExtra("amount", listBean.get(position).getAmount().toString());//借款金额
                // The "fee_over" extra carries the fee total, not the bean's fee_over value.
                intent.putExtra("fee_over", listBean.get(position).getFee_total().toString());//手续费
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the views of one row, found once per inflated layout.
     */
    class ViewHold {
        TextView id;
        TextView created;
        TextView amount;
        TextView fee;
        TextView fee_total;
        TextView fee_over;
        TextView payback;
        TextView amount_over;
        TextView login_btn;
    }
}
