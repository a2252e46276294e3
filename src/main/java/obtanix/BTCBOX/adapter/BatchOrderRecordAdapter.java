/*
 * Shows batch order records in a list, one row per record with a 1-based index, the price and the
 * number; getData fills the single list that the adapter methods read.
 */
package obtanix.BTCBOX.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.BatchRecordBean;
import obtanix.BTCBOX.R;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderRecordAdapter extends BaseAdapter {
    private Activity context;
    private List<BatchRecordBean> listBean = new ArrayList<>();

    public BatchOrderRecordAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Mode 0 replaces the list with the caller's list, held by reference. Later appends therefore
     * also change the caller's list. Mode 1 adds data to the end. Any other mode, 3 included,
     * leaves the list as it was.
     */
    public void getData(List<BatchRecordBean> data, int isAddOrReset) {
        if (isAddOrReset == 0) {
            this.listBean = data;
        } else if (isAddOrReset == 1) {
            listBean.addAll(data);
        } else if (isAddOrReset == 3) {
            // The old size is recorded so that the clear below removes exactly the rows just
            // appended.
            int size = listBean.size();
            listBean.addAll(data);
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
        // Ids are positions, not record ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHold hold;

        // A new row is inflated only when there is no recycled view; otherwise the cached ViewHold
        // from its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_record_activity, null);
            hold = new ViewHold();

            hold.index = (TextView) convertView.findViewById(R.id.index_order);
            hold.price = (TextView) convertView.findViewById(R.id.orderPrice);
            hold.orderNum = (TextView) convertView.findViewById(R.id.orderNum);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        // Positions are zero-based, so the first row shows 1.
        hold.index.setText(String.valueOf(position + 1));
        hold.price.setText(listBean.get(position).getPrice());
        hold.orderNum.setText(listBean.get(position).getNumber());

        return convertView;
    }

    /**
     * Caches the three text views of one inflated row.
     */
    class ViewHold {
        TextView index;
        TextView price;
        TextView orderNum;
    }
}
