/*
 * Drives the lending screens of MainActivity, RepayActivity and RepayDetail against a local server
 * and checks both what the views show and what the server's State holds afterwards. Each test
 * signs in through lendingTab, may first seed loans into State with loans, and reaches the records
 * screen through records, which builds RepayActivity from the intent the lending tab starts.
 * Writes to State happen inside synchronized blocks on the State object, the monitor that
 * MarketHomeTest holds to keep the server from answering. Pull-ups and tab clicks page the records
 * lists, whose rows are counted and built through list.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

import obtanix.BTCBOX.Bean.RepayBean;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.RepayActivity;
import obtanix.BTCBOX.activities.RepayDetail;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lending: the loan market on tab 3, borrowing BTC, the loan records and repayment,
 * signed in as the demo account against the stand-in exchange.
 */
public class LendingTest extends AppTestCase {

    private static final String DEMO = "demo@example.com";

    /** Signed in, the lending tab (tab 3). */
    private MainActivity lendingTab() {
        // Signs in as DEMO, then opens the lending tab with the main_trade_item button; the tab's
        // views are read straight off main.
        MainActivity main = Screens.signedIn(server, DEMO);
        click(main, R.id.main_trade_item);
        return main;
    }

    /**
     * Gives the lending agreement. The first click opens a dialog, and the agree button is looked
     * up in the latest dialog, so the two clicks must stay in this order. The host is settled
     * before returning so later clicks meet the agreed state.
     */
    private static void agree(MainActivity main) {
        click(main, R.id.is_agree_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.rule_alert_agree).performClick();
        Host.settle();
    }

    /** Puts n unpaid loans of 0.1 BTC in the stand-in, as borrowing would. */
    private void loans(int n) {
        // Seeded under the State lock, so the server, which holds the same lock while it answers,
        // never sees a half-built loan list.
        State s = server.state();
        synchronized (s) {
            for (int i = 0; i < n; i++) {
                State.Loan l = new State.Loan();
                // Ids run upward from nextLoanId, so the last loan added has the highest id;
                // repayALoanInFull relies on this when it expects ids counting down from 13.
                l.id = s.nextLoanId++;
                l.email = DEMO;
                l.coin = "btc";
                // i % 10 keeps the seconds to one digit: loan 11 gets the suffix 1, so past ten
                // loans the times repeat.
                l.created = "2026-12-01 10:00:0" + i % 10;
                // Principal and the amount still owed start equal, so each loan is wholly unpaid;
                // one BigDecimal can be shared because it is immutable.
                l.amount = l.amountOver = new BigDecimal("0.1");
                // Interest is 0.1 at the 0.0400 rate taken as a percentage: 0.1 × 0.0004 =
                // 0.00004, none of it paid yet, so a full repayment comes to 0.10004.
                l.fee = new BigDecimal("0.0400");
                l.feeTotal = l.feeOver = new BigDecimal("0.00004");
                s.loans.add(l);
            }
        }
    }

    /**
     * Controller of the records screen opened by records, kept so a test can pause and resume that
     * screen.
     */
    private ActivityController<RepayActivity> shown;

    private RepayActivity records() {
        MainActivity main = lendingTab();
        click(main, R.id.option_iv);
        // Built from the intent the tab started, so the screen gets the same extras; setup takes
        // it through create, start and resume.
        shown = Robolectric.buildActivity(RepayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.settle();
        return shown.get();
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh widget wraps the ListView whose adapter holds the rows.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void loanMarketShowsTheOffersAndFollowsThem() {
        MainActivity main = lendingTab();
        ViewGroup rows = main.findViewById(R.id.borrowing_listview);
        assertEquals(3, rows.getChildCount());
        assertEquals("0.04%", ((TextView) rows.getChildAt(0).findViewById(R.id.trade_price_tv)).getText().toString());
        // The fee follows the first offer's rate, and the total counts what the offers still have
        // to lend.
        assertEquals("0.0400%", text(main, R.id.fee));
        assertEquals("25.12500000", text(main, R.id.totaltrust));

        // Empties the first offer, as borrowing all of it would.
        synchronized (server.state()) {
            server.state().loanOffers.get(0).amountOver = BigDecimal.ZERO;
        }
        // Five seconds on the main looper let the tab's refresh run; the settle after it lets the
        // answer reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.settle();
        // The emptied offer leaves the list, the fee moves to the next offer's 0.0500%, and the
        // total falls by the first offer's 10.5: 25.125 − 10.5 = 14.625.
        assertEquals(2, rows.getChildCount());
        assertEquals("0.0500%", text(main, R.id.fee));
        assertEquals("14.62500000", text(main, R.id.totaltrust));
    }

    @Test
    public void borrowBtcAfterAgreeing() {
        MainActivity main = lendingTab();
        agree(main);
        // Once agreed, the commit button carries the financing_unagreen_tv text.
        assertEquals(main.getString(R.string.financing_unagreen_tv), text(main, R.id.commit_btn));
        type(main, R.id.coin_amount, "0.2");
        click(main, R.id.commit_btn);

        assertEquals("The loan of 0.2 BTC is done.", dialogMessage());
        State.Account demo = server.state().account(DEMO);
        // 0.5 available before plus 0.2 borrowed gives 0.7; stripTrailingZeros is needed because
        // BigDecimal.equals also compares scale.
        assertEquals(new BigDecimal("0.7"), demo.balance("btc").available.stripTrailingZeros());
        assertEquals(new BigDecimal("0.2"), demo.balance("btc").loan.stripTrailingZeros());
        assertEquals(1, server.state().loans.size());
        // The borrowed 0.2 comes out of the first offer: 10.5 − 0.2 = 10.3.
        assertEquals(new BigDecimal("10.3"), server.state().loanOffers.get(0).amountOver.stripTrailingZeros());
    }

    @Test
    public void borrowingIsRefusedWithoutAgreementOrOverTheLimit() {
        MainActivity main = lendingTab();
        type(main, R.id.coin_amount, "0.2");
        click(main, R.id.commit_btn);
        // Without agreement the rule dialog shows in place of a loan.
        assertEquals(main.getString(R.string.financing_rule_dialog), dialogMessage());

        agree(main);
        type(main, R.id.coin_amount, "1000");
        click(main, R.id.commit_btn);
        assertEquals("The amount is more than you can borrow.", dialogMessage());
        // Neither refusal made a loan.
        assertTrue(server.state().loans.isEmpty());
    }

    @Test
    public void loanRecordsPageAndShowEachTab() {
        // Twelve loans, the oldest then marked paid with status 4, and eleven repayments, so every
        // tab has more than one page of ten.
        loans(12);
        synchronized (server.state()) {
            server.state().loans.get(0).status = "4";
            for (int i = 0; i < 11; i++) {  // and 11 repayments
                State.Repayment r = new State.Repayment();
                r.email = DEMO;
                r.coin = "btc";
                r.created = "2026-12-02 10:00:00";
                r.capital = r.fee = BigDecimal.ZERO;
                server.state().repayments.add(r);
            }
        }
        RepayActivity records = records();
        // The records screen opens on the unpaid tab, showing the first ten of the eleven unpaid
        // loans.
        assertEquals(10, list(records).getAdapter().getCount());
        // Pulling up loads the next page and appends it.
        Screens.pullUp(records.findViewById(R.id.pull_refresh_list));
        assertEquals(11, list(records).getAdapter().getCount());  // the paid loan is not on this tab

        click(records, R.id.borrowing_record);
        Screens.pullUp(records.findViewById(R.id.pull_refresh_list));
        ListView all = list(records);
        assertEquals(12, all.getAdapter().getCount());
        // Row 11 is the paid loan: rows run newest first and it was added first. The row is built
        // from the adapter, not read from the list's children.
        View paid = all.getAdapter().getView(11, null, all);
        assertEquals(records.getString(R.string.pay_success4), ((TextView) paid.findViewById(R.id.payback)).getText().toString());
        // A paid loan has no repay button.
        assertEquals(View.GONE, paid.findViewById(R.id.login_btn).getVisibility());

        click(records, R.id.repay_record);
        Screens.pullUp(records.findViewById(R.id.pull_refresh_list));
        assertEquals(11, list(records).getAdapter().getCount());
        // a tab shown again after a pull-up lists its first page again, not the later page
        click(records, R.id.no_repay);
        assertEquals(10, list(records).getAdapter().getCount());
        click(records, R.id.borrowing_record);
        assertEquals(10, list(records).getAdapter().getCount());
        click(records, R.id.repay_record);
        assertEquals(10, list(records).getAdapter().getCount());
        click(records, R.id.no_repay);
        Screens.pullUp(records.findViewById(R.id.pull_refresh_list));
        shown.pause().resume();  // and so does the screen shown again
        Host.settle();
        assertEquals(10, list(records).getAdapter().getCount());
    }

    @Test
    public void aRepayAmountStartingWithAPointShowsZero() {
        loans(1);
        RepayActivity records = records();
        ListView unpaid = list(records);
        // Presses the repay button on the first unpaid row, which opens RepayDetail for that loan.
        unpaid.getAdapter().getView(0, null, unpaid).findViewById(R.id.login_btn).performClick();
        RepayDetail detail = next(records, RepayDetail.class);
        // A lone point is not a number; the breakdown reads zero capital and zero fee.
        type(detail, R.id.amount_edt, ".");
        assertEquals(detail.getString(R.string.capital) + ":0" + detail.getString(R.string.pay_back_fee) + ":0", text(detail, R.id.content));
    }

    @Test
    public void allLoansTabRepaysWhatIsStillOwed() {
        loans(1);
        synchronized (server.state()) {
            // Of the 0.1 principal, 0.04 counts as repaid.
            server.state().loans.get(0).amountOver = new BigDecimal("0.06");  // partly repaid
        }
        RepayActivity records = records();
        click(records, R.id.borrowing_record);
        ListView all = list(records);
        View row = all.getAdapter().getView(0, null, all);
        // What is still owed is the remaining principal plus the unpaid interest, 0.06 + 0.00004 =
        // 0.06004, shown with eight decimals; the detail screen starts from the same figure.
        assertEquals("0.06004000", ((TextView) row.findViewById(R.id.amount_over)).getText().toString());
        row.findViewById(R.id.login_btn).performClick();
        assertEquals("0.06004000", text(next(records, RepayDetail.class), R.id.amountToall));
    }

    @Test
    public void repayALoanInFull() {
        // Fourteen loans: a first page of ten and, after the pull-up, a second of four.
        loans(14);
        RepayActivity records = records();
        Screens.pullUp(records.findViewById(R.id.pull_refresh_list));
        ListView unpaid = list(records);
        assertEquals(14, unpaid.getAdapter().getCount());
        // Row 0 is the newest loan, the one at index 13 of State.loans.
        unpaid.getAdapter().getView(0, null, unpaid).findViewById(R.id.login_btn).performClick();
        RepayDetail detail = next(records, RepayDetail.class);
        // The account's available BTC, from which the repayment is taken (see the balance check
        // below).
        assertEquals("0.5", text(detail, R.id.coin_blance));
        type(detail, R.id.amount_edt, "1");  // more than is owed: cut to the principal plus the interest
        // 0.1 principal + 0.00004 interest = 0.10004, shown with eight decimals.
        assertEquals("0.10004000", text(detail, R.id.amount_edt));
        click(detail, R.id.login_btn);

        // Repaying closes the detail screen; the settle after it lets the records list reload.
        assertTrue(detail.isFinishing());
        Host.settle();
        ListAdapter left = list(records).getAdapter();  // reloaded from page 1: loans 13 to 4, each once
        assertEquals(10, left.getCount());
        for (int i = 0; i < 10; i++) assertEquals(String.valueOf(13 - i), ((RepayBean) left.getItem(i)).getId());
        // The repaid loan, the newest, now has status 4 like the paid loan in
        // loanRecordsPageAndShowEachTab.
        assertEquals("4", server.state().loans.get(13).status);
        // 0.5 − 0.10004 = 0.39996.
        assertEquals(new BigDecimal("0.39996"), server.state().account(DEMO).balance("btc").available.stripTrailingZeros());

        click(records, R.id.repay_record);
        ListView repaid = list(records);
        // The one repayment just made is the only record on the repay tab.
        assertEquals(1, repaid.getAdapter().getCount());
    }
}
