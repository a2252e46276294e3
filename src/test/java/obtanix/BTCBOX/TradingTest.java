/*
 * Drives the exchange's trade screens under Robolectric against the server state from AppTestCase.
 * trade() starts signed in or not, opens the market tab, waits for its rows and taps BTC/JPY,
 * while records() reaches the per-coin inquiry and history lists from the user tab. order() seeds
 * open orders straight into the server state and freezes the matching balance, so the app later
 * loads them as if they had been placed. Order confirmations are dialogs reached through the
 * latest dialog, and Host.settle runs the pending work after a click that sends a request.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;

import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.activities.DealRecordActivity;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.MobileJpActivity;
import obtanix.BTCBOX.activities.QueryTransactionsActivity;
import obtanix.BTCBOX.activities.SettingActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.activities.XRecordList;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import obtanix.BTCBOX.utils.UserHelper;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.type;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exchange trading: order book, balances, limit and batch orders, open orders, order
 * inquiry, trade history and rule tips, from MainActivity against the stand-in exchange.
 */
public class TradingTest extends AppTestCase {

    /**
     * Set by trade(), records() or the test itself; every later step on the main screen works from
     * it.
     */
    private MainActivity main;

    /** From the market tab's BTC row to the trade screen, signed in as the account or not. */
    private CoinTradeActivity trade(String email) {
        // A null email starts signed out, which the open orders test needs in order to see the
        // login request.
        main = email == null ? Screens.start() : Screens.signedIn(server, email);
        main.findViewById(R.id.main_hangqing).performClick();
        Host.settle();
        ViewGroup market = main.findViewById(R.id.fragment_hangqing_lv);
        // The market list fills only after its data arrives, so the BTC row can be looked up only
        // once the list has children.
        Host.waitUntil(() -> market.getChildCount() > 0);
        Screens.marketRow(main, "BTC/JPY").performClick();
        return next(main, CoinTradeActivity.class);
    }

    private static String shown(Activity a) {
        // Visible texts are joined with "|", so a test can match neighbouring cells, such as a
        // price followed by its amount, as one substring.
        return String.join("|", Host.visibleTexts(a.getWindow().getDecorView()));
    }

    /** Taps a view of the dialog shown last (the order confirmations are dialog fragments). */
    private static void tap(int id) {
        // Settling after the click lets any request the dialog starts complete before the next
        // step.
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
            // Written under the state's lock: the id comes from nextOrderId, and total and
            // remaining amount both start at the given amount.
            o.id = String.valueOf(server.state().nextOrderId++);
            o.email = "demo@example.com";
            o.coin = "btc";
            o.type = type;
            o.price = new BigDecimal(price);
            o.total = o.over = new BigDecimal(amount);
            server.state().orders.add(o);
            boolean buy = type.equals("buy");
            State.Balance b = demo().balance(buy ? "jpy" : "btc");
            // A buy freezes price times amount in JPY (6000000 × 0.1 freezes 600000), a sell
            // freezes the amount in BTC; the sum moves from available to locked.
            BigDecimal frozen = buy ? o.price.multiply(o.over) : o.over;
            b.available = b.available.subtract(frozen);
            b.locked = b.locked.add(frozen);
        }
        return o;
    }

    /** The login screen that was asked for, filled in for the demo account and sent. */
    private LoginActivity logIn(Intent asked) {
        // Fills in the demo account's credentials and captcha and sends the form; the caller
        // checks whether the screen finishes.
        LoginActivity login = Screens.open(asked, LoginActivity.class);
        type(login, R.id.mail_login_et, "demo@example.com");
        type(login, R.id.password_login_et, "password123");
        Screens.typeCaptcha(server, login);
        click(login, R.id.login_btn);
        return login;
    }

    private static void limitOrder(CoinTradeActivity t, int price, String p, int amount, String a) {
        // Price is typed before amount; the shared commit button then opens the confirmation
        // dialog.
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
        // The asks list keeps the best ask in its last row, labelled as the first sell, and the
        // screen's current value shows that same price.
        String bestAsk = ((TextView) asks.getChildAt(4).findViewById(R.id.trade_price_tv)).getText().toString();
        assertEquals(text(t, R.id.value), bestAsk);
        assertEquals(t.getString(R.string.sell) + "1", ((TextView) asks.getChildAt(4).findViewById(R.id.trade_buy_or_sell)).getText().toString());

        // One yen above the top bid makes this order the new best bid, so it has to appear after
        // the refresh.
        String mine = String.valueOf(Long.parseLong(((TextView) bids.getChildAt(0).findViewById(R.id.trade_price_tv)).getText().toString()) + 1);
        order("buy", mine, "0.3");
        // Advancing the main looper by five seconds lets the periodic order book reload run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.settle();
        assertTrue(shown(t), shown(t).contains("|" + mine + "|0.3|"));
        // Tapping a price in the book copies it into the buy form.
        Screens.clickText(t, mine);
        assertEquals(mine, text(t, R.id.buy_price));
    }

    @Test
    public void buyAndSellTabsShowBalancesFrozenAmountAndFee() {
        CoinTradeActivity t = trade("demo@example.com");
        // As read by this test, the demo account starts with 1000000 JPY available, 0.5 BTC
        // available and 0.01 BTC frozen.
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

    /** A price typed from its decimal point on (".") leaves the limit form working. */
    @Test
    public void priceTypedFromItsDecimalPointKeepsTheLimitFormWorking() {
        CoinTradeActivity t = trade("demo@example.com");
        type(t, R.id.buy_amount, "0.1");
        // A lone "." in the price field must not break the form; the later 6000000 × 0.1 still
        // totals 600000 JPY.
        type(t, R.id.buy_price, ".");
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "0.1");
        assertEquals("600000 JPY", dialogText(R.id.trade_dialog_money));
    }

    @Test
    public void limitBuyRestsFrozenAndLimitSellFillsAgainstTheBook() {
        CoinTradeActivity t = trade("demo@example.com");
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "0.1");
        // 6000000 × 0.1 gives the 600000 JPY total; placing the order drops available JPY from
        // 1000000 to 400000 and clears the price field.
        assertEquals("6000000 JPY/BTC", dialogText(R.id.trade_dialog_price));
        assertEquals("600000 JPY", dialogText(R.id.trade_dialog_money));
        tap(R.id.negativeButton);
        assertEquals(t.getString(R.string.buy_sell_success), dialogMessage());
        dialogOk();
        assertEquals("400000", text(t, R.id.cny_available));
        assertEquals("", text(t, R.id.buy_price));
        State.Order o = server.state().orders.get(0);
        assertEquals("2", o.status);
        // Locked JPY is 650000 because the account already held 50000 locked before this 600000
        // order.
        assertEquals(0, new BigDecimal("650000").compareTo(demo().balance("jpy").locked));

        click(t, R.id.sell_rb);
        // The 0.2 BTC sell at 6000000 meets the book and records one fill, and available BTC falls
        // from 0.5 to 0.3.
        limitOrder(t, R.id.sell_price, "6000000", R.id.sell_amount, "0.2");
        tap(R.id.negativeButton);
        assertEquals(t.getString(R.string.buy_sell_success), dialogMessage());
        assertEquals("3", server.state().orders.get(1).status);
        assertEquals(1, server.state().fills.size());
        assertEquals("0.3", text(t, R.id.coin_available_tv));
    }

    @Test
    public void sellAmountTypedFromItsDecimalPointGivesTheTotal() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.sell_rb);
        type(t, R.id.sell_price, "7000000");
        type(t, R.id.sell_amount, ".");   // the first key of ".1"
        type(t, R.id.sell_amount, ".1");
        click(t, R.id.commit);
        // Even after the bare "." typed first, the total is 7000000 × 0.1 = 700000 JPY.
        assertEquals("700000 JPY", dialogText(R.id.trade_dialog_money));
    }

    @Test
    public void ordersTheExchangeRefusesShowItsMessage() {
        CoinTradeActivity t = trade("demo@example.com");
        // Empty price and empty amount each reach the exchange, and its refusal text is shown in
        // the message dialog; the 1 BTC order would cost 6000000 JPY, more than the 1000000
        // available.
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
        // None of the refused orders is recorded.
        assertTrue(server.state().orders.isEmpty());
    }

    @Test
    public void unverifiedAccountIsAskedToFinishIdentityCheck() {
        CoinTradeActivity t = trade("pending@example.com");
        limitOrder(t, R.id.buy_price, "6000000", R.id.buy_amount, "0.001");
        tap(R.id.negativeButton);
        // The pending account gets the app's identity check message, and no order reaches the
        // server.
        assertEquals(t.getString(R.string.buy_sell_msg_before_tv), dialogMessage());
        assertTrue(server.state().orders.isEmpty());
    }

    private static void batch(CoinTradeActivity t, String side, String low, String high, String amount, String count) {
        // Each array holds the low price, high price, amount and count fields of the chosen side,
        // in the order of values.
        int[] ids = side.equals("buy")
                ? new int[]{R.id.buy_price_low_batch, R.id.buy_price_high_batch, R.id.buy_amount_batch, R.id.buy_num_batch}
                : new int[]{R.id.sell_price_low_batch, R.id.sell_price_high_batch, R.id.sell_amount_batch, R.id.sell_num_batch};
        String[] values = {low, high, amount, count};
        for (int i = 0; i < 4; i++) {
            if (values[i] != null) type(t, ids[i], values[i]);  // null keeps what the seek bar wrote
        }
        click(t, R.id.commit_batch);
    }

    /** What the batch seek bar should write for that much JPY: over the best ask, cut to BTC's 4 places. */
    private static String share(CoinTradeActivity t, int jpy) {
        // Divides the JPY by the best ask shown in the batch form to four places, rounding down,
        // then strips trailing zeros: 500000 over an ask of 6100000 would give 0.0819.
        return new BigDecimal(jpy).divide(new BigDecimal(text(t, R.id.value_batch)), 4, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    @Test
    public void batchBuyWarnsOfTheRemainderPreviewsTheOrdersAndPlacesThem() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.batchSwitch);
        SeekBar bar = t.findViewById(R.id.seekBar);
        // Half the bar stands for half of the 1000000 JPY available, so the amount field should
        // hold share(t, 500000).
        bar.setProgress(50);
        assertEquals(share(t, 500000), text(t, R.id.buy_amount_batch));
        batch(t, "buy", "6000000", "6100000", "0.1", "3");
        assertEquals("0", text(t, R.id.amount_buyable));  // the limit form's estimate is its own
        Dialog dive = ShadowDialog.getLatestDialog();
        // Three orders sharing 0.1 between 6000000 and 6100000 get 0.0333, 0.0333 and 0.0334,
        // costing 199800 + 201465 + 203740 = 605005 JPY; the uneven split is why this dialog
        // offers the clickHere list.
        assertEquals("605005 JPY", dialogText(R.id.trade_dialog_money));
        assertEquals("3", dialogText(R.id.batch_account));
        tap(R.id.clickHere);
        String list = String.join("|", Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(list, list.contains("6000000|0.0333") && list.contains("6100000|0.0334"));
        tap(R.id.positiveButton);
        // Once the list dialog has been shown, the latest dialog is the list, so this dialog is
        // reached through the saved reference; its negative button leads on to the confirmation
        // whose negative button places the orders.
        dive.findViewById(R.id.negativeButton).performClick();
        Host.settle();
        tap(R.id.negativeButton);
        assertEquals("一括注文を受け付けました（3件）", dialogMessage());
        assertEquals(3, server.state().orders.size());
        assertEquals("3", server.state().orders.get(2).flag);
        // Locked JPY rises from 50000 by the batch's 605005; after the reload, available JPY is
        // 1000000 − 605005 = 394995.
        assertEquals(0, new BigDecimal("655005").compareTo(demo().balance("jpy").locked));
        dialogOk();
        assertEquals("394995", text(t, R.id.cny_available_batch));  // reloaded

        bar.setProgress(20);
        // Twenty percent of the 394995 JPY available is the 78999 passed to share.
        String amount = share(t, 78999);
        assertEquals(amount, text(t, R.id.buy_amount_batch));
        batch(t, "buy", "6000000", "6100000", null, "2");
        if (ShadowDialog.getLatestDialog().findViewById(R.id.clickHere).getVisibility() == View.VISIBLE) {
            tap(R.id.negativeButton);  // the remainder check works on a double, so some amounts draw it
        }
        tap(R.id.negativeButton);
        assertEquals("一括注文を受け付けました（2件）", dialogMessage());
        // The two new orders together must add up to exactly the amount the seek bar wrote.
        assertEquals(0, new BigDecimal(amount).compareTo(server.state().orders.get(3).total.add(server.state().orders.get(4).total)));
    }

    @Test
    public void batchSellOfAnEvenAmountIsConfirmedOnceAndPlaced() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.sell_rb);
        click(t, R.id.batchSwitch);
        // 0.3 BTC over three prices splits evenly into 0.1 each at 7000000, 7100000 and 7200000,
        // so no list is offered and the total is 700000 + 710000 + 720000 = 2130000 JPY.
        batch(t, "sell", "7000000", "7200000", "0.3", "3");
        assertEquals("一括売り", dialogText(R.id.trade_dialog_type));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.clickHere).getVisibility());
        assertEquals("2130000 JPY", dialogText(R.id.trade_dialog_money));
        tap(R.id.negativeButton);
        assertEquals("一括注文を受け付けました（3件）", dialogMessage());
        dialogOk();
        // Available BTC falls from 0.5 to 0.2 and frozen BTC rises from 0.01 to 0.31, and the
        // batch amount field is cleared after placing.
        assertEquals("0.2", text(t, R.id.coin_available_tv));
        assertEquals("0.31", text(t, R.id.freeze_amount_tv));
        assertEquals("", text(t, R.id.sell_amount_batch));
    }

    @Test
    public void batchFormRefusesIncompleteInput() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.batchSwitch);
        // Each row holds low, high, amount, count and the expected toast; no value is null, so
        // every press retypes all four fields, and the rows follow the order in which the form
        // checks them.
        String[][] cases = {
                {"", "", "", "", "最安値を入力してください"},
                {"6000000", "", "", "", "最高値を入力してください"},
                {"6100000", "6000000", "", "", "最高価格が最低価格より高く設定してください"},
                {"6000000", "6100000", "", "", "有効な数量を入力してください"},
                {"6000000", "6100000", "0.1", "", "注文件数を入力してください"},
                {"6000000", "6100000", "0.1", "101", "注文件数には２−１００の間の数字を入力してください"},
        };
        for (String[] c : cases) {
            batch(t, "buy", c[0], c[1], c[2], c[3]);
            // The batch form reports these problems in toasts, not in dialogs.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.state().orders.isEmpty());
    }

    @Test
    public void batchHelpOpensTheArticleInTheBrowser() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.batchSwitch);
        click(t, R.id.batchQuestion);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // The help dialog's message carries a clickable span over its link text; clicking it has
        // to start a view intent for the help article.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("利用説明", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(message);
        Intent browse = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString(), browse.getDataString().startsWith("https://support.coinexchange.example/hc/ja/articles/900002016786-"));
    }

    @Test
    public void depositShortcutsOpenTheDepositScreens() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.charge_money);
        assertEquals(JpyRecharge.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        click(t, R.id.sell_rb);
        click(t, R.id.charge_coin);
        assertEquals(VirtualCoinMoneyActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        // With the bound-mobile flag cleared, the JPY deposit shortcut first shows the SMS
        // verification message, then opens MobileJpActivity.
        UserHelper.getInstance().setIsBindMobile("");
        click(t, R.id.buy_rb);
        click(t, R.id.charge_money);
        assertEquals(t.getString(R.string.sms_auther), dialogMessage());
        dialogOk();
        assertEquals(MobileJpActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openOrdersTabAsksForLoginThenListsAndCancels() {
        // Both orders are seeded before the screen opens, so the first load of the open orders
        // list already holds them.
        order("buy", "6000000", "0.1");
        order("buy", "5900000", "0.2");
        CoinTradeActivity t = trade(null);
        click(t, R.id.undo_rb);
        IntentForResult asked = shadowOf(t).getNextStartedActivityForResult();
        // Opening the tab while signed out starts the login screen for a result with request code
        // 5; once login finishes, the tab loads its list.
        assertEquals(5, asked.requestCode);
        LoginActivity login = logIn(asked.intent);
        assertTrue(login.isFinishing());
        ListView rows = ((PullToRefreshListView) t.findViewById(R.id.canceelation_lv)).getRefreshableView();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is the order seeded last, at 5900000, so the list shows the newest first.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals(t.getString(R.string.weituo_price_a) + "5900000", ((TextView) newest.findViewById(R.id.cancellation_price)).getText().toString());
        assertEquals("0.2", ((TextView) newest.findViewById(R.id.undone_amount)).getText().toString());
        newest.findViewById(R.id.canceelation_tv).performClick();
        Host.settle();
        assertEquals(t.getString(R.string.operate_success), dialogMessage());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("4", server.state().orders.get(1).status);
        // Cancelling it releases 5900000 × 0.2 = 1180000 JPY, which leaves 50000 + 600000 = 650000
        // locked.
        assertEquals(0, new BigDecimal("650000").compareTo(demo().balance("jpy").locked));
    }

    /** User tab → records list → the row named, then the rows of the first coin tab (BTC). */
    private <T extends FragmentActivity> ListView records(String row, Class<T> screen) {
        // Always signs in as demo; the first fragment is taken only after checking that the first
        // page is titled BTC.
        main = Screens.signedIn(server, "demo@example.com");
        click(main, R.id.delegatte_management_ll);
        XRecordList list = next(main, XRecordList.class);
        Screens.clickText(list, row);
        T a = next(list, screen);
        assertEquals("BTC", ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0));
        View btc = a.getSupportFragmentManager().getFragments().get(0).getView();
        return ((PullToRefreshListView) btc.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void orderInquiryListsOpenOrdersPerCoinAndCancels() {
        order("sell", "7000000", "0.05");
        State.Order buy = order("buy", "6000000", "0.1");
        buy.flag = "3";  // a batch order's part
        ListView rows = records("取引照会", QueryTransactionsActivity.class);
        // The list shows both sides, and row 0 is the buy carrying the batch flag, labelled with
        // the batch type.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("一括", ((TextView) row.findViewById(R.id.orderType)).getText().toString());
        assertEquals(row.getContext().getString(R.string.weituo_price) + ":6000000", ((TextView) row.findViewById(R.id.cancellation_price)).getText().toString());
        row.findViewById(R.id.canceelation_tv).performClick();
        Host.settle();
        assertEquals("4", buy.status);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void tradeHistoryListsTheFillsPerCoin() {
        State.Fill f = new State.Fill();
        f.id = "1";
        f.email = "demo@example.com";
        f.coin = "btc";
        f.type = "buy";
        f.price = new BigDecimal("6490000");
        f.orderPrice = new BigDecimal("6500000");
        f.amount = new BigDecimal("0.1");
        f.orderAmount = new BigDecimal("0.25");
        f.fee = new BigDecimal("0.0001");
        f.created = 1767225600L;
        // The fill is added under the state's lock; created counts seconds since the epoch.
        synchronized (server.state()) {
            server.state().fills.add(f);
        }
        ListView rows = records("取引履歴", DealRecordActivity.class);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(row.getContext().getString(R.string.buy_buy), ((TextView) row.findViewById(R.id.type)).getText().toString());
        // The row puts the order's price in the price field and the fill price in num_total, and
        // its total is fill price times amount: 6490000 × 0.1 = 649000.
        assertEquals("6500000", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("0.1", ((TextView) row.findViewById(R.id.payback)).getText().toString());
        assertEquals("6490000", ((TextView) row.findViewById(R.id.num_total)).getText().toString());
        assertEquals("649000", ((TextView) row.findViewById(R.id.tt)).getText().toString());
    }

    @Test
    public void loginNoticeTickedNotAgainForThisLoginShowsAtTheNextLogIn() {
        synchronized (server.state()) {
            server.state().ruleTips.get("login").showType = "2";
        }
        main = Screens.start();
        for (int i = 0; i < 2; i++) {  // ticked, logged out: the next log-in shows it again
            IntentForResult asked = Screens.askLogin(main);
            LoginActivity login = logIn(asked.intent);
            // While the notice is pending, the login screen stays open; ticking ll_rule and then
            // confirming lets login finish.
            assertFalse(login.isFinishing());
            assertEquals("This is the stand-in server's login notice.", dialogText(R.id.scroll_message));
            tap(R.id.ll_rule);
            tap(R.id.positiveButton);
            Screens.loggedIn(main, asked, login);
            click(main, R.id.option_iv);
            click(next(main, SettingActivity.class), R.id.exit);
        }
    }

    @Test
    public void loginNoticeShownOnlyOnceIsNotShownAtTheNextLogIn() {
        synchronized (server.state()) {
            server.state().ruleTips.get("login").showType = "3";
        }
        main = Screens.start();
        for (int i = 0; i < 2; i++) {  // the notice comes with the first log-in only
            IntentForResult asked = Screens.askLogin(main);
            LoginActivity login = logIn(asked.intent);
            // With this showType, only the first pass meets the notice; the second login goes
            // straight through.
            if (i == 0) {
                assertEquals("This is the stand-in server's login notice.", dialogText(R.id.scroll_message));
                tap(R.id.positiveButton);
            }
            Screens.loggedIn(main, asked, login);
            click(main, R.id.option_iv);
            click(next(main, SettingActivity.class), R.id.exit);
        }
    }

    @Test
    public void aBatchListClosedBeforeItsRefusalArrivesLeavesTheTradeScreenWorking() {
        CoinTradeActivity t = trade("demo@example.com");
        click(t, R.id.batchSwitch);
        ((SeekBar) t.findViewById(R.id.seekBar)).setProgress(50);
        batch(t, "buy", "6000000", "6100000", "0.1", "3");
        // The batch list request is set to return a refusal instead of the server's normal reply
        // for that path.
        server.state().replies.put("/ajax/trade/batchlist/coin/btc", "{\"status\":0,\"msg\":\"refused\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.clickHere).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list dialog is closed with its cancel button after the main looper has run; the
        // trade screen must still be open afterwards.
        tap(R.id.cancle);
        assertFalse(t.isFinishing());
    }

    @Test
    public void loginNoticeRestoredByTheSystemClosesItself() {
        synchronized (server.state()) {
            server.state().ruleTips.get("login").showType = "1";
        }
        main = Screens.start();
        IntentForResult asked = Screens.askLogin(main);
        LoginActivity login = logIn(asked.intent);
        assertEquals("This is the stand-in server's login notice.", dialogText(R.id.scroll_message));
        Bundle saved = new Bundle();
        // Saving the login screen's state while the notice shows and building a new LoginActivity
        // from that bundle acts like a system restore; the restored notice must not stay on
        // screen.
        new Instrumentation().callActivityOnSaveInstanceState(login, saved);
        Robolectric.buildActivity(LoginActivity.class, asked.intent).setup(saved);
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
