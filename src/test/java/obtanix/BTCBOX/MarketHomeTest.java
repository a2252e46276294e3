package obtanix.BTCBOX;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.PDFViewerActivity;
import obtanix.BTCBOX.activities.WebViewActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import standin.State;

import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.start;
import static obtanix.BTCBOX.host.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Market and home (issue 16): the live market list, the home tab, a coin's market detail, the
 * asset breakdowns, price alarms and the home-screen widget, each from the program's start.
 */
public class MarketHomeTest extends AppTestCase {

    @Test
    public void marketListFollowsTheStandInsPricesOnItsPoll() {
        MainActivity main = start();
        setPrice("btc", 7_000_000, 6_500_000);
        later();
        View row = marketRow(main, "BTC/JPY");
        long shown = Long.parseLong(text(row, R.id.coin_price));
        assertTrue("" + shown, Math.abs(shown - 7_000_000) < 70_000);
        assertTrue(text(row, R.id.decline), text(row, R.id.decline).startsWith("+7."));
    }

    @Test
    public void cachedPricesShowBeforeTheFirstAnswer() {
        MainActivity first = start();
        String cached = text(marketRow(first, "BTC/JPY"), R.id.coin_price);
        setPrice("btc", 9_000_000, 9_000_000);
        MainActivity main;
        synchronized (server.state()) { // the stand-in answers nothing until the lock is let go
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cached, text(marketRow(main, "BTC/JPY"), R.id.coin_price));
            main.findViewById(R.id.main_homepage_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(cached + shown(main), shown(main).contains("¥" + cached));
        }
        Host.settle();
        assertTrue(text(marketRow(main, "BTC/JPY"), R.id.coin_price).startsWith("9"));
    }

    @Test
    public void marketRowOpensTradingWithTheCoinsName() {
        MainActivity main = start();
        marketRow(main, "ETH/JPY").performClick();
        Intent trade = shadowOf(main).getNextStartedActivity();
        assertEquals(CoinTradeActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("イーサリアム", trade.getStringExtra("name"));
    }

    @Test
    public void homeTabShowsBannerAndCoinPricesAndARowOpensTrading() {
        MainActivity main = home();
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.lunbotu_dotContainer)).getChildCount());
        ListView list = main.findViewById(R.id.main_coin_detail);
        View row = list.getChildAt(1); // under the banner
        assertEquals("BTC", text(row, R.id.coin_item_tv));
        long price = Long.parseLong(text(row, R.id.money_price_coin_detail_tv).substring(1));
        assertTrue("" + price, Math.abs(price - 6_500_000) < 65_000);
        row.findViewById(R.id.coin_detail_ll).performClick();
        Intent trade = shadowOf(main).getNextStartedActivity();
        assertEquals(CoinTradeActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("ビットコイン", trade.getStringExtra("name"));
        long sell = Long.parseLong(trade.getStringExtra("sellPrice"));
        assertTrue(sell > price);
    }

    @Test
    public void bannersOpenAPageOrAPdf() {
        MainActivity main = home();
        tap(main.findViewById(R.id.lunbotu_vp));
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals("https://appapi.exchange.example/riyou.html", page.getIntent().getStringExtra(WebViewActivity.URL));

        later(); // the banner moves on to the second slide, a PDF
        tap(main.findViewById(R.id.lunbotu_vp));
        PDFViewerActivity pdf = next(main, PDFViewerActivity.class);
        assertTrue(pdf.getIntent().getStringExtra(PDFViewerActivity.URL).contains("/index/index/pdf"));
        Host.waitUntil(() -> pdf.findViewById(R.id.pdfviewer_down_item).getVisibility() == View.GONE);
    }

    // ---- helpers ----

    private MainActivity home() {
        MainActivity main = start();
        main.findViewById(R.id.main_homepage_item).performClick();
        Host.settle();
        return main;
    }

    /** Five seconds pass: the screens' polls run and are answered. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.settle();
    }

    private void setPrice(String coin, double last, double yesterday) {
        synchronized (server.state()) {
            server.state().coins.get(coin).last = last;
            server.state().coins.get(coin).yesterday = yesterday;
        }
    }

    private static List<String> shown(MainActivity main) {
        return Host.visibleTexts(main.getWindow().getDecorView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View marketRow(MainActivity main, String pair) {
        RecyclerView list = main.findViewById(R.id.fragment_hangqing_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pair.equals(text(list.getChildAt(i), R.id.transaction_pair))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + pair);
    }
}
