/*
 * Drives the coin deposit screens end to end under Robolectric, starting each test from a
 * MainActivity signed in by Screens.signedIn against the test server. That server's State object
 * is used both to seed data (pending deposits, source addresses, canned replies) and to read back
 * what the app sent. Helpers chain screens by clicking a view and taking the started activity with
 * next, so each test follows a user's path: deposit address and QR, history, the application form,
 * the market-tab popup, and the three-step source address flow with edit and delete. Seeding is
 * done inside blocks synchronized on State. The validation tests tap submit repeatedly and expect
 * each refusal in the order the form checks its fields.
 */
package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import obtanix.BTCBOX.activities.IntoCoinAddress2Activity;
import obtanix.BTCBOX.activities.IntoCoinAddress3Activity;
import obtanix.BTCBOX.activities.IntoCoinAddressActivity;
import obtanix.BTCBOX.activities.IntoCoinApplyActivity;
import obtanix.BTCBOX.activities.IntoCoinItemActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.ManageBankActivity;
import obtanix.BTCBOX.activities.VirtualCoinDetailActivity;
import obtanix.BTCBOX.activities.VirtualCoinDetailRecordActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import obtanix.BTCBOX.utils.intoCoinApplyDialog;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.clickText;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.pick;
import static obtanix.BTCBOX.host.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coin deposits: the deposit address and QR, the deposit history, deposit-source
 * addresses, deposit applications and the market-tab popup, each from MainActivity through the
 * app's own screens against the stand-in exchange.
 */
public class CoinDepositTest extends AppTestCase {

    /**
     * The one account every test signs in with; State lookups such as receiveDeposit and
     * depositAddress are keyed on it too.
     */
    private static final String DEMO = "demo@example.com";

    /**
     * Set by each sign-in so later taps and started-activity checks in the same test use one
     * MainActivity.
     */
    private MainActivity main;

    /**
     * Used both to seed server data and to assert what the app sent.
     */
    private State state() {
        return server.state();
    }

    /** Signed in, user tab, coin deposit, the row of a coin the stand-in has no tip for. */
    private VirtualCoinDetailActivity depositScreen(String coin) {
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.roll_in_ll);
        VirtualCoinMoneyActivity coins = next(main, VirtualCoinMoneyActivity.class);
        // The row label is the upper-cased code plus the money_in string. A coin with a tip shows
        // a dialog on its first tap instead of starting the detail screen, as the first test
        // shows, so this helper suits only tipless coins.
        clickText(coins.findViewById(R.id.coin_in_ll), coin.toUpperCase() + coins.getString(R.string.money_in));
        return next(coins, VirtualCoinDetailActivity.class);
    }

    private VirtualCoinDetailRecordActivity history(String coin) {
        VirtualCoinDetailActivity detail = depositScreen(coin);
        click(detail, R.id.coin_record);
        return next(detail, VirtualCoinDetailRecordActivity.class);
    }

    private static String decodeQr(ImageView view) throws Exception {
        // Assumes the view holds a BitmapDrawable, reads every pixel row by row with the width as
        // stride, and lets HybridBinarizer and QRCodeReader recover the encoded text; decoding
        // throws if no QR code is found.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void depositAddressShowsAsQrAndTextAfterTheCoinsTipAndCopies() throws Exception {
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.roll_in_ll);
        VirtualCoinMoneyActivity coins = next(main, VirtualCoinMoneyActivity.class);
        String ethRow = "ETH" + coins.getString(R.string.money_in);
        clickText(coins.findViewById(R.id.coin_in_ll), ethRow);
        // The first tap on ETH shows the coin's tip instead of opening the detail screen.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(state().depositTips.get("eth"), ((TextView) tip.findViewById(R.id.scroll_message)).getText().toString());
        // The rule checkbox is ticked before OK so that the second tap goes straight through; the
        // assert below confirms that OK itself starts nothing.
        tip.findViewById(R.id.ll_rule).performClick();     // not again this login
        tip.findViewById(R.id.positiveButton).performClick();
        Host.settle();
        assertNull(shadowOf(coins).getNextStartedActivity());

        clickText(coins.findViewById(R.id.coin_in_ll), ethRow);
        VirtualCoinDetailActivity detail = next(coins, VirtualCoinDetailActivity.class);
        // The expected address is computed from State for this account and coin, so the text, the
        // QR and the clipboard are all compared against the same value.
        String address = state().depositAddress(state().account(DEMO), "eth", false);
        assertEquals(address, text(detail, R.id.qrcord_tv));
        assertEquals(address, decodeQr(detail.findViewById(R.id.qrcord_iv)));
        // Only the leading digit of the effective amount is checked.
        assertTrue(text(detail, R.id.effective_coin_num).startsWith("2"));
        click(detail, R.id.copy_text);
        ClipboardManager clip = detail.getSystemService(ClipboardManager.class);
        assertEquals(address, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void depositHistoryListsTheCoinsDepositsWithApplyForOneThatNeedsIt() {
        // Seeds one received btc deposit of 1.25 before sign-in, so the history and the popup have
        // something to list.
        State.Deposit pending = pendingDeposit();
        VirtualCoinDetailRecordActivity records = history("btc");
        String shown = String.join("\n", Host.visibleTexts(records.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("1.25") && shown.contains("0.05") && shown.contains("入金申請待ち"));
        clickText(records.getWindow().getDecorView(), "入金申請");
        IntoCoinApplyActivity apply = next(records, IntoCoinApplyActivity.class);
        // The TID extra carries the deposit id from the history row to the application form.
        assertEquals(pending.id, apply.getIntent().getStringExtra("TID"));
    }

    /** The history's apply button of a deposit that needs an application. */
    private IntoCoinApplyActivity applyScreen(State.Deposit pending) {
        VirtualCoinDetailRecordActivity records = history(pending.coin);
        // The apply button is found by its text anywhere in the window, because it sits inside a
        // list row.
        clickText(records.getWindow().getDecorView(), "入金申請");
        return next(records, IntoCoinApplyActivity.class);
    }

    private static void choose(Activity a, int row, String label) {
        // Opens the selector behind the row view, then picks the option whose text is label.
        click(a, row);
        pick(label);
    }

    private State.Deposit pendingDeposit() {
        // receiveDeposit adds to State, so the call runs inside a block synchronized on that
        // object.
        synchronized (state()) {
            return state().receiveDeposit(DEMO, "btc", "1.25", true);
        }
    }

    @Test
    public void applyingForAReceivedDepositMarksItApplied() {
        State.Deposit pending = pendingDeposit();
        IntoCoinApplyActivity apply = applyScreen(pending);
        // Every required answer is given; "その他" as purpose also needs the free text typed into
        // purpose_other.
        choose(apply, R.id.intoaddress_view, "不明");
        choose(apply, R.id.purpose_view, "その他");
        type(apply, R.id.purpose_other, "家族からの送金");
        choose(apply, R.id.iran_korea_view, "該当しない");
        choose(apply, R.id.russia_view, "該当しない");
        click(apply, R.id.apply_btn);

        // Success changes operateType on the deposit to "2" (it stays "1" when refused, see the
        // sanction test) and stores the purpose text in its application map.
        assertTrue(dialogMessage().startsWith("暗号資産入金申請が完了しました。"));
        assertEquals("2", pending.operateType);
        assertEquals("家族からの送金", pending.application.get("purpose_text"));
        dialogOk();
        // Closing the success dialog returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marketTabPopupAfterSignInListsDepositsToApplyForAndLeadsToTheHistory() {
        pendingDeposit();
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.main_hangqing);   // the market tab asks for its popups
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof intoCoinApplyDialog);
        String shown = String.join("\n", Host.visibleTexts(popup.getWindow().getDecorView()));
        // The coin code and amount appear as consecutive visible lines of the popup.
        assertTrue(shown, shown.contains("BTC\n1.25"));
        // The apply button closes the popup and opens the history for the coin, which is passed as
        // the "name" extra.
        popup.findViewById(R.id.intoApply).performClick();
        Host.settle();
        assertFalse(popup.isShowing());
        // The test takes the list's last entry as the deposit it just seeded and expects the
        // server to have marked it as having its popup closed.
        assertTrue(state().deposits.get(state().deposits.size() - 1).popupClosed);
        VirtualCoinDetailRecordActivity records = next(main, VirtualCoinDetailRecordActivity.class);
        assertEquals("btc", records.getIntent().getStringExtra("name"));
    }

    @Test
    public void closedPopupIsNotShownAgainForTheSameDeposits() {
        pendingDeposit();
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.main_hangqing);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Closing the popup starts no screen.
        popup.findViewById(R.id.closePop).performClick();
        Host.settle();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Leaving the market tab and coming back asks for popups again, but the count of 1 shows
        // the closed popup is not shown a second time.
        click(main, R.id.main_user_item);
        click(main, R.id.main_hangqing);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof intoCoinApplyDialog).count());
    }

    @Test
    public void noPopupWhenTheServerListsNoDeposits() {
        pendingDeposit();   // the popup is due, but its list comes back empty
        // A canned reply for the popup's data endpoint overrides the computed list with an empty
        // one, so no dialog may appear.
        state().replies.put("/ajax/transfer/getsygnaindata", "{\"status\":1,\"msg\":\"\",\"data\":[]}");
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.main_hangqing);
        Host.settle();
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof intoCoinApplyDialog).count());
    }

    @Test
    public void aHistoryReloadWithoutNetworkStopsRefreshing() {
        pendingDeposit();
        VirtualCoinDetailRecordActivity records = history("btc");
        PullToRefreshListView pull = records.findViewById(R.id.pull_refresh_list);
        // A pull-up made while offline must end, so no label starting with the refreshing string
        // is left visible.
        Host.offline(() -> Screens.pullUp(pull));
        String refreshing = records.getString(R.string.refreshing);
        assertTrue(Host.visibleTexts(pull).stream().noneMatch(t -> t.startsWith(refreshing)));
    }

    /** Signed in, user tab, bank management, deposit-source addresses, the coin: step 1. */
    private IntoCoinAddressActivity sourceAddressScreen(String coin) {
        main = Screens.signedIn(server, DEMO);
        // The source address flow starts from bank management and its add_into entry.
        click(main, R.id.bank_card_management);
        click(main, R.id.add_into);
        ManageBankActivity coins = next(main, ManageBankActivity.class);
        // Rows on this screen are labelled by the upper-cased coin code alone.
        clickText(coins.findViewById(R.id.coin_ll), coin.toUpperCase());
        return next(coins, IntoCoinAddressActivity.class);
    }

    /** Step 3: an SMS code through the captcha dialog, the trade password, submit. */
    private void confirmWithSmsCode(IntoCoinAddress3Activity step3, String tradePassword) {
        // The captcha dialog is filled with the code State holds; confirming it makes the server
        // send an SMS code, which is read back from lastSms.
        click(step3, R.id.get_captcha);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(R.id.verification_code_textview)).setText(state().captcha);
        captcha.findViewById(R.id.positiveButton).performClick();
        Host.settle();
        type(step3, R.id.input_captcha, state().lastSms);
        type(step3, R.id.pwd, tradePassword);
        click(step3, R.id.submit_btn);
    }

    private State.SourceAddress onlySourceAddress() {
        // Fails unless exactly one address exists, which also proves an edit replaced an entry
        // instead of adding one.
        assertEquals(1, state().sourceAddresses.size());
        return state().sourceAddresses.values().iterator().next();
    }

    @Test
    public void depositSourceAddressIsRegisteredInThreeSteps() {
        IntoCoinAddressActivity step1 = sourceAddressScreen("btc");
        type(step1, R.id.out_address, "bc1qsourceaddress0001");
        type(step1, R.id.out_address_tag, "SG wallet");
        choose(step1, R.id.out_country, "暗号資産交換業者");
        choose(step1, R.id.country, "国外の暗号資産交換業者");
        choose(step1, R.id.oversea_country_select_view, "シンガポール");
        choose(step1, R.id.exchange_view, "Singapore Coin Exchange");
        click(step1, R.id.next_btn);
        IntoCoinAddress2Activity step2 = next(step1, IntoCoinAddress2Activity.class);
        choose(step2, R.id.typeView, "本人以外");
        type(step2, R.id.nameEt, "Tan Wei");
        choose(step2, R.id.countryView, "シンガポール");
        type(step2, R.id.addressEt, "1 Raffles Place");
        click(step2, R.id.next_btn);
        confirmWithSmsCode(next(step2, IntoCoinAddress3Activity.class), "123456");

        assertEquals("入金元アドレスを登録しました。", dialogMessage());
        State.SourceAddress saved = onlySourceAddress();
        assertEquals("btc", saved.coin);
        assertEquals("bc1qsourceaddress0001", saved.fields.get("address"));
        // The chosen exchange and area options arrive as codes, not labels.
        assertEquals("101", saved.fields.get("exchange"));
        assertEquals("2", saved.fields.get("country"));
        // The sender's name is saved under senderl_lastname.
        assertEquals("Tan Wei", saved.fields.get("senderl_lastname"));
    }

    private State.SourceAddress sourceAddress(String tag, long registered) {
        State.SourceAddress a = new State.SourceAddress();
        a.email = DEMO;
        a.coin = "btc";
        a.registered = registered;
        // Ids come from State's counter, which is advanced here so they stay distinct from ones
        // the server assigns.
        a.id = String.valueOf(state().nextSourceId++);
        String[] f = {"address", "bc1q" + tag, "tagname", tag, "trade_type", "1", "area", "1", "exchange", "2", "country", "0",
                "area_other", "", "exchange_other", "", "senderl_type", "1"};
        // f alternates keys and values, so the loop steps by two; exchange "2" and senderl_type
        // "1" are what the edit test later sees as an exchange name and a sender type.
        for (int i = 0; i < f.length; i += 2) a.fields.put(f[i], f[i + 1]);
        state().sourceAddresses.put(a.id, a);
        return a;
    }

    @Test
    public void depositSourceAddressesAreListedEditedAndDeleted() {
        synchronized (state()) {
            // Registered now, so the address is within the one-year limit the sanction test relies
            // on.
            sourceAddress("mywallet", System.currentTimeMillis() / 1000);
        }
        IntoCoinAddressActivity step1 = sourceAddressScreen("btc");
        click(step1, R.id.recharge_record);
        IntoCoinItemActivity list = next(step1, IntoCoinItemActivity.class);
        View rows = list.getWindow().getDecorView();
        String shown = String.join("\n", Host.visibleTexts(rows));
        assertTrue(shown, shown.contains("mywallet"));

        clickText(rows, list.getString(R.string.address_edit));
        IntoCoinAddressActivity edit = next(list, IntoCoinAddressActivity.class);
        // Idling the main looper for a second lets delayed posts run, so the edit screen has
        // loaded the saved values before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        // Exchange code "2" from the seeded fields is shown by its name.
        assertEquals("大阪コイン取引所", text(edit, R.id.exchangeTv));
        type(edit, R.id.out_address_tag, "renamed");
        click(edit, R.id.next_btn);
        IntoCoinAddress2Activity step2 = next(edit, IntoCoinAddress2Activity.class);
        assertEquals("本人", text(step2, R.id.typeTv));
        click(step2, R.id.next_btn);
        confirmWithSmsCode(next(step2, IntoCoinAddress3Activity.class), "123456");
        // The edit kept the same entry and changed only its tag name.
        assertEquals("renamed", onlySourceAddress().fields.get("tagname"));

        // rows is still the list's window, which refreshes after the edit and the delete.
        clickText(rows, list.getString(R.string.address_delete));
        assertTrue(state().sourceAddresses.isEmpty());
        assertFalse(String.join("\n", Host.visibleTexts(rows)).contains("mywallet"));
    }

    /** Taps the button and checks the dialog it shows, then closes the dialog. */
    private static void refused(Activity a, int button, String message) {
        click(a, button);
        // The dialog must show exactly this message before OK closes it.
        assertEquals(message, dialogMessage());
        dialogOk();
    }

    @Test
    public void applicationFormRefusesMissingAnswersAndTheStandInRefusesASanctionedOne() {
        State.Deposit pending = pendingDeposit();
        synchronized (state()) {
            // The registration date is 400 days back: 400 × 24 × 3600 = 34,560,000 seconds, past a
            // year, so picking this address gets the renewal message.
            sourceAddress("old", System.currentTimeMillis() / 1000 - 400L * 24 * 3600);
        }
        IntoCoinApplyActivity apply = applyScreen(pending);
        refused(apply, R.id.apply_btn, "入金アドレスを選んでください");
        click(apply, R.id.intoaddress_view);
        pick("old");   // registered over a year ago: the stand-in asks for it to be renewed
        assertTrue(dialogMessage().startsWith("この入金元アドレスは登録から1年が経過しています。"));
        dialogOk();
        // The expired pick left no selection, so the address check fails again.
        refused(apply, R.id.apply_btn, "入金アドレスを選んでください");
        choose(apply, R.id.intoaddress_view, "不明");
        refused(apply, R.id.apply_btn, "入金目的を選んでください");
        choose(apply, R.id.purpose_view, "その他");
        refused(apply, R.id.apply_btn, "入金目的を選んでください");
        choose(apply, R.id.purpose_view, "貿易に係る物品購入代金の支払");
        choose(apply, R.id.purpose_country_view1, "日本");
        // A trade purpose also needs its city, the goods name and the two further countries with
        // their cities.
        refused(apply, R.id.apply_btn, "入金目的を選んでください");   // its city, the goods, the other countries
        type(apply, R.id.purpose_city1, "東京");
        type(apply, R.id.goods_nameEt, "機械部品");
        choose(apply, R.id.purpose_country_view2, "ドイツ");
        type(apply, R.id.purpose_city2, "ミュンヘン");
        choose(apply, R.id.purpose_country_view3, "ドイツ");
        type(apply, R.id.purpose_city3, "ハンブルク");
        refused(apply, R.id.apply_btn, "イラン・北朝鮮関連取引について選択してください");
        // Answering that it applies passes the form's own checks; the server refuses the submit at
        // the end, and operateType stays "1".
        choose(apply, R.id.iran_korea_view, "該当する");
        refused(apply, R.id.apply_btn, "ロシア・ベラルーシ関連取引について選択してください");
        choose(apply, R.id.russia_view, "該当しない");

        refused(apply, R.id.apply_btn, "制裁対象国に関連する取引による入金はお受けできません。サポートまでお問い合わせください。");
        assertEquals("1", pending.operateType);
    }

    @Test
    public void addressStepsRefuseMissingInputAndTheStandInAWrongSmsCode() {
        IntoCoinAddressActivity step1 = sourceAddressScreen("btc");
        refused(step1, R.id.next_btn, "入金元アドレスを入力してください");
        type(step1, R.id.out_address, "bc1qsourceaddress0002");
        refused(step1, R.id.next_btn, "入金元のアドレス名を入力してください");
        type(step1, R.id.out_address_tag, "other");
        refused(step1, R.id.next_btn, "入金元の情報を選択してください");
        choose(step1, R.id.out_country, "暗号資産交換業者");
        refused(step1, R.id.next_btn, "入金元の情報を選択してください");   // where the exchange is
        choose(step1, R.id.country, "国内の暗号資産交換業者");
        refused(step1, R.id.next_btn, "入金元の情報を選択してください");   // which exchange
        choose(step1, R.id.exchange_view, "その他");
        refused(step1, R.id.next_btn, "その他を入力してください");
        type(step1, R.id.exchange_other, "九州取引所");
        // Switching the source to "その他" brings its own free-text requirement, although the
        // exchange field was already filled.
        choose(step1, R.id.out_country, "その他");
        refused(step1, R.id.next_btn, "その他を入力してください");
        type(step1, R.id.other_et, "個人のウォレット");
        click(step1, R.id.next_btn);

        IntoCoinAddress2Activity step2 = next(step1, IntoCoinAddress2Activity.class);
        refused(step2, R.id.next_btn, "送付元情報を選択してください");
        choose(step2, R.id.typeView, "本人以外");
        refused(step2, R.id.next_btn, "送付人氏名を入力してください");
        type(step2, R.id.nameEt, "Sato");
        refused(step2, R.id.next_btn, "送付人の所在国および所在地を選択してください");
        choose(step2, R.id.countryView, "日本");
        refused(step2, R.id.next_btn, "送付人住所を入力してください");
        // Changing the sender type to "不明" lets step 2 proceed without the address it had just
        // asked for.
        choose(step2, R.id.typeView, "不明");
        click(step2, R.id.next_btn);

        IntoCoinAddress3Activity step3 = next(step2, IntoCoinAddress3Activity.class);
        refused(step3, R.id.submit_btn, "携帯SMS認証コードを入力してください");
        type(step3, R.id.input_captcha, "000000");
        refused(step3, R.id.submit_btn, "取引パスワードを入力してください");
        type(step3, R.id.pwd, "123456");
        // "000000" does not match the code the server sent, so the server refuses and nothing is
        // saved.
        refused(step3, R.id.submit_btn, "SMS認証コードが正しくありません。");
        assertTrue(state().sourceAddresses.isEmpty());
    }
}
