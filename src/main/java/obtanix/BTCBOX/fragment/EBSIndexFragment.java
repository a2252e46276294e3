/*
 * Lists the open coins with their latest JPY price and change against the previous-day price
 * (yprice), refreshing every five seconds while the fragment is visible. initEveryVisiableData
 * posts EbsIndexRunnable, whose cycle sends three asynchronous requests: trends fills quoteChange,
 * allcoin runs through btcBoxAllCoin and getJsonCionbean into a new bean list, and coininfo is
 * cached in SharedPreferences. The cycle reposts itself while isRun is true. Beans pass from
 * hangQingBeanList to boxListBeanList to the adapter's own copy, which getView formats, and
 * tapping a row opens a screen for that coin.
 */
package obtanix.BTCBOX.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.EBSBtcIndexActivity;
import obtanix.BTCBOX.activities.EBSCommonIndexActivity;
import obtanix.BTCBOX.activities.EBSDogeIndexActivity;
import obtanix.BTCBOX.activities.EBSDotIndexActivity;
import obtanix.BTCBOX.activities.EBSETHIndexActivity;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GlideImageUtils;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单买卖首页
 */

public class EBSIndexFragment extends BaseFragment {
    private LinearLayout eth_linearLayout, doge_linearLayout, btc_linearLayout, dot_linearLayout,trx_linearLayout;
    private LinearLayout linearLayout;
    private TextView item_ratio, item_ratio2, item_ratio3, item_ratio4, item_ratio5;
    private TextView item_price, item_price2, item_price3, item_price4, item_price5;
    private ListView lv;
    private List<String> tradeList = new ArrayList<>();
    /**
     * Beans built during the current allcoin parse; cleared at the start of each parse and copied
     * into boxListBeanList once every open coin is done.
     */
    private List<HangQingVersionTwoBean> hangQingBeanList = new ArrayList<>();
    /**
     * 过滤掉交易关闭
     */
    private List<HangQingVersionTwoBean> boxListBeanList = new ArrayList<>();
    private List<HangQingVersionTwoBean> boxExListBeanList = new ArrayList<>();
    /**
     * The positive pattern prints a leading plus and the negative one a minus, both as a percent
     * with two decimals: 0.1 becomes "+10.00%", -0.0512 becomes "-5.12%", and 0 becomes "+0.00%".
     */
    private DecimalFormat formatDecline = new DecimalFormat("'+'##########0.00%;'-'##########0.00%");
    /**
     * JSON text of the first element of the trends reply's data array, keyed by coin name; it
     * stays null until the first trends reply, and each allcoin parse uses whatever value is
     * present at that moment.
     */
    private String quoteChange;
    private ebsCoinListAdapter ebsCoinListAdapter;
    private View inflate;
    public static EBSIndexFragment newInstance(String name,String coin) {
        EBSIndexFragment fragment = new EBSIndexFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.easybuysell_index_fragment, null);
        lv = (ListView) view.findViewById(R.id.ebs_list);
        ebsCoinListAdapter = new ebsCoinListAdapter();
        lv.setAdapter(ebsCoinListAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("coinIsOpen", boxListBeanList.get(position).getCoinName());

                // Reads from boxListBeanList, which the adapter copied in the same update, so row
                // positions match the list on screen.
                String coinName = boxListBeanList.get(position).getCoinName();
                // btc, eth, doge and dot have their own screens; any other coin opens
                // EBSCommonIndexActivity with its code in the COIN_NAME extra.
                if(coinName.equals("btc")){
                    Intent intent = new Intent(getActivity(), EBSBtcIndexActivity.class);
                    startActivity(intent);
                }else if(coinName.equals("eth")){
                    Intent intent = new Intent(getActivity(), EBSETHIndexActivity.class);
                    startActivity(intent);
                }else if(coinName.equals("doge")){
                    Intent intent = new Intent(getActivity(), EBSDogeIndexActivity.class);
                    startActivity(intent);
                }else if(coinName.equals("dot")){
                    Intent intent = new Intent(getActivity(), EBSDotIndexActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), EBSCommonIndexActivity.class);
                    intent.putExtra("COIN_NAME",coinName);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Reads the coininfo reply cached by the refresh cycle and logs its data object when status is
     * "1"; if nothing is cached yet, the default fails to parse and the JSONException is caught.
     */
    private void initView() {
        SharedPreferences pref = BoxApplication.getInstance()
                .getSharedPreferences("COIN_DECIMAL_info", Context.MODE_PRIVATE);
        String COIN_DECIMAL_info_string = pref.getString("COIN_DECIMAL_info", "");
        try {
            JSONObject COIN_DECIMAL_info_json = new JSONObject(COIN_DECIMAL_info_string);
            String COIN_DECIMAL_info_status = COIN_DECIMAL_info_json.getString("status");
            if (COIN_DECIMAL_info_json.getString("status").equals("1")) {
                JSONObject COIN_DECIMAL_Info_data = COIN_DECIMAL_info_json.getJSONObject("data");
                Log.d("HomeFragment-9", COIN_DECIMAL_Info_data.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private EbsIndexRunnable runnable;
    /**
     * Delay in milliseconds before the next refresh cycle, counted from when the current cycle has
     * sent its requests.
     */
    public static final int REFRESHTIME = 5000;
    /**
     * This handler only runs the refresh cycles. It is created with the fragment on the main
     * thread, so reposted cycles run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * false就是停止刷新
     */
    public boolean isRun = true;

    @Override
    protected void initEveryUnVisiableData() {
        super.initEveryUnVisiableData();
        isRun = false;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

    }

    @Override
    protected void initEveryVisiableData() {
        super.initEveryVisiableData();
        isRun = true;
        if (runnable == null) {
            runnable = new EbsIndexRunnable();
        }
        handler.post(runnable);
    }

    /**
     * 处理 https://appapi.btcbox.co.jp/ajax/coin/allcoin 返回的行情
     */
    public void btcBoxAllCoin(String result) {
        if (result != null) {
            JSONObject allCoinJson = null;
            try {
                allCoinJson = new JSONObject(result);
                if (tradeList != null) {
                    hangQingBeanList.clear();
                    tradeList.clear();
                    Log.e("coinIsOpen_isetp", "coinIsOpen_isetp");
                    for (CoinOpen tempCoinOpen : Constant.getCoinOpen()) {
                        if (tempCoinOpen != null) {
                            String coinname = tempCoinOpen.getEname();
                            String isOpen = tempCoinOpen.getTrade();
                            int coinInMarketOpenInt = StringHelper.getCoinIsOpen(coinname, "vend");
                            if (1 == coinInMarketOpenInt) {
                                Log.e("coinIsOpen", coinname + "=====" + StringHelper.getCoinIsOpen(coinname, "vend"));
                                tradeList.add(coinname);
                                getJsonCionbean(coinname, allCoinJson);
                            }
                        }
                    }
                } else {
                    tradeList = new ArrayList<>();
                }


                // The adapter takes its own copy, then notifyDataSetChanged redraws the ListView.
                boxListBeanList.clear();
                boxListBeanList.addAll(hangQingBeanList);
                Log.e("trade-all", boxListBeanList.size() + "");
                ebsCoinListAdapter.updateList(boxListBeanList);
                ebsCoinListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds one bean for coinname: price from index 1 and volume from index 6 of the coin's
     * allcoin array, and decline from the trends quote's yprice via quotecqChange. A failure
     * reading either JSON source is caught and leaves those fields unset, yet the bean is still
     * added to hangQingBeanList.
     */
    public void getJsonCionbean(String coinname, JSONObject allCoinJson) {
        HangQingVersionTwoBean bean = new HangQingVersionTwoBean();
        bean.setPlatformIndex(-1);
        JSONObject coinInMarket = null;
        JSONArray data = null;
        try {
            // With no trends reply yet, coinInMarket stays null and the bean gets no decline.
            if (!TextUtils.isEmpty(quoteChange)) {
                JSONObject quotecq = new JSONObject(quoteChange);
                coinInMarket = quotecq.getJSONObject(coinname);
            }
            data = allCoinJson.getJSONArray(coinname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (data != null) {
                bean.setCoinName(coinname);
                bean.setVolNum(data.get(6).toString());
                bean.setPrice(data.get(1).toString());
            }
            if (coinInMarket != null) {
                bean.setDecline(quotecqChange(bean.getPrice(), coinInMarket.getString("yprice").toString()));
            }
            // Compares against the previous cycle's beans: if the same platform, zone and coin was
            // shown at 100 and now costs 103, difPrice becomes 3.0.
            for (HangQingVersionTwoBean tmp : boxListBeanList) {
                if (tmp.getPlatform().equals(bean.getPlatform()) && tmp.getCoinZone().equals(bean.getCoinZone())
                        && tmp.getCoinName().equals(bean.getCoinName())) {
                    bean.setDifPrice(new BigDecimal(bean.getPrice()).subtract(new BigDecimal(tmp.getPrice())).doubleValue());
                }
            }

            setBeanDifPrice(boxListBeanList, bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("coinIsOpen_hangbin", bean.getCoinName());
        hangQingBeanList.add(bean);
    }

    /**
     * Sets difPrice on bean to its price minus that of each matching entry in tmpList, matching on
     * platform, coin zone and coin name; if several match the last one wins, and with none
     * difPrice is left untouched.
     */
    private void setBeanDifPrice(List<HangQingVersionTwoBean> tmpList, HangQingVersionTwoBean bean) {
        for (HangQingVersionTwoBean tmp : tmpList) {
            if (tmp.getPlatform().equals(bean.getPlatform()) && tmp.getCoinZone().equals(bean.getCoinZone())
                    && tmp.getCoinName().equals(bean.getCoinName())) {
                bean.setDifPrice(new BigDecimal(bean.getPrice()).subtract(new BigDecimal(tmp.getPrice())).doubleValue());
            }
        }
    }


    /**
     * Returns the change against the previous-day price as a plain decimal fraction truncated to
     * four places, e.g. new 110 and old 100 give "0.1000", new 10 and old 7 give "0.4285"; empty
     * input, an unparsable number or an old price of 0 (division error) give "0".
     */
    private String quotecqChange(String newPrice, String cqPrice) {
        if (TextUtils.isEmpty(newPrice) || TextUtils.isEmpty(cqPrice)) {
            return "0";
        } else {
            try {
                // (现价 - 昨日价格) / 昨日价格
                return new BigDecimal(newPrice).subtract(new BigDecimal(cqPrice)).
                        divide(new BigDecimal(cqPrice), 4, RoundingMode.DOWN).toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";
        }
    }

    /**
     * One refresh cycle; the three requests are independent, so their replies can arrive in any
     * order and the allcoin parse may use a trends quote from an earlier cycle.
     */
    class EbsIndexRunnable implements Runnable {
        @Override
        public void run() {
            // Every run comes through handler on the UI thread, so runOnUiThread runs the work at
            // once.
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/ajax/coin/trends", new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            JSONArray listResult = null;
                            try {
                                listResult = new JSONObject(result).getJSONArray("data");
                                quoteChange = listResult.get(0).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    HttpUtil.AsyncGetRequest(activity, "https://appapi.btcbox.co.jp/ajax/coin/allcoin"
                            + "?t=" + (100000000 + (int) (Math.random() * 900000000)), true, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            // The payload handed on is the first element of data; any exception
                            // from parsing or from btcBoxAllCoin is swallowed inside this
                            // callback.
                            if (!TextUtils.isEmpty(result)) {
                                JSONArray listResult = null;
                                try {
                                    listResult = new JSONObject(result).getJSONArray("data");
                                    btcBoxAllCoin(listResult.get(0).toString());
                                    Log.d("coinIsOpen_net", listResult.toString());
                                    Log.d("coinIsOpen_net2", listResult.get(0).toString());
                                } catch (Exception e) {

                                }
                            }

                        }
                    });
                    HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.btcbox.co.jp/ajax/coin/coininfo", true, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            Log.d("coin_show_switch_re----", result);
                            // Stores the raw coininfo reply under the key that initView reads;
                            // commit writes it synchronously.
                            SharedPreferences.Editor editor = activity.getSharedPreferences("COIN_DECIMAL_info", Context.MODE_PRIVATE).edit();
                            editor.putString("COIN_DECIMAL_info", result);
                            editor.commit();

                        }
                    });

                    // The next cycle is scheduled as soon as the requests are sent, not when the
                    // replies arrive, so a slow reply can overlap the next cycle's requests.
                    if (isRun) {
                        handler.postDelayed(runnable, REFRESHTIME);
                    }
                }
            });

        }
    }

    /**
     * Shows its own copy of the beans, so the fragment's lists can be cleared and refilled without
     * changing rows until updateList is called again.
     */
    public class ebsCoinListAdapter extends BaseAdapter {
        private List<HangQingVersionTwoBean> listAll = new ArrayList<>();

        /**
         * Copies the given list rather than keeping a reference to it, so the caller may clear the
         * list afterwards.
         */
        public void updateList(List<HangQingVersionTwoBean> listAll) {
            this.listAll.clear();
            Log.d("trade-update-", listAll.size() + "");
            this.listAll.addAll(listAll);
        }

        @Override
        public int getCount() {
            Log.d("trade-count-", boxListBeanList.size() + "");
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is; every field below is set on each call, so
                // nothing from a previous coin remains.
                convertView = getLayoutInflater().inflate(R.layout.ebs_coin_list_item, parent, false);
            }
            HangQingVersionTwoBean bean = listAll.get(position);
            String coinName = bean.getCoinName();
            TextView coinName_textView = (TextView) convertView.findViewById(R.id.ebs_coin_name);
            ImageView coin_img = (ImageView) convertView.findViewById(R.id.coin_img);
            TextView price_view = (TextView) convertView.findViewById(R.id.price_view);
            TextView ratioTextview = (TextView) convertView.findViewById(R.id.ratioTextview);
            // The decimal count for the coin's vend market comes from StringHelper as a string and
            // is parsed to an int; getPoint formats the price with it, and the result is then
            // passed with the coin name to StringHelper.buling.
            int priceMultiplyDigit = Integer.parseInt(StringHelper.getCoinDecimalCount(coinName, "vend"));
            String point = StringHelper.getPoint(bean.getPrice(), priceMultiplyDigit);
            point = StringHelper.buling(point, coinName);
            price_view.setText(point + " JPY");
            // The colour follows the sign of the decline fraction: green above 0, red below 0,
            // grey at exactly 0.
            if (Double.parseDouble(bean.getDecline()) > 0) {
                ratioTextview.setTextColor(Color.rgb(30, 146, 40));
            } else if (Double.parseDouble(bean.getDecline()) < 0) {
                ratioTextview.setTextColor(Color.rgb(255, 0, 0));
            } else {
                ratioTextview.setTextColor(Color.rgb(96, 96, 96));
            }
            ratioTextview.setText(formatDecline.format(Double.parseDouble(bean.getDecline())));

            String imageUrl = "https://appapi.btcbox.co.jp/images/btcbox/" + coinName + ".png";
            GlideImageUtils.getInstance().bindImageUrl(coin_img, imageUrl);
            coinName_textView.setText(coinName.toUpperCase());
            return convertView;
        }
    }

}
