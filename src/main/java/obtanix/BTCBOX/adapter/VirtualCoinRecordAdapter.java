/*
 * Binds incoming coin transfer records to list rows, showing time, address, status, amount and
 * confirmation count. Each row may carry an apply button whose look and behaviour depend on the
 * record's operate_type. The owner supplies data through setData and then refreshes the list view.
 * Rows are recycled through a ViewHold tag, which also keeps the button's first background so it
 * can be restored.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.VirualCoinRecord;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.IntoCoinApplyActivity;
import obtanix.BTCBOX.utils.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟币转入的适配器
 */
public class VirtualCoinRecordAdapter extends BaseAdapter {
    private List<VirualCoinRecord> listBean = new ArrayList<>();

    DecimalFormat df = new DecimalFormat("#####0.00");
    private Context context;

    public VirtualCoinRecordAdapter(Context context) {

        this.context = context;
    }

    /**
     * Type 0 keeps the caller's list object itself, type 1 appends to the current list, and any
     * value other than 0, 1 or 2 changes nothing.
     */
    public void setData(List<VirualCoinRecord> listBean, int type) {
        if (type == 0) {
            this.listBean = listBean;
        } else if (type == 1) {
            this.listBean.addAll(listBean);
        } else if (type == 2) {
            int size = this.listBean.size();
            this.listBean.addAll(listBean);
            this.listBean.subList(size, this.listBean.size()).clear();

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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_virtualcoinrecord_in_mb, null);
            viewHold = new ViewHold();
            viewHold.created = (TextView) convertView.findViewById(R.id.created);
            viewHold.address = (TextView) convertView.findViewById(R.id.address);
            viewHold.status = (TextView) convertView.findViewById(R.id.status);
            viewHold.number = (TextView) convertView.findViewById(R.id.number);
            viewHold.confirm = (TextView) convertView.findViewById(R.id.confirm);
            viewHold.intoApply = (TextView) convertView.findViewById(R.id.intoApply);
            // Keeps the background from the inflated layout, because type "2" replaces it with a
            // gray one and a recycled row must get the original back.
            viewHold.applyBg = viewHold.intoApply.getBackground();
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // getCreated, getWallet and getStatus must not be null; toString on null throws
        // NullPointerException.
        viewHold.created.setText(StringHelper.timeSpanToDateTime1(listBean.get(position).getCreated().toString()));
        viewHold.address.setText(listBean.get(position).getWallet().toString());
        viewHold.status.setText(listBean.get(position).getStatus().toString());
        String coin = listBean.get(position).getCoin();
        String number = new BigDecimal(listBean.get(position).getNumber()).toString();
        viewHold.number.setText(StringHelper.getPoint(number, StringHelper.getNumberWei(coin)));
        String confirm = listBean.get(position).getConfirm();
        viewHold.confirm.setText(confirm);


        // Type "1" shows an active button that opens IntoCoinApplyActivity with the row's coin and
        // its id as "TID"; getOperate_type must not be null.
        if (listBean.get(position).getOperate_type().equals("1")) {
            viewHold.intoApply.setVisibility(View.VISIBLE);
            viewHold.intoApply.setBackground(viewHold.applyBg);
            viewHold.intoApply.setClickable(true);
            viewHold.intoApply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), IntoCoinApplyActivity.class);
                    intent.putExtra("coin", coin);
                    intent.putExtra("TID", listBean.get(position).getId());
                    parent.getContext().startActivity(intent);
                }
            });

        } else if (listBean.get(position).getOperate_type().equals("2")) {
            viewHold.intoApply.setVisibility(View.VISIBLE);
            viewHold.intoApply.setBackgroundResource(R.drawable.bg_gray_button);
            viewHold.intoApply.setClickable(false);
        } else {
            // Any other type hides the button and frees its space.
            viewHold.intoApply.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views and the saved apply background so the lookups run once per
     * inflated row.
     */
    class ViewHold {
        private TextView id;
        private TextView created;
        private TextView number;
        private TextView status;
        private TextView confirm;
        private TextView address;
        private TextView intoApply;
        private TextView num_over;
        private Drawable applyBg;

    }

}
