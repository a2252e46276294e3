package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import obtanix.BTCBOX.activities.IntoCoinApplyActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.VirtualCoinDetailActivity;
import obtanix.BTCBOX.activities.VirtualCoinDetailRecordActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import obtanix.BTCBOX.utils.intoCoinApplyDialog;
import standin.State;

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
 * Coin deposits (issue 11): the deposit address and QR, the deposit history, deposit-source
 * addresses, deposit applications and the market-tab popup, each from MainActivity through the
 * app's own screens against the stand-in exchange.
 */
public class CoinDepositTest extends AppTestCase {

    private static final String DEMO = "demo@example.com";

    private MainActivity main;

    private State state() {
        return server.state();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signed in, user tab, coin deposit, the coin's row (past the stand-in's tip if it has one). */
    private VirtualCoinDetailActivity depositScreen(String coin) {
        main = Screens.signedIn(server, DEMO);
        click(main, R.id.roll_in_ll);
        VirtualCoinMoneyActivity coins = next(main, VirtualCoinMoneyActivity.class);
        clickText(coins.findViewById(R.id.coin_in_ll), coin.toUpperCase() + coins.getString(R.string.money_in));
        return next(coins, VirtualCoinDetailActivity.class);
    }

    private VirtualCoinDetailRecordActivity history(String coin) {
        VirtualCoinDetailActivity detail = depositScreen(coin);
        click(detail, R.id.coin_record);
        return next(detail, VirtualCoinDetailRecordActivity.class);
    }

    private static String decodeQr(ImageView view) throws Exception {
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
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(state().depositTips.get("eth"), ((TextView) tip.findViewById(R.id.scroll_message)).getText().toString());
        tip.findViewById(R.id.ll_rule).performClick();     // not again this login
        tip.findViewById(R.id.positiveButton).performClick();
        Host.settle();
        assertNull(shadowOf(coins).getNextStartedActivity());

        clickText(coins.findViewById(R.id.coin_in_ll), ethRow);
        VirtualCoinDetailActivity detail = next(coins, VirtualCoinDetailActivity.class);
        String address = state().depositAddress(state().account(DEMO), "eth", false);
        assertEquals(address, text(detail, R.id.qrcord_tv));
        assertEquals(address, decodeQr(detail.findViewById(R.id.qrcord_iv)));
        assertTrue(text(detail, R.id.effective_coin_num).startsWith("2"));
        click(detail, R.id.copy_text);
        ClipboardManager clip = detail.getSystemService(ClipboardManager.class);
        assertEquals(address, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void depositHistoryListsTheCoinsDepositsWithApplyForOneThatNeedsIt() {
        State.Deposit pending = pendingDeposit();
        VirtualCoinDetailRecordActivity records = history("btc");
        String shown = String.join("\n", Host.visibleTexts(records.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("1.25") && shown.contains("0.05") && shown.contains("入金申請待ち"));
        clickText(records.getWindow().getDecorView(), "入金申請");
        IntoCoinApplyActivity apply = next(records, IntoCoinApplyActivity.class);
        assertEquals(pending.id, apply.getIntent().getStringExtra("TID"));
    }

    /** The history's apply button of a deposit that needs an application. */
    private IntoCoinApplyActivity applyScreen(State.Deposit pending) {
        VirtualCoinDetailRecordActivity records = history(pending.coin);
        clickText(records.getWindow().getDecorView(), "入金申請");
        return next(records, IntoCoinApplyActivity.class);
    }

    private static void choose(Activity a, int row, String label) {
        click(a, row);
        pick(label);
    }

    private State.Deposit pendingDeposit() {
        synchronized (state()) {
            return state().receiveDeposit(DEMO, "btc", "1.25", true);
        }
    }

    @Test
    public void applyingForAReceivedDepositMarksItApplied() {
        State.Deposit pending = pendingDeposit();
        IntoCoinApplyActivity apply = applyScreen(pending);
        choose(apply, R.id.intoaddress_view, "不明");
        choose(apply, R.id.purpose_view, "その他");
        type(apply, R.id.purpose_other, "家族からの送金");
        choose(apply, R.id.iran_korea_view, "該当しない");
        choose(apply, R.id.russia_view, "該当しない");
        click(apply, R.id.apply_btn);

        assertTrue(dialogMessage().startsWith("暗号資産入金申請が完了しました。"));
        assertEquals("2", pending.operateType);
        assertEquals("家族からの送金", pending.application.get("purpose_text"));
        dialogOk();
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
        assertTrue(shown, shown.contains("BTC\n1.25"));
        popup.findViewById(R.id.intoApply).performClick();
        Host.settle();
        assertFalse(popup.isShowing());
        assertTrue(state().deposits.get(state().deposits.size() - 1).popupClosed);
        VirtualCoinDetailRecordActivity records = next(main, VirtualCoinDetailRecordActivity.class);
        assertEquals("btc", records.getIntent().getStringExtra("name"));
    }
}
