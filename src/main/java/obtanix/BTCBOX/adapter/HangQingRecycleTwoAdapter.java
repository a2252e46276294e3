/*
 * Feeds a RecyclerView of market rows built from two separately supplied lists, listBtcBox and
 * listBtcEx. Whichever list is replaced gets sorted with CoinMarketComparator, and both are then
 * joined into listAll, which alone drives the item count and binding. Each bind formats the pair
 * name, price, volume and percentage change into a row inflated from fragment_hq_version_two_item,
 * and stripes rows by position. Taps reach the registered onRecyclerViewClick only for rows whose
 * platform is BTCBOX. Neither update method notifies the view, so callers must call a notify
 * method afterwards.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.comparator.CoinMarketComparator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HangQingRecycleTwoAdapter extends RecyclerView.Adapter<HangQingRecycleTwoAdapter.HangQingViewHolder> {
    private Context context;
    /**
     * The list shown to the RecyclerView: listBtcBox rows first, then listBtcEx rows. Either
     * update method rebuilds it in full.
     */
    private List<HangQingVersionTwoBean> listAll = new ArrayList<>();
    private List<HangQingVersionTwoBean> listBtcBox = new ArrayList<>();
    private List<HangQingVersionTwoBean> listBtcEx = new ArrayList<>();
    /**
     * No fraction digits and grouping by three, so 1234567.89 formats as 1,234,568 under the
     * default half-even rounding.
     */
    private DecimalFormat formatPrice = new DecimalFormat("########,###,###");
    private DecimalFormat formatVol = new DecimalFormat("########,###,###");
    /**
     * The percent pattern multiplies by 100, keeps two decimals and has an explicit sign in each
     * subpattern: 0.0123 gives +1.23%, -0.05 gives -5.00%, and 0 takes the positive form +0.00%.
     */
    private DecimalFormat formatDecline = new DecimalFormat("\'+'##########0.00%;\'-'##########0.00%");
    private boolean isClear = false;
    private onRecyclerViewClick recyclerViewClick;
    private CoinMarketComparator coinMarketComparator = new CoinMarketComparator();

    /**
     * Returns the live backing list, not a copy, so changes made through it alter what the adapter
     * shows.
     */
    public List<HangQingVersionTwoBean> getList() {
        return listAll;
    }
    public List<HangQingVersionTwoBean> getBtcBoxList() {
        return listBtcBox;
    }

    public List<HangQingVersionTwoBean> getBtcExList() {
        return listBtcEx;
    }

    /**
     * Keeps the caller's list itself and sorts it in place, so the caller's order changes too.
     * listBtcEx is appended in whatever order it already has.
     */
    public void updataBtcBox(List<HangQingVersionTwoBean> btcBoxList) {
        this.listBtcBox = btcBoxList;
        listAll.clear();
        Collections.sort(listBtcBox, coinMarketComparator);
        listAll.addAll(listBtcBox);
        listAll.addAll(listBtcEx);
    }

    /**
     * Mirrors updataBtcBox for the second list. listBtcBox keeps its current order and still comes
     * first in listAll.
     */
    public void updataBtcEx(List<HangQingVersionTwoBean> btcExList) {
        this.listBtcEx = btcExList;
        listAll.clear();
        Collections.sort(listBtcEx, coinMarketComparator);
        listAll.addAll(listBtcBox);
        listAll.addAll(listBtcEx);
    }


    public void setRecyclerViewClick(onRecyclerViewClick recyclerViewClick) {
        this.recyclerViewClick = recyclerViewClick;
    }

    /**
     * Receives the holder and the bound position of a tapped BTCBOX row.
     */
    public interface onRecyclerViewClick {
        public void onItemClick(HangQingViewHolder holder, int posotion);

    }

    public HangQingRecycleTwoAdapter(Context context) {
        this.context = context;

    }

    @Override
    public HangQingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_hq_version_two_item, parent, false);
        HangQingViewHolder holder = new HangQingViewHolder(view);
        return holder;
    }

    /**
     * Each view property is set in both branches of every check, because a recycled holder keeps
     * whatever the previous row set.
     */
    @Override
    public void onBindViewHolder(final HangQingViewHolder holder, final int position) {
        final HangQingVersionTwoBean bean = listAll.get(position);
        if (bean == null) return;
        Log.d("navigatioto--1", position + "");
        String coinName = bean.getCoinName().toUpperCase();
        holder.transaction_pair.setText(coinName + "/" + bean.getCoinZone().toUpperCase());
        // The platform match ignores case, and an empty or null platform gets the brown color.
        if (!TextUtils.isEmpty(bean.getPlatform()) && bean.getPlatform().toUpperCase().equals("BTCBOX")) {
            holder.platform.setTextColor(context.getResources().getColor(R.color.text_green));
        } else {
            holder.platform.setTextColor(context.getResources().getColor(R.color.brown_color));
        }

        // Volume is hidden only for these three coin names, compared after upper-casing.
        if (coinName.equals("DOGE") || coinName.equals("TRX") || coinName.equals("DOT")) {
            Log.d("coin_show_switch_", coinName);
            holder.volnum.setVisibility(View.GONE);
        } else {
            holder.volnum.setVisibility(View.VISIBLE);
        }
        /******************************** 显示最新价格 ******************************************/
        if (!TextUtils.isEmpty(bean.getPrice())) {
            // JPY-zone prices use the trade decimal count that StringHelper reports for the coin.
            // Other zones go through subZeroAndDot.
            if (bean.getCoinZone().toUpperCase().equals("JPY")) {
                holder.coin_price.setText("¥" + formatPrice.format(Double.parseDouble(bean.getPrice())));
                String coin_count = StringHelper.getCoinDecimalCount(bean.getCoinName(), "trade");
                // Integer.parseInt throws NumberFormatException if the returned count is not an
                // integer string.
                int trade_count = Integer.parseInt(coin_count);
                holder.coin_price.setText(StringHelper.getPoint(bean.getPrice(), trade_count));
            } else {
                holder.coin_price.setText(StringHelper.subZeroAndDot(bean.getPrice()));
            }
        } else {
            holder.coin_price.setText("");
        }
        //显示平台
        holder.platform.setText(bean.getPlatform());

        /******************************** 显示volnum ****************************************/
        if (!TextUtils.isEmpty(bean.getVolNum())) {
            // Volume must parse as a double, or NumberFormatException escapes the bind.
            holder.volnum.setText(formatVol.format(Double.parseDouble(bean.getVolNum())));
        } else {
            holder.volnum.setText("");
        }
        /******************************** 显示价格跌涨  ******************************************/
        if (!TextUtils.isEmpty(bean.getDecline())) {
            // The sign picks the badge: green when positive, red when negative, gray when exactly
            // zero.
            if (Double.parseDouble(bean.getDecline()) > 0) {
                holder.decline.setBackground(context.getResources().getDrawable(R.drawable.bg_green_shape));
            } else if (Double.parseDouble(bean.getDecline()) < 0) {
                holder.decline.setBackground(context.getResources().getDrawable(R.drawable.bg_red_shape));
            } else {
                holder.decline.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_gray_shape));
            }
            holder.decline.setText(formatDecline.format(Double.parseDouble(bean.getDecline())));
        } else {
            holder.decline.setText("");
        }

        holder.coin_price.setTextColor(context.getResources().getColor(R.color.black));
        // Even positions get white and odd ones green_home_gay, which gives striped rows.
        holder.itemView.setBackgroundColor(position % 2 == 0 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.green_home_gay));
        /******************************** RecyclerView点击事件  ******************************************/
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recyclerViewClick is read at tap time, so a listener set after binding still
                // gets taps. Rows from other platforms ignore taps.
                if (recyclerViewClick != null && !TextUtils.isEmpty(bean.getPlatform()) && bean.getPlatform().toUpperCase().equals("BTCBOX")) {
                    recyclerViewClick.onItemClick(holder, position);
                }
            }
        });
    }


    /**
     * Caches the five TextViews of one row, looked up once when the holder is created.
     */
    public class HangQingViewHolder extends RecyclerView.ViewHolder {
        TextView transaction_pair;
        TextView coin_price;
        TextView platform;
        TextView volnum;
        TextView decline;

        public HangQingViewHolder(View view) {
            super(view);
            transaction_pair = (TextView) view.findViewById(R.id.transaction_pair);
            coin_price = (TextView) view.findViewById(R.id.coin_price);
            platform = (TextView) view.findViewById(R.id.platform);
            volnum = (TextView) view.findViewById(R.id.volnum);
            decline = (TextView) view.findViewById(R.id.decline);
        }


    }

    /**
     * Counts listAll only, so it reflects the last update call even before the view is notified.
     */
    @Override
    public int getItemCount() {
        return listAll.size();
    }
}
