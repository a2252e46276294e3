/*
 * Exercises the JPY deposit, withdrawal, bank-account and history screens. Each test signs in with
 * Screens.signedIn, taps a row of MainActivity's user tab and follows every started activity with
 * Screens.next. It then checks dialog messages, view texts and the server's balances, requests,
 * quick orders and bank cards. Most tests use the verified demo account and rely on data already
 * on the server: one bank account, a pending deposit and a pending withdrawal, one past quick
 * order and an available balance of 1000000. The main field set by the sign-in helpers is reused
 * for later taps on the user tab.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import obtanix.BTCBOX.activities.ChangeTradePwActivity;
import obtanix.BTCBOX.activities.ContinueJpyRecharge;
import obtanix.BTCBOX.activities.JPYItemActivity;
import obtanix.BTCBOX.activities.JpyOutRecordActivity;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.JpyRechargeRecordActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.MamageJPYAddCardActivity;
import obtanix.BTCBOX.activities.MamageJPYOptionActivty;
import obtanix.BTCBOX.activities.OutJPYActivity;
import obtanix.BTCBOX.activities.QuickChareActivity;
import obtanix.BTCBOX.activities.TradePwGetSmsActivity;
import obtanix.BTCBOX.activities.WithdrawDepositJPYActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import obtanix.BTCBOX.widget.PullRecyclerView;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.clickRow;
import static obtanix.BTCBOX.host.Screens.dialogClick;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.row;
import static obtanix.BTCBOX.host.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JPY money: deposits by bank transfer and instant payment, withdrawals,
 * bank accounts and both histories, each from MainActivity's user tab against the stand-in.
 */
public class JpyMoneyTest extends AppTestCase {

    /**
     * Null until tapUserTab or addAccountForm runs; depositAmountChecksRefuseBadInput taps it
     * again after fromUserTab without signing in again.
     */
    private MainActivity main;

    /** Signed in as `email`, the user tab's row `rowId` is tapped. */
    private void tapUserTab(String email, int rowId) {
        // Stored in the field so that callers can read the started activity or dialog from it
        // afterwards.
        main = Screens.signedIn(server, email);
        click(main, rowId);
    }

    /** Signed in as the verified demo user, the user tab's row `rowId` opens `screen`. */
    private <T extends Activity> T fromUserTab(int rowId, Class<T> screen) {
        tapUserTab("demo@example.com", rowId);
        return next(main, screen);
    }

    /** Opens row `position` of a deposit screen's list and asks for `amount` there. */
    private static void charge(Activity a, int position, String amount) {
        RecyclerView list = ((PullRecyclerView) a.findViewById(R.id.pull_refresh_list)).recyclerView;
        // The first click opens the row's input area; the view holder is looked up again after
        // settling instead of reusing the old itemView, so the input and button come from the row
        // as it is now shown.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.click_item).performClick();
        Host.settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((TextView) row.findViewById(R.id.charge_text_input)).setText(amount);
        row.findViewById(R.id.charge_button).performClick();
        Host.settle();
    }

    /**
     * Unwraps the pull-to-refresh widget to the inner ListView whose rows row() reads.
     */
    private static ListView records(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * Read straight from server state, so it reflects only what the server recorded;
     * BigDecimal.equals also compares scale, so the expected values are written without decimals
     * to match.
     */
    private BigDecimal jpy() {
        return server.state().account("demo@example.com").balance("jpy").available;
    }

    /** The withdrawal form for the demo user's first bank account, with amount and trade password typed. */
    private OutJPYActivity withdrawal(String amount, String tradePassword) {
        WithdrawDepositJPYActivity pick = fromUserTab(R.id.refund_rmb_ll, WithdrawDepositJPYActivity.class);
        // Row 0 is the demo user's only bank account.
        clickRow((ListView) pick.findViewById(R.id.withdraw_deposit_listView), 0);
        OutJPYActivity out = next(pick, OutJPYActivity.class);
        type(out, R.id.outjpy_et, amount);
        type(out, R.id.charge_password_et, tradePassword);
        return out;
    }

    /** The add-account form for an ordinary (普通) account, reached from the user tab's bank menu. */
    private MamageJPYAddCardActivity addAccountForm() {
        main = Screens.signedIn(server, "demo@example.com");
        click(main, R.id.bank_card_management);
        // Both taps go to main: first open the bank menu, then ask for a new account, which starts
        // the type picker.
        click(main, R.id.add_bank);
        MamageJPYOptionActivty option = next(main, MamageJPYOptionActivty.class);
        click(option, R.id.linnearlaout_general);
        return next(option, MamageJPYAddCardActivity.class);
    }

    /**
     * Row 1 of the deposit list is bank transfer, and the newest request has type "2". The
     * request's code must appear in 「」 in the instructions, and the amount in both the text and
     * the money field.
     */
    @Test
    public void bankTransferDepositShowsTheTransferInstructions() {
        JpyRecharge recharge = fromUserTab(R.id.charge_rmb_ll, JpyRecharge.class);
        charge(recharge, 1, "50000");
        assertEquals(recharge.getString(R.string.jp_in_dialog_new), dialogMessage());
        dialogOk();
        ContinueJpyRecharge cont = next(recharge, ContinueJpyRecharge.class);
        List<State.JpyRequest> requests = server.state().jpyRequests;
        // The last element is taken as the request just made, because new requests are added at
        // the end of the list.
        State.JpyRequest r = requests.get(requests.size() - 1);
        assertEquals("2", r.type);
        assertTrue(text(cont, R.id.text_three).contains("「" + r.code + "」"));
        assertEquals("Demo User 様の入金申請（50000円）を受け付けました。", text(cont, R.id.text_one));
        assertTrue(text(cont, R.id.money).endsWith("50000"));
    }

    /**
     * Row 2 is the convenience-store payment, with a limit of 300000 and a fee of 324, so the
     * dialog's sum is 10000 + 324 = 10324. Clicking negativeButton in this dialog submits the
     * order, which gets type "3"; the browser URL then ends with that order's sign.
     */
    @Test
    public void instantDepositOpensThePaymentPageInTheBrowser() {
        QuickChareActivity quick = fromUserTab(R.id.quick_charge, QuickChareActivity.class);
        RecyclerView list = ((PullRecyclerView) quick.findViewById(R.id.pull_refresh_list)).recyclerView;
        assertEquals(6, list.getAdapter().getItemCount());  // 4 ways to pay, the notice, 1 past order
        charge(quick, 2, "10000");
        View conv = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("現在の入金可能額（円）300000", text(conv, R.id.sub_item_charge_limit));
        assertEquals("入金手数料（円、税込）324", text(conv, R.id.sub_item_fee_limit));
        assertEquals("10324", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.qcharge_sum));
        dialogClick(R.id.negativeButton);
        List<State.QuickOrder> orders = server.state().quickOrders;
        State.QuickOrder o = orders.get(orders.size() - 1);
        assertEquals("3", o.type);
        Intent browser = shadowOf(quick).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://appapi.exchange.example/api/app/appsubmit?sign=" + o.sign, browser.getDataString());
    }

    /**
     * Row 0 is the existing 50000 deposit that is still pending. Its fee_total view is the cancel
     * control. After a cancel the row is read again and must show the cancelled state with the
     * control hidden.
     */
    @Test
    public void depositHistoryCancelsAPendingRequest() {
        JpyRecharge recharge = fromUserTab(R.id.charge_rmb_ll, JpyRecharge.class);
        click(recharge, R.id.recharge_record);
        JpyRechargeRecordActivity history = next(recharge, JpyRechargeRecordActivity.class);
        View pending = row(records(history), 0);
        assertEquals("50000", text(pending, R.id.amount));
        assertEquals("待ち", text(pending, R.id.payback));
        pending.findViewById(R.id.fee_total).performClick();
        Host.settle();
        assertEquals(history.getString(R.string.operate_success), dialogMessage());
        assertEquals("取消済み", text(row(records(history), 0), R.id.payback));
        assertEquals(View.GONE, row(records(history), 0).findViewById(R.id.fee_total).getVisibility());
    }

    /**
     * Picking a row finishes the picker and opens the form with that account's name, the 1000000
     * available balance and a back label.
     */
    @Test
    public void pickingABankAccountOpensTheWithdrawalFormForIt() {
        WithdrawDepositJPYActivity pick = fromUserTab(R.id.refund_rmb_ll, WithdrawDepositJPYActivity.class);
        ListView accounts = pick.findViewById(R.id.withdraw_deposit_listView);
        assertEquals("三菱UFJ銀行 1234567", text(row(accounts, 0), R.id.mb_withdraw_bank));
        clickRow(accounts, 0);
        assertTrue(pick.isFinishing());
        OutJPYActivity out = next(pick, OutJPYActivity.class);
        assertEquals("三菱UFJ銀行 1234567", text(out, R.id.name_jpyCard));
        assertEquals("1000000", text(out, R.id.total_amount_tv));
        assertTrue(Host.visibleTexts(out.getWindow().getDecorView()).contains("戻る"));
    }

    /**
     * The fee follows the amount typed: 200000 gives 750 and 100000 gives 400, leaving 100000 −
     * 400 = 99600. Only the last amount is committed, so the balance drops from 1000000 to 900000,
     * and the form's total updates to the same figure.
     */
    @Test
    public void withdrawingJpyLowersTheBalanceAndRecordsTheRequest() {
        OutJPYActivity out = withdrawal("200000", "123456");
        assertEquals("750", text(out, R.id.fee));
        type(out, R.id.outjpy_et, "100000");
        assertEquals("400", text(out, R.id.fee));
        assertEquals("99600", text(out, R.id.final_jpy));
        click(out, R.id.commit);
        assertEquals("出金申請を受け付けました。", dialogMessage());
        assertEquals(new BigDecimal("900000"), jpy());
        assertEquals("900000", text(out, R.id.total_amount_tv));
        List<State.JpyRequest> requests = server.state().jpyRequests;
        assertEquals("三菱UFJ銀行 1234567", requests.get(requests.size() - 1).bank);
    }

    @Test
    public void withdrawalRefusalsOfferTheirNextStep() {
        OutJPYActivity out = withdrawal("100000", "654321");
        click(out, R.id.commit);
        assertEquals("取引パスワードが正しくありません。あと4回間違えるとロックされます。", dialogMessage());
        dialogClick(R.id.negativeButton);
        assertEquals(ChangeTradePwActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        type(out, R.id.outjpy_et, "800000");
        type(out, R.id.charge_password_et, "123456");
        click(out, R.id.commit);
        assertEquals("コンビニ入金・Pay-easy入金の300000円は入金から7日間出金できません。", dialogMessage());
        dialogClick(R.id.negativeButton);
        assertEquals("https://appapi.exchange.example/app/jpyout-limit.html", shadowOf(out).getNextStartedActivity().getDataString());

        synchronized (server.state()) {
            server.state().account("demo@example.com").tradePassword = "";
        }
        click(out, R.id.commit);
        dialogClick(R.id.negativeButton);
        assertEquals(TradePwGetSmsActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new BigDecimal("1000000"), jpy());
    }

    /**
     * Empty amount and password are enough here, because the form is used only to reach the
     * history. The pending row shows 30000.00 requested and 29600.00 paid out, a fee of 400.
     * Cancelling returns the full 30000, so the balance becomes 1000000 + 30000 = 1030000.
     */
    @Test
    public void withdrawalHistoryCancelsAPendingOne() {
        OutJPYActivity out = withdrawal("", "");
        click(out, R.id.recharge_record);
        JpyOutRecordActivity history = next(out, JpyOutRecordActivity.class);
        View pending = row(records(history), 0);
        assertEquals("30000.00", text(pending, R.id.borrowing_id));
        assertEquals("29600.00", text(pending, R.id.amount));
        pending.findViewById(R.id.cancle_tv).performClick();
        Host.settle();
        assertEquals(history.getString(R.string.operate_success), dialogMessage());
        assertEquals("取消済み", text(row(records(history), 0), R.id.payback));
        assertEquals(new BigDecimal("1030000"), jpy());
    }

    /**
     * The kana names are set before the form opens, and the holder starts as "DemoUser".
     * popupRow(1) takes the second bank, and then the second holder option, which is the two kana
     * names joined. The new card is stored at index 1, after the existing one, with cardtype "1".
     */
    @Test
    public void addingABankAccountPicksTheBankAndHolderFromLists() {
        synchronized (server.state()) {
            State.Account demo = server.state().account("demo@example.com");
            demo.jfirstname = "デモ";
            demo.jlastname = "ユーザー";
        }
        MamageJPYAddCardActivity add = addAccountForm();
        assertEquals("普通", text(add, R.id.account_type));
        assertEquals("DemoUser", text(add, R.id.account));
        click(add, R.id.financial_name_ll);
        Screens.popupRow(1);
        assertEquals("三井住友銀行", text(add, R.id.financial_name));
        click(add, R.id.account);
        Screens.popupRow(1);
        assertEquals("デモユーザー", text(add, R.id.account));
        type(add, R.id.branch_bank, "渋谷支店");
        type(add, R.id.account_number, "7654321");
        click(add, R.id.commit);
        assertEquals(add.getString(R.string.add_bank_success), dialogMessage());
        State.BankCard card = server.state().bankCards.get(1);
        assertEquals("三井住友銀行 渋谷支店 デモユーザー 1 7654321",
                card.bank + " " + card.subbank + " " + card.name + " " + card.cardtype + " " + card.acnumber);
    }

    /**
     * A deletion is reported by a toast rather than a dialog, and afterwards both the list and the
     * server's bank cards must be empty.
     */
    @Test
    public void bankAccountListDeletesAnAccount() {
        MamageJPYAddCardActivity add = addAccountForm();
        click(add, R.id.recharge_record);
        JPYItemActivity accounts = next(add, JPYItemActivity.class);
        ListView list = accounts.findViewById(R.id.mamage_listview);
        assertEquals("三菱UFJ銀行", text(row(list, 0), R.id.name_jpyCard));
        assertEquals("1234567", text(row(list, 0), R.id.card_num));
        row(list, 0).findViewById(R.id.delete_card).performClick();
        Host.settle();
        assertEquals(accounts.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(server.state().bankCards.isEmpty());
    }

    /**
     * An unverified account gets the verification dialog on the user tab, and no JPY screen is
     * started.
     */
    @Test
    public void unverifiedAccountIsRefusedTheJpyScreens() {
        tapUserTab("pending@example.com", R.id.charge_rmb_ll);
        assertEquals(main.getString(R.string.userfragment_auther_tv), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Row 0 of each deposit screen gets an empty amount, a negative or fractional one, and zero,
     * and each input must be refused with the matching message. The final counts assert exactly 3
     * deposit requests and 1 quick order on the server after these attempts.
     */
    @Test
    public void depositAmountChecksRefuseBadInput() {
        JpyRecharge recharge = fromUserTab(R.id.charge_rmb_ll, JpyRecharge.class);
        charge(recharge, 0, "");
        assertEquals("入金額を入力してください", dialogMessage());
        charge(recharge, 0, "1.5");
        assertEquals("最低入金額は1円です", dialogMessage());
        charge(recharge, 0, "0");
        assertEquals("最低入金額は1円です", dialogMessage());
        // main is still the MainActivity from fromUserTab, so the quick-charge row is tapped
        // without signing in again.
        click(main, R.id.quick_charge);
        QuickChareActivity quick = next(main, QuickChareActivity.class);
        charge(quick, 0, "");
        assertEquals("入金額を入力してください", dialogMessage());
        charge(quick, 0, "-3");
        assertEquals("最低入金額は1円です", dialogMessage());
        charge(quick, 0, "0");
        assertEquals("最低入金額は1円です", dialogMessage());
        assertEquals(3, server.state().jpyRequests.size());
        assertEquals(1, server.state().quickOrders.size());
    }

    /**
     * 10000001 is one yen above the 10000000 in the server's message; the refusal must start no
     * activity.
     */
    @Test
    public void depositAboveTodaysLimitShowsTheServersMessage() {
        JpyRecharge recharge = fromUserTab(R.id.charge_rmb_ll, JpyRecharge.class);
        charge(recharge, 0, "10000001");
        assertEquals("本日の入金可能額（10000000円）を超えています。", dialogMessage());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }
}
