/*
 * Runs a live market screen with two parts: a header card for the "BTCBOX" entry, whose price
 * cycles through yen, dollar and yuan, and a sortable, drag-reorderable list of other markets.
 * When the screen becomes visible, it loads exchange rates if needed and then starts a loop. In
 * that loop ThreadShow runs getallticker on the UI thread, which fires the trends and ticker
 * requests and reposts itself through the handler every REFRESHTIME ms while isRun stays true.
 * Ticker prices arrive in yen and are converted with the loaded rates; the header is filled by
 * initBoxData and initBtcbox, and rows go to the adapter. Header taps change the shared counters
 * time and feeAndAccTime, while sort taps change choose and type, which CoinComparator reads.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.MarketBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.ShiKuangWebViewActivity;
import obtanix.BTCBOX.adapter.RecycleAdapter;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.callback.ItemDragHelperCallback;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.UserHelper;

import db.cache.CacheManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HangQingFragment extends BaseFragment implements View.OnClickListener{

    private View view;

    /**
     * True until the first currency reply has been handled, so initData fetches rates on the first
     * visible pass even when all three rate fields already hold values.
     */
    private Boolean isStart = true;

    /**
     * Handles no messages; it is used only to post ThreadShow with a delay and to cancel that
     * post. It is bound to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Signed integer without decimals, used for the header's absolute price difference; for
     * example, -1234.0 formats as "-1234".
     */
    DecimalFormat df2 = new DecimalFormat("'+'#######0;'-'#######0");
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * The percent pattern multiplies by 100, so a quote change of 0.05 formats as "+5.00%" under
     * df3.
     */
    DecimalFormat df1 = new DecimalFormat("#######0.00%");
    DecimalFormat df3 = new DecimalFormat("'+'#######0.00%;'-'#######0.00%");//变化率百分比格式

    private RecyclerView fragment_hangqing_lv;
    private LinearLayout price_sort_ll,dif_sort_ll;//排序按钮

    LinearLayout market_price_ll;
    TextView market_name;
    TextView text_switcher;
    ImageView market_ic,left_ic,right_ic,top_ic;
    RelativeLayout market_rl;
    TextView decline;//涨幅
    private TextView count;//成交量
    private LinearLayout box_ll;
    private ImageView price_sort_iv,dif_sort_iv;
    /**
     * Delay in milliseconds between the end of one getallticker call and the next ThreadShow run.
     */
    static final Integer REFRESHTIME = 3000;//定时刷新的时间

    private MarketBean marketBean;//box的数据模型
    private List<MarketBean> list;//数据源
    private Map<String,Integer> listIndex;//数据源的索引
    private RecycleAdapter adapter;//适配器
    Activity activity;
    private ThreadShow threadShow;//定时任务

    /**
     * Rates stay null until the currency reply arrives; jpyP2UsdP, jpyP2CnyP and the diff helpers
     * need them, so the ticker loop is started only after they are set.
     */
    public String cnyTousd;
    public String cnyTojpy;
    public String usdTojpy;
    private String vol = "0";
    /**
     * Converted prices of the "BTCBOX" entry from the latest tick. The getXxxDif helpers subtract
     * these from every other market's price.
     */
    String btcbox_cny;
    String btcbox_usd;
    String btcbox_jpy;
    /**
     * Reference price read from the trends reply. It is the base for the header's percentage
     * change and for the absolute difference list.
     */
    String btcbox_yprice;

    /**
     * Yen price from the previous tick, compared with the new one to pick the header price colour.
     * It starts at "0", so setPriceChange has no earlier price on the first tick.
     */
    String yPrice = "0";

    /**
     * Parallel lists in the order yen, dollar, yuan; index time % 3 picks the currency the header
     * shows.
     */
    List<String> priceList = new ArrayList<>();
    List<String> difPrice = new ArrayList<>();
    List<Integer> ic_list = new ArrayList<>();

    /**
     * Counts taps on the header card; only time % 3 matters, so it keeps growing without wrapping.
     */
    private int time = 0;
    /**
     * Counts taps on the change badge; an odd count shows the absolute difference, an even count
     * shows the percentage.
     */
    private int feeAndAccTime = 0;
    public boolean isRun = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hangqing, null);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Seeds the cache with a default rates reply for the currency URL before any request is
        // made, so CacheManager already holds an entry for that URL when initData's callback runs.
        CacheManager.INSTANCE.addCache("https://appapi.btcbox.co.jp/index/index/currency", "{\"cny-usd\":\"0.15074\",\"cny-jpy\":\"16.902\",\"usd-jpy\":\"112.13\",\"cny-krw\":\"165.2\"," +
                "\"usd-krw\":\"1095.9\",\"krw-jpy\":\"0.10232\",\"inr-jpy\":\"1.7223\",\"idr-jpy\":\"0.008291\",\"gbp-jpy\":\"148.53\",\"twd-jpy\":\"148.53\"}");
        // initView must run first because initCtrl attaches listeners to the views it looks up.
        initView();
        initCtrl();
    }

    private void initCtrl() {
        price_sort_ll.setOnClickListener(this);
        dif_sort_ll.setOnClickListener(this);
        box_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ShiKuangWebViewActivity.class);
                intent.putExtra("url","http://chart.btcbox.co.jp/");
                startActivity(intent);
            }
        });

    }

    /**
     * Refetches rates on the first pass or whenever any rate is missing; otherwise it reuses the
     * stored rates and starts the ticker loop at once.
     */
    private void initData() {
        if (isStart || TextUtils.isEmpty(cnyTousd)|| TextUtils.isEmpty(cnyTojpy)||
                TextUtils.isEmpty(usdTojpy)) {
            HttpUtil.AsyncGetRequest(activity,
                    "https://appapi.btcbox.co.jp/index/index/currency", new HttpCallBack() {
                        @Override
                        public void httpCallBack(String back) {
                            try {
                                // If CacheManager yields an empty string, the callback returns
                                // before starting ThreadShow, so no ticker refresh begins on this
                                // pass.
                                String latestData = CacheManager.INSTANCE.latestData("https://appapi.btcbox.co.jp/index/index/currency", back);
                                if (TextUtils.isEmpty(latestData))
                                    return;
                                JSONObject jsonObject = new JSONObject(latestData);
                                cnyTousd = jsonObject.getString("cny-usd");
                                cnyTojpy = jsonObject.getString("cny-jpy");
                                usdTojpy = jsonObject.getString("usd-jpy");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any JSON failure falls back to fixed rates, so the conversions
                                // below always have numbers to divide by.
                                cnyTousd = "0.15074";
                                cnyTojpy = "16.902";
                                usdTojpy = "112.13";
                            }
                            // The loop starts inside the callback so the first getallticker
                            // already sees the rates it converts with.
                            new Thread(threadShow).start();
                            isStart = false;
                        }
                    });
        } else {
            new Thread(threadShow).start();
        }
    }

    /**
     * Inserts one placeholder bean per saved market name, split on "|", with every price and diff
     * set to "0". Each bean is inserted at index i, so the saved order ends up ahead of any beans
     * already in the list.
     */
    private List<MarketBean> setListData(List<MarketBean> list) {
        String markerNameLs = UserHelper.getInstance().getMarkerNameLs();
        String[] names = markerNameLs.split("\\|");
        int length = names.length;
        for (int i = 0; i < length; i++) {
            MarketBean b = new MarketBean();
            b.setMarketName(names[i]);
            LogUtil.e("markerNameLs", names[i]);
            b.setPrice_usd("0");
            b.setPrice_cny("0");
            b.setPrice_jpy("0");
            b.setAccount("0");
            b.setChange("0");
            b.setCnyDif("0");
            b.setJpyDif("0");
            b.setUsdDif("0");
            list.add(i,b);
        }
        return list;
    }

    /**
     * The trends reply and the ticker reply are handled in separate callbacks. If the ticker reply
     * comes first, btcbox_yprice still holds the previous value, or null on the very first round,
     * so the header uses that stale or empty reference.
     */
    private void getallticker() {
        HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/ajax/coin/trends", new HttpCallBack() {
            @Override
            public void httpCallBack(String back) {
                setQuoteChange(back);
            }
        });
        HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/index/getallticker", new HttpCallBack() {
            @Override
            public void httpCallBack(String back) {
                MarketBean bean;
                try {
                    // Collects every key of this reply joined with "|"; the loop after the keys
                    // uses it to find saved names that disappeared.
                    StringBuilder sb = new StringBuilder("");
                    String markerNameLs = UserHelper.getInstance().getMarkerNameLs();
                    JSONObject jsonObject = new JSONObject(back);
                    Iterator<?> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String next = keys.next().toString();
                        bean = new MarketBean();
                        if ("BoxVol".equals(next)) {
                            // The volume is stored in vol, and initBoxData reads it, so the
                            // "BTCBOX" bean gets this round's volume only if the "BoxVol" key
                            // comes first in iteration; otherwise it gets the previous round's
                            // value.
                            vol = jsonObject.getString(next);
                        }
                        if ("BTCBOX".equals(next)) {
                            //btcbox 币
                            initBoxData(bean, jsonObject.getString(next));
                        }

                        // Every key, including "BoxVol" and "BTCBOX", is read as a yen price and
                        // converted. For the "BTCBOX" key this overwrites the same prices
                        // initBoxData set, and its diffs come out as "0" because it is compared
                        // with itself.
                        bean.setMarketName(next);
                        String price_jpy = jsonObject.getString(next);
                        String jpyP2UsdP = jpyP2UsdP(price_jpy);

                        String jpyP2CnyP = jpyP2CnyP(price_jpy);

                        bean.setPrice_usd(jpyP2UsdP);
                        bean.setPrice_cny(jpyP2CnyP);
                        bean.setPrice_jpy(price_jpy);
                        bean.setCnyDif(getCnyDif(jpyP2CnyP));
                        bean.setJpyDif(getJpyDif(price_jpy));
                        bean.setUsdDif(getUsdDif(jpyP2UsdP));

                        // Names already in the saved list go through adapter.add (except
                        // "BoxVol"). Other names go through adapter.addBean, except the header
                        // entry and the volume key.
                        if (markerNameLs.contains(next)) {

                            if (!"BoxVol".equals(next))
                                adapter.add(bean);

                        } else {
                            if (!"BTCBOX".equals(next) && !"BoxVol".equals(next)) {
                                adapter.addBean(bean);
                            }
                        }
                        sb.append(next);
                        sb.append("|");
                    }

                    String removeString = UserHelper.getInstance().getMarkerNameLs();
                    String[] split = removeString.split("\\|");
                    String nowList = sb.toString();
                    // Drops every saved name that is no longer a substring of this reply's key
                    // list, and always drops "BoxVol" so the volume key never stays as a row.
                    for (int k = 0; k < split.length; k++) {
                        if (!nowList.contains(split[k])) {
                            adapter.remove(split[k]);
                        }
                        if ("BoxVol".equals(split[k])) {
                            adapter.remove(split[k]);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Reposts the next run only while the screen is marked running; initEveryUnVisiableData
        // clears isRun and cancels any pending post.
        if (isRun) {
            handler.postDelayed(threadShow, REFRESHTIME);
        }
    }

    /**
     * Fills the header bean from the yen price. The change is (price - reference) / reference,
     * rounded down to 4 decimals: for example, 1050000 against 1000000 gives "0.0500", shown as
     * "+5.00%". With no reference or a "0" reference the change stays "0", which avoids dividing
     * by zero.
     */
    private void initBoxData(MarketBean bean, String back) {
        btcbox_jpy = back;
        btcbox_usd = jpyP2UsdP(btcbox_jpy);
        btcbox_cny = jpyP2CnyP(btcbox_jpy);
        bean.setPrice_cny(btcbox_cny);
        bean.setPrice_usd(btcbox_usd);
        bean.setPrice_jpy(btcbox_jpy);
        bean.setAccount(vol);
        if (TextUtils.isEmpty(btcbox_yprice) || btcbox_yprice.equals("0")) {
            bean.setQuoteChange("0");
        } else {
            String change = new BigDecimal(btcbox_jpy).subtract(new BigDecimal(btcbox_yprice)).divide(new BigDecimal(btcbox_yprice),
                    4, RoundingMode.DOWN).toString();
            bean.setQuoteChange(change);
        }
        setPriceChange(bean, btcbox_jpy, yPrice);
        // yPrice must be updated after setPriceChange, so the next tick compares against this
        // tick's price.
        yPrice = btcbox_jpy;
        marketBean = bean;
        initBtcbox(bean);
    }

    private void setQuoteChange(String back) {
        try {
            JSONObject jsonObject1 = new JSONObject(back);
            JSONObject btc = jsonObject1.getJSONObject("btc");
            btcbox_yprice = btc.getString("yprice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the header state on every tick: it refills the three currency lists, recolours the
     * price, sets the volume and re-registers both tap listeners so they capture this tick's
     * quoteChange.
     */
    private void initBtcbox(MarketBean marketBean) {
        //设置目标数据与变色
        priceList.clear();
        ic_list.clear();
        difPrice.clear();
        market_name.setText(getBoxName());
        String price_cny = marketBean.getPrice_cny();
        String price_jpy = marketBean.getPrice_jpy();
        String price_usd = marketBean.getPrice_usd();
        /**
         * 设置与前一天价格的差值
         */
        if (!TextUtils.isEmpty(price_jpy) && !TextUtils.isEmpty(btcbox_yprice)) {
            // The yen difference is cut to an integer and then converted, so all three entries are
            // whole numbers. For example, a yen difference of 50000 at a dollar rate of 112.13
            // gives "445".
            String jpyDif = new BigDecimal(price_jpy).subtract(new BigDecimal(btcbox_yprice))
                    .setScale(0, BigDecimal.ROUND_DOWN).toString();
            difPrice.add(jpyDif);
            difPrice.add(jpyP2UsdP(jpyDif));
            difPrice.add(jpyP2CnyP(jpyDif));
        }
        priceList.add(price_jpy);
        priceList.add(price_usd);
        priceList.add(price_cny);

        ic_list.add(R.drawable.jp_ic);
        ic_list.add(R.drawable.usa_ic);
        ic_list.add(R.drawable.china_ic);

        setSelectStatus(time);
        String change = marketBean.getChange();
        // Colour follows setPriceChange: "1" green, "-1" red, "0" the plain text colour.
        if (change.equals("0"))
            text_switcher.setTextColor(activity.getResources().getColor(R.color.text_back));
        else if (change.equals("1"))
            text_switcher.setTextColor(activity.getResources().getColor(R.color.green));
        else if (change.equals("-1"))
            text_switcher.setTextColor(activity.getResources().getColor(R.color.red));

        String quoteChange = marketBean.getQuoteChange();
        String account = marketBean.getAccount();
        LogUtil.e("accountaccountaccount", account);
        // Shows volume as an integer rounded down; for example, "123.9" shows as "123".
        count.setText(new BigDecimal(account).setScale(0, BigDecimal.ROUND_DOWN).toString());

        // The percentage is written on refresh only before any header or badge tap. After a tap,
        // the badge text changes only through the two click handlers below.
        if (time == 0 && feeAndAccTime == 0) {
            decline.setText(df3.format(Double.valueOf(quoteChange)));
            if (Double.valueOf(quoteChange) < 0)
                decline.setBackgroundResource(R.drawable.bg_red_shape);
            else
                decline.setBackgroundResource(R.drawable.bg_green_shape);
        }

        market_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next currency: with time 4, index 1 shows the dollar price
                // and difference.
                time++;
                setSelectStatus(time);
                if (difPrice != null && difPrice.size() != 0) {
                    decline.setText(df2.format(Double.valueOf(difPrice.get((time) % 3))));
                    if (Double.valueOf(difPrice.get((time) % 3)) < 0)
                        decline.setBackgroundResource(R.drawable.bg_red_shape);
                    else
                        decline.setBackgroundResource(R.drawable.bg_green_shape);
                }
                adapter.notifyDataSetChanged();

            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feeAndAccTime++;
                // On an odd count the badge shows the signed integer difference in the currently
                // selected currency; on an even count it shows the percentage again.
                if (feeAndAccTime%2 == 0) {
                    decline.setText(df3.format(Double.valueOf(quoteChange)));
                    if (Double.valueOf(quoteChange) < 0)
                        decline.setBackgroundResource(R.drawable.bg_red_shape);
                    else
                        decline.setBackgroundResource(R.drawable.bg_green_shape);
                } else if (feeAndAccTime%2 == 1){
                    if (difPrice != null && difPrice.size() != 0) {
                        decline.setText(df2.format(Double.valueOf(difPrice.get((time) % 3))));
                        if (Double.valueOf(difPrice.get((time) % 3)) < 0)
                            decline.setBackgroundResource(R.drawable.bg_red_shape);
                        else
                            decline.setBackgroundResource(R.drawable.bg_green_shape);
                    }
                }

            }
        });
    }

    /**
     * 按切换次数显示对应币种的价格与图标
     * @param time
     */
    private void setSelectStatus(int time) {
        //设置增加循环切换
        if (priceList != null && priceList.size() != 0)
            text_switcher.setText(priceList.get((time)%3));

        // The top icon matches the shown currency, and the other two follow in rotation. With time
        // 4: top is the dollar icon, right is the yuan icon, left is the yen icon.
        if (ic_list != null && ic_list.size() != 0) {
            top_ic.setImageResource(ic_list.get(time % 3));
            right_ic.setImageResource(ic_list.get((time + 1) % 3));
            left_ic.setImageResource(ic_list.get((time + 2) % 3));
        }

        market_ic.setImageResource(ic_list.get(time%3));
    }

    /**
     * 设置okcoin的数据
     * @param back
     */
    private void setOkcoinData(String back) {
        MarketBean bean;
        try {
            // Treats the ticker's "last" value as a yuan price: the yuan price is that value cut
            // to an integer, and the yen and dollar prices are that value multiplied by the
            // yuan-to-yen and yuan-to-dollar rates, each cut to an integer.
            JSONObject ticker = new JSONObject(back).getJSONObject("ticker");
            bean = new MarketBean();
            bean.setMarketName("OkCoin");
            String last = ticker.getString("last");
            String okInJpy = new BigDecimal(last).multiply(new BigDecimal(cnyTojpy)).setScale(0, BigDecimal.ROUND_DOWN).toString();
            String okInUsd = new BigDecimal(last).multiply(new BigDecimal(cnyTousd)).setScale(0, BigDecimal.ROUND_DOWN).toString();
            String okInCny = new BigDecimal(last).setScale(0, BigDecimal.ROUND_DOWN).toString();
            bean.setPrice_cny(okInCny);
            bean.setPrice_usd(okInUsd);
            bean.setPrice_jpy(okInJpy);
            bean.setCnyDif(getCnyDif(okInCny));
            bean.setJpyDif(getJpyDif(okInJpy));
            bean.setUsdDif(getUsdDif(okInUsd));
            bean.setAccount(ticker.getString("vol"));
            adapter.add(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前价与上次价格设置涨跌标识：1为上涨，0为不变，-1为下跌
     *
     * @param bean
     * @param btcbox_jpy
     * @param yPrice
     */
    private void setPriceChange(MarketBean bean, String btcbox_jpy, String yPrice) {
        // An empty current or previous price gives "-1". A rise over a nonzero previous price
        // gives "1". An equal price gives "0". Any other case gives "0" when the bean's yen price
        // is "0", and "-1" otherwise.
        if (TextUtils.isEmpty(btcbox_jpy) || TextUtils.isEmpty(yPrice)) {
            bean.setChange("-1");
        } else {
            if (Float.parseFloat(yPrice) < Float.parseFloat(btcbox_jpy)
                    && !yPrice.equals("0")) {
                bean.setChange("1");
            } else if (Float.parseFloat(yPrice) == Float.parseFloat(btcbox_jpy)) {
                bean.setChange("0");
            } else {
                if (bean.getPrice_jpy().equals("0")) {
                    bean.setChange("0");
                } else {
                    bean.setChange("-1");
                }
            }
        }
    }

    /**
     * 日元转人民币价格计算
     *
     * @param price_jpy
     * @return
     */
    private String jpyP2CnyP(String price_jpy) {
        // divide(divisor, 5) keeps the dividend's scale and uses half-down rounding (mode 5), so
        // an integer yen price yields an integer. For example, 1000000 / 16.902 gives 59164; the
        // setScale that follows then only cuts any remaining fraction.
        String price_cny = new BigDecimal(price_jpy)
                .divide(new BigDecimal(cnyTojpy), 5)
                .setScale(0, BigDecimal.ROUND_DOWN).toString();
        return price_cny;
    }

    /**
     * 日元转美元价格计算
     *
     * @param price_jpy
     * @return
     */
    private String jpyP2UsdP(String price_jpy) {
        // Same rounding as the yuan conversion: 1000000 / 112.13 gives 8918.
        String price_usd = new BigDecimal(price_jpy)
                .divide(new BigDecimal(usdTojpy), 5)
                .setScale(0, BigDecimal.ROUND_DOWN).toString();
        return price_usd;
    }

    /**
     * 人民币差值计算
     *
     * @param cny
     * @return
     */
    private String getCnyDif(String cny) {
        // Difference from the header entry's yuan price, cut to an integer; it is "0" when either
        // side is empty, which is the case before the first "BTCBOX" tick.
        if (TextUtils.isEmpty(cny) || TextUtils.isEmpty(btcbox_cny))
            return "0";
        return new BigDecimal(cny).subtract(new BigDecimal(btcbox_cny))
                .setScale(0, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 日元差值计算
     *
     * @param jpy
     * @return
     */
    private String getJpyDif(String jpy) {
        if (TextUtils.isEmpty(jpy) || TextUtils.isEmpty(btcbox_jpy))
            return "0";
        return new BigDecimal(jpy).subtract(new BigDecimal(btcbox_jpy))
                .setScale(0, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 美元差值计算
     *
     * @param usd
     * @return
     */
    private String getUsdDif(String usd) {
        if (TextUtils.isEmpty(usd) || TextUtils.isEmpty(btcbox_usd))
            return "0";
        return new BigDecimal(usd).subtract(new BigDecimal(btcbox_usd))
                .setScale(0, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 设置BTCBOX名称的文字颜色
     * @return
     */
    private SpannableStringBuilder getBoxName() {
        // Colours characters 0 to 2 green and 3 to 5 in the plain text colour; the span ends 3 and
        // 6 depend on the name being six characters long.
        String naMe = "BTCBOX";

        SpannableStringBuilder nameStyle = new SpannableStringBuilder(
                naMe);
        ForegroundColorSpan colorStyle_cue = new ForegroundColorSpan(
                activity.getResources().getColor(R.color.green));
        ForegroundColorSpan colorStyle_name = new ForegroundColorSpan(
                activity.getResources().getColor(R.color.text_back));
        nameStyle.setSpan(colorStyle_cue, 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameStyle.setSpan(colorStyle_name, 3, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        market_name.getPaint().setFakeBoldText(true);
        market_name.setTextSize(20f);
        return nameStyle;

    }

    private void initView() {
        market_name = (TextView) view.findViewById(R.id.market_name);
        market_price_ll = (LinearLayout) view.findViewById(R.id.market_price_ll);
        market_ic = (ImageView) view.findViewById(R.id.market_ic);
        text_switcher = (TextView) view.findViewById(R.id.text_switcher);
        decline = (TextView) view.findViewById(R.id.decline);
        market_rl = (RelativeLayout) view.findViewById(R.id.market_rl);
        left_ic = (ImageView) view.findViewById(R.id.left_ic);
        right_ic = (ImageView) view.findViewById(R.id.right_ic);
        top_ic = (ImageView) view.findViewById(R.id.top_ic);
        price_sort_ll = (LinearLayout) view.findViewById(R.id.price_sort_ll);
        dif_sort_ll = (LinearLayout) view.findViewById(R.id.dif_sort_ll);
        price_sort_iv = (ImageView) view.findViewById(R.id.price_sort_iv);
        dif_sort_iv = (ImageView) view.findViewById(R.id.dif_sort_iv);
        box_ll = (LinearLayout) view.findViewById(R.id.box_ll);
        count = (TextView) view.findViewById(R.id.count);

        // The list, its adapter and the ThreadShow runnable are created here once per view, and
        // the refresh code reuses them.
        threadShow = new ThreadShow();
        list = new ArrayList<>();
        listIndex = new HashMap<>();
        fragment_hangqing_lv = (RecyclerView) view.findViewById(R.id.fragment_hangqing_lv);
        adapter = new RecycleAdapter(list,activity);
        //创建默认/的垂直LinearLayoutManager
        LinearLayoutManager layoutManager=new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        //设置布局管理器
        fragment_hangqing_lv.setLayoutManager(layoutManager);

        // Drag gestures on rows are routed to the adapter through the callback, so users can
        // reorder rows by hand.
        ItemDragHelperCallback itemDragHelperCallback=new ItemDragHelperCallback(adapter);
        ItemTouchHelper helper=new ItemTouchHelper(itemDragHelperCallback);
        helper.attachToRecyclerView(fragment_hangqing_lv);
        adapter.setmData(setListData(list));
        fragment_hangqing_lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        priceList.clear();
        ic_list.clear();
        // Placeholder prices until the first tick, one for each of the three currency slots.
        priceList.add("--:--");
        priceList.add("--:--");
        priceList.add("--:--");

        ic_list.add(R.drawable.jp_ic);
        ic_list.add(R.drawable.usa_ic);
        ic_list.add(R.drawable.china_ic);

        market_name.setText(getBoxName());
        if (priceList != null && priceList.size() != 0 && ic_list != null && ic_list.size() != 0) {
            text_switcher.setText(priceList.get(time % 3));            //设置增加循环切换
            top_ic.setImageResource(ic_list.get(time % 3));
            right_ic.setImageResource(ic_list.get((time + 1) % 3));
            left_ic.setImageResource(ic_list.get((time + 2) % 3));
        }
        // choose is still -1 here, so the comparator treats all rows as equal and the sort keeps
        // the placeholder order.
        coinComparator = new CoinComparator();
        coinComparator.setChooseType(choose);
        coinComparator.setMaxOrMin(type);
        notifyDataChanged(adapter.getmData());
    }



    private CoinComparator coinComparator;
    private static final int MAX = 1;
    private static final int MIN = 2;
    private static final int PRICE_SORT = 3;//价格排序
    private static final int DIF_SORT = 4;//误差排序

    /**
     * The local type is the button's sort kind, while this.type is the direction. Tapping the same
     * button again flips MAX and MIN; tapping the other button resets the direction to MAX. For
     * example: first tap on price gives MAX with the up icon, and a second tap gives MIN with the
     * low icon.
     */
    @Override
    public void onClick(View v) {
        int type;
        switch (v.getId()) {
            default://默认值为1
                type = MAX;
                break;
            case R.id.price_sort_ll://价格排序
                type = PRICE_SORT;
                break;
            case R.id.dif_sort_ll://误差排序
                type = DIF_SORT;
                break;
        }
        if (choose == type) {//本次点击与上次点击一样，对其升降序进行对调
            this.type = this.type == MAX ? MIN : MAX;
        } else {//本次点击和上次不一样，统一设置为默认值
            this.type = MAX;
        }
        //设置图标的样式
        setStatus(type, this.type);
        // choose is updated only after the comparison above, which needs the previous button.
        choose = type;
        notifyDataChanged(adapter.getmData());//重置listview
    }

    /**
     * 此方法用于标识点击item时候对应的图标样式，并没有实质性的获取最大最小值的方法
     * @param type 点击那哥item
     * @param productType 点击item的升降
     */
    private void setStatus(int type, int productType) {
        // productType 1 and 2 match MAX and MIN. The inactive column always shows the neutral
        // icon.
        if (type == PRICE_SORT && productType == 1) {
            price_sort_iv.setImageResource(R.drawable.sort_up_ic);
            dif_sort_iv.setImageResource(R.drawable.sort_no_ic);
        } else if (type == PRICE_SORT && productType == 2) {
            price_sort_iv.setImageResource(R.drawable.sort_low_ic);
            dif_sort_iv.setImageResource(R.drawable.sort_no_ic);
        } else if (type == DIF_SORT && productType == 1) {
            price_sort_iv.setImageResource(R.drawable.sort_no_ic);
            dif_sort_iv.setImageResource(R.drawable.sort_up_ic);
        } else if (type == DIF_SORT && productType == 2){
            price_sort_iv.setImageResource(R.drawable.sort_no_ic);
            dif_sort_iv.setImageResource(R.drawable.sort_low_ic);
        }
    }

    /**
     * -1 means no sort column chosen, and compare then returns 0 for every pair.
     */
    private int choose = -1;
    private int type = 1;//默认值为1
    /**
     * Runs on the handler's thread or on a plain Thread, so it hops to the UI thread before
     * getallticker touches views and the adapter.
     */
    class ThreadShow implements Runnable {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getallticker();
                }
            });
        }
    }

    /**
     * Sorts a copy, so the adapter's own list is not reordered while Collections.sort runs. The
     * sorted copy is then handed back to the adapter and its order saved.
     */
    private void notifyDataChanged(List<MarketBean> list) {
        List<MarketBean> list1 = new ArrayList<>();
        list1.addAll(list);
        //获取排序条/升降序，设置到mcomparator中
        if (coinComparator == null) coinComparator = new CoinComparator();
        coinComparator.setMaxOrMin(type);
        coinComparator.setChooseType(choose);
        Collections.sort(list1, coinComparator);
        adapter.addsmData(list1);
        adapter.notifyDataSetChanged();
        adapter.saveOrder();
    }

    class CoinComparator implements Comparator<MarketBean> {

        private int chooseType;
        private int maxOrMin;

        public void setChooseType(int chooseType) {
            this.chooseType = chooseType;
        }

        public void setMaxOrMin(int maxOrMin) {
            this.maxOrMin = maxOrMin;
        }

        @Override
        public int compare(MarketBean lhs, MarketBean rhs) {
            double pl = 0;
            try {
                switch (chooseType) {
                    case PRICE_SORT:
                        double price_jpyL = Double.parseDouble(lhs
                                .getPrice_jpy());
                        double price_jpyR = Double.parseDouble(rhs
                                .getPrice_jpy());
                        pl = price_jpyL - price_jpyR;
                        pl = maxOrMin == MIN ? -pl : pl;
                        break;
                    case DIF_SORT:
                        double jpyDifL = Double.parseDouble(lhs.getJpyDif());
                        double jpyDifR = Double.parseDouble(rhs.getJpyDif());
                        pl = Math.abs(jpyDifL) - Math.abs(jpyDifR);
                        pl = maxOrMin == MIN ? -pl : pl;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return pl < 0 ? 1 : pl > 0 ? -1 : 0;
        }


    }

    public void isNotify() {

    }
    @Override
    protected void initEveryVisiableData() {
        super.initEveryVisiableData();
        // Sets isRun before initData so that the first getallticker reposts itself.
        isRun = true;
        initData();
        LogUtil.e("HangQingFragment", "initEveryVisiableData");
    }

    @Override
    protected void initEveryUnVisiableData() {
        super.initEveryUnVisiableData();
        // Clears isRun as well as removing the pending post. Otherwise a getallticker already
        // running would post the next refresh again.
        isRun = false;
        if(handler != null && threadShow != null){
            handler.removeCallbacks(threadShow);
        }
        LogUtil.e("HangQingFragment", "initEveryUnVisiableData");
    }
}
