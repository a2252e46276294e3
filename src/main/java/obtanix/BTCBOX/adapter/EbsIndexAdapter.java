/*
 * Adapts a list of string-keyed maps to rows of fragment_hq_version_two_item, inflating each row
 * once and reusing its looked-up views through a ViewHolder tag. getCount, getItem and getView
 * write a debug log line on each call, and getView also logs the whole map of the row it binds.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EbsIndexAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list object is stored as given, so changes the caller makes to it show up here
     * once the adapter is refreshed.
     */
    List<? extends Map<String,?>> coinBeanArrayList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The inflater is created once from the context so every getView call can reuse it.
     */
    public EbsIndexAdapter(Context context, List<? extends Map<String,?>> coinBeanArrayList) {
        this.context = context;
        this.coinBeanArrayList=coinBeanArrayList;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        Log.d("coinBeanArrayList.size",""+coinBeanArrayList.size());
        return coinBeanArrayList.size();
    }
    @Override
    public Object getItem(int position) {
        Log.d("coinBeanArrayList.size",""+coinBeanArrayList.get(position)+"");
        return coinBeanArrayList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The map at this position must be non-null, since toString is called on it for the log.
        Log.d("getpositiontostirng",coinBeanArrayList.get(position).toString());
        ViewHolder holder = null;
        // Only a new row looks up its five TextViews; a recycled row takes them back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_hq_version_two_item, null);
            holder = new ViewHolder();
            holder.transaction_pair = (TextView)convertView.findViewById(R.id.transaction_pair);
            holder.coin_price = (TextView)convertView.findViewById(R.id.coin_price);
            holder.platform = (TextView)convertView.findViewById(R.id.platform);
            holder.volnum = (TextView)convertView.findViewById(R.id.volnum);
            holder.decline = (TextView)convertView.findViewById(R.id.decline);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Of the held views, only coin_price is written here; the other four keep the text the
        // layout gave them.
        holder.coin_price.setText("gggg");
        return convertView;
    }
    public class ViewHolder{
        public TextView transaction_pair;
        public TextView coin_price;
        public TextView platform;
        public TextView volnum;
        public TextView decline;
    }
}
