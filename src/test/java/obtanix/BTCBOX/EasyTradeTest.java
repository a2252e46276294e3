/*
 * Drives the easy buy/sell screens: the coin list on MainActivity, each coin's screen with its
 * sell, buy and history tabs, the order dialogs and the order histories. coinList() signs in (or
 * not) and opens the tab, coin() opens a coin's screen and records it in screens, tab() selects a
 * page, and order() fills a panel and confirms. leave() removes the fragments of every recorded
 * screen before another coin is opened and after each test, because the panels keep polling the
 * server. Balances and quotes are read from the server's State under its lock, so expected yen
 * values follow the prices current at that moment.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obtanix.BTCBOX.activities.EBSBtcIndexActivity;
import obtanix.BTCBOX.activities.EBSCommonIndexActivity;
import obtanix.BTCBOX.activities.EBSDogeIndexActivity;
import obtanix.BTCBOX.activities.EBSDotIndexActivity;
import obtanix.BTCBOX.activities.EBSETHIndexActivity;
import obtanix.BTCBOX.activities.EbsCoinTypeRcordList;
import obtanix.BTCBOX.activities.EbsCommonRecordActivity;
import obtanix.BTCBOX.activities.EbsRecordActivity;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.fragment.EBSIndexFragment;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.clickRow;
import static obtanix.BTCBOX.host.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Easy buy/sell: the coin list, each coin's screen with its sell, buy and history
 * tabs, orders through the confirm dialog, deposit and help links, and the order history, from
 * MainActivity against the stand-in exchange.
 */
public class EasyTradeTest extends AppTestCase {

    private MainActivity main;
    /**
     * Coin screens opened by coin() since the last leave(). Their fragments are removed there.
     */
    private final List<FragmentActivity> screens = new ArrayList<>();

    /** The easy-trade tab, signed in as email (null: not signed in). */
    private ListView coinList(String email) {
        // A null email starts the app signed out. Guests can still browse but are sent to log in
        // when they trade.
        main = email == null ? Screens.start() : Screens.signedIn(server, email);
        click(main, R.id.ebs_trade_linear);
        return main.findViewById(R.id.ebs_list);
    }

    /** Taps the coin's row (rows follow the stand-in's coin order); the screen left before is closed. */
    private <T extends Activity> T coin(ListView list, String coin, Class<T> screen) {
        leave();
        // The row index is the coin's position in the server's coins map, which assumes the list
        // shows coins in that map's key order.
        clickRow(list, new ArrayList<>(server.state().coins.keySet()).indexOf(coin));
        T opened = next(main, screen);
        screens.add((FragmentActivity) opened);
        return opened;
    }

    /**
     * Takes the panels off the coin screens opened: their one-second polls stop, and later
     * screens and tests are not kept waiting for their answers.
     */
    @After
    public void leave() {
        // Removes every fragment in one transaction per screen. commitNowAllowingStateLoss applies
        // it at once, even after state was saved, so the panels' polling stops before the next
        // screen opens.
        for (FragmentActivity screen : screens) {
            FragmentTransaction remove = screen.getSupportFragmentManager().beginTransaction();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                remove.remove(f);
            }
            remove.commitNowAllowingStateLoss();
        }
        screens.clear();
    }

    /** Taps tab 0 (sell), 1 (buy) or 2 (history) of a coin screen; its page. */
    private static View tab(Activity screen, int tab) {
        ((SlidingTabLayout) screen.findViewById(R.id.slidingTabLayout)).getTitleView(tab).performClick();
        Host.settle();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Returns the fragment's root view for the tab, so field ids are looked up inside that
        // panel only.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** Types the amount into the panel's field, taps the trade button and confirms; the answer shown. */
    private static String order(View panel, int field, String amount, String kind) {
        type(panel, field, amount);
        click(panel, R.id.tradeBtn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        View content = confirm.findViewById(android.R.id.content);
        // The dialog must show the expected order kind and the same yen amount the panel computed
        // (ydMoney) before it is confirmed.
        assertEquals(kind, text(content, R.id.trade_dialog_type));
        assertEquals(text(panel, R.id.ydMoney), text(content, R.id.trade_dialog_money));
        click(content, R.id.positiveButton);
        // The result message carries the executed amounts, which tests parse to check the JPY
        // balance.
        return dialogMessage();
    }

    private BigDecimal balance(String coin) {
        synchronized (server.state()) {
            return server.state().account("demo@example.com").balance(coin).available;
        }
    }

    private State.VendQuote quote(String coin) {
        synchronized (server.state()) {
            // The quote is computed from the coin's current State. Callers fetch it again whenever
            // they compare, because prices can change between reads.
            return server.state().vendQuote(server.state().coins.get(coin));
        }
    }

    @Test
    public void coinListShowsPricesAndChangeAndRefreshesEveryFiveSeconds() {
        ListView list = coinList(null);
        assertEquals(server.state().coins.size(), list.getAdapter().getCount());
        List<String> btc = Host.visibleTexts(list.getChildAt(0));
        // Row 0 is BTC. Its second text is a seven-digit JPY price and its third a signed
        // two-decimal change.
        assertTrue(btc.toString(), btc.contains("BTC") && btc.get(1).matches("\\d{7} JPY") && btc.get(2).matches("\\+\\d\\.\\d\\d%"));
        synchronized (server.state()) {
            State.Coin c = server.state().coins.get("btc");
            // Setting yesterday to twice last makes the change (last − yesterday) / yesterday =
            // −50%. The pattern below also accepts −49.xx in case last has moved.
            c.yesterday = c.last * 2;
        }
        // Idles two full refresh periods so that at least one refresh has completed and been
        // drawn.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EBSIndexFragment.REFRESHTIME));
            Host.settle();
        }
        assertTrue(Host.visibleTexts(list.getChildAt(0)).get(2).matches("-(49|50)\\.\\d\\d%"));
    }

    @Test
    public void coinScreenShowsItsTabsAndPanelsWithCountdownAndStopBanner() {
        EBSBtcIndexActivity btc = coin(coinList("demo@example.com"), "btc", EBSBtcIndexActivity.class);
        SlidingTabLayout tabs = btc.findViewById(R.id.slidingTabLayout);
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"売り注文", "買い注文", "取引履歴"}[i], tabs.getTitleView(i).getText().toString());
        }
        View sell = tab(btc, 0);
        assertEquals("0.5", text(sell, R.id.balance));
        assertEquals("0.5", text(sell, R.id.tradeLimit));
        assertEquals("売る", text(sell, R.id.tradeBtn));
        View buy = tab(btc, 1);
        assertEquals("1000000", text(buy, R.id.balance));
        // Waits for the buy price and the trade limit to match the current quote. The limit is
        // 1000000 yen ÷ buy price, cut to 4 decimals. For example, at 6,500,000 that is 0.153846…
        // → 0.1538.
        Host.waitUntil(() -> text(buy, R.id.price).equals(new DecimalFormat("#,###").format(quote("btc").buy))
                && text(buy, R.id.tradeLimit).equals(BigDecimal.valueOf(1000000)
                .divide(quote("btc").buy, 4, RoundingMode.DOWN).stripTrailingZeros().toPlainString()));
        assertEquals("買う", text(buy, R.id.tradeBtn));
        assertTrue(buy.findViewById(R.id.colorTradeBtn).getAnimation() instanceof ScaleAnimation);
        assertEquals(View.GONE, buy.findViewById(R.id.stopAll).getVisibility());

        synchronized (server.state()) {
            // Turning trading off on the server is picked up by the panel's polling, so the banner
            // and the disabled field are awaited, not asserted at once.
            server.state().vendSwitch("btc").trade = false;
        }
        Host.waitUntil(() -> buy.findViewById(R.id.stopAll).getVisibility() == View.VISIBLE);
        Host.waitUntil(() -> text(buy, R.id.tradeBtn).equals("取引停止中") && !buy.findViewById(R.id.numEditView).isEnabled());
    }

    @Test
    public void buyByQuantityOrByYenOnEveryCoinScreen() {
        ListView list = coinList("demo@example.com");
        EBSBtcIndexActivity btc = coin(list, "btc", EBSBtcIndexActivity.class);
        String done = order(tab(btc, 1), R.id.numEditView, "0.01", "買い注文");
        assertTrue(done, done.startsWith("Bought 0.01 BTC for "));
        assertEquals(new BigDecimal("0.51"), balance("btc"));
        // The JPY balance must fall by exactly the yen amount in the message, "… for N JPY.".
        assertEquals(new BigDecimal(1000000).subtract(new BigDecimal(done.replaceAll(".* for (\\d+) JPY\\.", "$1"))), balance("jpy"));

        View eth = tab(coin(list, "eth", EBSETHIndexActivity.class), 1);
        // Yen for 0.1 ETH is the buy quote × 0.1 rounded up to whole yen, so the panel turns it
        // back into 0.1 ETH. The ETH balance goes 2 → 2.1.
        String yen = quote("eth").buy.multiply(new BigDecimal("0.1")).setScale(0, RoundingMode.UP).toPlainString();
        assertTrue(order(eth, R.id.moneyEditView, yen, "買い注文").startsWith("Bought 0.1 ETH"));
        assertEquals(new BigDecimal("2.1"), balance("eth"));

        assertTrue(order(tab(coin(list, "doge", EBSDogeIndexActivity.class), 1), R.id.numEditView, "100", "買い注文").startsWith("Bought 100 DOGE"));
        assertTrue(order(tab(coin(list, "dot", EBSDotIndexActivity.class), 1), R.id.numEditView, "10", "買い注文").startsWith("Bought 10 DOT"));
        // Coins without a screen of their own open EBSCommonIndexActivity, which labels itself
        // with the coin's symbol.
        EBSCommonIndexActivity trx = coin(list, "trx", EBSCommonIndexActivity.class);
        assertEquals("TRX", ((TextView) trx.findViewById(R.id.coin_icon_tv)).getText().toString());
        assertTrue(order(tab(trx, 1), R.id.numEditView, "100", "買い注文").startsWith("Bought 100 TRX"));
        // TRX rises by 100, from 500 to 600.
        assertEquals(new BigDecimal("600"), balance("trx"));
    }

    @Test
    public void sellByQuantityOrByYenOnEveryCoinScreen() {
        ListView list = coinList("demo@example.com");
        String done = order(tab(coin(list, "btc", EBSBtcIndexActivity.class), 0), R.id.numEditView, "0.1", "売り注文");
        assertTrue(done, done.startsWith("Sold 0.1 BTC for "));
        assertEquals(new BigDecimal("0.4"), balance("btc"));
        // A sale raises JPY by the yen in the message, while BTC falls 0.5 → 0.4.
        assertEquals(new BigDecimal(1000000).add(new BigDecimal(done.replaceAll(".* for (\\d+) JPY\\.", "$1"))), balance("jpy"));

        // Exactly one ETH's sell quote in yen, so the panel sells 1 ETH.
        String yen = quote("eth").sell.toPlainString();
        assertTrue(order(tab(coin(list, "eth", EBSETHIndexActivity.class), 0), R.id.moneyEditView, yen, "売り注文").startsWith("Sold 1 ETH"));
        assertTrue(order(tab(coin(list, "doge", EBSDogeIndexActivity.class), 0), R.id.numEditView, "100", "売り注文").startsWith("Sold 100 DOGE"));
        assertTrue(order(tab(coin(list, "dot", EBSDotIndexActivity.class), 0), R.id.numEditView, "10", "売り注文").startsWith("Sold 10 DOT"));
        assertTrue(order(tab(coin(list, "trx", EBSCommonIndexActivity.class), 0), R.id.numEditView, "100", "売り注文").startsWith("Sold 100 TRX"));
        assertEquals(new BigDecimal("400"), balance("trx"));
        // TRX falls 500 → 400, and the 10 DOT sold take DOT to 0.
        assertEquals(new BigDecimal("0"), balance("dot"));
    }

    /** An unverified account tapping buy on a stopped coin is asked to finish identity check. */
    @Test
    public void unverifiedAccountOnAStoppedCoinIsAskedToVerify() {
        synchronized (server.state()) {
            // DOT trading is stopped before the screen opens. The unverified account's tap on buy
            // then reveals authText rather than ordering.
            server.state().vendSwitch("dot").trade = false;
        }
        View buy = tab(coin(coinList("kyc@example.com"), "dot", EBSDotIndexActivity.class), 1);
        click(buy, R.id.tradeBtn);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.authText).getVisibility());
    }

    @Test
    public void depositLinksOpenTheJpyAndCoinDeposits() {
        EBSBtcIndexActivity btc = coin(coinList("demo@example.com"), "btc", EBSBtcIndexActivity.class);
        click(tab(btc, 1), R.id.charge);
        // On the buy tab the deposit link opens the JPY deposit, and on the sell tab it opens the
        // coin deposit.
        assertEquals(JpyRecharge.class.getName(), shadowOf(btc).getNextStartedActivity().getComponent().getClassName());
        click(tab(btc, 0), R.id.charge);
        assertEquals(VirtualCoinMoneyActivity.class.getName(), shadowOf(btc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpLinksOpenTheReferenceRatePageAndTheHomeTab() {
        EBSBtcIndexActivity btc = coin(coinList(null), "btc", EBSBtcIndexActivity.class);
        View buy = tab(btc, 1);
        Screens.clickLink(buy.findViewById(R.id.memo1));
        Intent browser = shadowOf(btc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://jvcea.or.jp/refer_rate/", browser.getDataString());
        Screens.clickLink(buy.findViewById(R.id.memo2));
        // memo2 moves MainActivity's pager to page 1 rather than starting an activity.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
    }

    /** Orders of the demo account placed on the stand-in (newest first): count buys of 0.01 BTC. */
    private void pastOrders(String coin, int count) {
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                State.VendOrder o = new State.VendOrder();
                o.coin = coin;
                // The first order (i == 0) is type "2", shown as "売", and all others are type "1".
                // Num is i + 1, and formTime grows with i.
                o.type = i == 0 ? "2" : "1";
                o.num = String.valueOf(i + 1);
                o.price = "6500000";
                o.money = "65000.00";
                o.status = "約定済み";
                o.formTime = o.dealTime = 1700000000L + i;
                server.state().vendOrders(server.state().account("demo@example.com")).add(o);
            }
        }
    }

    private static int rows(PullToRefreshListView list) {
        return list.getRefreshableView().getAdapter().getCount();
    }

    @Test
    public void historyTabShowsRecentOrdersAndTheFullHistoryPages() {
        // Twelve orders: the history tab shows 10 of them, and the full-history screen shows 10
        // until a pull-up loads the other 2.
        pastOrders("btc", 12);
        EBSBtcIndexActivity btc = coin(coinList("demo@example.com"), "btc", EBSBtcIndexActivity.class);
        View history = tab(btc, 2);
        PullToRefreshListView recent = history.findViewById(R.id.pull_refresh_list);
        assertEquals(10, rows(recent));
        List<String> first = Host.visibleTexts(recent.getRefreshableView().getChildAt(0));
        // Row 0 shows the first order: sell, price 6500000, num 1, executed.
        assertTrue(first.toString(), first.containsAll(List.of("売", "6500000", "1", "約定済み")));

        click(btc, R.id.tradeAll);
        EbsRecordActivity all = next(btc, EbsRecordActivity.class);
        assertEquals("BTC" + all.getString(R.string.ebs_in_record), ((TextView) all.findViewById(R.id.actionbar_title)).getText().toString());
        PullToRefreshListView pages = all.findViewById(R.id.pull_refresh_list);
        assertEquals(10, rows(pages));
        // The full history also shows the yen amount, 65000.
        assertTrue(Host.visibleTexts(pages.getRefreshableView().getChildAt(0)).contains("65000"));
        Screens.pullUp(pages);
        assertEquals(12, rows(pages));
    }

    @Test
    public void userTabPicksACoinsEasyTradeHistory() {
        pastOrders("doge", 2);
        main = Screens.signedIn(server, "demo@example.com");
        click(main, R.id.ebs_recode);
        EbsCoinTypeRcordList coins = next(main, EbsCoinTypeRcordList.class);
        ListView list = coins.findViewById(R.id.cointypeRecordListview);
        // The user tab lists coins in the same order as the server's coins map, so DOGE's index
        // selects its row.
        int doge = new ArrayList<>(server.state().coins.keySet()).indexOf("doge");
        assertEquals("DOGE取引履歴", text(list.getChildAt(doge), R.id.coin_name));
        clickRow(list, doge);
        EbsCommonRecordActivity record = next(coins, EbsCommonRecordActivity.class);
        // Both seeded DOGE orders appear on the record screen.
        assertEquals(2, rows(record.findViewById(R.id.pull_refresh_list)));
    }

    @Test
    public void panelChecksRefuseBadQuantitiesAndAmounts() {
        EBSBtcIndexActivity btc = coin(coinList("demo@example.com"), "btc", EBSBtcIndexActivity.class);
        View buy = tab(btc, 1);
        type(buy, R.id.numEditView, "0.012345");
        // Quantities are cut to 4 decimals: 0.012345 becomes 0.0123.
        assertEquals("0.0123", text(buy, R.id.numEditView));
        type(buy, R.id.numEditView, "0.0001");
        assertEquals("取引可能数量は0.001BTC以上です", text(buy, R.id.numError));
        Dialog none = ShadowDialog.getLatestDialog();
        click(buy, R.id.tradeBtn);
        // With an error shown, tapping trade opens no dialog, so the latest dialog is still the
        // same object.
        assertSame(none, ShadowDialog.getLatestDialog());
        type(buy, R.id.numEditView, "0.2");
        // 0.2 BTC costs more than the 1000000 JPY available. A yen amount that is too small or too
        // large gets the matching error on the other field.
        assertEquals("取引可能金額を超えています", text(buy, R.id.moneyError));
        type(buy, R.id.moneyEditView, "1000");
        assertEquals("取引可能数量は0.001BTC以上です", text(buy, R.id.numError));
        type(buy, R.id.moneyEditView, "2000000");
        assertEquals("取引可能金額を超えています", text(buy, R.id.moneyError));

        View sell = tab(btc, 0);
        type(sell, R.id.numEditView, "0.6");
        // Selling more than the 0.5 BTC limit is refused, whether the amount is 0.6 or 6.
        assertEquals("取引可能数量を超えています", text(sell, R.id.numError));
        type(sell, R.id.numEditView, "6");
        assertEquals("取引可能数量を超えています", text(sell, R.id.numError));
        click(sell, R.id.tradeBtn);
        assertSame(none, ShadowDialog.getLatestDialog());

        synchronized (server.state()) {
            // Cuts the balances below the trade minimum. The panels take the new values by
            // polling, so they are awaited before typing.
            server.state().account("demo@example.com").balance("btc").available = new BigDecimal("0.0005");
            server.state().account("demo@example.com").balance("jpy").available = new BigDecimal("5000");
        }
        Host.waitUntil(() -> text(sell, R.id.balance).equals("0.0005"));
        type(sell, R.id.numEditView, "0.01");
        // Once the balance is below the amount, the message changes from the limit error to
        // insufficient balance, on the quantity field for sells and on the yen field for buys.
        assertEquals("残高不足です", text(sell, R.id.numError));
        tab(btc, 1);
        Host.waitUntil(() -> text(buy, R.id.balance).equals("5000"));
        type(buy, R.id.numEditView, "0.01");
        assertEquals("残高不足です", text(buy, R.id.moneyError));
    }

    @Test
    public void guestsAreSentToLogInAndUnverifiedUsersToVerification() {
        EBSBtcIndexActivity guest = coin(coinList(null), "btc", EBSBtcIndexActivity.class);
        click(tab(guest, 1), R.id.tradeBtn);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        EBSBtcIndexActivity pending = coin(coinList("pending@example.com"), "btc", EBSBtcIndexActivity.class);
        View buy = tab(pending, 1);
        click(buy, R.id.charge);
        // An account still under verification gets authText from the deposit link, and tapping
        // trade neither opens a screen nor a dialog.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.authText).getVisibility());
        type(buy, R.id.numEditView, "0.001");
        Dialog none = ShadowDialog.getLatestDialog();
        click(buy, R.id.tradeBtn);
        assertNull(shadowOf(pending).getNextStartedActivity());
        assertSame(none, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOrderConfirmedJustBeforeLeavingIsPlacedWithoutACrash() {
        View sell = tab(coin(coinList("demo@example.com"), "eth", EBSETHIndexActivity.class), 0);
        type(sell, R.id.numEditView, "1");
        click(sell, R.id.tradeBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The fragments are removed before the confirmed order's reply has been handled. Settling
        // afterwards must not crash, and the sale still takes ETH from 2 to 1.
        leave();
        Host.settle();
        assertEquals(new BigDecimal("1"), balance("eth"));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessage() {
        View buy = tab(coin(coinList("demo@example.com"), "btc", EBSBtcIndexActivity.class), 1);
        type(buy, R.id.numEditView, "0.01");
        click(buy, R.id.tradeBtn);
        synchronized (server.state()) {
            // JPY is lowered after the dialog opens but before it is confirmed, so the panel's own
            // checks pass and the server refuses the order. Its message is shown and BTC stays at
            // 0.5.
            server.state().account("demo@example.com").balance("jpy").available = new BigDecimal("1000");
        }
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.positiveButton);
        assertEquals("Insufficient balance.", dialogMessage());
        assertEquals(new BigDecimal("0.5"), balance("btc"));
    }
}
