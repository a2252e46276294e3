/*
 * Shows a price list that merges two tickers: this platform's all-coin feed and a second market
 * feed labelled BoxEx, both fed into one ClockActivityAdapter. onCreate builds the list and
 * adapter first. initData then passes each parser the cached response text, and getallticker
 * requests both feeds again and hands non-empty replies to the same parsers. btcBoxAllCoin keeps
 * only coins whose trade flag in Constant.getCoinOpen() is "1" and builds beans through
 * getJsonCionbean. boxExAllCoin walks a zone-to-coin map and derives the change figure with
 * getDecline8. Each parser calls its own adapter update method, so the two feeds refresh
 * independently.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import obtanix.BTCBOX.Bean.BoxExMarketBean;
import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.ClockActivityAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import db.cache.CacheManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockActivity extends BaseActivity {
    /**
     * True from the moment the activity is created and after each onResume; set false in onPause.
     */
    boolean isPause = true;

    private ListView clock_lv;

    private LinearLayout clock_list;
    private ClockActivityAdapter adapter;

    public String cnyTojpy;
    public String cnyTousd;
    public String usdTojpy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        // initView must run first because it creates the adapter. Both parsers drop their results
        // while adapter is null, so swapping the order would lose the cached data shown by
        // initData.
        initView();
        initData();
    }

    /**
     * 先显示缓存数据，再请求最新数据
     */
    private void initData() {
        // Cached text is looked up under the feed URL without the random suffix that getallticker
        // adds. btcBoxAllCoin ignores a null result, and boxExAllCoin ignores null or empty text.
        String btcBox = CacheManager.INSTANCE.getCanche("https://appapi.exchange.example/ajax/coin/allcoin?t=");
        btcBoxAllCoin(btcBox);

        String boxExCoinurl = CacheManager.INSTANCE.getCanche("https://api.market.example/api/market/market");
        boxExAllCoin(boxExCoinurl);

        // Cached rows stay on screen until a non-empty network reply replaces them.
        getallticker();
    }

    /**
     * 获取行情数据
     */
    private void getallticker() {
        // The query value is a random integer from 100000000 to 999999999, so each request URL
        // differs. For example, a random draw of 0.5 gives 450000000 + 100000000 = 550000000. The
        // largest value stays below Integer.MAX_VALUE, so the int cast cannot overflow.
        HttpUtil.AsyncGetRequest(ClockActivity.this, "https://appapi.exchange.example/ajax/coin/allcoin?t=" + (int) (Math.random() * 900000000 + 100000000), true, new HttpCallBack() {
            @Override
            public void httpCallBack(String text) {
                // Empty or null replies are ignored, leaving whatever rows are already shown.
                if (!TextUtils.isEmpty(text)){
                    btcBoxAllCoin(text);
                }
            }
        });

        // The two requests are independent: either may finish first, and each reply goes through a
        // different adapter update method.
        HttpUtil.AsyncGetRequest(ClockActivity.this,"https://api.market.example/api/market/market",true,new HttpCallBack() {
            @Override
            public void httpCallBack(String text) {
                if (!TextUtils.isEmpty(text)){
                    boxExAllCoin(text);
                }
            }
        });

    }

    /**
     * 解析本平台行情数据
     * @param text
     */
    public void btcBoxAllCoin(String text) {
        if (text != null) {
            try {
                // Invalid or empty text throws here and is caught below, so the adapter is left
                // unchanged.
                JSONObject json = new JSONObject(text);
                List<HangQingVersionTwoBean> pushBtcbox = new ArrayList<>();
                // For every coin whose trade flag is "1", one bean is built from each element of
                // the data array. So two open coins and a data array of three objects give six
                // beans. An object lacking that coin's key still yields a bean with only the
                // platform index of -1 set. A missing data array aborts the whole pass before the
                // adapter is touched.
                for (CoinOpen mycoin : Constant.getCoinOpen()) {
                    if (mycoin == null) {
                        continue;
                    }
                    String ename = mycoin.getEname();
                    String tradeOpen = mycoin.getTrade(); // 是否开启交易
                    if ("1".equals(tradeOpen)) {
                        Log.e("trade", ename + "=====" + tradeOpen);
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObject = (JSONObject) data.get(i);
                            HangQingVersionTwoBean btcboxBean = getJsonCionbean(ename,dataObject);
                            pushBtcbox.add(btcboxBean);
                        }
                    }
                }
                // A null adapter means initView has not run yet, and the parsed list is then
                // discarded.
                if(adapter!=null){//更新数据
                    adapter.updataBtcBox(pushBtcbox);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the coin's array by coin name from one data object: index 1 becomes the price and
     * index 6 the volume, and the platform index is fixed at -1. If the key is missing, only the
     * platform index is set. An array with fewer than seven entries sets the coin name, then fails
     * at index 6 before volume or price are set. JSON errors are logged here, not rethrown.
     */
    public HangQingVersionTwoBean getJsonCionbean(String coinname,JSONObject object){
        HangQingVersionTwoBean hangQingVersionTwoBean = new HangQingVersionTwoBean();
        hangQingVersionTwoBean.setPlatformIndex(-1);
        JSONArray coinactuatarray = null;
        try {
            coinactuatarray = object.getJSONArray(coinname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (coinactuatarray != null){
            try {
                hangQingVersionTwoBean.setCoinName(coinname);
                String volNum = coinactuatarray.get(6).toString();
                // 成交量
                hangQingVersionTwoBean.setVolNum(volNum);
                String last = coinactuatarray.get(1).toString();//最近成交价
                hangQingVersionTwoBean.setPrice(last);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hangQingVersionTwoBean;
    }

    /**
     * @param text BoxEx有关方法
     */
    public void boxExAllCoin(String text) {
        // Catching Exception means any failure drops the whole BoxEx list and leaves the adapter
        // as it was. Such failures include invalid JSON, a coin array that is too short, or a
        // non-numeric change value.
        try {
            if(!TextUtils.isEmpty(text)){//json解析
                Gson gson = new Gson();
                Type entityType = new TypeToken<BoxExMarketBean>() {
                }.getType();
                BoxExMarketBean boxExmarketBean = gson.fromJson(text, entityType);
                // Outer entries are coin zones keyed by zone name, each carrying its own index and
                // a map of coin entries. Every coin becomes one bean tagged with the zone name,
                // the zone index and its own index.
                Set<Map.Entry<String, BoxExMarketBean.Coin>> entrySet = boxExmarketBean.getLinkedHashMap().entrySet();
                List<HangQingVersionTwoBean> boxExTicker = new ArrayList<>();
                for (Map.Entry<String, BoxExMarketBean.Coin> entry : entrySet) {
                    String coinzone = entry.getKey();
                    BoxExMarketBean.Coin coin = entry.getValue();
                    int coinZoneIndex = coin.getIndex();
                    Set<Map.Entry<String, BoxExMarketBean.Coin.CoinData>> entrySet1 = coin.getLinkedHashMap().entrySet();
                    for (Map.Entry<String, BoxExMarketBean.Coin.CoinData> entry1 : entrySet1) {
                        BoxExMarketBean.Coin.CoinData coinData = entry1.getValue();
                        int coinIndex = coinData.getIndex();
                        // Positions used in the coin array are 0 for name, 1 for last price, 6 for
                        // volume and 8 for change. An array with fewer than nine entries makes one
                        // of these reads throw.
                        List<String> coinactuatarray = coinData.getAllcoin();
                        String coinNamestr = coinactuatarray.get(0);//名字
                        String last = coinactuatarray.get(1);//最近成交价
                        String volNum = coinactuatarray.get(6);//成交量
                        String decline8 = getDecline8(coinactuatarray);//涨跌幅
                        HangQingVersionTwoBean boxbean = new HangQingVersionTwoBean();
                        boxbean.setPlatform("BoxEx");//平台
                        // 涨跌幅
                        boxbean.setDecline(decline8);
                        boxbean.setPrice(last);
                        boxbean.setPrice(last);
                        // 成交量
                        boxbean.setVolNum(volNum);
                        boxbean.setCoinName(coinNamestr);
                        boxbean.setCoinZone(coinzone);
                        boxbean.setCoinZoneIndex(coinZoneIndex);
                        boxbean.setCoinIndex(coinIndex);
                        boxExTicker.add(boxbean);
                    }
                }
                if(adapter!=null){
                    adapter.updataBtcEx(boxExTicker);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * 获取涨跌幅数据
     */
    private String getDecline8(List<String> coinactuatarray ){
        // Divides the raw value at index 8 by 100 and returns Double's text form: "250" gives
        // "2.5" and "-1.5" gives "-0.015". A non-numeric or null entry throws, and boxExAllCoin
        // catches it.
        String declinestr = coinactuatarray.get(8);//涨跌幅
        double decline8 = Double.parseDouble(declinestr) / 100d;
        String decline = String.valueOf(decline8);
        return decline;
    }

    /** 初始化页面
     */
    private void initView() {
        setBarTitle(getString(R.string.price_clock_title));
        setBackVisible();
        setOption(10);
        clock_lv = (ListView) findViewById(R.id.clock_lv);
        View empty = findViewById(R.id.empty_notify);
        // empty_notify is displayed whenever the adapter reports no rows.
        clock_lv.setEmptyView(empty);//如果是空集合显示的界面
        adapter = new ClockActivityAdapter(this);
        clock_lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = false;
    }
}
