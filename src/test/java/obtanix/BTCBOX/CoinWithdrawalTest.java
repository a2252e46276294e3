/*
 * Drives the coin-withdrawal screens end to end: destinations are registered and edited over four
 * pages, chosen for a withdrawal, and the resulting withdrawals are listed and cancelled. Helpers
 * seed the server's State under its lock and walk a fixed chain of screens. Each step opens the
 * next activity through next(), so the helpers must be called in that order. Every path starts
 * with newDestination() or chooseDestination(), which sign in the demo account and store the
 * MainActivity in main. Assertions read both the screens and the server's State, so each test
 * checks what was shown and what was stored.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

import obtanix.BTCBOX.activities.ChangeTradePwActivity;
import obtanix.BTCBOX.activities.CoinItemActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.ManageBankActivity;
import obtanix.BTCBOX.activities.OutCoinInfoConfirmActivity;
import obtanix.BTCBOX.activities.OutCoinMoneyActivity;
import obtanix.BTCBOX.activities.VirtualCoinOutMoneyActivity;
import obtanix.BTCBOX.activities.VirtualCoinOutMoneyNextActivity;
import obtanix.BTCBOX.activities.VirtualCoinOutRecordActivity;
import obtanix.BTCBOX.activities.OutCoinInfoApplicantLActivity;
import obtanix.BTCBOX.activities.OutCoinInfoApplicantOActivity;
import obtanix.BTCBOX.activities.OutCoinInfoApplicantPActivity;
import obtanix.BTCBOX.activities.OutCoinInfoBaseActivity;
import obtanix.BTCBOX.activities.OutCoinInfoReciverActivity;
import obtanix.BTCBOX.activities.OutCoinInfoSubmitActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.pick;
import static obtanix.BTCBOX.host.Screens.type;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coin withdrawals: withdrawal destinations in four pages, their list, the address
 * check, the withdrawal with its pre-check and confirmation, and the history with cancelling,
 * each from MainActivity's user tab through the app's own screens against the stand-in exchange.
 */
public class CoinWithdrawalTest extends AppTestCase {

    /**
     * Every seeded or typed destination uses this address, so the address check passes and the
     * edit, confirmation and history screens can be compared against it.
     */
    private static final String BTC_ADDRESS = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";

    /**
     * Reassigned by each sign-in helper, so it always holds the MainActivity of the current test's
     * latest sign-in.
     */
    private MainActivity main;

    /** The coin row (name shown as text) of a chooser list: taps its linnearlaout_coin. */
    private static void tapCoin(Activity a, int list, String text) {
        // The list id names a container whose direct children are the coin rows, so each child is
        // searched for its name view.
        ViewGroup rows = a.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The match is exact, which is why the withdrawal chooser is searched for "BTC出金"
            // rather than "BTC".
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(text)) {
                row.findViewById(R.id.linnearlaout_coin).performClick();
                // Settling lets the activity start that the click posts reach the shadow, so
                // next() can find it.
                Host.settle();
                return;
            }
        }
        // Fails at once when no row matches, rather than letting a later next() fail on a screen
        // that never opened.
        throw new AssertionError("no row " + text);
    }

    /** Signed in as demo: user tab, add_out, the BTC row: page 1 of a new destination. */
    private OutCoinInfoBaseActivity newDestination() {
        main = Screens.signedIn(server, "demo@example.com");
        click(main, R.id.add_out);
        ManageBankActivity coins = next(main, ManageBankActivity.class);
        tapCoin(coins, R.id.coin_ll, "BTC");
        return next(coins, OutCoinInfoBaseActivity.class);
    }

    /** Page 4: the SMS code through the captcha dialog, the trade password, submit. */
    private void submit(OutCoinInfoSubmitActivity page4) {
        // The SMS code only exists after the captcha dialog is answered. The code is read from
        // State.lastSms after settling, so these steps must stay in this order.
        click(page4, R.id.get_captcha);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(R.id.verification_code_textview)).setText(server.state().captcha);
        captcha.findViewById(R.id.positiveButton).performClick();
        Host.settle();
        type(page4, R.id.input_captcha, server.state().lastSms);
        // This is the demo account's correct trade password.
        // aWrongTradePasswordAnswersTheSignDialog uses 654321 to get a refusal.
        type(page4, R.id.pwd, "123456");
        click(page4, R.id.submit_btn);
    }

    /** A BTC destination of demo's, registered with an exchange in Japan and demo as the recipient. */
    private State.Destination seedDestination(String address) {
        // Flat key/value pairs, read two at a time below. With exchange "2", the edit page and the
        // confirmation show "大阪コイン取引所", and purpose "1" shows as "個人間の送金".
        String[] fields = {"address", address, "tagname", "Cold wallet", "trade_type", "1", "area", "1", "exchange", "2",
                "firstname_en", "User", "lastname_en", "Demo", "accept", "1", "accept_type", "1", "accept_country", "200",
                "y_c_trade", "2", "e_b_trade", "2", "purpose", "1"};
        State s = server.state();
        // The server reads State from its own thread, so all writes are made while holding its
        // monitor.
        synchronized (s) {
            State.Destination d = new State.Destination();
            // Later tests look this destination up as destination("7").
            d.id = "7";
            d.wiid = "507";
            d.owner = "demo@example.com";
            d.coin = "btc";
            // Steps by two: fields[i] is the key and fields[i + 1] its value. An odd-length array
            // would throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < fields.length; i += 2) d.info.put(fields[i], fields[i + 1]);
            s.destinations.add(d);
            return d;
        }
    }

    /** User tab, roll_out_virtual_coin, the BTC row: the destinations of BTC. */
    private VirtualCoinOutMoneyNextActivity chooseDestination() {
        main = Screens.signedIn(server, "demo@example.com");
        click(main, R.id.roll_out_virtual_coin);
        VirtualCoinOutMoneyActivity coins = next(main, VirtualCoinOutMoneyActivity.class);
        tapCoin(coins, R.id.coin_out_ll, "BTC出金");
        return next(coins, VirtualCoinOutMoneyNextActivity.class);
    }

    @Test
    public void aMalformedListOnReturnKeepsTheShownDestinations() {
        seedDestination("1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        VirtualCoinOutMoneyNextActivity choose = chooseDestination();
        ListView list = choose.findViewById(R.id.withdraw_deposit_listView);
        assertEquals(1, list.getAdapter().getCount());
        // Replaces the server's reply for the BTC wallet list with one entry that has only an id.
        // The resume below fetches the list again and gets this reply.
        server.state().replies.put("/ajax/user/walletlist/coin/btc", "{\"status\":1,\"data\":{\"datas\":[{\"id\":\"8\"}]}}");
        // Calls onResume directly on the same activity, so the list is fetched again without
        // opening a new screen.
        new Instrumentation().callActivityOnResume(choose);
        Host.settle();
        // The row count is still 1 after the refetch of the incomplete entry.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Taps the first destination: after the address check, the amount screen. */
    private OutCoinMoneyActivity withdrawalForm() {
        VirtualCoinOutMoneyNextActivity choose = chooseDestination();
        // Clicking the first row makes the server check the address. Only a passing check opens
        // OutCoinMoneyActivity.
        shadowOf((ListView) choose.findViewById(R.id.withdraw_deposit_listView)).performItemClick(0);
        Host.settle();
        return next(choose, OutCoinMoneyActivity.class);
    }

    /** Amount 0.1 for investment, past the pre-check: the confirmation. */
    private OutCoinInfoConfirmActivity confirmation() {
        OutCoinMoneyActivity form = withdrawalForm();
        type(form, R.id.outcoin_num_et, "0.1");
        click(form, R.id.purpose_view);
        // On the registration pages this choice is stored as purpose "3" (see
        // registerADestinationInFourPages).
        pick("投資・資産運用");
        click(form, R.id.commit);
        return next(form, OutCoinInfoConfirmActivity.class);
    }

    /** Page 1 filled in (an exchange in Japan) and sent: the applicant page is next. */
    private OutCoinInfoBaseActivity addressPageSent() {
        OutCoinInfoBaseActivity page1 = newDestination();
        type(page1, R.id.out_address, BTC_ADDRESS);
        type(page1, R.id.out_address_tag, "My wallet");
        click(page1, R.id.out_country);
        // The picks below make a domestic exchange destination. Choosing "東京暗号資産取引所" is stored as
        // exchange "1".
        pick("暗号資産交換業者");
        click(page1, R.id.country);
        pick("国内の暗号資産交換業者");
        click(page1, R.id.exchange_view);
        pick("東京暗号資産取引所");
        click(page1, R.id.next_btn);
        return page1;
    }

    /**
     * authtype picks the applicant page after page 1. "3" opens OutCoinInfoApplicantOActivity and
     * "2" opens OutCoinInfoApplicantLActivity. Without a change, demo reaches
     * OutCoinInfoApplicantPActivity.
     */
    private void accountType(String authtype) {
        // Locks the same State monitor the server uses before changing the account.
        synchronized (server.state()) {
            server.state().account("demo@example.com").authtype = authtype;
        }
    }

    @Test
    public void registerADestinationInFourPages() {
        OutCoinInfoBaseActivity page1 = addressPageSent();
        OutCoinInfoApplicantPActivity page2 = next(page1, OutCoinInfoApplicantPActivity.class);
        // Page 2 is filled in from the account, so firstNameEN is "User" without being typed, and
        // it is also what gets stored.
        assertEquals("User", ((TextView) page2.findViewById(R.id.firstNameEN)).getText().toString());
        click(page2, R.id.commit);

        OutCoinInfoReciverActivity page3 = next(page2, OutCoinInfoReciverActivity.class);
        click(page3, R.id.receiver_view);
        pick("本人");
        click(page3, R.id.iran_korea_view);
        pick("該当しない");
        click(page3, R.id.russia_view);
        pick("該当しない");
        click(page3, R.id.purpose_view);
        pick("投資・資産運用");
        click(page3, R.id.commit);

        OutCoinInfoSubmitActivity page4 = next(page3, OutCoinInfoSubmitActivity.class);
        submit(page4);
        assertEquals("出金先情報を登録しました。", dialogMessage());
        dialogOk();
        // Dismissing the success dialog returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page4).getNextStartedActivity().getComponent().getClassName());
        State.Destination d = server.state().destinations.get(0);
        assertEquals(BTC_ADDRESS, d.info.get("address"));
        // Picking the Tokyo exchange gives exchange "1", where the seeded destination uses "2".
        assertEquals("1", d.info.get("exchange"));
        assertEquals("User", d.info.get("firstname_en"));
        assertEquals("200", d.info.get("accept_country"));
        // Picking "投資・資産運用" on page 3 is stored as purpose "3".
        assertEquals("3", d.info.get("purpose"));
    }

    @Test
    public void listEditAndDeleteDestinations() {
        seedDestination(BTC_ADDRESS);
        OutCoinInfoBaseActivity page1 = newDestination();
        click(page1, R.id.recharge_record);
        CoinItemActivity list = next(page1, CoinItemActivity.class);
        ListView rows = list.findViewById(R.id.mamage_listview);
        // Builds row 0 straight from the adapter. The later edit and delete clicks go through this
        // same row view.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Cold wallet", ((TextView) row.findViewById(R.id.coin_name_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.address)).getText().toString().endsWith(BTC_ADDRESS));

        row.findViewById(R.id.edit_card).performClick();
        OutCoinInfoBaseActivity edit = next(list, OutCoinInfoBaseActivity.class);
        // Runs main-looper tasks posted up to 500 ms ahead before settling, so the edit page's
        // fields are read only after those tasks have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
        assertEquals(BTC_ADDRESS, text(edit, R.id.out_address));
        // The seeded exchange "2" is shown by name on the edit page.
        assertEquals("大阪コイン取引所", text(edit, R.id.exchangeTv));
        type(edit, R.id.out_address_tag, "Hot wallet");
        click(edit, R.id.next_btn);
        OutCoinInfoApplicantPActivity page2 = next(edit, OutCoinInfoApplicantPActivity.class);
        click(page2, R.id.commit);
        OutCoinInfoReciverActivity page3 = next(page2, OutCoinInfoReciverActivity.class);
        assertEquals("本人", text(page3, R.id.receiver));
        assertEquals("日本", text(page3, R.id.receiver_area));
        click(page3, R.id.commit);
        submit(next(page3, OutCoinInfoSubmitActivity.class));
        assertEquals("出金先情報を登録しました。", dialogMessage());
        // Editing updates the seeded destination in place. It is still the only one, with id "7",
        // and now has the new tag name.
        assertEquals(1, server.state().destinations.size());
        assertEquals("Hot wallet", server.state().destination("7").info.get("tagname"));

        // Delete uses the row built before the edit. Afterwards the server holds no destinations
        // and the adapter has no rows.
        row.findViewById(R.id.delete_card).performClick();
        Host.settle();
        assertEquals("出金先を削除しました。", dialogMessage());
        assertTrue(server.state().destinations.isEmpty());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void editingADestinationKeepsItsPurpose() {
        seedDestination(BTC_ADDRESS);
        OutCoinInfoBaseActivity page1 = newDestination();
        click(page1, R.id.recharge_record);
        CoinItemActivity list = next(page1, CoinItemActivity.class);
        ListView rows = list.findViewById(R.id.mamage_listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit_card).performClick();
        OutCoinInfoBaseActivity edit = next(list, OutCoinInfoBaseActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
        click(edit, R.id.next_btn);
        OutCoinInfoApplicantPActivity page2 = next(edit, OutCoinInfoApplicantPActivity.class);
        click(page2, R.id.commit);
        OutCoinInfoReciverActivity page3 = next(page2, OutCoinInfoReciverActivity.class);
        // The seeded purpose "1" is shown as "個人間の送金". Submitting without changing it keeps "1" in
        // State.
        assertEquals("個人間の送金", text(page3, R.id.purpose));
        click(page3, R.id.commit);
        submit(next(page3, OutCoinInfoSubmitActivity.class));
        assertEquals("出金先情報を登録しました。", dialogMessage());
        assertEquals("1", server.state().destination("7").info.get("purpose"));
    }

    @Test
    public void chooseADestinationPassingTheAddressCheck() {
        seedDestination(BTC_ADDRESS);
        OutCoinMoneyActivity form = withdrawalForm();
        assertEquals("Cold wallet " + BTC_ADDRESS, text(form, R.id.name_and_addrass));
        // 0.5 is demo's available BTC and 0.0005 is the fee, the same fee that turns 0.1 into
        // 0.0995 in withdrawACoin.
        assertEquals("0.5", text(form, R.id.num_usable));
        assertEquals("0.0005", text(form, R.id.rate));
    }

    @Test
    public void anInvalidAddressIsRefusedByTheServersCheck() {
        seedDestination("not-an-address");
        VirtualCoinOutMoneyNextActivity choose = chooseDestination();
        shadowOf((ListView) choose.findViewById(R.id.withdraw_deposit_listView)).performItemClick(0);
        Host.settle();
        // The server refuses the address "not-an-address". The chooser shows its message and does
        // not open the amount screen.
        assertEquals("出金先アドレスが正しくありません。アドレス管理画面より修正してください。", dialogMessage());
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void withdrawACoin() {
        seedDestination(BTC_ADDRESS);
        OutCoinInfoConfirmActivity confirm = confirmation();
        assertEquals("0.1 BTC", text(confirm, R.id.out_numer));
        // Worked example: 0.1 withdrawn minus the 0.0005 fee leaves 0.0995 BTC received.
        assertEquals("0.0995 BTC", text(confirm, R.id.infact_count));
        assertEquals(BTC_ADDRESS, text(confirm, R.id.out_address));
        assertEquals("大阪コイン取引所", text(confirm, R.id.out_address_tag));
        // Answers the confirmation's three required checks in the order
        // withdrawalChecksRefuseBadInput asks for them, then enters the trade password.
        click(confirm, R.id.yes);
        click(confirm, R.id.checkbox);
        click(confirm, R.id.checkbox1);
        type(confirm, R.id.pwd_text, "123456");
        click(confirm, R.id.commit);
        assertEquals(confirm.getString(R.string.out_money_dialog_ts), dialogMessage());
        dialogOk();
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        State.Balance btc = server.state().account("demo@example.com").balance("btc");
        // Available drops by the amount, 0.5 → 0.4. Locked ends at 0.11 and the new withdrawal is
        // pending ("待ち").
        assertEquals(new BigDecimal("0.4"), btc.available);
        assertEquals(new BigDecimal("0.11"), btc.locked);
        assertEquals("待ち", server.state().withdrawals.get(0).status);
    }

    @Test
    public void aWrongTradePasswordAnswersTheSignDialog() {
        seedDestination(BTC_ADDRESS);
        OutCoinInfoConfirmActivity confirm = confirmation();
        click(confirm, R.id.yes);
        click(confirm, R.id.checkbox);
        click(confirm, R.id.checkbox1);
        type(confirm, R.id.pwd_text, "654321");
        click(confirm, R.id.commit);
        // The refusal shows how many tries are left. Its negative button ("リセット") leads to
        // ChangeTradePwActivity, and no withdrawal is stored.
        assertEquals("取引パスワードが正しくありません。残り4回", dialogMessage());
        Dialog sign = ShadowDialog.getLatestDialog();
        assertEquals("リセット", ((TextView) sign.findViewById(R.id.negativeButton)).getText().toString());
        sign.findViewById(R.id.negativeButton).performClick();
        assertEquals(ChangeTradePwActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.state().withdrawals.isEmpty());
    }

    @Test
    public void historyShowsAPendingWithdrawalThatCanBeCancelled() {
        seedDestination(BTC_ADDRESS);
        State s = server.state();
        // A pending 0.01 BTC withdrawal with a 0.0005 fee, added under the State lock, for the
        // history to list.
        synchronized (s) {
            State.Withdrawal w = new State.Withdrawal();
            w.id = "3";
            w.owner = "demo@example.com";
            w.coin = "btc";
            w.address = BTC_ADDRESS;
            w.number = new BigDecimal("0.01");
            w.fee = new BigDecimal("0.0005");
            w.created = 1700000000;
            s.withdrawals.add(w);
        }
        OutCoinMoneyActivity form = withdrawalForm();
        click(form, R.id.recharge_record);
        VirtualCoinOutRecordActivity history = next(form, VirtualCoinOutRecordActivity.class);
        ListView rows = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(BTC_ADDRESS, ((TextView) row.findViewById(R.id.wallet)).getText().toString());
        // Shown as amount minus fee: 0.01 − 0.0005 = 0.0095.
        assertEquals("0.0095", ((TextView) row.findViewById(R.id.pay)).getText().toString());
        assertEquals("待ち", ((TextView) row.findViewById(R.id.status)).getText().toString());

        // The cancel button's click hands the withdrawal back to the server, and the success
        // message is read from the latest AlertDialog.
        row.findViewById(R.id.cancle).performClick();
        Host.settle();
        assertEquals("出金を取り消しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The row is rebuilt from the adapter, because the old view still shows the status from
        // before the cancel.
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals("取消済み", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.cancle).getVisibility());
        // Cancelling returns the 0.01 to available: 0.5 + 0.01 = 0.51.
        assertEquals(new BigDecimal("0.51"), s.account("demo@example.com").balance("btc").available);
    }

    @Test
    public void overseasApplicantsGetTheirAlphabetNamesAsLabelled() {
        accountType("3");
        OutCoinInfoApplicantOActivity page2 = next(addressPageSent(), OutCoinInfoApplicantOActivity.class);
        // On the overseas page, firstName and lastName hold the alphabet names (labels shown in
        // the trailing comments), and "User" is what goes into the draft as firstname_en.
        assertEquals("User", text(page2, R.id.firstName));   // 姓（ローマ字）
        assertEquals("Demo", text(page2, R.id.lastName));    // 名（ローマ字）
        click(page2, R.id.commit);
        next(page2, OutCoinInfoReciverActivity.class);
        // destinationDraft holds what pages 1–3 have sent before page 4 submits.
        assertEquals("User", server.state().destinationDraft.info.get("firstname_en"));
    }

    @Test
    public void corporateApplicantChecksRefuseBadInput() {
        accountType("2");
        // Each commit refuses the first empty field: the company name, then the legal form, then
        // its position. Picking "後" is stored as apply_legal "1".
        OutCoinInfoApplicantLActivity page2 = next(addressPageSent(), OutCoinInfoApplicantLActivity.class);
        click(page2, R.id.commit);
        assertEquals("法人名称を入力してください", dialogMessage());
        type(page2, R.id.company_name_et, "デモ");
        click(page2, R.id.commit);
        assertEquals("法人格を選択してください", dialogMessage());
        click(page2, R.id.legal_view);
        pick("株式会社");
        click(page2, R.id.commit);
        assertEquals("法人格（前後）を選択してください", dialogMessage());
        click(page2, R.id.legal_type_view);
        pick("後");
        click(page2, R.id.commit);
        next(page2, OutCoinInfoReciverActivity.class);
        assertEquals("1", server.state().destinationDraft.info.get("apply_legal"));
    }

    @Test
    public void anOtherDestinationNeedsNoNameOfAnExchangeLeftBehind() {
        OutCoinInfoBaseActivity page1 = newDestination();
        type(page1, R.id.out_address, BTC_ADDRESS);
        type(page1, R.id.out_address_tag, "My wallet");
        click(page1, R.id.out_country);
        pick("暗号資産交換業者");
        click(page1, R.id.country);
        pick("国内の暗号資産交換業者");
        click(page1, R.id.exchange_view);
        // Picks the "その他" exchange first, then switches the destination type to "その他". Only the
        // free text reaches the draft, as area_other, and no exchange name is asked for.
        pick("その他");
        click(page1, R.id.out_country);
        pick("その他");
        type(page1, R.id.other_et, "Private wallet");
        click(page1, R.id.next_btn);
        next(page1, OutCoinInfoApplicantPActivity.class);
        assertEquals("Private wallet", server.state().destinationDraft.info.get("area_other"));
    }

    @Test
    public void destinationChecksRefuseBadInput() {
        OutCoinInfoBaseActivity page1 = newDestination();
        // Each empty field on page 1 is refused in turn with its own message before page 2 opens.
        click(page1, R.id.next_btn);
        assertEquals("BTCアドレスを入力してください", dialogMessage());
        type(page1, R.id.out_address, BTC_ADDRESS);
        click(page1, R.id.next_btn);
        assertEquals("アドレス名を入力してください", dialogMessage());
        type(page1, R.id.out_address_tag, "My wallet");
        click(page1, R.id.next_btn);
        assertEquals("出金先を入力してください", dialogMessage());
        click(page1, R.id.out_country);
        pick("その他");
        click(page1, R.id.next_btn);
        assertEquals("その他を入力してください", dialogMessage());
        type(page1, R.id.other_et, "Private wallet");
        click(page1, R.id.next_btn);

        OutCoinInfoApplicantPActivity page2 = next(page1, OutCoinInfoApplicantPActivity.class);
        // Clears the prefilled name to get the refusal. The expected message ends with a newline.
        type(page2, R.id.firstNameEN, "");
        click(page2, R.id.commit);
        assertEquals("送付依頼人の氏名（アルファベット）を入力してください\n", dialogMessage());
        type(page2, R.id.firstNameEN, "User");
        click(page2, R.id.commit);

        OutCoinInfoReciverActivity page3 = next(page2, OutCoinInfoReciverActivity.class);
        // Each row is {expected refusal, label, choice}. The loop commits, expects the refusal for
        // the next empty row and then fills that row, so the rows must stay in the same order as
        // the refusals.
        String[][] steps = {{"受取人を選択してください", "receiver", "本人以外"}, {"受取人の種類を選択してください", "type", "個人"},
                {"受取人の所在国または所在地を選択してください", "area", "日本"}, {"イラン・北朝鮮関連取引について選択してください", "iran", "該当しない"},
                {"ロシア・ベラルーシ関連取引について選択してください", "russia", "該当しない"}};
        int[] rows = {R.id.receiver_view, R.id.receiver_type_view, R.id.receiver_area_view, R.id.iran_korea_view, R.id.russia_view};
        for (int i = 0; i < rows.length; i++) {
            click(page3, R.id.commit);
            assertEquals(steps[i][0], dialogMessage());
            click(page3, rows[i]);
            pick(steps[i][2]);
        }
        click(page3, R.id.commit);
        // Choosing "本人以外" as receiver also requires a katakana name. Switching back to "本人" below
        // drops that requirement.
        assertEquals("受取人の氏名（カタカナ）を入力してください", dialogMessage());
        click(page3, R.id.receiver_view);
        pick("本人");
        click(page3, R.id.purpose_view);
        pick("その他");
        click(page3, R.id.commit);
        // "その他" as purpose still needs its free text, so the same refusal shows until
        // purpose_other is filled.
        assertEquals("出金目的を選択してください", dialogMessage());
        type(page3, R.id.purpose_other, "Savings");
        click(page3, R.id.commit);

        OutCoinInfoSubmitActivity page4 = next(page3, OutCoinInfoSubmitActivity.class);
        click(page4, R.id.submit_btn);
        assertEquals("携帯SMS認証コードを入力してください", dialogMessage());
        // A wrong SMS code gets past the local checks but is refused by the server, so no
        // destination is stored.
        type(page4, R.id.input_captcha, "000000");
        click(page4, R.id.submit_btn);
        assertEquals("取引パスワードを入力してください", dialogMessage());
        type(page4, R.id.pwd, "123456");
        click(page4, R.id.submit_btn);
        assertEquals("SMS認証コードが正しくありません。", dialogMessage());
        assertTrue(server.state().destinations.isEmpty());
    }

    @Test
    public void withdrawalChecksRefuseBadInput() {
        seedDestination(BTC_ADDRESS);
        OutCoinMoneyActivity form = withdrawalForm();
        click(form, R.id.commit);
        assertEquals("出金数量を入力下さい", dialogMessage());
        type(form, R.id.outcoin_num_et, "5");
        click(form, R.id.commit);
        // Same message for a missing purpose and for "その他" without text.
        assertEquals("出金目的を選択してください", dialogMessage());
        click(form, R.id.purpose_view);
        pick("その他");
        click(form, R.id.commit);
        assertEquals("出金目的を選択してください", dialogMessage());
        type(form, R.id.purpose_other, "Gift");
        click(form, R.id.commit);
        // 5 BTC exceeds the 0.5 available, so the amount is refused. 0.1 then passes.
        assertEquals("出金可能数量が不足しています。", dialogMessage());
        type(form, R.id.outcoin_num_et, "0.1");
        click(form, R.id.commit);

        OutCoinInfoConfirmActivity confirm = next(form, OutCoinInfoConfirmActivity.class);
        assertEquals("Gift", text(confirm, R.id.purpose));
        String[] refusals = {"受取人以外からの送付依頼についてご確認ください", "送付依頼人の住所が最新の住所であることを確認しました。",
                "利用規約第8条7項をご確認ください", "取引パスワードを入力下さい"};
        // Taps that answer each refusal in turn. 0 means nothing is tapped after the password
        // refusal, so the loop ends with no password typed and no withdrawal sent.
        int[] answers = {R.id.yes, R.id.checkbox1, R.id.checkbox, 0};
        for (int i = 0; i < refusals.length; i++) {
            click(confirm, R.id.commit);
            assertEquals(refusals[i], dialogMessage());
            if (answers[i] != 0) click(confirm, answers[i]);
        }
        assertTrue(server.state().withdrawals.isEmpty());
    }
}
