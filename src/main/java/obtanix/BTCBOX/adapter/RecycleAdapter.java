/*
 * Drives a RecyclerView of market rows that can be reordered by drag, removed by swipe, and
 * updated by pushed prices. Each order change through onItemMove, onItemDismiss, addBean or remove
 * ends in saveOrder, which stores the market names joined by "|" through UserHelper. timeMap keeps
 * a per-market click counter whose value mod 3 picks the currency shown on top (0 JPY, 1 USD, 2
 * CNY). resetMap sets every counter to 0 whenever the list is replaced. A pushed bean replaces the
 * matching row and gets a change flag that drives the price color and arrow icon.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obtanix.BTCBOX.Bean.MarketBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.callback.ItemDragHelperCallback;
import obtanix.BTCBOX.callback.OnItemOnclikListener;
import obtanix.BTCBOX.utils.UserHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecycleAdapter extends RecyclerView.Adapter<MyViewHolder> implements ItemDragHelperCallback
        .ItemTouchHelperAdapter {

    public OnItemOnclikListener mOnClikListener;
    LayoutInflater mInflater;
    Context context;
    DecimalFormat df2 = new DecimalFormat("###########.00");
    /**
     * Formats the difference with an explicit sign and no decimals, e.g. 12.6 gives "+13", -3.2
     * gives "-3" and 0 gives "+0".
     */
    DecimalFormat df = new DecimalFormat("'+'##########0;'-'##########0");
    /**
     * True only during onItemMove. While it is true, add, addBean and remove skip
     * notifyDataSetChanged.
     */
    boolean isMove = false;
    List<MarketBean> list;
    /**
     * priceList, ic_list and dif_list are shared by all rows and refilled on every
     * onBindViewHolder call, with index 0/1/2 for JPY/USD/CNY.
     */
    List<String> priceList = new ArrayList<>();
    List<Integer> ic_list = new ArrayList<>();
    List<String> dif_list = new ArrayList<>();
    /**
     * Maps market name to its click count. onBindViewHolder unboxes the value, so every listed
     * name needs an entry.
     */
    private Map<String, Integer> timeMap = new HashMap<>();
    Boolean flag;

    // 改变顺序接口回调
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        isMove = true;
        Collections.swap(list, fromPosition, toPosition);
        // notifyItemMoved animates the single swap instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
        // Runs for each swap step, so one long drag writes the order several times.
        saveOrder();
        isMove = false;
    }

    // 保存修改结果
    public void saveOrder() {
        int size = list.size();
        StringBuilder nameBuilder = new StringBuilder("");
        for (int i = 0; i < size; i++) {
            nameBuilder.append(list.get(i).getMarketName());
            nameBuilder.append("|");
        }
        // The returned instance is discarded, and setMarkerNameLs is called statically.
        UserHelper.getInstance();
        UserHelper.setMarkerNameLs(nameBuilder.toString());
    }

    // 侧滑操作回调方法
    @Override
    public void moveEnd() {
    }

    @Override
    public void onItemDismiss(int position) {
        // The swiped row leaves the saved order, but its timeMap entry stays.
        list.remove(position);
        notifyItemRemoved(position);
        saveOrder();
    }

    /**
     * This constructor leaves list null, so setmData must run before getItemCount or any binding.
     */
    public RecycleAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        flag = true;
    }

    public RecycleAdapter(List<MarketBean> list, Context context) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        flag = true;
        // resetMap is skipped for a null list, which it would otherwise dereference.
        if (list != null) {
            resetMap();
        }
    }

    // 排序后用新数据填充
    public void setmData(List<MarketBean> list) {
        this.list = list;
        resetMap();
    }


    /**
     * Every row restarts at count 0, so JPY is on top. Duplicate names share one entry.
     */
    private void resetMap() {
        timeMap.clear();
        int i, size = list.size();
        for (i = 0; i < size; i++) {
            String name = list.get(i).getMarketName();
            timeMap.put(name, 0);

        }
    }

    public List<MarketBean> getmData() {
        return list;
    }

    /**
     * Copies into the existing list instance only when one is set. With a null list the call does
     * nothing, and it never notifies.
     */
    public void addsmData(List<MarketBean> list) {
        if (this.list != null) {
            this.list.clear();
            this.list.addAll(list);
            resetMap();
        }
    }

    // 往集合中添加指定币种
    public void addBean(MarketBean bean) {
        // "0" gives the new row the neutral price color and the level icon.
        bean.setChange("0");   // 设置坐标颜色
        list.add(bean);
        timeMap.put(bean.getMarketName(), 0);
        if (!isMove) {
            this.notifyDataSetChanged();
            isMove = false;
        }

        saveOrder();

    }

    //在管理页面 -> 删除按钮
    public void remove(String addName) {
        // Scans all rows and keeps the last match. If no name matches, nothing changes and the
        // order is not saved.
        int i = -1, size = list.size();
        for (int j = 0; j < size; j++) {
            if (addName.equals(list.get(j).getMarketName())) {
                i = j;
            }
        }
        if (i != -1 && i < size) {
            list.remove(i);
            timeMap.remove(addName);
            if (!isMove) {
                this.notifyDataSetChanged();
                isMove = false;
            }

            saveOrder();
        }
    }


    // 加入推送的数据
    public void add(MarketBean bean) {
        // Replaces every row whose name matches, after comparing the old and new JPY prices.
        // Unknown names are ignored, so pushes never add rows.
        String name = bean.getMarketName();
        String nowprice = bean.getPrice_jpy();
        String old_price;

        int i = 0, size = list.size();

        for (i = 0; i < size; i++) {
            if (list.get(i).getMarketName().equals(name)) {
                old_price = list.get(i).getPrice_jpy();
                setPriceChange(bean, nowprice, old_price);
                list.set(i, bean);
                if (!isMove) {
                    this.notifyDataSetChanged();
                    isMove = false;
                }
            }
        }
    }

    // 坐标变化
    private void setPriceChange(MarketBean bean, String nowPrice, String old_price) {
        // Compares the prices as floats, e.g. old "100" and new "105" give "1". Equal prices give
        // "0". A lower price gives "-1" unless the new price string is exactly "0". If either
        // price is null, the bean keeps the change it arrived with, and a non-numeric price throws
        // NumberFormatException.
        if (nowPrice != null && old_price != null) {
            if (Float.parseFloat(old_price) < Float.parseFloat(nowPrice)) {
                bean.setChange("1"); //green
            } else if (Float.parseFloat(old_price) == Float.parseFloat(nowPrice)) {
                bean.setChange("0"); //black
            } else {
                //当市场关闭价格为0时不为红色
                if (bean.getPrice_jpy().equals("0")) {
                    bean.setChange("0");
                } else bean.setChange("-1"); //red
            }
        }
    }

    /**
     * Removes the row without notifying or saving the order; the caller handles both.
     */
    public void deletesmData(int position) {
        list.remove(position);
    }

    // 设置点击事件
    public void SetOnClikListener(OnItemOnclikListener listener) {
        this.mOnClikListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_hq_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
        // Even positions get the white_a background and odd positions get white.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white_a));
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        final String name = list.get(position).getMarketName();
        viewHolder.market_name.setText(name);
        // A name missing from timeMap throws NullPointerException while unboxing.
        int time = timeMap.get(name);
        priceList.clear();
        ic_list.clear();
        dif_list.clear();

        String cny = list.get(position).getPrice_cny();
        String jpy = list.get(position).getPrice_jpy();
        String usd = list.get(position).getPrice_usd();
        String cny_dif = list.get(position).getCnyDif();
        String jpy_dif = list.get(position).getJpyDif();
        String usd_dif = list.get(position).getUsdDif();

        priceList.add(jpy);
        priceList.add(usd);
        priceList.add(cny);
        ic_list.add(R.drawable.jp_ic);  //0
        ic_list.add(R.drawable.usa_ic); //1
        ic_list.add(R.drawable.china_ic);//2
        dif_list.add(jpy_dif);
        dif_list.add(usd_dif);
        dif_list.add(cny_dif);

        if (priceList != null && priceList.size() != 0 && ic_list != null && ic_list.size() != 0) {
            // The top slot shows index time % 3, with the right and left icons following in turn.
            // Example: time 4 puts USD on top, CNY on the right and JPY on the left.
            viewHolder.text_switcher.setText(priceList.get(time % 3));
            viewHolder.top_ic.setImageResource(ic_list.get(time % 3));
            viewHolder.right_ic.setImageResource(ic_list.get((time + 1) % 3));
            viewHolder.left_ic.setImageResource(ic_list.get((time + 2) % 3));

            viewHolder.decline.setText(df.format(Double.parseDouble(dif_list.get(time % 3))));
        }

        // A change value other than "0", "1" or "-1" leaves the color and icon from the row's
        // previous binding.
        if (list.get(position).getChange().equals("0")) {
            viewHolder.text_switcher.setTextColor(context.getResources().getColor(R.color.text_back));
            viewHolder.marke_point.setImageResource(R.drawable.level_ic);
        } else if (list.get(position).getChange().equals("1")) {
            viewHolder.text_switcher.setTextColor(context.getResources().getColor(R.color.green));
            viewHolder.marke_point.setImageResource(R.drawable.high_ic);
        } else if (list.get(position).getChange().equals("-1")) {
            viewHolder.text_switcher.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.marke_point.setImageResource(R.drawable.low_ic);
        }


        // The difference color always follows the CNY difference, whichever currency is on top.
        if (cny_dif != null) {
            if (Double.parseDouble(cny_dif) > 0.00) {
                viewHolder.decline.setTextColor(context.getResources().getColor(R.color.green));
            } else if (Double.parseDouble(cny_dif) == 0) {
                viewHolder.decline.setTextColor(context.getResources().getColor(R.color.text_back));
            } else if (Double.parseDouble(cny_dif) < 0.00) {
                viewHolder.decline.setTextColor(context.getResources().getColor(R.color.red));
            }
        }

        viewHolder.market_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances this market's counter and shows the next currency at once.
                // notifyDataSetChanged then rebinds every row from timeMap, e.g. time 0 (JPY)
                // becomes 1 (USD).
                timeMap.put(name, time + 1);

                viewHolder.text_switcher.setText(priceList.get((time + 1) % 3));
                viewHolder.top_ic.setImageResource(ic_list.get((time + 1) % 3));
                viewHolder.right_ic.setImageResource(ic_list.get((time + 2) % 3));
                // (time + 3) % 3 equals time % 3, so the previous top currency moves to the left
                // slot.
                viewHolder.left_ic.setImageResource(ic_list.get((time + 3) % 3));

                viewHolder.decline.setText(df.format(Double.parseDouble(dif_list.get((time + 1) % 3))));

                notifyDataSetChanged();

            }
        });

        if (mOnClikListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time so moved or removed rows report their
                    // current index. NO_POSITION, meaning a pending layout, is ignored.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        mOnClikListener.OnItemClik(v, pos);
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        mOnClikListener.OnItemLongClik(v, pos);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void changeAllImg(Boolean flag) {
        this.flag = flag;
    }
}
