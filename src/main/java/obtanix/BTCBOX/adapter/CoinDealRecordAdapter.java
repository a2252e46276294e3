/*
 * Binds trade records into rows of item_deal_record_mb and reuses rows through the ViewHold kept
 * in each view's tag. setData either takes a new list or appends to the current one, and getView
 * reads that list by position. Price and amount are cut to a per-coin decimal count from
 * StringHelper, while the N value is formatted with up to four decimals.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.DealRecordBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.StringHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CoinDealRecordAdapter extends BaseAdapter {


	private List<DealRecordBean> listBean = new ArrayList<>();
	private Context context;
	/**
	 * Up to four fraction digits, trailing zeros dropped, half-even rounding: 3.0 becomes "3" and
	 * 0.123456 becomes "0.1235".
	 */
	DecimalFormat df = new DecimalFormat("####0.####");
	
	public CoinDealRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Page 0 keeps the caller's list by reference, so later appends also change the caller's list.
	 * Page 1 appends, and other values, 2 included, leave the list unchanged.
	 */
	public void setData(List<DealRecordBean> listBean,int page) {
		if(page==0){
			this.listBean = listBean;
		}else if(page==1){
			this.listBean.addAll(listBean);
		}else if(page==2){
			int curSize = this.listBean.size();
			this.listBean.addAll(listBean);
			this.listBean.subList(curSize,this.listBean.size()).clear();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold viewCache = null;
		// Views are inflated and cached only when no recycled row is passed in; otherwise the
		// cached ViewHold is reused.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_deal_record_mb, null);
			viewCache = new ViewHold();
			viewCache.type = (TextView) convertView.findViewById(R.id.type);
			viewCache.created = (TextView) convertView.findViewById(R.id.created);
			viewCache.price = (TextView) convertView.findViewById(R.id.price);
			viewCache.num_total = (TextView) convertView.findViewById(R.id.num_total);
			viewCache.payback = (TextView) convertView.findViewById(R.id.payback);
			viewCache.tt = (TextView) convertView.findViewById(R.id.tt);
			convertView.setTag(viewCache);

		}else{
			viewCache = (ViewHold) convertView.getTag();
		}

		viewCache.created.setText(StringHelper.timeSpanToDateTime1(listBean.get(position).getC().toString().trim()));
		viewCache.price.setText(listBean.get(position).getP().toString());
		// The decimal count comes back as a string, so a value that is not numeric makes parseInt
		// throw NumberFormatException.
		int decimalDigits = Integer.parseInt(StringHelper.getCoinDecimalCount(listBean.get(position).getName(),"trade"));
		// Replaces the raw price set just above with StringHelper.getPoint at that many decimals.
		viewCache.price.setText(StringHelper.getPoint(listBean.get(position).getP().toString(),decimalDigits));

		// The type text is compared with the Japanese words for buy and sell; buy is shown in red,
		// sell in green.
		if (listBean.get(position).getT().toString().equals("購入")) {
			viewCache.type.setTextColor(context.getResources().getColor(R.color.red));
			viewCache.type.setText(context.getString(R.string.buy_buy));
		}else if (listBean.get(position).getT().toString().equals("売却")) {
			viewCache.type.setTextColor(context.getResources().getColor(R.color.green));
			viewCache.type.setText(context.getString(R.string.sell_sell));
		}

		String num_total = listBean.get(position).getS().toString();
		// The S amount uses the same per-coin decimal count as the price.
		viewCache.num_total.setText(StringHelper.getPoint(num_total,decimalDigits));

        final String num_over = listBean.get(position).getN().toString();
        listBean.get(position).getName();
        viewCache.payback.setText(num_over);

        // N is parsed as a double and formatted by df, replacing the raw text set above, so
        // "2.50000" shows as "2.5"; text that is not numeric throws NumberFormatException.
        viewCache.payback.setText(df.format(Double.parseDouble(num_over)));

		
		viewCache.tt.setText(listBean.get(position).getTt().toString());
		
		return convertView;
	}
	/**
	 * Holds a row's views so a recycled row skips findViewById.
	 */
	class ViewHold {
		private TextView type, created, price, num_total, num_over, status_tv, payback,tt;
	}

}
