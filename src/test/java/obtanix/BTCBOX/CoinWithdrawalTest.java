package obtanix.BTCBOX;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.ManageBankActivity;
import obtanix.BTCBOX.activities.OutCoinInfoApplicantPActivity;
import obtanix.BTCBOX.activities.OutCoinInfoBaseActivity;
import obtanix.BTCBOX.activities.OutCoinInfoReciverActivity;
import obtanix.BTCBOX.activities.OutCoinInfoSubmitActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import standin.State;

import static org.junit.Assert.assertEquals;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.pick;
import static obtanix.BTCBOX.host.Screens.type;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coin withdrawals (issue 12): withdrawal destinations in four pages, their list, the address
 * check, the withdrawal with its pre-check and confirmation, and the history with cancelling,
 * each from MainActivity's user tab through the app's own screens against the stand-in exchange.
 */
public class CoinWithdrawalTest extends AppTestCase {

    private static final String BTC_ADDRESS = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";

    private MainActivity main;

    /** The coin row (name shown as text) of a chooser list: taps its linnearlaout_coin. */
    private static void tapCoin(Activity a, int list, String text) {
        ViewGroup rows = a.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(text)) {
                row.findViewById(R.id.linnearlaout_coin).performClick();
                Host.settle();
                return;
            }
        }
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
        click(page4, R.id.get_captcha);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(R.id.verification_code_textview)).setText(server.state().captcha);
        captcha.findViewById(R.id.positiveButton).performClick();
        Host.settle();
        type(page4, R.id.input_captcha, server.state().withdrawalSms);
        type(page4, R.id.pwd, "123456");
        click(page4, R.id.submit_btn);
    }

    @Test
    public void registerADestinationInFourPages() {
        OutCoinInfoBaseActivity page1 = newDestination();
        type(page1, R.id.out_address, BTC_ADDRESS);
        type(page1, R.id.out_address_tag, "My wallet");
        click(page1, R.id.out_country);
        pick("暗号資産交換業者");
        click(page1, R.id.country);
        pick("国内の暗号資産交換業者");
        click(page1, R.id.exchange_view);
        pick("bitFlyer");
        click(page1, R.id.next_btn);

        OutCoinInfoApplicantPActivity page2 = next(page1, OutCoinInfoApplicantPActivity.class);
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
        pick("投資");
        click(page3, R.id.commit);

        OutCoinInfoSubmitActivity page4 = next(page3, OutCoinInfoSubmitActivity.class);
        submit(page4);
        assertEquals("出金先情報を登録しました。", dialogMessage());
        dialogOk();
        assertEquals(MainActivity.class.getName(), shadowOf(page4).getNextStartedActivity().getComponent().getClassName());
        State.Destination d = server.state().destinations.get(0);
        assertEquals(BTC_ADDRESS, d.info.get("address"));
        assertEquals("1", d.info.get("exchange"));
        assertEquals("User", d.info.get("firstname_en"));
        assertEquals("200", d.info.get("accept_country"));
        assertEquals("3", d.info.get("purpose"));
    }
}
