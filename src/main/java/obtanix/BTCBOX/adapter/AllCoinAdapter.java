/*
 * Binds a list of CoinBean rows into a list view: each row shows a coin's uppercase short name,
 * icon, current, buy and sell prices and traded volume, and tapping a row opens CoinTradeActivity.
 * The list starts empty and is filled by setList, which keeps the caller's list by reference, and
 * getCount, getItem and getView all read that same list. getView reuses inflated rows through
 * ViewHolder, so every bind resets the colors and WebView visibility that a previous row may have
 * changed. Only rows whose name maps to btc show an embedded chart WebView, which initWebview sets
 * up while it has no URL.
 */
package obtanix.BTCBOX.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GlideImageUtils;
import obtanix.BTCBOX.utils.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AllCoinAdapter extends BaseAdapter {

    private Context context; //运行上下文
    private LayoutInflater inflater; //视图容器
    /**
     * Backing list for every count, item and row lookup, replaced rather than copied by setList.
     */
    List<CoinBean> coinBeanArrayList = new ArrayList<>();
    ArrayList<CoinBean> tempCoinBeanList = new ArrayList<>();
    /**
     * Counts how many times the btc row has been bound. The chart URL is loaded whenever the bound
     * row's WebView has none yet; other binds only set its visibility.
     */
    public int flag = 1;
    /**
     * The passed list is not stored here, so rows appear only after setList is called.
     */
    public AllCoinAdapter(Context context, ArrayList<CoinBean> coinBeanArrayList) {
        this.context = context;
        this.coinBeanArrayList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Both setList overloads ignore null and keep the current list in that case.
     */
    public void setList(ArrayList<CoinBean> coinBeanArrayList) {
        if (coinBeanArrayList != null) {
            this.coinBeanArrayList = coinBeanArrayList;
        }
    }

    public void setList(List<CoinBean> coinBeanArrayList) {
        if (coinBeanArrayList != null) {
            this.coinBeanArrayList = coinBeanArrayList;
        }
    }

    public void setTempList(ArrayList<CoinBean> coinBeanArrayList) {
        if (coinBeanArrayList != null) {
            this.tempCoinBeanList = coinBeanArrayList;
        }
    }

    @Override
    public int getCount() {
        return coinBeanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return coinBeanArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    /**
     * 书写适配器
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Inflates a new row only when there is no recycled view; otherwise the holder kept in the
        // view's tag supplies the cached child views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_coin_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.coin_detail_ll = (LinearLayout) convertView.findViewById(R.id.coin_detail_ll);
            viewHolder.coinIcon = (ImageView) convertView.findViewById(R.id.iv_coin_item);
            viewHolder.coinName = (TextView) convertView.findViewById(R.id.coin_item_tv);
            viewHolder.sellPrice = (TextView) convertView.findViewById(R.id.highest_coin_detail_tv);
            viewHolder.buyPrice = (TextView) convertView.findViewById(R.id.lowest_coin_detail_tv);
            viewHolder.currentPrice = (TextView) convertView.findViewById(R.id.money_price_coin_detail_tv);
            viewHolder.tradingVolume = (TextView) convertView.findViewById(R.id.dealnumber_coin_detail_tv);
            viewHolder.tradingVolumeName = (TextView) convertView.findViewById(R.id.dealnumber_coin_name_tv);
            // Captures the layout's own volume colors once per inflated row, so later binds can
            // restore them after a white override.
            viewHolder.defaultVolumeColors = viewHolder.tradingVolume.getTextColors();
            viewHolder.defaultVolumeNameColors = viewHolder.tradingVolumeName.getTextColors();
            viewHolder.kine_wb = (WebView) convertView.findViewById(R.id.kine_wb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The bean holds a display name; Constant.jpyName2eName maps it to the short name used for
        // the label, the decimal count, the chart check and the icon URL.
        String str = coinBeanArrayList.get(i).getCoinName();
        Log.d("coin_show_switch", coinBeanArrayList.get(i).toString());

        // Only these three display names set the volume texts to white. Other rows restore the
        // layout's original color.
        if (str.equals("ドージコイン") || str.equals("DOT") || str.equals("TRX")) {
            viewHolder.tradingVolume.setTextColor(Color.WHITE);
            viewHolder.tradingVolumeName.setTextColor(Color.WHITE);
        } else {
            viewHolder.tradingVolume.setTextColor(viewHolder.defaultVolumeColors);
            viewHolder.tradingVolumeName.setTextColor(viewHolder.defaultVolumeNameColors);
        }

        // Visibility is set both ways on each bind because a recycled row may have last shown the
        // btc chart, or may be reused for btc after being hidden.
        if("btc".equals(Constant.jpyName2eName(str))){
            viewHolder.kine_wb.setVisibility(View.VISIBLE);
            if(viewHolder.kine_wb.getUrl() == null){
                this.initWebview(viewHolder.kine_wb, "https://appapi.exchange.example/wap/index/kline");
            }
            flag ++;
        }else{
            viewHolder.kine_wb.setVisibility(View.GONE);
        }

        viewHolder.coinName.setText(Constant.jpyName2eName(str).toUpperCase());
        String currentPrice = coinBeanArrayList.get(i).getCurrentPrice();
        // The decimal count comes back as a string; Integer.parseInt throws NumberFormatException
        // if it is not a plain integer, and the same count is used for the current, buy and sell
        // prices.
        String value = StringHelper.getCoinDecimalCount(Constant.jpyName2eName(str), "trade");
        int count = Integer.parseInt(value);
        currentPrice = StringHelper.getPoint(currentPrice, count);
        viewHolder.currentPrice.setText("¥" + currentPrice);
        //-----销售价格=购买--小数点展示位数需与内页一致
        String sellPrice = coinBeanArrayList.get(i).getBuyPrice();
        sellPrice = StringHelper.getPoint(sellPrice, count);
        viewHolder.sellPrice.setText("¥" + sellPrice);
        String buyPrice = coinBeanArrayList.get(i).getSellPrice();
        buyPrice = StringHelper.getPoint(buyPrice, count);
        viewHolder.buyPrice.setText("¥" + buyPrice);
        //根据涨跌幅度来更改货币价格的显示颜色，增长绿色，下降为红色，不变则为黑色
        if (coinBeanArrayList.get(i).getDifPrice() > 0) {
            viewHolder.currentPrice.setTextColor(context.getResources().getColor(R.color.green));
        } else if (coinBeanArrayList.get(i).getDifPrice() < 0) {
            viewHolder.currentPrice.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.currentPrice.setTextColor(context.getResources().getColor(R.color.black));
        }
        //把交易量转换为BigDecimal的字符串，转换失败则为0
        String tradeNumber = "0";
        try {
            // Any exception here, such as a null or non-numeric volume, leaves tradeNumber at "0",
            // which is then passed to getPoint with 0 decimals.
            tradeNumber = new BigDecimal(coinBeanArrayList.get(i).getTradingVolume()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The icon path is the short name plus .png, so btc gives coins/btc.png.
        GlideImageUtils.getInstance().bindImageUrl(viewHolder.coinIcon, "https://appapi.exchange.example/images/coins/" + Constant.jpyName2eName(str) + ".png");
        String infotradeNumber = StringHelper.getPoint(tradeNumber, 0);
        viewHolder.tradingVolume.setText(infotradeNumber);

        // A new listener is set on each bind so a recycled row acts for position i; the bean is
        // read when tapped, so the extras come from whatever list is current then.
        viewHolder.coin_detail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CoinTradeActivity.class);
                String names = coinBeanArrayList.get(i).getCoinName();
                String sellPrice = coinBeanArrayList.get(i).getSellPrice();
                // Passes the raw display name, not the short name, with the bean's sell price
                // string.
                intent.putExtra("name", names);
                intent.putExtra("sellPrice", sellPrice);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Loads the URL and then configures the view; the WebViewClient keeps every link the page
     * follows inside this WebView by loading it there and returning true. getView calls this only
     * while the WebView has no URL.
     */
    private void initWebview(WebView kine_wb, String str) {
        kine_wb.loadUrl(str);
        kine_wb.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = kine_wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        kine_wb.setHorizontalScrollbarOverlay(false);
        kine_wb.setVerticalScrollbarOverlay(false);
        kine_wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Holds the child views found once per inflated row and the volume colors captured then; it is
     * stored in the row's tag.
     */
    public class ViewHolder {
        public ImageView coinIcon;
        public TextView coinName;
        public TextView sellPrice;
        public TextView buyPrice;
        public TextView currentPrice;
        public TextView tradingVolume;
        public TextView tradingVolumeName;
        public LinearLayout coin_detail_ll;
        public WebView kine_wb;
        public ColorStateList defaultVolumeColors;
        public ColorStateList defaultVolumeNameColors;
    }


}
