/*
 * Checks the market list, the home tab, a coin's detail, the asset screens, price alarms and the
 * home-screen widget, each from a fresh start against the local server. Prices move when setPrice
 * writes last and yesterday into the server's State under its lock. later advances the main looper
 * by the screens' refresh interval, so their polls run and are answered. Some tests replace the
 * server's reply for one path instead. Alarms go through ClockActivity, with clockRow scrolling
 * its list to reach a row. The widget test puts a launcher on top and fills the widget's list from
 * the app's RemoteViewsFactory itself.
 */
package obtanix.BTCBOX;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obtanix.BTCBOX.activities.BtcActivity;
import obtanix.BTCBOX.activities.ClockActivity;
import obtanix.BTCBOX.activities.CoinDetailAcitivity;
import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.activities.JpyCnyActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.PDFViewerActivity;
import obtanix.BTCBOX.activities.TransparentActivity;
import obtanix.BTCBOX.activities.WebViewActivity;
import obtanix.BTCBOX.fragment.HangQingVersionTwoFragment;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.widget.appwidget.AppWidgetRemoteViewsService;
import obtanix.BTCBOX.widget.appwidget.MyAppWidgitProvider;
import obtanix.BTCBOX.widget.appwidget.WidgetService;
import standin.State;

import static obtanix.BTCBOX.host.Screens.bannerAt;
import static obtanix.BTCBOX.host.Screens.marketRow;
import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.signedIn;
import static obtanix.BTCBOX.host.Screens.start;
import static obtanix.BTCBOX.host.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Market and home: the live market list, the home tab, a coin's market detail, the
 * asset breakdowns, price alarms and the home-screen widget, each from the program's start.
 */
public class MarketHomeTest extends AppTestCase {

    @Test
    public void marketListFollowsTheStandInsPricesOnItsPoll() {
        MainActivity main = start();
        // Yesterday 6,500,000 and last 7,000,000 give a change of 500,000 / 6,500,000 ≈ 7.69%,
        // hence the +7. prefix checked below.
        setPrice("btc", 7_000_000, 6_500_000);
        later();
        later(); // the change may be worked out from the trends answer of the poll before
        View row = marketRow(main, "BTC/JPY");
        long shown = Long.parseLong(text(row, R.id.coin_price));
        // The shown price may differ from the set one by up to 1% either way.
        assertTrue("" + shown, Math.abs(shown - 7_000_000) < 70_000);
        assertTrue(text(row, R.id.decline), text(row, R.id.decline).startsWith("+7."));
        // every second row has a light tint, on which the green label and the grey volume can be read
        int tint = ((ColorDrawable) marketRow(main, "ETH/JPY").getBackground()).getColor();
        // Every channel above 0xE0 makes the tint near white.
        assertTrue(Integer.toHexString(tint), Color.red(tint) > 0xE0 && Color.green(tint) > 0xE0 && Color.blue(tint) > 0xE0);
    }

    @Test
    public void aCoinMissingFromTheTrendsKeepsItsNameAndPrice() {
        // Replaces the trends answer with one holding only btc, so ETH has no trend entry.
        server.state().replies.put("/ajax/coin/trends", "{\"status\":1,\"data\":[{\"btc\":{\"yprice\":\"6000000\"}}]}");
        MainActivity main = start();
        later();
        // ETH's price stays filled in although its trend is missing.
        assertFalse(text(marketRow(main, "ETH/JPY"), R.id.coin_price).isEmpty());
    }

    @Test
    public void aCoinWithoutAPriceLeavesTheOtherRowsUpdating() {
        MainActivity main = start();
        // Builds an allcoin answer from the server's coin list, one array per coin; btc's price is
        // empty and every other coin's is 4321.
        StringBuilder coins = new StringBuilder();
        for (State.Coin c : server.state().coins.values()) {
            String price = c.ename.equals("btc") ? "" : "4321";
            // Each entry reads "ename":["name","price","","","","","1"], joined by commas; for eth
            // the price slot holds 4321.
            coins.append(coins.length() == 0 ? "" : ",").append('"').append(c.ename).append("\":[\"").append(c.name)
                    .append("\",\"").append(price).append("\",\"\",\"\",\"\",\"\",\"1\"]");
        }
        server.state().replies.put("/ajax/coin/allcoin", "{\"status\":1,\"data\":[{" + coins + "}]}");
        later();
        // The ETH row took the new price although btc's was empty.
        assertTrue(text(marketRow(main, "ETH/JPY"), R.id.coin_price).startsWith("4321"));
    }

    @Test
    public void cachedPricesShowBeforeTheFirstAnswer() {
        MainActivity first = start();
        // The first run's BTC price, which the next start is expected to show from its cache.
        String cached = text(marketRow(first, "BTC/JPY"), R.id.coin_price);
        // Moved far from the cached price, so a fresh answer cannot pass for the cached one.
        setPrice("btc", 9_000_000, 9_000_000);
        MainActivity main;
        synchronized (server.state()) { // the stand-in answers nothing until the lock is let go
            // Built and idled while the lock is held, so any price shown can only come from the
            // cache.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cached, text(marketRow(main, "BTC/JPY"), R.id.coin_price));
            main.findViewById(R.id.main_homepage_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The home tab shows the same cached price after a yen sign.
            assertTrue(cached + shown(main), shown(main).contains("¥" + cached));
        }
        // Run only after the lock is let go, so the answers held back can arrive.
        Host.settle();
    }

    @Test
    public void marketRowOpensTradingWithTheCoinsName() {
        MainActivity main = start();
        marketRow(main, "ETH/JPY").performClick();
        Intent trade = shadowOf(main).getNextStartedActivity();
        assertEquals(CoinTradeActivity.class.getName(), trade.getComponent().getClassName());
        // The intent carries the coin's display name.
        assertEquals("イーサリアム", trade.getStringExtra("name"));
    }

    @Test
    public void homeTabShowsBannerAndCoinPrices() {
        MainActivity main = home();
        // One indicator dot per banner: three.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.lunbotu_dotContainer)).getChildCount());
        assertTrue(shown(main).contains("Stand-in server: market data here is simulated."));
        ListView list = main.findViewById(R.id.main_coin_detail);
        View row = list.getChildAt(1); // under the banner
        assertEquals("BTC", text(row, R.id.coin_item_tv));
        // substring(1) drops the leading currency sign; the price must lie within 65,000 of
        // 6,500,000.
        long price = Long.parseLong(text(row, R.id.money_price_coin_detail_tv).substring(1));
        assertTrue("" + price, Math.abs(price - 6_500_000) < 65_000);
    }

    @Test
    public void homeRowOpensTradingWithTheCoinsNameAndSellPrice() {
        MainActivity main = home();
        View row = ((ListView) main.findViewById(R.id.main_coin_detail)).getChildAt(1);
        long price = Long.parseLong(text(row, R.id.money_price_coin_detail_tv).substring(1));
        row.findViewById(R.id.coin_detail_ll).performClick();
        Intent trade = shadowOf(main).getNextStartedActivity();
        assertEquals(CoinTradeActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("ビットコイン", trade.getStringExtra("name"));
        long sell = Long.parseLong(trade.getStringExtra("sellPrice"));
        // The sell price passed on is above the price shown on the row.
        assertTrue(sell > price);
    }

    @Test
    public void noticeOpensItsPage() {
        MainActivity main = home();
        click(main, R.id.system_notify_ll);
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals("https://appapi.exchange.example/riyou.html", page.getIntent().getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void bannersOpenAPageOrAPdf() {
        MainActivity main = home();
        // bannerAt moves the pager to a banner before the tap; banner 0 opens a web page and
        // banner 1 a PDF.
        bannerAt(main, 0);
        tap(main.findViewById(R.id.lunbotu_vp));
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals("https://appapi.exchange.example/riyou.html", page.getIntent().getStringExtra(WebViewActivity.URL));

        bannerAt(main, 1);
        tap(main.findViewById(R.id.lunbotu_vp));
        PDFViewerActivity pdf = next(main, PDFViewerActivity.class);
        assertTrue(pdf.getIntent().getStringExtra(PDFViewerActivity.URL).contains("/index/index/pdf"));
        Host.waitUntil(() -> pdf.findViewById(R.id.pdfviewer_down_item).getVisibility() == View.GONE);
    }

    @Test
    public void coinDetailShowsTickerTenLevelBookAndLastTenTrades() {
        MainActivity main = start();
        marketRow(main, "BTC/JPY").performClick();
        CoinTradeActivity trade = next(main, CoinTradeActivity.class);
        // option_iv on the trade screen opens the coin's market detail.
        click(trade, R.id.option_iv);
        CoinDetailAcitivity detail = next(trade, CoinDetailAcitivity.class);
        assertEquals("ビットコイン", detail.getIntent().getStringExtra("name"));
        assertEquals("BTC", ((TextView) detail.findViewById(R.id.coin_name_tv)).getText().toString());
        // Each price has a one-character sign in front, dropped by substring(1).
        long last = Long.parseLong(((TextView) detail.findViewById(R.id.price_now)).getText().toString().substring(1));
        long buy = Long.parseLong(((TextView) detail.findViewById(R.id.buy_one_price_tv)).getText().toString().substring(1));
        long sell = Long.parseLong(((TextView) detail.findViewById(R.id.sell_one_price_tv)).getText().toString().substring(1));
        // The best bid is below the last price, which is below the best ask.
        assertTrue(buy + " < " + last + " < " + sell, buy < last && last < sell);

        ViewGroup book = detail.findViewById(R.id.buy_andsell_ll);
        // Ten levels, each row holding one bid and one ask price.
        assertEquals(10, book.getChildCount());
        double bestBid = Double.parseDouble(text(book.getChildAt(0), R.id.buy_price));
        double tenthBid = Double.parseDouble(text(book.getChildAt(9), R.id.buy_price));
        double tenthAsk = Double.parseDouble(text(book.getChildAt(9), R.id.sell_price));
        // Bids fall down the book: the tenth is below the best, and the best bid is below the
        // tenth ask.
        assertTrue(tenthBid < bestBid && bestBid < tenthAsk);
        ViewGroup trades = detail.findViewById(R.id.deal_record_ll);
        // The last ten trades, the first marked buy and the second sell.
        assertEquals(10, trades.getChildCount());
        String buyLabel = detail.getString(R.string.buy_buy);
        String sellLabel = detail.getString(R.string.sell_sell);
        assertEquals(buyLabel, text(trades.getChildAt(0), R.id.trade_cate));
        assertEquals(sellLabel, text(trades.getChildAt(1), R.id.trade_cate));
    }

    @Test
    public void userTabRowsShowOneCoinsAndTheJpyBreakdown() {
        MainActivity main = signedIn(server, "demo@example.com");
        ViewGroup coins = main.findViewById(R.id.coin_asset_lin);
        coins.getChildAt(0).performClick(); // BTC: 0.5 available, 0.01 locked
        BtcActivity btc = next(main, BtcActivity.class);
        assertEquals("ビットコイン(BTC)", text(btc, R.id.name));
        // Total 0.5 + 0.01 = 0.51, shown with four decimals.
        assertEquals("0.5100", text(btc, R.id.btc_totall));
        assertEquals("0.5000", text(btc, R.id.available_alance));
        assertEquals("0.0100", text(btc, R.id.load));

        click(main, R.id.linnearlaout_cny);
        JpyCnyActivity jpy = next(main, JpyCnyActivity.class);
        // The JPY total comes from the server's totalJpy for the same account, and the screen must
        // match it exactly as a plain string.
        assertEquals(server.state().totalJpy(server.state().account("demo@example.com")).toPlainString(),
                text(jpy, R.id.totall_jpy));
        assertEquals("1000000", text(jpy, R.id.available_alance));
        assertEquals("50000", text(jpy, R.id.load));
    }

    @Test
    public void priceAlarmIsSetKeptByTheStandInAndCancelled() {
        ClockActivity clock = clock();
        View row = clockRow(clock, "BTC/JPY");
        // Bounds of 5,000,000 and 8,000,000; clicking the switch sends them.
        typeInRow(row, R.id.high_price, "8000000");
        typeInRow(row, R.id.low_price, "5000000");
        row.findViewById(R.id.clock_switch).performClick();
        Host.settle();
        assertEquals(clock.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        String token = ShareUtil.getString("token");
        // The server keys the alarm by the token and three parts naming the market, and stores it
        // as low-high.
        assertEquals("5000000-8000000", server.state().alarms.get(token + "|btcbox|jpy|btc"));
        // Looked up again, so the checks read the row as the list shows it now.
        row = clockRow(clock, "BTC/JPY");
        assertTrue(((ToggleButton) row.findViewById(R.id.clock_switch)).isChecked());
        // While an alarm is on, its bounds cannot be edited.
        assertFalse(row.findViewById(R.id.high_price).isEnabled());

        row.findViewById(R.id.clock_switch).performClick();
        Host.settle();
        // The second click cancels the alarm on the server.
        assertTrue(server.state().alarms.isEmpty());
        row = clockRow(clock, "BTC/JPY");
        assertFalse(((ToggleButton) row.findViewById(R.id.clock_switch)).isChecked());
        assertTrue(row.findViewById(R.id.high_price).isEnabled());
    }

    @Test
    public void alarmsAreClearedAllAtOnceAtTheNextStart() {
        // Runs the set-and-cancel test first, which leaves no alarm on the server.
        priceAlarmIsSetKeptByTheStandInAndCancelled();
        // set two, then the app starts again on a device whose alarms were never cleared
        ClockActivity clock = clock();
        for (String pair : new String[]{"BTC/JPY", "ETH/JPY"}) {
            View row = clockRow(clock, pair);
            // A high of 90,000,000 and a low of 1 put the current price inside the bounds, which
            // the server requires.
            typeInRow(row, R.id.high_price, "90000000");
            typeInRow(row, R.id.low_price, "1");
            row.findViewById(R.id.clock_switch).performClick();
            Host.settle();
        }
        assertEquals(2, server.state().alarms.size());
        // A false ClockClear flag makes the next start clear every alarm and set the flag back to
        // true.
        ShareUtil.putString("ClockClear", "false");
        start();
        assertTrue(server.state().alarms.isEmpty());
        assertEquals("true", ShareUtil.getString("ClockClear"));
    }

    @Test
    public void alarmInputIsCheckedBeforeItIsSent() {
        ClockActivity clock = clock();
        View row = clockRow(clock, "ETH/JPY");
        // With both fields empty the input toast shows at once, without a settle.
        row.findViewById(R.id.clock_switch).performClick();
        assertEquals(clock.getString(R.string.price_clock_input), ShadowToast.getTextOfLatestToast());
        typeInRow(row, R.id.high_price, "300000");
        // A low of 400,000 above a high of 300,000 is refused on the device.
        typeInRow(row, R.id.low_price, "400000");
        row.findViewById(R.id.clock_switch).performClick();
        assertEquals(clock.getString(R.string.price_clock_price_error), ShadowToast.getTextOfLatestToast());
        String token = ShareUtil.getString("token");
        // An empty token is refused too, and the switch stays off.
        ShareUtil.putString("token", "");
        typeInRow(row, R.id.high_price, "500000");
        row.findViewById(R.id.clock_switch).performClick();
        assertEquals(clock.getString(R.string.price_clock_token_error), ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) row.findViewById(R.id.clock_switch)).isChecked());
        // the stand-in refuses bounds that the current price is already outside of
        ShareUtil.putString("token", token);
        // A low of 360,000 and a high of 500,000 pass the device's checks; the server's refusal
        // comes back as a toast after the settle.
        typeInRow(row, R.id.low_price, "360000");
        row.findViewById(R.id.clock_switch).performClick();
        Host.settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("The current price is"));
        assertFalse(((ToggleButton) clockRow(clock, "ETH/JPY").findViewById(R.id.clock_switch)).isChecked());
        assertTrue(server.state().alarms.isEmpty());
    }

    @Test
    public void alarmListShowsEachMarketInItsOwnCurrency() {
        ClockActivity clock = clock();
        // Each row's price ends in its quote currency: JPY for BTC/JPY, and a decimal below 0.1 in
        // BTC for ETH/BTC.
        assertTrue(text(clockRow(clock, "BTC/JPY"), R.id.price).endsWith(" JPY"));
        String eth = text(clockRow(clock, "ETH/BTC"), R.id.price);
        assertTrue(eth, eth.matches("0\\.0\\d+ BTC"));
    }

    @Test
    public void homeScreenWidgetShowsPricesRefreshesAndOpensTrading() {
        start(); // the app has run once
        onTheHomeScreen();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Clears earlier service starts, so the next one read is the widget's.
        shadowOf(app).clearStartedServices();
        int id = widgets.createWidget(MyAppWidgitProvider.class, R.layout.appwidget_provider_layout);
        // Creating the widget makes the provider start WidgetService with the start action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("start", started.getAction());
        // Robolectric records a started service without running it, so the service is built here
        // from that intent and given one start command.
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        Host.settle();
        later();
        ListView list = widgets.getViewFor(id).findViewById(R.id.appwidget_lv);
        View btc = widgetRow(list, "BTC/JPY");
        // A yen price with thousands separators, between 6,400,000 and 6,599,999.
        assertTrue(text(btc, R.id.market_price), text(btc, R.id.market_price).matches("¥6,[45]\\d\\d,\\d{3}"));

        setPrice("btc", 7_000_000, 6_500_000);
        widgets.getViewFor(id).findViewById(R.id.appwidget_refresh).performClick();
        // The refresh button starts TransparentActivity, which is finishing as soon as it is set
        // up.
        Intent refresh = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), refresh.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(TransparentActivity.class, refresh).setup().get().isFinishing());
        // (the host shadow drops updates addressed to the provider, so the "refreshing" label is not seen)
        assertEquals("start", shadowOf(app).getNextStartedService().getAction());
        later();
        later(); // the change is worked out from the trends answer of the poll before
        btc = widgetRow(list, "BTC/JPY");
        // After the move to 7,000,000 the price reads six or seven million, and the change shown
        // is the same +7.69%.
        assertTrue(text(btc, R.id.market_price), text(btc, R.id.market_price).matches("¥[67],\\d{3},\\d{3}"));
        assertTrue(text(btc, R.id.dif_tv), text(btc, R.id.dif_tv).startsWith("+7."));

        btc.findViewById(R.id.item_appwidget).performClick();
        // The row's tap sends the template with the row's fill-in intent, which opens
        // CoinTradeActivity with the coin's name.
        Intent trade = shadowOf(app).getNextStartedActivity();
        assertEquals(CoinTradeActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("ビットコイン", trade.getStringExtra("name"));
    }

    // ---- helpers ----

    /** The device shows its home screen: a launcher owns the top task. */
    private static void onTheHomeScreen() {
        // Registers a launcher for the home intent and makes it the top task, so the device reads
        // as being on its home screen.
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
    }

    /**
     * The launcher's part for the widget's list: fills it from the app's RemoteViewsFactory, rows
     * marked as collection children so a tap sends the template with the row's fill-in intent.
     */
    private static View widgetRow(ListView list, String pair) {
        Application app = RuntimeEnvironment.getApplication();
        // Built from a newly created service; onCreate and then onDataSetChanged come before any
        // row is asked for, as a widget host would call them.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(AppWidgetRemoteViewsService.class)
                .create().get().onGetViewFactory(new Intent(app, AppWidgetRemoteViewsService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            row.addFlags(2); // RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD
            rows.add(row.apply(app, list));
        }
        // The adapter hands back the prebuilt row views as they are.
        list.setAdapter(new ArrayAdapter<View>(app, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // Measured and laid out over a 1000 by 5000 area, so every row is placed in the list.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (View row : rows) {
            if (pair.equals(text(row, R.id.market_name))) {
                return row;
            }
        }
        // No row carries the pair's name.
        throw new AssertionError("no widget row " + pair);
    }

    private ClockActivity clock() {
        MainActivity main = start();
        // option_iv on the start screen opens ClockActivity.
        click(main, R.id.option_iv);
        return next(main, ClockActivity.class);
    }

    private static View clockRow(ClockActivity clock, String pair) {
        ListView list = clock.findViewById(R.id.clock_lv);
        // Scrolls a screenful at a time: with 25 rows and 8 on screen, the selections are 0, 8, 16
        // and 24.
        for (int shown = 0; shown < list.getCount(); shown += list.getChildCount()) {
            list.setSelection(shown); // scrolls the list as a finger would
            // Idling lets the list lay out the rows for the new position before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows are matched on the text in bank_name.
                if (pair.equals(text(list.getChildAt(i), R.id.bank_name))) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + pair);
    }

    private static void typeInRow(View row, int id, String text) {
        TextView field = row.findViewById(id);
        // Focused before the text is set, as typing would do.
        field.requestFocus();
        field.setText(text);
    }

    private MainActivity home() {
        MainActivity main = start();
        main.findViewById(R.id.main_homepage_item).performClick();
        Host.settle();
        return main;
    }

    /** Five seconds pass: the screens' polls run and are answered. */
    private static void later() {
        // The screens' poll interval; the settle after it lets the answers reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HangQingVersionTwoFragment.REFRESHTIME));
        Host.settle();
    }

    private void setPrice(String coin, double last, double yesterday) {
        // Under the State lock, so the server reads last and yesterday together.
        synchronized (server.state()) {
            server.state().coins.get(coin).last = last;
            server.state().coins.get(coin).yesterday = yesterday;
        }
    }

    private static List<String> shown(MainActivity main) {
        return Host.visibleTexts(main.getWindow().getDecorView());
    }
}
