/*
 * Shows one coin's market detail and refreshes it on a five-second loop while the screen is in the
 * foreground. initView reads the full name from the "name" extra, converts it to the short code
 * eName with Constant.jpyName2eName, and finds the views. inShown then sets the title and loads
 * the coin icon by that code. Each round of runnable sends three requests: the all-coin ticker
 * fills the price, best buy, best sell and volume fields. The second reply fills ten rows of buy
 * and sell price levels, and the third fills ten recent trades. onResume starts the loop, and
 * onPause stops it through the isRun flag and removeCallbacks.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GlideImageUtils;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinDetailAcitivity extends BaseActivity{
    private static final String TAG = "COINDET";
    TextView coinName;//币种名称
    TextView  priceTV;//最近成交价
    TextView  buyOnePrice;//买一价
    TextView  sellOnePrice;//卖一价
    TextView  sellAmount;//成交量
    LinearLayout buyAndSellLl;//买入卖出
    LinearLayout dealRecordLl;//成交记录
    String name;//币种全称
    String eName;//币种简称
    ImageView coinIv;//币种图标
    LayoutInflater inflater;
    DecimalFormat df=new DecimalFormat("0.00");
    String yesterDayPrice="0.00";
    Float priceLast;
    /**
     * Delay in milliseconds between rounds, counted from when a round has sent its requests rather
     * than from when replies arrive. It is unboxed when passed to postDelayed.
     */
    static final Integer REFRESHTIME = 5000;
    List<LinearLayout> sellAndBuyLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_detail);
        // initView must precede inShown, which reads eName and coinIv that initView sets.
        initView();
        inShown();
        initData();

    }

    private void initView() {
        inflater = getLayoutInflater();//初始化加载器
        Intent intent = getIntent();
        name = intent.getStringExtra("name");//获取币种全称
        // eName drives every URL, the JSON key lookups and the decimal settings below. It must be
        // non-null, since toUpperCase is called on it.
        eName = Constant.jpyName2eName(name);//换位简称
        //找到操作数据列表
        coinIv = (ImageView)findViewById(R.id.coin_icon_iv);//获取币种图标
        coinName=(TextView)findViewById(R.id.coin_name_tv);//获取币种名称

        priceTV=(TextView)findViewById( R.id.price_now );
        buyOnePrice=(TextView)findViewById( R.id.buy_one_price_tv );
        sellOnePrice=(TextView)findViewById( R.id.sell_one_price_tv );

        sellAmount=(TextView)findViewById( R.id.trade_amount_shown );
        sellAndBuyLists=new ArrayList<>();
        LinearLayout buyAndSellLl = new LinearLayout(this);
        buyAndSellLl = (LinearLayout)inflater.inflate(R.layout.item_buy_and_sell,null);
        this.buyAndSellLl=(LinearLayout)findViewById( R.id.buy_andsell_ll );
        dealRecordLl=(LinearLayout)findViewById( R.id.deal_record_ll );
        coinName.setText(eName.toUpperCase());
    }

    private void inShown() {
        setBarTitle(eName.toUpperCase()+getString(R.string.main_platform));
        setBackVisible(new CoinTradeActivity());
        setOption(10);
        // The icon address ends in the short code followed by .png.
        GlideImageUtils.getInstance().bindImageUrl(coinIv, "https://appapi.exchange.example/images/exchange/"+eName+".png");
    }

    private void initData() {

    }

    /**
     * Used only to schedule runnable. Since it is created with the activity, it runs on the main
     * thread, so the callbacks can touch views; handleMessage adds nothing beyond the default.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // The random nine-digit query value makes each ticker URL different. The reply's first
            // data element holds one array per coin code.
            final String url = "https://appapi.exchange.example/ajax/coin/allcoin?t="+(int)(Math.random()*900000000+100000000);
            HttpUtil.AsyncGetRequest(CoinDetailAcitivity.this, url, new HttpCallBack() {
                @Override
                public void httpCallBack(String text) {
                    try {
                        // The coin's array is read at these positions: 1 for the last price, 2 for
                        // the value shown as best sell, 3 for the value shown as best buy, and 6
                        // for volume. Prices go to StringHelper.getPoint with the coin's trade
                        // decimal count and get a yen prefix; volume goes with a count of 0. A
                        // JSONException, such as a missing coin key, leaves the previous values on
                        // screen.
                        JSONObject json = new JSONObject(text);
                        JSONArray dataArr = json.getJSONArray("data");
                        Object coinJson = dataArr.get(0);
                        JSONObject coinObj = new JSONObject(coinJson.toString());
                        // Each value passes through BigDecimal, which throws NumberFormatException
                        // on non-numeric text; only JSONException is caught in this callback.
                        String priceLast = new BigDecimal(coinObj.getJSONArray(eName).getString(1)).toString();//最新成交价
                        String priceSell = new BigDecimal(coinObj.getJSONArray(eName).getString(2)).toString();
                        String priceBuy = new BigDecimal(coinObj.getJSONArray(eName).getString(3)).toString();
                        String volNum = new BigDecimal(coinObj.getJSONArray(eName).getString(6)).toString();//成交量
                        int tradeDecimal = Integer.parseInt(StringHelper.getCoinDecimalCount(eName,"trade"));
                        priceTV.setText("¥"+StringHelper.getPoint(priceLast,tradeDecimal));
                        buyOnePrice.setText("¥"+StringHelper.getPoint(priceBuy,tradeDecimal));
                        sellOnePrice.setText("¥"+StringHelper.getPoint(priceSell,tradeDecimal));
                        sellAmount.setText(""+StringHelper.getPoint(volNum,0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

            String url2="https://appapi.exchange.example/ajax/coin//trades/type/"+eName+"?t="+Math.random();
            HttpUtil.AsyncGetRequest(CoinDetailAcitivity.this, url2, new HttpCallBack() {
                @Override
                public void httpCallBack(String text) {
                    // Rows are cleared before parsing, so a reply that fails to parse leaves the
                    // list empty until the next round. Exactly ten levels are read per side. If a
                    // side has fewer than ten, JSONException is thrown at the missing index, and
                    // the rows already added stay.
                    buyAndSellLl.removeAllViews();
                    try {
                        JSONObject json = new JSONObject(text);
                        JSONArray dataArr = json.getJSONArray("data");
                        Object coinJson = dataArr.get(0);
                        JSONObject coinObj = new JSONObject(coinJson.toString());
                        JSONArray buyArray=coinObj.getJSONArray("buy");
                        JSONArray saleArray=coinObj.getJSONArray("sell");
                        for(int i=0;i<10;i++) {
                            JSONArray jsBuyOne=buyArray.getJSONArray(i);
                            JSONArray jsSaleOne=saleArray.getJSONArray(i);
                            LinearLayout buyAndSellLl1 = (LinearLayout)inflater.inflate(R.layout.item_buy_and_sell,null);
                            TextView buyPriceTv = (TextView) buyAndSellLl1.findViewById(R.id.buy_price);
                            TextView sellPriceTv = (TextView) buyAndSellLl1.findViewById(R.id.sell_price);
                            TextView buyAmountTv = (TextView) buyAndSellLl1.findViewById(R.id.buy_amount);
                            TextView sellAmountTv = (TextView) buyAndSellLl1.findViewById(R.id.sell_amount);
                            // Each level is a price and amount pair. Prices use the trade decimal
                            // count, and amounts use the count from StringHelper.getNumberWei.
                            String buyPrice = new BigDecimal(jsBuyOne.get(0).toString()).toString();
                            String sellPrice =new BigDecimal(jsSaleOne.get(0).toString()).toString();
                            String buyAmount = jsBuyOne.get(1).toString();
                            String sellAmount = jsSaleOne.get(1).toString();

                            int tradeDecimal= Integer.parseInt(StringHelper.getCoinDecimalCount(eName,"trade"));
                            buyPriceTv.setText(StringHelper.getPoint(buyPrice, tradeDecimal));
                            sellPriceTv.setText(StringHelper.getPoint(sellPrice, tradeDecimal));
                            buyAmountTv.setText(StringHelper.getPoint(buyAmount, StringHelper.getNumberWei(eName)));
                            sellAmountTv.setText(StringHelper.getPoint(sellAmount, StringHelper.getNumberWei(eName)));
                            buyAndSellLl.addView(buyAndSellLl1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
            String url3="https://appapi.exchange.example/ajax/coin//order/type/"+eName+"?t="+Math.random();
            HttpUtil.AsyncGetRequest(CoinDetailAcitivity.this, url3, new HttpCallBack() {
                @Override
                public void httpCallBack(String text) {
                    // As with the price levels, rows are cleared first and ten entries are read,
                    // stopping at the first missing one.
                    dealRecordLl.removeAllViews();
                    try {
                        JSONObject json = new JSONObject(text);
                        JSONArray dataArr = json.getJSONArray("data");
                        Object coinJson = dataArr.get(0);
                        JSONObject coinObj = new JSONObject(coinJson.toString());
                        JSONArray longArray=coinObj.getJSONArray("d");
                        for(int i=0;i<10;i++){
                            // Each trade array holds time, price, amount and side in that order,
                            // and the time is shown as received.
                            JSONArray jsLong=longArray.getJSONArray(i);
                            View recordView = inflater.inflate(R.layout.item_deal_record_detail,null);
                            TextView  timeTV=(TextView)recordView.findViewById( R.id.trade_time );
                            TextView  cateTV=(TextView)recordView.findViewById( R.id.trade_cate );
                            TextView  amountTV=(TextView)recordView.findViewById( R.id.trade_amount_tv );
                            TextView  priceTv=(TextView)recordView.findViewById( R.id.trade_price_tv);
                            // Side "sell" is labelled in green and "buy" in red. Any other value
                            // leaves the label as the layout defines it.
                            if(jsLong.get(3).equals("sell")){
                                cateTV.setText(getString(R.string.sell_sell));
                                cateTV.setTextColor(getResources().getColor(R.color.green));
                            }
                            if(jsLong.get(3).equals("buy")){
                                cateTV.setText(getString(R.string.buy_buy));
                                cateTV.setTextColor(getResources().getColor(R.color.red));
                            }
                            timeTV.setText(jsLong.get(0).toString());
                            String price =new BigDecimal(jsLong.get(1).toString()).toString();
                            String amount = new BigDecimal(jsLong.get(2).toString()).toString();
                            priceTv.setText(StringHelper.getPoint(price,Integer.parseInt(StringHelper.getCoinDecimalCount(eName,"trade"))));
                            amountTV.setText(StringHelper.getPoint(amount, StringHelper.getNumberWei(eName)));
                            dealRecordLl.addView(recordView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
            // The next round is scheduled whether or not this round's replies have arrived. Once
            // onPause clears isRun, a round that is already running does not reschedule.
            if (isRun)
                handler.postDelayed(runnable, REFRESHTIME);

        }

    };
    /**
     * Checked at the end of each round: true while resumed, and set false in onPause.
     */
    public boolean isRun=true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // isRun is set before posting so that the immediate round schedules the next one.
        isRun=true;
        // The first round is posted at once to handler instead of waiting REFRESHTIME; later
        // rounds arrive through handler too.
        handler.post(runnable);
        super.onResume();
    }

    @Override
    protected void onPause() {
        isRun=false;
        // Clearing isRun alone would not cancel a round already queued with postDelayed;
        // removeCallbacks removes it.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

}
