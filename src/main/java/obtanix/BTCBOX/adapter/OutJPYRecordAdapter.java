/*
 * Backs a ListView of records, binding each record's money, pay, creation time and status into an
 * item_rechagerecord_out_activity row. Data arrives through getData and is read by position in
 * getCount, getItem and getView. Records whose status equals 待ち show a cancel button. Tapping it
 * sends an asynchronous GET with the record id, and on success shows a dialog and broadcasts the
 * OUTJPYRecordCancle action so a receiver can reload the list.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutJPYRecordAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Starts empty. After getData with i = 0 this is the caller's own list, so later appends also
	 * change that list.
	 */
	private List<RechargeRecordBean> listBean;

	public OutJPYRecordAdapter(Activity activity) {
		listBean = new ArrayList<>();
		context = activity;
	}

	/**
	 * i = 0 keeps the caller's list itself, i = 1 appends to the current list, and any other
	 * value, 3 included, changes nothing. The view is not notified here.
	 */
	public void getData(List<RechargeRecordBean> list, int i) {
		if (i == 0) {
			listBean = list;
		} else if (i == 1) {
			listBean.addAll(list);
		} else if (i == 3)
		{
			int position = listBean.size();
			listBean.addAll(list);
			listBean.subList(position, listBean.size()).clear();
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
		// The position doubles as the id, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHold viewHold = null;
		// Only new rows are inflated and have their TextViews cached in a tag. Recycled rows reuse
		// the ViewHold from their tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_rechagerecord_out_activity, null);
			viewHold = new ViewHold();
			viewHold.money = (TextView) view.findViewById(R.id.borrowing_id);
			viewHold.created = (TextView) view.findViewById(R.id.created);
			viewHold.pay = (TextView) view.findViewById(R.id.amount);
			viewHold.status = (TextView) view.findViewById(R.id.payback);
			//取消的按钮
			viewHold.cancle_tv=(TextView) view.findViewById(R.id.cancle_tv);
			view.setTag(viewHold);
		} else {
			viewHold = (ViewHold) view.getTag();
		}
		// Every row field is set again on each call, because a recycled view still shows the
		// previous record.
		viewHold.money.setText(listBean.get(position).getMoney().toString());
		viewHold.created.setText(StringHelper.timeSpanToDateTime1(listBean.get(position).getCreated().toString().trim()));
		viewHold.pay.setText(listBean.get(position).getPay().toString());
		viewHold.status.setTextColor(context.getResources().getColor(R.color.red));
		viewHold.status.setText(listBean.get(position).getStatus().toString());
		BigDecimal money = new BigDecimal(listBean.get(position).getMoney().toString());
		BigDecimal pay = new BigDecimal(listBean.get(position).getPay().toString());
        BigDecimal difference=money.subtract(pay);
		// The status must match this string exactly. The cancel button is set visible or gone in
		// both branches so a recycled row does not keep the old state.
		if (listBean.get(position).getStatus().equals("待ち")) {
			viewHold.status.setTextColor(context.getResources().getColor(R.color.background_green));
			viewHold.cancle_tv.setVisibility(View.VISIBLE);
		}else{
			viewHold.status.setTextColor(context.getResources().getColor(R.color.red));
			viewHold.cancle_tv.setVisibility(View.GONE);
		}
		// A new listener replaces the old one on each bind and captures this call's position to
		// pick the record id.
		viewHold.cancle_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpUtil.AsyncGetRequest(context, "https://api.exchange.example/ajax/transfer/cancel/coin/cny/id/" + listBean.get(position).getId().toString().trim(), new HttpCallBack() {
					@Override
					public void httpCallBack(String info) {
						try {
							JSONObject object = new JSONObject(info);
							// Success is the string "1". The broadcast lets a registered receiver
							// refresh once the cancel succeeds.
							if (object.getString("status").equals("1")) {
								BoxAlertDialog.getAlertDialog(context, context.getString(R.string.operate_success), context.getString(R.string.ok));
								Intent intent = new Intent().setAction("OUTJPYRecordCancle");
								context.sendBroadcast(intent);

							} else if (object.get("status").equals(0)) {
								BoxAlertDialog.getAlertDialog(context, object.getString("msg"), context.getString(R.string.ok));
							}
						} catch (JSONException e) {
							// Malformed responses are only printed, and the user sees no dialog.
							e.printStackTrace();
						}
					}
				});
			}
		});

		return view;
	}

	/**
	 * Plain holder stored as the row view's tag.
	 */
	class ViewHold {
		TextView bank;
		TextView money;
		TextView created;
		TextView pay;
		TextView status;
		TextView cancle_tv;
	}
}
