package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.type;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exchange trading (issue 9): order book, balances, limit and batch orders, open orders, order
 * inquiry, trade history and rule tips, from MainActivity against the stand-in exchange.
 */
public class TradingTest extends AppTestCase {

    private MainActivity main;

    /** From the market tab's BTC row to the trade screen, signed in as the account or not. */
    private CoinTradeActivity trade(String email) {
        main = email == null ? Screens.start() : Screens.signedIn(server, email);
        main.findViewById(R.id.main_hangqing).performClick();
        Host.settle();
        Screens.clickText(main, "BTC/JPY");
        return next(main, CoinTradeActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shown(Activity a) {
        return String.join("|", Host.visibleTexts(a.getWindow().getDecorView()));
    }

    /** Taps a view of the dialog shown last (the order confirmations are dialog fragments). */
    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.settle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private State.Account demo() {
        return server.state().account("demo@example.com");
    }

    private State.Order order(String type, String price, String amount) {
        State.Order o = new State.Order();
        synchronized (server.state()) {
            o.id = String.valueOf(server.state().nextOrderId++);
            o.email = "demo@example.com";
            o.coin = "btc";
            o.type = type;
            o.price = new BigDecimal(price);
            o.total = o.over = new BigDecimal(amount);
            server.state().orders.add(o);
        }
        return o;
    }

    private static void limitOrder(CoinTradeActivity t, int price, String p, int amount, String a) {
        type(t, price, p);
        type(t, amount, a);
        click(t, R.id.commit);
    }

    @Test
    public void orderBookShowsFiveBidsAndAsksAndRefreshesEveryFiveSeconds() {
        CoinTradeActivity t = trade(null);
        ViewGroup bids = t.findViewById(R.id.buy_list_ll);
        ViewGroup asks = t.findViewById(R.id.sell_list_ll);
        assertEquals(5, bids.getChildCount());
        assertEquals(5, asks.getChildCount());
        String bestAsk = ((TextView) asks.getChildAt(4).findViewById(R.id.trade_price_tv)).getText().toString();
        assertEquals(text(t, R.id.value), bestAsk);
        assertEquals(t.getString(R.string.sell) + "1", ((TextView) asks.getChildAt(4).findViewById(R.id.trade_buy_or_sell)).getText().toString());

        String mine = String.valueOf(Long.parseLong(((TextView) bids.getChildAt(0).findViewById(R.id.trade_price_tv)).getText().toString()) + 1);
        order("buy", mine, "0.3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.settle();
        assertTrue(shown(t), shown(t).contains("|" + mine + "|0.3|"));
        Screens.clickText(t, mine);
        assertEquals(mine, text(t, R.id.buy_price));
    }

    @Test
    public void buyAndSellTabsShowBalancesFrozenAmountAndFee() {
        CoinTradeActivity t = trade("demo@example.com");
        assertEquals("1000000", text(t, R.id.cny_available));
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "0.1");
        assertEquals("M: 0% / T: 0.1%", dialogText(R.id.trade_dialog_fee));
        tap(R.id.positiveButton);
        click(t, R.id.sell_rb);
        assertEquals("0.5", text(t, R.id.coin_available_tv));
        assertEquals("0.01", text(t, R.id.freeze_amount_tv));
        limitOrder(t, R.id.sell_price, "7000000", R.id.sell_amount, "0.1");
        assertEquals("M: 0% / T: 0.1%", dialogText(R.id.trade_dialog_fee));
    }

    @Test
    public void limitBuyRestsFrozenAndLimitSellFillsAgainstTheBook() {
        CoinTradeActivity t = trade("demo@example.com");
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "0.1");
        assertEquals("6000000 JPY/BTC", dialogText(R.id.trade_dialog_price));
        assertEquals("600000 JPY", dialogText(R.id.trade_dialog_money));
        tap(R.id.negativeButton);
        assertEquals(t.getString(R.string.buy_sell_success), dialogMessage());
        dialogOk();
        assertEquals("400000", text(t, R.id.cny_available));
        assertEquals("", text(t, R.id.buy_price));
        State.Order o = server.state().orders.get(0);
        assertEquals("2", o.status);
        assertEquals(0, new BigDecimal("650000").compareTo(demo().balance("jpy").locked));

        click(t, R.id.sell_rb);
        limitOrder(t, R.id.sell_price, "6000000", R.id.sell_amount, "0.2");
        tap(R.id.negativeButton);
        assertEquals(t.getString(R.string.buy_sell_success), dialogMessage());
        assertEquals("3", server.state().orders.get(1).status);
        assertEquals(1, server.state().fills.size());
        assertEquals("0.3", text(t, R.id.coin_available_tv));
    }

    @Test
    public void ordersTheExchangeRefusesShowItsMessage() {
        CoinTradeActivity t = trade("demo@example.com");
        limitOrder(t, R.id.buy_price, "", R.id.buy_amount, "0.1");
        tap(R.id.negativeButton);
        assertEquals("価格を入力してください", dialogMessage());
        dialogOk();
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "");
        tap(R.id.negativeButton);
        assertEquals("数量を入力してください", dialogMessage());
        dialogOk();
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "1");
        tap(R.id.negativeButton);
        assertEquals("JPYの残高が不足しています", dialogMessage());
        assertTrue(server.state().orders.isEmpty());
    }

    @Test
    public void unverifiedAccountIsAskedToFinishIdentityCheck() {
        CoinTradeActivity t = trade("pending@example.com");
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "0.001");
        tap(R.id.negativeButton);
        assertEquals(t.getString(R.string.buy_sell_msg_before_tv), dialogMessage());
        assertTrue(server.state().orders.isEmpty());
    }
}
