/*
 * Shows the home screen's coin price list under a header holding a notice row and an image
 * carousel, and keeps the prices fresh by polling while the screen is visible. initView builds the
 * views and registers a broadcast receiver. initData runs after it from onActivityCreated: it
 * fills the list from the activity's beans and the cached response, then loads the notice and
 * slides. While visible, CoinTradeRunnable requests the coin list every 5000 ms through handler,
 * and allCoin rebuilds the shared static coinBeanList in the order of Constant.getCoinOpen,
 * comparing against oldCoinBeanList to get each coin's price change.
 */
package obtanix.BTCBOX.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.BannerBean;
import obtanix.BTCBOX.Bean.CoinBean;
import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.adapter.AllCoinAdapter;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.LunBoTuUtils;
import obtanix.BTCBOX.utils.StringHelper;

import com.google.gson.Gson;

import db.cache.CacheManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    static final String TAG = "MAINFRAGMENT";

    private View inflate;
    private MainActivity activity;
    private ListView coinDetail;
    private AllCoinAdapter allCoinAdapter;
    /**
     * Static, so the list outlives this instance and every HomeFragment shares it; allCoin clears
     * and refills it in place, and initView hands it to the adapter.
     */
    private static ArrayList<CoinBean> coinBeanList;
    private CoinBean tempCoinBean;
    private ArrayList<CoinBean> tempCoinBeans;
    private List<String> tradeList;
    private View headerView;
    private LunBoTuUtils utils;
    private View header_home_lunbo;
    private ScheduledExecutorService scheduledExecutorService;
    private int currentItem = 0;
    private int size;
    int viewPageMaxHeight;
    private View bottomView;
    private LinearLayout header_view_ll;
    ImageView imageView;
    private ViewPager banner_homepage_vp;
    private List<ImageView> imageViewsList;
    private List<Drawable> flagList;
    private ArrayList<ImageView> images;
    private List<ImageView> dots = new ArrayList<>();
    private static final boolean isAutoPlay = true;
    private static final int TIME_INTERVAL = 5;
    private WebView kine_wb;
    /**
     * Overrides handleMessage only to call super; the fragment uses it to post, delay and remove
     * the polling runnable, which therefore runs on the thread that created the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private LinearLayout notice_ll;
    TextView noticeText;
    private BannerBean bannerBean;
    String url;
    /**
     * Snapshot of the last non-empty coin list; getJsonCionbean compares new prices with it by
     * coin name to set each coin's change.
     */
    private ArrayList<CoinBean> oldCoinBeanList = new ArrayList<>();
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_ETH_PPRICE")) {
                // getCount includes the header row, so count minus one is the position of the last
                // coin row.
                coinDetail.setSelection(coinDetail.getCount() - 1);
            }
        }
    };
    private Thread coinThread;
    String notice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and kept across view recreation, so the ListView and its
        // header are the same objects on later calls.
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_home, null);
        }
        initView();
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so activity, the adapter and the header views set up in
        // initView are ready here.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver at the end of initView; each view creation registers
        // dynamicReceiver once and each view destruction removes it.
        getActivity().unregisterReceiver(dynamicReceiver);
    }

    private CoinTradeRunnable runnable;

    private void initView() {
        runnable = new CoinTradeRunnable();
        tradeList = new ArrayList<>();
        activity = (MainActivity) getActivity();
        if (tempCoinBean == null) {
            tempCoinBean = new CoinBean();
        }
        if (coinBeanList == null) {
            coinBeanList = new ArrayList<>();
        }
        if (allCoinAdapter == null) {
            allCoinAdapter = new AllCoinAdapter(activity, coinBeanList);
        }
        allCoinAdapter.flag = 1;
        allCoinAdapter.setList(coinBeanList);
        coinDetail = (ListView) inflate.findViewById(R.id.main_coin_detail);
        // Only the first initView adds the header; because the root view and ListView are reused,
        // adding it again would stack a second header.
        if (headerView == null) {
            headerView = getListHeaderView();
            coinDetail.addHeaderView(headerView, null, false);

            noticeText = (TextView) headerView.findViewById(R.id.system_notify_tv);
            notice_ll = (LinearLayout) headerView.findViewById(R.id.system_notify_ll);
            notice_ll.setVisibility(View.GONE);
            header_home_lunbo = headerView.findViewById(R.id.header_home_lunbo);
        }
        coinDetail.setAdapter(allCoinAdapter);
        // A new carousel helper is built on each call and starts with no image URLs until the
        // notice request supplies them. Its click callback reads bannerBean, which stays null
        // until that response arrives, so an early click ends in the catch.
        utils = new LunBoTuUtils(activity, header_home_lunbo, new ArrayList<String>(), new LunBoTuUtils.LunBoTuCallback() {
            @Override
            public void callback(int position) {
                try {
                    String likeUrl = bannerBean.getData().getSlide().get(position).getUrl();
                    if (!TextUtils.isEmpty(likeUrl)) {
                        AppUtil.toViewUrl(getActivity(), likeUrl);
                        getActivity().overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        utils.setRate(1.8239278f);
        utils.lunbo();
        notice_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.toViewUrl(getActivity(), url);
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });
        if (tempCoinBeans == null) {
            tempCoinBeans = new ArrayList<>();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ETH_PPRICE");
        getActivity().registerReceiver(dynamicReceiver, filter);

    }

    private void initData() {
        ArrayList<CoinBean> coinBeans = new ArrayList<>();
        // The activity's list, if it already has one, is shown first so the list is not empty
        // while the requests below are pending.
        if (activity.getCoinBeans() != null) {
            coinBeans = activity.getCoinBeans();
            allCoinAdapter.setList(coinBeans);
            allCoinAdapter.notifyDataSetChanged();
        }

        // The data.notice title and url fill the notice row. The same JSON is then parsed again
        // with Gson into bannerBean, whose slide images become the carousel URLs in slide order.
        HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/index/appflag", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    notice = jsonObject.getJSONObject("data").getJSONObject
                            ("notice").getString("title");
                    noticeText.setText(notice);
                    // The row becomes visible only once a title was read; a JSONException before
                    // this point leaves it hidden.
                    notice_ll.setVisibility(View.VISIBLE);
                    url = jsonObject.getJSONObject("data").getJSONObject
                            ("notice").getString("url");
                    Gson gson = new Gson();
                    bannerBean = gson.fromJson(result, BannerBean.class);
                    LogUtil.e("NOTIFYURL", result);
                    List<BannerBean.slide> list = bannerBean.getData().getSlide();
                    List<String> urls = new ArrayList<>();
                    for (BannerBean.slide x : list) {
                        urls.add(x.getImg());
                    }
                    utils.setUrls(urls);
                    utils.notifySetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Cached coin-list response, parsed at once so prices can appear before the first poll
        // returns. Its first data element is the coin object; a missing cache is skipped.
        String reString = CacheManager.INSTANCE.getCanche("https://appapi.exchange.example/ajax/coin/allcoin?t=");
        try {
            allCoin(new JSONObject(reString).getJSONArray("data").get(0).toString());
        } catch (Exception e) {
        }
    }

    private View getListHeaderView() {
        // The header's params are AbsListView params because the view is added as a ListView
        // header: full width, height wrapping its content.
        View headerView = activity.getLayoutInflater().inflate(R.layout.item_header_view, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams
                .MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        return headerView;
    }

    /**
     * Builds one coin from the array stored under the key string. Elements 0 to 6 are name,
     * current, sell, buy, high, low and volume, each kept as text. A missing key gives a bean
     * named by Constant.eName2JpyName with every value "0". Returns null only when reading an
     * element throws JSONException, such as an array shorter than seven.
     */
    public CoinBean getJsonCionbean(String string, JSONObject jsonObject) {
        JSONArray btc = null;
        try {
            btc = jsonObject.getJSONArray(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            CoinBean coinBean = new CoinBean();
            if (btc != null) {
                coinBean.setCoinName(btc.get(0).toString());
                coinBean.setCurrentPrice(btc.get(1).toString());
                coinBean.setSellPrice(btc.get(2).toString());
                coinBean.setBuyPrice(btc.get(3).toString());
                coinBean.setMaxPrice(btc.get(4).toString());
                coinBean.setMinPrice(btc.get(5).toString());
                coinBean.setTradingVolume(btc.get(6).toString());
            } else {
                coinBean.setCoinName(Constant.eName2JpyName(string));
                coinBean.setCurrentPrice("0");
                coinBean.setSellPrice("0");
                coinBean.setBuyPrice("0");
                coinBean.setMaxPrice("0");
                coinBean.setMinPrice("0");
                coinBean.setTradingVolume("0");
            }

            // difPrice is the new current price minus the old current price of the same-named
            // coin, computed in BigDecimal and then converted to double; old "100.5" and new "101"
            // give 0.5. A coin with no match keeps difPrice unset.
            for (CoinBean bean : oldCoinBeanList) {
                if (bean.getCoinName().equals(coinBean.getCoinName())) {
                    coinBean.setDifPrice(new BigDecimal(coinBean.getCurrentPrice()).subtract(new BigDecimal(bean.getCurrentPrice())).doubleValue());
                }
            }
            return coinBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds coinBeanList from one coin-list object keyed by coin name. Only coins from
     * Constant.getCoinOpen whose StringHelper.getCoinIsOpen(en, "trade") is 1 are included, in
     * that order; null entries and closed coins are skipped.
     */
    private void allCoin(String reString) {
        if (reString != null) {
            try {
                JSONObject datares = new JSONObject(reString);
                if (tradeList != null) {
                    coinBeanList.clear();
                    for (CoinOpen coinOpen : Constant.getCoinOpen()) {
                        String en = "";
                        String name = "";
                        if (coinOpen != null) {
                            en = coinOpen.getEname();
                            name = coinOpen.getTrade();
                            int v = StringHelper.getCoinIsOpen(en, "trade");
                            if (1 == v) {
                                LogUtil.e("trade", en + "=====" + name);
                                tradeList.add(en);
                                CoinBean coinBean = getJsonCionbean(en, datares);
                                if (coinBean != null) {
                                    coinBeanList.add(coinBean);
                                }
                            }
                        }
                    }
                } else {
                    tradeList = new ArrayList<>();
                }
                // Only a non-empty result becomes the new comparison snapshot and is pushed to the
                // adapter, and to the activity if the activity has no list yet.
                if (coinBeanList != null && coinBeanList.size() > 0) {
                    oldCoinBeanList.clear();
                    oldCoinBeanList.addAll(coinBeanList);
                    if (activity.getCoinBeans() == null) {
                        activity.setAllcoinList(coinBeanList);
                    }
                    allCoinAdapter.setList(coinBeanList);
                    allCoinAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts polling when shown. The first pass is posted to handler at once, and each pass
     * reposts itself through handler while isRun is true.
     */
    @Override
    protected void initEveryVisiableData() {
        super.initEveryVisiableData();
        utils.onResume();
        isRun = true;
        if (runnable == null) {
            runnable = new CoinTradeRunnable();
        }
        // Posting instead of calling run directly puts the first pass on the handler's queue, like
        // every later pass.
        handler.post(runnable);
    }

    @Override
    protected void initEveryUnVisiableData() {
        super.initEveryUnVisiableData();

        utils.onPause();
        currentItem = 0;
        // Clearing isRun stops a pass already running from reposting, and removeCallbacks drops
        // the pass already queued; both are needed to end the loop.
        isRun = false;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public boolean isRun = true;
    /**
     * Delay in milliseconds from one pass issuing its requests to the start of the next pass.
     */
    static final Integer REFRESHTIME = 5000;

    /**
     * One polling pass: it issues the coin-list and coin-info requests, then schedules the next
     * pass if isRun is still true. The next pass is scheduled without waiting for either response,
     * so slow responses can overlap later passes.
     */
    class CoinTradeRunnable implements Runnable {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.e("HomeFragment", "CoinTradeRunnable");
                    // The t value is Math.random scaled to 0 through 899999999 plus 100000000, so
                    // it is always a nine-digit number and almost always differs from the previous
                    // poll's.
                    HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/ajax/coin/allcoin?t=" + ((int) (Math.random() * 900000000) + 100000000), true, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            try {
                                // Only the first element of data is used; any failure skips
                                // allCoin and leaves the current list untouched.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray datas = jsonObject.getJSONArray("data");
                                Object o = datas.get(0);
                                allCoin(o.toString());
                            } catch (Exception e) {

                            }
                        }
                    });
                    HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.exchange.example/ajax/coin/coininfo", true, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String result) {
                            Log.d("coin_show_switch_re----", result);
                            // The raw coin-info response is stored unparsed, with the same name
                            // used for the preferences file and the key.
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("COIN_DECIMAL_info",
                                    activity.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("COIN_DECIMAL_info", result);
                            edit.commit();
                        }
                    });
                    if (isRun) {
                        handler.postDelayed(runnable, REFRESHTIME);
                    }
                }
            });
        }
    }
}
