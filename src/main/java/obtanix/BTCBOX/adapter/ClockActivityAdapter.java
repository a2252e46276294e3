/*
 * Shows one row per market in a price-alert list and lets the user arm or disarm a high/low alert
 * for it. Two source lists are each sorted with CoinMarketComparator and joined into listAll,
 * which getView reads by position. Each row has an uppercase PLATFORM/COIN/ZONE key, and ShareUtil
 * stores that row's SWITCH flag and edithigh/editlow prices under it. Toggling the switch checks
 * the input, then setAlarm or cancleAlarm posts to the alert endpoint, and only a reply status of
 * "1" commits the new switch state and field look. The touch listeners record which field was
 * touched last so its focus survives a redraw.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.comparator.CoinMarketComparator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockActivityAdapter extends BaseAdapter {
    //当前需要更新的输入框的位置
    private int index = -1;
    /**
     * Either "high" or "low", set together with index by the touch listeners; getView reads it
     * only when index matches, so it is never null there.
     */
    public String type;
    //设置数字格式
    DecimalFormat df2 = new DecimalFormat("###########.00");
    /**
     * No fraction digits, and DecimalFormat rounds half-even, so 12344.5 becomes "12344" and
     * 12345.5 becomes "12346".
     */
    DecimalFormat df = new DecimalFormat("###########");
    /**
     * Backing list for getCount, getItem and getView: listBtcBox rows first, then listBtcEx rows,
     * rebuilt by both update methods.
     */
    private List<HangQingVersionTwoBean> listAll = new ArrayList<>();
    private List<HangQingVersionTwoBean> listBtcBox = new ArrayList<>();
    private List<HangQingVersionTwoBean> listBtcEx = new ArrayList<>();
    private CoinMarketComparator coinMarketComparator = new CoinMarketComparator();
    /**
     * Typed as BaseActivity rather than Context because setAlarm and cancleAlarm call its
     * progressDialogShow and progressDialogDismiss.
     */
    private BaseActivity context;

    public ClockActivityAdapter(BaseActivity context) {
        this.context = context;
    }

    //初始化listbtcbox 数据
    public void updataBtcBox(List<HangQingVersionTwoBean> listBtcBox) {
        // Keeps the caller's list and sorts it in place, so the caller sees the new order; listAll
        // is rebuilt so the other list's rows stay after these. Neither update method calls
        // notifyDataSetChanged.
        this.listBtcBox = listBtcBox;
        listAll.clear();
        Collections.sort(this.listBtcBox, coinMarketComparator);
        listAll.addAll(this.listBtcBox);
        listAll.addAll(listBtcEx);
    }

    //初始化listbtcex 数据
    public void updataBtcEx(List<HangQingVersionTwoBean> listBtcEx) {
        // Same rebuild as updataBtcBox, but this list is the one sorted, and it is placed after
        // listBtcBox.
        this.listBtcEx = listBtcEx;
        listAll.clear();
        Collections.sort(this.listBtcEx, coinMarketComparator);
        listAll.addAll(listBtcBox);
        listAll.addAll(this.listBtcEx);
    }

    @Override
    public int getCount() {
        return listAll.size();
    }

    @Override
    public Object getItem(int position) {
        return listAll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With an empty list nothing is built and the passed convertView is returned as is. A
        // fresh row is inflated on every call, so each view, holder and listener below belongs to
        // this position alone.
        if (listAll != null && listAll.size() > 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_clock, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.market_name = (TextView) convertView.findViewById(R.id.market_name);
            viewHolder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.line_high_price = (LinearLayout) convertView.findViewById(R.id.line_high_price);
            viewHolder.line_low_price = (LinearLayout) convertView.findViewById(R.id.line_low_price);
            viewHolder.high_price = (EditText) convertView.findViewById(R.id.high_price);
            viewHolder.low_price = (EditText) convertView.findViewById(R.id.low_price);
            viewHolder.clock_switch = (ToggleButton) convertView.findViewById(R.id.clock_switch);

            viewHolder.clock_switch.setTag(position);
            convertView.setTag(viewHolder);

            //记住被触摸的输入框，重绘后恢复焦点
            viewHolder.high_price.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the EditText still handle the touch for focus and
                    // cursor; the listener only records which row and field to refocus when
                    // getView runs again.
                    index = position;
                    type = "high";
                    return false;
                }
            });

            viewHolder.low_price.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    index = position;
                    type = "low";
                    return false;
                }
            });

            viewHolder.high_price.clearFocus();
            //重置，清除前面可能已有的TextWatcher
            if (viewHolder.high_price.getTag() instanceof TextWatcher) {
                viewHolder.high_price.removeTextChangedListener((TextWatcher) viewHolder.high_price.getTag());
            }

            viewHolder.low_price.clearFocus();
            //重置，清除前面可能已有的TextWatcher
            if (viewHolder.low_price.getTag() instanceof TextWatcher) {
                viewHolder.low_price.removeTextChangedListener((TextWatcher) viewHolder.low_price.getTag());
            }
            final HangQingVersionTwoBean bean = listAll.get(position);
            // Key for this row's ShareUtil entries. For example, platform "foo", coin "eth" and
            // zone "btc" give "FOO/ETH/BTC", and "SWITCH", "edithigh" or "editlow" plus it hold
            // this market's flag and prices.
            final String market_coin_zone = bean.getPlatform().toUpperCase() + "/" + bean.getCoinName().toUpperCase() + "/" + bean
                    .getCoinZone().toUpperCase();
            // The switch starts from the stored SWITCH flag as ShareUtil.equals judges it, not
            // from any server state.
            if (ShareUtil.equals("SWITCH" + market_coin_zone, "false", "true")) {
                viewHolder.clock_switch.setChecked(true);
            } else {
                viewHolder.clock_switch.setChecked(false);
            }
            final TextWatcher highPriceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field stores "", so a later restore shows an empty field rather
                    // than older text.
                    if (TextUtils.isEmpty(s)) {
                        ShareUtil.putString("edithigh" + market_coin_zone, "");
                    } else {
                        ShareUtil.putString("edithigh" + market_coin_zone, String.valueOf(s));
                    }
                }
            };
            final TextWatcher lowPriceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        ShareUtil.putString("editlow" + market_coin_zone, "");
                    } else {
                        ShareUtil.putString("editlow" + market_coin_zone, String.valueOf(s));

                    }
                }
            };
            viewHolder.market_name.setText(listAll.get(position).getPlatform().toUpperCase());
            // setUnChecked clears both fields here, before the watchers are attached at the end,
            // so this clearing does not wipe the stored prices.
            if (!viewHolder.clock_switch.isChecked()) {
                setUnChecked(viewHolder);
            } else {
                setIsChecked(viewHolder);
            }
            viewHolder.clock_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // A ToggleButton flips its checked state before onClick runs, so unchecked
                    // here means the user just turned an armed alert off. The switch is put back
                    // on until the server confirms the cancel.
                    if (!viewHolder.clock_switch.isChecked()) {
                        // The stored prices are cleared first; cancleAlarm's callback writes them
                        // back from the field text and clears them again on success.
                        ShareUtil.putString("edithigh" + market_coin_zone, "");
                        ShareUtil.putString("editlow" + market_coin_zone, "");
                        viewHolder.clock_switch.setChecked(true);
                        String website1 = listAll.get(position).getPlatform();
                        // The cancel body has no max, min or device parameters. Region and coin
                        // are lowercased here, while the ShareUtil key is uppercase.
                        String website = "website=" + website1 + "&region=" + listAll.get(position).getCoinZone().toLowerCase() +
                                "&coin=" + listAll.get(position).getCoinName().toLowerCase() + "&token=" + ShareUtil
                                .getString("token");
                        cancleAlarm(website, viewHolder, market_coin_zone);
                        // Only the logged copy has the token replaced by ***; the request itself
                        // still carries it.
                        LogUtil.e("3333", false + website.replace("&token=" + ShareUtil.getString("token"), "&token=***"));

                    } else {
                        //判断输入的高低价合法性
                        String position_low_price = viewHolder.low_price.getText().toString().trim();
                        // sss holds the high price.
                        String sss = viewHolder.high_price.getText().toString().trim();
                        // Arming needs both prices; otherwise a toast asks for input and the
                        // switch is turned back off.
                        if (TextUtils.isEmpty(position_low_price) || TextUtils.isEmpty(sss)) {
                            ToastLoction(context, context.getString(R.string.price_clock_input));
                            viewHolder.clock_switch.setChecked(false);

                        } else {
                            //最大价格须大于最小价格
                            boolean invalidRange;
                            try {
                                // Low must be strictly below high: low 100 with high 100 is
                                // rejected, low 90 with high 100 passes. Text that Float cannot
                                // parse, such as "1,000", is rejected as well.
                                invalidRange = Float.parseFloat(position_low_price) >= Float.parseFloat(sss);
                            } catch (NumberFormatException e) {
                                invalidRange = true;
                            }
                            if (invalidRange) {
                                ToastLoction(context, context.getString(R.string.price_clock_price_error));
                                viewHolder.clock_switch.setChecked(false);

                            } else {
                                //token未有值
                                if (!ShareUtil.isUnNromalEmptyByKey("token")) {
                                    ToastLoction(context, context.getString(R.string.price_clock_token_error));
                                    viewHolder.clock_switch.setChecked(false);
                                } else {
                                    //设置提醒，并把edithigh  editlow 赋值
                                    viewHolder.clock_switch.setChecked(false);
                                    ShareUtil.putString("edithigh" + market_coin_zone, sss);
                                    ShareUtil.putString("editlow" + market_coin_zone, position_low_price);
                                    // Form body with the trimmed high and low texts as max and
                                    // min, plus device=2; the token is read with "0" as its
                                    // fallback.
                                    String website = "website=" + listAll.get(position).getPlatform() + "&region=" + listAll.get
                                            (position).getCoinZone().toLowerCase() + "&coin=" + listAll.get(position)
                                            .getCoinName().toLowerCase() + "&token=" + ShareUtil.getString
                                            ("token", "0") + "&max=" + viewHolder.high_price.getText().toString().trim()
                                            + "&min=" + viewHolder.low_price.getText().toString().trim() + "&device=2";
                                    LogUtil.e("3333", true + website.replace("&token=" + ShareUtil.getString("token", "0"), "&token=***"));
                                    setAlarm(website, viewHolder, market_coin_zone);
                                }
                            }
                        }
                    }
                }
            });


            viewHolder.bank_name.setText(bean.getCoinName().toUpperCase() + "/" + bean.getCoinZone().toUpperCase());
            // A JPY price is parsed as a float and shown without decimals. For example, "12345.6" is
            // shown as "12346 JPY". Other zones keep their decimals, e.g. "0.0538 BTC".
            viewHolder.price.setText("JPY".equalsIgnoreCase(bean.getCoinZone()) ? df.format(Float.parseFloat(listAll.get(position).getPrice())) + " JPY"
                    : StringHelper.subZeroAndDot(bean.getPrice()) + " " + bean.getCoinZone().toUpperCase());
            // Saved prices are shown only while the alert is armed; an unarmed row shows empty
            // fields.
            viewHolder.high_price.setText(ShareUtil.equals("SWITCH" + market_coin_zone, "false", "true") ? ShareUtil
                    .getString("edithigh" + market_coin_zone) : "");
            viewHolder.low_price.setText(ShareUtil.equals("SWITCH" + market_coin_zone, "false", "true") ? ShareUtil
                    .getString("editlow" + market_coin_zone) : "");
            // Puts focus back on the field last touched in this row, with the cursor at the end,
            // so typing goes on after the list redraws.
            if (position == index) {
                if (type.equals("high")) {
                    viewHolder.high_price.requestFocus();
                    viewHolder.high_price.setSelection(viewHolder.high_price.length());
                }

                if (type.equals("low")) {
                    viewHolder.low_price.requestFocus();
                    viewHolder.low_price.setSelection(viewHolder.low_price.length());
                }
            }
            // Watchers are attached last so the setText calls above do not write back into
            // ShareUtil; the tag lets the next pass remove them.
            viewHolder.high_price.addTextChangedListener(highPriceWatcher);
            viewHolder.high_price.setTag(highPriceWatcher);
            viewHolder.low_price.addTextChangedListener(lowPriceWatcher);
            viewHolder.low_price.setTag(lowPriceWatcher);

        }
        return convertView;
    }

    /**
     * Per-row view references, built fresh in each getView and captured by the switch listener and
     * the async callbacks, which update this row through them.
     */
    class ViewHolder {
        public TextView market_name;
        public TextView bank_name;
        public TextView price;
        public LinearLayout line_high_price;
        public LinearLayout line_low_price;
        public EditText high_price;
        public EditText low_price;
        public ToggleButton clock_switch;
    }


    private void setWarm(ViewHolder holder) {
        if (Float.parseFloat(holder.low_price.getText().toString()) >= Float.parseFloat(holder.high_price
                .getText().toString())) {
            ToastLoction(context, context.getString(R.string.price_clock_price_error));
            holder.clock_switch.setChecked(false);
        }
    }

    /**
     * Armed look: white text on the selected background, and both fields are disabled so the sent
     * prices can't be edited while the alert is active.
     */
    private void setIsChecked(ViewHolder holder) {
        holder.high_price.setBackground(context.getResources().getDrawable(R.drawable.selected_price));
        holder.low_price.setBackground(context.getResources().getDrawable(R.drawable.selected_price));
        holder.high_price.setTextColor(context.getResources().getColor(R.color.white));
        holder.low_price.setTextColor(context.getResources().getColor(R.color.white));
        holder.high_price.setEnabled(false);
        holder.low_price.setEnabled(false);
    }

    /**
     * Unarmed look: gray text and hints, with both fields emptied and editable again. Called from
     * getView before the watchers are attached, and from cancleAlarm after the stored prices are
     * already cleared.
     */
    private void setUnChecked(ViewHolder holder) {
        holder.high_price.setBackground(context.getResources().getDrawable(R.drawable.unselected_price));
        holder.low_price.setBackground(context.getResources().getDrawable(R.drawable.unselected_price));
        holder.high_price.setTextColor(context.getResources().getColor(R.color.text_gray));
        holder.high_price.setHintTextColor(context.getResources().getColor(R.color.text_gray));
        holder.low_price.setTextColor(context.getResources().getColor(R.color.text_gray));
        holder.low_price.setHintTextColor(context.getResources().getColor(R.color.text_gray));
        holder.low_price.setText("");
        holder.high_price.setText("");
        holder.high_price.setEnabled(true);
        holder.low_price.setEnabled(true);
    }


    /**
     * 订阅提醒
     */
    private void setAlarm(String alarmRequest, final ViewHolder viewHolder, final String
            market_coin_zone) {
        // Shows the activity's progress dialog during the POST; the callback dismisses it before
        // parsing, so a reply that is not JSON still closes it.
        context.progressDialogShow();
        HttpUtil.AsyncPostRequest(context, "https://appapi.exchange.example/ajax/alert/setalarm/", alarmRequest, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                LogUtil.e("333", result);
                context.progressDialogDismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    // Only status "1" arms the row: the trimmed prices are saved again, the fields
                    // are locked, SWITCH is stored as "true" and the switch is set on. Any other
                    // status except "0" changes nothing, and a missing status throws
                    // JSONException, which is only printed.
                    if (obj.getString("status").equals("1")) {
                        ToastLoction(context, context.getString(R.string.setting_success));
                        LogUtil.e("clockActivity", "成功");
                        ShareUtil.putString("edithigh" + market_coin_zone, viewHolder.high_price.getText().toString()
                                .trim());
                        ShareUtil.putString("editlow" + market_coin_zone, viewHolder.low_price.getText().toString()
                                .trim());
                        setIsChecked(viewHolder);
                        ShareUtil.putString("SWITCH" + market_coin_zone, "true");
                        viewHolder.clock_switch.setChecked(true);
                    }
                    if (obj.getString("status").equals("0")) {
                        // opt returns null only when msg is absent, and then the generic failure
                        // text is shown.
                        if (obj.opt("msg") != null) {
                            ToastLoction(context, obj.getString("msg"));
                        } else {
                            ToastLoction(context, context.getString(R.string.setting_fail));
                        }
                        LogUtil.e("clockActivity", obj.optString("msg"));
                        viewHolder.clock_switch.setChecked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 取消提醒
     */
    private void cancleAlarm(String alarmRequest, final ViewHolder viewHolder, final String market_coin_zone) {

        // Same dialog handling as setAlarm; the request body carries only website, region, coin
        // and token.
        context.progressDialogShow();
        HttpUtil.AsyncPostRequest(context, "https://appapi.exchange.example/ajax/alert/delalarm/", alarmRequest, new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {
                LogUtil.e("333", result);
                context.progressDialogDismiss();
                // Before the status is read, the field text is stored back as edithigh/editlow,
                // undoing the clearing done in the click handler; it stays unless the cancel
                // succeeds.
                ShareUtil.putString("edithigh" + market_coin_zone, viewHolder.high_price.getText().toString().trim());
                ShareUtil.putString("editlow" + market_coin_zone, viewHolder.low_price.getText().toString().trim());
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    // Success clears the stored prices, resets the row through setUnChecked and
                    // stores SWITCH as "false".
                    if (obj.getString("status").equals("1")) {
                        ToastLoction(context, context.getString(R.string.setting_success));
                        LogUtil.e("clockActivity", "成功");
                        ShareUtil.putString("edithigh" + market_coin_zone, "");
                        ShareUtil.putString("editlow" + market_coin_zone, "");
                        viewHolder.clock_switch.setChecked(false);
                        setUnChecked(viewHolder);
                        ShareUtil.putString("SWITCH" + market_coin_zone, "false");

                    }
                    // Failure turns the switch back on, so the row still shows the alert as armed.
                    if (obj.getString("status").equals("0")) {
                        ToastLoction(context, context.getString(R.string.setting_fail));
                        LogUtil.e("clockActivity", obj.getString("msg"));
                        viewHolder.clock_switch.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void ToastLoction(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The toast is centered, then moved 100 pixels down by the y offset.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();

    }
}
