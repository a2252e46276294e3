/*
 * Keeps a home-screen widget fed with market data by polling two exchange APIs on a repeating
 * Handler loop while the service is started. onStartCommand sends START or STOP to start() and
 * stop(). Each pass of the runnable sends requests only when the foreground task belongs to a
 * launcher. The trends body is stored in quoteChange, the allcoin body becomes BTCBOX beans
 * through getJsonCionbean, and the market body becomes BoxEx beans. Each result replaces a static
 * list, and getLastDatas sorts those lists and joins them for the widget's list view.
 */
package obtanix.BTCBOX.widget.appwidget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import obtanix.BTCBOX.Bean.BoxExMarketBean;
import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.comparator.CoinMarketComparator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class WidgetService extends Service {
    /**
     * Static loop flag: while true, the runnable posts itself again at the end of each pass; only
     * stop() clears it.
     */
    public static boolean hasStrat;
    public static boolean isFristStart = true;
    /**
     * Static guard so a second START does not register the receiver again or begin a second
     * polling chain.
     */
    public  static boolean isRunning;
    private static final String WIDGETCOIN = "widgetcoin";
    private Context mContext;
    private int[] appWidgetIds;
    private PendingIntent pendingIntent;
    private static final int UPDATE_MESSAGE = 1000;
    private static final int UPDATE_DURATION = 10000;
    private static final int ALARM_DURATION = 300000;
    public static final String START = "start";
    public static final String STOP = "stop";
    /**
     * Both static lists are replaced whole after a parse rather than edited, so a reader holding
     * the old reference keeps a complete earlier snapshot. allBeanList is one reused output
     * buffer.
     */
    private static CoinMarketComparator coinMarketComparator = new CoinMarketComparator();
    private static List<HangQingVersionTwoBean> hangQingBeanList = new ArrayList<>();
    private static List<HangQingVersionTwoBean> boxExBeanList = new ArrayList<>();
    private static List<HangQingVersionTwoBean> allBeanList = new ArrayList<>();
    private String btcbox_yprice;
    /**
     * Raw body of the trends response, written from an OkHttp callback thread and read by
     * getJsonCionbean. It is null until the first trends response arrives, so until then no
     * decline is set.
     */
    private String quoteChange;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mContext == null){
            mContext = getApplicationContext();
        }
        if (intent != null){
            final String action = intent.getAction();
            LogUtil.e("onStartCommand"+action);
            appWidgetIds = intent.getIntArrayExtra("appwidgetIds");
            if (START.equals(action)){
                start();
            }else if (STOP.equals(action)){
                stop();
            }
        }
        return START_STICKY;
    }
    private boolean stop = false;
    /**
     * Clears both flags and removes the pending run, so the loop ends. It then pushes a bare
     * layout, without the refresh text, to every instance of the provider. Requests already
     * enqueued can still finish and push their own update afterwards.
     */
    private void stop(){
        isRunning = false;
        LogUtil.e("widgetService=stop");
        stop = true;
        hasStrat = false;
        handler.removeCallbacks(runnable);
        try {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_provider_layout);
            ComponentName componentName = new ComponentName(mContext, MyAppWidgitProvider.class);
            AppWidgetManager instance = AppWidgetManager.getInstance(mContext);
            instance.updateAppWidget(componentName, remoteViews);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtil.e("111111111111111");
    }
    Handler handler = new Handler();
    /**
     * removeCallbacks before posting ensures that only one self-reposting chain exists. Both
     * branches post the runnable at once, and the else branch also sets hasStrat so the chain
     * keeps going.
     */
    private void start(){
        if (isRunning)
            return;
        isRunning = true;
        LogUtil.e("widgetService=start");
        registerScreenBroadcastReceiver();
        handler.removeCallbacks(runnable);
        if(hasStrat){
            handler.post(runnable);
        }else{
            hasStrat = true;
            handler.post(runnable);
        }
    }

    /**
     * Names of coins whose trade flag is "1". The list is filled from Constant.getCoinOpen() on
     * the first parse that finds it empty, and later passes reuse it without reading getCoinOpen()
     * again. If no coin is tradable it stays empty, and the scan is repeated on every pass.
     */
    private List<String> tradeList = new ArrayList<>();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // When a launcher is not in front, no request is sent, but the loop is still scheduled
            // again below.
            if (isHome()){
                Request request = new Request.Builder()
                        .url("https://appapi.exchange.example/ajax/coin/trends")
                        .build();
                // A failed trends request is ignored, so quoteChange keeps the body from an
                // earlier pass.
                AppUtil.getInstance().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        quoteChange = response.body().string();
                    }
                });
                LogUtil.e("widgetService="+new Date().getTime());
                // (int)(Math.random() * 9E08) ranges from 0 to 899999999, so adding 100000000
                // gives a nine-digit t from 100000000 to 999999999 on each request.
                String hq_url = "https://appapi.exchange.example/ajax/coin/allcoin?t="+((int) (Math.random() * 9E08) + 100000000);
                AppUtil.getInstance().newCall(new Request.Builder().url(hq_url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                            if (response != null){
                                try {
                                    String result = response.body().string();
                                    // The coins are in the first element of data, as every other screen reads them.
                                    JSONObject dataJson = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                                    List<HangQingVersionTwoBean> newHangQingBeanList = new ArrayList<HangQingVersionTwoBean>();
                                    // On the first pass, names are collected and beans built in
                                    // one loop. Later passes walk the cached names, so each pass
                                    // produces one bean per tradable name.
                                    if (tradeList != null) {
                                        if (tradeList.isEmpty()) {
                                            for (CoinOpen open : Constant.getCoinOpen()) {
                                                if (open != null) {
                                                    String ename = open.getEname();
                                                    String trade = open.getTrade();
                                                    if ("1".equals(trade)) {
                                                        Log.e("trade", ename + "=====" + trade);
                                                        tradeList.add(ename);
                                                        getJsonCionbean(newHangQingBeanList, ename, dataJson);
                                                    }
                                                }
                                            }
                                        } else {
                                            for (String ename : tradeList) {
                                                getJsonCionbean(newHangQingBeanList, ename, dataJson);
                                            }
                                        }
                                    } else {
                                        tradeList = new ArrayList<>();
                                    }
                                    // Assigned only after every bean has been built.
                                    // getJsonCionbean compares against the previous list, so the
                                    // swap must come last.
                                    hangQingBeanList = newHangQingBeanList;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Updating by ComponentName applies the layout, with the refresh
                                // label, to every widget instance of the provider.
                                RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_provider_layout);
                                remoteViews.setTextViewText(R.id.appwidget_refresh,getString(R.string.refresh_bt));
                                ComponentName componentName = new ComponentName(mContext, MyAppWidgitProvider.class);
                                AppWidgetManager instance = AppWidgetManager.getInstance(mContext);
                                instance.updateAppWidget(componentName, remoteViews);
                            }
                    }
                });
                final String boxEx_url = "https://api.exchange.example/api/market/market";
                AppUtil.getInstance().newCall(new Request.Builder().url(boxEx_url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json_result = response.body().string();
                        try {
                            if (!TextUtils.isEmpty(json_result)) {
                                //前部分
                                Type type = new TypeToken<BoxExMarketBean>() {
                                }.getType();
                                // Gson maps the body into nested maps: coin zone to Coin, then
                                // coin key to CoinData.
                                BoxExMarketBean boxExMarketBean = new Gson().fromJson(json_result, type);
                                Set<Map.Entry<String, BoxExMarketBean.Coin>> linkedHashMaps = boxExMarketBean.getLinkedHashMap().entrySet();
                                List<HangQingVersionTwoBean> beanList = new ArrayList<HangQingVersionTwoBean>();
                                for (Map.Entry<String, BoxExMarketBean.Coin> entry : linkedHashMaps) {
                                    String key = entry.getKey();
                                    BoxExMarketBean.Coin coin = entry.getValue();
                                    int coinZoneIndex = coin.getIndex();
                                    //后部分
                                    Set<Map.Entry<String, BoxExMarketBean.Coin.CoinData>> coinLinkedHashMap = coin.getLinkedHashMap().entrySet();
                                    for (Map.Entry<String, BoxExMarketBean.Coin.CoinData> coinDataEntry : coinLinkedHashMap) {
                                        BoxExMarketBean.Coin.CoinData coinData = coinDataEntry.getValue();
                                        int coinIndex = coinData.getIndex();
                                        // The fields are read by position: 0 is the name, 1 the
                                        // price, 6 the volume, and 8 a percentage that is divided
                                        // by 100, so "2.5" becomes "0.025". A short list or a
                                        // non-numeric entry throws, the outer catch drops this
                                        // pass, and boxExBeanList keeps its earlier content.
                                        List<String> linkList = coinData.getAllcoin();
                                        String coinName = linkList.get(0);
                                        String price = linkList.get(1);
                                        String volNum = linkList.get(6);
                                        String decline = String.valueOf((Double.parseDouble(linkList.get(8))/100));
                                        HangQingVersionTwoBean hangQingVersionTwoBean = new HangQingVersionTwoBean();
                                        hangQingVersionTwoBean.setPlatform("BoxEx");
                                        hangQingVersionTwoBean.setDecline(decline);
                                        hangQingVersionTwoBean.setPrice(price);
                                        hangQingVersionTwoBean.setPrice(price);
                                        hangQingVersionTwoBean.setVolNum(volNum);
                                        hangQingVersionTwoBean.setCoinName(coinName);
                                        hangQingVersionTwoBean.setCoinZone(key);
                                        hangQingVersionTwoBean.setCoinZoneIndex(coinZoneIndex);
                                        hangQingVersionTwoBean.setCoinIndex(coinIndex);
                                        beanList.add(hangQingVersionTwoBean);
                                        // Each bean is compared with the previous boxExBeanList,
                                        // which is still the old list at this point because the
                                        // swap comes after the loop.
                                        setBeanDifPrice(boxExBeanList, hangQingVersionTwoBean);
                                    }
                                }
                                boxExBeanList = beanList;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_provider_layout);
                        remoteViews.setTextViewText(R.id.appwidget_refresh,getString(R.string.refresh_bt));
                        ComponentName componentName = new ComponentName(mContext, MyAppWidgitProvider.class);
                        AppWidgetManager instance = AppWidgetManager.getInstance(mContext);
                        instance.updateAppWidget(componentName, remoteViews);
                    }
                });
                // Runs right after the requests are enqueued and before they answer, so the list
                // view rebuilt now reads the lists from earlier passes. This pass's data appears
                // on a later notification.
                final AppWidgetManager instance = AppWidgetManager.getInstance(mContext);
                instance.notifyAppWidgetViewDataChanged(instance.getAppWidgetIds(new ComponentName(mContext, MyAppWidgitProvider.class)),R.id.appwidget_lv);
            }else {
                LogUtil.e("widgetService="+"当前不是在桌面");
            }
            if(hasStrat){
                // The first run is posted in start(). It and the later runs go through this
                // Handler, which was created with the service on the main thread, every 5000 ms
                // until stop() clears hasStrat.
                handler.postDelayed(this, 5000);
            }
        }
    };
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stop();
        LogUtil.e("onTaskRemoved="+"服务停止了");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        stop();
        if (screenBroadcastReceiver != null) {
            mContext.unregisterReceiver(screenBroadcastReceiver);
            screenBroadcastReceiver = null;
        }
        LogUtil.e("onDestroy="+"服务停止了");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Scans the previous list for a bean with the same platform, zone and coin name, and sets
     * difPrice to new price minus old, for example 101.5 - 100 = 1.5. If nothing matches, difPrice
     * is not set. If several match, the last one wins.
     */
    private void setBeanDifPrice(List<HangQingVersionTwoBean> list,HangQingVersionTwoBean itemHangQingBean){
        for (HangQingVersionTwoBean two : list) {
            if (two.getCoinName() != null && two.getPlatform().equals(itemHangQingBean.getPlatform()) && two.getCoinZone().equals(itemHangQingBean.getCoinZone()) && two.getCoinName().equals(itemHangQingBean.getCoinName())) {
                BigDecimal price1 = new BigDecimal(itemHangQingBean.getPrice());
                BigDecimal price2 = new BigDecimal(two.getPrice());
                itemHangQingBean.setDifPrice((price1.subtract(price2).doubleValue()));
            }
        }
    }

    private ScreenBroadcastReceiver screenBroadcastReceiver;  //自定义广播类


    /**
     * On screen-off it calls MyAppWidgitProvider.doService with false, and on ACTION_USER_PRESENT
     * with true. ACTION_SCREEN_ON is only logged.
     */
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //关闭屏幕
                Log.i("screenBR", "屏幕锁屏：ACTION_SCREEN_OFF触发");
                MyAppWidgitProvider.doService(context,null,false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) { //打开屏幕
                Log.i("screenBR", "屏幕解锁：ACTION_SCREEN_ON触发");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.i("screenBR", "屏幕解锁：ACTION_USER_PRESENT触发");
                MyAppWidgitProvider.doService(context,null,true);
            }
        }
    }


    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so this
     * registration is done in code. The null check makes repeated start() calls register it just
     * once.
     */
    private void registerScreenBroadcastReceiver() { //注册自定义广播
        if (screenBroadcastReceiver != null) {
            return;
        }
        screenBroadcastReceiver = new WidgetService.ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(screenBroadcastReceiver, filter);
        Log.i("screenBR", "screenBroadcastReceiver注册了");
    }

    /**
     * 获得属于桌面的应用的应用包名称
     * @return 返回包含所有包名的字符串列表
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();

        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every activity that resolves MAIN with CATEGORY_HOME is listed, so all installed
        // launchers count as home.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
            LogUtil.e(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 判断当前界面是否是桌面
     */
    public boolean isHome(){
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. If the list is empty or its top activity is missing, the
        // exception is caught and false is returned.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        boolean isHome = false;
        try {
             isHome = getHomes().contains(rti.get(0).topActivity.getPackageName());
        }catch (Exception e){
            e.printStackTrace();
        }
        return isHome;
    }


    /**
     * Sorts both static lists in place with CoinMarketComparator, then puts the BTCBOX beans first
     * and the BoxEx beans after them in allBeanList. The same list instance is returned on every
     * call, so a caller's contents change with the next call.
     */
    public static List<HangQingVersionTwoBean> getLastDatas(){
        allBeanList.clear();
        Collections.sort(hangQingBeanList, coinMarketComparator);
        Collections.sort(boxExBeanList, coinMarketComparator);

        allBeanList.addAll(hangQingBeanList);
        allBeanList.addAll(boxExBeanList);
        return allBeanList;
    }

    /**
     * Always adds exactly one bean, even when key is missing from data. In that case the bean has
     * only platformIndex -1, plus a difPrice if an earlier bean matches its null fields. Fields
     * are read by position: 1 is the price and 6 the volume.
     */
    public void getJsonCionbean(List<HangQingVersionTwoBean> list, String key, JSONObject data) {
        HangQingVersionTwoBean hangQingVersionTwoBean = new HangQingVersionTwoBean();
        hangQingVersionTwoBean.setPlatformIndex(-1);

        JSONObject change = null;
        try {
            // quoteChange is parsed again for every coin, and the yesterday price comes from that
            // coin's entry in the first element of its data array.
            if (!TextUtils.isEmpty(quoteChange)){
                JSONObject json = new JSONObject(quoteChange).getJSONArray("data").getJSONObject(0);
                change = json.getJSONObject(key);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = data.getJSONArray(key);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        try {
            if (jsonArray != null) {
                hangQingVersionTwoBean.setCoinName(key);
                hangQingVersionTwoBean.setCoinZone("JPY");
                hangQingVersionTwoBean.setPlatform("BTCBOX");
                hangQingVersionTwoBean.setVolNum(jsonArray.get(6).toString());
                hangQingVersionTwoBean.setPrice(jsonArray.get(1).toString());
            }

            if (change != null){
                hangQingVersionTwoBean.setDecline(quotecqChange(hangQingVersionTwoBean.getPrice(), change.getString("yprice").toString()));
            }
            // Compared against hangQingBeanList, which still holds the previous pass because the
            // caller swaps it in only after building all beans.
            setBeanDifPrice(hangQingBeanList,hangQingVersionTwoBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.add(hangQingVersionTwoBean);
    }


    /**
     * Returns (price - yesPrice) / yesPrice with four decimals, truncated toward zero. For
     * example, 95.555 against 100 gives -0.04445, which becomes "-0.0444". An empty input, a zero
     * yesPrice (which would divide by zero) or unparseable text gives "0".
     */
    private String quotecqChange(String price, String yesPrice) {
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(yesPrice)) {
            try {
                return new BigDecimal(price).subtract(new BigDecimal(yesPrice)).divide(new BigDecimal(yesPrice), 4, BigDecimal.ROUND_DOWN).toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        } else {
            return "0";
        }

    }
}
